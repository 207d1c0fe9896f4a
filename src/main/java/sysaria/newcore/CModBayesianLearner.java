package sysaria.newcore;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import sysaria.core.Feature;
import sysaria.databanker.Databanker;

/**
 * Builds the count tables used to score the child categories of categoriaPadre. With oneCatFiglia,
 * the extra last category is trained on the parent's own training documents.
 */
public class CModBayesianLearner extends CLearner {

	//tabella per la memorizzazione delle probabilità a priori
	private double[] tabProbPriori;
	
	//tabella per il conteggio della somma della frequenze di possesso di feature
	//da usare per effettuare lo smoothing delle probabilità
	private double[] tabSumPFs;
	
	//tabella contenente il possesso delle features per categorie
	//in formato categorie -> feature -> possesso relativo delle features
	private HashMap[] tabCategoriePFs;

	
	
	//metodo costruttore della tabella delle probabilità a priori
	private double[] buildTabProbPriori() {
		//la dimensione del numero di categorie può cambiare a seconda di oneCatFiglia o no
		//tale proprietà deriva dal numero di categorie figlie dalla categoria stessa.
		  int n = categorieFiglie.length;
		  if (oneCatFiglia){
			  n++;
		  }
		  
		  //definizione della struttura effettiva che conterrà la probabilità a priori
		  //che una categoria sia coinvolta in un training set.
		  double[] priori = new double[n];
		
		  //numero totale di training documenti al nodo corrente,
		  //ottenuto sommando le lunghezze degli array dei docId (int) per categoria
		  double nTrainingAll = 0;
		  
		  //si inizializza un array con la stessa dim della struttura priori dove
		  //vengono mantenute le lunghezze degli array dei docId
		  double[] nTrainings = new double[n];
		  
		  for (int iCat = 0; iCat < n; iCat++) {
		    if(!oneCatFiglia){
		     //si tratta del primo caso: più di una categoria figlia (aggiorno all'ite corrente)
		   	 nTrainings[iCat] = tabCategorieTrainingDocs[iCat].length;
		    }else{
			//si tratta del secondo caso: oneCatFiglia == true
		   	 if (iCat!=(n-1)){
		    	 nTrainings[iCat] = tabCategorieTrainingDocs[iCat].length;
		   	 }else{
		    	 //iCat == (n-1): si tratta dell'ultima iterazione
		   		 nTrainings[iCat] = tabCategoriaPadreTrainingDocs.length;
		   	 }
		    }
		   	 nTrainingAll +=  nTrainings[iCat];
		  }
		  
		  //si calcola la probabilità a priori per ogni categoria
		  for (int iCat = 0; iCat < n; iCat++) {
			   // Priors are shares of training documents: category sizes 30 and 10 give 0.75 and
			   // 0.25. With no training documents at all, every prior is NaN.
			   priori[iCat] = nTrainings[iCat]/ nTrainingAll;
		  }
		  
		  //si memorizzano le probabilità a priori nel db
		  for (int iCat = 0; iCat < categorieFiglie.length; iCat++) {
		    // Only the real children are written; the extra slot is not stored. The classifier
		    // rebuilds it as 1 minus the stored priors, which matches the value computed here
		    // because all priors sum to 1.
		    storeProbPriori(categorieFiglie[iCat], priori[iCat]);
		  }
		  
		  
		  return priori;
		  
	}
	
