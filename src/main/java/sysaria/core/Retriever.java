/*
 * Shared helpers for the retrieval classes: an in-place quicksort of Rank vectors by score with
 * the highest first, and a logarithm in a fixed base.
 */
package sysaria.core;

import java.util.Vector;

abstract class Retriever {

  private static final int dim = 15;
  
  static Vector quicksort(Vector v) {
    if (v.size()>0)
      sort(v,0,v.size()-1);
    return v;
  }
  
  /**
   * Partitions around the middle element; the > comparisons move larger scores to the left, which
   * gives descending order.
   */
  private static void sort(Vector v, int s, int d) {
    int i = s, j = d;
    Rank temp = null;
    Rank pivot = (Rank)v.elementAt((s+d)/2);
    try{ 
      do {
        while (((Rank)v.elementAt(i)).getDistanza()>pivot.getDistanza())
          i += 1;
        while (pivot.getDistanza()>((Rank)v.elementAt(j)).getDistanza())
          j -= 1;
        if (i<=j) {
          temp = (Rank)v.elementAt(i);
          v.setElementAt(v.elementAt(j),i);
          v.setElementAt(temp,j);
          i += 1;j -= 1;
        }
      }
      while (i<=j);        
      if(s<j)
        sort(v,s,j);
      if(i<d)
        sort(v,i,d);
    } 
    catch (ArrayIndexOutOfBoundsException e) {
      e.printStackTrace();
    } 
  }
  
  /**
   * ln(x)/ln(base) converts the natural log to this base.
   */
  static double myLog(double x) {
    double base = 1.071773463;
    return (Math.log(x)/Math.log(base));
  }

}
