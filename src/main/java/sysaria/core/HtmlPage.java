/*
 * Downloads a page from a URL, decodes it as ISO-8859-1 and turns its text into a list of distinct
 * stemmed words, each with an occurrence count and a set of emphasis codes for the HTML elements
 * it appeared inside. The constructor reads the whole source, runs extractWords over it and then
 * findTitle over the resulting list, so the words must exist before the title is built. While
 * scanning, the tag handling also records anchor URLs and the words and images inside them in
 * Ancore, collects image URLs outside anchors and keeps the body background. Scores are filled in
 * on demand: getWords and getWordsSortedByTF call calculateTF, which normalises the counts and
 * adds emphasis weights read from the Databanker on every call.
 */
package sysaria.core;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import sysaria.databanker.Configuration;
import sysaria.databanker.Databanker;

/**
 * Classe rappresentante una pagina HTML
 */
public class HtmlPage{
    
	/**
	 * Supplies the emphasis weight table that calculateTF reads on each call.
	 */
	private Databanker db=null;

    
    //link dell'immagine di background
    private String background=null;
    
    //elenco di link corrispondenti alle ancore
    private Ancore ancore = new Ancore();
    
    //elenco dei link per le immagini presenti nei tag IMG non contenuti in un'ancora
    private Vector linkIMG = new Vector(); 

    //URL della pagina
    private URL theUrl = null;
    /**
     * A word is dropped unless its raw length and its stemmed length are both strictly greater
     * than this.
     */
    private int minLengthThreshold;
    /**
     * Raw words must be strictly shorter than this; the stemmed form is not checked against it.
     */
    private int maxLengthThreshold;
    /**
     * Lookups use the lowercased raw word, so only lowercase entries in the constructor's Vector
     * can ever match.
     */
    private HashSet stopwords;
    
    private URL url;
    /**
     * Whole page text exactly as decoded from the stream, returned by getSource.
     */
    private String source;
    /**
     * Set by findTitle; after construction it is either the title words or "No Title".
     */
    private String title;
    /**
     * One HtmlWord per distinct lowercase stem, in order of first appearance unless
     * getWordsSortedByTF has reordered it.
     */
    private Vector words; 

