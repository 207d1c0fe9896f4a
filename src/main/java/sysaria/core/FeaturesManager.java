/*
 * Builds, stores and lists a user's feature set: words each tied to a category and a weight,
 * chosen from per-category word statistics read from the Databanker. The routes are tf-idf over
 * category dictionaries (extractDictionaries must run before extract), mutual information computed
 * here or inside the store, log odds ratio, and a hierarchical pass down the category tree from
 * "UNKNOWN". Each route writes its result with db.putFeature, then reloads the features field from
 * the store, so the list and totalFeatures match what was stored. The hierarchical pass shares
 * state through four Hashtables keyed by category name; hierarchyPrepareExtraction fills them
 * before the recursion reads them.
 */
package sysaria.core;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import sysaria.databanker.Configuration;
import sysaria.databanker.Databanker;
import sysaria.databanker.OperationException;

/**
 * Holds the current feature list, kept as the store returned it, plus the intermediate
 * dictionaries each extraction route needs; every store call is made on behalf of the user held in
 * utente.
 */
public class FeaturesManager {
	
    private CategoriesManager cgm;
    private TrainingPagesManager trpm;
    /**
     * Vector of Feature; after any extraction the field points to the vector returned by
     * db.getFeature, not to the one filled during extraction.
     */
    private Vector features;
    /**
     * One Vector of DoubleWeightedWord per training category, in the order
     * cgm.listTrainingCategories enumerates them; extract and listDictionary index it by category
     * position.
     */
    private Vector categoryDictionaries=new Vector();
    /**
     * Sorted odds-ratio dictionaries set by extractFeaturesOR and read by listDictionaryOM; it
     * stays null until extractFeaturesOR has run.
     */
    private Vector dictionariesOfCategories[];
    private boolean featuresExtracted=false;
    private boolean dictionariesExtracted=false;
    private boolean stopwordsEnabled=true;
    private boolean stemmingEnabled=true;
    /**
     * The length thresholds are only read from configuration and exposed through getters; no
     * method shown here filters words by them.
     */
    private int minLengthTreshold;
    private int maxLengthTreshold;
    private int totalFeatures;
    /**
     * Caps the size of each sorted dictionary in sortDictionaries, and (times overLoad) each
     * hierarchical dictionary.
     */
    private int categoryDictionaryMaxSize;
    /**
     * Caps how many new words each category contributes as features in extract, extractFeaturesOR
     * and hierarchyExtractFeatures.
     */
    private int maxWordsPerCategoryAsFeatures;
    private Databanker db=null;
    private String utente=null;
    private Vector Stopwords=null;
    /**
     * Hierarchical tables keyed by category name: tabellaFeature maps word to Double weight,
     * tabellaSequenzeFeature keeps the same words in the order the store returned them, and the
     * two *Dizionari tables hold each category's merged dictionary and its ordered word list.
     */
    private Hashtable tabellaFeature=null;
    private Hashtable tabellaDizionariCategorie=null;
    private Hashtable tabellaSequenzeFeature=null;
    private Hashtable tabellaSequenzeDizionari=null;

    /**
     * Loads stopwords, the four configuration limits and any features already stored, so getters
     * work before any extraction runs.
     */
    public FeaturesManager(CategoriesManager cgm,TrainingPagesManager trpm,Databanker db,String utente) throws SQLException{
        this.cgm=cgm;
        this.trpm=trpm;
        this.db=db;
        this.utente=utente;
        features=new Vector();
        Stopwords=db.getStopword(utente);
        Configuration configuration= db.getConfiguration(utente);
        this.categoryDictionaryMaxSize=configuration.getCategoryDictionaryMaxSize();
        this.maxWordsPerCategoryAsFeatures=configuration.getMaxWordsPerCategoryAsFeatures();
        this.minLengthTreshold=configuration.getMinLengthThreshold();
        this.maxLengthTreshold=configuration.getMaxLengthThreshold();
        // Replaces the empty vector created above with the stored features.
        features=db.getFeature(utente);
        totalFeatures=features.size();
    }

    /**
     * Re-reads the limits only; dictionaries and features already built keep the sizes the old
     * limits gave them until an extraction runs again.
     */
    public void updateConfiguration() throws SQLException{
        Configuration configuration= db.getConfiguration(utente);
        this.categoryDictionaryMaxSize=configuration.getCategoryDictionaryMaxSize();
        this.maxWordsPerCategoryAsFeatures=configuration.getMaxWordsPerCategoryAsFeatures();
        this.minLengthTreshold=configuration.getMinLengthThreshold();
        this.maxLengthTreshold=configuration.getMaxLengthThreshold();
    }
    
    /**
     * Clears the in-memory list only; features in the store are untouched.
     */
    public void removeFeature(){
        features.removeAllElements();
        totalFeatures=features.size();
    }
    
    /**
     * Stores the occurrence count as a Double under the word text; a second word with the same
     * text overwrites the first count rather than adding to it.
     */
    public void addWordToDictionary(Hashtable dict,HtmlWord word){
        dict.put(word.getText(),new Double(word.getOcc()));
    }

    /**
     * Counts one more occurrence of word in the table at the category's index, starting new words
     * at 1.
     */
    private void addToWordsInCategory(Hashtable V[],String word,String category){
        int currentCategory=0;
        currentCategory=cgm.categoryIndex(category);
        Hashtable dict=V[currentCategory];
        //check if the word has been already inserted
        Integer n=(Integer)dict.get(word);
        if(n!=null){
        	dict.put(word,new Integer(n.intValue()+1));
        }else{
        	dict.put(word,new Integer(1));
        }
        V[currentCategory]=dict;
    }
    
