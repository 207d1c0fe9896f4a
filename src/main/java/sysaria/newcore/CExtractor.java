package sysaria.newcore;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import sysaria.core.Feature;
import sysaria.databanker.Configuration;
import sysaria.databanker.Databanker;

/**
 * Classe per l'estrazione delle features di
 * training.<br><br>
 *
 */
public abstract class CExtractor {

    /**
     * Static, so every extractor shares it. runLevel keeps up to categoryDictionaryMaxSize *
     * overLoad words per dictionary, e.g. 50 * 3 = 150.
     */
    protected static int overLoad = 3;						// overLoad aggiuntivo per il sovraccarico dei dizionari
	protected int					categoryDictionaryMaxSize;	    		// dimensione del dizionario di una categoria
    protected int					maxWordsPerCategoryAsFeatures;	        // massimo numero di feature da estrarre per categoria
	protected Databanker			db = null;								// oggetto istanza di Databanker    
	protected String				utente = null;
	protected boolean				usaSottoCategorie ;

	protected Vector				wholeTree = null;						// albero completo delle categorie (direttamente da DB)
	/**
	 * Holds the database categories with "UNKNOWN" inserted at index 0 as the root that run starts
	 * from.
	 */
	protected Vector				categorie = null;						// vettore con tutte le categorie (dal DB più la categoria UNKNOWN)

	protected Vector				features = null;						// Vector contenente tutte le features
																			// NB: viene caricato nel costruttore come vettore di oggetti Feature

	protected Hashtable				dizionariCategoria = null;				// tabella dove mette/toglie come chiave-valori:
	                                                                        // chiave: una categoria
	                                                                        // valore: vettore ordinato di oggetti Feature

	protected Hashtable				paroleDizionariCategoria = null;		// tabella dove mette/toglie come chiave della tabella:
	                                                                        // chiave: una categoria
	                                                                        // valore: un hashset con le parole della categoria

	protected Hashtable				tabCategorieTrainingDocs = null;        // tabella che associa per ogni categoria  l'insieme dei training document appartenenti alla categoria e a tutte le sue sottocategorie
	/**
	 * Keyed by Integer document id. runLevel removes entries level by level, so documents filed
	 * directly under already processed parents are no longer found.
	 */
	protected Hashtable				tabTrainingDocsFeaturesTfs = null;		// tabella che associa per ogni training document l'insieme delle feature con relative  tfs

	/**
	 * Together with tabTrainingDocsFeatureTfsNH, this table is read only by categoryFrequency,
	 * which counts documents filed directly under each category.
	 */
	protected Hashtable				tabCatTrainingDocsNotHierarchical = null;   // tabella che associa per ogni categoria l'insieme dei training document effettivamente appartenenti alla categoria
	protected Hashtable				tabTrainingDocsFeatureTfsNH = null;			//tabella che associa per un  training document l'insieme delle feature con relative tfs


	/**
	 * Costruisce la tabella che associa per ogni categoria l'insieme dei relativi training document
	 * @param utente una stringa che denota l'utente
	 * @param db un oggetto che rappresenta il DB
	 * @param categorie un vettore contenente tutte le categorie
	 * @param usaSottoCategorie se true include anche i training document delle sottocategorie
	 * @return tabella che associa per ogni categoria l'insieme dei relativi training document
	 */

	private static Hashtable buildTabCategorieTrainingDocs(String utente,
														   Databanker db,
														   Vector categorie,
														   boolean usaSottoCategorie) throws Exception {

		Hashtable tabella = new Hashtable();
		for (int iCat = 0; iCat < categorie.size(); iCat++) {
			String categoria = (String) categorie.elementAt(iCat);
			if (usaSottoCategorie)// estraggo i dati di training della categoria e delle sue sottocategorie
			tabella.put(categoria, db.hierPages(utente,categoria,"TRAINING"));
			else  tabella.put(categoria, db.pages(utente,categoria,"TRAINING"));    // estraggo solo quelli della categoria
		}

		return tabella;
	}

