package sysaria.core;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import sysaria.databanker.Databanker;

/**
   Descrizione della classe <B>TrainingPagesManager</B>.
   Component: Core
*/


public class TrainingPagesManager {
    private CategoriesManager cgm=null;
    private Vector trainingPages;
        
    private int count=0;
    private String utente=null;
    private Databanker db=null;
    
/**
 * Constructor.
 * @param d
 * @param us
 * @param c
 * @throws java.sql.SQLException
 */
    public TrainingPagesManager(Databanker d, String us, CategoriesManager c) throws SQLException {
    
	cgm = c;
	utente=us;
	db=d;
	
    // The empty vector is replaced on the next line by the one the databanker returns.
    trainingPages = new Vector();
    trainingPages=db.getTrainingPages(utente);
    count=trainingPages.size();
    
    }
	


/** 
 * @throws java.sql.SQLException
 */
    public void updateTrainingPages() throws SQLException {
  
		// cancella
	trainingPages.removeAllElements();
		// ri inizializza
	trainingPages=db.getTrainingPages(utente);
	// count is a cached size and changes only here and in the constructor, so it goes stale if the
	// vector is changed elsewhere.
	count=trainingPages.size();

    }//fine updateTrainingPages
    
public int getNumber (){
	return count;
}

public int[] getTotPageInCategory(){
	
	// Sized by the current category total, so categoryIndex must return 0 to totalCategories()-1
	// or the increment below throws.
	int[] totPageInCategory = new int[cgm.totalCategories()];
	// per le categorie esistenti
	for (int i=0; i<cgm.totalCategories(); i++){
    	totPageInCategory[i]=0;
    }
	
	// quante pagine per ogni categoria
	Enumeration epag = listPages();
	while(epag.hasMoreElements()) {
	String Page = (String)epag.nextElement();
	// Tokens are split on whitespace. A page string with fewer than two tokens throws
	// NoSuchElementException, and a category name cannot contain spaces.
	StringTokenizer st = new StringTokenizer(Page);
	// il secondo token della pagina e' il nome della categoria
	st.nextToken();
	String extractedCategoryName = st.nextToken();  
	int currentCategory = cgm.categoryIndex(extractedCategoryName);
	totPageInCategory[currentCategory]++;
	}

	return totPageInCategory;
}

/**
 * Listing training pages.
 * @return
 */	
public Enumeration listPages(){
return trainingPages.elements();
}

}
