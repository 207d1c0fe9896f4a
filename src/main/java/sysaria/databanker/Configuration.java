package sysaria.databanker;

/**
 * Configuration class
 * Contiene i parametri di configurazione dell'applicazione per ciascun utente
 *
 */
public class Configuration {

    // Attributes
    private String login; // login utente
    /**
     * Stored as given; nothing in this class checks that the path exists.
     */
    private String pathPreferredBrowser; // path del browser preferenziale da utilizzare per la visualizzazione dei documenti
    private int minTokensThreshold; // soglia di raccolta dei token
    /**
     * Each threshold is 0 until its setter runs, and no setter checks that this minimum stays at
     * or below maxLengthThreshold.
     */
    private int minLengthThreshold; // soglia minima di lunghezza dei token che possono essere considerati
    private int maxLengthThreshold; // soglia massima di lunghezza dei token che possono essere considerati
    private int maxWordsPerCategoryAsFeatures; // numero massimo di parole per categoria usate come feature
    private int categoryDictionaryMaxSize; // dimensione massima per i dizionari relativi alle categorie
    private int representationType; // tipo di rappresentazione da utilizzare per i dizionari
    private int nroSessione; // numero della sessione corrente
    private int stato; // stato di usabilita' dell'applicazione in base alle operazioni svolte dall'utente
    /**
     * kFactor is 0 until set, and nothing here keeps it positive.
     */
    private int kFactor; // numero di esempi piu' vicini da considerare rispetto all'esempio corrente (fattore k per il kNN)
    private int itemToShow; // numero di elementi da visualizzare
    private String host; // hostname del server
    /**
     * Kept as a String, so no numeric check happens here; any parsing is left to whoever reads the
     * value.
     */
    private String porta; // porta del server
    private String modoEstrazione; // modalita' di estrazione delle features utilizzata
    /**
     * In the usual F-beta score, beta above 1 weighs recall more than precision and 1 weighs them
     * equally; it is 0.0 until set.
     */
    private double fScoreBeta; // valore del parametro di bilanciamento beta per l'F-Score
    private boolean usaThresholding; // considerare l'utilizzo dei thresholds
    private boolean usaReiezione; // considerare l'utilizzo della reiezione
    private boolean usaFlatMode; // considerare l'utilizzo della modalita' flat
    private boolean usaHierFeatureSets; // considerare l'utilizzo di insiemi gerarchici di feature (categoria-specifici)
    private boolean usaSottoCategorie; // considerare l'utilizzo delle sottocategorie
    private boolean salvaMedie; // salvare le medie nelle statistiche di esecuzione
    private boolean salvaCategorie; // salvare i risultati per ciascuna categoria
    private int nPunti; // numero di punti da cui e' costituita la curva di apprendimento

    /**
     * Costruttore della classe
     *
     * @param login login utente
     */
    public Configuration(String login) {

        // The login is set only here and has no setter, so it stays fixed for the life of the
        // object.
        this.login = login;
        // These two match the Java defaults already; every field not assigned here starts as null,
        // 0, 0.0 or false until its setter is called.
        usaFlatMode = false;
        usaHierFeatureSets = false;
    }

    public String getLogin() {
        return login;
    }

    public String getPathPreferredBrowser() {
        return pathPreferredBrowser;
    }

    public int getMinTokensThreshold() {
        return minTokensThreshold;
    }

    public int getMinLengthThreshold() {
        return minLengthThreshold;
    }

    public int getMaxLengthThreshold() {
        return maxLengthThreshold;
    }

    public int getMaxWordsPerCategoryAsFeatures() {
        return maxWordsPerCategoryAsFeatures;
    }

    public int getCategoryDictionaryMaxSize() {
        return categoryDictionaryMaxSize;
    }

    public int getRepresentationType() {
        return representationType;
    }

    public int getNroSessione() {
        return nroSessione;
    }

    public int getStato() {
        return stato;
    }

    public int getKFactor() {
        return kFactor;
    }

    public int getItemToShow() {
        return itemToShow;
    }

    public String getHost() {
        return host;
    }

    public String getPorta() {
        return porta;
    }

    public String getModoEstrazione() {
        return modoEstrazione;
    }

    public double getFScoreBeta() {
        return fScoreBeta;
    }

    public boolean getUsaThresholding() {
        return usaThresholding;
    }

    public boolean getUsaReiezione() {
        return usaReiezione;
    }

    public boolean getUsaSottoCategorie() {
        return usaSottoCategorie;
    }

