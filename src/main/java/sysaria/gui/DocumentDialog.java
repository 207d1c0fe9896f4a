/*
 * Modal AWT dialog that lists the given document strings, each expected to start with a numeric
 * id. It enables View and Properties only while exactly one row is selected. View pulls the URL
 * from the selected row and opens it with Explorer in the user's configured browser. Properties
 * parses the id, looks up URL, category and type in the Databanker, and opens a PropertiesDialog,
 * passing along the three page managers. Cancel and the window close button both reset urlDoc and
 * idDoc to null and hide the dialog.
 */
package sysaria.gui;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import java.util.StringTokenizer;
import java.util.Vector;

import sysaria.core.RejectPagesManager;
import sysaria.core.TestingPagesManager;
import sysaria.core.TrainingPagesManager;
import sysaria.databanker.Databanker;

public class DocumentDialog extends Dialog implements ItemListener, MouseListener
{
	/**
	 * Fifteen visible rows. The false argument disables multiple selection, so at most one row can
	 * be selected.
	 */
	private List documenti = new List(15,false);
	private Label numDoc = null;
	private Vector doc = null;
	private Button cancella = new Button("Cancel");
	private Button properties = new Button("Properties");
	private Button view = new Button("View Document");
	String[] urlDoc = null ;
	int[] idDoc = null;
	private Frame parent = null;
	private Databanker db = null;
	private TrainingPagesManager trpm=null;
	private TestingPagesManager tspm=null;
	private RejectPagesManager rjpm = null;
	private String utente = null;

