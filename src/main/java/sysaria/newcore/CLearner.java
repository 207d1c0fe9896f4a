package sysaria.newcore;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import sysaria.core.Feature;
import sysaria.core.ThresholdCategoria;
import sysaria.databanker.Databanker;
import sysaria.databanker.SystemSettings;
import sysaria.gui.TermBayesianProbability;

/**
* Learner astratto per la classificazione gerarchica.
*
*/
public abstract class CLearner {

	/** Vero ==> in modalità Flat **/
	protected boolean flatMode = false;

	/** beta per la valutazione della F-Measure **/
	protected double fScoreBeta = 1;

	/** output **/
	protected PrintWriter datiDaStampare = null;

	/** categorie figlie **/
	protected String[] categorieFiglie;

	/** features (stringhe) **/
	protected String[] featureWords;

	/** array bidimensionale in cui sono riportati gli id dei training-doc. per ogni categoria **/
	protected int[][] tabCategorieTrainingDocs;

	/** array in cui sono riportati gli id dei training-doc. della categoriaPadre **/
	protected int[] tabCategoriaPadreTrainingDocs;

	/** hashtable mediante la quale è possibile risalire ai punteggi associati alle singole features di un training-doc. **/
	protected HashMap tabTrainingDocsFeaturesScore;

	/**
	 * Vero significa che il learner stesso non dovrà essere utilizzato, perché la categoriaPadre è una foglia (oppure non
	 * contiene training-doc.).
	 **/
	protected boolean finalObj = false;

	/** hashtable contenente le soglie calcolate per ogni categoria **/
	protected static HashMap thresholdMaked = new HashMap(2111);

	/** Ontology Manager **/
	protected static OntologyManager ontologyManager;

	/** Document Manager **/
	protected static DocumentManager documentManager;

	/** Scores Manager **/
	protected static CDocumentsScore documentsScore = new CDocumentsScore();

	/** HashMap utilizzata per memorizzare in modo permanente tutti i learners **/
	private static HashMap allLearners = new HashMap(2111);

	/** true > 1 <br>
	 * false > 2 <br>
	 * Usato per le categorie */
	private static final byte TRUE_DOCS = 1, FALSE_DOCS = 2;

	/**
	 * Costruisce la tabella dei training doc. appartenenti ad ogni categoria figlia e resistuisce tale tabella.
	 * 
	 * @return la tabella dei training doc. appartenenti ad ogni categoria figlia.
	 * @throws SQLException
	 **/
	private int[][] buildTabCategorieTrainingDocs() throws SQLException {
		int[][] tabella = new int[categorieFiglie.length][];
		for (int iCat = 0; iCat < categorieFiglie.length; iCat++) {
			Vector docs = null;
			if (useSubcategories)
				docs = db.hierPages(utente, categorieFiglie[iCat], "TRAINING");
			else
				docs = db.pages(utente, categorieFiglie[iCat], "TRAINING");

			tabella[iCat] = new int[docs.size()];
			for (int iDoc = 0; iDoc < docs.size(); iDoc++)
				tabella[iCat][iDoc] = ((Integer) docs.elementAt(iDoc)).intValue();
		}
		return tabella;
	}

	/**
	 * Costruisce la tabella dei learning doc. appartenenti alla categoria padre e la resistuisce.
	 * 
	 * @return la tabella dei learning doc. appatenenti alla categoria padre.
	 * @throws SQLException
	 **/
	private int[] buildTabCategoriaPadreTrainingDocs() throws SQLException {
		Vector docs = db.pages(utente, categoriaPadre, "TRAINING");
		int[] tabella = new int[docs.size()];
		for (int iDoc = 0; iDoc < docs.size(); iDoc++)
			tabella[iDoc] = ((Integer) docs.elementAt(iDoc)).intValue();
		return tabella;
	}

	/**
	 * Costruisce la hashtable contenente l'insieme delle features con i relativi punteggi per ogni training-doc. della categoria,
	 * e la resistuisce.
	 * 
	 * @return la hashtable contenente l'insieme delle features con i relativi punteggi per ogni training-doc. della categoria.
	 * @throws NullPointerException
	 * @throws SQLException
	 **/
	private HashMap buildTabTrainingDocsFeaturesScores() throws NullPointerException, SQLException {
		HashMap tabella = new HashMap();
		for (int iCat = 0; iCat < tabCategorieTrainingDocs.length; iCat++)
			for (int iDoc = 0; iDoc < tabCategorieTrainingDocs[iCat].length; iDoc++) {
				int docId = tabCategorieTrainingDocs[iCat][iDoc];
				Collection documentFeatures = buildTabTrainingDocFeaturesScores(docId);
				tabella.put(new Integer(docId), documentFeatures);
			}
		for (int i = 0; i < tabCategoriaPadreTrainingDocs.length; i++) {
			int docId = tabCategoriaPadreTrainingDocs[i];
			Collection documentFeatures = buildTabTrainingDocFeaturesScores(docId);
			tabella.put(new Integer(docId), documentFeatures);
		}
		return tabella;
	}

