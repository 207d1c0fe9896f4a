package sysaria.newcore;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import sysaria.core.Feature;
import sysaria.databanker.Databanker;
import sysaria.databanker.SystemSettings;

/**
 * Classe atta a gestire e organizzare la classificazione.
 * Per poter essere usato un classificatore deve essere inizializzato con gli apprendimenti e le soglie,
 * appunto tramite la <code>CClassifier.init</code> e poi deve essere lanciato sul documento da classificare
 * mediante <code>CClassifier.run</code> per eseguire la classificazione.<br>
 * Un classificatore può essere "specializzato" ovvero istanziato ed eseguito su una "foglia" (<code>CItem</code>) che sarà considerata
 * come categoria padre per la classificazione (le categorie figlie della sottogerarchia rispetto a tale "foglia" verranno considerate
 * in modo flat per la classificazione). Questa struttura permette di costruire l'equivalente classificatore gerarchico poichè l'albero
 * delle "foglie" verrà esplorato e costruito per collassare l'originaria strutturata gerarchica.<br>
 * Un classificatore è quindi composto dall'insieme di tali "foglie".<br>
 * La classificazione è infatti effettuata impiegando l'albero delle "foglie" (che chiameremo albero dei classificatori) esplorato
 * in profondità.<br>
 * Qualora nella gerarchia originaria si presentino delle foglie think all'interno dell'albero dei classificatori saranno impiegati
 * i "dummy gestures" per assegnare un opportuno apprendimento in modo da poter effettuare l'assegnazione riducendo le incosistenze di
 * classificazione (CATEGORIA PADRE -> unknown).
 */
public abstract class CClassifier {
	// Costanti per i tipi di classificazioni disponibili.
	public static final int Bayesian = 0;
	public static final int ModBayesian = 1;
	public static final int Centroids = 2;
	public static final int SMO = 3;

	/**
	 * Tabella dei classificatori delle categorie (chiave: nome della categoria).
	 */
	public static Hashtable tabCategorieClassificatori = null;
	/**
	 * Static, so each constructor call replaces it for all instances.
	 */
	protected static OntologyManager ontologyManager;

	protected Databanker db = null;
	protected String utente = null;
	protected CItem padre = null;
	protected String[] categorieFiglie;
	protected double[] thresholds; //le soglie delle subcategory
	/**
	 * When true, an extra dummy slot ("_sibling") sits at the last index of every per-slot array.
	 */
	protected boolean oneCatFiglia = false;

	/**
	 * Flag per indicare se l'oggetto è solo una foglia.
	 */
	protected boolean finalObj = false;

	/**
	 * Tabelle hash dell'apprendimento, indicizzate come le categorie figlie.
	 */
	protected Hashtable[] tabCategorieFeaturesScore;

	/**
	 * Le TF (parola -> Double) di una pagina non memorizzata, che run classifica al posto del
	 * documento docId; null per classificare i documenti del database.
	 */
	public static Hashtable paginaTFs = null;

	/** Le feature del livello presenti nella pagina paginaTFs, con la loro TF. */
	private Collection getPageFeatures(String categoria) throws Exception {
		Vector livello = db.getFeatureLivello(utente, categoria);
		Vector features = new Vector();
		for (int i = 0; i < livello.size(); i++) {
			String parola = ((Feature) livello.elementAt(i)).getFeature();
			Double tf = (Double) paginaTFs.get(parola);
			if (tf != null) features.addElement(new Feature(parola, categoria, tf.doubleValue()));
		}
		return features;
	}

	/**
	 * Pulisce la struttura dati globale dei classificatori
	 */
	public static void clear() {
		if (tabCategorieClassificatori != null) tabCategorieClassificatori.clear();
	}

