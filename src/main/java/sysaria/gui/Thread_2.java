/*
 * Worker thread that deletes a category for a user, but only when it holds no documents. The
 * constructor starts the thread itself. run asks the Databanker for the category's documents and
 * shows an error dialog if there are any; otherwise it deletes the category and refreshes the
 * category, training and testing page managers. The parent frame's cursor is reset to the default
 * in every case.
 */
package sysaria.gui;

import java.awt.Cursor;
import java.awt.Frame;
import java.util.Vector;

import sysaria.core.CategoriesManager;
import sysaria.core.HtmlPage;
import sysaria.core.TestingPagesManager;
import sysaria.core.TrainingPagesManager;
import sysaria.databanker.Databanker;

/**
 *
 * Thread per la cancellazione di una categoria priva di documenti.
 *
 */
public class Thread_2 extends Thread {

    private HtmlPage page = null;
    private Databanker db = null;
    private CancellazioneCategoria canCat = null;
    private Thread currentThread = null;
    private Frame parent = null;
    private String utente = null;
    private TrainingPagesManager trpm = null;
    private TestingPagesManager tspm = null;
    private CategoriesManager cgm = null;

    public Thread_2(Frame parent,
            CancellazioneCategoria canCat,
            Databanker db,
            String utente,
            TrainingPagesManager trpm,
            TestingPagesManager tspm,
            CategoriesManager cgm) {
        this.parent = parent;
        this.canCat = canCat;
        this.utente = utente;
        this.cgm = cgm;
        this.trpm = trpm;
        this.tspm = tspm;
        this.db = db;
        currentThread = this;
        // Started here, after all fields are set, so creating the object begins the work.
        currentThread.start();
    }

    public void run() {
        try {
            Vector d = db.getAllDocuments(utente, canCat.getCategory());
            // A non-empty list blocks the deletion, so the documents must be removed first.
            if (d.size() > 0) {
                new StampaErrore(
                        parent,
                        "Thread_2",
                        "La categoria selezionata\ncontiene documenti;\ncancellare prima tali documenti.");
            } else {
                // cancella la categoria dalla base di dati
                db.deleteCategory(
                        canCat.getCategory(), utente);

                // aggiorna l'oggetto cgm
                cgm.updateCategory();
                // aggiorna l'oggetto trpm
                trpm.updateTrainingPages();
                // aggiorna l'oggetto tspm
                tspm.updateTestingPages();

            }
        } catch (Exception ex) {
            // Failures from the lookup, the deletion or a refresh all end here; a refresh failure
            // leaves the category already deleted.
            new StampaErrore(
                    parent,
                    "Thread_2",
                    "Exception:\n" + ex.getMessage());
        } finally {
            parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