    public boolean getUsaFlatMode() {
        return usaFlatMode;
    }

    public boolean getUsaHierFeatureSets() {
        return usaHierFeatureSets;
    }

    public boolean getSalvaMedie() {
        return salvaMedie;
    }

    public boolean getSalvaCategorie() {
        return salvaCategorie;
    }

    public int getNPunti() {
        return nPunti;
    }

    /**
     * Setters store the value as given, with no null or range check.
     */
    public void setPathPreferredBrowser(String pathPB) {
        pathPreferredBrowser = pathPB;
    }

    public void setMinTokensThreshold(int tt) {
        minTokensThreshold = tt;
    }

    public void setMinLengthThreshold(int lt) {
        minLengthThreshold = lt;
    }
    
    public void setMaxLengthThreshold(int lt) {
        maxLengthThreshold = lt;
    }

    public void setMaxWordsPerCategoryAsFeatures(int mw) {
        maxWordsPerCategoryAsFeatures = mw;
    }

    public void setCategoryDictionaryMaxSize(int cdms) {
        categoryDictionaryMaxSize = cdms;
    }

    public void setRepresentationType(int repr) {
        representationType = repr;
    }
    
    public void setNroSessione(int ns) {
        nroSessione = ns;
    }

    public void setStato(int st) {
        stato = st;
    }

    public void setKFactor(int k) {
        kFactor = k;
    }

    public void setItemToShow(int its) {
        itemToShow = its;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPorta(String porta) {
        this.porta = porta;
    }

    public void setModoEstrazione(String mer) {
        modoEstrazione = mer;
    }

    public void setFScoreBeta(double fsb) {
        fScoreBeta = fsb;
    }

    public void setUsaThresholding(boolean ut) {
        usaThresholding = ut;
    }

    public void setUsaReiezione(boolean ur) {
        usaReiezione = ur;
    }

    public void setUsaSottoCategorie(boolean uss) {
        usaSottoCategorie = uss;
    }

    public void setUsaFlatMode(boolean ufm) {
        usaFlatMode = ufm;
    }

    public void setUsaHierFeatureSets(boolean uhfs) {
        usaHierFeatureSets = uhfs;
    }

    public void setSalvaMedie(boolean sm) {
        salvaMedie = sm;
    }
    
    public void setSalvaCategorie(boolean sc) {
        salvaCategorie = sc;
    }

    public void setNPunti(int np) {
        nPunti = np;
    }

    /**
     * One "name: value" line per field, each ending in a newline; unset strings print as null. Add
     * a line here whenever a field is added.
     */
    public String toString() {
        StringBuffer strConfig = new StringBuffer();
        strConfig.append("Configuration for " + login + "\n");
        strConfig.append("pathPreferredBrowser: " + pathPreferredBrowser + "\n");
        strConfig.append("minTokensThreshold: " + minTokensThreshold + "\n");
        strConfig.append("minLengthThreshold: " + minLengthThreshold + "\n");
        strConfig.append("maxLengthThreshold: " + maxLengthThreshold + "\n");
        strConfig.append("maxWordsPerCategoryAsFeatures: " + maxWordsPerCategoryAsFeatures + "\n");
        strConfig.append("categoryDictionaryMaxSize: " + categoryDictionaryMaxSize + "\n");
        strConfig.append("representationType: " + representationType + "\n");
        strConfig.append("nroSessione: " + nroSessione + "\n");
        strConfig.append("stato: " + stato + "\n");
        strConfig.append("kFactor: " + kFactor + "\n");
        strConfig.append("itemToShow: " + itemToShow + "\n");
        strConfig.append("host: " + host + "\n");
        strConfig.append("porta: " + porta + "\n");
        strConfig.append("modoEstrazione: " + modoEstrazione + "\n");
        strConfig.append("fScoreBeta: " + fScoreBeta + "\n");
        strConfig.append("usaThresholding: " + usaThresholding + "\n");
        strConfig.append("usaReiezione: " + usaReiezione + "\n");
        strConfig.append("usaFlatMode: " + usaFlatMode + "\n");
        strConfig.append("usaHierFeatureSets: " + usaHierFeatureSets + "\n");
        strConfig.append("usaSottoCategorie: " + usaSottoCategorie + "\n");
        strConfig.append("salvaMedie: " + salvaMedie + "\n");
        strConfig.append("salvaCategorie: " + salvaCategorie + "\n");
        strConfig.append("nPunti: " + nPunti + "\n");
        return strConfig.toString();
    }
}