    /**
     * Returns the share of dictionaries that contain the word; each dictionary counts at most once
     * because the inner scan stops at the first match. Example: a word present in 2 of 4
     * dictionaries gives 0.5. An empty dictionaries vector gives 0/0, which is NaN.
     */
    private double CategoryFrequency(String word,Vector categoryDictionaries){
        int n=0;
        for(int i=0;i<categoryDictionaries.size();i++){
            Vector categoryDictionary=(Vector)categoryDictionaries.elementAt(i);
            boolean trovato=false;
            for(int j=0;j<categoryDictionary.size() && !trovato;j++){
                DoubleWeightedWord ww=(DoubleWeightedWord)categoryDictionary.elementAt(j);
                if(ww.getWord().equals(word)){
                    trovato=true;
                    n++;
                }
            }
        }
        return (double)n/(double)categoryDictionaries.size();
    }
    
    /**
     * Rewrites each Double occurrence count as an Integer frequency per 10000 words, using integer
     * division: 3 occurrences out of 200 words gives 30000/200 = 150. The values become Integers,
     * so a second call on the same table fails on the Double cast.
     */
    public void convertOccurenceToFrequency(Hashtable dict,int totWords){
        //trasforms a occurrences hash in a frequences hash
        Enumeration e=dict.keys();
        while(e.hasMoreElements()){
            String word=(String)e.nextElement();
            Double n=(Double)dict.get(word);
            // n.intValue() drops any fractional part of the count before scaling.
            int freq=(10000*n.intValue())/totWords;
            dict.put(word,new Integer(freq));
        }
        System.out.println();
    }
    
    /**
     * For each category i and each word in it, computes ln of the ratio of the odds of the word
     * inside i to the odds outside i. rk is the word's count in i, dk its total count over all
     * categories, nr and n the page counts of i and of all categories. Example: n=10, nr=4, rk=2,
     * dk=3 gives pk=0.5, ik=1, ni=6, uk=1/6, odds 1 and 0.2, ratio 5, result ln 5 ≈ 1.609.
     */
    private Hashtable[] convertOccurenceToOR(Hashtable V[]){
        int totPageInCategory[] =new int[cgm.totalCategories()];
        Hashtable dictionariesOrOfCategories[]=new Hashtable[cgm.totalCategories()];
        for(int k=0;k<cgm.totalCategories();k++){
        	dictionariesOrOfCategories[k]=new Hashtable();
        }
        int n=trpm.getNumber();
        // The array allocated above is replaced by the tracker's own array, indexed by category
        // position.
        totPageInCategory=trpm.getTotPageInCategory();
        for(int i=0;i<cgm.totalCategories();i++){
        	Hashtable dictionaryOrOfCategory=new Hashtable();
            //for each category calculates the odd's ratio
            Hashtable categoryDictionary=V[i];
            int nr=totPageInCategory[i];
            Enumeration e=categoryDictionary.keys();
            //take the first word of the current category,calculates the rk,dk,ni,nk and then calculates oddsratio
            while(e.hasMoreElements()){
                    String kword=(String)e.nextElement();
                    //look for the current word in each category to obtain the rk e dk value
                    Integer occ=(Integer)categoryDictionary.get(kword);
                    int rk=occ.intValue();
                    int dk=0;
                    for(int j=0;j<cgm.totalCategories();j++){
                            Hashtable tempCategoryDictionary=V[j];
                            Integer occs=(Integer)tempCategoryDictionary.get(kword);
                            if(occs!=null){
                                    dk=dk+occs.intValue();
                            }
                    }
                    //calculates ni and nk
                    int ik=dk-rk;
                    int ni=n-nr;
                    //calculates probability of presence of kword in the category ci
                    double pk=0.00000;
                    // A word counted in every page of the category would give pk=1 and divide by
                    // zero in the odds, so pk is pulled just below 1 by 1/n².
                    if(rk!=nr){
                            pk=(double)rk/(double)nr;
                    }else{
                            int nn=n*n;
                            double f=1/(double)nn;
                            pk=1-f;
                    }
                    //calculates probability of presence of kword in all others category
                    double uk=0.00000;
                    // uk is clamped to 1/n² when the word never occurs outside the category and to
                    // 1-1/n² when it fills every outside page, keeping both the odds and the log
                    // finite.
                    if(ik==0 || ik==ni){
                        int nn=n*n;
                        if(ik==0){
                        	uk=(double)1/(double)nn;
                        }else{
                        	double f=1/(double)nn;
                        	uk=1-f;
                        }
                    }else{
                        uk=(double)ik/(double)ni;
                    }	
                    //calculates oddsRatio
                    double oddskr=pk/(1-pk);
                    double oddsknr=uk/(1-uk);
                    double r=oddskr/oddsknr;
                    double ork=Math.log(r);
                    dictionaryOrOfCategory.put(kword,new Double(ork));
            }
            dictionariesOrOfCategories[i]=dictionaryOrOfCategory;
        }
        return dictionariesOrOfCategories;
    }
    
    //calculates the fraction of page dictionaries that contain the word
    private double DF(String word,Vector pageDictionaries){
        // n is a double so the final division is done in floating point; an empty vector gives
        // NaN.
        double n=0;
        for(int i=0;i<pageDictionaries.size();i++){
            Hashtable pageDictionary=(Hashtable)pageDictionaries.elementAt(i);
            if(pageDictionary.containsKey(word)){
                n++;
            }
        }
        return (n/(double)pageDictionaries.size());
    }