	/**
	 * Costruisce una lista con l'insieme delle features del documento con identificativo pari a <code>docId</code> e la resistuisce.
	 * 
	 * @return la lista contenente l'insieme delle features del documento con identificativo pari a <code>docId</code>.
	 * @throws NullPointerException
	 * @throws SQLException
	 **/
	protected abstract Collection buildTabTrainingDocFeaturesScores(int docId) throws NullPointerException, SQLException;

	/** Costruisce le caretteristiche specifiche del learner utilizzato <br>
	 * Tale metodo è richiamato dal costruttore di questa classe.
	 * 
	 * @throws Exception
	 **/
	protected abstract void initLocal() throws Exception;

	/**
	 * Richiama la funzione che restituisce l'apprendimento su f
	 * 
	 * @param iCategoria indice della categoria
	 * @param parola la feature
	 * @return il punteggio di apprendimento relativo a una categoria e una feature estratta
	 */
	protected abstract double learningScore(int iCategoria, String parola);

	/**
	 * Richiama il metodo learningScore per una categoria.
	 * 
	 * @param iCategoria indice della categoria
	 * @param docTFs lista delle features presenti nel documento
	 * @return il punteggio del documento per la categoria
	 */
	protected abstract double documentScore(int iCategoria, Collection docTFs);

	/**
	 * Richiama il metodo learningScore per tutte le categorie.
	 * 
	 * @param docTFs lista delle features del documento per cui far calcolare lo score
	 * @return i punteggi per ogni categoria
	 */
	protected abstract double[] documentScore(Collection docTFs);

	/**
	 * Memorizza il threshold passato (ed associato ad un documento particolare) nel database tramite l'utilizzo di appositi metodi
	 * della classe Databanker.
	 * 
	 * @param categoria a cui è associato un threshold
	 * @param soglia appartiene a <code>categoria</code>, ed è quella da memorizzare
	 * @throws Exception se ci fossero problemi con il database o qualche altra eccezione derivata
	 */
	protected abstract void storeThreshold(String categoria, double soglia) throws Exception;

	/**
	 * Metodo mediante il quale sono memorizzati i dati relativi a tutto l'apprendimento.
	 * 
	 * @param utente a cui appartiene l'apprendimento
	 * @param db database dal quale recuperare i dati
	 * @param learningVector vector contenete i dati da memorizzare
	 * @throws Exception
	 **/
	public abstract void storeLearningVector(String utente, Databanker db, Vector learningVector) throws Exception;

	/**
	 * Metodo mediante il quale sono memorizzati i dati relativi al learning per la categoria passata come parametro. <br>
	 * Tali dati consentono di riutilizzare, in secondo momento, il learning relativo a <code>categoria</code> senza ripetere l'intero
	 * apprendimento comprensivo delle subcategories.
	 * 
	 * @param utente di cui memorizzare i dati
	 * @param db database nella quale memorizzare i dati
	 * @param categoria da memorizzare fisicamente
	 * @throws Exception
	 **/
	public abstract void storeLearner(String utente, Databanker db, String categoria) throws Exception;

	/**
	 * Metodo mediante il quale sono caricati i dati relativi ad un intero training.
	 * 
	 * @param utente a cui appartiene il training
	 * @param db database dal quale caricare i dati
	 * @throws Exception
	 **/
	public abstract Vector loadLearningVector(String utente, Databanker db) throws Exception;

