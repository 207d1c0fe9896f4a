package sysaria.newcore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import sysaria.core.Feature;
import sysaria.databanker.Databanker;
import sysaria.databanker.SystemSettings;

import weka.classifiers.functions.SMO;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

/**
 * Apprendimento basato su SMO (Weka): un modello per categoria padre, con le classi "C0"..."Cn-1"
 * nell'ordine delle categorie figlie (l'ultima e' la "_sibling" se presente) e gli attributi
 * nell'ordine delle feature del livello, valorizzati TF x ln(N/df) come in CSMOClassifier.
 */
public class CSMOLearner extends CLearner {
	private SMO model; //modello SMO del livello
	private Hashtable tokenNumdocs; //numero di documenti di training che contengono ogni feature
	private int numDocs; //numero di documenti di training del livello
	private HashMap featureIndexes; //indice di ogni feature
	private HashMap[] tabCategorieProfiles; //valore medio di ogni feature per ogni categoria

	protected Collection buildTabTrainingDocFeaturesScores(int docId) throws NullPointerException, SQLException {
		return db.getDocumentFeaturesByLevel(utente, categoriaPadre, docId, false);
	}

	/** I documenti di training di ogni slot: le figlie e, per ultima, la "_sibling" **/
	private int[] trainingDocs(int iCat) {
		return iCat < categorieFiglie.length ? tabCategorieTrainingDocs[iCat] : tabCategoriaPadreTrainingDocs;
	}

	protected void initLocal() throws Exception {
		int n = categorieFiglie.length + (oneCatFiglia ? 1 : 0);

		featureIndexes = new HashMap(featureWords.length);
		for (int iFeat = 0; iFeat < featureWords.length; iFeat++)
			featureIndexes.put(featureWords[iFeat], new Integer(iFeat));

		// N e df sui documenti di training del livello
		numDocs = 0;
		tokenNumdocs = new Hashtable();
		for (int iFeat = 0; iFeat < featureWords.length; iFeat++)
			tokenNumdocs.put(featureWords[iFeat], new Double(0));
		for (int iCat = 0; iCat < n; iCat++) {
			int[] docs = trainingDocs(iCat);
			for (int iDoc = 0; iDoc < docs.length; iDoc++) {
				numDocs++;
				Iterator it = ((Collection) tabTrainingDocsFeaturesScore.get(new Integer(docs[iDoc]))).iterator();
				while (it.hasNext()) {
					String word = ((Feature) it.next()).getFeature();
					tokenNumdocs.put(word, new Double(((Double) tokenNumdocs.get(word)).doubleValue() + 1));
				}
			}
		}

		FastVector attributes = new FastVector(featureWords.length + 1);
		for (int iFeat = 0; iFeat < featureWords.length; iFeat++)
			attributes.addElement(new Attribute(featureWords[iFeat]));
		FastVector classi = new FastVector(n);
		for (int iCat = 0; iCat < n; iCat++)
			classi.addElement("C" + iCat);
		attributes.addElement(new Attribute("categoria", classi));
		Instances data = new Instances(categoriaPadre, attributes, 0);
		data.setClassIndex(featureWords.length);

		tabCategorieProfiles = new HashMap[n];
		for (int iCat = 0; iCat < n; iCat++) {
			tabCategorieProfiles[iCat] = new HashMap();
			int[] docs = trainingDocs(iCat);
			for (int iDoc = 0; iDoc < docs.length; iDoc++) {
				double[] values = new double[featureWords.length + 1];
				Iterator it = ((Collection) tabTrainingDocsFeaturesScore.get(new Integer(docs[iDoc]))).iterator();
				while (it.hasNext()) {
					Feature f = (Feature) it.next();
					int iFeat = ((Integer) featureIndexes.get(f.getFeature())).intValue();
					values[iFeat] = weight(f);
					Double somma = (Double) tabCategorieProfiles[iCat].get(f.getFeature());
					tabCategorieProfiles[iCat].put(f.getFeature(),
							new Double((somma == null ? 0 : somma.doubleValue()) + values[iFeat] / docs.length));
				}
				values[featureWords.length] = iCat;
				data.add(new Instance(1.0, values));
			}
		}

		if (SystemSettings.getInstance().getLogSMOInput())
			System.out.println(data);

		// senza documenti di training il livello resta senza modello, e i suoi punteggi sono 0
		if (data.numInstances() > 0) {
			model = new SMO();
			model.buildClassifier(data);
		}
	}

	/** TF x ln(N/df) **/
	private double weight(Feature f) {
		return f.getScore() * Math.log(numDocs / ((Double) tokenNumdocs.get(f.getFeature())).doubleValue());
	}

	/** Il valore medio della feature nei documenti di training della categoria **/
	protected double learningScore(int iCategoria, String word) {
		Double score = (Double) tabCategorieProfiles[iCategoria].get(word);
		return score == null ? 0 : score.doubleValue();
	}

	/** La probabilita' della classe "C"+iCategoria, sull'istanza costruita come in CSMOClassifier **/
	protected double documentScore(int iCategoria, Collection featuresScores) {
		return documentScore(featuresScores)[iCategoria];
	}

	protected double[] documentScore(Collection featuresScores) {
		int n = categorieFiglie.length + (oneCatFiglia ? 1 : 0);
		if (model == null) return new double[n];
		Instance inst = new Instance(featureWords.length);
		inst.setWeight(1);
		Iterator it = featuresScores.iterator();
		while (it.hasNext()) {
			Feature f = (Feature) it.next();
			inst.setValueSparse(((Integer) featureIndexes.get(f.getFeature())).intValue(), weight(f));
		}
		try {
			return model.distributionForInstance(inst);
		} catch (Exception e) {
			e.printStackTrace();
			return new double[n];
		}
	}

	protected void storeThreshold(String categoria, double value) throws Exception {
		db.updateThreshold(utente, categoria, value, "HSMO");
	}

	/** Memorizza il modello, N e la tabella dei df della categoria padre; nulla per una foglia **/
	public void storeLearner(String utente, Databanker db, String categoria) throws Exception {
		if (model == null) return;
		byte[] bytesModel = serialize(model);
		byte[] bytesPar2 = serialize(tokenNumdocs);
		db.setClassifier(utente, categoria, new ByteArrayInputStream(bytesModel), "HSMO", bytesModel.length, numDocs,
				new ByteArrayInputStream(bytesPar2), bytesPar2.length);
	}

	private static byte[] serialize(Object o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return bytes.toByteArray();
	}

	public void storeLearningVector(String utente, Databanker db, Vector prob) throws Exception {
		db.putLearningVector(utente, prob, "HSMO");
	}

	public Vector loadLearningVector(String utente, Databanker db) throws Exception {
		return db.getLearningVector(utente, "HSMO");
	}

	public CSMOLearner(String utente, Databanker db, String categoriaPadre, boolean useThresholding,
	                   boolean useRejection, boolean useSubCategories, double fScoreBeta, PrintWriter output) throws Exception {
		super(utente, db, categoriaPadre, useThresholding, useRejection, useSubCategories, fScoreBeta, output);
	}
}
