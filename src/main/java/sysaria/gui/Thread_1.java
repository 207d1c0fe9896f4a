/*
 * Worker thread that adds one document for a user. The constructor stores its arguments and starts
 * the thread itself. run reads the path, category and type from the InserimentoDocumentoTT object,
 * builds an HtmlPage from the URL with the user's configuration and stopwords, and stores it. It
 * then refreshes the training, testing and reject page managers so they match the database.
 * Whatever happens, run resets the parent frame's cursor to the default.
 */
package sysaria.gui;

import java.awt.Cursor;
import java.awt.Frame;
import java.net.URL;

import sysaria.core.HtmlPage;
import sysaria.core.RejectPagesManager;
import sysaria.core.TestingPagesManager;
import sysaria.core.TrainingPagesManager;
import sysaria.databanker.Databanker;

/**
 *
 * Thread inserimento di un documento.
 *
 */
public class Thread_1 extends Thread {
    
    private HtmlPage page = null;
    private Databanker db = null;
    private InserimentoDocumentoTT insTT = null;
    private Thread currentThread = null;    
    private Frame parent = null;
    private String utente = null;
    private TrainingPagesManager trpm = null;
    private TestingPagesManager tspm = null;
    private RejectPagesManager rjpm = null;    
    
    public Thread_1(Frame parent, 
                    InserimentoDocumentoTT insTT, 
                    Databanker db, 
                    String utente, 
                    TrainingPagesManager trpm,
                    TestingPagesManager tspm,
                    RejectPagesManager rjpm) {
        this.parent = parent;
        this.insTT = insTT;
        this.utente = utente;
        this.trpm = trpm;
        this.tspm = tspm;
        this.rjpm = rjpm;
        this.db = db;
        // start is the last step, so run sees every field already assigned.
        currentThread = this;
        currentThread.start();        
    }
    
    public void run() {
        // A null path means no document was chosen, and only the cursor is reset.
        if(insTT.getPath() != null) {
            try {
                // The path must be a well-formed URL; a MalformedURLException or a failure while
                // loading the page is caught below and shown in an error dialog, and nothing is
                // inserted.
                page = new HtmlPage(
                                    new URL(insTT.getPath()),
                                    db.getConfiguration(utente), 
                                    db.getStopword(utente),
                                    db);
                // inserisce il documento nella base di dati
                db.inserisciDocumentoTT(utente,
                                        insTT.getCategory(), 
                                        page, 
                                        insTT.getTipo());
                // aggiorna l'oggetto trpm
                trpm.updateTrainingPages();
                // aggiorna l'oggetto tspm
                tspm.updateTestingPages();
                // aggiorna l'oggetto rjpm
                rjpm.updateRejectPages();
            } catch (Exception ex) {
                // The managers are refreshed only after a successful insert; any failure before
                // that point lands here.
                new StampaErrore(
                            parent,
                            "Thread_1",
                            "Exception:\n" + ex.getMessage());  
                ex.printStackTrace();
            } finally {
                parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));    
            }
        } 
        else parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
}
