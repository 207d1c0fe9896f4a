/*
 * Shows a modal AWT form for creating or editing a user record and that user's text-processing
 * configuration, and writes the result through the Databanker. The constructor builds the grid
 * layout, fills the fields from the database when a login is given, centres the window and shows
 * it. Because the dialog is modal, the constructor does not return until the dialog is hidden.
 * Button clicks arrive in mouseClicked, which tells the three buttons apart by their label text.
 * Saving validates the form, compares three settings with the values loaded by setField, fires an
 * automaton transition if any of them changed, and then stores the user.
 */
package sysaria.gui;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.Vector;

import sysaria.databanker.Configuration;
import sysaria.databanker.Databanker;

/**
 * Questa classe lancia una finestra dialog che permette di gestire
 * gli utenti con i quali accedere al sistema WebClass
 */
public class UserDialog extends Dialog implements MouseListener
{
	/**
	 * Owner frame, used both as the parent for error dialogs and as the source of the Toolkit that
	 * gives the screen size for centring.
	 */
	Frame parent = null;
	
	Label lName;
	Label lSurname;
	Label lLogin;
	Label lPass;
	Label lPassConf;	
	Label lEmail;
	Label vuoto;
	Label lMinLW;
	Label lMaxLW;
	Label lProxy;
	Label lSocks;
	Label lMaxWCF;
	Label lMaxSCD;
	Label lRepType;
	Label lKFactor;
	
	TextField fName;
	TextField fSurname;
	TextField fLogin;
	TextField fPass;
	TextField fPassConf;
	TextField fEmail;
	TextField fMinLW;
	TextField fMaxLW;
	TextField fProxy;
	TextField fSocks;
	TextField fMaxWCF;
	TextField fMaxSCD;
	TextField fKFactor;
	
	Choice RepType;
	
	Button okBut;
	Button cancelBut;
	Button closeBut;
	
	String utente;
	/**
	 * Values of the max-words-per-category, dictionary-size and representation-type settings as
	 * loaded by setField; Save compares the form against them to decide whether to fire the "upc"
	 * transition. For a new user they keep the int default 0.
	 */
	int mwcf;
	int mscd;
	int rept;
	
	/**
	 * Database access for reading the user and configuration in setField and for writing them on
	 * Save.
	 */
	Databanker db;

	/**
	 * Costruttore base
	 */
	public UserDialog(Frame parent, String utente, String titolo,
			Databanker db) throws SQLException
	{
		// Title is "WebClass - " + titolo + " -", and true makes the dialog modal.
		super(parent,"WebClass - "+ titolo + " -",true);
		this.parent = parent;
		this.db = db;
		this.utente = utente;
		init();
	}
	
	/**
	 * Costruttore per l'inserimento dell'utente
	 */
	public UserDialog(Frame parent, String titolo, Databanker db)
			throws SQLException
	{
		super(parent,"WebClass - "+ titolo + " -",true);
		this.parent = parent;
		this.db = db;
		// The literal empty login marks insert mode, so setField leaves the defaults in place.
		this.utente = "";
		init();
	}
	
