package sysaria.gui;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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

import sysaria.databanker.Databanker;

/**
 * <p>Title: Classe ViewDocumentDialog.java</p>
 * <p>Description: finestra di dialogo per la cancellazione di documenti.</p>
 */

public class ViewDocumentDialog extends Dialog implements ItemListener, MouseListener{
  /**
   * Multi-select list of 15 visible rows. The Delete handler expects each item to hold an integer
   * id, whitespace, then a URL.
   */
  List documenti;
  private Vector doc=null;
  private Button cancella, view;
  String[] urlDoc=null;
  int[] idDoc=null;
  Frame parent=null;
  Databanker db=null;
  String utente=null;

  /**
   * Costruisce una finestra di dialogo per visualizzare e cancellare dei
   * documenti.
   * @param owner        Frame padre.
   * @param doc          Vector contenente i documenti.
   * @param db           Databanker.
   * @param utente       nome dell'utente.
   */

  public ViewDocumentDialog(Frame owner, Vector doc, Databanker db, String utente) {
    // Modal dialog. Because setVisible(true) ends the constructor, the caller reads getIdDoc and
    // getUrlDoc once the constructor returns.
    super(owner, "Delete Documents", true);
    documenti=new List(15, true);
    cancella=new Button("Delete Document");
    view=new Button("View Document");
    this.doc=doc;
    this.parent=owner;
    this.db=db;
    this.utente=utente;
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    setLayout(gridbag);
    setBackground(Color.lightGray);
    addWindowListener(new WindowAdapter(){

      public void windowClosing(WindowEvent we) {
        // Closing the window clears both arrays, so a null result means the user chose nothing to
        // delete.
        urlDoc=null;
        idDoc=null;
        setVisible(false);
      }
    });
    for(int j=0; j<doc.size(); j++){
      documenti.add((String) doc.elementAt(j));
    }
    // La lista di documenti occupa la prima riga della griglia
    cancella.setEnabled(false);
    buildConstraints(constraints, 0, 0, 2, 1, 100, 50, GridBagConstraints.BOTH,10);
    gridbag.setConstraints(documenti, constraints);
    add(documenti);
    documenti.addItemListener(this);
    buildConstraints(constraints, 0, 1, 1, 1, 50, 50, GridBagConstraints.NONE,10);
    gridbag.setConstraints(view, constraints);
    add(view);
    view.setEnabled(false);
    view.addMouseListener(this);
    cancella.addMouseListener(new MouseAdapter(){

        public void mouseClicked(MouseEvent me) {
          // The button is enabled only with at least one selection, so the arrays get one entry
          // per selected item.
          String[] items=documenti.getSelectedItems();
          idDoc=new int[items.length];
          urlDoc=new String[items.length];
          for(int i=0;i<items.length;i++){
            StringTokenizer st=new StringTokenizer(items[i]);
            // The first token must parse as an int and a second token must exist. Otherwise this
            // throws a NumberFormatException or NoSuchElementException.
            idDoc[i]=new Integer(st.nextToken()).intValue();
            urlDoc[i]=st.nextToken();
            // This hides the dialog, which also releases the modal constructor. The loop still
            // finishes filling both arrays.
            ViewDocumentDialog.this.setVisible(false);
          }
        }
    });
    // Il bottone "Delete Document" occupa la seconda riga della griglia
    buildConstraints(constraints, 1, 1, 1, 1, 50, 50, GridBagConstraints.NONE,10);
    gridbag.setConstraints(cancella, constraints);
    add(cancella);
    // Setta la dimensione della finestra
    setSize(600,300);
    // Ottiene le dimesioni dello schermo
    Toolkit t = parent.getToolkit();
    // This centres the dialog on the screen. For example, on a 1024x768 screen a 600x300 dialog
    // goes to (212, 234).
    int scw = (t.getScreenSize()).width;
    int sch = (t.getScreenSize()).height;
    // Ottiene le dimesioni della finestra di dialogo
    int w = (getSize()).width;
    int h = (getSize()).height;
    // Centra la finestra di dialogo
    setLocation(scw/2 - w/2, sch/2 - h/2);
    setResizable(false);
    // This must stay last, because the modal call blocks here until the dialog is hidden.
    setVisible(true);
    }

  /**
   * Costruisce gli argomenti che vengono passati a setConstraints.
   * @param gbc     argomento 1 di setConstraints.
   * @param gx      argomento 2 di setConstraints.
   * @param gy      argomento 3 di setConstraints.
   * @param gw      argomento 4 di setConstraints.
   * @param gh      argomento 5 di setConstraints.
   * @param wx      argomento 6 di setConstraints.
   * @param wy      argomento 7 di setConstraints.
   * @param fill      argomento 8 di setConstraints.
   * @param anchor  argomento 9 di setConstraints.
   */

  private void buildConstraints(GridBagConstraints gbc,int gx, int gy, int gw, int gh, int wx, int wy, int fill, int anchor) {
    gbc.gridx= gx;
    gbc.gridy= gy;
    gbc.gridwidth=gw;
    gbc.gridheight=gh;
    gbc.weightx=wx;
    gbc.weighty=wy;
    gbc.fill= fill;
    gbc.anchor= anchor;
  }

  /**
   * Restituisce l'id dei documenti selezionati.
   * @return                l'id dei documenti.
   */

  public int[] getIdDoc(){
    // Null until Delete is clicked, and null again if the window is closed.
    return idDoc;
  }

  /**
   * Restituisce l'url dei documenti selezionati.
   * @return                l'url dei documenti.
   */

  public String[] getUrlDoc(){
    return urlDoc;
  }

  /**
   * Esegue un cambiamento di stato.
   * @param ie       ItemEvent.
   */

  public void itemStateChanged(ItemEvent ie){
    // View needs exactly one selected item, and Delete needs one or more.
    int[] sel=documenti.getSelectedIndexes();
    if(sel.length==1)
      view.setEnabled(true);
    else
      view.setEnabled(false);
    if(sel.length>0)
      cancella.setEnabled(true);
    else
      cancella.setEnabled(false);
  }

  /**
   * Visualizza l'url del documento selezionato mediante un browser esterno.
   * @param e       MouseEvent.
   */

  public void mouseClicked (MouseEvent e){
      String url=new String();
      String pathPreferredBrowser=null;
      try{
        // If the configuration cannot be read, an error is shown and the browser is still launched
        // with a null path.
        pathPreferredBrowser=db.getConfiguration(utente).getPathPreferredBrowser();
      }
      catch(Exception se){
        new StampaErrore(parent,"Delete Documents",se.getMessage());
      }
      // Only one item can be selected here, because View is enabled only then. Each item is "id
      // URL": the URL is passed on.
      url=documenti.getSelectedItem();
      url=url.substring(url.indexOf(' ')+1);
      new Explorer(pathPreferredBrowser, url);
  }

  /**
   * Richiamato quando viene premuto un pulsante del mouse.
   * @param e       MouseEvent
   */

  public void mousePressed(MouseEvent e){
  }

  /**
   * Richiamato quando viene rilasciato il pulsante del mouse.
   * @param e        MouseEvent
   */

  public void mouseReleased (MouseEvent e){
  }

  /**
   * Richiamato quando il cursore è posto sull'oggetto.
   * @param e    MouseEvent
   */

  public void mouseEntered (MouseEvent e){
  }

  /**
   * Richiamato quando il cursore è spostato dall'oggetto.
   * @param e    MouseEvent
   */

  public void mouseExited (MouseEvent e){
  }
}
