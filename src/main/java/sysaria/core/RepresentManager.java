/*
 * Builds a weight vector for one page over a feature list taken from FeaturesManager, along with
 * printable text rows for each feature. Each represent call replaces all the arrays. Slot j
 * belongs to the feature at position j, and page words are matched to features ignoring case. The
 * value stored in totWeight depends on rappresentationType: 0 gives TF, 1 additive emphasis and 2
 * multiplicative emphasis. getCurrentRepresentation and listFeatures return what the last
 * represent built, and the synchronized methods share the instance lock.
 */
package sysaria.core;

import java.util.Enumeration;
import java.util.Vector;

import sysaria.databanker.Databanker;

public class RepresentManager {

  private FeaturesManager ftm;
  private Vector features;
  private Vector occurredFeatures;
  /**
   * Any value other than 0, 1 or 2 leaves every totWeight slot at 0.
   */
  private int rappresentationType;
  private double freq[];
  private double htmlWeight[];
  private double totWeight[];
  private String tags[];
  private Databanker db = null;
  private String utente = null;

  public RepresentManager(FeaturesManager ftm, int rappType, Databanker db, String utente) {
    this.ftm = ftm;
    this.db = db;
    this.utente = utente;
    rappresentationType = rappType; 
  }

  // Aggiorna la modalita di rappresentazione di un documento.
  public void updateRappType(int type) {
    // Takes effect at the next represent call; arrays already built keep their weights.
    rappresentationType = type;
    System.out.println("Tipo di rappresentazione aggiornata.");
  }

  // Restituisce la rappresentazione, cioe per ogni termine relativo al
  // documento il relativo peso
  public synchronized double[] getCurrentRepresentation() {
    // Returns the live array, which is null before the first represent call.
    return totWeight; 
  }

  public synchronized Enumeration listFeatures() {
    // occurredFeatures is null until represent has run, so represent must be called first.
    return occurredFeatures.elements();
  }

  // Dato un vettore da quale recupera i pesi di ogni elemento, e il numero totale
  // di stringhe presenti nel documento, per ogni HtmlTag, riempe i vettori
  // contenenti per ogni stringa il peso relativo.

  public synchronized void represent ( Enumeration  wordInPage, int totWord) {
    String word = "";
    String spazi = "                              ";
    occurredFeatures = new Vector();
    features = ftm.getFeatures();
    // The arrays are sized by getTotalFeatures while the lookups index the features vector, so the
    // two counts must agree.
    totWeight = new double[ftm.getTotalFeatures()];
    htmlWeight = new double[ftm.getTotalFeatures()];
    freq = new double[ftm.getTotalFeatures()];
    tags = new String[ftm.getTotalFeatures()];
    // Inizializzazione dei parametri
    for (int j=0; j<ftm.getTotalFeatures(); j++) {
      freq[j] = 0L;
      totWeight[j] = 0L; htmlWeight[j] = 0L; tags[j] = "";
    }
    Enumeration e = wordInPage;
    HtmlWord hword = null;
    // Words that are not features are skipped; a second word matching the same feature overwrites
    // the earlier values.
    while (e.hasMoreElements()) {
      hword = (HtmlWord)e.nextElement();
      int j = contains(features,hword.getText());
      if (j!=-1) {
        // Aggiornamento dei parametri
        freq[j] = hword.getTF();
        htmlWeight[j] = hword.getHtmlWeight();
        if (rappresentationType==0) 
          totWeight[j] = hword.getTF();
        else
        if (rappresentationType==1)
          totWeight[j] = hword.getEnfasiAdditiva();
        else
        if (rappresentationType==2)  
          totWeight[j] = hword.getEnfasiMoltiplicativa();
        if (hword.getAttributes()!=null)
          tags[j] = hword.getAttributes();
      } // fine if
    }
    Feature f = null; 
    for(int i=0;i<ftm.getTotalFeatures();i++ ) {
      f = (Feature)features.elementAt(i);
      word = f.getFeature();
      Double Freq = new Double(freq[i]);
      Double HtmlWeight = new Double(htmlWeight[i]);
      Double TotWeight = new Double(totWeight[i]);
      // substring(1, 22 - len) yields 21 - len spaces, padding each column to 21 characters:
      // "java" gets 17 spaces and "0.0" gets 18. A word or number string of 22 or more characters
      // drops the end index below 1, and substring throws.
      String itemOccurredFeature = word + spazi.substring(1,22 - word.length()) 
                + spazi.substring(1,22 - (Freq.toString()).length()) 
                + (Freq.toString()) + "              "
                + spazi.substring(1,22 - (HtmlWeight.toString()).length()) 
                + (HtmlWeight.toString()) + "              "
                + spazi.substring(1,22 - (TotWeight.toString()).length()) 
                + (TotWeight.toString()) + "               " + tags[i];
      occurredFeatures.addElement(itemOccurredFeature);
    }
  } 