	/**
	 * Costruisce la tabella che associa per ogni training document l'insieme delle feature relative con relative tf
	 * @param db rappresenta il DB
	 *@param tabCategorieTrainingDocs un oggetto hashtable che associa ogni categoria con l'insieme dei rispettivi training document
	 * @return tabella che associa per ogni training document l'insieme delle feature relative con relative tf
	 * @throws Exception
	 */
	private static Hashtable buildTabTrainingDocsFeaturesTfs(Databanker db, Hashtable tabCategorieTrainingDocs) throws Exception {
		Hashtable	tabella    = new Hashtable();
        // The set merges ids shared by several categories, so each document's word table is loaded
        // once.
        HashSet     allDocs    = new HashSet();
		Enumeration	categorie = tabCategorieTrainingDocs.keys();
		while (categorie.hasMoreElements()) {
			String categoria = (String) categorie.nextElement();
			// Aggiungi tutti gli id dei doc relativi alla categoria categoria
			allDocs.addAll((Vector)tabCategorieTrainingDocs.get(categoria));
		}
		// estrazione della tabella di feature e tf  per ogni documento

		System.out.print("Loading training docs ... ");
        Iterator itDocs = allDocs.iterator();
        while (itDocs.hasNext()) {
            Integer docId = (Integer) itDocs.next();
			tabella.put(docId, db.getWordTable(docId,null));
		}
		System.out.println("done.");

		return tabella;
	}

	/**
	 * Ritorna un intero che indica il numero di training document, appartenenti alla categoria categoria , che contengono la parola parola,
	 * usando i dati tra i training didocuments del DB
	 * @param categoria la categoria presa in esame
	 * @param parola  la parola presa in esame
	 * @return  il numero di training document, appartenenti alla categoria categoria , che contengono la parola parola
	 * tramite ausilio di un oggetto hashtable tabCategorieTrainingDocs  preventivamente costruito
	 */
	protected int occurrence(String categoria, String parola) {
		// A category with no entry counts as zero documents. This includes a parent already
		// removed by runLevel.
		Vector HierTraining=(Vector)tabCategorieTrainingDocs.get(categoria);
		if (HierTraining == null)
			return 0;

		int pages=0;
		for (int iDoc = 0; iDoc < HierTraining.size(); iDoc++) {
			Integer docId = (Integer) HierTraining.elementAt(iDoc);
			// Every listed document must still have a word table here. A missing one throws
			// NullPointerException on containsKey.
			Hashtable featuresTfs = (Hashtable)tabTrainingDocsFeaturesTfs.get(docId);
			if (featuresTfs.containsKey(parola))
				pages++;
		}

		return pages;
	}

	/**
	 * Ritorna un double che rappresenta la frazione di pagine relative alla categoria categoria contenenti la parola parola
	 * @param categoria la categoria presa in esame
	 * @param parola la parola presa in esame
	 * @return un double che rappresenta la frazione di pagine relative alla categoria categoria contenenti la parola parola
	 */
	protected double pageFrequency(String categoria, String parola) {
		int occ=occurrence(categoria,parola);
		// Returning here also guards the division. A non-zero count implies a non-empty vector, so
		// card is never 0 below. Example: 3 of 12 documents gives 0.25.
		if (occ == 0)
			return 0;
		Vector HierTraining=(Vector)tabCategorieTrainingDocs.get(categoria);
		int card = (HierTraining == null) ? 0 : HierTraining.size();
		return (double)occ/card;

	}

