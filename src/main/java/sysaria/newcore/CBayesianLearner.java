/*
 * Trains the naive Bayes model for the children of one category from the inherited training
 * document tables. It computes class priors and stores them in the Databanker, and counts feature
 * words per class. initLocal builds the priors first and then the word counts with their per-class
 * totals. learningScore turns these counts into smoothed conditional probabilities, and
 * documentScore combines them with the priors by the same formula CBayesianClassifier applies to
 * stored values. With oneCatFiglia, an extra class at index n-1 is trained on the parent
 * category's own training documents.
 */
package sysaria.newcore;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import sysaria.core.Feature;
import sysaria.databanker.Databanker;

public class CBayesianLearner extends CLearner {
    /**
     * Prior per class, indexed like categorieFiglie plus the optional extra class.
     */
    private double tabProbPriori[];
    /**
     * Total feature-entry count per class, used as a denominator term in learningScore.
     */
    private double tabSumPFs[];
    /**
     * Per class, a map from word to the number of its feature entries in the class's training
     * documents.
     */
    private HashMap tabCategoriePFs[];

    /**
     * Priors are each class's share of training documents: children with 30 and 10 documents and
     * an extra parent class with 60 get 0.3, 0.1 and 0.6. Only the real children's priors are
     * stored, and with no training documents at all every prior is 0/0, i.e. NaN.
     */
    private double[] buildTabProbPriori() {
        int n = categorieFiglie.length;
        if (oneCatFiglia) n++;
        double priori[] = new double[n];
        double nTrainingAll = 0.0;
        double[] nTrainings = new double[n];
        for (int iCat = 0; iCat < n; iCat++) {
            if (!oneCatFiglia) {
                nTrainings[iCat] = tabCategorieTrainingDocs[iCat].length;
            } else {
                if (iCat != n - 1) {
                    nTrainings[iCat] = tabCategorieTrainingDocs[iCat].length;
                } else {
                    nTrainings[iCat] = tabCategoriaPadreTrainingDocs.length;
                }
            }
            nTrainingAll += nTrainings[iCat];
        }
        for (int iCat = 0; iCat < n; iCat++) {
            priori[iCat] = nTrainings[iCat] / nTrainingAll;
        }

        for (int iCat = 0; iCat < categorieFiglie.length; iCat++) {
            storeProbPriori(categorieFiglie[iCat], priori[iCat]);
        }
        return priori;
    }

    /**
     * Fills sumPFs in place and returns one map per class. Each feature entry of each training
     * document adds 1 to its word's count and to the class total, whatever the feature's score,
     * and a class with a null training array gets an empty map and a total of 0.
     */
    private HashMap[] buildTabCategoriePFs(double[] sumPFs) {
        int n = categorieFiglie.length;
        if (oneCatFiglia) n++;
        HashMap categoriePFs[] = new HashMap[n];
        for (int iCat = 0; iCat < n; iCat++) {
            categoriePFs[iCat] = new HashMap();
            int[] training = null;

            if (!oneCatFiglia) {
                training = tabCategorieTrainingDocs[iCat];
            } else {
                if (iCat != n - 1) {
                    training = tabCategorieTrainingDocs[iCat];
                } else {
                    training = tabCategoriaPadreTrainingDocs;
                }
            }

            double sum = 0.0;
            if (training != null) {
                for (int iDoc = 0; iDoc < training.length; iDoc++) {
                    // Every training document id must have an entry in
                    // tabTrainingDocsFeaturesScore; otherwise iterating the null collection throws
                    // a NullPointerException.
                    Collection featuresScores = (Collection) tabTrainingDocsFeaturesScore.get(
                                                       new Integer(training[iDoc]));
                    for (Iterator featIterator = featuresScores.iterator(); featIterator.hasNext(); ) {
                        Feature currentFeature = (Feature) featIterator.next();
                        String word = currentFeature.getFeature();
                        Double dblOldPF = (Double) categoriePFs[iCat].get(word);
                        double oldPF = (dblOldPF == null ? 0.0 : dblOldPF.doubleValue());
                        Double dblNewPF = new Double(oldPF + 1);
                        categoriePFs[iCat].put(word, dblNewPF);
                        sum += 1.0;
                    }
                }
            }
            sumPFs[iCat] = sum;
        }
        return categoriePFs;
    }

    protected Collection buildTabTrainingDocFeaturesScores(int docId)
    throws NullPointerException, SQLException {
        Collection documentTFs = db.getDocumentFeaturesByLevel(utente, categoriaPadre, docId, false);
        return documentTFs;
    }