	//metodo costruttore della tabella di possesso delle features per categorie:
	//per ogni categoria conta in quanti documenti di training compare ogni feature
	//(esclusa sum_occ_doc) e memorizza in sumPFs il totale dei possessi
	private HashMap[] buildTabCategoriePFs(double[] sumPFs){
		
		  //Definizione numero delle categorie;
		  //questo valore della categoria è relativo anche al tipo di valore oneCatFiglia
		  int n = categorieFiglie.length;
		  if (oneCatFiglia){
			  n++;
		  }
		  //Definizione hashMap di ritorno relativo alla tabella delle categorie della feature
		  HashMap[] categoriePFs = new HashMap[n];
		  
		//estraggo le features di ogni documento appartenente alla categoria (interazione di for sulla categoria)
		  for(int iCat = 0; iCat<n; iCat++){
		  categoriePFs[iCat] = new HashMap ();
		  
		  //array di interi contente i documenti appartenenti alla categoria corrente
		  //div. con per i casi oneCatFiglia: scorre le n-1 figlie, poi gestite separata con iCat == n-1
		  int[] training = null; 
		  
		  if (!oneCatFiglia){
		    //si tratta del primo caso: più di una categoria figlia (aggiorno all'ite corrente)
		   	 training = tabCategorieTrainingDocs[iCat];	 
		  }else{
			//si tratta del secondo caso: oneCatFiglia == true
		   	//se l'iterazione nel numero di categorie figlie è inferiore a quella totale di uno si tratta di un caso normale
		   	 if (iCat!=(n-1)){
		   		 training = tabCategorieTrainingDocs[iCat];
		   	 }
		     else{
		    	 //si tratta dell'ultima iterazione
		    	 training = tabCategoriaPadreTrainingDocs;     		    
		    	 
		     }
		  }
		  	
		  //variabile contenente la somma generale delle feature per categoria.
		  double sum = 0;
		  //calcolo il possesso delle feature per categoria
		  if(training!=null){
		  //in training contengo l'identificativo del documento
		  for(int iDoc = 0; iDoc<training.length; iDoc++){
			  //ottengo le feature del documento identificato da doc nell'attuale categoria
		     Collection featuresScores = (Collection)tabTrainingDocsFeaturesScore.get(new Integer(training[iDoc]));
		     
		     //itero sulle features correnti incrementando il numero di possessi
		     Iterator featIterator = featuresScores.iterator();
		     // Every training document id must be a key of tabTrainingDocsFeaturesScore. Otherwise
		     // the lookup yields null and iterating throws NullPointerException.
		     while (featIterator.hasNext()){
		    	 Feature currentFeature = (Feature)featIterator.next();
		    	 String word = currentFeature.getFeature();
		    	 if (!(word.equalsIgnoreCase("sum_occ_doc"))){
		    		 Double dblOldPF = (Double)categoriePFs[iCat].get(word);
		    		 double oldPF = (dblOldPF == null ? 0 : dblOldPF.doubleValue());
		    		 // Each Feature entry adds 1 whatever its score. If a document lists a word
		    		 // once, the count is the number of documents holding that word, and sum
		    		 // totals these entries over the category.
		    		 Double dblNewPF = new Double(oldPF+1);
		    		 categoriePFs[iCat].put(word, dblNewPF);
		    		 sum += 1;
		    	 }
		     }
		  }
	 
		  }
		  
		  //Definizione contatori effettivi delle feature per categoria:
		  sumPFs[iCat] = sum; //denominatore utile per lo smoothing del pre-prob condizionata!
		  }
		  	  
		  return categoriePFs; 
	}
	
	//
	//metodo per il recupero delle feature
	//
	protected Collection buildTabTrainingDocFeaturesScores(int docId) 
	throws NullPointerException, SQLException{
	  //ritorna le features del documento con i relativi tf
	  Collection documentTFs = db.getDocumentFeaturesRelativeTFByLevel(utente, categoriaPadre, docId);
	  return documentTFs;
	}
		
	protected void initLocal() {
		//calcolo la tabella di probabilità a priori delle categorie
		tabProbPriori = buildTabProbPriori();
		
		//definizione numero di categorie coinvolte nel training:
		int n = categorieFiglie.length;
		if (oneCatFiglia){
			n++;
		}
		//calcolo della tabella di conteggio dei possessi di feature per categoria
		//e del conteggio dei possessi in generale delle features
		tabSumPFs = new double[n];
		// tabSumPFs must already hold n slots, because buildTabCategoriePFs fills it in place.
		tabCategoriePFs = buildTabCategoriePFs(tabSumPFs);
	}
	

	/**
	 * Smoothed probability of word in category iCategoria. Example: T 100, Tc 20, sumPF 80 give
	 * denom 100. A word counted 5 times scores 0.05, and an absent word scores (100/100)*(1/80) =
	 * 0.0125.
	 */
	protected double learningScore(int iCategoria, String word) {
	    //recupero il numero di possessi relativo alla categoria:
		Double tmpPF = (Double) tabCategoriePFs[iCategoria].get(word);
	    double PF = (tmpPF == null ? 0 : tmpPF.doubleValue());
	    
	    //recupero il numero dei possessi di categoria:
	    double sumPF = tabSumPFs[iCategoria];
	    
	    //numero delle parole (features) del livello:
	    double T = featureWords.length;
	    
	    //numero di feature distinte possedute nella categoria corrente
	    double Tc = tabCategoriePFs[iCategoria].size();
	    
	    //probabilità effettiva dei singoli nodi
	    double score = 0;
	    
	    double denom = Tc + sumPF;
	    // A category with no counted features scores 0, and documentScore2 then leaves that word
	    // out of the sum.
	    if (denom > 0){
	   	 if (PF == 0){
	   		 //feature assente nella categoria: probabilità di smoothing
	   		 score = ((T/denom) * ( 1 / (T-Tc)));
	   	 }
	   	 else{
	   		 score = PF / denom;
	   	 }
	    }
	    else{
	   	 score = 0;
	    }
	    
	    return score;
	}
	
	
	
	
	
