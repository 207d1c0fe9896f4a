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
    // Clearing the old vector first ends any Enumeration already handed out by listPages.
    rejectPages.removeAllElements();
    rejectPages = db.getRejectPages (utente); 
    numPag = rejectPages.size();
  }
 
  public Enumeration listPages() {
    return rejectPages.elements();
  }
  
  public int getNumPages() {
    return numPag;
  }
}
