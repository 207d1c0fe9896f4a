package sysaria.databanker;

/**
   Descrizione della classe <B>Categoria</B>
   Component: DB 
*/



public class Categoria {
   
   String categoria;
   int training = 0;
   int testing = 0;

   /** Constructor. 
    * @param categoria
    * @param training
    * @param testing
    * */
   public Categoria(String categoria, int training, int testing) {
    this.categoria=categoria;
    this.training=training;
    this.testing=testing;
   }
   
   /** Constructor. 
    * @param categoria
    * */
   public Categoria(String categoria) {
    // A name-only category starts with no training or testing pages.
    this.categoria=categoria;
    this.training=0;
    this.testing=0;
   }
  
   /** Increments the number of training pages.*/
   public void incTraining() {
    training++;
   }
 
  /* Increments the number of testing pages.*/
   public void incTesting() {
    testing++;
   }
   
 
  /* Decrements the number of training pages.*/
   public void decTraining() {
    // There is no lower bound, so decrementing at zero gives -1. The same holds for decTesting.
    training--;
   }
 
  /* Decrements the number of testing pages.*/
   public void decTesting() {
    testing--;
   }
   
   /**
    * Get category name.
    * @return
    */
   public String getCategory() {
   	return categoria;
   	}
   
   
   /**
    * Get the number of testing pages.
    * @return
    */
   public int getTesting() {
    return testing;
   	}
   
   /** Gets the number of training pages. */
   public int getTraining() {
   	return training;
   	}

   
  public String reportCategoria(){
  	// The line ends with a newline, so category reports can be concatenated.
  	String result="Categoria: "+categoria+" n.ro Training: "+training+" n.ro Testing: "+testing+"\n";
  	return result;
  }
  
}