	/**
	 * Costruttore.
	 * 
	 * @param utente a cui appartiene il training
	 * @param db database relativo
	 * @param categoriaPadre corrente
	 * @param useThresholding vero uso soglie
	 * @param useRejection vero uso rigetto
	 * @param useSubCategories vero uso sottocategorie
	 * @param output caratteri da stampare
	 * @throws Exception
	 **/
	public CLearner(String utente, Databanker db, String categoriaPadre, boolean useThresholding, boolean useRejection,
			boolean useSubCategories, double fScoreBeta, PrintWriter output) throws Exception {
		this.db = db;
		this.utente = utente;
		this.categoriaPadre = categoriaPadre;
		this.useThresholding = useThresholding;
		this.useSubcategories = useSubCategories;
		this.useRejection = useRejection;
		this.fScoreBeta = fScoreBeta;
		datiDaStampare = output;

		// flatMode selects the flat 0/1/2 error costs in findThresholds instead of the ontology
		// distance.
		flatMode = this.db.getConfiguration(this.utente).getUsaFlatMode();

		// Ottiene il suo ontology manager
		ontologyManager = OntologyManager.getInstance(this.utente, this.db);

		// Ottiene il suo document manager
		documentManager = DocumentManager.getInstance(this.utente, this.db);

		// ontologyManager and documentManager are static, so the assignments above replace them
		// for every learner.
		try {

			// Controllo che tipo di categoria è.
			boolean isLeaf = ontologyManager.isLeaf(categoriaPadre);
			// A leaf gets threshold 0 and becomes final. The remaining fields stay null, which run
			// tolerates because it returns early on finalObj.
			if (isLeaf) {
				double[] soglia = new double[1];
				soglia[0] = 0;
				String[] categorie = new String[1];
				categorie[0] = categoriaPadre;
				aggiornaThreshold(soglia, categorie);
				finalObj = true;
				return;
			}
			System.out.print("Starting learner on " + this.categoriaPadre + " ... ");

			// Ci troviamo perciò in una categoria non foglia
			categorieFiglie = ontologyManager.getSubcategories(categoriaPadre);

			Vector features = db.getFeatureLivello(utente, categoriaPadre);
			featureWords = new String[features.size()];
			for (int iFeat = 0; iFeat < features.size(); iFeat++) {
				Feature feature = (Feature) features.elementAt(iFeat);
				featureWords[iFeat] = feature.getFeature();
			}

			// Costruire i vettori contenti le associazioni documento-features

			tabCategorieTrainingDocs = buildTabCategorieTrainingDocs();
			tabCategoriaPadreTrainingDocs = buildTabCategoriaPadreTrainingDocs();
			// A document listed under several categories is scored once per listing, and the last
			// put for its id wins.
			tabTrainingDocsFeaturesScore = buildTabTrainingDocsFeaturesScores();

			final int dummyHandling = SystemSettings.getInstance().getDummyHandling();
			// DUMMY_ONE adds the fictitious sibling only when there is exactly one child,
			// DUMMY_NEVER never adds it, and DUMMY_ALWAYS always does. Any other value keeps the
			// field default of false.
			switch (dummyHandling) {
				case SystemSettings.DUMMY_ONE:
					oneCatFiglia = categorieFiglie.length == 1;
					break;
				case SystemSettings.DUMMY_NEVER:
					oneCatFiglia = false;
					break;
				case SystemSettings.DUMMY_ALWAYS:
					oneCatFiglia = true;
					break;
				default:
			}
			// initLocal runs only after all tables are built, so subclasses can rely on them.
			initLocal();
			System.out.println("done.");
		} catch (SQLException e) {
			// An SQLException marks the learner final, so run returns an empty vector. Other
			// exceptions propagate to the caller.
			System.out.println(e.toString());
			e.printStackTrace();
			finalObj = true;
		} // end catch
	}

