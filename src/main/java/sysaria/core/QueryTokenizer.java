/*
 * Turns a query string into a list of distinct, lowercased, stemmed terms with occurrence counts
 * and tag-based weights. The constructor does all the tokenizing: each word must pass length,
 * first-character and stopword filters, is stemmed, and is merged into ris by aggiungi.
 * getTokenQuery then fills in the TF and emphasis weights through calculateTF, and getNumWords
 * totals the occurrence counts.
 */
package sysaria.core;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.Vector;

import sysaria.databanker.Configuration;

public class QueryTokenizer {

	Vector ris = new Vector();
	Configuration conf;
	Vector stopwords = null;

	public QueryTokenizer(String query, Configuration conf, Vector stopword) throws IOException {
    stopwords = stopword;
		this.conf = conf;
    // conf e' una struttura dati che contiene le impostazioni specifiche 
    // di un utente
		int minLengthThreshold = conf.getMinLengthThreshold();
		int maxLengthThreshold = conf.getMaxLengthThreshold();
    
    // La classe java.io.StreamTokenizer suddivide uno stream di caratteri in token
    // tenendo conto di alcune peculiarita di linguaggi come il Java ed il C.
    // Disabilito il riconoscimento di alcuni caratteri
    StreamTokenizer sttk = new StreamTokenizer(new StringReader(query));
    // Without these calls StreamTokenizer treats '/' as a comment start, an apostrophe as a quote
    // that swallows text, and '.' as part of a number.
    sttk.ordinaryChar('/');
    sttk.ordinaryChar('\'');
    sttk.ordinaryChar('.');
		int tipo = 0;
		StemmerPorter ST = new StemmerPorter();
    while ((tipo=sttk.nextToken())!=sttk.TT_EOF) {
    // Nuovo token
			// Parola fuori apici
			if (tipo==sttk.TT_WORD) {       
				// Both bounds are exclusive: with min 2 and max 20, only words of 3 to 19
				// characters pass.
				if(sttk.sval.length()>minLengthThreshold && sttk.sval.length()<maxLengthThreshold) {
					// Rejects words whose first character is a digit, since '0' to '9' lie below
					// ':'.
					if (sttk.sval.charAt(0)>=':' || sttk.sval.charAt(0)<'0')
						if (!(isStopword(sttk.sval.toLowerCase()))) {
							// Stemming
							ST.toChar(sttk.sval);
              // One stemmer object is reused: toChar loads each word before stem runs, and
              // toString reads back the stemmed form.
              ST.stem(0); 	        				
							HtmlWord word = new HtmlWord(ST.toString());
							
							// The stem is checked again because stemming can shorten a word below
							// the minimum.
							if (((word.getText()).length())>minLengthThreshold)
								// Aggiornamento della frequenza di un certo termine
								ris = aggiungi(ris,word);
              	                			
						}
				}
			}
			else
      // Parola con apici	
			if (tipo=='"') {
				// Quoted text is split on whitespace, and each piece goes through the same length,
				// digit and stopword filters and stemming.
				StringTokenizer sk = new StringTokenizer(sttk.sval);
				while (sk.hasMoreTokens()) {
					String s = sk.nextToken();
					if (s.length()>minLengthThreshold && s.length()<maxLengthThreshold) {
						if (s.charAt(0)>=':' || s.charAt(0)<'0')
							if (!(isStopword(s.toLowerCase()))) {
								// Stemming
								ST.toChar(s);
								ST.stem(0);	  	    
								HtmlWord w = new HtmlWord(ST.toString());
								
								// Aggiornamento della frequenza di un certo termine
                ris = aggiungi(ris,w);
              }
					}
				}
			}
    }
  }
  
  
  //==============================================================================>
  private Vector aggiungi(Vector parole, HtmlWord word) {
		// Presumo che nessun termine e' uno stopword
		String testo = (word.getText()).toLowerCase();
		// A linear, case-insensitive search keeps one entry per term in first-seen order. A repeat
		// replaces the old entry at the same position with the new word, which takes over the old
		// attributes and a count raised by one.
		boolean trovato = false;
		int i=0;
		while (!trovato && i<parole.size()) {
			HtmlWord elem = (HtmlWord)parole.elementAt(i);
      String testo2 = (elem.getText()).toLowerCase();
			if (testo2.equals(testo)) {
				if (elem.getAttributes()!=null) {
          StringTokenizer st = new StringTokenizer(elem.getAttributes()); 
          while (st.hasMoreTokens())
            word.addAttribute(st.nextToken() + " ");
        }
        word.setOcc(elem.getOcc()+1);
        word.setText((word.getText()).toLowerCase());
				parole.setElementAt(word,i);
				trovato = true;
			}
			else
				i++;
		}
		if (!(trovato)) {
      word.setOcc(1);
      word.setText((word.getText()).toLowerCase());
			parole.addElement(word);
		}
		return parole;
	}
  
  //==================================================================>          
  private Vector calculateTF(Vector source) {
		// tot counts distinct terms, not occurrences: with 4 terms and one of them seen twice,
		// that term's TF is 1000*2/4 = 500. An empty vector skips the loop.
		double tot = source.size();
		for (int i=0; i<source.size(); i++) {
			HtmlWord w = (HtmlWord)source.elementAt(i);
			double occ = w.getOcc();
			double TF = (1000)*(occ/tot);
      String att = w.getAttributes();
      // peso adds a fixed weight for each known tag token in the attributes; unknown tokens add
      // nothing.
      double peso = 0L;
      if (att!=null) {
        StringTokenizer stk = new StringTokenizer(att);
        while (stk.hasMoreTokens()) {
          String token = stk.nextToken();
          if (token.equalsIgnoreCase("LK"))  
            peso += 1;
          else
          if (token.equalsIgnoreCase("QT"))  
            peso += 2;
          else
          if (token.equalsIgnoreCase("EM"))  
            peso += 3;
          else
          if (token.equalsIgnoreCase("ST"))  
            peso += 4;
          else
          if (token.equalsIgnoreCase("H4"))  
            peso += 5;
          else
          if (token.equalsIgnoreCase("H3"))  
            peso += 6;
          else
          if (token.equalsIgnoreCase("H2"))  
            peso += 7;
          else
          if (token.equalsIgnoreCase("H1"))  
            peso += 8;
          else
          if (token.equalsIgnoreCase("TI"))  
            peso += 10;
        }
      }
			w.setTF(TF);
      // With TF 500 and attributes "H1 TI" (peso 18), the additive emphasis is 518 and the
      // multiplicative one is 500*19 = 9500.
      w.setEnfasiAdditiva(TF+peso);
      w.setEnfasiMoltiplicativa(TF*(peso+1));
			source.setElementAt(w,i);
		}
		return source;
	}
  
  /**
   * Recomputes the weights on ris in place at each call and returns that same vector.
   */
  public Vector getTokenQuery() {
    return calculateTF(ris);
  }
  
  public int getNumWords() {
    // Counts repeats as well, unlike the distinct-term total that calculateTF uses.
    double tot = 0L;
    for (int i=0; i<ris.size(); i++) {
      HtmlWord w = (HtmlWord)ris.elementAt(i);
			tot += w.getOcc();
		}
    return (new Double(tot).intValue());
  }	
  
  // =======================================================================================>
  // Restituisce true se word e' uno stopword
	private boolean isStopword(String word) {
		// Exact, case-sensitive match; callers pass lowercased words, so only lowercase list
		// entries can match.
		for (int i=0; i<stopwords.size(); i++) {
			String element = (String)stopwords.elementAt(i);
			if (word.equals(element))
				return true;    
		}
		return false;
	}  

}