    /**
     * @param aURL URL of the HTML page to be parsed
     */
    public HtmlPage(URL aURL, Configuration conf, Vector stopword, Databanker db) throws Exception, IOException, UnknownHostException, FileNotFoundException, MalformedURLException {

        this.theUrl = aURL;
        this.minLengthThreshold=conf.getMinLengthThreshold();
        this.maxLengthThreshold=conf.getMaxLengthThreshold();

		stopwords = new HashSet(stopword);
		this.db=db;
		// ISO-8859-1 maps every byte to one char, so decoding cannot fail on any byte sequence the
		// server sends.
		BufferedReader htmlSource = new BufferedReader(new InputStreamReader(theUrl.openStream(),"ISO-8859-1"));				
		// The source is kept as read, then tokenized.
		StringWriter testo = new StringWriter();
		try {
			for (int c = htmlSource.read(); c != -1; c = htmlSource.read()) testo.write(c);
		} finally {
			// Closing in finally releases the connection even when a read throws.
			htmlSource.close();
		}
		source = testo.toString();
		// Tokenising a StringReader over the saved text lets one download serve both getSource and
		// word extraction.
		words=extractWords(new BufferedReader(new StringReader(source)));
       
        // Must run after extractWords, because it scans the words field for the TI code.
        findTitle();
    }

    
    /**
     * Iterates through all words in the argument HTML page
     * While iterating, word stemming is performed, stopwords are removed
     * and the html attributes of each word are collected
     * @throws IOException
     */
	private Vector extractWords(BufferedReader htmlSource) throws IOException {

		/*
		 Contengono informazioni sull'attuale stato del parsing. Il
		  loro valore e' dipendente pertanto non puo' essere un campo di tipo statico
		 */
		
		boolean nowTitle = false;
        // 0 means outside any header; only one level is held, so closing any H1–H4 resets it even
        // inside an outer header.
        int nowHeader = 0;
        boolean nowBold = false;
        boolean nowItalic = false;
        boolean nowUnderline = false;
        boolean nowStrong = false;
        boolean nowEmphasize = false;
        boolean nowCite = false;
        boolean nowBlockQuote =false;
        boolean nowLink = false;
        boolean nowListItem = false;
        // True when the most recent A tag carried a URL; it decides whether words and images are
        // recorded as anchor content.
        boolean indirizzoValido = false;
        
        HtmlTokenizer HT = new HtmlTokenizer(htmlSource, theUrl);
        StemmerPorter ST = new StemmerPorter();
        
        Vector wordList = new Vector();
         
        boolean eof = false;
        do {
            // EOF ends the loop, WORD carries a word and TAG carries a tag; any other value is
            // skipped.
            int token = HT.nextToken();
            switch (token) { 	

                case HtmlTokenizer.EOF:
                    eof = true;
                    break;

                case HtmlTokenizer.WORD: //parola
                    String currentWord = HT.getWord().trim();
                    // ':' is the character after '9', so this rejects words starting with a digit.
                    // With min 2 and max 20: "web" passes, "an" fails on length, "2web" fails on
                    // its first character.
                    if (currentWord.length() > minLengthThreshold
                       	&& currentWord.length()<maxLengthThreshold
                       	&& (currentWord.charAt(0)>=':' || currentWord.charAt(0)<'0')
                        && !isStopword(currentWord.toLowerCase())) {
                        ST.toChar(currentWord);
                        // The stemmed text is read back through toString on the next line.
                        ST.stem(0);
                        HtmlWord word = new HtmlWord(ST.toString());                        
                        
                        // Stemming can shorten a word to the threshold or below, so the length
                        // test is repeated on the result.
                        if ( (word.getText().length() > minLengthThreshold) ) {
                            // Every code ends with a space so the attribute string stays
                            // space-separated for StringTokenizer.
                            if (nowHeader>0) word.addAttribute("H"+nowHeader+" ");
                            if (nowTitle) word.addAttribute("TI ");
                            if (nowBold) word.addAttribute("BO ");
                            if (nowItalic) word.addAttribute("IT ");
                            if (nowUnderline) word.addAttribute("UN ");
                            if (nowStrong) word.addAttribute("ST ");
                            if (nowEmphasize) word.addAttribute("EM ");
                            if (nowCite) word.addAttribute("CI ");
                            if (nowBlockQuote) word.addAttribute("QT ");
                            if (nowLink) {
                            	// The stemmed text is attached to the link opened by the latest A
                            	// tag, but only when that tag had a URL.
                            	word.addAttribute("LK ");   
                            	    //gestione ancora  
                            	    if(indirizzoValido) ancore.addElement(word.getText());
                            }	
                            if (nowListItem) word.addAttribute("LI ");                                                        
                            // Merges with an earlier entry of the same lowercase text instead of
                            // adding a duplicate.
                            wordList=aggiungi(wordList, word);
                        }
                    }
                    break;

                case HtmlTokenizer.TAG: //tag
                	
                    //Se l'oggetto HT contiene un tag TITLE, si imposta
                    //la variabile nowTitle a vera o a false 
                    if (HT.getTag().getName().equalsIgnoreCase("TITLE")) nowTitle = HT.getTag().isStart();
                    
                    else if (HT.getTag().getName().equalsIgnoreCase("B")) nowBold = HT.getTag().isStart();
                    else if (HT.getTag().getName().equalsIgnoreCase("I")) nowItalic = HT.getTag().isStart();
                    else if (HT.getTag().getName().equalsIgnoreCase("U")) nowUnderline = HT.getTag().isStart();
                    else if (HT.getTag().getName().equalsIgnoreCase("H1")) {
                        // Nested headers are not stacked: the innermost start sets the level and
                        // its end clears it to 0.
                        if (HT.getTag().isStart()) nowHeader = 1;
                         else nowHeader = 0;
                    } else if (HT.getTag().getName().equalsIgnoreCase("H2")) {
                        if (HT.getTag().isStart()) nowHeader = 2;
                        else nowHeader = 0;
                    } else if (HT.getTag().getName().equalsIgnoreCase("H3")) {
                        if (HT.getTag().isStart()) nowHeader = 3;
                        else nowHeader = 0;
                    } else if (HT.getTag().getName().equalsIgnoreCase("H4")) {
                        if (HT.getTag().isStart()) nowHeader = 4;
                        else nowHeader = 0;
                    } else if (HT.getTag().getName().equalsIgnoreCase("STRONG")) nowStrong = HT.getTag().isStart();
                    else if (HT.getTag().getName().equalsIgnoreCase("EM")) nowEmphasize = HT.getTag().isStart();
                    else if (HT.getTag().getName().equalsIgnoreCase("CITE")) nowCite = HT.getTag().isStart();
                    else if (HT.getTag().getName().equalsIgnoreCase("BLOCKQUOTE")) nowBlockQuote = HT.getTag().isStart();
                    else if (HT.getTag().getName().equalsIgnoreCase("LI")) nowListItem = HT.getTag().isStart();
                    else if (HT.getTag().getName().equalsIgnoreCase("A")) {
                    	// A tag with no URL clears indirizzoValido, so following words get LK but
                    	// are not added to any anchor.
                    	nowLink = HT.getTag().isStart();
                    	if (HT.getTag().getUrl()!= null) {         	
                          	indirizzoValido=true;
                          	ancore.newLink(HT.getTag().getUrl());                        
     		            }
                    	else indirizzoValido=false;
                    }

                    
                    else if (HT.getTag().getName().equalsIgnoreCase("IMG")) {
                    	if (HT.getTag().getUrl()!= null) {
                    		// A single & evaluates both booleans; the result is the same as &&.
                    		if (nowLink&indirizzoValido) { //l'indirizzo e' un elemento di un parametro A
		                    	ancore.addElement(HT.getTag().getUrl());    		                    			   	
                    		}
                    		else { //non e' un elemento di un attributo A
                    			// The URL is lowercased before the duplicate check, so "A.GIF" and
                    			// "a.gif" are stored once.
                    			if (!linkIMG.contains(HT.getTag().getUrl().toLowerCase()))  linkIMG.addElement(HT.getTag().getUrl().toLowerCase());
                    		}
                    	}
                    }

                    else if (HT.getTag().getName().equalsIgnoreCase("BODY"))  if (HT.getTag().isStart()) background = HT.getTag().getUrl();
                    // A BODY start tag without a URL leaves background null; a later BODY start
                    // overwrites it.
                    break;
            }
        } while (!eof);
   
     // Returns a new Vector holding the same HtmlWord references.
     return new Vector(wordList);   	    
    }