	/**
	 * Inizializza la struttura delle categorie gerarchiche con i classificatori.
	 * @param utente ID dell'utente
	 * @param db connessione
	 * @param typeCls tipo di apprendimento (indica il tipo di classificatore)
	 * @return la tabella/struttura dei classificatori.
	 */
	public static Hashtable init(String utente, Databanker db, int typeCls) throws Exception {
		// Any other type returns an empty table, so the default branch is never reached.
		if (typeCls >= Bayesian && typeCls <= SMO) {
			// Builds one classifier for every category below "UNKNOWN". Each constructor loads its
			// own learning and thresholds.
			Vector categorie = db.hierSubClasses(utente, "UNKNOWN");
			Hashtable categorieClassificatori = new Hashtable(categorie.size());

			// run() finds child classifiers in tabCategorieClassificatori, so the table returned
			// here must be stored there before any run().
			for (int iCat = 0; iCat < categorie.size(); iCat++){
				CClassifier specializer;

				String categoria = (String)categorie.elementAt(iCat);
				System.out.println("info: "+categoria);
				switch(typeCls) {
					case Bayesian:
						specializer = new CBayesianClassifier(utente, db, new CItem(categoria));
						break;
					case ModBayesian:
						specializer = new CModBayesianClassifier(utente, db, new CItem(categoria));
						break;
					case Centroids:
						specializer = new CCentroidsClassifier(utente, db, new CItem(categoria));
						break;
					case SMO:
						specializer = new CSMOClassifier(utente, db, new CItem(categoria));
						break;
					default:
						throw new Exception("Metodo di classificazione non implementato.");
				}
				categorieClassificatori.put(categoria, specializer);
			}
			return categorieClassificatori;
		} else return new Hashtable();
	}

	/**
	 * Inizializza la struttura corrente locale con i dati di apprendimento correnti.
	 */
	protected abstract void initLocal() throws Exception;

	/**
	 * Reperisce i dati di addestramento del livello gerarchico in esame e costruisce la struttura a mappa di apprendimento.
	 * @return TabHash(keyCategoria, mappa in cui quest'ultima è composta da
	 * coppie (key, value) = (keyFeature, FeatureScores) dove FeatureScore è calcolato in base all'algoritmo di apprendimento implementato.
	 */
	protected abstract Hashtable getLearning() throws Exception;


	/**
	 * Reperisce le soglie del livello di apprendimento in esame e costruisce la struttura a mappa delle soglie.
	 * @return Mappa delle soglie nella forma (key,value) = (keyCategoria, threshold).
	 */
	protected abstract Hashtable getThresholds() throws Exception;

	protected abstract double classifingScore(int iCategoria, double[] featuresScores);
	protected abstract double classifingScore(int iCategoria, Collection featuresScores);
	protected abstract double[] classifingScore(Collection featuresScores);

	/**
	 * Reperisce i dati delle frequenze per le features del dato documento tali dati sono pronti per essere utilizzati per la classificazione.
	 * @param docId ID del documento
	 * @return Collezione di elementi del tipo Feature# che permette di accedere sia al valore della feature e sia al valore della sua frequenza.
	 */
	protected abstract Collection getDocumentFeatures(int docId, String categoria) throws Exception;

	/**
	 * Costruisce l'oggetto per la classificazione specializzato sulla categoria padre assegnata.
	 * @param utente ID dell'utente
	 * @param db connessione
	 * @param padre categoria padre corrente
	 */
	public CClassifier(String utente, Databanker db, CItem padre){
		this.db = db;
		this.utente = utente;
		this.padre = padre;

		ontologyManager = OntologyManager.getInstance(utente, db);

		try {
			// Read before the leaf test, so categorieFiglie is set even on leaves.
			categorieFiglie = ontologyManager.getSubcategories(this.padre.getCategory());

			//Sotto-Categorie Figlie
			boolean isLeaf = ontologyManager.isLeaf(this.padre.getCategory());
			if (isLeaf) {
				finalObj = true;
				// A leaf loads no learning, and run() returns just the parent.
				return;
			}

			int n = categorieFiglie.length;

			int dummyHandling = SystemSettings.getInstance().getDummyHandling();
			// DUMMY_ONE adds the dummy only for a single child, DUMMY_NEVER never adds it, and
			// DUMMY_ALWAYS always does. Any other value leaves it off.
			switch(dummyHandling) {
				case SystemSettings.DUMMY_ONE:
					oneCatFiglia = (categorieFiglie.length == 1);
					break;
				case SystemSettings.DUMMY_NEVER: oneCatFiglia = false; break; //oneCatFiglia inizializzato a false
				case SystemSettings.DUMMY_ALWAYS: oneCatFiglia = true; break;
			}
			if (oneCatFiglia) n++;	//viene considerata anche la sottocategoria "dummy" ("_sibling" a livello di thresholds)

			Hashtable tempFeatureScores = getLearning();
			tabCategorieFeaturesScore = new Hashtable[n];

			for (int iCat = 0; iCat < n; iCat++){
				//Determino il nome della categoria figlia corrente
				String categoryName = "";
				//Test per determinare il nome della categoria figlia corrente
				if (!oneCatFiglia || (oneCatFiglia && iCat != n-1))
					categoryName = categorieFiglie[iCat];
				else if (oneCatFiglia && iCat == n-1)
					categoryName = this.padre.getCategory() + "_sibling";

				// A name absent from the learning table leaves null here, and initLocal() then
				// throws.
				tabCategorieFeaturesScore[iCat] = (Hashtable)tempFeatureScores.get(categoryName);
			}

			Hashtable tabCategorieThresholds = getThresholds();
			// Thresholds cover only the real children, never the dummy slot. A missing threshold
			// throws on unboxing.
			thresholds = new double[categorieFiglie.length];
			for (int iCat = 0; iCat < categorieFiglie.length; iCat++){
				thresholds[iCat] = ((Double)tabCategorieThresholds.get(categorieFiglie[iCat])).doubleValue();
			}

			// Runs last because it reads tabCategorieFeaturesScore.
			initLocal();
		}
		catch (Exception e){
			// Any failure turns this node into a leaf, so classification stops at this parent.
			e.printStackTrace();
			//se non riesco ad accedere a categorieFiglie (ovvero al db)... abbandono la classificazione?
			finalObj = true;
		}
	}

