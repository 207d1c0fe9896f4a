/*
 * Ranks the user's documents against a text query by summing, per document, the inverse document
 * frequency ln(N/n) of each query term it contains, then shows the best results in the viewer. The
 * constructor reads the result limit K from the user's configuration and runs esegui at once, so
 * building an instance performs the whole search. esegui stems the query with QueryTokenizer,
 * fetches each term's document list, accumulates scores in a hashtable keyed by document id, keeps
 * documents in an allowed category, sorts by score and cuts the list to K.
 */
package sysaria.core;

import java.awt.Frame;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sysaria.databanker.Configuration;
import sysaria.databanker.Databanker;
import sysaria.gui.StampaErrore;

public class Idf extends Retriever {

	
	private String     utente;
	private String     textQuery;
	private Databanker db;
	private Frame      parent 	= null;
	private Viewer     viewer 	= null;
	private Vector	   categoria 	= null;
	/**
	 * Scores must be strictly above this zero, so a document whose matching terms all appear in
	 * every document (ln(N/N) = 0) is dropped.
	 */
	private double     SOGLIA_1 = 0L;   // Idf non utilizza una soglia
	private final int  K;
	private Hashtable dimensioniDocumenti = null;
	
	
	// CONSTRUTTORE =============================================================================>
	public Idf(Frame parent, String utente, Vector categoria, String textQuery, 
               Databanker db, Viewer viewer) throws SQLException {
		this.utente    = utente;
		this.parent    = parent;
		this.textQuery = textQuery;
		this.db        = db;
		this.viewer    = viewer;
		this.categoria = categoria;	
    Configuration conf = db.getConfiguration(utente);
		K = conf.getItemToShow();
    esegui();
	}
  
  // Metodo principale di esecuzione
  public void esegui() {
		Time inizio = new Time(System.currentTimeMillis());
		Vector report = new Vector();  
    
		try {
			viewer.waitCursor(true);
			
			// Effettuo il preprocessing
			QueryTokenizer qt = new QueryTokenizer(textQuery,db.getConfiguration(utente),db.getStopword(utente));
			Vector token = qt.getTokenQuery();
      
			// Prendo il numero totale di documenti
			int N = db.getAllDocuments(utente, null).size();
			Vector listeDoc = new Vector();
      Vector idf = new Vector();
      
			// Prendo la lista dei documenti di ogni token
      int i = 0;
			for (i=0; i<token.size(); i++) {
				String tok = ((HtmlWord)token.elementAt(i)).getText();
        int n = db.getDocumentsWith(tok,utente).size();
        // Natural log: with N = 100 documents, a term found in 10 gives ln(10) ≈ 2.303, while a
        // term found in all 100 gives 0.
        double temp = Math.log((double)N/n);
        // Only terms found in at least one document get an entry, which keeps idf and listeDoc
        // index-aligned for the summing loop below.
        if (n>0) {
          idf.addElement(new Double(temp));
          listeDoc.addElement(db.getDocumentsWith(tok,utente));
        }
			}
      
      // Nel hashtable i documenti associati alla somma degli IDF
      Hashtable candidati = new Hashtable(); 
      
			// Qui sommo gli IDF dei token presenti in ogni documento
			for (i=0; i<listeDoc.size(); i++) {
				Vector lista = (Vector)listeDoc.elementAt(i);
				for (int j=0; j<lista.size(); j++) {
					String idDoc = (String)lista.elementAt(j);
					// A document matching two terms with idf 2.303 and 0.693 ends at 2.996; the
					// first term seen for a document just stores its Double.
					if (candidati.containsKey(idDoc)) {
            double old   = ((Double)candidati.get(idDoc)).doubleValue();
            double nuovo = ((Double)idf.elementAt(i)).doubleValue();
            candidati.put(idDoc,new Double(old+nuovo));
					}
					else
						candidati.put(idDoc,(Double)idf.elementAt(i));
				}
			}
  
      report.addElement("Soglia: " + SOGLIA_1);
			Vector documentiSelezionati = new Vector();
			Enumeration chiavi = candidati.keys();
			while (chiavi.hasMoreElements()) {
				String idDoc = (String)chiavi.nextElement();
				// Document ids are strings here and are parsed to Integer; a non-numeric id throws
				// and lands in the catch below.
				String cat = db.getCategory(new Integer(idDoc));
				if (categoria.contains(cat)) {
          double r = ((Double)candidati.get(idDoc)).doubleValue();
          String nome = idDoc + " " + db.getUrl(new Integer(idDoc).intValue());
          if (r>SOGLIA_1)
            documentiSelezionati.addElement(new Rank(nome,r));          
				}
			}
      
			// quicksort puts the highest idf sum first, so the cut to K keeps the best scores.
			documentiSelezionati = quicksort(documentiSelezionati);
			
			if (documentiSelezionati.size()>K)
				documentiSelezionati.setSize(K);
      
      report.addElement("Documenti Ritrovati: " + documentiSelezionati.size());
      
			if (documentiSelezionati.size()==0)
				viewer.printRetrievedDocument("No Match Found");
			else {
				for (i=0; i<documentiSelezionati.size(); i++) {
					Rank r = (Rank)documentiSelezionati.elementAt(i);
					System.out.println((i+1) + "  " + r.getName() + "  " + r.getDistanza());
					viewer.printRetrievedDocument(r.getName());
          viewer.printReport(r.getDistanza());
				}
			}
      
			Time fine = new Time(System.currentTimeMillis());
			report.addElement("Tempo: ");
			report.addElement("  inizio " + inizio.toString());
			report.addElement("  fine " + fine.toString());
			
			viewer.printTime(report.elements());	
      
		}
		catch (Exception e) {
			// Any failure shows an error dialog, and the finally block still restores the cursor.
			new StampaErrore(parent,"Dice","Exception:\n" + e.getMessage());
			e.printStackTrace();
		}
		finally {
			viewer.waitCursor(false);
		}
	}

}