	/**
	 * Calcola l'inverso del numero di categorie, nelle gerarchie delle categorie fratelle di categoria,
	 * i cui training document contengono la parola parola
	 * @param fratelli vettore contenente categorie fratelle dell categoria categoria
	 * @param categoria la categoria presa in esame
	 * @param parola la parola presa in esame
	 * @return  l'inverso del numero di tali categorie, oppure 1 se nessuna contiene parola
	 */
	protected double categoryFrequency(Vector fratelli,String categoria, String parola) {
		int sumPages=0;
		try {
			// The category itself is skipped; only its siblings and their sub-categories are
			// counted.
			for(int iCat=0;iCat<fratelli.size();iCat++){
			   String categoriaDirecta=(String)fratelli.elementAt(iCat);
			   if (!categoriaDirecta.equals(categoria)){
				   System.out.println("Calcolo di ICF per la categoria: " + categoriaDirecta + " sibling di: " + categoria);
				   Vector categorie = db.hierSubClasses(utente, categoriaDirecta);

					for (int iCat1 = 0; iCat1 < categorie.size(); iCat1++) {
						String categoria1 = (String) categorie.elementAt(iCat1);
						Vector HierTraining = (Vector) tabCatTrainingDocsNotHierarchical.get(categoria1);
						int pages = 0;
						if (HierTraining != null) {
							// The loop stops at the first matching document. Each category
							// therefore adds at most 1 to sumPages, however many of its documents
							// contain the word.
							for (int iDoc = 0; iDoc < HierTraining.size() && pages == 0; iDoc++) {
								Integer docId = (Integer) HierTraining.elementAt(iDoc);
								Hashtable featuresTfs = (Hashtable) tabTrainingDocsFeatureTfsNH.get(docId);
								if (featuresTfs.containsKey(parola)) {
									pages = 1;
									sumPages++;
								}
							}
				  		}
				   }
			   }
			}
		}
		catch(SQLException ex) {ex.printStackTrace();}

		// ICF is 1 / number of matching categories, e.g. 4 gives 0.25. With none it stays 1,
		// leaving the extraction score unchanged.
		double ICF = 1;
		if (sumPages!=0)
			   ICF/=sumPages;

		return ICF;
	}


	/**
	 * Porta in testa al dizionario le nFeat feature con score maggiore, in ordine decrescente,
	 * e riduce il dizionario a nFeat elementi.
	 * @param dizionario vettore di Feature da ordinare
	 * @param nFeat numero di feature da mantenere
	 * @return un hash set con le parole delle feature selezionate
	 */
	protected static HashSet sort(Vector dizionario, int nFeat) {
        // Partial selection sort: only the first nFeat positions are settled, each by a pass over
        // the rest. An equal score never displaces the element already in place.
        HashSet words = new HashSet(nFeat);
		for (int iUp = 0; iUp < nFeat && iUp < dizionario.size() - 1; iUp++) {
			for (int iDown = iUp + 1; iDown < dizionario.size(); iDown++) {
				Feature upFeature = (Feature) dizionario.elementAt(iUp);
				Feature downFeature = (Feature) dizionario.elementAt(iDown);
				if (downFeature.getScore() > upFeature.getScore()) {
					dizionario.setElementAt(downFeature, iUp);
					dizionario.setElementAt(upFeature, iDown);
				}
			}
            words.add(((Feature)dizionario.elementAt(iUp)).getFeature());
		}
		// setSize cuts off the tail. An nFeat above the size would pad with nulls, so callers pass
		// at most dizionario.size().
		dizionario.setSize(nFeat);
		return words;
	}

	/**
	 * Ritorna un double rappresentante il punteggio di estrazione della feature parola
	 * per la categoria categoria, figlia della categoria padre.
	 * @param padre la categoria madre della categoria categoria
	 * @param categoria la categoria dalla quale si vuole estrarre una feature
	 * @param parola la parola che deve rappresentare la feature
	 * @return un double rappresentante il punteggio di estrazione di una feature, con una categoria specifica, da una data categoria<br>
	 * tramite metodo estrattore astratto.
	 */
    protected abstract double extractionScore(String padre,String categoria, String parola);

	/**
	 * Memorizza un vettore di feature nel DB.
	 * @param features un vettore di Feature.
	 */
	protected abstract void storeFeatures(Vector features) throws Exception;

	/**
	 * Carica dal DB il vettore di feature dell'utente.
	 * @param utente una stringa che denota l'utente
	 * @param db un oggetto che rappresenta il DB.
	 * @return un vettore di Feature.
	 */
    public abstract Vector loadFeatures(String utente, Databanker db) throws Exception;

