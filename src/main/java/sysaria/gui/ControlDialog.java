/*
 * Modal dialog showing the text of db.getAutoma().report() in a read-only area, with a label below
 * it that a background thread sets to the current date and time twice a second. The report is read
 * only once, at construction. The thread is started just before setVisible(true), and both Ok and
 * the window's close box stop it.
 */
package sysaria.gui;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

import sysaria.databanker.Databanker;

public class ControlDialog extends Dialog implements MouseListener,Runnable{

    Frame parent = null;
    TextArea reportLabel;
    Label oraGiorno;
    Button ok;
    String report;
    String utente;
    Databanker db;
    /**
     * Clock thread; assigned in the constructor before the dialog is shown, so the Ok and close
     * handlers can stop it.
     */
    Thread tr=null;

    public ControlDialog(Frame parent,String utente,Databanker db) throws SQLException{
	super(parent,"Control Report",true);
	this.parent=parent;
	this.db=db;
	this.utente=utente;


	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints constraints = new GridBagConstraints();
	constraints.insets = new Insets(0,0,0,0);
	setLayout(gridbag);
	// Row weights of 80, 10 and 10 give the report area most of the extra height.
	buildConstraints(constraints,0,0,1,1,100,80);
	constraints.fill = GridBagConstraints.BOTH;
	constraints.anchor = GridBagConstraints.NORTH;        
	// Area of 31 rows by 50 columns holding the report text.
	reportLabel = new TextArea(db.getAutoma().report(),31,50);
		reportLabel.setFont(new Font("Courier",Font.PLAIN,12));
		reportLabel.setForeground(Color.blue);
		reportLabel.setBackground(Color.lightGray);   
		reportLabel.setEditable(false);
		gridbag.setConstraints(reportLabel,constraints);
		add(reportLabel);
        buildConstraints(constraints,0,1,1,1,0,10);
		constraints.fill=GridBagConstraints.BOTH;
		constraints.anchor=GridBagConstraints.CENTER;		
	
		oraGiorno = new Label();
		oraGiorno.setFont(new Font("Courier",Font.PLAIN,12));
		oraGiorno.setBackground(Color.lightGray);
		gridbag.setConstraints(oraGiorno,constraints);
		add(oraGiorno);		
		
		buildConstraints(constraints,0,2,1,1,0,10);
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.CENTER;
		
		ok=new Button("Ok");
		gridbag.setConstraints(ok,constraints);
		ok.addMouseListener(this);
		add(ok);		

		// Closing the window ends the clock thread too, as Ok does.
		addWindowListener(new WindowAdapter(){
		    public void windowClosing(WindowEvent e){
			hide();
			tr.stop();
		    }
		});                   
		setSize(420,540);
		Toolkit t=parent.getToolkit();
		int scw=t.getScreenSize().width;
		int sch=t.getScreenSize().height;
		int w=getSize().width;
		int h=getSize().height;
		setLocation(scw/2-w/2,sch/2-h/2);
		setResizable(false);
	        
		// clock thread updating the date/time label
		tr=new Thread(this);
		// Started before setVisible, because the modal call blocks until the dialog is hidden.
		tr.start();
            
		setVisible(true);
    }
   
    private void buildConstraints(GridBagConstraints gbc, int gx, int gy,
				  int gw, int gh,
				  int wx, int wy) {
	gbc.gridx = gx;
	gbc.gridy = gy;
	gbc.gridwidth = gw;
	gbc.gridheight = gh;
	gbc.weightx = wx;
	gbc.weighty = wy;
    } 
    

    public void mousePressed (MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered (MouseEvent e) {}
    public void mouseExited (MouseEvent e) {}
    public void mouseClicked(MouseEvent e){
    
	// Hides the dialog and then stops the clock thread.
	if( ((Button) e.getSource()).getLabel().equals("Ok") ) {
	    setVisible(false);
	    tr.stop();        
	    
	}
    
    }
	/**
	 * Loops until stopped from outside; each pass prints the java.sql.Date and Time forms (date,
	 * then time of day) of two clock readings taken one after the other.
	 */
	public void run(){
		while(true){
			Date d=new Date(System.currentTimeMillis());
			Time hour=new Time(System.currentTimeMillis());
			// The label text is set from this thread, not from the AWT event thread.
			oraGiorno.setText(d.toString()+" "+hour.toString());
	        try { 
            	// An interrupt is ignored and the loop carries on.
            	Thread.sleep(500); 
        	} catch (InterruptedException e) {}
		}
	}	
}
