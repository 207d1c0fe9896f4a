package sysaria.core;

/**
   Descrizione della classe <B>kNNVectorElement</B>
   Component: Vector DDS
*/


public class kNNVectorElement {
	
    Double value;
    Integer code;

	
/**
 * Defaults: similarity 0 and category code 99.
 */
public kNNVectorElement(){
	value = new Double(0);
	code = new Integer(99);
}
	
public kNNVectorElement(double v, int cd){
	value = new Double(v);
	code = new Integer(cd);
}

/**
 * Gets the category (using the code) of this element.
 * @return
 */
public int getCategoryCode(){
	return code.intValue();
}

/**
 * Gets the similarity value. 
 * @return
 */
public double getSimilarityValue(){
	return value.doubleValue();
}

/**
 * Compares this element with the specified element.
 * @param e
 * @return
 */
public boolean greaterThan(kNNVectorElement e){
	// Strict comparison: equal similarities are not greater.
	return (value.doubleValue() > e.getSimilarityValue());
}

/** 
 * Update element data (code and similarity).
 * @param v
 * @param cd
 */
public void setData(double v, int cd){
	value = new Double(v);
	code = new Integer(cd);
}

/**
 * String representation of kNNVectorElement.
 */
public String toString(){
	// Each element starts on a new line, e.g. code 3 and value 0.5 give "\n( 3, 0.5 )".
	return "\n"+"( "+code.toString()+", "+value.toString()+" )";
}

}
