package sysaria.newcore;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import sysaria.core.Feature;
import sysaria.databanker.Databanker;

import weka.classifiers.functions.SMO;
import weka.core.Instance;

/**
 * Scores documents with a Weka SMO model deserialized from the db. Each document feature is
 * weighted as its score times ln(numDocs/df).
 */
public class CSMOClassifier extends CClassifier{

  //modello SMO
  private SMO model;
  //tokenNumdocs
  private Hashtable tokenNumdocs;
  //Numdocs
  private int numDocs;
  //array contenente per ogni categoria l'indice della classe nel modello (-1 se assente)
  private int[] catIndexes;
  //parole delle features del livello
  private String[] featureWords;
  //indice di ogni feature
  private HashMap featureIndexes;
  
  public CSMOClassifier(String utente, Databanker db, CItem padre){
 	 super(utente,db,padre);
  }
  
  
  protected Collection getDocumentFeatures(int docId, String categoria) throws Exception{	  
	  Collection documentTFs = db.getDocumentFeaturesByLevel(utente, categoria, docId,false);
	  return documentTFs;
  }
    
  
  protected Hashtable getThresholds() throws Exception{
	return db.getLevelThresholds(utente,padre.getCategory(),"HSMO");
  }
  
  protected Hashtable getLearning() throws Exception{
	return db.getLevelLearningVector(utente,padre.getCategory(),"HSMO",oneCatFiglia);
  }
  
  //metodo di inizializzazione
  protected void initLocal() throws Exception{
	  
	// Each word's position in this list becomes its attribute index in the instance passed to the
	// model.
	Vector features = db.getFeatureLivello(utente,padre.getCategory());
	
	featureWords = new String[features.size()];
	
	featureIndexes = new HashMap(featureWords.length);
	
	for (int iFeat = 0; iFeat<features.size(); iFeat++){
		Feature feature = (Feature)features.elementAt(iFeat);
		
		featureWords[iFeat] = feature.getFeature();
		featureIndexes.put(featureWords[iFeat],new Integer(iFeat));
	}

	// retrieveLearner must run first, because buildCategoryIndexes reads
	// model.classAttributeNames.
	retrieveLearner(utente,db,padre.category);
	buildCategoryIndexes();
  }
  