	/**
	 * Come extractWords(BufferedReader), in piu' conta in dipendenzeWords le coppie
	 * di parole consecutive (bigrammi) e stampa quelle presenti piu' di una volta
	 */
	private Vector extractWords(BufferedReader htmlSource, Hashtable dipendenzeWords) throws IOException {

		boolean nowTitle = false;
        int nowHeader = 0;
        boolean nowBold = false;
        boolean nowItalic = false;
        boolean nowUnderline = false;
        boolean nowStrong = false;
        boolean nowEmphasize = false;
        boolean nowCite = false;
        boolean nowBlockQuote =false;
        boolean nowLink = false;
        boolean nowListItem = false;
        boolean indirizzoValido = false;
        
        HtmlTokenizer HT = new HtmlTokenizer(htmlSource, theUrl);
        StemmerPorter ST = new StemmerPorter();
        
        Vector wordList = new Vector();
         
        boolean eof = false;
        //parola precedente a quella corrente
        HtmlWord precedente = null;
        do {
            int token = HT.nextToken();
            switch (token) { 	

                case HtmlTokenizer.EOF:
                    eof = true;
                    break;

                case HtmlTokenizer.WORD: //parola
                    // Unlike the single-argument version, the raw word is used without trim.
                    if (HT.getWord().length() > minLengthThreshold
                       	&& HT.getWord().length()<maxLengthThreshold
                       	&& (HT.getWord().charAt(0)>=':' || HT.getWord().charAt(0)<'0')
                        && !isStopword(HT.getWord().toLowerCase())) {
                        ST.toChar(HT.getWord());
                        ST.stem(0);
                        HtmlWord word = new HtmlWord(ST.toString());                        
                        
                        if ( (word.getText().length() > minLengthThreshold) ) {
                            if (nowHeader>0) word.addAttribute("H"+nowHeader+" ");
                            if (nowTitle) word.addAttribute("TI ");
                            if (nowBold) word.addAttribute("BO ");
                            if (nowItalic) word.addAttribute("IT ");
                            if (nowUnderline) word.addAttribute("UN ");
                            if (nowStrong) word.addAttribute("ST ");
                            if (nowEmphasize) word.addAttribute("EM ");
                            if (nowCite) word.addAttribute("CI ");
                            if (nowBlockQuote) word.addAttribute("QT ");
                            if (nowLink) {
                            	word.addAttribute("LK ");   
                            	    //gestione ancora  
                            	    if(indirizzoValido) ancore.addElement(word.getText());
                            }	
                            if (nowListItem) word.addAttribute("LI ");
                            // The first accepted word only becomes the predecessor; pair counting
                            // starts with the second.
                            if (precedente==null) precedente=word;
                            else {
                				//aggiorna le occorrenze della parola corrente dopo la precedente
                				Hashtable assSegOcc = (Hashtable)dipendenzeWords.get(precedente.getText().toLowerCase());
                				// Outer keys are lowercase predecessors and inner keys lowercase
                				// successors with Integer counts. For "alpha beta alpha beta" the
                				// result is alpha→{beta:2} and beta→{alpha:1}.
                				if(assSegOcc==null) {
                				     assSegOcc = new Hashtable();
                				     assSegOcc.put(word.getText().toLowerCase(),new Integer(1));                				     
                				} 
                				else {
                					Integer vecchiaOcc = (Integer)assSegOcc.get(word.getText().toLowerCase());
                					if(vecchiaOcc==null) assSegOcc.put(word.getText().toLowerCase(),new Integer(1));
                					 else assSegOcc.put(word.getText().toLowerCase(),new Integer(vecchiaOcc.intValue()+1));                					                					  
                				}
                				// Needed for a newly created inner table; for an existing one it
                				// puts back the same object.
                				dipendenzeWords.put(precedente.getText().toLowerCase(),assSegOcc);
                            }
                            wordList=aggiungi(wordList, word);
                            // The predecessor advances only on accepted words, so in "alpha the
                            // beta" with "the" a stopword, the pair counted is alpha→beta.
                            precedente=word;
                        }
                    }
                    break;

                case HtmlTokenizer.TAG: //tag
                    if (HT.getTag().getName().equalsIgnoreCase("TITLE")) nowTitle = HT.getTag().isStart();
                    else if (HT.getTag().getName().equalsIgnoreCase("B")) nowBold = HT.getTag().isStart();
                    else if (HT.getTag().getName().equalsIgnoreCase("I")) nowItalic = HT.getTag().isStart();
                    else if (HT.getTag().getName().equalsIgnoreCase("U")) nowUnderline = HT.getTag().isStart();
                    else if (HT.getTag().getName().equalsIgnoreCase("H1")) {
                        if (HT.getTag().isStart()) nowHeader = 1;
                         else nowHeader = 0;
                    } else if (HT.getTag().getName().equalsIgnoreCase("H2")) {
                        if (HT.getTag().isStart()) nowHeader = 2;
                        else nowHeader = 0;
                    } else if (HT.getTag().getName().equalsIgnoreCase("H3")) {
                        if (HT.getTag().isStart()) nowHeader = 3;
                        else nowHeader = 0;
                    } else if (HT.getTag().getName().equalsIgnoreCase("H4")) {
                        if (HT.getTag().isStart()) nowHeader = 4;
                        else nowHeader = 0;
                    } else if (HT.getTag().getName().equalsIgnoreCase("STRONG")) nowStrong = HT.getTag().isStart();
                    else if (HT.getTag().getName().equalsIgnoreCase("EM")) nowEmphasize = HT.getTag().isStart();
                    else if (HT.getTag().getName().equalsIgnoreCase("CITE")) nowCite = HT.getTag().isStart();
                    else if (HT.getTag().getName().equalsIgnoreCase("BLOCKQUOTE")) nowBlockQuote = HT.getTag().isStart();
                    else if (HT.getTag().getName().equalsIgnoreCase("LI")) nowListItem = HT.getTag().isStart();
                    else if (HT.getTag().getName().equalsIgnoreCase("A")) {
                    	nowLink = HT.getTag().isStart();
                    	if (HT.getTag().getUrl()!= null) {         	
                          	indirizzoValido=true;
                          	ancore.newLink(HT.getTag().getUrl());                        
     		            }
                    	else indirizzoValido=false;
                    }
                    else if (HT.getTag().getName().equalsIgnoreCase("IMG")) {
                    	if (HT.getTag().getUrl()!= null) {
                    		if (nowLink&indirizzoValido) {
		                    	ancore.addElement(HT.getTag().getUrl());    		                    			   	
                    		}
                    		else {
                    			if (!linkIMG.contains(HT.getTag().getUrl().toLowerCase()))  linkIMG.addElement(HT.getTag().getUrl().toLowerCase());
                    		}
                    	}
                    }
                    else if (HT.getTag().getName().equalsIgnoreCase("BODY"))  if (HT.getTag().isStart()) background = HT.getTag().getUrl();
                    break;
            }
        } while (!eof);

        System.out.println("\n----------------------------------------");
        Enumeration precKeys = dipendenzeWords.keys();
        while (precKeys.hasMoreElements()) {
        	String preced = (String)precKeys.nextElement();
        	Hashtable assSegOcc = (Hashtable)dipendenzeWords.get(preced);
        	Enumeration segKeys = assSegOcc.keys();
        	while (segKeys.hasMoreElements()) {
        		String seguente = (String)segKeys.nextElement();
        		// The Integer count is unboxed here.
        		int occorrenze = (Integer)assSegOcc.get(seguente);
        		// Only pairs seen at least twice are printed, one line each, tab-separated.
        		if (occorrenze>1) System.out.println(preced+"\t\t-\t\t"+seguente+"\t\t-\t\t"+occorrenze);
        	}
        }
   
     return new Vector(wordList);   	    
    }

