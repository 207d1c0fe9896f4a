package sysaria.newcore;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import sysaria.core.Feature;
import sysaria.databanker.Databanker;

/**
 * Scores a document against the child categories of padre. When oneCatFiglia is set, every
 * per-category array has one extra last slot for the complement class.
 */
public class CModBayesianClassifier extends CClassifier{

  //tabella per la memorizzazione delle probabilità a priori
  private double[] probPriori;
  
  
  //costruttore della tabella delle probabilità a priori
  private double[] buildTabProbPriori() throws Exception {
	  int n = categorieFiglie.length;
	  if (oneCatFiglia){
		  n++;
	  }
	  double[] priori = new double[n];
	  
	 HashMap probPriori = db.getLevelProbPriori(utente,padre.getCategory());
	 
	 for (int iCat = 0; iCat < categorieFiglie.length; iCat++) {
		 Double currentProbPriori = (Double) probPriori.get(categorieFiglie[iCat]);
		 // A category with no stored prior gets 0. The scoring later replaces a zero prior with
		 // log(Double.MIN_VALUE).
		 priori[iCat] = (currentProbPriori==null?0:currentProbPriori.doubleValue());
	 }
	 

	 if (oneCatFiglia){
		 //si memorizza la probabilità a priori della categoria di classe Cn
		 //(problema presenza di una sola categoria figlia!)
		 double sum = 1;
		 for (int iCat = 0; iCat < categorieFiglie.length; iCat++) {
			    sum -= priori[iCat];
		 }
		 // The extra slot takes whatever prior the children leave over: a single child at 0.3
		 // leaves 0.7.
		 priori[n-1] = sum; 

	 }
	  return priori;
	  
  }
  
  protected void initLocal() throws Exception {
	  //calcolo la tabella di probabilità a priori delle categorie
	  probPriori = buildTabProbPriori();
  }
  
  protected Hashtable getLearning()  throws Exception {
	  return db.getLevelLearningVector(utente, padre.getCategory(), "HModNaiveBayesian",oneCatFiglia);
  }
  
  protected Hashtable getThresholds() throws Exception {
	  return db.getLevelThresholds(utente, padre.getCategory(), "HModNaiveBayesian");
  }
  
  protected double classifingScore(
          int iCategoria, 
          double[] featureTFs) {
  	return 0;
  }
  
  
  
