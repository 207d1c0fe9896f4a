/*
 * Builds a centroid for each child category of categoriaPadre, holding the mean TF of each word
 * over that category's training documents, together with the centroid's Euclidean norm, and scores
 * documents against it. initLocal builds the profiles first because the norm step reads
 * tabCategorieProfiles. The profiles in turn read the training tables held by the base class.
 * Thresholds and learning vectors go to the database under the same "HCentroids" key that
 * CCentroidsClassifier reads back.
 */
package sysaria.newcore;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import sysaria.core.Feature;
import sysaria.databanker.Databanker;

/**
 * Apprendimento basato su Centroidi.
 */
public class CCentroidsLearner extends CLearner {
	/**
	 * One map per child category, plus the dummy slot when it is enabled, from word to its mean TF
	 * over that category's training documents.
	 */
	private HashMap[] tabCategorieProfiles; //vettori dei profili delle categorie (per ogni categoria)
	private double[] catCentroidNorm; //normalizzazioni dei profili delle categorie

	private HashMap[] buildTabCategorieProfiles() {
		int n = categorieFiglie.length + (oneCatFiglia ? 1 : 0);
		HashMap[] categorieProfiles = new HashMap[n];

		for (int iCat = 0; iCat < n; iCat++){
			categorieProfiles[iCat] = new HashMap();

			int[] training = null;
			if (!oneCatFiglia) {
				training = tabCategorieTrainingDocs[iCat];
			}
			else if (iCat != n - 1) {
				training = tabCategorieTrainingDocs[iCat];
			}
			else {
				// With the dummy slot enabled, the last index is trained on the parent's own
				// training documents.
				training = tabCategoriaPadreTrainingDocs;
			}

			// The profile stays empty here, so its norm is 0 and documentScore returns 0/0 = NaN
			// for this category.
			if (training == null) continue; //nessun documento di addestramento per la categoria

			//Sommo nei profili tutti i TF dei doc di addestramento
			for (int iDoc = 0; iDoc < training.length; iDoc++) {

				// Every training document id must have a feature collection in
				// tabTrainingDocsFeaturesScore.
				Collection featuresScores = (Collection)tabTrainingDocsFeaturesScore.get(new Integer(training[iDoc]));
				Iterator featIterator = featuresScores.iterator();
				while (featIterator.hasNext()) {

					Feature currentFeature = (Feature)featIterator.next();
					String word = currentFeature.getFeature();
					double currentFeatureTF = currentFeature.getScore();

					Double dblOldSumTF = (Double)categorieProfiles[iCat].get(word);
					double oldSumTF = (dblOldSumTF == null ? 0 : dblOldSumTF.doubleValue());
					// Running sum of this word's TF across the documents; the first occurrence
					// starts from 0.
					Double dblNewSumTF = new Double(oldSumTF + currentFeatureTF);

					categorieProfiles[iCat].put(word, dblNewSumTF);
				}
			}

			//Divido i profili per la cardinalità dei doc della categoria => ottengo i centroidi
			Set centroid = categorieProfiles[iCat].entrySet();
			Iterator i = centroid.iterator();

			while(i.hasNext()) {
				Map.Entry currentEntry = (Map.Entry) i.next();
				Double dblOldValue = (Double)currentEntry.getValue();
				// For example, TFs 2 and 4 in two documents sum to 6, giving a centroid value of
				// 3; a document lacking the word adds nothing, so it counts as 0 in the mean.
				double newValue = dblOldValue.doubleValue() / training.length;

				// Replacing the value of an existing key is not a structural change, so the entry
				// iterator stays valid.
				categorieProfiles[iCat].put(currentEntry.getKey(), new Double(newValue));
			}
		}
		return categorieProfiles;
	}

	private void buildCentroidsNorm() {
		int n = categorieFiglie.length + (oneCatFiglia ? 1 : 0);
		catCentroidNorm =  new double[n];

		for (int iCat = 0; iCat < n; iCat++){
			Set centroid = tabCategorieProfiles[iCat].entrySet();
			Iterator i = centroid.iterator();

			double norm = 0;
			while(i.hasNext()) {
				Map.Entry currentEntry = (Map.Entry) i.next();
				Double dblScore = (Double)currentEntry.getValue();
				norm += Math.pow(dblScore.doubleValue(), 2);
			}
			// Norm of the averaged centroid, used as the divisor in documentScore.
			catCentroidNorm[iCat] = Math.sqrt(norm);
		}
	}

	protected Collection buildTabTrainingDocFeaturesScores(int docId) throws NullPointerException, SQLException {
		// Features are fetched at the parent category's level, the same level that CClassifier.run
		// asks the classifier for.
		Collection documentTFs = db.getDocumentFeaturesByLevel(utente, categoriaPadre, docId, false);
		return documentTFs;
	}

	protected void initLocal() {
		tabCategorieProfiles = buildTabCategorieProfiles();
		buildCentroidsNorm();
	}

	protected double learningScore(int iCategoria, String word) {
		Double dblScore = (Double) tabCategorieProfiles[iCategoria].get(word);
		// Words never seen in the category's training documents contribute 0.
		double score = (dblScore == null ? 0 : dblScore.doubleValue());
		return score;
	}

	public void storeLearner(String utente, Databanker db, String categoria) throws Exception {}

	protected double documentScore(int iCategoria, Collection featuresScores) {

		double numeratore = 0;	//prodotto scalare profilo con la media dei doc della categoria
		double sumTFsSquares = 0;	//somma dei quadrati delle TF

		Iterator featuresIterator = featuresScores.iterator();
		while(featuresIterator.hasNext()) {
			Feature currentFeature = (Feature) featuresIterator.next();
			double profile = learningScore(iCategoria, currentFeature.getFeature());
			double TFdoc = currentFeature.getScore();

			numeratore += (profile * TFdoc);
			sumTFsSquares += Math.pow(TFdoc, 2);
		}

		// The dot product is divided by the centroid norm alone, so the score scales with the
		// document's TF magnitude: doubling every TF doubles the score.
		double score = numeratore / catCentroidNorm[iCategoria];
		return score;
	}

	protected double[] documentScore(Collection featuresScores) {
		int n = categorieFiglie.length + (oneCatFiglia ? 1 : 0);
		double[] scores = new double[n];

		for (int iCat = 0; iCat < n; iCat++){
			// Index order follows categorieFiglie, with the dummy slot last when oneCatFiglia is
			// set.
			scores[iCat] = documentScore(iCat, featuresScores);
		}
		return scores;
	}


	protected void storeThreshold(String categoria, double value) throws Exception {
		// Stored under "HCentroids", the key that CCentroidsClassifier.getThresholds reads.
		db.updateThreshold(utente, categoria, value, "HCentroids");
	}

	public void storeLearningVector(String utente, Databanker db, Vector prob) throws Exception {
		db.putLearningVector(utente, prob, "HCentroids");
	}

	public Vector loadLearningVector(String utente, Databanker db) throws Exception {
		return db.getLearningVector(utente, "HCentroids");
	}

	public CCentroidsLearner(String utente, Databanker db, String categoriaPadre, boolean useThresholding,
	                         boolean useRejection, boolean useSubCategories, double fScoreBeta, PrintWriter output) throws Exception {
		super(utente, db, categoriaPadre, useThresholding, useRejection, useSubCategories, fScoreBeta, output);
	}
}