	 private Vector aggiungi(Vector parole, HtmlWord word){
	    	// Matching is case-insensitive; every stored entry is lowercased below, so one entry
	    	// exists per lowercase text.
	    	String testo = word.getText().toLowerCase();
	    	boolean trovato = false;
	    	// The loop stops at the first match, since at most one entry can match.
	    	for (int i=0;((!trovato)&&(i<parole.size())) ;i++)
	    	{
	    		HtmlWord elem = (HtmlWord)parole.elementAt(i);
	    		String testo2=elem.getText().toLowerCase();
	    		if (testo2.equals(testo)) {
	    			trovato = true;
                    if (elem.getAttributes()!=null) {
                    	// Copies the old entry's codes into the new word; addAttribute skips codes
                    	// it already has, giving the union.
                    	StringTokenizer st = new StringTokenizer(elem.getAttributes());
                    	while (st.hasMoreTokens()) word.addAttribute(st.nextToken()+" ");
                    }
                    // Example: an entry with count 2 is replaced by the new word with count 3.
                    word.setOcc(elem.getOcc()+1);	    	
	    			word.setText(word.getText().toLowerCase());
	    			// Replacing at the same index keeps first-appearance order while the newest
	    			// object holds the merged data.
	    			parole.setElementAt(word,i);
	    		}
	    	}
            if (!trovato) {
            	// Counts are doubles so calculateTF can divide without conversion.
            	word.setOcc(1.0);
				word.setText(word.getText().toLowerCase());
                parole.addElement(word);
            }
	    	return parole;
	   }	

	
	/**
	 * Trova il titolo del documento html come stringa di tutte le parole
	 * rivestite dal tag <TITLE> ed </TITLE>
	 *
	 */
	private void findTitle()
	{
		// The title is built from the word list, so it holds each lowercase stem once, in
		// first-appearance order.
		title="";
		for(int i=0; i<words.size();i++){
			HtmlWord currentWord= (HtmlWord )words.elementAt(i);
			String currentAtt=currentWord.getAttributes();
			if (currentAtt!=null) {
				// A substring search for "TI" in the space-separated codes.
				int pos=currentAtt.indexOf("TI");
				if  (pos!=-1) title+=currentWord.getText()+" ";
			}
		}		
		// Checked before trim; the trim removes the space left after the last word.
		if (title.equals("")) title="No Title";
		title=title.trim();
	}

    
	
