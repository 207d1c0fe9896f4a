/*
 * Opens the application's main window and routes its menu commands. main picks a data source,
 * opens the shared Databanker, asks for a login with up to three attempts and then builds a
 * WebClass for the logged-in user. The constructor builds the menu bar and a chain of per-user
 * managers, each fed by the ones before it. handleEvent matches the label of each chosen menu item
 * against the literals created in setupMenuBar and opens the matching dialog or worker thread,
 * handing it the managers it needs. reloadFeatures rebuilds the feature and representation
 * managers from the database.
 */
package sysaria;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import sysaria.batch.BatchAssistantFrame;
import sysaria.core.CategoriesManager;
import sysaria.core.FeaturesManager;
import sysaria.core.RejectPagesManager;
import sysaria.core.RepresentManager;
import sysaria.core.TestingPagesManager;
import sysaria.core.TrainingPagesManager;
import sysaria.databanker.Databanker;
import sysaria.gui.AboutDialog;
import sysaria.gui.BrowserDialog;
import sysaria.gui.CancellazioneCategoria;
import sysaria.gui.CategoriesDialog;
import sysaria.gui.ChangeUserDialog;
import sysaria.gui.ControlDialog;
import sysaria.gui.DeleteUserDialog;
import sysaria.gui.DirectoryLoader;
import sysaria.gui.DocumentDialog;
import sysaria.gui.ExtractFeaturesDialog;
import sysaria.gui.HClassParameters;
import sysaria.gui.HierarchyBuilderDialog;
import sysaria.gui.HierarchyFillerDialog;
import sysaria.gui.InserimentoCategoria;
import sysaria.gui.InserimentoDocumentoTT;
import sysaria.gui.Login;
import sysaria.gui.MakeLearnDialog;
import sysaria.gui.ModifyCategoryDialog;
import sysaria.gui.MultiServer;
import sysaria.gui.NaturalLanguageQueryDialog;
import sysaria.gui.NaturalQueryDialog;
import sysaria.gui.OnePageClassifierGUI;
import sysaria.gui.PageRepresentDialog;
import sysaria.gui.ProgressWindow;
import sysaria.gui.StampaErrore;
import sysaria.gui.StopwordDialog;
import sysaria.gui.StopwordsDialog;
import sysaria.gui.TestingPagesClassifyDialog;
import sysaria.gui.Thread_1;
import sysaria.gui.Thread_2;
import sysaria.gui.Thread_3;
import sysaria.gui.Thread_5;
import sysaria.gui.UserDialog;
import sysaria.gui.ViewDocumentDialog;
import sysaria.gui.ViewFeaturesDialog;
import sysaria.gui.ViewLearnDialog;
import sysaria.newcore.OntologyExport;

/*Questa e' la finestra principale dell'applicazione*/

public class WebClass extends Frame{
    
    // Menu
    MenuBar             mainMenuBar;

    // Dialogs
    CategoriesDialog	categoriesDialog;
    /**
     * Dialog references are kept in fields but reassigned with a fresh instance each time their
     * menu item is chosen.
     */
    MakeLearnDialog     makeLearnDialog;
    AboutDialog		aboutDialog;
    ViewFeaturesDialog	viewFeaturesDialog;
    ExtractFeaturesDialog extractFeaturesDialog;
    BrowserDialog	browserDialog;
    InserimentoDocumentoTT inserimentoDocumentoTT;
    InserimentoCategoria inserimentoCategoria                = null;
    CancellazioneCategoria cancellazioneCategoria            = null;
    OnePageClassifierGUI pageClassifyDialog;
    PageRepresentDialog pageRepresentDialog;
    
    /**
     * Per-user managers built once in the constructor and shared with the dialogs and threads that
     * handleEvent opens; ftm and rpm are replaced by reloadFeatures.
     */
    CategoriesManager   cgm;
    TrainingPagesManager trpm;
    FeaturesManager     ftm;
    RepresentManager    rpm;
    String              utente = null;

    /**
     * Static, so one Databanker opened in main is shared by every WebClass frame, including frames
     * created by the Change... command.
     */
    static Databanker           db              = null;

    /**
     * Created together with the frame and only handed to ExtractFeaturesDialog.
     */
    ProgressWindow  progressWindow = new ProgressWindow("Processing...");