    /**
     * Requires categoryDictionaries from extractDictionaries, and pairs dictionary i with
     * cgm.categoryName(i). Weights are rewritten in place as tf·(1/df)²: tf 0.3 for a word in 1 of
     * 3 dictionaries gives 0.3·9 = 2.7, while a word in all 3 stays 0.3. Because the dictionaries
     * are modified in place, a second call without re-extracting the dictionaries applies the
     * factor again.
     */
    public void extract(java.awt.Frame progressWindow)throws OperationException,SQLException{
        //calculate the tf-idf of each word in all feature dictionaries
        for(int i=0;i<categoryDictionaries.size();i++){
            Vector categoryDictionary=(Vector) categoryDictionaries.elementAt(i);
            for(int j=0;j<categoryDictionary.size();j++){
                DoubleWeightedWord ww=(DoubleWeightedWord) categoryDictionary.elementAt(j);
                String word=ww.getWord();
                double tf=ww.getWeight();//this is term frequency
                double df=CategoryFrequency(word,categoryDictionaries);
                double tfidf=tf*Math.pow((1/df),2);
                DoubleWeightedWord ww2=new DoubleWeightedWord(word,tfidf);
                categoryDictionary.setElementAt(ww2,j);
                if(word.length()>20){word=word.substring(1,20);}
            }
            //sort the categoryDictionary
            boolean scambi=true;
            // Bubble sort into descending weight; a pass with no swap ends the sort early.
            for(int j=0;j<categoryDictionary.size()-1 && scambi;j++){
                scambi=false;
                for(int k=1;k<categoryDictionary.size()-j;k++){
                    DoubleWeightedWord ww1=(DoubleWeightedWord) categoryDictionary.elementAt(k-1);
                    DoubleWeightedWord ww2=(DoubleWeightedWord) categoryDictionary.elementAt(k);
                    if(ww1.getWeight()<ww2.getWeight()){
                        categoryDictionary.setElementAt(ww2,k-1);
                        categoryDictionary.setElementAt(ww1,k);
                        scambi=true;
                    }
                }
            }
            // hide is called once per dictionary processed, not after the whole loop.
            if(progressWindow!=null){
                progressWindow.hide();
            }
        }
        // Takes words in descending weight per category; a word already claimed by an earlier
        // category is skipped and does not count toward the cap, so later categories may reach
        // further down their lists.
        features.removeAllElements();
        for(int i=0;i<cgm.totalCategories();i++){
            Vector categoryDictionary=(Vector)categoryDictionaries.elementAt(i);
            String categoria=cgm.categoryName(i);
            int n=0;
            for(int j=0;j<categoryDictionary.size() && n<maxWordsPerCategoryAsFeatures;j++){
                DoubleWeightedWord ww=(DoubleWeightedWord)categoryDictionary.elementAt(j);
                boolean presente=false;
                for(int k=0;k<features.size() && !presente;k++){
                    Feature f=(Feature)features.elementAt(k);
                    String sf=f.getFeature();
                    if(ww.getWord().equals(sf)){
                        presente=true;
                    }
                }
                if(!presente){
                    Feature w=new Feature(ww.getWord(),categoria,ww.getWeight());
                    features.addElement(w);
                    n++;
                }
            }
        }
        // Stores under fixed tags, then reloads so the field reflects what the store now holds
        // rather than the list built above.
        db.putFeature(utente, features, "ef1", "HMaxTF");
        features.removeAllElements();
    	features=db.getFeature(utente);//reload the stored features
        totalFeatures=features.size();
        featuresExtracted=true;
    }
    
    /**
     * Returns the store's dictionary for the category; its elements are read as DoubleWeightedWord
     * by extract and listDictionary.
     */
    private Vector extractCategoryDictionary(String category) throws SQLException{
    	Vector result=new Vector();
        result=db.dictionary(utente,category);
        return result;
    }
    
    /**
     * Rebuilds categoryDictionaries from scratch, so the enumeration order of training categories
     * becomes the index order extract and listDictionary rely on.
     */
    public void extractDictionaries(java.awt.Frame progressWindow)throws SQLException{
        categoryDictionaries.removeAllElements();
        Enumeration ecat=cgm.listTrainingCategories();
        for(int i=0;ecat.hasMoreElements();i++){
        	String category=(String)ecat.nextElement();
        	categoryDictionaries.addElement(extractCategoryDictionary(category));
        }
        dictionariesExtracted=true;
        System.out.println("Dictionaries extracted.");
        if(progressWindow!=null){
            progressWindow.hide();
        }
    }

    /**
     * Scores each distinct word once, under the first category (by index) whose table holds it,
     * since paroleTrovate is shared across categories. num is the word's total count and is
     * treated as the number of pages containing it. When num equals totPages, pAssente is 0 and
     * the score stays 0.
     */
    public void extractFeaturesMI(java.awt.Frame progressWindow)throws OperationException,SQLException{
        int totCat = cgm.totalCategories();
        int totPages = trpm.getNumber();
        Hashtable wordsInCategories[]=extractWordsInCategories();
        Hashtable temp[]=new Hashtable[totCat];
        Vector paroleTrovate = new Vector();
        for(int i=0;i<totCat;i++){
            Hashtable dizionarioCorrente=wordsInCategories[i];
            Hashtable temp2=new Hashtable();
            Enumeration k=dizionarioCorrente.keys();
            System.out.println(cgm.categoryName(i));
            while(k.hasMoreElements()){
                String w=(String)k.nextElement();
                if(!paroleTrovate.contains(w)){
                    paroleTrovate.addElement(w);
                    int num=pParolaPresente(w,wordsInCategories);
                    double pPresente=(double)num/(double)totPages;
                    double pAssente=(double)(totPages-num)/(double)totPages;
                    double mi=0;
                    if(pAssente!=0){
                        double sum1=0;
                        double sum2=0;
                        for(int j=0; j<totCat;j++){
                            double c1=pCategoriaParolaPresente(cgm.categoryName(j),w, wordsInCategories, num);
                            double c2=pCategoriaParolaAssente(cgm.categoryName(j),w, wordsInCategories, num);
                            if(c1!=0){sum1+=(c1*Math.log(c1));}
                            if(c2!=0){sum2+=(c2*Math.log(c2));}//zero probabilities are skipped to avoid NaN
                        }
                        // -ln(1/totCat) equals ln totCat. Example with 2 categories of 5 pages
                        // each, totPages 10, counts 3 and 1: num=4, pPresente 0.4, pAssente 0.6;
                        // c1 = 0.75 and 0.25 give sum1 ≈ -0.562; c2 = 2/6 and 4/6 give sum2 ≈
                        // -0.637; mi ≈ 0.693 - 0.225 - 0.382 ≈ 0.086.
                        mi=-Math.log(1/(double)totCat)+pPresente*(sum1)+(pAssente)*(sum2);
                    }
                    temp2.put(w,new Double(mi));
                }
            }
            temp[i] = temp2;
        }
        // Unlike extract, every word kept by sortDictionaries becomes a feature, up to
        // categoryDictionaryMaxSize per category, with no maxWordsPerCategoryAsFeatures cap.
        features.removeAllElements();
        Vector[] v= sortDictionaries(temp);
        for(int i=0;i<v.length;i++){
            Vector c=v[i];
            for(int j=0;j<c.size();j++){
                DoubleWeightedWord dw = (DoubleWeightedWord)c.elementAt(j);
                Feature w=new Feature(dw.getWord(),cgm.categoryName(i),dw.getWeight());
                features.addElement(w);
            }
        }
        db.putFeature(utente, features, "ef2", "HAmi");
        features.removeAllElements();
    	features=db.getFeature(utente);//reload the stored features
        totalFeatures=features.size();
        featuresExtracted=true;
        System.out.println("Features extracted");
        if(progressWindow!=null){
            progressWindow.hide();
        }
    }
    