	/**
	 * Costruisce una istanza di CExtractor da utilizzare nella
	 * fase di selezione delle features sul corpus dell'utente nel database.<br>
	 * Inizializza le variabili utilizzate all'interno della classe. In particolare il vettore features delle feature viene <br>
	 * caricato da database.
	 * @param utente una stringa che denota l'utente
	 * @param db un oggetto rappresentante il database
	 */
	public CExtractor(String utente,
					  Databanker db) throws Exception {
		// features is loaded here, so the getters work on stored features without calling run.
		this.utente = utente;
		this.db = db;

		// carica l'albero delle categorie (direttamente da DB)
		wholeTree = this.db.hierSubClasses(utente, "UNKNOWN");

		// carica i parametri + categorie
		Configuration configuration = db.getConfiguration(utente);
		categoryDictionaryMaxSize = configuration.getCategoryDictionaryMaxSize();
        maxWordsPerCategoryAsFeatures = configuration.getMaxWordsPerCategoryAsFeatures();
		usaSottoCategorie = configuration.getUsaSottoCategorie();

		categorie = db.getCategories(utente);
		// "UNKNOWN" is inserted as the tree root, so its training documents and word set are built
		// along with the rest.
		categorie.insertElementAt("UNKNOWN", 0);

		// carica da database la tabella completa delle features
		features = loadFeatures(this.utente, this.db);
	}

	/**
	 * Lancia la procedura di estrazione delle features
     * a partire da "RunLevel(radice)"
	 *@exception Exception Se sorge una qualsiasi eccezione
	 */
	public void run() throws Exception {

		//cancella le feature correnti
		features.removeAllElements();
		// Stored features are deleted before recomputing. A failure later in run leaves none
		// stored for this user.
		db.deleteFeature(utente);

		// costruisci associazione tra le categorie e i relativi training documents e tra i training
		// e le tf relative alle feature del trainin
		System.out.print("Building associations categories - training documents ... ");
		// The hierarchical table drives word sets, dictionaries and page frequencies. The flat one
		// serves only the sibling count in categoryFrequency.
		tabCategorieTrainingDocs = buildTabCategorieTrainingDocs(utente, db, categorie, true);
		tabCatTrainingDocsNotHierarchical = buildTabCategorieTrainingDocs(utente, db, categorie, false);

		System.out.println("done.");

		// Both word tables must exist before extractWords and runLevel read them.
		tabTrainingDocsFeaturesTfs = buildTabTrainingDocsFeaturesTfs(db, tabCategorieTrainingDocs);
		tabTrainingDocsFeatureTfsNH = buildTabTrainingDocsFeaturesTfs(db, tabCatTrainingDocsNotHierarchical);


		// costruzione delle tabelle relative ai dizionari
		dizionariCategoria = new Hashtable(categorie.size());
        paroleDizionariCategoria = new Hashtable(categorie.size());

        System.out.print("Building words set ... ");
		for (int iCat = 0; iCat < categorie.size(); iCat++) {
			String categoria = (String) categorie.elementAt(iCat);
            // Word sets are built for every category up front, because a child's dictionary merges
            // the sets of its whole sub-tree.
            paroleDizionariCategoria.put(categoria, extractWords(categoria));
		}
		System.out.println("done.");

		// lancia procedura ricorsiva di estrazione dei vettori delle feature
		features = runLevel("UNKNOWN");

        // Scriviamo su database il vettore di feature contenente tutte le features per tutti i padri di tutti i livelli
 		System.out.print("Saving and reloading features ... ");
		// Features are stored and reloaded, so after run the field holds what loadFeatures returns
		// rather than the computed objects.
		storeFeatures(features);
        features.removeAllElements();
        // Carica da database la tabella completa di tutte le features
        features = loadFeatures(utente, db);
        System.out.println("done.");
	}

