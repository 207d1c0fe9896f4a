package sysaria.core;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import sysaria.databanker.Databanker;

/**
 * Holds the user's reject pages. numPag is a snapshot, refreshed only by updateRejectPages.
 */
public class RejectPagesManager {

  private Vector rejectPages;
  private int numPag = 0;
  private Databanker db = null;
  private String utente = null;  

  public RejectPagesManager (String utente, Databanker db) throws SQLException {
    rejectPages = db.getRejectPages (utente);
    numPag = rejectPages.size();    
    this.db = db;
    this.utente = utente;
  }

  public void updateRejectPages() throws SQLException {
    // The pages are read first, so a failed read keeps the held list; clearing the old vector
    // then ends any Enumeration already handed out by listPages.
    Vector pagine = db.getRejectPages (utente);
    rejectPages.removeAllElements();
    rejectPages = pagine;
    numPag = rejectPages.size();
  }
 
  public Enumeration listPages() {
    return rejectPages.elements();
  }
  
  public int getNumPages() {
    return numPag;
  }
}