    /**
     * A category without the word adds nothing; the sum is used by the caller as the count of
     * pages holding the word.
     */
    private int pParolaPresente(String w,Hashtable[] V){//somma le occorrenze della parola w in tutte le categorie
        int totCat=cgm.totalCategories();
        int occ=0;
        for(int j=0; j<totCat;j++){
            Hashtable dizionarioCorrente=V[j];
            Integer n = (Integer)dizionarioCorrente.get(w);
            if (n!=null){
                occ+=n.intValue();
            }
        }
        return occ;
    }
      
    /**
     * Share of the word's num occurrences that fall in the given category; the category is looked
     * up by name and then mapped back to its index.
     */
    private double pCategoriaParolaPresente(String categoria, String parola, Hashtable[] V,int num){
        Hashtable dizionarioCorrente = V[cgm.categoryIndex(categoria)];
        Integer n = (Integer)dizionarioCorrente.get(parola);//get one word, order doesn't matter
        int occ=0;
        if(n!=null){
            occ=n.intValue();
        }
        double pCategoriaParolaPresente=(double)occ/(double)num;
        return pCategoriaParolaPresente;
    }
    
    /**
     * The denominator counts pages without the word; the only caller reaches here only when
     * pAssente is non-zero, so it is non-zero too.
     */
    private double pCategoriaParolaAssente(String categoria, String parola, Hashtable[] V,int num){//contare il numero di parole presenti nel dizionario di categoria come positivi e contare il numero di pagine di quella categoria che non lo contiene
        Hashtable dizionarioCorrente = V[cgm.categoryIndex(categoria)];
        Integer n = (Integer)dizionarioCorrente.get(parola);//get one word, order doesn't matter
        int numPage[] = trpm.getTotPageInCategory();
        int occ=0;
        if(n!=null){
            occ=n.intValue();
        }
        double pCategoriaParolaAssente=(double)(numPage[cgm.categoryIndex(categoria)]-occ)/(double)(trpm.getNumber()-num);
        return pCategoriaParolaAssente;
    }
    /**
     * Chain: per-category counts, odds ratios, then dictionaries sorted and cut to
     * categoryDictionaryMaxSize, kept in dictionariesOfCategories for listDictionaryOM. Each
     * feature is labelled with the category's superclass from the store, not with the category
     * itself.
     */
    public void extractFeaturesOR(java.awt.Frame progressWindow)throws OperationException,SQLException{
        Hashtable wordsInCategories[] = new Hashtable[cgm.totalCategories()];
        Hashtable wordsORInCategories[]= new Hashtable[cgm.totalCategories()];
        wordsInCategories=extractWordsInCategories();
        wordsORInCategories=convertOccurenceToOR(wordsInCategories);
        dictionariesOfCategories=sortDictionaries(wordsORInCategories);
        
        features.removeAllElements();
        for(int i=0;i<cgm.totalCategories();i++){
            Vector category=dictionariesOfCategories[i];
            String padre=db.superClass(utente,cgm.categoryName(i));
            int n=0;
            // Same selection rule as extract: descending weight, duplicates skipped without
            // counting, at most maxWordsPerCategoryAsFeatures new words per category.
            for(int j=0;j<category.size() && n<maxWordsPerCategoryAsFeatures ;j++){
                    DoubleWeightedWord dw=(DoubleWeightedWord)category.elementAt(j);
                    dw.getWord();
                    boolean presente=false;
                    for(int k=0;k<features.size() && !presente;k++){
                            Feature f=(Feature)features.elementAt(k);
                            String sf=f.getFeature();
                            if(dw.getWord().equals(sf)){
                                    presente=true;
                            }
                    }
                    if(!presente){
                            Feature w=new Feature(dw.getWord(),padre,dw.getWeight());
                            features.addElement(w);
                            n++;
                    }
            }
        }
        db.putFeature(utente, features, "ef3", "HOdds");
        features.removeAllElements();
        features=db.getFeature(utente);//reload the stored features
        totalFeatures=features.size();
        featuresExtracted=true;
        System.out.println("Features extracted");
        System.err.println("Features extracted");
        if(progressWindow!=null){
            progressWindow.hide();
        }
    }
    