	/**
	 * @return Num di parole nel documento
	 */
	public int getNumWords()
	{
		// Sums occurrence counts, so repeated words count each time, not once per distinct stem.
		double tot=0;		
		for (int i=0; i<words.size(); i++) {
			HtmlWord w = (HtmlWord)words.elementAt(i);
			tot += w.getOcc();
		}		
		// intValue truncates toward zero; with whole-number counts the sum is already exact.
		return ((new Double(tot)).intValue());
	}
	
	
	/**
     * @return Ritorna l'HTML source della pagina Web
     */
    public String getSource() { return source; }
      
    /**
     * @return Ritorna il titolo della pagina Web
     */
    public String getTitle() { return title; }
      
    /**
     * @return Ritorna l'URL della pagina Web
     */
    public URL getUrl() { return theUrl; }
                
    /**
     * @return Ritorna l'n-esima parola della pagine web
     */
    public HtmlWord getWord(int n){
    	// Out-of-range indices give null instead of an exception; indices follow the current order
    	// of words.
    	if ((n>=0) && (n<words.size())) return (HtmlWord)words.elementAt(n);
	    else return null;
    }
    
    
    /**
     * ritorna l'enumerazione di elementi all'interno del Vector
     */
    public Enumeration getWords() throws Exception {
    	// calculateTF updates the stored HtmlWord objects and returns the words Vector itself, so
    	// the enumeration walks the page's own list.
    	Vector source = calculateTF(words);
		return source.elements();
    }
   
