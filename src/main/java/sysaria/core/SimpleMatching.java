/*
 * Ranks the user's documents by how many query terms each contains and shows the top results. The
 * constructor reads the result limit K from the user's configuration and runs esegui at once.
 * esegui stems the query with QueryTokenizer, fetches each term's document list and counts list
 * appearances per document id in a hashtable. It then keeps documents in an allowed category,
 * sorts them by count with the highest first and cuts the list to K.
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

public class SimpleMatching extends Retriever {

  private String     utente;
  private String     textQuery;
  private Databanker db;
	private Frame      parent 	= null;
	private Viewer     viewer 	= null;
	private Vector	   categoria 	= null;
  private int        K;
  
  public SimpleMatching(Frame parent, String utente, Vector categoria, String textQuery, 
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
    try {
    	viewer.waitCursor(true);
    	// Effettuo il preprocessing
    	QueryTokenizer qt = new QueryTokenizer(textQuery,db.getConfiguration(utente),db.getStopword(utente));
    	Vector token = qt.getTokenQuery();
    	Vector listeDoc = new Vector();
    	// Prendo la lista dei documenti di ogni token
    	for (int i=0; i<token.size(); i++) {
				String tok = ((HtmlWord)token.elementAt(i)).getText();
    		// An empty list for a term simply adds nothing to the counts.
    		listeDoc.addElement(db.getDocumentsWith(tok,utente));
    	}
    	Hashtable candidati = new Hashtable(); 
    	// Qui calcolo SimpleMatching
    	for (int i=0; i<listeDoc.size(); i++) {
    		Vector lista = (Vector)listeDoc.elementAt(i);
    		for (int j=0; j<lista.size(); j++) {
    			String idDoc = (String)lista.elementAt(j);
    			// Query terms are already distinct, so for the query "java applet" a document in
    			// both lists scores 2 and a document in one list scores 1.
    			if (candidati.containsKey(idDoc)) {
    				int old = ((Integer)candidati.get(idDoc)).intValue();
    				candidati.put(idDoc,new Integer(old+1));
    			}
    			else
    				candidati.put(idDoc,new Integer(1));
    		}
    	}
    	Vector documentiSelezionati = new Vector();
    	Enumeration chiavi = candidati.keys();
    	while (chiavi.hasMoreElements()) {
    		String idDoc = (String)chiavi.nextElement();
        String cat = db.getCategory(new Integer(idDoc));
    		// There is no threshold: every candidate in an allowed category is ranked, with its
    		// count stored in Rank as a double.
    		if (categoria.contains(cat))
    			documentiSelezionati.addElement(new Rank(idDoc + " " + db.getUrl(new Integer(idDoc).intValue()),
                                                    ((Integer)candidati.get(idDoc)).intValue()));
    	}
    	documentiSelezionati = quicksort(documentiSelezionati);
    	
    	// With K = 10 and 25 matches, the 15 lowest counts are dropped after sorting.
    	if (documentiSelezionati.size()>K)
    		documentiSelezionati.setSize(K);
      Vector report = new Vector();
    	report.addElement("Documenti Ritrovati: " + documentiSelezionati.size());
    	if (documentiSelezionati.size()==0)
    		viewer.printRetrievedDocument("No Match Found");
    	else {
    		for (int i=0; i<documentiSelezionati.size(); i++) {
    			Rank r = (Rank)documentiSelezionati.elementAt(i);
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
			// Any failure, including a non-numeric document id, shows a dialog; the finally block
			// restores the cursor.
			new StampaErrore(parent,"Simple Matching","Exception:\n" + e.getMessage());
		  e.printStackTrace();
    }
		finally {
	   	viewer.waitCursor(false);
		}
  }

}
