package sysaria.gui;

import java.awt.Cursor;
import java.awt.Frame;

import sysaria.core.CategoriesManager;
import sysaria.core.HtmlPage;
import sysaria.core.RejectPagesManager;
import sysaria.core.TestingPagesManager;
import sysaria.core.TrainingPagesManager;
import sysaria.databanker.Databanker;

/**
 * Questa classe lancia il thread che cancella un documento al database del database manager
 *
 */
public class Thread_5 extends Thread
{
	
	private HtmlPage page=null;
	private Databanker db = null;
	private ViewDocumentDialog vdd=null;
	private Thread currentThread = null;
	private Frame parent = null;
	private String utente = null;
	
	CategoriesManager cgm = null;
	TrainingPagesManager trpm = null;
	TestingPagesManager tspm = null;
	RejectPagesManager rjpm = null;

	/**
	 * Memorizza i puntatori e avvia il thread
	 * @param parent Definisce il padre da dove vengono generati eventuali
	 * messaggi di errore
	 * @param vdd puntatore alla finestra di controllo dei documenti
	 * @param db puntatore al databank manager
	 * @param cgm puntatore al CategoryManager
	 * @param trpm puntatore al TrainingPagesManager
	 * @param tspm puntatore al TestingPagesManager
	 * @param rjpm puntatore al RejectPagesManager
	 */
	public Thread_5( Frame parent, ViewDocumentDialog vdd,Databanker db,
			CategoriesManager cgm, TrainingPagesManager trpm, TestingPagesManager tspm,
			RejectPagesManager rjpm)
	{
		this.parent = parent;
		this.vdd = vdd;
		this.db = db;
		this.trpm = trpm;
		this.tspm = tspm;
		this.cgm = cgm;
		this.rjpm = rjpm;

		// The constructor starts the thread itself, so callers only construct it; calling start()
		// again would throw IllegalThreadStateException.
		currentThread = this;
		currentThread.start();
	}

	
	/**
	 * Cancella tutti i documenti selezionati (classe: HtmlPage)
	 * E aggiorna i dati dei componenti del modello.
	 */
	public void run()
	{
		try {
			int[] id = vdd.getIdDoc();
			vdd.getUrlDoc();
			// Categories and the training, testing and reject page sets are refreshed after every
			// single deletion, not once at the end. An empty selection deletes nothing but still
			// resets the cursor.
			for( int i = 0; i < id.length; i++ )
			{
				db.deleteDocument(id[i]);
				cgm.updateCategory();
				trpm.updateTrainingPages();
				tspm.updateTestingPages();
				rjpm.updateRejectPages();
			}
		} catch( Exception e )  {
			// The first failure ends the loop; documents already deleted stay deleted.
			new StampaErrore( parent, "Thread_5", "Exception:\n"+e.getMessage() );
			e.printStackTrace();
			} finally {
				// Restores the default cursor on the parent frame whether the deletions succeeded
				// or failed.
				parent.setCursor( new Cursor(Cursor.DEFAULT_CURSOR) );
			}
	}

}
