/*
 * Holds a result name with its score (distanza) and an optional integer frase, all set only in the
 * constructors; frase stays 0 with the two-argument constructor.
 */
package sysaria.core;

public class Rank {

  private String nomeElemento;
  private double distanza;
  private int    frase;
  
  public Rank(String nome,double dist) {
    nomeElemento   = nome;
    distanza = dist;
  }
  
  public Rank(String nome, double dist, int f) {
    nomeElemento = nome;
    distanza     = dist;
    frase        = f;
  }
  
  public synchronized int getPhrase() {
    return frase;
  }
  
  public synchronized double getDistanza() {
    return distanza;
  }
  
  public synchronized String getName() {
    return nomeElemento;
  }

}