    TestingPagesManager  tspm;
    ViewLearnDialog viewLearnDialog;
    TestingPagesClassifyDialog testingPagesClassifyDialog;
    NaturalQueryDialog nlq;
    NaturalLanguageQueryDialog nlqd;
    ViewDocumentDialog viewDocumentDialog;
    DocumentDialog documentDialog;
    ControlDialog ctr;
    UserDialog userDialog;
    DeleteUserDialog eud;
    RejectPagesManager rjpm;
    StopwordDialog stopDial;
    StopwordsDialog stopsDial;
    ChangeUserDialog cud;
    ModifyCategoryDialog mcd;
    HierarchyBuilderDialog hbd;
    HierarchyFillerDialog hfd;
    HClassParameters hClassParameters;
    DirectoryLoader takeOff;
    /**
     * Passed unchanged to TestingPagesClassifyDialog; main always supplies 0.
     */
    int mode = 0;
    /**
     * Set by main to the JVM working directory and passed to dialogs that need a base directory.
     */
    static String SysDir = null;
    private Image logo = null;
    
    /****************************************************************************************
     * WebClass()                                                          COSTRUTTORE   *
     ****************************************************************************************/
    
    public WebClass(String utente, int mode) {
	// The logged-in user's name is part of the window title, so each frame opened by Change...
	// shows its own user.
	super("WebClass III: A Web Mining Tool - User: "+utente);
	setBackground(Color.gray);
	setSize(640, 480);
	this.utente = utente;
        this.mode = mode;
	// Order matters: trpm and ftm take cgm, ftm also takes trpm, and rpm takes ftm, so each
	// manager must exist before the next one is built.
	try{
	    setupMenuBar();
	    cgm = new CategoriesManager(db,utente);
	    trpm = new TrainingPagesManager(db,utente,cgm);
	    tspm = new TestingPagesManager(db,utente);
	    rjpm = new RejectPagesManager(utente,db);
	    ftm = new FeaturesManager(cgm,trpm,db,utente);
	    // The representation type comes from the user's stored configuration and is fixed in rpm
	    // until View configuration or reloadFeatures refresh it.
	    int repType = db.getConfiguration(utente).getRepresentationType();
	    rpm = new RepresentManager(ftm,repType,db,utente);
	
	    setupDialogs();			
	}
	catch (Exception e){
	    // On failure the error is shown, but the frame is still displayed below, with whichever
	    // managers were built before the exception left null.
	    new StampaErrore(this,"WebClass","Exception:\n"+e.getMessage());
	    e.printStackTrace();
	}
	// Shown last so the menu bar is already attached when the window first appears.
	show();
	
    }
    
    /****************************************************************************************
     * static main()                                                               MAIN    *
     ****************************************************************************************/
    
    public static void main(String[] args) {
	// The first command-line argument, if any, replaces the default data source name handed to
	// Databanker.
	String dataSource = "Web";
	Vector elencoLog = null;
	String utente = null;
	
       
	if (args.length>0){
	    dataSource = args[0];
	}
	
	try{
	    int mode = 0;
	    
	    // Read before the database is opened so SysDir is set for every frame created later.
	    SysDir=System.getProperty("user.dir");
	    
	    db = new Databanker(dataSource);
	    elencoLog = db.getLogin();
	    Login log;
	    // time counts failed logins: after failures it goes 1, 2, 3, and the loop stops once it
	    // exceeds 2, so the user gets at most three attempts.
	    int time = 0;
	    do{
		// Each attempt builds a new Login with a fresh Frame as owner and the user list read once
		// from the database.
		log = new Login(new Frame(),"WebClass - Login",elencoLog,db);
		log.setVisible(true);
		utente = log.getUser();
		if (utente == null){
		    new StampaErrore(new Frame(),"WebClass - Login","Login e/o Password Errata");
		    time++;
		}	
	    }while(utente == null && time <= 2);
	    // Reached with a null user only after the third failure, in which case the application
	    // ends without opening the main window.
	    if (time > 2 && utente == null)
		System.exit(0);
	    // Runs only after a successful login and before the frame is built, with the same db and
	    // user.
	    new MultiServer(db,utente);
	    db.automInit(utente, true);
	    // The frame shows itself from its constructor, so only its position is set here.
	    WebClass app = new WebClass(utente,mode);
	    app.setLocation(0,0);
	}
	catch (Exception e){
	    new StampaErrore(new Frame(),"WebClass","Exception:\n"+e.getMessage());
	    e.printStackTrace();
	    // Any failure during startup shows the message and ends the process.
	    System.exit(0);
	} 
    }
    
    
    /****************************************************************************************
     * boolean handleEvent(Event evt)                                              HANDLER *
     ****************************************************************************************/
    
