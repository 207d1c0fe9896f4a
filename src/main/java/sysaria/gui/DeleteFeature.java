/*
 * Runs db.deleteFeature for one user on a new thread that the constructor starts, so the caller is
 * not blocked. Any exception is shown against the parent frame and printed, and the progress
 * window is hidden whether or not the deletion succeeded.
 */
package sysaria.gui;

import java.awt.Frame;

import sysaria.databanker.Databanker;


class DeleteFeature implements Runnable {
    
    private Databanker db;
    private String utente;
    private Frame parent;
    private Frame progressWindow;
    
    DeleteFeature(String utente,Databanker db,Frame parent,Frame progressWindow) {
	
	this.db = db;
	this.utente = utente;
	this.parent = parent;
	this.progressWindow = progressWindow;
	Thread t = new Thread(this);
	t.start();
	
    }
    
    public void run(){
	
	try{
	    db.deleteFeature(utente);
	}
	catch(Exception e){
	    new StampaErrore(parent,"Delete Feature","Exception:\n"+e.getMessage());
	    e.printStackTrace();
	}
	finally{
	    progressWindow.hide();
	}
    }
}