	/**
	 * Costruisce i componenti della finestra e la visualizza
	 */
	private void init() throws SQLException
	{
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets=new Insets(0,0,0,0);
		setLayout(gridbag);
		
		//Fissare le caratteristiche dei campi
		buildConstraints(constraints,0,0,1,1,45,0);
		// buildConstraints sets only position, span and weights, so fill and anchor must be set
		// again after each call or the previous component's values carry over.
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.SOUTHWEST;
		lName = new Label("Name:",Label.LEFT);
		gridbag.setConstraints(lName,constraints);
		add(lName);
		lName.setBackground(Color.lightGray);
		
		// weightx is given only on row 0 (45, 10, 45); GridBagLayout uses the largest weight in
		// each column, so this splits spare width across the three columns for every row.
		buildConstraints(constraints,1,0,1,1,10,0);
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.WEST;
		vuoto = new Label();
		gridbag.setConstraints(vuoto,constraints);
		add(vuoto);
		vuoto.setBackground(Color.lightGray);
		
		buildConstraints(constraints,2,0,1,1,45,6);
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.SOUTHWEST;
		lSurname = new Label("Surname:",Label.LEFT);
		gridbag.setConstraints(lSurname,constraints);
		add(lSurname);
		lSurname.setBackground(Color.lightGray);
		
		buildConstraints(constraints,0,2,1,1,0,0);
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.SOUTHWEST;
		lLogin = new Label("Login:",Label.LEFT);
		gridbag.setConstraints(lLogin,constraints);
		add(lLogin);
		lLogin.setBackground(Color.lightGray);
		
		buildConstraints(constraints,2,2,1,1,0,6);
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.SOUTHWEST;
		lPass = new Label("Password:",Label.LEFT);
		gridbag.setConstraints(lPass,constraints);
		add(lPass);
		lPass.setBackground(Color.lightGray);
		
		buildConstraints(constraints,2,4,1,1,0,6);
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.SOUTHWEST;
		lPassConf = new Label("Password confermation:",Label.LEFT);
		gridbag.setConstraints(lPassConf,constraints);
		add(lPassConf);
		lPassConf.setBackground(Color.lightGray);
		
		buildConstraints(constraints,0,4,1,1,0,0);
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.SOUTHWEST;
		lEmail = new Label("E-mail:",Label.LEFT);
		gridbag.setConstraints(lEmail,constraints);
		add(lEmail);
		lEmail.setBackground(Color.lightGray);
		
		// Configuration labels span columns 0 and 1, and their fields sit in column 2 of the same
		// row.
		buildConstraints(constraints,0,6,2,1,0,0);
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.WEST;
		lMinLW = new Label("Word minimum lenght:",Label.LEFT);
		gridbag.setConstraints(lMinLW,constraints);
		add(lMinLW);
		lMinLW.setBackground(Color.lightGray);
		
		buildConstraints(constraints,0,7,2,1,0,0);
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.WEST;
		lMaxLW = new Label("Word maximum lenght:",Label.LEFT);
		gridbag.setConstraints(lMaxLW,constraints);
		add(lMaxLW);
		lMaxLW.setBackground(Color.lightGray);

		buildConstraints(constraints,0,8,2,1,0,0);
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.WEST;
		lProxy = new Label("Proxy server:",Label.LEFT);
		gridbag.setConstraints(lProxy,constraints);
		add(lProxy);
		lProxy.setBackground(Color.lightGray);

		buildConstraints(constraints,0,9,2,1,0,0);
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.WEST;
		lSocks = new Label("Socks server:",Label.LEFT);
		gridbag.setConstraints(lSocks,constraints);
		add(lSocks);
		lSocks.setBackground(Color.lightGray);
		
		buildConstraints(constraints,0,10,2,1,0,0);
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.WEST;
		lMaxWCF = new Label("Max. word per category as features:",Label.LEFT);
		gridbag.setConstraints(lMaxWCF,constraints);
		add(lMaxWCF);
		lMaxWCF.setBackground(Color.lightGray);

		buildConstraints(constraints,0,11,2,1,0,0);
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.WEST;
		lMaxSCD = new Label("Maximum size of category dictionary:",Label.LEFT);
		gridbag.setConstraints(lMaxSCD,constraints);
		add(lMaxSCD);
		lMaxSCD.setBackground(Color.lightGray);

		buildConstraints(constraints,0,12,2,1,0,0);
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.WEST;
		lKFactor = new Label("K - NN factor:",Label.LEFT);
		gridbag.setConstraints(lKFactor,constraints);
		add(lKFactor);
		lKFactor.setBackground(Color.lightGray);

		buildConstraints(constraints,0,13,2,1,0,0);
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.WEST;
		lRepType = new Label("Representation type:",Label.LEFT);
		gridbag.setConstraints(lRepType,constraints);
		add(lRepType);
		lRepType.setBackground(Color.lightGray);
		
		buildConstraints(constraints,0,1,1,1,0,0);
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.NORTH;
		fName=new TextField();
		gridbag.setConstraints(fName,constraints);
		add(fName);

		buildConstraints(constraints,2,1,1,1,0,6);
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.NORTH;
		fSurname=new TextField();
		gridbag.setConstraints(fSurname,constraints);
		add(fSurname);

		buildConstraints(constraints,0,3,1,1,0,0);
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.NORTH;
		fLogin=new TextField();
		gridbag.setConstraints(fLogin,constraints);
		add(fLogin);

		buildConstraints(constraints,2,3,1,1,0,6);
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.NORTH;
		fPass=new TextField();
		gridbag.setConstraints(fPass,constraints);
		// Both password fields echo '*' so the text is hidden on screen.
		fPass.setEchoChar('*');
		add(fPass);
		
		buildConstraints(constraints,2,5,1,1,0,6);
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.NORTH;
		fPassConf=new TextField();
		gridbag.setConstraints(fPassConf,constraints);
		fPassConf.setEchoChar('*');
		add(fPassConf);

		buildConstraints(constraints,0,5,1,1,0,0);
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.NORTH;
		fEmail=new TextField();
		gridbag.setConstraints(fEmail,constraints);
		add(fEmail);

		// The weighty values on column 2 components (6, 7, 8) give rows their share of spare
		// height.
		buildConstraints(constraints,2,6,1,1,0,7);
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.CENTER;
		// These initial values are the defaults for a new user; setField overwrites them when
		// editing.
		fMinLW=new TextField("2");
		gridbag.setConstraints(fMinLW,constraints);
		add(fMinLW);

		buildConstraints(constraints,2,7,1,1,0,7);
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.CENTER;
		fMaxLW=new TextField("20");
		gridbag.setConstraints(fMaxLW,constraints);
		add(fMaxLW);
		
		buildConstraints(constraints,2,8,1,1,0,7);
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.CENTER;
		fProxy=new TextField("localhost");
		gridbag.setConstraints(fProxy,constraints);
		add(fProxy);
		
		buildConstraints(constraints,2,9,1,1,0,7);
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.CENTER;
		fSocks=new TextField("8080");
		gridbag.setConstraints(fSocks,constraints);
		add(fSocks);

		buildConstraints(constraints,2,10,1,1,0,7);
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.CENTER;
		fMaxWCF=new TextField("25");
		gridbag.setConstraints(fMaxWCF,constraints);
		add(fMaxWCF);

		buildConstraints(constraints,2,11,1,1,0,7);
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.CENTER;
		fMaxSCD=new TextField("25");
		gridbag.setConstraints(fMaxSCD,constraints);
		add(fMaxSCD);

		buildConstraints(constraints,2,12,1,1,0,7);
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.CENTER;
		fKFactor=new TextField("7");
		gridbag.setConstraints(fKFactor,constraints);
		add(fKFactor);
		
		buildConstraints(constraints,2,13,1,1,0,7);
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.CENTER;
		// The order of these items matters: the selected index is what is saved as the
		// representation type and what setField selects on load.
		RepType=new Choice();
		gridbag.setConstraints(RepType,constraints);
		RepType.add("Normal enphasis");
		RepType.add("Additive enphasis");
		RepType.add("Multiplicative enphasis");
		add(RepType);
		
		buildConstraints(constraints,0,14,1,1,0,0);
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.EAST;
		// The padding spaces are part of the label, and mouseClicked matches the label exactly, so
		// changing any button text also means changing the comparison there.
		okBut = new Button("     Save     ");
		gridbag.setConstraints(okBut,constraints);
		okBut.addMouseListener(this);
		add(okBut);
		
		buildConstraints(constraints,1,14,1,1,0,0);
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.CENTER;
		closeBut = new Button("Close");
		gridbag.setConstraints(closeBut,constraints);
		closeBut.addMouseListener(this);
		add(closeBut);

		buildConstraints(constraints,2,14,1,1,0,8);
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.WEST;
		cancelBut = new Button("   Clear   ");
		gridbag.setConstraints(cancelBut,constraints);
		cancelBut.addMouseListener(this);
		add(cancelBut);
		
		// Runs after every component exists, because it writes into the text fields and the
		// Choice.
		setField();
		
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing( WindowEvent e )
			{
				// Only hides the dialog, which ends the modal wait in the constructor; the window
				// is not disposed.
				setVisible( false );
			}
		});
		
		// The size is set before it is read back for centring; on a 1024x768 screen this gives
		// w=400 and h=500, so the location is (312, 134).
		setSize(400,500);

		Toolkit t = parent.getToolkit();
		int scw = t.getScreenSize().width;
		int sch = t.getScreenSize().height;
		int w = this.getSize().width;
		int h = this.getSize().height;

		this.setLocation( scw/2-w/2, sch/2-h/2 );
		
		setResizable(false);
		// This is the blocking call for a modal dialog, so it stays last in init.
		setVisible(true);
	}
	
	/**
	 * Writes the grid cell, the span and the weights into the shared constraints object; fill,
	 * anchor and insets are left as they were.
	 */
	private void buildConstraints(GridBagConstraints gbc,int gx,int gy,
			int gw,int gh,int wx,int wy)
	{
		gbc.gridx=gx;
		gbc.gridy=gy;
		gbc.gridwidth=gw;
		gbc.gridheight=gh;
		gbc.weightx=wx;
		gbc.weighty=wy;
	}	

	public void mousePressed(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	public void mouseClicked(MouseEvent e)
	{
		// Casts the source to Button without checking, which works because the listener is only
		// added to the three buttons.
		if( ((Button) e.getSource()).getLabel().equals("Close"))
		{
			setVisible(false);
		}
			else if( ((Button) e.getSource()).getLabel().equals("   Clear   "))
			{
				// Clears only the identity and password fields; the configuration fields keep
				// their values.
				fName.setText("");
				fSurname.setText("");
				fLogin.setText("");
				fPass.setText("");
				fPassConf.setText("");
				fEmail.setText("");
			}
				else if( ((Button) e.getSource()).getLabel().equals("     Save     "))
				{		
					// Wait cursor on this dialog, restored in the finally block whatever the
					// outcome.
					this.setCursor( new Cursor(Cursor.WAIT_CURSOR) );

					boolean lancia = false;
					// Base message of 19 characters; each empty required field appends its name,
					// so a length above 20 means at least one name was added.
					String msg = "Riempire i campi :\n";

					try
					{
						// Email, proxy and socks are not required; only these ten fields are
						// checked for emptiness.
						if( fName.getText().equals("") ){ msg += "'Name'\n"; lancia = true; }
						if( fSurname.getText().equals("") ){ msg += "'Surname'\n"; lancia = true; }
						if( fLogin.getText().equals("") ){ msg += "'Login'\n"; lancia = true; }
						if( fPass.getText().equals("") ){ msg += "'Password'\n"; lancia = true; }
						if( fPassConf.getText().equals("") ){ msg +="'Password confermation'\n"; lancia = true; }
						if( fMinLW.getText().equals("") ){ msg +="'Word minimum lenght'\n"; lancia = true; }
						if( fMaxLW.getText().equals("") ){ msg +="'Word maximum lenght'\n"; lancia = true; }
						if( fMaxWCF.getText().equals("") ){ msg +="'Max. word per category as features'\n"; lancia = true; }
						if( fMaxSCD.getText().equals("") ){ msg +="'Maximum size of category dictionary'\n"; lancia = true; }
						if( fKFactor.getText().equals("") ){ msg +="'K - NN factor'\n"; lancia = true; }
						if( !fPass.getText().equals(fPassConf.getText()) )
							{
							 	// If only the passwords differ, msg is still the 19-character base
							 	// and is replaced by the mismatch text; if field names were
							 	// listed, the text is appended to them.
							 	if(msg.length() > 20 )
							 	msg += "\nErrore nel digitare la password\no la sua conferma!";
							 		else msg = "\nErrore nel digitare la password\no la sua conferma!";
							 		
							 	lancia = true;
							}						
					// Validation failures go through the same catch as other errors, so msg
					// appears in the error dialog.
					if(lancia) throw new Exception(msg);								

						// A non-numeric value throws NumberFormatException here, which the catch
						// below reports the same way.
						int mwcf2 = new Integer( fMaxWCF.getText() ).intValue();
						int mscd2 = new Integer( fMaxSCD.getText() ).intValue(); 
						int rept2 = RepType.getSelectedIndex();
						
						// For a new user the baselines are 0, so the default 25 for max words per
						// category already differs and the transition fires. The non-short-circuit
						// | gives the same result as || here because the operands have no side
						// effects.
						if ( ( mwcf != mwcf2 ) | ( mscd != mscd2 ) | ( rept != rept2 ) )
								db.getAutoma().Transizione("upc");
						
						// The remaining numeric fields are parsed inside the argument list, and
						// the constant "FINALE" is passed for every save.
						db.putUser( fLogin.getText(), fPass.getText(),
									fName.getText(), fSurname.getText(), fEmail.getText(),
									"FINALE", new Integer(fMinLW.getText()).intValue(),
											  new Integer(fMaxLW.getText()).intValue(),
											  mwcf2,
											  mscd2,
											  rept2,
											  new Integer(fKFactor.getText()).intValue(),
											  fProxy.getText(), fSocks.getText()
										);
						
					} catch( Exception ex )
					{
						// The text shown is the exception message, which for validation errors is
						// the accumulated msg.
						new StampaErrore( parent, "User Dialog", "Exception:\n" + ex.getMessage() );
						ex.printStackTrace();
					} finally {
						this.setCursor( new Cursor(Cursor.DEFAULT_CURSOR) );
					}
				}
	}

	private void setField() throws SQLException
	{
		// True for the edit constructor's login; the insert constructor's own empty literal makes
		// this false.
		if(utente != "")
		{
			Vector user = new Vector();
			user = db.getUser(utente);
			
			Configuration conf = db.getConfiguration(utente);
			
			// Vector layout from getUser: 0 login, 1 password (copied into both password fields),
			// 2 name, 3 surname, 4 email.
			fLogin.setText((String)user.elementAt(0));
			fPass.setText((String)user.elementAt(1));
			fPassConf.setText((String)user.elementAt(1));
			fName.setText((String)user.elementAt(2));
			fSurname.setText((String)user.elementAt(3));
			fEmail.setText((String)user.elementAt(4));
			fMinLW.setText(""+conf.getMinLengthThreshold());
			fMaxLW.setText(""+conf.getMaxLengthThreshold());
			fProxy.setText(conf.getHost());
			fSocks.setText(conf.getPorta());
			// Each of these three values is saved in a field before being shown, giving Save its
			// baseline for change detection.
			rept = conf.getRepresentationType();
			RepType.select( rept );
			mscd = conf.getCategoryDictionaryMaxSize();
			fMaxSCD.setText( ""+mscd+"" );
			mwcf = conf.getMaxWordsPerCategoryAsFeatures();
			fMaxWCF.setText( ""+mwcf+"" );
			fKFactor.setText(""+conf.getKFactor());
		}
	}
	
	/**
	 * Prints the form to standard output with the two password lines replaced by asterisks, and
	 * prints the representation as both item text and index.
	 */
	public void stampa()
	{
		System.out.println(fLogin.getText() + "\n" +
						   "********"  + "\n" +
						   "********" + "\n" +
						   fName.getText() + "\n" +
						   fSurname.getText() + "\n" +
						   fEmail.getText() + "\n" +
						   fMinLW.getText() + "\n" +
						   fMaxLW.getText() + "\n" +
						   fProxy.getText() + "\n" +
						   fSocks.getText() + "\n" +
						   RepType.getSelectedItem() + "\n" + 
						   RepType.getSelectedIndex() + "\n" +
						   fMaxSCD.getText() + "\n" +
						   fMaxWCF.getText() + "\n" +
						   fKFactor.getText() 
						  );
	}

}
