package sysaria.newcore;

import java.util.Vector;

import sysaria.databanker.Databanker;

/**
* Estrittore basato sul massimo TF.
*
*/
public class CMaxTfExtractor extends CExtractor {
	/**
	 * Ritorna 0.0 fisso per adesso. Lo score corrisponde al punteggio mediante il quale si vuole valutare la feature in esame.
	 * 
	 * @param categoriaPadre categoria corrente
	 * @param categoria attualmente in esame
	 * @param parola della quale si vuole estrarre il punteggio
	 * @return il punteggio associato alla feature in esame
	 **/
	protected double extractionScore(String categoriaPadre, String categoria, String parola) {
		// Every feature gets the same score of 0.
		return 0;
	} // end extractionScore()

	/**
	 * Memorizza l'insieme delle features.
	 * 
	 * @param features l'insieme delle features da memorizzare
	 * @throws Exception
	 **/
	protected void storeFeatures(Vector features) throws Exception {
		db.putFeature(utente, features, "ef1", "HMaxTF");
	}

	/**
	 * Carica l'insieme delle features.
	 * 
	 * @param utente di cui caricare le features
	 * @param db database dal quale caricare le features
	 * @throws Exception
	 **/
	public Vector loadFeatures(String utente, Databanker db) throws Exception {
		return db.getFeature(utente);
	}

	/**
	 * Costruttore.
	 * 
	 * @param utente di cui estrarre le features
	 * @param db database del sistema
	 **/
	public CMaxTfExtractor(String utente, Databanker db) throws Exception {
		super(utente, db);
	}

	/** Esegue l' estrazione **/
	public void run() throws Exception {
		// The old dictionary and features are deleted before each rebuild, and the whole
		// dictionary is rebuilt before any features.
		db.deleteDictionary(utente);
		// "UNKNOWN" is the category both passes start from.
		buildDictionary("UNKNOWN");
		db.deleteFeature(utente);
		buildFeatures("UNKNOWN");
		// Carica da database le features costruite
		features = loadFeatures(utente, db);
	}

	/** Esegue la costruzione del dizionario **/
	public void runDictionaryBuilding() throws Exception {
		db.deleteDictionary(utente);
		buildDictionary("UNKNOWN");
	}

	/** Esegue la costruzione delle features **/
	public void runFeaturesBuilding() throws Exception {
		db.deleteFeature(utente);
		buildFeatures("UNKNOWN");
	}

	/**
	 * Costruisce il dizionario.
	 * 
	 * @param parentCategory categoria corrente in esame
	 * @throws Exception
	 **/
	private void buildDictionary(String parentCategory) throws Exception {
		// Terminal classes end the recursion. The frequency table of a category is built before
		// its subcategory dictionaries.
		if (!db.terminalClass(utente, parentCategory)) {

			System.out.print("Building category frequency table for " + parentCategory + "... ");
			db.buildHierSubCategoriesTable(utente, parentCategory);
			db.buildCategoryFrequencyTable(utente, parentCategory);
			System.out.println("done");

			Vector subCategories = db.getCategories(utente, parentCategory);

			for (int i = 0; i < subCategories.size(); i++) {
				String subCategory = (String) subCategories.elementAt(i);
				// Rappresenta una sottocategoria
				System.out.print("Building category dictionary for " + parentCategory + " -> " + subCategory + "... ");
				db.buildCategoryDictionary(utente, subCategory);
				System.out.println("done");
			}

			// All dictionaries of one level are built before descending into any subcategory.
			for (int i = 0; i < subCategories.size(); i++) {
				String subCategory = (String) subCategories.elementAt(i);
				buildDictionary(subCategory);
			}
		}
	}

	/**
	 * Costruisce le features per la categoria corrente e, ricorsivamente, per le sue sottocategorie non terminali.
	 * 
	 * @param parentCategory categoria corrente in esame
	 * @throws Exception
	 **/
	private void buildFeatures(String parentCategory) throws Exception {
		// This is the same traversal as buildDictionary: features for a category are built before
		// those of its non-terminal subcategories.
		if (!db.terminalClass(utente, parentCategory)) {

			System.out.print("Building features for " + parentCategory + "... ");
			db.buildFeatureLivello(utente, parentCategory);
			System.out.println("done");

			Vector subCategories = db.getCategories(utente, parentCategory);

			for (int i = 0; i < subCategories.size(); i++) {
				String subCategory = (String) subCategories.elementAt(i);
				buildFeatures(subCategory);
			}
		}
	}
}
