/*
 * Shows, in a modal dialog, the documents that the data layer scores for a user's query over the
 * given categories, and lets the user open one in a browser. The constructor fetches
 * whitespace-separated rows of id, url, score and category. It renders each row as a fixed-width
 * list line, looking up the title for each id, then blocks until the dialog is closed. Selecting a
 * line parses the id back out of the displayed text and fetches that document's URL into shared
 * state, which the View button hands to Explorer.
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
import java.awt.List;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

import sysaria.databanker.Databanker;

/**
 * Classe per mostrare i documenti restituiti a fronte di una query
 */

public class DocumentSignificanceDialog extends Dialog implements MouseListener,ItemListener{

	Frame parent = null;
	List DocumentList;
	Label resultLabel;
	Label sigLabel;
	Button viewBut;
	Button closeBut;
	String nomeQuery=null;
	String utente=null;
	/**
	 * Raw result rows from getSignificance, each a string of id, url, score and category separated
	 * by whitespace.
	 */
	Vector documents= new Vector();
	Vector categories=new Vector();
	Databanker db;
	/**
	 * idDoc and URLDoc are written by itemStateChanged and read by mouseClicked; they keep the
	 * last selected document even after a deselection.
	 */
	int idDoc=0;
	String URLDoc=null;

	/**
	 * Costruttore che visualizza l'elenco dei documenti restituiti dalla query
	 */
	public DocumentSignificanceDialog(Frame parent,String utente,String nomeQuery,Vector categories, Databanker db) throws SQLException{
		super(parent,"WebClass - Qtf^2-Tf*Idf - Execute",true);
		this.parent = parent ;
		this.db=db;
		this.categories=categories;
		this.nomeQuery=nomeQuery;
		this.utente=utente;
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(0, 0, 0, 15);
		setLayout(gridbag);
		buildConstraints(constraints, 0, 0, 2, 1, 0, 15);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		resultLabel = new Label("Result :", Label.LEFT);
		gridbag.setConstraints(resultLabel, constraints);
		add(resultLabel);
		resultLabel.setBackground(Color.lightGray);
		buildConstraints(constraints, 0, 1, 2, 1, 0, 15);
		constraints.fill = GridBagConstraints.BOTH;
		sigLabel = new Label(" ");
		gridbag.setConstraints(sigLabel, constraints);
		add(sigLabel);
		sigLabel.setBackground(Color.lightGray);
		// creo la lista dei documenti
		buildConstraints(constraints, 0, 2, 1, 2, 85, 0);
		constraints.fill = GridBagConstraints.BOTH;
		DocumentList = new List(10, false);
		DocumentList.setFont(new Font("Monospaced", Font.PLAIN, 12));
		gridbag.setConstraints(DocumentList, constraints);
		String riga="";
		StringTokenizer st;
		String stringaRisultato="";
		int i,id;
		double sig;
		String url,cat;
		// Any exception here, whether from the query, a missing token or a bad number, ends the
		// loop; rows already added remain, and the count label below reflects only those.
		try{		
			documents=db.getSignificance(utente,nomeQuery,categories);
			System.out.println(nomeQuery);
			for(i=0;i<documents.size();i++){
				riga=(String)documents.elementAt(i);
				st=new StringTokenizer(riga);
				id=new Integer(st.nextToken()).intValue();
				url=st.nextToken();
				sig=new Double(st.nextToken()).doubleValue();					
				cat=st.nextToken();
				// stringaRisultato is only printed to the console; it does not feed the list.
				stringaRisultato=(i+1)+"             ";
				stringaRisultato=stringaRisultato.substring(0,5)+(" "+id+"              ").substring(0,8)+" "+url+"   "+sig;
				url=url.substring(url.lastIndexOf('/'),url.length());
				// Padding then cutting builds fixed columns of 5, 7, 20, 30 and 20 characters,
				// which the monospaced font aligns; longer titles are truncated. From row 1000 on
				// the first column widens to keep the dash that itemStateChanged counts on.
				DocumentList.add(((i+1)+" -            ").substring(0,Math.max(5,(i+1+" -").length()))+
						(" "+id+"              ").substring(0,7)+
						(" "+db.getTitle(id)+"                                                                  ").substring(0,20)+						
						("... "+url+" "+sig+"                    ").substring(0,30)+
						(" "+cat+"                 ").substring(0,20));
				System.out.println(stringaRisultato);
			}
		}catch(Exception ex){
			new StampaErrore(parent,"DocumentSignificanceDialog","Exception:\n"+ex.getMessage());			
		}	
		DocumentList.addItemListener(this);
		add(DocumentList);
		// label per il numero di documenti
		sigLabel.setFont(new Font("Monospaced", Font.PLAIN, 12));
		sigLabel.setText(DocumentList.getItemCount()+" documents found");
		// bottone view		
		buildConstraints(constraints, 1, 2, 1, 1, 15, 15);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTH;
		viewBut = new Button("View");
		gridbag.setConstraints(viewBut, constraints);		
		viewBut.addMouseListener(this);
		add(viewBut);
		// View stays disabled until a selection has produced a URL.
		viewBut.setEnabled(false);
		// bottone close
		buildConstraints(constraints, 1, 3, 1, 1, 0, 55);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTH;
		closeBut = new Button("Close");
		gridbag.setConstraints(closeBut, constraints);
		closeBut.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				// Hiding ends the modal wait in the constructor; the window's close box below does
				// the same.
				setVisible(false);
			}
		});
		add(closeBut);


		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				hide();
			}
		});
		// dimensioni della finestra
		setSize(700,250);
		// finestra al centro dello schermo
		Toolkit t = parent.getToolkit();
		int scw = t.getScreenSize().width;
		int sch = t.getScreenSize().height;
		int w = getSize().width;
		int h = getSize().height;
		setLocation(scw/2-w/2, sch/2-h/2+48);
		setResizable(false);
		// For a modal dialog this call blocks until the dialog is hidden, so the constructor
		// returns only after the user closes it.
		setVisible(true);
	}

	/**
	 * The same constraints object is reused, so fill and anchor keep their last values unless the
	 * caller resets them after this call.
	 */
	private void buildConstraints(GridBagConstraints gbc, int gx, int gy, int gw, int gh, int wx, int wy) {
		gbc.gridx = gx;
		gbc.gridy = gy;
		gbc.gridwidth = gw;
		gbc.gridheight = gh;
		gbc.weightx = wx;
		gbc.weighty = wy;
	}
	
	//**** GESTIONE DEGLI EVENTI MOUSE E ITEM DEL MOUSE **************//
	public void mousePressed(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e) {}
	// **** BOTTONI *****************************************************
	public void mouseClicked(MouseEvent e){// EVENTO PREMIZIONE TASTO DEL MOUSE
		// Only viewBut registers this listener, so the cast holds; the label check ties the action
		// to View.
		if(((Button)e.getSource()).getLabel().equals("View")){	
			String pathPreferredBrowser=null;
			// If reading the configuration fails, the path stays null and Explorer is still called
			// with it.
			try{pathPreferredBrowser=db.getConfiguration(utente).getPathPreferredBrowser();	}
			catch(Exception se){
				new StampaErrore(parent,"Query Dialog",se.getMessage());
			}
			// visualizzo il documento
			new Explorer(pathPreferredBrowser,URLDoc);
		}	
	}

	// *******************************************************************	
	// funzione che ha come parametro l'evento di selezione della lista	
	// ******************************************************************
	public void itemStateChanged(ItemEvent e){
		if (e.getStateChange() == ItemEvent.SELECTED){
			String item=DocumentList.getSelectedItem();
			StringTokenizer st=new StringTokenizer(item);
			// The first two tokens are the row number and the dash, so for a line starting "3 -
			// 57  Title..." the third token gives id 57; the title follows the id, so spaces in it
			// do not shift this.
			st.nextToken();
			st.nextToken();
			idDoc=new Integer(st.nextToken()).intValue();
			// recupero l'url del documento
			try{
				URLDoc=db.getUrl(idDoc);
				viewBut.setEnabled(true);
			}catch(SQLException ex){
				new StampaErrore(parent,"Document Dialog",ex.getMessage());	
			}
		}
	}
}
