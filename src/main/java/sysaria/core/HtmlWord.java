package sysaria.core;

import java.util.StringTokenizer;

/**
 * Holds one distinct word of a page, with its occurrence count, TF and emphasis scores.
 */
public class HtmlWord {
    
	//testo della parola 
	private String text;

    //attributi html della parola, separati da spazi
    private String attributes = null;
    
    //occorrenze e tf
	private double Occ = 0.0;
    private double TF = 0.0;

    //valori di enfasi
    private double enfasiAdditiva=0.0; 
    private double enfasiMoltiplicativa=0.0; 
    /**
     * This is the sum of the emphasis weights of the word's tags, as set by calculateTF.
     */
    private double hw=0.0; //valore dato dall'enfasi di una parola
	
    public void setHtmlWeight(double hw) {
		this.hw=hw;
    }

    public double getHtmlWeight() {
    	return hw;
    }    
   
    public void setEnfasiAdditiva(double ea) {
    	enfasiAdditiva=ea;
    }
    
    public void setEnfasiMoltiplicativa(double em) {
    	enfasiMoltiplicativa=em;
    }
   

    public double getEnfasiAdditiva() {
    	return enfasiAdditiva;
    }
    
    public double getEnfasiMoltiplicativa() {
    	return enfasiMoltiplicativa;
    }
    
      	
    public void setOcc(double occ) { Occ = occ; }
    public double getOcc() { return Occ;}
     
    public void setTF(double tf) { TF = tf; }
    public double getTF() { return TF;}

    public HtmlWord(String t) { text = t;}
    
    /**
     * Aggiunge l'attributo se non e' gia' presente
     * @param at attributo seguito da uno spazio
     */
    public void addAttribute(String at) {
    	// The argument is trimmed for the comparison but appended as given, so callers must pass a
    	// trailing space. Otherwise codes run together: "BO" then "TI" would give "BOTI".
    	boolean esiste = false;
        if (attributes!=null) {
        	StringTokenizer st  = new StringTokenizer (attributes);       	
        	while (st.hasMoreTokens()) { if (st.nextToken().equals(at.trim())) esiste=true;}
		}    
        if (!esiste) { //se non l'ho trovato l'attributo
          if (attributes==null) attributes = at; else attributes += at;
        }
     }
    
    public String getAttributes() {
     	return attributes;
    }
    
	/**
	 * 
	 * @return Testo della parola  
	 */
	public String getText() { return text; }

	/**
	 * 
	 * @param t Testo della parola
	 */
	public void setText(String t) { text = t; }
	
	/**
	 * @return Stringa contenente la parola, l'occorrenza della parola e la freq
	 */ 
	public String toString(){
		return text+";\t\t\t"+Double.toString(Occ)+";\t\t"+Double.toString(TF)+";"; 
	}
	
	/** 
	 * @return Hashcode della parola
	 */
	public int hashCode(){ return text.hashCode(); }
	
	/**
	 * @return True se il testo della parola e' uguale a quello di o
	 */
	public boolean equals(Object o){
		// Equality and hashCode both use the exact, case-sensitive text, so they stay consistent
		// with each other.
		if (o instanceof HtmlWord) return text.equals(((HtmlWord)o).text);
		else return false;
	}

}
