package sysaria.core;

import java.util.Enumeration;

/**
   Descrizione della interfaccia  <B>Viewer</B>.
   Component: Core
*/


public interface Viewer {

void printRetrievedDocument (String result);    

void printReport (double result); 

/**
 * Receives the login IDs as an Enumeration of elements.
 */
public void printTime (Enumeration loginIDs);

public void waitCursor(boolean b);
    
}