    /**
     * One table per category position; callers cast its values to Integer counts.
     */
    private Hashtable[] extractWordsInCategories() throws SQLException{
    	Hashtable dictionariesOfCategories[] = new Hashtable[cgm.totalCategories()];
        for(int i=0;i<cgm.totalCategories();i++){
            dictionariesOfCategories[i]=db.getWordsInCategory(utente,cgm.categoryName(i));
        }
        return dictionariesOfCategories;
    }
    
    public boolean getDictionariesExtracted(){return dictionariesExtracted;}
    
    /**
     * Throws ArrayIndexOutOfBoundsException when i is outside 0..size-1.
     */
    public String getFeature(int i){
        return ((Feature)features.elementAt(i)).getFeature();
    }
    
    /**
     * Returns the field's own Vector. An extraction first clears that object and then points the
     * field at the vector the store returns, so a reference held from before ends up empty.
     */
    public Vector getFeatures(){
        return features;
    }  
     /**
      * Keeps features whose category is a direct child of categoriaPadre, matched exactly through
      * the HashSet; a parent with no children returns an empty vector at once.
      */
     public Vector getFeatures(String categoriaPadre) throws Exception{
 	Vector toReturn = new Vector();
 	HashSet categorieFiglie=new HashSet(db.getCategories(utente, categoriaPadre));
 	if(categorieFiglie.isEmpty()) return toReturn;
 	for(int iFeat=0;iFeat<features.size();iFeat++){
 	    Feature feature=(Feature)features.elementAt(iFeat);
 	    if(categorieFiglie.contains(feature.getCategoria())){
 		toReturn.addElement(feature);
 	    }
 	}
 	return toReturn;
 }  
    /**
     * Matches the category ignoring case, then appends the features of every child depth-first;
     * recursion stops where the store lists no children.
     */
    public Vector getFeaturesWithSubCat(String categoria) throws Exception{
    	Vector toReturn=new Vector();
    	for(int iFeat=0;iFeat<features.size();iFeat++){
    	    Feature feature=(Feature)features.elementAt(iFeat);
    	    if(feature.getCategoria().equalsIgnoreCase(categoria)){
    		toReturn.addElement(feature);
    	    }
    	}
    	//and recurse over the subCategories
    	Vector categorie=db.getCategories(utente, categoria);
    	for(int iCat=0;iCat<categorie.size();iCat++){
    	    String categoriaFiglia=(String)categorie.elementAt(iCat);
    	    Vector subFeatures=getFeaturesWithSubCat(categoriaFiglia);
    	    toReturn.addAll(subFeatures);
    	}
    	return toReturn;
        }
    
    public int getMaxLengthTreshold(){return maxLengthTreshold;}
    
    public int getMinLengthTreshold(){return minLengthTreshold;}
    
    public int getTotalFeatures(){return totalFeatures;}
    
    /**
     * Requires extractDictionaries, since the category's index is applied to categoryDictionaries.
     */
    public Enumeration listDictionary(String category){
        Vector outputDictionary=new Vector();
        int i=cgm.categoryIndex(category);
        Vector categoryDictionary=(Vector)categoryDictionaries.elementAt(i);
        // spazi holds 21 spaces and substring(1,15-len) yields 14-len of them: "cat" gets 11
        // spaces, and a 14-character word gets none.
        String spazi="                     ";
        if(!((Vector)categoryDictionaries.elementAt(i)).isEmpty()){
            for(int j=0;j<categoryDictionary.size();j++){
                DoubleWeightedWord ww=(DoubleWeightedWord)categoryDictionary.elementAt(j);
                Double weight=new Double(ww.getWeight());
                String word=ww.getWord();
                if(word.length()>14){word=word.substring(0,14);}
                // Weights are shown as the dictionary holds them. Words are cut or padded to 14
                // columns.
                String itemListDictionary=word+spazi.substring(1,15-word.length())+weight.doubleValue();
                outputDictionary.addElement(itemListDictionary);
            }
        }
        return outputDictionary.elements();
    }
    
    /**
     * Reads dictionariesOfCategories, so it throws NullPointerException until extractFeaturesOR
     * has run; the words are also printed to standard output.
     */
    public Enumeration listDictionaryOM(String category){
        Vector outputDictionary=new Vector();
        int i=cgm.categoryIndex(category);
        System.out.println();
        System.out.print("categoria:"+category);
        Vector categoryDictionary=dictionariesOfCategories[i];
        // spazi holds 30 spaces and substring(1,20-len) yields 19-len of them, so each word plus
        // padding fills 19 columns: "apple" gets 14 spaces.
        String spazi="                              ";
        if(!categoryDictionary.isEmpty()){
            System.out.println("    -size: "+categoryDictionary.size());
            for(int j=0;j<categoryDictionary.size();j++){
                DoubleWeightedWord ww=(DoubleWeightedWord)categoryDictionary.elementAt(j);
                Double weight=new Double(ww.getWeight());
                String word=ww.getWord();
                System.out.println(word);
                if(word.length()>19){word=word.substring(0,19);}
                String itemListDictionary=word+spazi.substring(1,20-word.length())+weight.doubleValue();
                outputDictionary.addElement(itemListDictionary);
            }
        }
        return outputDictionary.elements();
    }

    /**
     * Returns only the feature words, in stored order, and prints the count.
     */
    public Enumeration listFeatures(){
        Vector outputDictionary=new Vector();
        System.out.println("Features Size:"+features.size());
        for(int j=0;j<features.size();j++){
            String word=((Feature)features.elementAt(j)).getFeature();
            outputDictionary.addElement(word);
        }
        return outputDictionary.elements();
    }

