/*
 * Pairs a category name with a score; both are set only in the constructor.
 */
package sysaria.core;

public class ThresholdCategoria {

  private String categoria = "";
  private double score = 0;
  
  public ThresholdCategoria(String c, double score) {
    categoria = c;
    this.score = score;
  }
  
  public String getCategoria() {
    return categoria;
  }
  
  public double getScore() {
    return score;
  }

}