    /**
     * @return Ritorna l'enumerazione delle parole della pagina Web 
     *  ordinate per TF, in ordine decrescente rispetto all'importanza
     *  
     * Ottimizzabile riscrivendo un QuickSort
     */
    public Enumeration getWordsSortedByTF() throws Exception {
     	// This is the words field itself, so the sort below reorders it permanently and changes
     	// what getWord(n) returns.
     	Vector source = calculateTF(words);
    	// Exchange sort into descending TF, O(n²) comparisons; words with equal TF may change
    	// their relative order.
    	for (int i=0;i<source.size()-1;i++){
    		for (int j=i+1;j<source.size();j++){
	    	   // Left is re-read each pass, so after a swap the new element at i is compared.
	    	   // Example: TF 0.2, 0.5, 0.3 becomes 0.5, 0.2, 0.3, then 0.5, 0.3, 0.2.
	    	   HtmlWord Left = (HtmlWord)source.elementAt(i);
	    	   HtmlWord Right = (HtmlWord)source.elementAt(j);
	    	   if (Left.getTF() <Right.getTF() ) {
	    	   		source.setElementAt(source.elementAt(j),i);
         		   	source.setElementAt(Left,j);
	    	   }
    		}
    	}
    	return source.elements();
    }
    
	/**
	 * @return True se "word" è uno stopword, false altrimenti
	 */
	 private boolean isStopword(String word) { return stopwords.contains(word); } 		 		      

