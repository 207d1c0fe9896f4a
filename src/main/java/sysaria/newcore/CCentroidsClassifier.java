/*
 * Scores a document against each child category of a parent item by cosine similarity between the
 * document's TF vector and each category's learned feature scores, which are read from the
 * database under "HCentroids". The base class constructor loads those scores into
 * tabCategorieFeaturesScore, loads the thresholds, and then calls initLocal, which precomputes
 * each category's norm. run later calls the Collection overload to get one score per child, plus
 * one for the dummy sibling slot when oneCatFiglia is set.
 */
package sysaria.newcore;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import sysaria.core.Feature;
import sysaria.databanker.Databanker;

/**
 * Classificatore basato sui centroidi.<br>
 * Deve essere istanziato su un padre e serve per collassare in modo euristico
 * la gerarchia già strutturata.
 */
public class CCentroidsClassifier extends CClassifier {
	/**
	 * Assigned inside initLocal while the base constructor runs; because it has no initializer,
	 * this class's own field setup does not reset it afterwards.
	 */
	private double[] catCentroids; //normalizzazioni dei profili delle categorie

	protected void initLocal() {
		int n = categorieFiglie.length + (oneCatFiglia ? 1 : 0);
		catCentroids =  new double[n];

		for (int iCat = 0; iCat < n; iCat++){
			Hashtable tabFeaturesScores = tabCategorieFeaturesScore[iCat];
			Iterator catFeaturesIterator = tabFeaturesScores.values().iterator();

			double sumProfilesSquares = 0;
			while (catFeaturesIterator.hasNext()) {
				double profile = ((Double) catFeaturesIterator.next()).doubleValue();
				sumProfilesSquares += Math.pow(profile, 2);
			}
			// Euclidean norm of the category's scores; for example, scores 3 and 4 give 5.
			catCentroids[iCat] = Math.sqrt(sumProfilesSquares);
		}
	}

	protected Hashtable getLearning() throws Exception {
		return db.getLevelLearningVector(utente, padre.getCategory(), "HCentroids", oneCatFiglia);
	}

	protected Hashtable getThresholds() throws Exception {
		return db.getLevelThresholds(utente, padre.getCategory(), "HCentroids");
	}

	protected double classifingScore(int iCategoria, double[] featureTFs){
		return 0;
	}

	protected double classifingScore(int iCategoria, Collection featureTFs) {
		double numeratore = 0;	//prodotto scalare profilo con la media dei doc della categoria
		double sumTFsSquares = 0;	//somma dei quadrati delle TF

		Hashtable tabFeaturesScores = tabCategorieFeaturesScore[iCategoria];
		Iterator featuresIterator = featureTFs.iterator();
		while(featuresIterator.hasNext()) {
			Feature currentFeature = (Feature) featuresIterator.next();
			// Every document feature must have an entry in this category's table, or the unboxing
			// fails.
			double profile = ((Double) tabFeaturesScores.get(currentFeature.getFeature())).doubleValue();
			double TF = currentFeature.getScore();
			numeratore += (profile * TF);
			sumTFsSquares += Math.pow(TF, 2);
		}

		// For example, profile (3,4) and TFs (3,4) give 25/(5*5) = 1, while a document with no
		// features gives 0/0 = NaN, which run treats as no decision when every child gets it.
		double score = numeratore / (Math.sqrt(sumTFsSquares) * catCentroids[iCategoria]);
		return score;
	}

	protected double[] classifingScore(Collection featureTFs){
		int n = categorieFiglie.length + (oneCatFiglia ? 1 : 0);
		double[] scores = new double[n];

		for (int iCat = 0; iCat < n; iCat++){
			scores[iCat] = classifingScore(iCat, featureTFs);
		}
		return scores;
	}

	protected Collection getDocumentFeatures(int docId, String categoria) throws Exception {
		Collection documentTFs = db.getDocumentFeaturesByLevel(utente, categoria, docId, false);
		return documentTFs;
	}

	public CCentroidsClassifier(String utente, Databanker db, CItem padre) {
		super(utente, db, padre);
	}
}
