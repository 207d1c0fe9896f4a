package sysaria.gui;

/**
 * Holds a term, its probability for category cat, and cat itself. The values are stored as given,
 * with no range check.
 */
public class TermBayesianProbability {
    private String fea; // il term
    private double prob; // probabilità che il term sia della categoria cat
    private String cat; // la categoria di apparteneza del term
    
    public TermBayesianProbability(String fea, double prob, String cat) {
        this.fea = fea;
        this.prob = prob;
        this.cat = cat;
    }
    
    public String getFea() {
        return fea;
    }
    
    public double getProb() {
        return prob;
    }
    
    public String getCat() {
        return cat;
    }    
}