  private double classifingScore2(
          int iCategoria, 
          Collection featureTFs) {
  	
  	//inizializzo il punteggio da ritornare
  	double score = 0;

  	
  	//esaminamo le features del documento
  	double sumProb = 0;
  	double priori = 0;
  	double sumOcc = 0;
  	
  	// Every document feature except sum_occ_doc must have an entry in this table. Unboxing a
  	// missing entry throws NullPointerException.
  	Hashtable tabFeaturesScores = tabCategorieFeaturesScore[iCategoria];
    
    //itero sui punteggi delle features,
    //associando ad ogni feature una probabilità contenuta nel learner
 	Iterator featuresIterator = featureTFs.iterator();
 	while (featuresIterator.hasNext()){	   
 		//ottengo una feature alla volta dal documento
 		Feature currentFeature = (Feature)featuresIterator.next();
 		
 		//ottengo il nome della feature da confrontare con quella del learner
 		String currentWord = currentFeature.getFeature();
 		
 		//non prendo il campo della feature fittizia sum_occ_doc che va considerata a parte
 		if (currentWord.equalsIgnoreCase("sum_occ_doc")){
 			// sum_occ_doc is the divisor of the prior term below. A document without it leaves
 			// sumOcc at 0, which makes the prior term infinite or NaN.
 			sumOcc = currentFeature.getScore();
 			continue;
 		}
 		
     //ricerco nel vettore di apprendimento già costruito la
     //probabilità di quella feature presente nel documento da classificare
     double condProbFeature = (Double)tabFeaturesScores.get(currentWord);
     
     //memorizzo il valore trovato per la feature del documento 
     //in script da utilizzare per la stima sample beta
     double TFdoc = currentFeature.getScore();
      
     // Se il punteggio calcolato per la classe Cj con il corrente termine è 0
     // allora non lo inserisco nella produttoria
     if (condProbFeature > 0) {
    	 // Zero probabilities are skipped so one unseen word cannot drive the sum to minus
    	 // infinity. Example: p 0.02 with TFdoc 0.5 adds ln(0.04)*0.5 ≈ -1.61.
    	 sumProb += (Math.log (condProbFeature / TFdoc) * TFdoc);
     }
    	 
    }
 	
 	//il risultato ora lo moltiplico per la probabilità a priori
 	
 	if (probPriori[iCategoria] > 0) {
 		// Dividing by sumOcc spreads the prior over the document's occurrences: prior 0.5 with
 		// sumOcc 100 adds ln(0.5)/100 ≈ -0.0069.
 		priori= Math.log (probPriori[iCategoria])/sumOcc;
 	}
 	else{
 		// ln(Double.MIN_VALUE) is about -744.4, so a zero prior keeps the score finite but heavily
 		// penalised.
 		priori= Math.log(Double.MIN_VALUE)/sumOcc;
 	}
 	score =priori + sumProb; 
 	

  
 	return score;
  }
  
  
  protected double classifingScore(
          int iCategoria, 
          Collection featureTFs) {
  	
  	//numero delle categorie da classificare
  	int n = categorieFiglie.length;
  	if (oneCatFiglia){
  		n++;
  	}
  	double sum = 0;
  	
  	double min = Double.POSITIVE_INFINITY;
  	
  	double[] scores = new double[n];

  	for (int iCat = 0; iCat<n; iCat++){
  		scores[iCat] = classifingScore2(iCat,featureTFs);
  		if (scores[iCat]<min){
  			min = scores[iCat];
  		}
  	}
  	
  	// Shifting by |min| turns the lowest score into 0 when it is negative, so that category always
  	// ends with a 0 share. Example: -10 and -4 become 0 and 6, giving shares 0 and 1. If every
  	// category has the same score, sum is 0 and the result is NaN.
  	for (int iCat = 0; iCat<n; iCat++){
  		scores[iCat] += Math.abs(min);
  		sum += scores[iCat];
  	}
  	
  	
  	// The result is a share of the shifted total, not a posterior probability.
  	return (scores[iCategoria]/sum); 

  }
  
  protected double[] classifingScore(Collection featureTFs)  {
      int n = categorieFiglie.length;
      if (oneCatFiglia){
      	n++;
      }
      double sum = 0;
  	
  	double min = Double.POSITIVE_INFINITY;
  	
  	double[] scores = new double[n];

  	for (int iCat = 0; iCat<n; iCat++){
  		scores[iCat] = classifingScore2(iCat,featureTFs);
  		if (scores[iCat]<min){
  			min = scores[iCat];
  		}
  	}
  	
  	for (int iCat = 0; iCat<n; iCat++){
  		scores[iCat] += Math.abs(min);
  		sum += scores[iCat];
  	}
  	
  	// The shares over all categories sum to 1 whenever sum is not 0.
  	for (int iCat = 0; iCat<n; iCat++){
  		scores[iCat] = (scores[iCat] / sum);
  	}
  	
  	
  	return scores; 
    
  }
  
  protected Collection getDocumentFeatures(int docId, String categoria) throws Exception{
	  //ritorna una collezione contenente i tf relativi delle features contenute nel documento
	  Collection documentTFs = db.getDocumentFeaturesRelativeTFByLevel(utente, categoria, docId);
	  return documentTFs;
	  
  }
  
  public CModBayesianClassifier(String utente, Databanker db, CItem padre){
  	 super(utente,db,padre);
  	 
  }

}