    public boolean handleEvent(Event evt) {
	// Closing the main window ends the whole JVM, which also closes any other WebClass frames
	// opened by Change....
	if (evt.id == Event.WINDOW_DESTROY) {
	    System.exit(0);
	    return true;
	}
	
	// Uses the AWT 1.0 event model: for a menu action evt.arg holds the item's label, so each
	// string below must match a label created in setupMenuBar exactly or the item does nothing.
	if (evt.id == Event.ACTION_EVENT && evt.target instanceof MenuItem){
	    if (evt.arg.equals("New...")){
		try{
		    // Each branch catches its own exceptions and reports them in an error dialog, so a
		    // failing command leaves the main window running.
		    userDialog = new UserDialog(this,"New Usr",db);			
		}
		catch(Exception e){
		    new StampaErrore(this,"User Dialog","Exception:\n"+e.getMessage());
		    e.printStackTrace();
		}
		return true;
	    }
	    else if (evt.arg.equals("View configuration")){
		try{
		    // After the configuration dialog, ftm re-reads its configuration and rpm takes the
		    // representation type again from the database, so changes made in the dialog apply to
		    // later features and representations.
		    userDialog = new UserDialog(this,utente,"View configuration of "+utente,db);			
		    ftm.updateConfiguration();
		    int repType = db.getConfiguration(utente).getRepresentationType();
		    rpm.updateRappType(repType);
		}
		catch(Exception e){
		    new StampaErrore(this,"User Dialog","Exception:\n"+e.getMessage());
		    e.printStackTrace();
		}
		return true;
	    }
            
	    
	    
	    else if (evt.arg.equals("View parameters")){
		try{
		   
		    // Opens the rejection-parameters dialog for the current user; the managers are not
		    // refreshed afterwards.
		    hClassParameters = new HClassParameters(this,utente,"View rejection parameters of "+utente,db);	
		}
		catch(Exception e){
		    new StampaErrore(this,"HClassParameters","Exception:\n"+e.getMessage());
		    e.printStackTrace();
		}
		return true;
	    }
	    
	    else if (evt.arg.equals("Erase...")){
		try{
		    eud = new DeleteUserDialog(this,utente,db);
		}
		catch(Exception e){
		    new StampaErrore(this,"Delete User Dialog","Exception:\n"+e.getMessage());
		    e.printStackTrace();
		}
		return true;
	    }
	    
	    else if (evt.arg.equals("Change...")){
		try {
		    cud = new ChangeUserDialog(this,utente,db);
		    // A null user means no switch; otherwise a new frame with its own managers is opened
		    // for the new user and this one is only hidden.
		    String newUser = cud.getUser();
		    if (newUser != null){
			// The same automInit call main makes before building a frame, repeated for the new
			// user.
			db.automInit(newUser, true);
			WebClass app = new WebClass(newUser,mode);
			setVisible(false);
			app.setLocation(0,0);
		    }	 
		}
		
		catch(Exception e){
		    new StampaErrore(this,"Change User Dialog","Exception:\n"+e.getMessage());
		    e.printStackTrace();
		}
		return true;
	    }
            	    
	    else if (evt.arg.equals("Batch Assistant...")){
		try{
                    // The batch frame receives only the user, db and tspm, not the other managers.
                    BatchAssistantFrame batchDialog = new BatchAssistantFrame(utente,db,tspm);
                    batchDialog.show();
		}
		catch(Exception e){
		    new StampaErrore(this,"Batch Assistant...","Exception:\n"+e.getMessage());
		    e.printStackTrace();
		}
		return true;
	    }
            else if (evt.arg.equals("Export Ontology...")){
		try{
		    JFileChooser filenameChooser = new JFileChooser();
                    filenameChooser.setMultiSelectionEnabled(false);
                    // Nothing is written unless the user confirms a file in the save dialog;
                    // cancelling leaves the branch silently.
                    int returnVal = filenameChooser.showSaveDialog(this);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                       String filename = filenameChooser.getSelectedFile().getAbsolutePath();
                       OntologyExport oe = new OntologyExport(db,utente,filename);
                       oe.export();
                       JOptionPane.showMessageDialog(this,"Done", "Done", 
                            JOptionPane.INFORMATION_MESSAGE); 
                    }
		}
		catch(Exception e){
		    new StampaErrore(this,"Export Ontology...","Exception:\n"+e.getMessage());
		    e.printStackTrace();
		}
		return true;
	    }
            else if (evt.arg.equals("Flatten Ontology...")){
		try{
                    // Two confirmations guard this command: the Yes/No prompt and then the file
                    // chooser, and declining either leaves the ontology unchanged.
                    int confirm = JOptionPane.showConfirmDialog(this, "Are you sure?", "Confirmation required",
            	        JOptionPane.YES_NO_OPTION);
                    if (confirm == JOptionPane.YES_OPTION) {
                         JFileChooser filenameChooser = new JFileChooser();
                         filenameChooser.setMultiSelectionEnabled(false);
                         int returnVal = filenameChooser.showSaveDialog(this);
                         if (returnVal == JFileChooser.APPROVE_OPTION) {
                             String filename = filenameChooser.getSelectedFile().getAbsolutePath();
                             OntologyExport oe = new OntologyExport(db,utente,filename);
                             // The export runs before flattenOntology, so the chosen file keeps
                             // the hierarchy as it was before flattening.
                             oe.export();
                             db.flattenOntology(utente);
                             JOptionPane.showMessageDialog(this,"Done", "Done", 
                                JOptionPane.INFORMATION_MESSAGE); 
                        }
                    }
		}
		catch(Exception e){
		    new StampaErrore(this,"Flatten Ontology...","Exception:\n"+e.getMessage());
		    e.printStackTrace();
		}
		return true;
	    }
	    else if (evt.arg.equals("Insert a Stopword")){
		try{
		    stopDial = new StopwordDialog(this,utente,db);
		}
		catch(Exception e){
		    new StampaErrore(this,"Insert a Stopword","Exception:\n"+e.getMessage());
		    e.printStackTrace();
		}
		return true;
                
	    }
	    else if (evt.arg.equals("Load Stopword")){
		try{
		    stopsDial = new StopwordsDialog(this,utente,db);
		}
		catch(Exception e){
		    new StampaErrore(this,"Load Stopword","Exception:\n"+e.getMessage());
		    e.printStackTrace();
		}
		finally{
		    // The finally block restores the default cursor whether or not the stopword dialog
		    // failed.
		    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return true;
	    }
	    
	    else if (evt.arg.equals("Quit")){
		// Same effect as closing the window: the process ends.
		System.exit(0);
		return true;
	    }
	    else if (evt.arg.equals("World Wide Web")) {
		try{
		    // The browser receives the user's configuration and stopword list read from db at the
		    // moment the item is chosen.
		    browserDialog = new BrowserDialog(this, db.getConfiguration(utente),db.getStopword(utente),db);
		    browserDialog.show();
		}
		catch(Exception e){
		    new StampaErrore(this,"Browser Dialog","Exception:\n"+e.getMessage());
		}
		return true;
	    }
	    else if (evt.arg.equals("Insert Training\\Testing\\Reject")) {
		try{
		    // The category list is read from db each time, so categories added by other commands
		    // are offered.
		    inserimentoDocumentoTT = new InserimentoDocumentoTT(this, db.getCategories(utente));
		    // Work starts only when a category was chosen; the wait cursor is set here and is not
		    // restored by this method.
		    if (inserimentoDocumentoTT.getCategory()!= null) { 
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			new Thread_1(this,  inserimentoDocumentoTT, db, utente, trpm, tspm, rjpm);   
		    }
		}
		catch(Exception e){
		    new StampaErrore(this,"getCategories","Exception:\n"+e.getMessage());
		    e.printStackTrace();
		}
		return true;
	    }
	    else if (evt.arg.equals("Delete Category")) {
		try {
		    // Same pattern as document insertion: the worker thread starts only if a category was
		    // picked, and it receives cgm as well as both page managers.
		    cancellazioneCategoria = new CancellazioneCategoria(this,  db.getCategories(utente));
		    if (cancellazioneCategoria.getCategory()!= null) {
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			new Thread_2(this, cancellazioneCategoria, db, utente, trpm, tspm, cgm); 
		    }
		}
		catch(Exception e){
		    new StampaErrore(this,"inserisciDocumentoTT","Exception:\n"+e.getMessage());
		}
		return true;
	    }
	    else if (evt.arg.equals("Modify Category")) {
		try {
		    // The dialog gets the managers themselves, so edits it makes reach the objects shared
		    // by this frame.
		    mcd = new ModifyCategoryDialog(this,utente,db.getCategories(utente),db,cgm,trpm,tspm,SysDir);
		}
		catch(Exception e){
		    new StampaErrore(this,"inserisciDocumentoTT","Exception:\n"+e.getMessage());
		}
		return true;
	    }
	    else if (evt.arg.equals("Build Hierarchy")) {
		try {
		    hbd = new HierarchyBuilderDialog(this,utente,db,cgm,SysDir);

		    // Each node returned by the builder is written back as a child of its tree parent, so
		    // every node must have a parent and both user objects must be Strings or the cast
		    // fails and the error dialog is shown.
		    Enumeration Items = hbd.getItems();
		    while (Items.hasMoreElements()){
		    	DefaultMutableTreeNode attuale = (DefaultMutableTreeNode)Items.nextElement();
		    	String categoriaAttuale = (String)attuale.getUserObject();
		    	String categoriaPadre = (String)((DefaultMutableTreeNode)attuale.getParent()).getUserObject();
		    	// Rows are updated one by one; a failure partway leaves the earlier categories
		    	// already moved in the database.
		    	db.updateCategory(categoriaAttuale,categoriaPadre,utente);
		    }
		}
		catch(Exception e){
		    new StampaErrore(this,"Build Hierarchy","Exception:\n"+e.getMessage());
		}
		return true;
	    }
	    else if (evt.arg.equals("Delete Documents")) {
		try {
		    // Passing null as the second argument lists all the user's documents; the delete
		    // thread starts only if a document URL was selected.
		    viewDocumentDialog = new ViewDocumentDialog(this,db.getAllDocuments(utente,null),db, utente);
		    
		    if (viewDocumentDialog.getUrlDoc()!=null){
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			new Thread_5(this, viewDocumentDialog, db, cgm, trpm, tspm, rjpm); 
		    }
		    
		}
		catch(Exception e){
		    new StampaErrore(this,"View Documents","Exception:\n"+e.getMessage());
		}
		return true;
	    }
	    else if (evt.arg.equals("View All Documents")) {
		try {
		    // Opens a viewer over the same full document list, with the three page managers so it
		    // can act on each kind of page.
		    documentDialog = new DocumentDialog(this,db.getAllDocuments(utente,null),db, trpm, tspm, rjpm, utente);
		}
		catch(Exception e){
		    new StampaErrore(this,"View Documents","Exception:\n"+e.getMessage());
		}
		return true;
	    }
	    else if (evt.arg.equals("Fill Hierarchy")) {
		try {
		    // The filler gets every manager plus SysDir; unlike Take-Off, the managers are not
		    // reloaded here afterwards.
		    hfd = new HierarchyFillerDialog(this,utente,db,cgm,trpm,tspm,rjpm, SysDir);
		}
		catch(Exception e){
		    new StampaErrore(this,"Fill Hierarchy","Exception:\n"+e.getMessage());
		}
		return true;
	    }
	    else if (evt.arg.equals("Take-Off!!!")) {
		try {
		    // The loader is modal: once it is closed, all four managers reload, so the rest of
		    // the frame sees the new pages and categories.
		    takeOff = new DirectoryLoader(utente,db,trpm,SysDir);
		    trpm.updateTrainingPages();
			cgm.updateCategory();
		    tspm.updateTestingPages();
		    rjpm.updateRejectPages();
		}
		catch(Exception e){
		    new StampaErrore(this,"Take-Off!!!","Exception:\n"+e.getMessage());
		}
		return true;
	    }
	    else if (evt.arg.equals("Insert Category")) {
		// The only branch without a try block, so an exception from the dialog or thread reaches
		// the AWT event dispatch instead of an error dialog.
		inserimentoCategoria = new InserimentoCategoria(this);
		if (inserimentoCategoria.getCategory()!= null) { 
		    setCursor(new Cursor(Cursor.WAIT_CURSOR));
		    new Thread_3(this,  inserimentoCategoria, db, utente, cgm); 
		}
		return true;
	    }
	    else if (evt.arg.equals("Represent a page")){
		try{
		    // Features are rebuilt from the database first so the page is represented with the
		    // current feature set.
		    reloadFeatures();
		    pageRepresentDialog = new PageRepresentDialog(this,ftm,rpm,db.getConfiguration(utente),db.getStopword(utente),db);
		    pageRepresentDialog.show();
		}
		catch (Exception e){
		    new StampaErrore(this,"pageRepresentDialog","Exception:\n"+e.getMessage());
		}
		return true;
	    }
	    else if (evt.arg.equals("Enphasis Construction")){
		try{
		    setCursor(new Cursor(Cursor.WAIT_CURSOR));
		    // The success message is carried by the thrown exception, so the user sees it through
		    // the same error dialog used for real failures.
		    db.setEnfRepresentation(utente);
		    System.out.println("fine Costruzione");
		    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		    throw new Exception("Costruzione enfasi eseguita correttamente");
		}
		catch(Exception e){
		    e.printStackTrace();
		    new StampaErrore(this,"Enphasis Construction","Exception:\n"+e.getMessage());
		}
		return true;
	    }
	    else if (evt.arg.equals("View current features")) {
		try{
		    // If the reload fails, the error is shown and the dialog below still opens with the
		    // previous ftm.
		    reloadFeatures();
		}
		catch(Exception e){
		    new StampaErrore(this,"View current features","Exception:\n"+e.getMessage());
		}
		viewFeaturesDialog = new ViewFeaturesDialog(this,ftm);
		viewFeaturesDialog.setupFeaturesList();
		viewFeaturesDialog.show();
		return true;
	    }
	    else if (evt.arg.equals("Extract new features")) {
		// Features are not reloaded here; the views that need fresh features call reloadFeatures
		// themselves.
		extractFeaturesDialog = new ExtractFeaturesDialog(this,progressWindow,db,utente);
		return true;
	    }
	    else if (evt.arg.equals("Configuration files...")) {
		return true;
	    }
	    else if (evt.arg.equals("Simple Matching")){
		// These three retrieval branches differ only in the method name passed to
		// NaturalQueryDialog and, unlike the others, fall through to the final return.
		nlq = new  NaturalQueryDialog(this,"Simple Matching",db,utente,rpm);
	    }
	    else if (evt.arg.equals("Dice's Coefficient")){
		nlq = new  NaturalQueryDialog(this,"Dice's Coefficient",db,utente,rpm);
	    }
	    else if (evt.arg.equals("Idf")){
		nlq = new  NaturalQueryDialog(this,"Idf",db,utente,rpm);
	    }
	    else if (evt.arg.equals("Network Configuration...")) {
		return true;
	    }
	    else if(evt.arg.equals("Pages representation...")) {
		return true;
	    }
	    else if (evt.arg.equals("View Centroids Learn")){
		// The string passed selects which stored learning result the viewer reads: centroids,
		// naive Bayes or SMO.
		viewLearnDialog = new ViewLearnDialog(this,utente,db,"HCentroids");
		return true;
	    }
	    else if (evt.arg.equals("View Naive Bayesian Learn")){
		viewLearnDialog = new ViewLearnDialog(this,utente,db,"HNaiveBayesian");
		return true;
	    }
	    else if (evt.arg.equals("View SVM (SMO) Learn")){
		viewLearnDialog = new ViewLearnDialog(this,utente,db,"HSMO");
		return true;
	    }
	    else if (evt.arg.equals("Make Learn")){
		// Learning uses cgm, ftm and trpm as they stand; ftm is not reloaded before the dialog
		// opens.
		makeLearnDialog = new MakeLearnDialog(this,cgm,ftm,trpm,utente,db);
		makeLearnDialog.show();
		return true;
	    }
	    else if (evt.arg.equals("View Categories")){
		categoriesDialog = new CategoriesDialog(this,cgm,trpm,tspm,db,utente);
		return true;
	    }
	    else if (evt.arg.equals("Page")){
			try {            
				// This classifier dialog takes no reference to the frame or managers, only the
				// user, db and SysDir.
				pageClassifyDialog = new OnePageClassifierGUI(utente,db, SysDir);
			}
			catch (Exception ex) {
				new StampaErrore(this,"OnePageClassifierGUI","Exception:\n"+ex.getMessage());                
			}
			return true;
	    }
	    else if (evt.arg.equals("QTFxWIDF")){
		try{
		    nlqd = new NaturalLanguageQueryDialog(this,utente,db);
		}
		catch(Exception ex){
		    new StampaErrore(this,"NaturalLanguageQueryDialog","Exception:\n"+ex.getMessage());
		    ex.printStackTrace();
		}
		return true;
	    }
	    else if (evt.arg.equals("Control")) {
		try{
		    ctr = new ControlDialog(this,utente,db);
		}
		catch(Exception ex){
		    new StampaErrore(this,"ControlDialog","Exception:\n"+ex.getMessage());
		    ex.printStackTrace();
		}
		return true;
	    }
	    else if(evt.arg.equals("All testing pages")){
		try{
		    // mode is forwarded from the value given to the constructor.
		    testingPagesClassifyDialog = new TestingPagesClassifyDialog(this,cgm,tspm,trpm,ftm,rpm,utente,db, mode);
		}
		catch(Exception ex){
		    new StampaErrore(this,"TestingPagesClassifyDialog","Exception:\n"+ex.getMessage());
		}
		return true;
	    }
	    else if(evt.arg.equals("About")){
		aboutDialog = new AboutDialog(this, SysDir);
		return true;
	    }
	}
	// Events not handled above, including actions from disabled or unlisted items, are reported as
	// not consumed.
	return false;
    }