	/**
	 * Seleziona ricorsivamente i vettori di feature relativi alle sottocategorie di una certa categoria padre.
	 * @param categoriaPadre stringa rappresentante il nome della categoria padre
	 * @return un vector dove compaiono tutte le features di tutte le categorie
	 */
	private Vector runLevel(String categoriaPadre) throws Exception {

		// Recursion ends at terminal classes, which contribute no features.
		if (db.terminalClass(utente, categoriaPadre))
			return new Vector();

		Vector categorieDirette = db.getCategories(utente, categoriaPadre);

		System.out.println("RunLevel " + categoriaPadre + ".");
        // costruisce il dizionario di ogni categoria figlia
		for (int iCat = 0; iCat < categorieDirette.size(); iCat++) {
			String categoriaDiretta = (String) categorieDirette.elementAt(iCat);

            HashSet paroleCategoria = extractDictionary(categoriaDiretta);
            Vector dizionarioCategoria = new Vector(paroleCategoria.size());
            Iterator itParole = paroleCategoria.iterator();
            System.out.print("Building dictionary of " +
                             categoriaPadre + " :: " + categoriaDiretta + " ... ");
            while (itParole.hasNext()) {
                String feature = (String)itParole.next();
                // The final score is extractionScore times the ICF over the siblings in
                // categorieDirette.
                Feature newFeature =
                    new Feature(feature, categoriaPadre,
                                extractionScore(categoriaPadre,
                                                categoriaDiretta, feature)*
                                categoryFrequency(categorieDirette, categoriaDiretta, feature));
                dizionarioCategoria.addElement(newFeature);
            }
            System.out.print(" sorting ... ");
            // aggiorna i dizionari
            paroleDizionariCategoria.remove(categoriaDiretta);

            // sorting del dizionario
            paroleCategoria.clear();
            // The cap never exceeds the dictionary size, as sort requires. The word set kept for
            // this child now holds only the top-scored words.
            paroleCategoria =
                sort(dizionarioCategoria,
                     Math.min(categoryDictionaryMaxSize * overLoad, dizionarioCategoria.size()));
            paroleDizionariCategoria.put(categoriaDiretta, paroleCategoria);
            System.out.println("done.");
			dizionariCategoria.put(categoriaDiretta, dizionarioCategoria);
		}

		// estrai le features
		Vector features = extractFeatures(categoriaPadre);

        // ridimensiona la tabella delle associazioni categorie - training documents
		System.out.print("Cleaning associations categories - training documents of " + categoriaPadre + " ... ");
		// The parent's entry is dropped only after all its children have been scored and their
		// features extracted.
		tabCategorieTrainingDocs.remove(categoriaPadre);
		System.out.println("done.");

		// ridimensiona la tabella associazione training documents - features
		System.out.print("Cleaning associations training documents - features of " + categoriaPadre + " ... ");
		// Only documents filed directly under the parent are dropped. Those of the children are
		// still needed by deeper levels.
		Vector training = db.pages(utente, categoriaPadre, "TRAINING");
		for (int iDoc = 0; iDoc < training.size(); iDoc++) {
			Integer docId = (Integer) training.elementAt(iDoc);
			tabTrainingDocsFeaturesTfs.remove(docId);
		}
		System.out.println("done.");

        // richiama run level sui figli
		for (int iCat = 0; iCat < categorieDirette.size(); iCat++) {
			String categoriaDiretta = (String) categorieDirette.elementAt(iCat);
            // Ridimensiona il dizionario delle parole per ogni categoria.
			paroleDizionariCategoria.remove(categoriaDiretta);
			// Features accumulate depth-first: this level's features first, then each child's
			// sub-tree in order.
			features.addAll(runLevel(categoriaDiretta));
		}

		return features;
	}

	/**
	 * Determina l'insieme di training document della gerarchia radicata in categoria
	 * @param categoria
	 * @return l'insieme di training document della gerarchia radicata in categoria
	 */
	private Vector hierTraining(String categoria) {
		Vector hTraining = (Vector) tabCategorieTrainingDocs.get(categoria);
		Vector hierSubClasses = new Vector();
        try {
            hierSubClasses = db.hierSubClasses(utente, categoria);
		}
		catch(Exception ex) {ex.printStackTrace();}
        for (int iCat = 0; iCat < hierSubClasses.size(); iCat++) {
           String subCategoria = (String) hierSubClasses.elementAt(iCat);
           hTraining.addAll((Vector) tabCategorieTrainingDocs.get(subCategoria));
        }
        return hTraining;
    }

	/**
	 * Determina l'insieme di parole  che occorrono tra i training document di categoria categoria
	 * @param categoria
	 * @return l'insieme di parole  che occorrono tra i training document di categoria categoria
	 */
    private HashSet extractWords(String categoria) {
        HashSet catWord = new HashSet();
        Vector training = (Vector) tabCategorieTrainingDocs.get(categoria);
		for (int iDoc = 0; iDoc < training.size(); iDoc++) {
			Integer docId = (Integer) training.elementAt(iDoc);
            Hashtable featuresTfs = (Hashtable) tabTrainingDocsFeaturesTfs.get(docId);
		    // Documents without a word table are skipped. The training vector itself must be
		    // non-null, which holds for every entry of categorie.
		    if (featuresTfs != null)
			catWord.addAll(featuresTfs.keySet());
        }
       return catWord;
    }

