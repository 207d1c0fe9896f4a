/*
 * Modal dialog that runs a hierarchical classifier over every testing page of one user and reports
 * how the predicted categories compare with the stored ones. Each of the three classify buttons
 * moves the database automaton to a state, fills the static CClassifier.tabCategorieClassificatori
 * table with classifiers of one kind through CClassifier.init, and then calls
 * classifyAllTestingPages. That method starts each page at the classifier stored under "UNKNOWN"
 * and writes per-document and summary reports. It ends by clearing the classifier table and the
 * average report, so every button press rebuilds the classifiers from scratch. Events arrive
 * through the older handleEvent model and are routed by button label.
 */
package sysaria.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import sysaria.core.CategoriesManager;
import sysaria.core.FeaturesManager;
import sysaria.core.RepresentManager;
import sysaria.core.TestingPagesManager;
import sysaria.core.TrainingPagesManager;
import sysaria.databanker.Configuration;
import sysaria.databanker.Databanker;
import sysaria.databanker.OperationException;
import sysaria.databanker.SystemSettings;
import sysaria.newcore.CAvgClassificationReport;
import sysaria.newcore.CBayesianClassifier;
import sysaria.newcore.CCentroidsClassifier;
import sysaria.newcore.CClassificationPath;
import sysaria.newcore.CClassificationReport;
import sysaria.newcore.CClassifier;
import sysaria.newcore.CSMOClassifier;
import sysaria.newcore.DocumentClassificationReport;

/**
 * Interfaccia per la classificazione di tutte le pagine TESTING.
 */
public class TestingPagesClassifyDialog extends Dialog {
    /**
     * handleEvent identifies these buttons by their labels, so a label changed here must also be
     * changed in the matching string there.
     */
    Button classify2Button, classify6Button, classify7Button;
    Button clearButton, cancelButton;
    public TextArea resultText;
    Frame f;

    CategoriesManager cgm;
    TestingPagesManager tspm;
    TrainingPagesManager trpm;
    FeaturesManager ftm;
    RepresentManager rpm;

    Vector tVector = new Vector();
    Databanker db;
    String utente;
    /**
     * kFactor and fScoreBeta are filled from the user's Configuration in the constructor.
     */
    int kFactor = 0;
    int mode = 0;
    // variabili di tempo
    private Time inizio, fine;
    /**
     * Text built from the start and end times of the last run, shown in the result area and
     * written to the report file.
     */
    private String report; // report sul tempo di classificazione
    private double fScoreBeta = 1.0;
    
    public TestingPagesClassifyDialog(
            Frame f,
            CategoriesManager cgm,
            TestingPagesManager tspm,
            TrainingPagesManager trpm,
            FeaturesManager ftm,
            RepresentManager rpm,
            String utente,
            Databanker db,
            int mode)
            throws OperationException, SQLException {
        super(f, "Classify all Testing Pages", true);

        this.f = f;

        this.mode = mode;

        setBackground(Color.lightGray);

        classify2Button = new Button("by Centroids hierarchically");
        classify6Button = new Button("by Naive Bayesian hierarchically");
        classify7Button = new Button("by SMO hierarchically");
        
        clearButton = new Button("Clear");

        cancelButton = new Button("Cancel");

        Panel buttonPanel = new Panel(new FlowLayout());

        Panel commandPanel = new Panel(new FlowLayout());

        Panel controlPanel = new Panel(new BorderLayout());

        buttonPanel.add(classify2Button);

        buttonPanel.add(classify6Button);

        buttonPanel.add(classify7Button);
        
        commandPanel.add(clearButton);
        commandPanel.add(cancelButton);

        controlPanel.add("North", buttonPanel);

        controlPanel.add("South", commandPanel);

        Panel resultPanel = new Panel();
        resultPanel.setLayout(new BorderLayout());
        resultPanel.add("North", new Label("Results:"));
        resultText = new TextArea(20, 40);
        resultText.setBackground(Color.white);
        resultText.setForeground(Color.blue);
        resultText.setFont(new Font("Courier", Font.PLAIN, 12));
        resultText.setText("");
        resultPanel.add("Center", resultText);

        add("Center", resultPanel);

        add("South", controlPanel);

        setSize(800, 450);

        setResizable(false);

        this.cgm = cgm;
        this.tspm = tspm;
        this.trpm = trpm;
        this.ftm = ftm;
        this.rpm = rpm;
        this.db = db;
        this.utente = utente;
        // A failure here propagates out of the constructor before the dialog is shown.
        Configuration conf = db.getConfiguration(utente);
        kFactor = conf.getKFactor();
        fScoreBeta = conf.getFScoreBeta();
        
        // The dialog is modal, so show blocks and the constructor returns only after Cancel hides
        // the dialog or the window is closed.
        show();
    }