    /**
     * The stored features change with every extraction (and with the Batch Assistant), so ftm and
     * the rpm built on it are read again before they are shown.
     */
    void reloadFeatures() throws SQLException{
	// A new FeaturesManager reads the stored features through cgm and trpm; the old instance is
	// dropped.
	ftm = new FeaturesManager(cgm,trpm,db,utente);
	// rpm must be rebuilt after ftm because it holds the FeaturesManager it was created with.
	rpm = new RepresentManager(ftm,db.getConfiguration(utente).getRepresentationType(),db,utente);
    }

    /****************************************************************************************
     * void setupDialogs()                                           Setup Dialogs          *
     ****************************************************************************************/
    
    void setupDialogs() throws SQLException{
	
    }
    
    /****************************************************************************************
     * void setupMenuBar()                                                       MENU BAR  *
     ****************************************************************************************/    
    void setupMenuBar() throws SQLException{
	// Every label created here is the key handleEvent compares against, so renaming an item
	// requires the same change there.
	mainMenuBar = new MenuBar();

	// The User menu also holds the Stopword and Retrieval submenus plus Control and Quit, not only
	// user commands.
	Menu userMenu = new Menu("User");
	MenuItem newUserMenu = new MenuItem("New...");
	MenuItem eraseUserMenu = new MenuItem("Erase...");
	MenuItem viewConfig = new MenuItem("View configuration");
        
	MenuItem viewParameters = new MenuItem("View parameters");
	
	MenuItem changeUserMenu = new MenuItem("Change...");
	// Take-Off!!! sits in the User menu even though it loads pages and categories.
	MenuItem takeOff = new MenuItem("Take-Off!!!");
	
	userMenu.add(newUserMenu);
	userMenu.add(viewConfig);
	userMenu.add(changeUserMenu);		
	userMenu.add(eraseUserMenu);
	userMenu.addSeparator();
	userMenu.add(viewParameters);
	userMenu.add(takeOff);
        userMenu.addSeparator();
        MenuItem batchAssistant = new MenuItem("Batch Assistant...");
        userMenu.add(batchAssistant);
	userMenu.addSeparator();

	// The submenu is added to User before its items are added to it.
	Menu stopword = new Menu("Stopword");
	userMenu.add(stopword);
	userMenu.addSeparator();
	MenuItem loadStopword = new MenuItem("Load Stopword");
	stopword.add(loadStopword);	
	MenuItem insStopword = new MenuItem("Insert a Stopword");
	stopword.add(insStopword);	

	Menu ontologyMenu = new Menu("Ontology");

	Menu categoria = new Menu ("Categories");
	MenuItem inserisciCategoria = new MenuItem("Insert Category");
	categoria.add(inserisciCategoria);
	MenuItem cancellaCategoria = new MenuItem("Delete Category");
	categoria.add(cancellaCategoria);	
	MenuItem modificaCategoria = new MenuItem("Modify Category");
	categoria.add(modificaCategoria);

	// Categories Menu	
	MenuItem viewCategories = new MenuItem("View Categories");
	categoria.add(viewCategories);
	MenuItem costruisciGerarchia= new MenuItem("Build Hierarchy");
	categoria.add(costruisciGerarchia);

	ontologyMenu.add(categoria);
	Menu documento = new Menu ("Documents");
	
	// The doubled backslashes in the source give single backslashes in the label, matching the
	// identical literal in handleEvent.
	MenuItem insDocumentoTT = new MenuItem("Insert Training\\Testing\\Reject");
	MenuItem delDoc = new MenuItem("Delete Documents");
	documento.add(insDocumentoTT);
	documento.add(delDoc);
	
	MenuItem viewDoc = new MenuItem("View All Documents");
	documento.add(viewDoc);
	MenuItem riempiGerarchia = new MenuItem("Fill Hierarchy");
	documento.add(riempiGerarchia);

	ontologyMenu.add(documento);
        ontologyMenu.addSeparator();
        MenuItem exportOntology = new MenuItem("Export Ontology...");
        ontologyMenu.add(exportOntology);

        MenuItem flattenOntology = new MenuItem("Flatten Ontology...");
        ontologyMenu.add(flattenOntology);
        
	// Retrieval holds two submenus: Serial Search with QTFxWIDF, Dice's Coefficient and Idf, and
	// Boolean Search with Simple Matching only.
	Menu retrivalMenu = new Menu ("Retrieval");
	Menu function = new Menu ("Serial Search");
	Menu bool = new Menu ("Boolean Search");
	retrivalMenu.add (function);
	retrivalMenu.add (bool);
    MenuItem NatLanQuery = new MenuItem ("QTFxWIDF");
    function.add(NatLanQuery);
	MenuItem localMatch = new MenuItem ("Simple Matching");
	MenuItem globalMatch = new MenuItem("Dice's Coefficient");
	MenuItem idf = new MenuItem ("Idf");
	bool.add (localMatch);
	function.add(globalMatch);
	function.add(idf);
        
	userMenu.add(retrivalMenu);  
	userMenu.addSeparator();
        
	MenuItem controllo = new MenuItem ("Control");
	userMenu.add(controllo);
	
	userMenu.addSeparator();

	MenuItem quit = new MenuItem("Quit");
	userMenu.add(quit);	
	
	Menu browseMenu = new Menu("Browse");
	MenuItem browseMenuWWW = new MenuItem("World Wide Web");
	browseMenu.add(browseMenuWWW);

	Menu featuresMenu = new Menu("Features");
	MenuItem featuresMenuView = new MenuItem("View current features");
	MenuItem featuresMenuExtract = new MenuItem("Extract new features");
	MenuItem featuresMenuRepresentAPage = new MenuItem("Represent a page");
	MenuItem featuresMenuEnphasis = new MenuItem("Enphasis Construction");
	featuresMenu.add(featuresMenuExtract);
	featuresMenu.add(featuresMenuView);
	featuresMenu.addSeparator();
	featuresMenu.add(featuresMenuRepresentAPage);
	featuresMenu.add(featuresMenuEnphasis);
	
	Menu learnMenu = new Menu("Learn");
	MenuItem learnMenuMakeBayesianProbabilitiesHierarchy = new MenuItem("Make Learn");
	MenuItem learnMenuViewCentroids = new MenuItem("View Centroids Learn");
	MenuItem learnMenuViewNaiveBayesian = new MenuItem("View Naive Bayesian Learn");
	MenuItem learnMenuViewSVM = new MenuItem("View SVM (SMO) Learn");
	
	learnMenu.add(learnMenuMakeBayesianProbabilitiesHierarchy);
	learnMenu.add(learnMenuViewCentroids);
	learnMenu.add(learnMenuViewNaiveBayesian );	
	learnMenu.add(learnMenuViewSVM);
	
	Menu classifyMenu = new Menu("Classify");
	MenuItem classifyMenuPage = new MenuItem("Page");
	MenuItem classifyMenuBookmark = new MenuItem("Bookmark");
	// Bookmark, Altavista search result and Help Index are created disabled, so they appear but
	// cannot be chosen.
	classifyMenuBookmark.setEnabled(false);
	MenuItem classifyMenuAltavista = new MenuItem("Altavista search result");
	classifyMenuAltavista.setEnabled(false);
	MenuItem classifyMenuTestPages = new MenuItem("All testing pages");
	classifyMenu.add(classifyMenuPage);
	classifyMenu.add(classifyMenuBookmark);
	classifyMenu.add(classifyMenuAltavista);
	classifyMenu.add(classifyMenuTestPages);
	
	Menu helpMenu = new Menu("Help");
	MenuItem helpMenuIndex = new MenuItem("Index");
	helpMenuIndex.setEnabled(false);
	MenuItem helpMenuAbout = new MenuItem("About");
	helpMenu.add(helpMenuIndex);
	helpMenu.add(helpMenuAbout);
		
	// The top-level menus appear in the order they are added here.
	mainMenuBar.add(userMenu);
	mainMenuBar.add(ontologyMenu);
	mainMenuBar.add(browseMenu);
	mainMenuBar.add(featuresMenu);
	mainMenuBar.add(learnMenu);
	mainMenuBar.add(classifyMenu);
	mainMenuBar.add(helpMenu);
	setMenuBar(mainMenuBar);
    }

}