	// Unisce le parole dei dizionari di tutte le sottocategorie nella gerarchia di categoria
	private HashSet extractDictionary(String categoria) {
        HashSet catWord = new HashSet();
        // Any exception, including a sub-category with no word set left, is printed and the words
        // gathered so far are returned.
        try {
            Vector subClasses= db.hierSubClasses(utente, categoria);
		    for (int iCat=0;iCat< subClasses.size();iCat++)
               {   String sottoCategoria = (String) subClasses.elementAt(iCat);
                   catWord.addAll((HashSet) paroleDizionariCategoria.get(sottoCategoria));
               }
        }
		catch(Exception ex){ ex.printStackTrace();}
        return catWord;
    }

	/**
	 * Seleziona, dai dizionari delle sottocategorie dirette di categoria, al piu' maxWordsPerCategoryAsFeatures
	 * feature per sottocategoria, scartando le parole gia' selezionate.
	 * @param categoria categoria padre
	 * @return vettore di feature della categoria padre categoria
	 */
	private Vector extractFeatures(String categoria) throws Exception {
		System.out.print("Extracting features of " + categoria + " ... ");

		Vector features = new Vector();

		Vector subClasses = db.getCategories(utente, categoria);
        HashSet hFeatures = new HashSet();
		for (int iCat = 0; iCat < subClasses.size(); iCat++) {
			String sottoCategoria = (String) subClasses.elementAt(iCat);
			Vector dizionarioCategoria = (Vector) dizionariCategoria.get(sottoCategoria);
			// estraiamo al massimo maxWordsPerCategoryAsFeatures features per categoria!
			int wordCounter = 0;
			// Relies on the dictionary being sorted in descending order, so the first unused words
			// are the best scored.
			for (int iFeat = 0; iFeat < dizionarioCategoria.size() && wordCounter < maxWordsPerCategoryAsFeatures;
				 iFeat++) {
				Feature feature = (Feature) dizionarioCategoria.elementAt(iFeat);
				// Check: e' gia' stata inserita nel vettore delle features???
				if (!hFeatures.contains(feature.getFeature())) {
				   features.addElement(feature);
                   hFeatures.add(feature.getFeature());
				   wordCounter++;
                }
			}
			// ora il dizionario della categoria non e' piu' utile:
			// lo si rimuove dalla tabella per liberare memoria
			dizionariCategoria.remove(sottoCategoria);
		}

		System.out.println("done.");

		return features;
	}


	/**
	 * Estrae dal vettore di tutte le feature totali quelle relative alla categoria categoria
	 * @param categoria di cui si devono estrarre le features
	 * @return dizionario della categoria categoria
	 */
	public Vector getDizionario(String categoria) {
		Vector dizionario = new Vector();
		for (int iFeat = 0; iFeat < features.size(); iFeat++) {
			Feature feature = (Feature) features.elementAt(iFeat);
			// Category names match case-insensitively.
			if (feature.getCategoria().equalsIgnoreCase(categoria))
				dizionario.addElement(feature);
		}
		return dizionario;
	}

	/**
	 * Estrae dal vettore di tutte le feature totali quelle relative
	 * alle sottocategorie dirette di categoria
	 * @param categoria di cui si devono estrarre le features
	 * @return feature delle sottocategorie di categoria
	 */
	public Vector getFeatureSet(String categoria) {
		Vector featureSet = new Vector();
        // On an error the trace is printed and the features gathered so far are returned.
        try{
            Vector subClasses= db.getCategories(utente, categoria);
            for (int iCat=0;iCat<subClasses.size();iCat++){
               String sottoCategoria = (String) subClasses.elementAt(iCat);
               featureSet.addAll(getDizionario(sottoCategoria));
            }
        }
        catch(Exception ex) {ex.printStackTrace();}
        return featureSet;
	}



	/**
	 * Ritorna il vettore di tutte le feature totali estratte durante il training
	 * con i relativi punteggi
	 * @return vettore di tutte le feature totali
	 */
	public Vector getFeatures() {
		// Returns the field itself, so removeAllFeatures and run change what callers hold.
		return features;
	}

	/**
	 * Cancella tutte le features.
	 */
	public void removeAllFeatures() {
		features.removeAllElements();
	}
}
