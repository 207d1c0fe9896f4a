/*
 * Modal dialog for browsing categories and, for the chosen one, listing, viewing, moving, adding
 * and removing its training and testing pages. The category list is filled once in the constructor
 * from cgm. Selecting a category rebuilds both page lists by filtering the trpm and tspm entries
 * on its name. A selection in a page list sets the viewTraining/viewTesting flags, which the
 * button handlers in mouseClicked read to pick the list to act on. Each change calls
 * db.getAutoma().Transizione and db.updateType per page, refreshes both page managers and empties
 * the two lists, so the user must reselect the category to see the new state.
 */
package sysaria.gui;

import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;

import sysaria.core.CategoriesManager;
import sysaria.core.TestingPagesManager;
import sysaria.core.TrainingPagesManager;
import sysaria.databanker.Databanker;


public class CategoriesDialog extends Dialog 
                              implements ItemListener,
                                         MouseListener 

{
	private Frame parent = null;
	private CategoriesManager cgm = null;
	private TrainingPagesManager trpm = null;
	private TestingPagesManager tspm = null;
	/**
	 * Single-selection list of category names; its selection decides what the two page lists show
	 * and which category the button handlers write to.
	 */
	private List categorie = new List(6,false);
	/**
	 * Multi-selection lists whose rows are "<idDoc> <url>"; the handlers recover idDoc as the
	 * first whitespace token of each selected row.
	 */
	private List trainingPages = new List(6,true);
	private List testingPages = new List(6,true);
	private Button addPage = new Button("Add Training/Testing Page");
	private Button view = new Button("View HTML Page");
	private Button remove = new Button("Remove");
	private Button trToTs = new Button("From Training to Testing");
	private Button tsToTr = new Button("From Testing to Training");
	private Label cat = new Label("Categories:");
	private Label testing = new Label("Testing Pages:");
	private Label training = new Label("Training Pages:");
	/**
	 * Records which page list holds the current selection; itemStateChanged keeps at most one of
	 * the two true, and the view and remove handlers branch on viewTraining alone.
	 */
	private boolean viewTraining = false;
	private boolean viewTesting = false;
	private Databanker db = null;
	private String utente = "";
    /**
     * Set on each non-null category selection and passed to Transizione, while updateType receives
     * categorie.getSelectedItem() at click time.
     */
    private String categoriaCorrente;
	
	/**
	 * Builds the layout, fills the category list, then centres and shows the dialog; because the
	 * dialog is modal and setVisible(true) comes last, the constructor returns only once the
	 * dialog is hidden.
	 */
	public CategoriesDialog(Frame parent, CategoriesManager cgm,
							TrainingPagesManager trpm, TestingPagesManager tspm,                                            
							Databanker db, String utente){
		super(parent,"Categories Manager",true);
		this.parent = parent;    
		this.cgm = cgm;
		this.trpm = trpm;
		this.tspm = tspm;
		this.db = db;
		this.utente = utente;
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(gridbag);

		// Column 0 holds the category label, the list and the action buttons; column 1 holds the
		// training and testing lists with their labels, and the view button sits at row 6 beside
		// addPage.
		buildConstraints(constraints,0,0,1,1,50,10,GridBagConstraints.NONE,GridBagConstraints.WEST);
		gridbag.setConstraints(cat,constraints);
		add(cat);
		cat.setBackground(Color.lightGray);
		buildConstraints(constraints,1,0,1,1,50,10,GridBagConstraints.NONE,GridBagConstraints.WEST);
		gridbag.setConstraints(training,constraints);
		add(training);
		training.setBackground(Color.lightGray);
		categorie.addItemListener(this);
		buildConstraints(constraints,0,1,1,1,50,30,GridBagConstraints.BOTH,GridBagConstraints.CENTER);
		gridbag.setConstraints(categorie,constraints);
		add(categorie);
		trainingPages.addItemListener(this);
		buildConstraints(constraints,1,1,1,1,50,30,GridBagConstraints.BOTH,GridBagConstraints.CENTER);
		gridbag.setConstraints(trainingPages,constraints);
		add(trainingPages);
		buildConstraints(constraints,1,2,1,1,50,10,GridBagConstraints.NONE,GridBagConstraints.WEST);
		gridbag.setConstraints(testing,constraints);
		add(testing);
		testing.setBackground(Color.lightGray);
		testingPages.addItemListener(this);
		// The testing list spans rows 3 to 5 (gridheight 3), level with the remove and move
		// buttons in column 0.
		buildConstraints(constraints,1,3,1,3,50,30,GridBagConstraints.BOTH,GridBagConstraints.CENTER);
		gridbag.setConstraints(testingPages,constraints);
		add(testingPages);
		addPage.addMouseListener(this);
		buildConstraints(constraints,0,6,1,1,50,20,GridBagConstraints.NONE,GridBagConstraints.CENTER);
		gridbag.setConstraints(addPage,constraints);
		add(addPage);
		// addPage stays disabled until the first item event from the category list.
		addPage.setEnabled(false);
		buildConstraints(constraints,0,3,1,1,50,10,GridBagConstraints.NONE,GridBagConstraints.CENTER);
		gridbag.setConstraints(remove,constraints);
		add(remove);
		remove.addMouseListener(this);                                       
		buildConstraints(constraints,0,4,1,1,50,10,GridBagConstraints.NONE,GridBagConstraints.CENTER);
		gridbag.setConstraints(trToTs,constraints);
		add(trToTs);
		trToTs.addMouseListener(this);
		buildConstraints(constraints,0,5,1,1,50,10,GridBagConstraints.NONE,GridBagConstraints.CENTER);
		gridbag.setConstraints(tsToTr,constraints);
		add(tsToTr);
		tsToTr.addMouseListener(this);
		view.setEnabled(false);
		view.addMouseListener(this);
		buildConstraints(constraints,1,6,1,1,50,20,GridBagConstraints.NONE,GridBagConstraints.CENTER);
		gridbag.setConstraints(view,constraints);
		add(view);
                                                    
		// Closing the window only hides the dialog; it is not disposed here.
		addWindowListener(new WindowAdapter(){
				public void windowClosing(WindowEvent e){
					setVisible(false);}});   
                                                 
		Enumeration c = cgm.listCategories();
		while(c.hasMoreElements())
		categorie.add((String)c.nextElement());
		// No page is selected yet, so every page action starts disabled.
		remove.setEnabled(false);
		trToTs.setEnabled(false);
		tsToTr.setEnabled(false);
		setSize(750,400);
		Toolkit t = parent.getToolkit();
		int scw = t.getScreenSize().width;
		int sch = t.getScreenSize().height;
		int w = getSize().width;
		int h = getSize().height;
		// Centres the dialog, e.g. a 1280x1024 screen and a 750x400 dialog give location (640-375,
		// 512-200) = (265, 312).
		setLocation(scw/2-w/2,sch/2-h/2);
		setResizable(false);
		setVisible(true);
	}
      
	/**
	 * Routes item events from the three lists; any source other than categorie or trainingPages is
	 * handled as the testing list.
	 */
	public void itemStateChanged(ItemEvent ie){
		if(ie.getSource().equals(categorie)){
			// A new category empties both page lists, so every page action is disabled until a
			// page is selected again, while adding a page becomes possible.
			remove.setEnabled(false);
			tsToTr.setEnabled(false);
			trToTs.setEnabled(false);
			view.setEnabled(false);
			addPage.setEnabled(true);
			String cat = categorie.getSelectedItem();
			trainingPages.removeAll();
			testingPages.removeAll();
			// getSelectedItem returns null when nothing is selected; both lists then stay empty
			// and categoriaCorrente keeps its previous value.
			if(cat != null){
				categoriaCorrente = cat;
				// page entries are "<idDoc> <category> <url>"
				Enumeration tr = trpm.listPages();
				while(tr.hasMoreElements()){
					StringTokenizer st = new StringTokenizer((String)tr.nextElement());
					// The match on category is case-insensitive, and the row shown drops the
					// category token, e.g. "12 sport file:/a.html" is listed as "12 file:/a.html"
					// under category "Sport".
					int idDoc = new Integer(st.nextToken()).intValue();
					String categ = st.nextToken();
					String urlDoc = st.nextToken();
					if(cat.equalsIgnoreCase(categ))
						trainingPages.add(new StringBuffer(Integer.toString(idDoc)).append(" ").	                                                   
						append(urlDoc).toString());
				}
				// Same filtering for the testing pages.
				Enumeration ts = tspm.listPages();
				while(ts.hasMoreElements()){
					StringTokenizer st = new StringTokenizer((String)ts.nextElement());
					int idDoc = new Integer(st.nextToken()).intValue();
					String categ = st.nextToken();
					String urlDoc = st.nextToken();
					if(cat.equalsIgnoreCase(categ))
						testingPages.add(new StringBuffer(Integer.toString(idDoc)).append(" ").	                                                   
						append(urlDoc).toString());
				}                                                  
			}                                       
		}
		else if(ie.getSource().equals(trainingPages)){
			// Selecting in one list clears the other, so view and remove act on a single list.
			int indici[] = testingPages.getSelectedIndexes();
			for(int i=0;i<indici.length;i++)
				testingPages.deselect(indici[i]);                                       
			viewTraining = true;
			viewTesting = false;
			int[] ind = trainingPages.getSelectedIndexes();
			// View needs exactly one selected row; with none or several it is disabled.
			if(ind.length == 1)
				view.setEnabled(true);                                  
			else
				view.setEnabled(false);
			remove.setEnabled(true);
			// Only the move towards testing is offered while training rows are selected.
			trToTs.setEnabled(true);
			tsToTr.setEnabled(false);
		}                                 
		else{
			int indici[] = trainingPages.getSelectedIndexes();
			for(int i=0;i<indici.length;i++)
				trainingPages.deselect(indici[i]);                                    
			viewTraining = false;
			viewTesting = true;
			int[] ind = testingPages.getSelectedIndexes();
			if(ind.length == 1)
				view.setEnabled(true);
			else
				view.setEnabled(false);
			remove.setEnabled(true);
			// Only the move towards training is offered while testing rows are selected.
			tsToTr.setEnabled(true);   
			trToTs.setEnabled(false);                                             
		}          
	}
      
	/**
	 * Overwrites all eight grid fields of the shared constraints object;
	 * GridBagLayout.setConstraints stores a copy, so reusing the object for the next component
	 * does not change earlier ones.
	 */
	private void buildConstraints(GridBagConstraints gbc, int gx, int gy,
	                                                      int gw, int gh,
                                                    		  int wx, int wy,
										                          int fill, int anchor) {
		gbc.gridx = gx;
		gbc.gridy = gy;
		gbc.gridwidth = gw;
		gbc.gridheight = gh;
		gbc.weightx = wx;
		gbc.weighty = wy;
		gbc.fill = fill;
		gbc.anchor = anchor;
	} 
	
	/**
	 * Dispatches on the clicked button; each action uses the rows selected at click time, and the
	 * moves and removal end by emptying both lists and disabling the page buttons.
	 */
	public void mouseClicked(MouseEvent e){
	
		if(e.getSource().equals(view)){
			String pathPreferredBrowser = null;
			String url = null;
			try{
			   // If reading the configuration fails, the error is shown and pathPreferredBrowser
			   // stays null, yet Explorer is still constructed with it.
			   pathPreferredBrowser = db.getConfiguration(utente).getPathPreferredBrowser();
             }
             catch(Exception se){
				new StampaErrore(parent,"Categories Dialog",se.getMessage());
             }
			if(viewTraining){
				String tmp = trainingPages.getSelectedItem();
				// The URL is the row text from "file:" onward, or after the id when "file:" is
				// absent.
				int idxUrl = tmp.indexOf("file:");
				if(idxUrl == -1)
					idxUrl = tmp.indexOf(" ") + 1;
				url = tmp.substring(idxUrl);
			}
			else{
				String tmp = testingPages.getSelectedItem();
				int idxUrl = tmp.indexOf("file:");
				if(idxUrl == -1)
					idxUrl = tmp.indexOf(" ") + 1;
				url = tmp.substring(idxUrl);
			}                                                    
			new Explorer(pathPreferredBrowser,url);
		}
		
		else if(e.getSource().equals(tsToTr)){
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try{
				// For each selected testing row the id comes from the first token, Transizione is
				// called twice with categoriaCorrente, and the page is stored as TRAINING under
				// the selected category.
				String[] item = testingPages.getSelectedItems();
				for(int i=0;i<item.length;i++){
					StringTokenizer st = new StringTokenizer(item[i]);
					int idDoc = new Integer(st.nextToken()).intValue();
					db.getAutoma().Transizione("rsp",categoriaCorrente);
					db.getAutoma().Transizione("atp",categoriaCorrente);
					db.updateType(utente,categorie.getSelectedItem(),idDoc,"TRAINING");
				}                                       	                                    
				// Managers reload only after every row is processed; if a row throws, rows before
				// it have already gone through updateType while the refresh and list clearing are
				// skipped.
				trpm.updateTrainingPages();
				tspm.updateTestingPages();
				trainingPages.removeAll();
				testingPages.removeAll();
				remove.setEnabled(false);
				tsToTr.setEnabled(false);
				trToTs.setEnabled(false);
				view.setEnabled(false);
			}
			catch(Exception ex){
				new StampaErrore(parent,"CategoriesDialog",
				               new StringBuffer("Exception:\n").append(ex.getMessage()).toString()); 
			}
		// The cursor is reset after both success and failure.
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));                                                                                                              
		}
	
		else if(e.getSource().equals(addPage)){
			String category = categorie.getSelectedItem();
			// Pages cannot be added to the UNKNOWN category.
			if(!category.equals("UNKNOWN")){
				try{
					// The button is disabled while AddPageDialog is constructed and re-enabled
					// before its results are read.
					addPage.setEnabled(false);
					AddPageDialog ap = new AddPageDialog(parent,db.getOrdinaryPages(utente),db);
					addPage.setEnabled(true);
					// Nothing is written when getIdDoc returns null.
					if(ap.getIdDoc() != null){
						int[] idDoc = ap.getIdDoc();
						ap.getUrlDoc();
						String tipo = ap.getTipo();
						String op = "";
						// The operation code follows the chosen type; a type other than TRAINING
						// or TESTING leaves op empty, and it is still passed on.
						if(tipo.equalsIgnoreCase("TRAINING"))
							op = "atp";
						else if(tipo.equalsIgnoreCase("TESTING"))
							op = "asp";
						for(int i=0;i<idDoc.length;i++){
							db.getAutoma().Transizione(op,category);
							db.updateType(utente,category,idDoc[i],tipo);
						}
						tspm.updateTestingPages();
						trpm.updateTrainingPages();
						// Both lists are emptied so the added pages show only after the category
						// is reselected.
						trainingPages.removeAll();
						testingPages.removeAll();
						view.setEnabled(false);
					}
				}
				catch(Exception ex){
					new StampaErrore(parent,"CategoriesDialog",
								   new StringBuffer("Exception:\n").append(ex.getMessage()).toString()); 
				}
			}     
		} 
		
		else if(e.getSource().equals(trToTs)){
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try{
				// Mirror of the testing-to-training move: two Transizione calls per row, then the
				// page is stored as TESTING.
				String[] item = trainingPages.getSelectedItems();
				for(int i=0;i<item.length;i++){
					StringTokenizer st = new StringTokenizer(item[i]);
					int idDoc = new Integer(st.nextToken()).intValue();
					db.getAutoma().Transizione("rtp",categoriaCorrente);
					db.getAutoma().Transizione("asp",categoriaCorrente);
					db.updateType(utente,categorie.getSelectedItem(),idDoc,"TESTING");
				}                                       
				tspm.updateTestingPages();
				trpm.updateTrainingPages();
				trainingPages.removeAll();
				testingPages.removeAll();
				remove.setEnabled(false);
				tsToTr.setEnabled(false);
				trToTs.setEnabled(false);
				view.setEnabled(false);
			}
			catch(Exception ex){
				new StampaErrore(parent,"CategoriesDialog",
				               new StringBuffer("Exception:\n").append(ex.getMessage()).toString()); 
			}
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));                                                                               
		}
		
		else if(e.getSource().equals(remove)){
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try{
				// Removal sets the page type to the empty string; with neither flag set it acts on
				// the testing list.
				if(viewTraining){
					String[] item = trainingPages.getSelectedItems();
					for(int i=0;i<item.length;i++){
						StringTokenizer st = new StringTokenizer(item[i]);
						int idDoc = new Integer(st.nextToken()).intValue();
						db.getAutoma().Transizione("rtp",categoriaCorrente);
						db.updateType(utente,categorie.getSelectedItem(),idDoc,"");
					}
				}
				else{
					String[] item = testingPages.getSelectedItems();
					for(int i=0;i<item.length;i++){
						StringTokenizer st = new StringTokenizer(item[i]);
						int idDoc = new Integer(st.nextToken()).intValue();
						db.getAutoma().Transizione("rsp",categoriaCorrente);
						db.updateType(utente,categorie.getSelectedItem(),idDoc,"");
					}
				}
				// Both managers reload and the lists are emptied, as after a move.
				tspm.updateTestingPages();
				trpm.updateTrainingPages();
				trainingPages.removeAll();
				testingPages.removeAll();
				remove.setEnabled(false);
				tsToTr.setEnabled(false);
				trToTs.setEnabled(false);
				view.setEnabled(false);
			}
			catch(Exception ex){
				new StampaErrore(parent,"CategoriesDialog",
				               new StringBuffer("Exception:\n").append(ex.getMessage()).toString()); 
			}
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	
	/**
	 * Only clicks are handled; the other mouse events are ignored.
	 */
	public void mousePressed (MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
    public void mouseEntered (MouseEvent e) {}
    public void mouseExited (MouseEvent e) {}

}