    /**
     * Turns each category's word-to-Double table into a Vector sorted by descending weight, by
     * insertion. The scan skips entries with strictly greater weight, so a new word goes before
     * earlier equal weights. Example: weights enumerated 2, 5, 3 give [2], [5,2], then [5,3,2].
     */
    private Vector[] sortDictionaries(Hashtable V[]){
        Vector sortedCategoryDictionaries[]=new Vector[cgm.totalCategories()];
        //builds, for each category, a Vector sorted by descending weight
        for(int i=0;i<cgm.totalCategories();i++){
            sortedCategoryDictionaries[i]=new Vector();
        }
        for(int i=0;i<cgm.totalCategories();i++){
            Vector sortedCategoryDictionary=new Vector();
            Hashtable categoryDictionary=V[i];
            Enumeration e=categoryDictionary.keys();
            while(e.hasMoreElements()){
                String word=(String)e.nextElement();
                Double weight=(Double)categoryDictionary.get(word);
                DoubleWeightedWord dw=new DoubleWeightedWord(word,weight.doubleValue());
                int j=0;
                boolean fine=false;
                while(j<sortedCategoryDictionary.size() && !fine ){
                    DoubleWeightedWord dw2=(DoubleWeightedWord)sortedCategoryDictionary.elementAt(j);
                    if(dw.getWeight()<dw2.getWeight()){
                        j++;
                    }else{
                        fine=true;
                    }
                }
                sortedCategoryDictionary.insertElementAt(dw,j);
            }
            //truncate the vector if it is bigger than categoryDictionaryMaxSize
            if(sortedCategoryDictionary.size()>categoryDictionaryMaxSize){
                sortedCategoryDictionary.setSize(categoryDictionaryMaxSize);
            }
            sortedCategoryDictionaries[i]=sortedCategoryDictionary;
        }
        return sortedCategoryDictionaries;
    }
    
    /**
     * Delegates the scoring to the store: initAMI first, then one extractAMI per category with
     * total pages and that category's training-page count, and commitAMI after the features are
     * built but before they are stored. It stores under the same tags as extractFeaturesMI, and
     * every sorted word becomes a feature.
     */
    public void extractFeaturesMI2(Frame progressWindow)throws sysaria.databanker.OperationException,SQLException{
        int totCat = cgm.totalCategories();
        int totPages = trpm.getNumber();
        System.out.println("numero di pagine e categorie: "+totPages+"  "+totCat);
        db.initAMI(utente);
        System.out.println("Inizializzazione effettuata");
        Hashtable temp[]=new Hashtable[totCat];
        for(int i=0;i<totCat;i++){
            String categoria=cgm.categoryName(i);
            // The per-category page count comes from the store's training pages, not from the page
            // tracker.
            int numDocPerCat=db.getTrainingPages(utente,categoria).size();
            System.out.println("Numero documenti per categoria: "+numDocPerCat);
            Hashtable temp2=db.extractAMI(utente,categoria,totPages,numDocPerCat);
            System.out.println("Vocabolario di categoria "+categoria+" estratto");
            temp[i] = temp2;
        }
        features.removeAllElements();
        Vector[] v= sortDictionaries(temp);
        for(int i=0;i<v.length;i++){
            Vector c=v[i];
            for(int j=0;j<c.size();j++){
                DoubleWeightedWord dw = (DoubleWeightedWord)c.elementAt(j);
                Feature w=new Feature(dw.getWord(),cgm.categoryName(i),dw.getWeight());
                features.addElement(w);
            }
        }
        db.commitAMI();
        db.putFeature(utente, features, "ef2", "HAmi");
        features.removeAllElements();
        features=db.getFeature(utente);//reload the stored features
        totalFeatures=features.size();
        System.out.println(totalFeatures);
        featuresExtracted=true;
        System.out.println("Features extracted");
        if(progressWindow!=null){
            progressWindow.hide();
        }
    }
    
