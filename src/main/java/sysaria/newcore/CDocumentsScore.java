package sysaria.newcore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Two-level cache of AC(d,c): category name maps to a map from Integer document id to Double
 * score. Lookups on an unknown category never create entries.
 */
public class CDocumentsScore {

	private static final int CATEGORIES_SIZE = 863;
	private static final int DOCUMENTS_SIZE = 4999;

	/*
	 * struttura dati (HashMap) in cui vengono memorizzati i valori di AC(d,c)
	 * per ogni categoria c. Per ogni categoria c, il campo valore di documentsScore,
	 * e' una HashMap che contiene al suo interno le chiavi Integer relative agli id
	 * dei training documents e un elemento Double contenente il valore di AC(d,c).
	 */
	private HashMap documentsScore = new HashMap(CATEGORIES_SIZE); 

	
	
	
	/**
	 * Ritorna TRUE se per la categoria di nome String category, e'
	 * gia' stato calcolato il coefficiente AC(d,c) del training doc
	 * con id documentID.
	 * 
	 * @param category Nome della categoria
	 * @param documentID Id del documento
	 * @return TRUE se per la categoria di nome String category, e'
	 * gia' stato calcolato il coefficiente AC(d,c) del doc. con id documentID.
	 */
	public boolean contains(String category, int documentID) {
		boolean containsCategory = documentsScore.containsKey(category);
		boolean containsDocument = false;
		if (containsCategory) {
			// Estrai il sotto-HashMap relativo alla categoria String category
			HashMap docs = (HashMap)documentsScore.get(category);
			
			containsDocument = docs.containsKey(new Integer(documentID));
		}
		return containsDocument;
	}	
	
	/**
	 * Restituisce il valore di AC(d,c) calcolato in precedenza per la
	 * categoria di nome String category relativamente al documento con id
	 * documentID.
	 * 
	 * @param category Nome della categoria
	 * @param documentID Id del documento
	 * @return Il valore di AC(d,c) per la categoria=category, documento=documentID,
	 * oppure -1 se non presente
	 */
	public double getScore(String category, int documentID) {
		// -1.0 is returned both for a missing pair and for a stored score of -1.0; use contains to
		// tell them apart.
		double score = -1.0;
		boolean containsCategory = documentsScore.containsKey(category);
		if (containsCategory) {
			// Estrai il sotto-HashMap relativo alla categoria String category
			HashMap categoryDocuments = (HashMap)documentsScore.get(category);
			
			Double documentScore = (Double)categoryDocuments.get(new Integer(documentID));
			// Se il valore e' presente nella struttura dati, restituiscilo
			if(documentScore != null) {
				score = documentScore.doubleValue();
			}
		}
		
		return score;
	}
		
	/**
	 * Aggiunge il valore di AC(d,c)=score per la categoria di nome String category, 
	 * relativamente al documento con id documentID.
	 * 
	 * @param category Nome della categoria
	 * @param documentID Id del documento
	 * @param score valore di AC
	 */
	public void addDocumentScore(String category, int documentID, double score) {
		// Crea gli oggetti chiave e valore della coppia (d,score)
		Integer intDocumentID = new Integer(documentID);
		Double dblDocumentScore = new Double(score);
		// Controlla se gia' per la categoria String category e' stato 
		// calcolato e memorizzato un valore di AC(docId,cat)
		if (documentsScore.containsKey(category)) {
			// Estrai il sotto-HashMap relativo alla categoria String category
			HashMap categoryDocuments = (HashMap)documentsScore.get(category);
			categoryDocuments.put(intDocumentID, dblDocumentScore);
		}
		else {
			// Creo una HashMap con capacita' iniziale DOCUMENTS_SIZE
			HashMap categoryDocuments = new HashMap(DOCUMENTS_SIZE);
			categoryDocuments.put(intDocumentID, dblDocumentScore);
			documentsScore.put(category, categoryDocuments);
		}
	}	

	/**
	 * Cancella i punteggi relativi a tutte le categorie.
	 * 
	 */
	public void clearScores() {
		// Category keys stay, with empty inner maps. Afterwards contains answers false and
		// getScore -1.0, while toString still prints every category header.
		if (documentsScore != null) {
			Set categoriesSet = documentsScore.entrySet();
			Iterator categoriesIterator = categoriesSet.iterator();
			while (categoriesIterator.hasNext()) {
				Map.Entry currentEntry = (Map.Entry)categoriesIterator.next();				
				HashMap docs = (HashMap)currentEntry.getValue();
				docs.clear();
			}
		}
	}
	
	/**
	 * Restituisce una rappresentazione sotto forma di stringa
	 * delle coppie (docid,score)
	 * 
	 * @return Rappresentazione sotto forma di stringa.
	 */
	public String toString() {
		// Output order follows HashMap iteration, so it is unspecified and can change as entries
		// are added.
		StringBuffer buf = new StringBuffer();
		Set categoriesSet = documentsScore.entrySet();
		Iterator categoriesIterator = categoriesSet.iterator();
		while (categoriesIterator.hasNext()) {
			Map.Entry currentEntry = (Map.Entry)categoriesIterator.next();
			String currentCategory = (String)currentEntry.getKey();
			buf.append("Category: " + currentCategory + "\n");
			HashMap docs = (HashMap)currentEntry.getValue();
			Set docsSet = docs.entrySet();
			Iterator docIterator = docsSet.iterator();
			while (docIterator.hasNext()) {
				Map.Entry currentDoc = (Map.Entry)docIterator.next();
				buf.append("Document ID: " + currentDoc.getKey() + " - score: " + currentDoc.getValue() + "\n");
			}
		}
		return buf.toString();
	}
	
}
