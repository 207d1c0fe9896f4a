/*
 * Modal AWT dialog that lets a user run one of three feature-extraction methods over their
 * training pages, clear the stored features, and browse features by category. Button clicks and
 * list selections all arrive through handleEvent. Each extract branch asks the databanker's
 * automaton for a state transition and then extracts only while the clear button is disabled. It
 * then refreshes the features list and the title. The extractor field is shared by every method
 * that fills a list, so each extraction replaces it for the lists to reflect the new results.
 */
package sysaria.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.sql.SQLException;
import java.sql.Time;
import java.util.HashSet;
import java.util.Vector;

import sysaria.core.Feature;
import sysaria.core.CategoriesManager;
import sysaria.core.FeaturesManager;
import sysaria.core.TrainingPagesManager;
import sysaria.databanker.Databanker;
import sysaria.newcore.CAverageMutualInformationExtractor;
import sysaria.newcore.CExtractor;
import sysaria.newcore.CMaxTfExtractor;

public class ExtractFeaturesDialog extends java.awt.Dialog {
    private Frame parent;
    private Button extractHMaxTFButton;
    private Button extractHAMIButton;
    private Button extractHORButton;
    private Button clearButton;
    private Button cancelButton;
    private Checkbox enStemm;
    private Checkbox enStopwords;
    private Checkbox enHTMLEmphasis;
    private TextField totWords;
    private Checkbox TFIDF;
    private Checkbox mostCommon;
    private Checkbox lessCommon;
    private Checkbox random;
    private TextField totTFIDF;
    private TextField totMostCommon;
    private TextField totLessCommon;
    private TextField totRandom;
    private List featuresList;
    private List categoriesList;
    private List dictionaryList;
    private Frame progressWindow;
    private Databanker db;
    private String utente;
    /**
     * Shared source read by setupFeaturesList and setupDictionaryList; created in the constructor,
     * replaced by each extraction branch and cleared by the Clear features branch.
     */
    private CExtractor extractor;
    private String currentCategory;
    /**
     * Set by the HAMI and HOR branches to mark which of the two ran last; the HMaxTF branch leaves
     * both flags unchanged.
     */
    private boolean MI=false;
    private boolean OR=false;
    private StampaErrore2 se;
    private String titolo = "Extract features from training pages";
    /**
     * Timing text of the last extraction, overwritten in the finally block of each extract branch.
     */
    private String report = "";
    /**
     * Wall-clock start and end stamped around the extraction work for the timing report.
     */
    private Time inizio;
    private Time fine;

    
    public ExtractFeaturesDialog(Frame parent, Frame progressWindow, Databanker db, String utente) {
        super(parent, "Extract features from training pages", true);
        
        this.parent = parent;
        this.db = db;
        this.utente = utente;
        try {
            // The stored mode string is mapped to a title suffix; null, or any value other than
            // the three known codes, yields the no-features suffix.
            String modo = db.getFeatureMode(utente);
            // The extractor is built before the mode is examined so that setupFeaturesList, called
            // later in this constructor, has an extractor to read from.
            extractor = new CMaxTfExtractor( utente, db);
            
            if (modo != null)
            {
                if (modo.equals("HMaxTF"))
                    modo = " - (Feature extracted by HMaxTF-PF^2-ICF)";
                else
                    if(modo.equals("HAmi"))
                        modo = " - (Feature extracted by Average Mutal Information)";
                    else
                        if (modo.equals("HOdds"))
                            modo = " - (Feature extracted by Odds Ratio)";
                        else
                            modo = " (No Feature Extracted)";
            } else
                modo = " (No Feature Extracted)";
            setTitle(titolo +modo);
        } catch (Exception ex) {
            // A failure here only reports the error; construction carries on, and the title keeps
            // the text passed to super.
            new StampaErrore(parent, "ExtractFeaturesDialog", ex.getMessage());
        }
        
        extractHMaxTFButton = new Button("Extract features by HMaxTF");
        extractHAMIButton = new Button("Extract features by HAMI");
        extractHORButton = new Button("Extract features by HOR");
        clearButton = new Button("Clear features");
        cancelButton = new Button("Cancel");
        
        //Button settings
        try {
            // Enabled only when the user already has features; if the check throws, the button
            // keeps AWT's default enabled state, so extraction is refused until Clear features is
            // used.
            clearButton.setEnabled(db.existFeature(utente));
        } catch (Exception e) {}
        
        Panel controlPanel = new Panel(new BorderLayout());
        Panel buttonPanel=new Panel(new FlowLayout());
        
        buttonPanel.add(extractHMaxTFButton);
        buttonPanel.add(extractHAMIButton);
        buttonPanel.add(extractHORButton);
        Panel commandPanel =new Panel(new FlowLayout());
        commandPanel.add(clearButton);
        commandPanel.add(cancelButton);
        controlPanel.add("North", buttonPanel);
        controlPanel.add("South", commandPanel);
        
        // featuresList
        featuresList = new List(12, false);
        featuresList.setForeground(Color.black);
        featuresList.setBackground(Color.white);
        featuresList.setFont(new Font("Courier", Font.PLAIN, 12));
        Label featuresLabel = new Label("Features");
        Panel listPanel = new Panel();
        listPanel.setLayout(new BorderLayout());
        listPanel.add("North", featuresLabel);
        listPanel.add("Center", featuresList);
        
        // checkbox & textfield
        enStemm      = new Checkbox("Enable stemming");
        enStopwords  = new Checkbox("Enable stopwords");
        enHTMLEmphasis = new Checkbox("Enable HTML emphasis");
        totWords = new TextField("100", 4);
        TFIDF        = new Checkbox("TFIDF ");
        TFIDF.setState(true);
        mostCommon   = new Checkbox("Most common words ");
        lessCommon   = new Checkbox("Less common words ");
        random       = new Checkbox("Random words ");
        totTFIDF       = new TextField("100");
        totMostCommon  = new TextField("0");
        // Only the TFIDF row starts checked, with a count of 100; the other count fields start at
        // 0 and disabled.
        totMostCommon.setEnabled(false);
        totLessCommon  = new TextField("0");
        totLessCommon.setEnabled(false);
        totRandom      = new TextField("0");
        totRandom.setEnabled(false);
        
        
        Panel checkPanel = new Panel();
        // Eight rows: three option checkboxes, the total-words row, and four method rows that each
        // pair a checkbox with its count field.
        checkPanel.setLayout(new GridLayout(8, 1));
        checkPanel.add(enStemm);
        checkPanel.add(enStopwords);
        checkPanel.add(enHTMLEmphasis);
        Panel totWordsPanel = new Panel();
        totWordsPanel.setLayout(new GridLayout(1, 2));
        totWordsPanel.add(new Label("Total words: "));
        totWordsPanel.add(totWords);
        checkPanel.add(totWordsPanel);
        Panel tfidfPanel = new Panel();
        tfidfPanel.setLayout(new GridLayout(1, 2));
        tfidfPanel.add(TFIDF);
        tfidfPanel.add(totTFIDF);
        checkPanel.add(tfidfPanel);
        Panel mostPanel = new Panel();
        mostPanel.setLayout(new GridLayout(1, 2));
        mostPanel.add(mostCommon);
        mostPanel.add(totMostCommon);
        checkPanel.add(mostPanel);
        Panel lessPanel = new Panel();
        lessPanel.setLayout(new GridLayout(1, 2));
        lessPanel.add(lessCommon);
        lessPanel.add(totLessCommon);
        checkPanel.add(lessPanel);
        Panel randomPanel = new Panel();
        randomPanel.setLayout(new GridLayout(1, 2));
        randomPanel.add(random);
        randomPanel.add(totRandom);
        checkPanel.add(randomPanel);
        
        // list for categories
        Panel categoriesPanel = new Panel();
        categoriesPanel.setLayout(new BorderLayout());
        categoriesList = new List(10, false);
        categoriesList.setForeground(Color.black);
        categoriesList.setBackground(Color.white);
        categoriesList.setFont(new Font("Courier", Font.PLAIN, 12));
        categoriesPanel.add("North", new Label("Categories"));
        categoriesPanel.add("Center", categoriesList);
        
        // list for words in the categories
        Panel dictionaryPanel = new Panel();
        dictionaryPanel.setLayout(new BorderLayout());
        dictionaryList = new List(10, false);
        dictionaryList.setForeground(Color.black);
        dictionaryList.setBackground(Color.white);
        dictionaryList.setFont(new Font("Courier", Font.PLAIN, 12));
        dictionaryPanel.add("North", new Label("Category words"));
        dictionaryPanel.add("Center", dictionaryList);
        
        
        Panel centerPanel = new Panel();
        // Four equal columns, left to right: options, categories, words of the selected category,
        // and the features list.
        centerPanel.setLayout(new GridLayout(1, 4));
        
        centerPanel.add(checkPanel);
        centerPanel.add(categoriesPanel);
        centerPanel.add(dictionaryPanel);
        centerPanel.add(listPanel);
        
        Panel northPanel=new Panel();
        northPanel.add(new Label(""));
        add("North", northPanel);
        add("Center", centerPanel);
        add("South", controlPanel);
        
        // The size is set before centering because the centering below reads getSize.
        setSize(800, 550);
        this.progressWindow = progressWindow;
        
        setupFeaturesList();
        setupCategoriesList();
        
        //centro
        Toolkit t = parent.getToolkit();
        int scw = t.getScreenSize().width;
        int sch = t.getScreenSize().height;
        int w = getSize().width;
        int h = getSize().height;
        // Example: on a 1280x1024 screen the 800x550 dialog is placed at 640-400=240 and
        // 512-275=237.
        setLocation(scw / 2 - w / 2, sch / 2 - h / 2);
        setResizable(true);
        // Since the dialog is modal, this call goes through the overridden show and does not
        // return until the dialog is hidden, so the constructor itself blocks while the user
        // works.
        setVisible(true);
    }
    
    
    /**
     * Uses the AWT 1.0 event model: returning true marks the event handled and false lets it
     * propagate. Button actions are told apart by evt.arg, the button's label, so the strings
     * compared here must match the labels given in the constructor.
     */
    public boolean handleEvent(Event evt) {
        if (evt.id == Event.WINDOW_DESTROY) {
            // Closing the window only hides it, so the same instance keeps its state and can be
            // shown again.
            hide();
            return true;
        } else if (evt.id == Event.ACTION_EVENT && evt.target instanceof Button) {
            if (evt.arg.equals("Extract features by HMaxTF")) // extract HMaxTF
            {
                // The progress window stays up for the whole branch and is hidden in finally,
                // whether the extraction ran, was refused or threw.
                progressWindow.show();
                try {
                    // The state transition is requested before the clearButton check, so it runs
                    // even when extraction is then refused. If it throws, the catch below handles
                    // it and no extraction runs; the start time is set first for the report.
                    inizio = new Time(System.currentTimeMillis());
                    db.getAutoma().Transizione("ef1");
                    if(!clearButton.isEnabled())
                    {
       			//La clearButton disabilitata sta a significare che le features non sono state ancora estratte
                        // quindi ho il consenso a fare l'estrazione
                        extractor = new CMaxTfExtractor(utente, db);
                        // The clear button, the features list and the title are updated only after
                        // run returns.
                        extractor.run();

                        // Enabling the clear button records that features now exist, which blocks
                        // every extract button until they are cleared.
                        clearButton.setEnabled(true);
                        setupFeaturesList();
                        String modo = " - (Feature extracted by HMaxTF-PF^2-ICF)";
                        setTitle(titolo +modo);
                    }
                    else
                    {
                        //In questo caso le feature gia' sono state estratte
                        new StampaErrore(parent, "ExtractFeaturesDialog", "Cancellare prima le feature\nprecedentemente estratte");
                    }
                } catch (Exception s) {
                    // If the user does not confirm the error dialog, the whole extraction dialog
                    // is hidden.
                    se =new StampaErrore2(parent, "extract", "Exception:\t\t\t\n" + s.getMessage(), db);
                    if (!se.validato())
                        setVisible(false);
                } finally {
                    fine = new Time(System.currentTimeMillis());
                    // Overwrites any earlier report; this also runs after a refused or failed
                    // extraction, so the times then cover only the transition and the check.
                    report = "Extract features\n\t" + "inizio: " + inizio.toString() + " fine: " + fine.toString();
                    System.out.println(report);
                    progressWindow.hide();
                }
                // Only the HMaxTF branch appends this second timing line after the finally block;
                // the other branches keep only the finally text.
                report += "\nExtract features\n" + "inizio: " + inizio.toString() + "fine: " + fine.toString();
                
                return true;
            }
            else if (evt.arg.equals("Extract features by HAMI")) // extract HAMI
            {
                progressWindow.show();
                try {
                    inizio = new Time(System.currentTimeMillis());
                    db.getAutoma().Transizione("ef2");
                    
                    if(!clearButton.isEnabled())
                    {
                        extractor = new CAverageMutualInformationExtractor( utente, db);
                        extractor.run();
                        // The flags are set only after run returns, so a failed AMI extraction
                        // leaves them as they were.
                        MI = true; OR = false;
                        clearButton.setEnabled(true);
                        setupFeaturesList();
                        String modo = " - (Feature extracted by HAverageMutalInformation)";
                        setTitle(titolo +modo);
                    }
                    else
                    {
                        //In questo caso le feature gia' sono state estratte
                        new StampaErrore(parent, "ExtractFeaturesDialog", "Cancellare prima le feature\nprecedentemente estratte");
                    }
                } catch (Exception s) {
                    se = new StampaErrore2(parent,"extract","Exception:\n" + s.getMessage(),db);
                    if (!se.validato())
                        setVisible(false);
                } finally {
                    fine = new Time(System.currentTimeMillis());
                    report = "Extract features by AMI\n\t" + "inizio: " + inizio.toString() + " fine: " + fine.toString();
                    System.out.println(report);
                    progressWindow.hide();
                }
                return true;
            }
            else if (evt.arg.equals("Extract features by HOR")) // extract HOR
            {
                progressWindow.show();
                try {
                    inizio = new Time(System.currentTimeMillis());
                    db.getAutoma().Transizione("ef3");
                    if(!clearButton.isEnabled())
                    {
                        // The odds-ratio extraction goes through the core managers instead of a
                        // CExtractor; one categories manager is shared by the training-pages
                        // manager and the features manager, and the progress window is handed on
                        // to the extraction.
                        CategoriesManager cgm = new CategoriesManager(db, utente);
                        new FeaturesManager(cgm, new TrainingPagesManager(db, utente, cgm), db, utente).extractFeaturesOR(progressWindow);
                        // rilegge le feature memorizzate
                        extractor = new CMaxTfExtractor(utente, db);
                        OR = true; MI = false;
                        clearButton.setEnabled(true);
                        // The features list is filled from the new extractor created above, not
                        // from the FeaturesManager used for the extraction.
                        setupFeaturesList();
                        String modo = " - (Feature extracted by HOddsRatio)";
                        setTitle(titolo +modo);
                    }
                    else
                    {
                        //In questo caso le feature gia' sono state estratte
                        new StampaErrore(parent, "ExtractFeaturesDialog", "Cancellare prima le feature\nprecedentemente estratte");
                    }
                } catch (Exception s) {
                    se = new StampaErrore2(parent,"extract","Exception:\t\t\t\n" + s.getMessage(),db);
                    if (!se.validato())
                        setVisible(false);
                } finally {
                    fine = new Time(System.currentTimeMillis());
                    report = "Extract features by HOddsRatio\n\t" + "inizio: " + inizio.toString() + " fine: " + fine.toString();
                    System.out.println(report);
                    progressWindow.hide();
                }
                return true;
            } else if (evt.arg.equals("Cancel")) // cancel
            {
                // Cancel only hides the dialog; the stored features and the extractor are kept for
                // the next opening.
                hide();
                return true;
            } else if (evt.arg.equals("Clear features")) {
                //Crea una istanza della classe DeleteFeature: la richiesta viene gestita dal costruttore
                try{
                    progressWindow.show();
                    // If DeleteFeature throws, the steps below are skipped, so the clear button
                    // stays enabled and the lists keep their entries.
                    new DeleteFeature(utente, db, parent, progressWindow);
                    clearButton.setEnabled(false);
                    extractor.removeAllFeatures();
                    featuresList.removeAll();
                    dictionaryList.removeAll();
                    // The transition is requested together with UNKNOWN, the same root category
                    // the categories list is built from.
                    db.getAutoma().Transizione("atp", "UNKNOWN");
                    setTitle(titolo+" (No Feature Extracted)");
                } catch(Exception e)
                {
                    new StampaErrore(parent, "ExtractFeatureDialog", "Exception:\n"+e.getMessage());
                }
                
                return true;
            }
        } else if (evt.id == Event.LIST_SELECT && evt.target == categoriesList) {
            // Selecting a category replaces both the category-words list and the features list
            // with entries filtered for it.
            List t = (List) evt.target;
            currentCategory = t.getSelectedItem();
            setupDictionaryList(utente, currentCategory);
            return true;
        }
        return false;
    }
    
    
    private void setupCategoriesList() {
        try {
            // Categories are the subclasses of the UNKNOWN root. The list is emptied only after
            // the query returns, so an SQLException leaves the previous entries in place.
            Vector categorie = db.hierSubClasses(utente, "UNKNOWN");
            categoriesList.removeAll();
            for (int iCat = 0; iCat < categorie.size(); iCat++) {
                String categoria = (String) categorie.elementAt(iCat);
                categoriesList.add(categoria);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Splits the extractor's features between two lists. Those whose category equals the selected
     * one, ignoring case, go to the category-words list with their score. Those whose category is
     * in the set returned by getCategories go to the features list, and all others are dropped.
     * Example: with Sport selected, a feature of category sport goes to the words list, and a
     * feature of a category in the set goes to the features list.
     */
    private void setupDictionaryList(String utente, String category ) {
        dictionaryList.removeAll();
        featuresList.removeAll();
        HashSet hCategorie = new HashSet();
        try{
            // On SQLException the set stays empty, so the features list ends up empty while the
            // words list is still filled.
            hCategorie.addAll(db.getCategories(this.utente, category) );
        } catch(SQLException ex){
            ex.printStackTrace();
        }
        
        
        
        Vector features = extractor.getFeatures();
        for (int iFeat = 0; iFeat < features.size(); iFeat++) {
            Feature  feature = (Feature)  features.elementAt(iFeat);
            // The case-insensitive match is tested first, so a feature of the selected category
            // never also reaches the features list; the set lookup after it is case-sensitive.
            if (feature.getCategoria().equalsIgnoreCase(category))
                dictionaryList.add(feature.getFeature() + "    " + feature.getScore());
            else if (hCategorie.contains(feature.getCategoria())) {
                featuresList.add(feature.getFeature() + "    " + feature.getScore());
            }
        }
    }
    
    
    /**
     * Fills the features list with every feature name from the shared extractor, without scores;
     * unlike setupDictionaryList, it leaves the category-words list untouched.
     */
    private void setupFeaturesList() {
        featuresList.removeAll();
        Vector features = extractor.getFeatures();
        System.out.print("Loading "+features.size()+" features ... ");
        for (int iFeat = 0; iFeat < features.size(); iFeat++) {
            Feature feature = (Feature) features.elementAt(iFeat);
            featuresList.add( feature.getFeature() );
        }
        System.out.println("done.");
    }
    
    
    /**
     * Because the dialog is modal, super.show returns only once it is hidden, so the category list
     * is rebuilt after closing and is ready for the next opening.
     */
    public void show() {
        super.show();
        categoriesList.removeAll();
        setupCategoriesList();
    }
}