	public DocumentDialog(Frame p, Vector doc,Databanker db,TrainingPagesManager trpm,TestingPagesManager tspm,RejectPagesManager rjpm,String utente)
	{
		super(p, "View All Documents", true);
		this.doc = doc;
		parent=p;
		this.db=db;
		this.trpm=trpm;
		this.tspm=tspm;
		this.rjpm = rjpm;
		this.utente = utente;
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		setLayout(gridbag);
		setBackground(Color.lightGray);
        addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent we)
			{
				urlDoc =null;
				idDoc = null;
				setVisible(false);

			}
		});

		// Each element of doc is cast to String, so the vector must hold only strings.
		for(int j=0; j<doc.size(); j++)
		documenti.add((String)doc.elementAt(j));
		// The list spans all three columns and takes the largest weights, so it absorbs resizing.
		buildConstraints(constraints, 0, 0, 3, 1, 100, 50, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
		gridbag.setConstraints(documenti, constraints);
		add(documenti);
		documenti.addItemListener(this);

		// The count is fixed when the dialog is built.
		numDoc = new Label("Number of Documents: "+doc.size());
		buildConstraints(constraints, 0, 1, 3, 1, 100, 10, GridBagConstraints.NONE, GridBagConstraints.CENTER);
		gridbag.setConstraints(numDoc, constraints);
		add(numDoc);

		buildConstraints(constraints, 0, 2, 1, 1, 30, 20, GridBagConstraints.NONE, GridBagConstraints.CENTER);
		gridbag.setConstraints(view, constraints);
		add(view);
		view.setEnabled(false);
		view.addMouseListener(this);

		buildConstraints(constraints, 1, 2, 1, 1, 40, 20, GridBagConstraints.NONE, GridBagConstraints.CENTER);
		gridbag.setConstraints(properties, constraints);
		add(properties);
		properties.setEnabled(false);
		properties.addMouseListener(this);

		cancella.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent me)
			{
				urlDoc =null;
				idDoc = null;
				setVisible(false);
			}
		});
		buildConstraints(constraints, 2, 2, 1, 1, 30, 20, GridBagConstraints.NONE, GridBagConstraints.CENTER);
		gridbag.setConstraints(cancella, constraints);
		add(cancella);

		setSize(600,300);
		Toolkit t = parent.getToolkit();
        int scw = t.getScreenSize().width;
        int sch = t.getScreenSize().height;
        int w = getSize().width;
        int h = getSize().height;
        setLocation(scw/2 - w/2, sch/2 - h/2);
		setResizable(false);
		setVisible(true);
	}

	private void buildConstraints(GridBagConstraints gbc, int gx, int gy, int gw, int gh, int wx, int wy, int fill, int anchor)
	{
		gbc.gridx = gx;
		gbc.gridy = gy;
		gbc.gridwidth = gw;
		gbc.gridheight = gh;
		gbc.weightx = wx;
		gbc.weighty = wy;
		gbc.fill = fill;
		gbc.anchor = anchor;
	}


	/*metodo che restituisce un array di identificativi con id dei
	 * documenti descritti nella Dialog*/
	public int[] getIdDoc()
	{
		return idDoc;
	}

	/*metodo che restituisce un array di stringhe con url dei documenti
	 * descritti nella Dialog*/
	public String[] getUrlDoc()
	{
		return urlDoc;
	}

	/**
	 * The selection count is zero after a deselection, which disables both buttons again.
	 */
	public void itemStateChanged(ItemEvent ie)
	{
		int[] sel = documenti.getSelectedIndexes();
		if((sel.length == 1))
		{
		  view.setEnabled(true);
		  properties.setEnabled(true);
		}else
		{
			view.setEnabled(false);
			properties.setEnabled(false);
		}
    }

	 /**
	  * Only view and properties register this listener, because Cancel has its own adapter. Any
	  * click that is not on View is therefore treated as Properties.
	  */
	 public void mouseClicked(MouseEvent e)
	{
	    Button source = (Button)e.getSource();
        if(source.equals(view))
        {
        	String pathPreferredBrowser = null;
        	String url = null;
        	try
        	{
        		// If the configuration lookup fails, the error is shown and Explorer is still
        		// called with a null browser path.
        		pathPreferredBrowser = db.getConfiguration(utente).getPathPreferredBrowser();
        	}catch(Exception se)
        	{
        		new StampaErrore(parent,"View All Documents", se.getMessage());
        	}
        	//documenti.getSelectedItem() restituisce l'id del documento in prima posizione,
        	//seguito dall'url del documento
 			String tmp = documenti.getSelectedItem();
 			// The URL starts at "file:" when present, otherwise just after the first space. For
 			// example, "12 page.html" has no "file:" and a space at index 2, which gives
 			// "page.html". With neither marker, indexOf returns -1, so idxUrl becomes 0 and the
 			// whole row is used.
 			int idxUrl = tmp.indexOf("file:");

 			if(idxUrl == -1)
 			{
 				idxUrl = tmp.indexOf(" ") + 1;
 			}

			url = tmp.substring(idxUrl);

 			//apertura del documento nel browser preferito
 			 new Explorer(pathPreferredBrowser, url);
 		}else
 		{
			try
			{
				// The first token must be the numeric id. A non-numeric token throws
				// NumberFormatException, which is caught below and shown.
				StringTokenizer st = new StringTokenizer(documenti.getSelectedItem());
				int id = new Integer(st.nextToken());

				String cat = db.getCategory(id);
				String type = db.getType(id);

				// Elements are added in the order id, URL, category, type, with an empty string
				// standing in for a null type.
				Vector prop = new Vector();
				prop.addElement(new Integer(id));
				prop.addElement(db.getUrl(id));
				prop.addElement(cat);

				if(type != null)
				{
					prop.addElement(type);
				}else
				{
					prop.addElement("");
				}
				new PropertiesDialog(parent,prop,db,trpm,tspm,rjpm);

  			}catch(Exception ee)
  			{
  				new StampaErrore(parent,"ViewDocuments",ee.getMessage());
  				ee.printStackTrace();
  			}
         }
    }

    /**
     * These empty handlers are required by MouseListener; only mouseClicked is used.
     */
    public void mousePressed(MouseEvent e)
    {
    }

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}


}