    /**
     * Priors are built first, and tabSumPFs must be allocated before buildTabCategoriePFs writes
     * the totals into it.
     */
    protected void initLocal() {
        tabProbPriori = buildTabProbPriori();
        int n = categorieFiglie.length;
        if (oneCatFiglia) n++;
        tabSumPFs = new double[n];
        tabCategoriePFs = buildTabCategoriePFs(tabSumPFs);
    }

    /**
     * Laplace-smoothed conditional probability of a word in a class: (1 + count) / (number of
     * feature words + class total). With count 3, 100 feature words and total 400, the score is
     * 4/500 = 0.008. An unseen word gets 1/500 and never 0, so one missing word does not zero the
     * whole product.
     */
    protected double learningScore(int iCategoria, String word) {
        Double tmpPF = (Double) tabCategoriePFs[iCategoria].get(word);
        double PF = (tmpPF == null ? 0.0 : tmpPF.doubleValue());
        double sumPF = tabSumPFs[iCategoria];
        double nFeat = (double) featureWords.length;
        double score = (1 + PF) / (nFeat + sumPF);
        return score;
    }

    /**
     * Posterior of class iCategoria: the prior times the product of learningScore raised to each
     * feature's document score, normalized by the sum over all classes. Products that all
     * underflow to zero give NaN.
     */
    protected double documentScore(int iCategoria, Collection featuresScores) {
        double value, prob = 0.0, sumProb = 0.0;
        int n = categorieFiglie.length;
        if (oneCatFiglia) n++;
        for (int iCat = 0; iCat < n; iCat++) {
            double mulProb = 1.0;
            for (Iterator featuresIterator = featuresScores.iterator(); featuresIterator.hasNext(); ) {
                Feature currentFeature = (Feature) featuresIterator.next();
                double condProbFeature = learningScore(iCat, currentFeature.getFeature());
                double TFdoc = currentFeature.getScore();
                mulProb *= Math.pow(condProbFeature, TFdoc);
            }
            double priori = tabProbPriori[iCat];
            value = priori * mulProb;
            if (iCat == iCategoria) {
                prob = value;
            }
            sumProb += value;
        }
        return prob / sumProb;
    }

    /**
     * Same computation for all classes at once; the returned posteriors sum to 1.
     */
    protected double[] documentScore(Collection featuresScores) {
        double value, sumProb = 0.0;
        int n = categorieFiglie.length;
        if (oneCatFiglia) n++;
        double scores[] = new double[n];
        for (int iCat = 0; iCat < n; iCat++) {
            double mulProb = 1.0;
            for (Iterator featuresIterator = featuresScores.iterator(); featuresIterator.hasNext(); ) {
                Feature currentFeature = (Feature) featuresIterator.next();
                double condProbFeature = learningScore(iCat, currentFeature.getFeature());
                double TFdoc = currentFeature.getScore();
                mulProb *= Math.pow(condProbFeature, TFdoc);
            }
            double priori = tabProbPriori[iCat];
            value = priori * mulProb;
            scores[iCat] = value;
            sumProb += value;
        }
        for (int iCat = 0; iCat < n; iCat++) {
            scores[iCat] /= sumProb;
        }
        return scores;
    }

    /**
     * A database failure is printed and ignored, so the loop in buildTabProbPriori still stores
     * the remaining children's priors.
     */
    private void storeProbPriori(String categoria, double value) {
        try {
            db.updateProbPriori(utente, categoria, value);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    protected void storeThreshold(String categoria, double value) throws Exception {
        db.updateThreshold(utente, categoria, value, "HNaiveBayesian");
    }

    /**
     * Uses the utente and db passed in, not the inherited fields.
     */
    public void storeLearningVector(String utente, Databanker db, Vector prob) throws Exception {
        db.putLearningVector(utente, prob, "HNaiveBayesian");
    }

    public void storeLearner(String utente, Databanker db, String categoria) throws Exception {

    }

    public Vector loadLearningVector(String utente, Databanker db) throws Exception {
        return db.getLearningVector(utente, "HNaiveBayesian");
    }

    public CBayesianLearner(String utente, Databanker db,
                            String categoriaPadre,
                            boolean useThresholding,
                            boolean useRejection,
                            boolean useSubCategories, double fScoreBeta,
                            PrintWriter output) throws Exception {
        super(utente, db, categoriaPadre, useThresholding, useRejection,
              useSubCategories,
              fScoreBeta, output);
    }
}