	/**
	 * Calcola i punteggi per un documento. Richiamata dal classificatore per aggiornare i punteggi quando non sono stati
	 * calcolati, ma un learner figlio vuole utillizzare quelli scores del padre
	 * 
	 * @param documentID Id del documento che richiede Scores
	 */
	private void computeScore(int documentID) {
		try {
			// Calcola il punteggio per il documento
			Collection docTFs = buildTabTrainingDocFeaturesScores(documentID);

			// Per ogni categoria figlia calcoliamo il punteggio del documento.
			double[] scores = documentScore(docTFs);
			for (int iCategoria = 0; iCategoria < categorieFiglie.length; iCategoria++) {
				// Manager per ogni categoria ha i propri score relativi a ogni documento.
				double score = scores[iCategoria];
				// NaN scores become 0 before being stored, as in makeDocumentScore.
				if (Double.isNaN(score)) score = 0;

				documentsScore.addDocumentScore(categorieFiglie[iCategoria], documentID, score);
			} // end for()

		} catch (Exception ex) {
			ex.printStackTrace();
			// The failure reaches the caller of run, which reports it.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Returns -1 as the marker for no stored score for this document and category.
	 */
	private double documentSearch(int iDoc, String cat) {
		// Cerca il punteggio sulla categoria del documento
		double score = -1;
		if (documentsScore.contains(cat, iDoc)) {
			score = documentsScore.getScore(cat, iDoc);
		}
		return score;
	} // end documentSearch

	/**
	 * Aggiorna i threshold dei documenti di una certa categoria.
	 * 
	 * @param soglie score della categoria
	 * @param categorie di cui si richiede la modifica
	 */
	private void aggiornaThreshold(double[] soglie, String[] categorie) {

		for (int iCat = 0; iCat < categorie.length; iCat++) {
			String categoria = categorie[iCat];
			ThresholdCategoria cat = null;
			cat = new ThresholdCategoria(categorie[iCat], soglie[iCat]);

			// The table is static and keyed by category name alone, so a later learner for the
			// same name replaces the earlier threshold.
			if (thresholdMaked.containsKey(categoria)) {
				thresholdMaked.remove(categoria);
				thresholdMaked.put(categoria, cat);
			} else
				thresholdMaked.put(categoria, cat);

		}

	}

	/**
	 * Torna il punteggio migliore assegnato alla categoria utilizzato poi nella fase di classificazione
	 * 
	 * @param categoria di cui ricercare il migliore punteggio
	 * @return il punteggio per la categoria data. -1 se quest' ultima non e' presente nella tabella dei threshold
	 */
	protected double getThreshold(String categoria) {
		double score = -1;

		// -1 is returned for a category with no threshold yet. run uses this to decide which
		// children still need learning.
		ThresholdCategoria cat = (ThresholdCategoria) thresholdMaked.get(categoria);
		if (cat != null) score = cat.getScore();
		return score;

	}

	/**
	 * Esegue il learning per la distribuzione delle probabilità delle feature rispetto alle categorie
	 * 
	 * @return un vettore di co' insieme delle probabilità
	 * @throws Exception
	 **/
	public Vector run() throws Exception {
		if (finalObj) {
			// Error or leaf node
			return new Vector();
		} // end if()
		// With the fictitious category, the probability table has one more row than there are
		// children.
		int n = categorieFiglie.length;
		if (oneCatFiglia) n++;

		// Vettore che rappresenta la "distribuzione" di probabilità dei termini nelle categorie
		Vector prob = new Vector(featureWords.length * categorieFiglie.length);

		// se la categoria figlia non ha ancora fatto il learning, lo facciamo qui
		for (int i = 0; i < categorieFiglie.length; i++) {
			// Children are learned first, depth first, because findThresholds calls classify,
			// which reads the child thresholds and the learners registered in allLearners. A
			// threshold of -1 means the child has not been learned yet. A leaf child gets
			// threshold 0 from its own constructor.
			if (getThreshold(categorieFiglie[i]) == -1) { // non esiste il learning per la categoria figlia

				// recupera la categoria figlia
				String subCategoria = categorieFiglie[i];
				try {
					// crea una nuovo learning
					CLearner bgFiglia = instanceGenerator(subCategoria);

					prob.addAll(bgFiglia.run());

					// memorizza il learning della categoria figlia
					bgFiglia.storeLearner(utente, db, subCategoria);

					// Inoltre memorizziamo anche il learning stesso
					if (bgFiglia != null) setLearner(bgFiglia, subCategoria);

				} catch (ClassCastException ex) {
					prob.removeAllElements();
					throw ex;
				} // end catch()
			} // end if()
		} // end for()

		// costruisce la tabella delle probabilità condizionate
		for (int iCat = 0; iCat < n; iCat++)
			for (int iFeat = 0; iFeat < featureWords.length; iFeat++) {
				// recupero le probabilità per termine e categoria
				double score = learningScore(iCat, featureWords[iFeat]);

				// Recupera il nome della categoria corrente
				String categoria = null;

				// With the fictitious category, the last row of the table is labelled with the
				// parent name plus "_sibling".
				if (oneCatFiglia && (iCat == (n - 1))) categoria = categoriaPadre + "_sibling";
				else
					categoria = categorieFiglie[iCat];

				// costruisce il vettore (con lunghezza vettore = numero categorie * numero feature)
				// mediante il quale è possibile visualizzare la tabella dei punteggi bayesiani,
				// contenente la probabilità di appartenenza del termine alla categoria.
				prob.addElement(new TermBayesianProbability(featureWords[iFeat], score, categoria));
			} // end for() interno esterno

		double[] categorieThresholds;
		if (useThresholding) {
			// Algoritmo di ricerca dei thresholds
			categorieThresholds = findThresholds();
			// Thresholds go into the shared static table, where classify in this and every other
			// learner reads them.
			aggiornaThreshold(categorieThresholds, categorieFiglie);
		} else {
			// Without thresholding every child gets -Double.MIN_VALUE, the negative double closest
			// to zero, so any score of zero or more is at or above it. These values are only
			// stored, not put into the shared threshold table.
			categorieThresholds = new double[categorieFiglie.length];
			for (int iCat = 0; iCat < categorieFiglie.length; iCat++)
				categorieThresholds[iCat] = -Double.MIN_VALUE;
		} // end if()

		// Memorizzare i thresholds delle categorie figlie
		for (int iCat = 0; iCat < categorieFiglie.length; iCat++) {

			// recupera la categoria figlia
			String subCategoria = categorieFiglie[iCat];

			// memorizza il threshold della categoria figlia
			storeThreshold(subCategoria, categorieThresholds[iCat]);
		}

		return prob;
	} // run()

	/**
	 * Assegna ad ogni documento passato in r lo score nella categoria r
	 */
	private void makeDocumentScore(int iCategoria, int[] docs, double[][] associazione, int n) {
		for (int iDoc = 0; iDoc < docs.length; iDoc++) {
			int docAttuale = docs[iDoc];

			// recupera la lista di features con i relativi punteggi, relative al trainig-doc. attuale
			Collection docTFs = (Collection) tabTrainingDocsFeaturesScore.get(new Integer(docAttuale));

			// calcola il punteggio del documento
			double score = documentScore(iCategoria, docTFs);
			// A NaN score is recorded as 0 so that comparisons with thresholds stay defined.
			if (Double.isNaN(score)) score = 0;
			// Each row holds the score, then the document id. The id is stored as a double and
			// cast back to int when read.
			associazione[iDoc][0] = score;
			associazione[iDoc][1] = docAttuale;

			// When the fictitious "_sibling" category is in use it is index n-1 and has no name in
			// categorieFiglie, so its scores are not recorded.
			if ((oneCatFiglia && (iCategoria != (n - 1))) || (!oneCatFiglia))
				documentsScore.addDocumentScore(categorieFiglie[iCategoria], docAttuale, score);
		} // end for()
	} // end makeDocumentScore()

	/**
	 * Assegna ad ogni documento passato in r lo score nella categoria r e poi li ordina
	 * 
	 * @param assIntra
	 * @param assInter
	 * @param docCategoria
	 * @param docAltreCategorie
	 * @return array dopo averlo ordinato
	 */
	private double[] computeAndSort(double[][] assIntra, double[][] assInter, int[] docCategoria, int[] docAltreCategorie, int iCat,
			int n) {
		double[] V = new double[docCategoria.length + docAltreCategorie.length];

		// calcolo score per i documenti della categoria
		makeDocumentScore(iCat, docCategoria, assIntra, n);

		// calcolo score per i documenti di tutte le altre categorie
		makeDocumentScore(iCat, docAltreCategorie, assInter, n);

		// array ordinato
		V = sortSetDocs(assIntra, assInter);

		return V;
	}

	/**
	 * Pesca dall'array V un threshold per ogni categoria
	 * 
	 * @return lista di thresholds (uno per categoria)
	 */
	private double[] findThresholds() {

		// c1: categoria figlia corrente
		String c1 = null;
		double Thc_c1 = 0.0;

		// contiene i vari threshold delle categorie
		double[] categorieThresholds = new double[categorieFiglie.length];

		int n;
		if (oneCatFiglia) // la categoria ha solo un figlio
		// aggiungiamo una categoria fittizia per tenere conto dell'errore che si ha quando si sceglie di far scendere
		// lungo l'unica categoria figlia esistente
		n = categorieFiglie.length + 1;
		else
			n = categorieFiglie.length;

		// Scorro tutte le sottocategorie per trovare i relativi thresholds
		for (int iCat = 0; iCat < categorieFiglie.length; iCat++) {
			String c = categoriaPadre;
			c1 = categorieFiglie[iCat];
			System.out.print("Calcolo Threshold " + c + " -> " + c1 + "  ");
			Thc_c1 = 0.0;

			int[] docCategoria = null;
			int[] docAltreCategorie = null;

			try {
				// costruiamo due array contenenti la lista degli id dei documenti della categoria c e degli id dei documenti delle
				// altre categorie (una per ogni categoria)
				docCategoria = buildSetDocs(iCat, TRUE_DOCS); // per tutti i documenti della categoria
				// The other set is every training doc of the sibling categories plus those of the
				// parent itself.
				docAltreCategorie = buildSetDocs(iCat, FALSE_DOCS); // per tutti i documenti delle altre categorie

			} catch (Exception e) {
				e.printStackTrace();
			} // end catch()

			// ogni righa i contiene id e punteggio del documento "i"
			double[][] assIntra = new double[docCategoria.length][2];
			double[][] assInter = new double[docAltreCategorie.length][2];

			// assegna uno score ad ogni documento, e poi li ordina
			double[] V = computeAndSort(assIntra, assInter, docCategoria, docAltreCategorie, iCat, n);

			double bestError = Double.POSITIVE_INFINITY;
			// Candidate thresholds come from the ascending scores V. The first is just below the
			// first score, then the midpoint of each score and its successor, and finally the last
			// score itself. With V = {0.2, 0.4, 0.9}: k=0 gives 0.2 minus epsilon, k=1 gives
			// (0.4+0.9)/2 = 0.65, and k=2 gives 0.9. An empty V leaves the threshold at 0.0 and
			// bestError at infinity.
			double theta = 0.0, epsilon = Double.MIN_VALUE;
			// Soglie candidate: appena sotto il primo punteggio, punti medi tra punteggi consecutivi, l'ultimo punteggio
			for (int k = 0; k < V.length; k++) {

				if (k == 0) theta = V[k] - epsilon;
				else
					if (k == (V.length - 1)) theta = V[k];
					else
						theta = (V[k] + V[k + 1]) / 2;

				double error = 0;
				double score = 0;
				double delta = 0;

				int d = 0; // id del documento

				// Ora ho i thresholds e devo scoprire qual 'e' l' errore gerarchico delle categorie gerarchiche
				// considerate quando come thresholds uso i punteggi dei documenti nella categoria e nelle altre categorie
				// quelli di assIntra [][]
				for (int j = 0; j < assIntra.length; j++) {
					score = assIntra[j][0];
					d = (int) assIntra[j][1];

					// categoria attuale
					String actualDocCategory = documentManager.getDocumentCategory(d);

					// This test is strictly greater, while classify accepts a score equal to the
					// threshold.
					if (score > theta) {
						String assignedDocCategory = classify(d, c1);

						if (flatMode)
							// in modalità Flat: delta = 0 -> categorie uguali, delta = 2 -> categorie diverse
							delta = (actualDocCategory.equals(assignedDocCategory)) ? 0 : 2;
						else
							// in modalità Ontology: delta varia a secondo della distanza tra le categorie
							delta = ontologyManager.deltaHierarchy(actualDocCategory, assignedDocCategory);

						// Qui bisogna individuare la funzione che calcola l' errore tra il documento della categoria
						// corrente c e il documento della categoria situata sotto
						error += delta;
					}
					else {
						if (flatMode)
							// in modalità Flat: delta = 0 -> categorie uguali, delta = 1 -> categorie diverse
							delta = (actualDocCategory.equals(c)) ? 0 : 1;
						else
							// in modalità Ontology: delta varia a secondo della distanza tra le categorie
							delta = ontologyManager.deltaHierarchy(actualDocCategory, c);

						// La loro categoria un liello più in alto (errore di rappresentazione)
						// Qui bisogna individuare la funzione dell' errore tra un documento
						// e la sua vera categoria
						error += delta;
					} // end if else
				} // end for()

				// Ora devo calcolare il delta per una categoria diversa
				// assInter[][]
				for (int j = 0; j < assInter.length; j++) {
					score = assInter[j][0];
					d = (int) assInter[j][1];

					// categoria attuale
					String actualDocCategory = documentManager.getDocumentCategory(d);

					if (score > theta) {
						String assignedDocCategory = classify(d, c1);

						if (flatMode)
							// in modalità Flat: delta = 0 -> categorie uguali, delta = 2 -> categorie diverse
							delta = (actualDocCategory.equals(assignedDocCategory)) ? 0 : 2;
						else
							// in modalità Ontology: delta varia a secondo della distanza tra le categorie
							delta = ontologyManager.deltaHierarchy(actualDocCategory, assignedDocCategory);

						error += delta;
					}
				} // end for()

				// The strict comparison keeps the first candidate among equal errors. Since
				// candidates are tried in ascending order, that is the lowest one.
				if (error < bestError) {
					Thc_c1 = theta;
					bestError = error;
				} // end if
			} // end for()

			// Il metodo usato per calcolare il threshold può dare anche valori negativi
			// mentre i punteggi del documento sono tutti positivi quinbdi mettiamo la soglia a 0

			if (Thc_c1 < 0) Thc_c1 = 0.0;
			categorieThresholds[iCat] = Thc_c1;
			System.out.println(Thc_c1);

			if (datiDaStampare != null)
				datiDaStampare.println(c + " -> " + c1 + " threshold: " + Thc_c1 + " besterror: " + bestError);
		} // end for() esterno

		return categorieThresholds;
	} // findThresholds()

	/**
	 * Ordina l' insieme dei documenti per scores crescente
	 * 
	 * @param assIntra
	 * @param assInter
	 * @return vettore ordinato
	 */
	private double[] sortSetDocs(double[][] assIntra, double[][] assInter) {
		double[] scores = new double[assIntra.length + assInter.length];
		for (int i = 0; i < assIntra.length; i++)
			scores[i] = assIntra[i][0];

		for (int i = 0; i < assInter.length; i++)
			scores[i + assIntra.length] = assInter[i][0];

		// The candidate loop in findThresholds relies on these scores being in ascending order.
		QuickSort.sort(scores);

		return scores;
	}

	/**
	 * Costruisce un array di id documenti (corrispondenti ai training o learning-docs. della categoria) <br>
	 * 
	 * @param iCat id della categoria della paola per cui bisogna costruire l'array
	 * @param tipoSetDocs parametro che spedifica "in che modo costruire l'array di id documenti" <br>
	 *            1 per i documenti che appartengono alla categoria, 2 per i documenti che appartengono alle altre categorie
	 * @return l'array di id documenti corrispondenti ai training o learning-docs. della categoria
	 * @throws Exception
	 **/
	private int[] buildSetDocs(int iCat, byte tipoSetDocs) throws Exception {
		int[] insieme = null;
		// Any tipoSetDocs other than TRUE_DOCS or FALSE_DOCS returns null.
		switch (tipoSetDocs) {
			// caso 1: documenti che appartengono alla categoria => best training docs
			case TRUE_DOCS:
				int[] docCategoria = tabCategorieTrainingDocs[iCat];
				insieme = docCategoria;
				break;
			// caso 2: documenti che appartengono alle altre categorie => worse training docs
			case FALSE_DOCS:
				// Worked size: with children holding 5, 4 and 6 docs, a parent with 2, and iCat =
				// 0, this gives 4 + 6 + 2 = 12 slots.
				int nDocs = 0;
				for (int iAltraCat = 0; iAltraCat < categorieFiglie.length; iAltraCat++)
					if (iAltraCat != iCat) nDocs += tabCategorieTrainingDocs[iAltraCat].length;
				nDocs += tabCategoriaPadreTrainingDocs.length;

				int[] docAltreCategorie = new int[nDocs];
				int pos = 0;
				for (int iAltraCat = 0; iAltraCat < categorieFiglie.length; iAltraCat++)
					if (iAltraCat != iCat)
						for (int iDoc = 0; iDoc < tabCategorieTrainingDocs[iAltraCat].length; iDoc++) {
							docAltreCategorie[pos] = tabCategorieTrainingDocs[iAltraCat][iDoc];
							pos++;
						}
				for (int iDoc = 0; iDoc < tabCategoriaPadreTrainingDocs.length; iDoc++) {
					docAltreCategorie[pos] = tabCategoriaPadreTrainingDocs[iDoc];
					pos++;
				}
				insieme = docAltreCategorie;
				break;
		}
		return insieme;
	}

	/**
	 * Restituisce la classificazione del documento. Metodo richiamata dal learner con categoria parent
	 * 
	 * @param documentID Id del documento che si vuole classificare
	 * @return la categoria previsa del docuemnt
	 */
	private String classify(int documentID, String parentCategory) {

		// A leaf, or a document no child accepts, stays in parentCategory.
		String assignedCategory = parentCategory;

		// controlla propriet`a del nodo
		if (!ontologyManager.isLeaf(parentCategory)) {

			// subcategorie da esplorare
			String catFiglie[] = ontologyManager.getSubcategories(parentCategory);

			double maxScore = 0, newScore = 0;

			for (int iCat = 0; iCat < catFiglie.length; iCat++) {
				// Cerca il punteggio sulla categoria del documento
				newScore = documentSearch(documentID, catFiglie[iCat]); // sottocategoria
				double threshold = getThreshold(catFiglie[iCat]);

				// -1 marks a score never computed for this document. The parent learner fills the
				// scores of all its children at once, then the lookup is retried.
				if (newScore == -1) {
					// recupero il learner della categoria corrente
					CLearner parentLearner = getLearner(parentCategory);

					// riempio manualmente lo score della categoria figlia la quale dovra` considerare lo score settato poco prima
					parentLearner.computeScore(documentID);

					newScore = documentSearch(documentID, catFiglie[iCat]);
				}

				// maxScore starts at 0, so only a strictly positive score that also reaches the
				// threshold can move the document down. A child with no threshold yields -1 from
				// getThreshold, so only the positivity test applies to it.
				if ((newScore >= threshold) && (newScore > maxScore) && (newScore != 0)) {
					// scendo di livello
					maxScore = newScore;
					assignedCategory = catFiglie[iCat];
				} // end if
			} // end for()

			// The document descends only if some child was chosen. The chosen child's learner must
			// have been registered through setLearner.
			if (maxScore != 0) {
				// recupera il learner della categoria corrente
				CLearner l = getLearner(assignedCategory);

				// ricerca la categoria nella quale effettivamente deve essere classificato il docuemnt
				assignedCategory = l.classify(documentID, assignedCategory);
			} // end if()
		} // end if()

		return assignedCategory;
	} // end classify()

	/**
	 * Genera la classe figlia (se esiste) del learner in esecuzione
	 * 
	 * @param categoria di cui scaricare il learner
	 * @return il learner figlio. eccezione altrimenti
	 */
	private CLearner instanceGenerator(String categoria) throws Exception {
		CLearner figlia = null;
		// The child learner has the same concrete type as this one and inherits all its settings.
		// Any other subclass raises ClassCastException, which run rethrows after emptying prob.
		if (this instanceof CBayesianLearner) figlia = new CBayesianLearner(utente, db, categoria, useThresholding, useRejection,
				useSubcategories, fScoreBeta, datiDaStampare);
		else
			if (this instanceof CModBayesianLearner) figlia = new CModBayesianLearner(utente, db, categoria, useThresholding, useRejection,
					useSubcategories, fScoreBeta, datiDaStampare);
			else
				if (this instanceof CCentroidsLearner) figlia = new CCentroidsLearner(utente, db, categoria, useThresholding, useRejection,
						useSubcategories, fScoreBeta, datiDaStampare);
				else
					if (this instanceof CSMOLearner) figlia = new CSMOLearner(utente, db, categoria, useThresholding, useRejection,
							useSubcategories, fScoreBeta, datiDaStampare);
					else
						throw new ClassCastException("Metodo di apprendimento non implementato.");

		return figlia;
	}

	/**
	 * Vero ==> si aggiunge una categoria fittizia ("_sibling") alle categorie figlie
	 */
	protected boolean oneCatFiglia = false;

	/** Databanker **/
	protected Databanker db = null;

	/** utente **/
	protected String utente = null;

	/** categoria **/
	protected String categoriaPadre = null;

	/** vero uso thresholding **/
	protected boolean useThresholding = false;

	/** vero uso subcategories **/
	protected boolean useSubcategories = false;

	/** vero uso rigetto **/
	protected boolean useRejection = false;

	/**
	 * Ottiene il learner relativo alla categoria
	 * 
	 * @param category categoria di cui ricercare il learner
	 * @return il learner per la categoria. null altrimenti
	 */
	private static CLearner getLearner(String category) {
		CLearner tmp = (CLearner) allLearners.get(category);
		return tmp;
	} // end getLearner()

	/**
	 * Inserisce il learner nella root dell' hashtable
	 * 
	 * @param l il learner
	 * @param category la categoria cui riferirsi
	 */
	private static void setLearner(CLearner l, String category) {
		// Learners are keyed by category name alone across the whole hierarchy, and a later one
		// for the same name replaces the earlier.
		if (allLearners.containsKey(category)) {
			allLearners.remove(category);
			allLearners.put(category, l);
		}
		else
			allLearners.put(category, l);
	} // end setLearner()

	/**
	 * Svuota le Hashtable utilizzate
	 */
	public static void clearLearners() {

		// Clears every static cache so a new training starts without thresholds, scores or
		// learners left from the previous one.
		if (thresholdMaked != null) thresholdMaked.clear();

		documentsScore.clearScores();

		if (documentManager != null) documentManager.updateManager();

		if (allLearners != null) allLearners.clear();
	} // end clearLearners()
}
