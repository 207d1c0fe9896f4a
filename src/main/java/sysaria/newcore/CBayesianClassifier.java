/*
 * Scores a document against the child categories of one hierarchy node with a naive Bayes model.
 * The priors and per-feature scores are read from the Databanker under the HNaiveBayesian name.
 * initLocal must run before scoring, because both collection-based scoring methods read
 * probPriori, while the per-class feature tables come from the inherited
 * tabCategorieFeaturesScore. When oneCatFiglia is set, one extra class follows the children at
 * index n-1.
 */
package sysaria.newcore;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import sysaria.core.Feature;
import sysaria.databanker.Databanker;

public class CBayesianClassifier extends CClassifier {
    private double probPriori[];

    /**
     * Reads the stored priors for the children of padre's category; a child with no stored value
     * gets 0.
     */
    private double[] buildTabProbPriori() throws Exception {
        int n = categorieFiglie.length;
        if (oneCatFiglia) n++;
        double priori[] = new double[n];
        HashMap probPriori = db.getLevelProbPriori(utente, padre.getCategory());
        for (int iCat = 0; iCat < categorieFiglie.length; iCat++) {
            Double currentProbPriori = (Double) probPriori.get(categorieFiglie[iCat]);
            priori[iCat] = (currentProbPriori == null ? 0.0 : currentProbPriori.doubleValue());
        }
        if (oneCatFiglia) {
            // the extra category gets the remaining probability mass
            double sum = 1.0;
            for (int iCat = 0; iCat < categorieFiglie.length; iCat++) {
                sum -= priori[iCat];
            }
            // Stored priors of 0.3 and 0.5, for example, leave 0.2 for the extra class.
            priori[n-1] = sum;
        }
      return priori;
    }

    protected void initLocal() throws Exception {
        probPriori = buildTabProbPriori();
    }

    protected Hashtable getLearning() throws Exception {
        return db.getLevelLearningVector(utente, padre.getCategory(), "HNaiveBayesian", oneCatFiglia);
    }

    protected Hashtable getThresholds() throws Exception {
        return db.getLevelThresholds(utente, padre.getCategory(), "HNaiveBayesian");
    }

    protected double classifingScore(int iCategoria, double featureTFs[]) {
        return 0.0;
    }

    /**
     * Returns the normalized posterior of class iCategoria. Each class's value is its prior times
     * the product of each feature's stored score raised to the feature's document score, and the
     * result is that class's value over the sum for all classes. With priors 0.5 and 0.5 and
     * products 0.02 and 0.06, class 0 gets 0.01/0.04 = 0.25.
     */
    protected double classifingScore(int iCategoria, Collection featureTFs) {
        double value, prob = 0.0, sumProb = 0.0;
        int n = categorieFiglie.length;
        if (oneCatFiglia) n++;
        for (int iCat = 0; iCat < n; iCat++) {
            Hashtable tabFeaturesScores = tabCategorieFeaturesScore[iCat];
            double mulProb = 1.0;
            for (Iterator featuresIterator = featureTFs.iterator(); featuresIterator.hasNext(); ) {
                Feature currentFeature = (Feature) featuresIterator.next();
                // Every document feature must have an entry in each class table; otherwise get
                // returns null and unboxing throws a NullPointerException.
                double score = ((Double) tabFeaturesScores.get(currentFeature.getFeature())).doubleValue();
                mulProb *= Math.pow(score, currentFeature.getScore());
            }
            value = probPriori[iCat] * mulProb;
            if (iCat == iCategoria) {
                prob = value;
            }
            sumProb += value;
        }
        // If every product underflows to zero, the division yields NaN.
        return prob / sumProb;
    }

    /**
     * Same computation for all classes at once, returning posteriors that sum to 1.
     */
    protected double[] classifingScore(Collection featureTFs) {
        double value, sumProb = 0.0;
        int n = categorieFiglie.length;
        if (oneCatFiglia) n++;
        double scores[] = new double[n];
        for (int iCat = 0; iCat < n; iCat++) {
            Hashtable tabFeaturesScores = tabCategorieFeaturesScore[iCat];
            double mulProb = 1.0;
            for (Iterator featuresIterator = featureTFs.iterator(); featuresIterator.hasNext(); ) {
                Feature currentFeature = (Feature) featuresIterator.next();
                double score = ((Double) tabFeaturesScores.get(currentFeature.getFeature())).doubleValue();
                double TFdoc = currentFeature.getScore();
                mulProb *= Math.pow(score, TFdoc);
            }
            value = probPriori[iCat] * mulProb;
            scores[iCat] = value;
            sumProb += value;
        }
        for (int iCat = 0; iCat < n; iCat++) {
            scores[iCat] /= sumProb;
        }
        return scores;
    }

    protected Collection getDocumentFeatures(int docId, String categoria) throws Exception {
        Collection documentTFs =
                db.getDocumentFeaturesByLevel(utente, categoria, docId, false);
        return documentTFs;
    }

    public CBayesianClassifier(String utente, Databanker db, CItem padre) {
        super(utente, db, padre);
    }
}