    /**
     * Deletes the stored features before extracting, so a failure part-way leaves the store
     * without features. overLoad 3 lets each hierarchical dictionary hold up to three times
     * categoryDictionaryMaxSize words: a limit of 100 allows 300. Results are stored under the
     * same tags extract uses.
     */
    public void hierarchyExtract() throws Exception{
 	features.removeAllElements();
 	db.deleteFeature(utente);
 	
 	System.out.println("Creating hashtables ... this could take a lot of time!");
 	hierarchyPrepareExtraction();
 	System.out.println("Hashtables created!");
 	features=hierarchyExtractRecursive("UNKNOWN", 3);
 	System.out.println("Features extracted.");
 	db.putFeature(utente, features, "ef1", "HMaxTF");
 	dictionariesExtracted=true;
 	features.removeAllElements();
 	features=db.getFeature(utente);//reload the stored features
    totalFeatures=features.size();
    featuresExtracted=true;
         }
    /**
     * Resets all four hierarchical tables and loads each category's tokens with their weights and
     * original order. categoryDictionaries becomes one null slot per category, so extract and
     * listDictionary cannot use it until extractDictionaries runs again.
     */
    private void hierarchyPrepareExtraction() throws Exception{
 	tabellaFeature=new Hashtable();
 	tabellaDizionariCategorie=new Hashtable();
 	categoryDictionaries=new Vector(cgm.totalCategories());
 	tabellaSequenzeFeature=new Hashtable();
 	tabellaSequenzeDizionari=new Hashtable();
 	for(int i=0;i<cgm.totalCategories();i++){
 	    categoryDictionaries.addElement(null);
 	}
 	Vector categorie=db.hierSubClasses(utente,"UNKNOWN");
 	// The loop starts at the second entry returned by hierSubClasses, so the first entry gets no
 	// token table.
 	for(int iCat=1;iCat<categorie.size();iCat++){
 	    String categoria=(String)categorie.elementAt(iCat);
 	    System.out.print("Creating hashtable of category "+categoria+" ... ");
 	    Vector v=db.getTokensCategoria(utente,categoria);
 	    Vector s=new Vector();
 	    Hashtable h=new Hashtable();
 	    for(int iFeat=0;iFeat<v.size();iFeat++){
 		DoubleWeightedWord DWW=(DoubleWeightedWord)v.elementAt(iFeat);
 		h.put(DWW.getWord(),new Double(DWW.getWeight()));
 		s.addElement(DWW.getWord());
 	    }
 	    tabellaFeature.put(categoria,h);
 	    tabellaSequenzeFeature.put(categoria,s);
 	    System.out.println("done.");
 	}
        }
    /**
     * Pre-order walk: builds a merged dictionary for each child of categoriaPadre, turns them into
     * DoubleWeightedWord vectors in dictionary order, extracts features among these siblings, then
     * appends the features of each child's own subtree. A category with no children contributes
     * nothing.
     */
    private Vector hierarchyExtractRecursive(String categoriaPadre, int overLoad) throws Exception{
 	//it returns all the extracted features for that father category
 	//first the recursive check:
 	Vector categorie=db.getCategories(utente,categoriaPadre);
 	if(categorie.size()==0){
 	    return new Vector();
 	}
 	//if reached this point the category has subcategories
 	//extract dictionaries for subcategories:
 	for(int iCat=0;iCat<categorie.size();iCat++){
 	    String categoria=(String)categorie.elementAt(iCat);
 	    hierarchyExtractDictionaries(categoria,overLoad);
 	}
 	System.out.println("Dictionaries for level "+categoriaPadre+" extracted.");
 	//creates the internal table of dictionaries
 	Vector dizionariCategorie=new Vector();
 	for(int iCat=0;iCat<categorie.size();iCat++){
 	    String categoria=(String)categorie.elementAt(iCat);
 	    Vector sequenzaDizionario=(Vector)tabellaSequenzeDizionari.get(categoria);
 	    Hashtable dizionario=(Hashtable)tabellaDizionariCategorie.get(categoria);
 	    Vector seqDWW=new Vector();
 	    for(int iFeat=0;iFeat<sequenzaDizionario.size();iFeat++){
 		String word=(String)sequenzaDizionario.elementAt(iFeat);
 		// Every word in a dictionary sequence was also put into the matching dictionary table, so
 		// the lookup finds a weight.
 		double weight=((Double)dizionario.get(word)).doubleValue();
 		seqDWW.addElement(new DoubleWeightedWord(word,weight));
 	    }
 	    dizionariCategorie.addElement(seqDWW);
 	}
 	//extract features from the dictionaries
 	Vector featuresEstratte=hierarchyExtractFeatures(categorie,dizionariCategorie);
 	//recursively all features from subdirectory
 	for(int iCat=0;iCat<categorie.size();iCat++){
 	    String categoria=(String)categorie.elementAt(iCat);
 	    featuresEstratte.addAll(hierarchyExtractRecursive(categoria, overLoad));
 	}
 	return featuresEstratte;
         }
    /**
     * A category without subclasses copies the first categoryDictionaryMaxSize·overLoad words of
     * its own token list. Otherwise the subclasses' token lists are merged by always taking the
     * highest current weight, with ties going to the lowest index. Example: lists A [5,2] and B
     * [4,3] are taken as A5, B4, B3, A2.
     */
    private void hierarchyExtractDictionaries(String categoriaPadre, int overLoad) throws Exception{
 	System.out.println("Extracting category dictionary "+categoriaPadre+".");
 	Vector categorie=new Vector(db.hierSubClasses(utente,categoriaPadre));
 	if(categorie.size()==0){
 	    //le features della categoria sono già estratte, quindi basta duplicarle!
 	    Hashtable features=(Hashtable)tabellaFeature.get(categoriaPadre);
 	    Vector    sequenza=(Vector)tabellaSequenzeFeature.get(categoriaPadre);
 	    Hashtable dizionario=new Hashtable();
 	    Vector    sequenzaDizionario=new Vector();
 	    for(int iFeat=0;iFeat<sequenza.size() && iFeat< (categoryDictionaryMaxSize*overLoad) ;iFeat++){
 		String  word=(String)sequenza.elementAt(iFeat);
 		double weight=((Double)features.get(word)).doubleValue();
 		dizionario.put(word,new Double(weight));
 		sequenzaDizionario.addElement(word);
 	    }
 	    tabellaDizionariCategorie.put(categoriaPadre,dizionario);
 	    tabellaSequenzeDizionari.put(categoriaPadre,sequenzaDizionario);
 	    return;
 	}
 	Vector categorieFinali=new Vector();
 	for(int iCat=0;iCat<categorie.size();iCat++){
 	    String categoria=(String)categorie.elementAt(iCat);
 	    categorieFinali.addElement(categoria);
 	}
 	Hashtable dizionario=new Hashtable();
 	Vector sequenzaDizionario=new Vector();
 	int[] indici=new int[categorieFinali.size()];
 	boolean qualcunoPieno=false;
 	// Stops at the first subclass with tokens; the remaining cursors are already 0, as Java
 	// initialises int arrays.
 	for(int iCat=0;iCat<indici.length && !qualcunoPieno;iCat++){
 	    indici[iCat]=0;
 	    String categoria=(String)categorieFinali.elementAt(iCat);
 	    Vector sequenza=(Vector)tabellaSequenzeFeature.get(categoria);
 	    qualcunoPieno=(indici[iCat]<sequenza.size());
 	}
         
 	int iFeat=0;
 	HashSet words=new HashSet();
 	while(qualcunoPieno){
 	    qualcunoPieno=false;
 	    int iMaxCategoria=0;
 	    String maxCategoria=null;
 	    Vector sequenzaMaxCategoria=null;
 	    //find the best category:
 	    while(!qualcunoPieno && iMaxCategoria<indici.length){
 		maxCategoria=(String)categorieFinali.elementAt(iMaxCategoria);
 		sequenzaMaxCategoria=(Vector)tabellaSequenzeFeature.get(maxCategoria);
 		if(indici[iMaxCategoria]<sequenzaMaxCategoria.size()){
 		    qualcunoPieno=true;
 		}else{
 		    iMaxCategoria++;
 		}
 	    }
 	    if(!qualcunoPieno) break;
 	    String maxDWW_word=(String)sequenzaMaxCategoria.elementAt(indici[iMaxCategoria]);
 	    double maxDWW_weight=((Double)((Hashtable)tabellaFeature.get(maxCategoria)).get(maxDWW_word)).doubleValue();
 	    for(int iCat=1;iCat<categorieFinali.size();iCat++){
 		String selCategoria=(String)categorieFinali.elementAt(iCat);
 		Vector sequenzaSelCategoria=(Vector)tabellaSequenzeFeature.get(selCategoria);
 		if(indici[iCat]<sequenzaSelCategoria.size()){
 		    String selDWW_word=(String)sequenzaSelCategoria.elementAt(indici[iCat]);
 		    double selDWW_weight=((Double)((Hashtable)tabellaFeature.get(selCategoria)).get(selDWW_word)).doubleValue();
 		    if(selDWW_weight>maxDWW_weight){
 			iMaxCategoria=iCat;
 			maxCategoria=selCategoria;
 			maxDWW_weight=selDWW_weight;
 			maxDWW_word=selDWW_word;
 		    }
 		}
 	    }
 	    // The table receives every merged word, and a later pick overwrites its weight; the
 	    // ordered sequence takes only the first occurrence of each word, up to the size cap. The
 	    // loop keeps running after the cap until every cursor is exhausted.
 	    dizionario.put(maxDWW_word,new Double(maxDWW_weight));
 	    if(!words.contains(maxDWW_word) && iFeat < (categoryDictionaryMaxSize*overLoad) ){
 		sequenzaDizionario.addElement(maxDWW_word);
 		words.add(maxDWW_word);
 		iFeat++;
         }
 	    indici[iMaxCategoria]++;
 	}
 	tabellaDizionariCategorie.put(categoriaPadre,dizionario);
 	tabellaSequenzeDizionari.put(categoriaPadre,sequenzaDizionario);
     }
    /**
     * The local features and categoryDictionaries shadow the fields, which stay untouched. Weights
     * become tf·(1/df)² with df counted over these sibling dictionaries only, followed by the same
     * descending bubble sort as extract.
     */
    private Vector hierarchyExtractFeatures(Vector categorie,Vector categoryDictionaries) throws OperationException,SQLException{
 	Vector features=new Vector();
 	for(int i=0;i<categoryDictionaries.size();i++){
 	    Vector categoryDictionary=(Vector) categoryDictionaries.elementAt(i);
 	    for(int j=0;j<categoryDictionary.size();j++){
 		DoubleWeightedWord ww=(DoubleWeightedWord) categoryDictionary.elementAt(j);
 		String word=ww.getWord();
 		double tf=ww.getWeight();//this is term frequency
 		double df=CategoryFrequency(word,categoryDictionaries);
 		double tfidf=tf*Math.pow((1/df),2);
 		DoubleWeightedWord ww2=new DoubleWeightedWord(word,tfidf);
 		categoryDictionary.setElementAt(ww2,j);
 	    }
 	    //sort the categoryDictionary
 	    boolean scambi=true;
 	    for(int j=0;j<categoryDictionary.size()-1 && scambi;j++){
 		scambi=false;
 		for(int k=1;k<categoryDictionary.size()-j;k++){
 		    DoubleWeightedWord ww1=(DoubleWeightedWord) categoryDictionary.elementAt(k-1);
 		    DoubleWeightedWord ww2=(DoubleWeightedWord) categoryDictionary.elementAt(k);
 		    if(ww1.getWeight()<ww2.getWeight()){
 			categoryDictionary.setElementAt(ww2,k-1);
 			categoryDictionary.setElementAt(ww1,k);
 			scambi=true;
 		    }
 		}
 	    }
 	    categoryDictionaries.setElementAt(categoryDictionary,i);
 	    
         }
 	//create features from the dictionary
        features.removeAllElements();
 	// hFeatures makes each word a feature at most once per call, for the first sibling whose top
 	// words include it.
 	HashSet hFeatures=new HashSet();
 	for(int i=0;i<categoryDictionaries.size();i++){
 	    Vector categoryDictionary=(Vector)categoryDictionaries.elementAt(i);
 	    String categoria=(String)categorie.elementAt(i);
 	    int n=0;
 	    for(int j=0;j<categoryDictionary.size() && n<maxWordsPerCategoryAsFeatures ;j++){
 		DoubleWeightedWord ww=(DoubleWeightedWord)categoryDictionary.elementAt(j);
 		if(!hFeatures.contains(ww.getWord())){
 		    Feature w=new Feature(ww.getWord(),categoria,ww.getWeight());
 		    features.addElement(w);
 		    hFeatures.add(ww.getWord());
 		    n++;
 		}
 	    }
             }
 	//clean the internal dictionaries
 	for(int iCat=0;iCat<categorie.size();iCat++){
 	    String categoria=(String)categorie.elementAt(iCat);
 	    Hashtable dizionarioCompleto=(Hashtable)tabellaDizionariCategorie.get(categoria);
 	    Hashtable dizionarioEpurato=new Hashtable();
 	    Iterator itFeatures=hFeatures.iterator();
 	    while(itFeatures.hasNext()){
 		String token=(String)itFeatures.next();
 		double weight=0.0;
 		if(dizionarioCompleto.containsKey(token)){
 		    weight=((Double)dizionarioCompleto.get(token)).doubleValue();
                 }
 		dizionarioEpurato.put(token,new Double(weight));
 	    }
 	    tabellaDizionariCategorie.put(categoria,dizionarioEpurato);
 	}
 	return features;
 	
     }
    
}