	 /**
	  * 
	  * @return Elenco dei link attivi
	  */
	 public Ancore getLinkA() {
       // Returns the field itself, so changes by the caller affect this page.
       return ancore;
    }
   
	 
	 
	/**
	 * 
	 * @return Elenco dei link di immagini IMG
	 */
	public Enumeration getLinkIMG() {
		// Enumerates the stored lowercase image URLs in first-seen order.
		return linkIMG.elements();
	}

    
	/**
	 * 
	 * @return Background della pagina
	 */
    public String getBackgroundImage() {
        return background;
    }


    /**
     * calcola la frequenza normalizzata.
     * calcola il punteggio relativo dell'enfasi
     * modifica i valori della classe HtmlWord ad ogni parola
     * @param source parole della pagina
     * @return le stesse parole con TF ed enfasi aggiornati
     * @throws Exception
     */
    private Vector calculateTF(Vector source) throws Exception {
		// Fetched on every call; it must map each of the nine weighted codes that occurs to an
		// Integer, or intValue below throws NullPointerException.
		Hashtable ht = db.getEmphasis();
		double norm=0;
		double sumOccSquares=0;
		for(int i=0;i<source.size();i++) {
			HtmlWord ww = (HtmlWord)source.elementAt(i);
		 	sumOccSquares +=  Math.pow(ww.getOcc(),2);	
			}
		// Euclidean norm of the count vector. Example: counts 3 and 4 give norm 5.
		norm =  Math.sqrt(sumOccSquares); //calcola normalizzazione
		// With an empty list this loop does not run, so the zero norm is never used as a divisor.
		for(int i=0;i<source.size();i++) {
			HtmlWord w = (HtmlWord)source.elementAt(i);
			double occ = w.getOcc();
			// With the example above, TF is 3/5 = 0.6 and 4/5 = 0.8.
			double TF = occ /norm; 
			String att = w.getAttributes();
			// Sum of the weights of the word's codes; BO, IT, UN, CI and LI add nothing.
			double peso = 0;
			if (att!=null) {
				StringTokenizer stk = new StringTokenizer(att); 
				while(stk.hasMoreTokens()) {
					String token = stk.nextToken();
					if (token.equalsIgnoreCase("LK")) {
						peso+=((Integer)(ht.get("LK"))).intValue() ; 
					} else if (token.equalsIgnoreCase("QT")) {
						peso+=((Integer)(ht.get("QT"))).intValue() ; 
					} else if (token.equalsIgnoreCase("EM")) {
						peso+=((Integer)(ht.get("EM"))).intValue() ; 
					} else if (token.equalsIgnoreCase("ST")) {
						peso+=((Integer)(ht.get("ST"))).intValue() ; 
					} else if (token.equalsIgnoreCase("H4")) {
						peso+=((Integer)(ht.get("H4"))).intValue() ; 
					} else if (token.equalsIgnoreCase("H3")) {
						peso+=((Integer)(ht.get("H3"))).intValue() ; 
					} else if (token.equalsIgnoreCase("H2")) {
						peso+=((Integer)(ht.get("H2"))).intValue() ; 
					} else if (token.equalsIgnoreCase("H1")) {
						peso+=((Integer)(ht.get("H1"))).intValue() ; 						
					} else if (token.equalsIgnoreCase("TI")) {
						peso+=((Integer)(ht.get("TI"))).intValue() ; 						
					}					
					}
			}
			w.setTF(TF);
			w.setHtmlWeight(peso);
			// Example: TF 0.6 with weight 3 gives additive emphasis 3.6.
			w.setEnfasiAdditiva(TF+peso);
			// Adding 1 keeps TF unchanged for a word with weight 0; with TF 0.6 and weight 3 the
			// result is 2.4.
			w.setEnfasiMoltiplicativa(TF*(peso+1));
			source.setElementAt(w,i);
		}
		return source;
    }

  
    
}
