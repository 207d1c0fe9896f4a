/*
 * Holds the user's testing pages read from the Databanker and reloads them on request.
 */
package sysaria.core;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import sysaria.databanker.Databanker;

public class TestingPagesManager {

  private Vector testingPages;
  private int numPag = 0;
  private Databanker db = null;
  private String utente = null;
  
  public TestingPagesManager (Databanker db, String utente) throws SQLException {
  	testingPages = new Vector();
  	this.utente = utente;
    this.db = db;
    testingPages = db.getTestingPages(utente); 
    numPag = testingPages.size();
  }
  
  /**
   * Clearing the held vector first empties any Enumeration already handed out by listPages; if the
   * read then throws, the manager keeps that emptied vector.
   */
  public void updateTestingPages() throws SQLException {
    testingPages.removeAllElements();
    testingPages = db.getTestingPages(utente);
    numPag = testingPages.size();
  }
  
  public Enumeration listPages() {
    return testingPages.elements();
  }

}