  protected double classifingScore(int iCategoria,double[] featuresScores){
    //numero delle categorie da classificare
  	int n = categorieFiglie.length;
  	if (oneCatFiglia){
  		n++;
  	}
  	
  	//array di doubles che conterranno i pesi dei termini valutati con idf e decimale
  	double[] w = new double[featureWords.length];
  	
  	//array di doubles che conterranno le probabilità delle varie classi in cui il documento può essere
  	//inserito
  	double[] probabilities = new double[n];
  	
  	//definizione del punteggio da ritornare
  	double docScore = 0;
  	
    for (int iFeat = 0; iFeat<featureWords.length; iFeat++){
    	//recupero i documenti che contengono i termini
        Double v = (Double)tokenNumdocs.get(featureWords[iFeat]);
        // numDocs is an int but v1 is a double, so the division is floating point: numDocs 1000
        // with df 10 gives ln(100) ≈ 4.61. A word with no count gives df 0, an infinite idf, and
        // NaN where the feature score is 0.
        double v1 = (v==null?0:v.doubleValue());
        
        //punteggio relativo alle features è dato dall'idf * decimale
        w[iFeat] = featuresScores[iFeat] * Math.log(numDocs / v1);
    }
    
    // -1 marks a category with no class in the model; such a category scores 0.
    int index = catIndexes[iCategoria];
    
    if (index == -1){
    	docScore = 0;
    }
    else{
        try{
            Instance inst = new Instance(1.0,w);
            probabilities = model.distributionForInstance(inst);
            docScore = probabilities[index];
        }
        catch (IllegalArgumentException e){
        	docScore = 0;
        }
        catch (Exception e){
        	e.printStackTrace();
        }
    }
    
    return docScore;
  }
  
  
  // metodo di machine learning
  protected double classifingScore(int iCategoria, Collection featureTFs){
    //numero delle categorie da classificare
    //questo valore delle categorie da utilizzare riguarda OneCatFiglia
    int n = categorieFiglie.length;
    if (oneCatFiglia){
      n++;
    }
    
    //array di doubles che conterranno le probabilità delle varie classi
    double[] probabilities = new double[n];
    
    //definizione del punteggio da ritornare
    double docScore = 0;
    
    //itero sulle feature
    Iterator featureIterator = featureTFs.iterator();
    Instance documentInstance = new Instance(featureWords.length);
    documentInstance.setWeight(1);
    while (featureIterator.hasNext()){
      Feature currentFeature = (Feature)featureIterator.next();
      
      //recupero i documenti che contengono la feature
      Double dblDF = (Double)tokenNumdocs.get(currentFeature.getFeature());
      double df = (dblDF==null ? 0 : dblDF.doubleValue());  
      
      Integer featureIndex = (Integer)featureIndexes.get(currentFeature.getFeature());

      double featureValue = currentFeature.getScore() * 
          						Math.log(numDocs / df);

      // featureIndex is null for a word outside the level features, and unboxing it throws
      // NullPointerException.
      documentInstance.setValueSparse(featureIndex.intValue(), featureValue);
    }
    
    int index = catIndexes[iCategoria];
    
    //categoria non presente tra le classi del modello
    if (index == -1){
    	docScore = 0;
    }
    else{
    	try{
    		probabilities = model.distributionForInstance(documentInstance);
    		docScore = probabilities[index];
    	}
    	catch (IllegalArgumentException e){
    		docScore = 0;
    	}
        catch (Exception e){
          	e.printStackTrace();
        }
    }
    
    return docScore;
  }
  
  
  protected double[] classifingScore(Collection featureTFs)  {
    //numero delle categorie da classificare
    int n = categorieFiglie.length;
    if (oneCatFiglia){
      n++;
    }
    
    //array di doubles che conterranno le probabilità delle varie classi in cui il documento può essere
    //inserito
    double[] probabilities = new double[n];
    double[] docScores = new double[n];
    
    //itero sulle feature
    Iterator featureIterator = featureTFs.iterator();
    Instance documentInstance = new Instance(featureWords.length);
    
    documentInstance.setWeight(1);
    while (featureIterator.hasNext()){
      Feature currentFeature = (Feature)featureIterator.next();
      
      //recupero il valore dei documenti che contengono la feature
      Double dblDF = (Double)tokenNumdocs.get(currentFeature.getFeature());
      double df = (dblDF==null ? 0 : dblDF.doubleValue());  
      
      //recupero l'indice della features
      Integer featureIndex = (Integer)featureIndexes.get(currentFeature.getFeature());

      //calcolo il score tenendo contando numDocs e df (Nd)
      double featureValue = currentFeature.getScore() * 
          						Math.log(numDocs / df);
      
      //impostazione features dello score in modalita sparsa
      documentInstance.setValueSparse(featureIndex.intValue(), featureValue);
    }
    
    // A single distribution call serves every category.
    try{
    	//CONTEGGIO DELLA PROBABILITA IN ASSOLUTO
    	probabilities = model.distributionForInstance(documentInstance);
    	for (int iCategoria = 0; iCategoria < n; iCategoria++){
    		int index = catIndexes[iCategoria];
    		if (index == -1){
    			//definisco il punteggio a zero da memorizzare
    			docScores[iCategoria] = 0;
    		}
    		else{
    			docScores[iCategoria] = probabilities[index];
    		}
    	}
    }
    
    catch (IllegalArgumentException e){
      // An IllegalArgumentException zeroes every category. Any other exception leaves the slots
      // not yet filled at their initial 0.
      for (int iCategoria = 0; iCategoria < n; iCategoria++){
    	  docScores[iCategoria] = 0;
      }
    }
    catch (Exception e){
      	e.printStackTrace();
    }
    
    return docScores;
  }
  
  //metodo privata richiamata all'inizializzazione per ottenere il modello
  private void retrieveLearner(String utente, Databanker db, String categoria) throws Exception {
        // numDocs is the document count used in every idf.
        numDocs = db.getClassifierPar1(utente,padre.category,"HSMO");
        
        ByteArrayInputStream inModel = new ByteArrayInputStream(db.getClassifier(utente,padre.category,"HSMO","model"));
        ObjectInputStream inStream = new ObjectInputStream(inModel);
        // The stored bytes must deserialize to an SMO here and to a Hashtable of token document
        // counts below; otherwise the casts throw ClassCastException.
        model = (SMO)inStream.readObject();
        
        ByteArrayInputStream inPar2 = new ByteArrayInputStream(db.getClassifier(utente,padre.category,"HSMO","par2"));
        ObjectInputStream inStreamPa2 = new ObjectInputStream(inPar2);
        tokenNumdocs = (Hashtable)inStreamPa2.readObject();
        
        inModel.close();
        inStream.close();
        
        inPar2.close();
        inStreamPa2.close();
  }
  
  //metodo privata richiamato all'inizializzazione per la costruzione degli index
  private void buildCategoryIndexes(){
    
    String[] classNames = model.classAttributeNames();
    int n = categorieFiglie.length;
    if (oneCatFiglia){
      n++;
    }
    
    catIndexes = new int[n];
    
    for (int iCat = 0; iCat < catIndexes.length; iCat++){
      int index = -1;
      // Model class names are expected as C0, C1, and so on: category iCat matches "C" + iCat, so
      // 2 matches "C2". The search stops at the first match and leaves -1 when nothing matches.
      for (int i = 0; index == -1 && i < classNames.length; i++){
        String catTxt = "C" + iCat;
        if (classNames[i].equals(catTxt)){
          index = i;
        }
      }
      catIndexes[iCat] = index;
    }
  }
  
}
