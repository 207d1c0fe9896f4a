package sysaria.core;

import org.tartarus.snowball.ext.porterStemmer;

/**
 * Stemmer di Porter: carica una parola con toChar, la riduce con stem e la restituisce con
 * toString. Il lavoro e' affidato allo stemmer Porter di Snowball.
 */
public class StemmerPorter {

    private porterStemmer stemmer = new porterStemmer();

    //carica la parola da ridurre
    public void toChar(String word) {
        stemmer.setCurrent(word.toLowerCase());
    }

    //riduce la parola caricata alla sua radice
    public void stem(int i) {
        stemmer.stem();
    }

    public String toString() {
        return stemmer.getCurrent();
    }
}