  public synchronized void represent ( Enumeration  wordInPage, String categoriaPadre) throws Exception {
    String word = "";
    String spazi = "                              ";
	  occurredFeatures = new Vector();
		// Same steps as the other represent, but the features come from the given parent category
		// and the arrays are sized by that list, so the sizes always match.
		features = ftm.getFeatures(categoriaPadre);
    totWeight = new double[features.size()];
    htmlWeight = new double[features.size()];
    freq = new double[features.size()];
    tags = new String[features.size()];
    // Inizializzazione dei parametri
    for (int j=0; j<features.size(); j++) {
      freq[j] = 0L;
      totWeight[j] = 0L; htmlWeight[j] = 0L; tags[j] = "";
    }
    Enumeration e = wordInPage;
    HtmlWord hword = null;
    while (e.hasMoreElements()) {
      hword = (HtmlWord)e.nextElement();
      int j = contains(features,hword.getText());
      if (j!=-1) {
        // Aggiornamento dei parametri
        freq[j] = hword.getTF();
        htmlWeight[j] = hword.getHtmlWeight();
        if (rappresentationType==0) 
          totWeight[j] = hword.getTF();
        else
        if (rappresentationType==1)
          totWeight[j] = hword.getEnfasiAdditiva();
        else
        if (rappresentationType==2)  
          totWeight[j] = hword.getEnfasiMoltiplicativa();
        if (hword.getAttributes()!=null)
          tags[j] = hword.getAttributes();
      } // fine if
    }
    Feature f=null;			
    for(int i=0;i<features.size();i++ ) {
      f = (Feature)features.elementAt(i);
        word = f.getFeature();
        Double Freq = new Double(freq[i]);
        Double HtmlWeight = new Double(htmlWeight[i]);
        Double TotWeight = new Double(totWeight[i]);
        String itemOccurredFeature = word + spazi.substring(1,22 - word.length()) 
                    + spazi.substring(1,22 - (Freq.toString()).length()) 
                    + (Freq.toString()) + "              "
                    + spazi.substring(1,22 - (HtmlWeight.toString()).length()) 
                    + (HtmlWeight.toString()) + "              "
                    + spazi.substring(1,22 - (TotWeight.toString()).length()) 
                    + (TotWeight.toString()) + "               " + tags[i];
        occurredFeatures.addElement(itemOccurredFeature);
    } 
  } 
  
  // int contains(Vector v, String s) restituisce la posizione della feature s
  // nel vettore v, -1 se non presente.
  private int contains(Vector v, String s) {
    // A linear scan with equalsIgnoreCase, so page words need not match the feature's case.
    int i=0;
    Feature f = null;
    boolean presente = false;
    while ((i<v.size())&&(!presente)) {
      f = (Feature)v.elementAt(i);
      String fea = f.getFeature();
      if (fea.equalsIgnoreCase(s))
        presente = true;
      else
        i++;
    }
    if (presente)
      return i;
    return -1;
  }

}