	/**
	 * Uses the same log score as CModBayesianClassifier.classifingScore2, but reads probabilities
	 * live from the count tables instead of a stored vector. Both must keep the same formula so
	 * training scores match classification scores.
	 */
	private double documentScore2(int iCategoria, Collection featuresScores) {
		//inizializzo il punteggio da ritornare
		double score = 0;
		
		String word;	
		
		//esaminamo le features del documento
		double sumProb = 0;
		double priori = 0;
		
		double sumOcc = 0;
		
		//itero sui punteggi delle features,
		Iterator featuresIterator = featuresScores.iterator();
		while (featuresIterator.hasNext()){
			
			Feature currentFeature = (Feature)featuresIterator.next();
				
			//ottengo il nome della feature da confrontare con quella del learner
			word = currentFeature.getFeature();
			
			//non prendo il campo della feature fittizia sum_occ_doc che va considerata a parte
			if (word.equalsIgnoreCase("sum_occ_doc")){
				// sum_occ_doc must be present, since it divides the prior term. Without it, sumOcc
				// stays 0.
				sumOcc = currentFeature.getScore();
				continue;
			}
			
			double condProbFeature = learningScore(iCategoria,word);
			
			
			//memorizzo il valore trovato per la feature del documento 
			//in script da utilizzare per la stima sample beta
			double TFdoc = currentFeature.getScore();
			
			// inserisco il valore della probabilità in termini di lg
             //solo se esso è > 0 altrimenti non computo il valore nella col
             //e lo score rimane inalterato
			if (condProbFeature > 0) {
				// Words whose smoothed probability is 0 are skipped and leave sumProb unchanged.
				sumProb += (Math.log(condProbFeature/TFdoc)*TFdoc);
			}
			
		}
		
		//il risultato ora lo moltiplico per la probabilità a priori
		if (tabProbPriori[iCategoria] > 0) {
			priori= Math.log (tabProbPriori[iCategoria])/sumOcc;
		}
		else{
			// ln(Double.MIN_VALUE) is about -744.4, so a zero prior stays finite.
			priori= Math.log(Double.MIN_VALUE)/sumOcc;
		}
		score =priori + sumProb; 
		
		return score;
	}
	
	
	protected double documentScore(int iCategoria, Collection featuresScores) {
		
		//numero delle categorie da classificare
		int n = categorieFiglie.length;
		if (oneCatFiglia){
			n++;
		}
		double sum = 0;
		
		double min = Double.POSITIVE_INFINITY;
		
		double[] scores = new double[n];

		for (int iCat = 0; iCat<n; iCat++){
			scores[iCat] = documentScore2(iCat,featuresScores);
			if (scores[iCat]<min){
				min = scores[iCat];
			}
		}
		
		for (int iCat = 0; iCat<n; iCat++){
			// Same shift as in the classifier: the lowest negative score becomes 0, and equal
			// scores for every category give a NaN share.
			scores[iCat] += Math.abs(min);
			sum += scores[iCat];
		}
		
		return (scores[iCategoria]/sum);
	}
	
	
	protected double[] documentScore(Collection featuresScores) {
		int n = categorieFiglie.length;
		if (oneCatFiglia){
			n++;
		}
		double sum = 0;
		
		double min = Double.POSITIVE_INFINITY;
		
		double[] scores = new double[n];

		for (int iCat = 0; iCat<n; iCat++){
			scores[iCat] = documentScore2(iCat,featuresScores);
			if (scores[iCat]<min){
				min = scores[iCat];
			}
		}
		
		for (int iCat = 0; iCat<n; iCat++){
			scores[iCat] += Math.abs(min);
			sum += scores[iCat];
		}
		
		for (int iCat = 0; iCat<n; iCat++){
			scores[iCat] = (scores[iCat] / sum);
		}
		
		return scores;
	}
	
	
	private void storeProbPriori(String categoria, double value){
		//aggiorno il db
		try {
			// An SQLException is printed and ignored, so training continues with the in-memory
			// priors even when the db update fails.
			db.updateProbPriori(utente, categoria, value);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The "HModNaiveBayesian" key must match the one CModBayesianClassifier uses to read
	 * thresholds and learning vectors.
	 */
	protected void storeThreshold(
	        String categoria, double value) throws Exception {
		//aggiorno il db
		db.updateThreshold(utente, categoria, value, "HModNaiveBayesian");
	}
	
	public void storeLearningVector(
	        String utente, 
	        Databanker db,
	        Vector prob) throws Exception{
		
		db.putLearningVector(utente,prob,"HModNaiveBayesian");
	}
	
	//nessuna memorizzazione aggiuntiva del learner
	public void storeLearner(String utente, Databanker db, String categoria) throws Exception {
		
	}

	public Vector loadLearningVector(String utente, Databanker db) throws Exception{
		return db.getLearningVector(utente, "HModNaiveBayesian");
	}
	

	public CModBayesianLearner(
	          String utente,
	          Databanker db, 
	          String categoriaPadre, 
	          boolean useThresholding,
	          boolean useRejection,
	          boolean useSubCategories,
	          double fScoreBeta,
	          PrintWriter output) throws Exception {
		
		super(utente, db, categoriaPadre, useThresholding, useRejection, useSubCategories, fScoreBeta, output);

	}
	
}