    void classifyAllTestingPages() throws Exception {
        int idDoc = 0;

        String urlDoc = "";
        String category = "";
        int totPage = 0;
        
        // Per-document results go to a new file named with the current time in milliseconds, so
        // successive runs do not overwrite each other.
        DocumentClassificationReport docClassReport = new DocumentClassificationReport("classificatore_" + System.currentTimeMillis() + ".txt");
                       
        inizio = new Time(System.currentTimeMillis());
        Enumeration testPages = tspm.listPages();
        // The average-report state is static and set up per run; CAvgClassificationReport.clear
        // releases it at the end of this method.
        CAvgClassificationReport.init(utente, db);
        CClassificationReport clsReport = new CClassificationReport();
        // Root of the hierarchy: the table must already have been filled by CClassifier.init, as
        // the handlers do, and every document starts its descent here.
        CClassifier cls = (CClassifier) CClassifier.tabCategorieClassificatori.get("UNKNOWN");
                
        // while per impostare le pagine di testing da classificare
        CClassificationPath.showScores = false;
        
        int multipleDocuments = 0;
        int alternativePaths = 0;        
        
        // A value of 0 or less turns off the progress lines.
        int printEveryNDocs = SystemSettings.getInstance().getPrintEveryNDocs();
        long startTime = System.currentTimeMillis();
        while(testPages.hasMoreElements()) {
            // Each entry is a whitespace-separated line holding document id, stored category and
            // URL, read in that order; a non-numeric id raises NumberFormatException, which ends
            // the run.
            StringTokenizer sT = new StringTokenizer((String)testPages.nextElement());
            idDoc = new Integer(sT.nextToken()).intValue();
            category = sT.nextToken();
            // Rejected pages are compared under the label UNKNOWN, the same key that selects the
            // root classifier.
            if (category.equals("Reject")) category = "UNKNOWN";
            urlDoc = sT.nextToken();
            totPage++;
            if (printEveryNDocs > 0 && totPage % printEveryNDocs == 0) {
                long currentTime = System.currentTimeMillis();
                // Throughput so far: for example 500 documents after 2500 ms give 500 / 2.5 = 200
                // docs/s.
                double docsPerSecond = totPage / ((currentTime-startTime)/1000.0);                
                System.out.println("Documento n.ro " + totPage + ". DocId " + idDoc + " docs/s: " + docsPerSecond);
            }
            // run is expected to return at least one path; the first path is taken as the answer,
            // and its last element holds the predicted category.
            CClassificationPath [] paths = cls.run(idDoc);
            String result = paths[0].elementAt(paths[0].items.size()-1).getCategory();
            // A document with several paths counts once in multipleDocuments, adds all of its
            // paths to alternativePaths, and prints one asterisk per path.
            if (paths.length > 1) {
                multipleDocuments++;
                alternativePaths += paths.length;
                for (int iP=0; iP < paths.length; iP ++) System.out.print("*");
            }
            
            clsReport.addDoc(category, result, idDoc);
            // Only the first path is recorded for each document, both in the summary and in the
            // per-document file.
            docClassReport.addDocument(idDoc, category, paths[0]);
        }
        
        if (multipleDocuments == 0) System.out.println("No documents with multiple classification.");
        else {
            System.out.println(multipleDocuments + " documents with multiple classification.");        
            // Example: 10 documents, two of them with 3 and 2 paths, give alternativePaths 5, so 5
            // / 2 = 2.5 here and (5 + 10 - 2) / 10 = 1.3 below, where each single-path document
            // counts as one path. This branch needs multipleDocuments above zero, which also makes
            // totPage non-zero.
            double avgAltPathsMulti = ((double)alternativePaths)/multipleDocuments;
            System.out.println(avgAltPathsMulti + " alternative paths averaged on multiclassified documents.");
            double avgAltPathsAll = ((double)(alternativePaths + totPage - multipleDocuments))/totPage;
            System.out.println(avgAltPathsAll + " alternative paths averaged on all documents.");
        }
        
        long currentTime = System.currentTimeMillis();
        double docsPerSecond = totPage / ((currentTime-startTime)/1000.0);
        System.out.println("Total docs " + totPage + " docs/s: " + docsPerSecond);
        
        // The per-document file is closed before the statistics are computed.
        docClassReport.close();
        
        System.out.print("Computing statistics ... ");
        clsReport.compute();
        // The stored label depends on the classifier's class; a classifier of none of these three
        // classes is computed but not stored.
        if (cls instanceof CBayesianClassifier) clsReport.store("HNaiveBayesian", "NONE");
        else if (cls instanceof CCentroidsClassifier) clsReport.store("HCentroids", "NONE");
        else if (cls instanceof CSMOClassifier) clsReport.store("HSMO", "NONE");
        System.out.println("done.");
        fine = new Time(System.currentTimeMillis());
        report = ("Classification time\n" + "\tinizio: " + inizio.toString() + " fine: " + fine.toString());
        // Appends rather than replaces, so the status line set by the handler stays above the
        // results.
        resultText.setText(resultText.getText() + "\n\n\n" + clsReport.toString() + "\n" + report);
        
        // Autoflushing writer on a timestamped file; it receives the same summary and timing text
        // that the dialog shows.
        PrintWriter reportStampa = new PrintWriter(new FileWriter("report_classificazione_" + System.currentTimeMillis() + ".txt"), true);
        reportStampa.println(clsReport.toString());
        reportStampa.println(report);
        reportStampa.close();        
        CAvgClassificationReport.clear();
        // Clearing the static classifier state here is why every handler calls CClassifier.init
        // before this method.
        CClassifier.clear();
    }

    
    /**
     * Returns true for every event, handled or not, after passing the unhandled ones to the
     * superclass.
     */
    public boolean handleEvent(Event evt) {
        // Closing the window disposes of the dialog, while Cancel only hides it.
        if (evt.id == Event.WINDOW_DESTROY) {
            dispose();
            return true;
        }

        // For a Button action event, arg carries the button label, which is what the branches
        // compare.
        if (evt.id == Event.ACTION_EVENT && evt.target instanceof Button) {
            if (evt.arg.equals("by Centroids hierarchically")
                    && classify2Button.isEnabled() == true) {

                resultText.setText("");

                // All controls are disabled for the run and re-enabled in finally, whether the run
                // succeeds or fails.
                classify2Button.setEnabled(false);
                classify6Button.setEnabled(false);
                classify7Button.setEnabled(false);
                clearButton.setEnabled(false);
                cancelButton.setEnabled(false);
                this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                resultText.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                resultText.setText("Classifing by Centroids...");
                try {

                    // The automaton transition comes first; if it throws, no classifiers are built
                    // and the error dialog is shown.
                    db.getAutoma().Transizione("csc");
                    System.out.print("Building all classifiers ... ");
                    // Build must finish before classifyAllTestingPages reads the table.
                    CClassifier.tabCategorieClassificatori = CClassifier.init(utente, db, CClassifier.Centroids);
                    System.out.println("done.");
                    classifyAllTestingPages();
                } catch (Exception ex) {
                    new StampaErrore(f, "Classify all testing pages", "Exception:\n" + ex.getMessage());
                    ex.printStackTrace();
                    // The finally block still runs before this return, so the controls are
                    // restored.
                    return true;
                } finally {

                    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    resultText.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

                    classify2Button.setEnabled(true);
                    classify6Button.setEnabled(true);
                    classify7Button.setEnabled(true);
                    clearButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }

                return true;

            }
            // naive bayes
            else if (evt.arg.equals("by Naive Bayesian hierarchically")
                    && classify6Button.isEnabled() == true) {

                resultText.setText("");

                classify2Button.setEnabled(false);
                classify6Button.setEnabled(false);
                classify7Button.setEnabled(false);
                clearButton.setEnabled(false);
                cancelButton.setEnabled(false);
                this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                resultText.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                resultText.setText("Classifing by naive Bayesian hierarchically");

                try {

                    // Same sequence as the centroid branch, but with Bayesian classifiers; this
                    // branch has no return of its own and leaves through the super.handleEvent
                    // call at the end.
                    db.getAutoma().Transizione("csb");
                    System.out.print("Building all classifiers ... ");
                    CClassifier.tabCategorieClassificatori = CClassifier.init(utente, db, CClassifier.Bayesian);
                    System.out.println("done.");
                    classifyAllTestingPages();
                } catch (Exception ex) {
                    new StampaErrore(
                            f,
                            "Classify all testing pages",
                            "Exception:\n" + ex.getMessage());
                    ex.printStackTrace();
                } finally {

                    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    resultText.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

                    classify2Button.setEnabled(true);
                    classify6Button.setEnabled(true);
                    classify7Button.setEnabled(true);
                    clearButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }

            }
            // SMO
            else if (evt.arg.equals("by SMO hierarchically")
                    && classify6Button.isEnabled() == true) {

                resultText.setText("");

                classify2Button.setEnabled(false);
                classify6Button.setEnabled(false);
                classify7Button.setEnabled(false);
                clearButton.setEnabled(false);
                cancelButton.setEnabled(false);
                this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                resultText.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                resultText.setText("Classifing by SMO hierarchically");

                try {

                    db.getAutoma().Transizione("csb");
                    System.out.print("Building all classifiers ... ");
                    // Builds SMO classifiers; the rest matches the other two branches.
                    CClassifier.tabCategorieClassificatori = CClassifier.init(utente, db, CClassifier.SMO);
                    System.out.println("done.");
                    classifyAllTestingPages();
                } catch (Exception ex) {
                    new StampaErrore(
                            f,
                            "Classify all testing pages",
                            "Exception:\n" + ex.getMessage());
                    ex.printStackTrace();
                    return true;
                } finally {

                    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    resultText.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

                    classify2Button.setEnabled(true);
                    classify6Button.setEnabled(true);
                    classify7Button.setEnabled(true);
                    clearButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }

                return true;
            } 
            else if (evt.arg.equals("Clear")) {
                classify2Button.setEnabled(false);
                classify6Button.setEnabled(false);
                clearButton.setEnabled(false);
                cancelButton.setEnabled(false);
                this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                resultText.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                // Clear only empties the result area; no classifier or report state is touched.
                resultText.setText("");
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                resultText.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                classify2Button.setEnabled(true);
                classify6Button.setEnabled(true);
                clearButton.setEnabled(true);
                cancelButton.setEnabled(true);
                return true;

            } else if (evt.arg.equals("Cancel")) {
                this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                resultText.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                resultText.setText("");
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                resultText.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                // hide keeps the dialog and its fields, unlike the dispose done on window close.
                hide();                
                return true;
            }
        }

        super.handleEvent(evt);
        return true;

    }

}
