/*
 * Worker thread that inserts, for a user, the category named by the InserimentoCategoria object
 * and then refreshes the category manager; the constructor starts it, errors are shown in a
 * dialog, and the parent frame's cursor is reset to the default afterwards.
 */
package sysaria.gui;

import java.awt.Cursor;
import java.awt.Frame;

import sysaria.core.CategoriesManager;
import sysaria.core.HtmlPage;
import sysaria.databanker.Databanker;

/**
 *
 * Thread per l'inserimento di una categoria.
 *
 */
public class Thread_3 extends Thread {

    private HtmlPage page = null;
    private Databanker db = null;
    private InserimentoCategoria insCat = null;
    private Thread currentThread = null;
    private Frame parent = null;
    private String utente = null;
    private CategoriesManager cgm = null;

    public Thread_3(Frame parent,
            InserimentoCategoria insCat,
            Databanker db,
            String utente,
            CategoriesManager cgm) {
        this.parent = parent;
        this.insCat = insCat;
        this.utente = utente;
        this.cgm = cgm;
        this.db = db;
        currentThread = this;
        // Starting here means that construction alone triggers the insert.
        currentThread.start();
    }

    public void run() {
        try {
            // inserisce la categoria sulla base di dati
            db.insertCategory(
                    insCat.getCategory(),
                    utente);
            // aggiorna l'oggetto cgm
            cgm.updateCategory();
        } catch (Exception ex) {
            // If the insert fails, the category manager is not refreshed.
            new StampaErrore(
                    parent,
                    "Thread_3",
                    "Exception:\n" + ex.getMessage());
        } finally {
            parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