	/**
	 * Esegue la classificazione automatica su questo livello e reitera il procedimento ai livelli inferiori (che sono chiamati semplicemente
	 * come classificatori). Può restituire più percorsi di classificazione quindi.
	 * @param docId ID del documento da classificare.
	 * @return insieme della classificazione su questo livello gerarchico e sui livelli inferiori.
	 */
	public CClassificationPath[] run(int docId) throws Exception {
		CClassificationPath[] paths = new CClassificationPath[1];
		paths[0] = new CClassificationPath();
		// Every returned path begins with this parent.
		paths[0].addElement(this.padre);

		if (finalObj) return paths;

		Collection documentFeatures = (paginaTFs == null) ? getDocumentFeatures(docId, this.padre.getCategory())
				: getPageFeatures(this.padre.getCategory());

		boolean allNan = true;
		double maxProb = -1;
		int iCat;
		double[] risultati = classifingScore(documentFeatures);

		int iMaxCat = 0;
		// Only real children are eligible, so a dummy score never wins. A child must reach its
		// threshold, beat the current best and be non-zero. NaN fails every comparison, and on
		// ties the first child wins.
		for (iCat = 0; iCat < categorieFiglie.length; iCat ++){
			if (risultati[iCat] >= thresholds[iCat] && maxProb < risultati[iCat] && risultati[iCat] != 0) {
				maxProb = risultati[iCat];
				iMaxCat = iCat;
			}
			allNan &= Double.isNaN(risultati[iCat]);	//resta true solo se tutti i punteggi sono NaN
		}

		// Also true when there are no children.
		if (allNan) return paths;	//considera come unknown in tal caso il padre per non considerare il valore del sibling...

		Vector vPaths = new Vector();
		// -1 means no child qualified.
		if (maxProb != -1) {
			iCat = iMaxCat;
			CItem newItem = new CItem(categorieFiglie[iCat], thresholds[iCat], risultati[iCat]);
			CClassifier specializer = (CClassifier)tabCategorieClassificatori.get(newItem.getCategory());
			// The child's parent item carries this level's threshold and score into its paths.
			// These values are overwritten on every run.
			specializer.padre.setThreshold(newItem.getThreshold());
			specializer.padre.setScore(newItem.getScore());
			CClassificationPath[] localPaths = specializer.run(docId);	//si effettua la classificazione sul successivo livello -> sintesi di tutti i percorsi del sotto-albero

			for (int iPath = 0; iPath < localPaths.length; iPath++){
				vPaths.addElement(localPaths[iPath]);
			}
		}

		// Child run() always returns at least one path, so this holds only when no child
		// qualified.
		if (vPaths.size() == 0) return paths;

		//sintetizzo nei vari percorsi costruiti (tutti quelli dei sotto-alberi) il percorso del livello corrente (padre, ...).
		paths = new CClassificationPath[vPaths.size()];
		for (int iPath = 0; iPath < paths.length; iPath++){
			paths[iPath] = new CClassificationPath();
			paths[iPath].addElement(this.padre);
			paths[iPath].addAll((CClassificationPath)vPaths.elementAt(iPath));
		}

		return paths;
	}
}
