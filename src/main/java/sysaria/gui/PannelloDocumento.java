/*
 * Lets the user name the document to retrieve, either as an address typed in tfint or as a local
 * file typed in tffile or picked with the Browse dialog, while two radio-style checkboxes decide
 * which field is enabled. Each edit, switch or dialog choice rewrites the controller's internet
 * and file flags and may then call memorizza: true only when the source holds text and the
 * controller's categoria and alias flags are both set, false when the source is emptied or
 * switched. getOption returns the text of the field the selected checkbox names.
 */
package sysaria.gui;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

class PannelloDocumento 
extends Panel 
implements TextListener, 
FocusListener, 
MouseListener
{
  /**
   * Holds the internet, file, categoria and alias flags and the memorizza method that every
   * handler here reads or calls.
   */
  private InserimentoDocumentoTT myController;
  private CheckboxGroup cbg = new CheckboxGroup();
  private Checkbox file = new Checkbox("From File:",cbg,true); 
  private Checkbox internet = new Checkbox("From Internet:",cbg,false); 
  private TextField tfint = new TextField(50);
  private TextField tffile = new TextField(50);
  private Button browse = new Button("Browse");
  private Label l = new Label("Retriev Document:");
  private Frame parent = null;
  
  PannelloDocumento(InserimentoDocumentoTT myController,Frame parent) {
    this.parent = parent;
    this.myController = myController;
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    setLayout(gridbag);
    setBackground(Color.lightGray);
    // One constraints object is reused for every component, and buildConstraints overwrites all
    // eight of its fields before each setConstraints, so no value carries over from one component
    // to the next.
    buildConstraints(constraints,0,0,1,1,20,20,GridBagConstraints.NONE,GridBagConstraints.WEST);
    gridbag.setConstraints(l,constraints);
    l.setBackground(Color.lightGray);
    add(l);
    buildConstraints(constraints,1,1,1,1,20,40,GridBagConstraints.NONE,GridBagConstraints.WEST);
    gridbag.setConstraints(internet,constraints);
    internet.addFocusListener(this);
    internet.setBackground(Color.lightGray);
    add(internet);
    buildConstraints(constraints,2,1,2,1,40,40,GridBagConstraints.NONE,GridBagConstraints.WEST);
    gridbag.setConstraints(tfint,constraints);
    // Disabled at start because the file checkbox is the one created selected.
    tfint.setEnabled(false);
    tfint.addTextListener(this);
    tfint.setBackground(Color.lightGray);
    add(tfint);
    buildConstraints(constraints,1,2,1,1,20,40,GridBagConstraints.NONE,GridBagConstraints.WEST);
    gridbag.setConstraints(file,constraints);
    file.addFocusListener(this);
    file.setBackground(Color.lightGray);
    add(file);
    buildConstraints(constraints,2,2,1,1,40,40,GridBagConstraints.NONE,GridBagConstraints.WEST);
    gridbag.setConstraints(tffile,constraints);
    tffile.addTextListener(this);
    tffile.setBackground(Color.lightGray);
    add(tffile);
    buildConstraints(constraints,3,2,1,1,20,40,GridBagConstraints.NONE,GridBagConstraints.CENTER);
    gridbag.setConstraints(browse,constraints);
    browse.addMouseListener(this);
    browse.setBackground(Color.lightGray);
    add(browse);
  }
  
  /**
   * Only tfint and tffile register this listener. A non-empty field sets its flag and calls
   * memorizza(true) only if categoria and alias are both set, and otherwise makes no call. An
   * emptied field clears its flag and calls memorizza(false). For example, typing the first
   * character into tfint with alias unset sets internet but leaves memorizza uncalled.
   */
  public void textValueChanged(TextEvent te) {
    TextField tf = (TextField)te.getSource();
    if (tf.equals(tfint)) {
      myController.internet = false;
      if (!tf.getText().equals("")) {
        myController.internet = true;
        if (myController.categoria & myController.alias)
          myController.memorizza(true);
      } else myController.memorizza(false);
    } else if (tf.equals(tffile)) {
      myController.file = false;
      if (!tf.getText().equals("")) {
        myController.file = true;
        if (myController.categoria & myController.alias)
          myController.memorizza(true);
      } else myController.memorizza(false);
    }
  }
  
  private void buildConstraints(GridBagConstraints gbc, int gx, int gy, 
    int gw, int gh, int wx, int wy, int fill, int anchor) {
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
   * Chooses the field by comparing the selected checkbox's label with the file checkbox's text, so
   * the two strings must stay identical; any other selection returns tfint's text, even if it is
   * empty.
   */
  String getOption() {
    if (((cbg.getSelectedCheckbox()).getLabel()).equals("From File:"))
      return tffile.getText();
    else return tfint.getText();
  }

  /**
   * Only the two checkboxes register this listener, so the cast holds. Gaining focus acts as
   * selecting the option. The chosen source's field is emptied and both flags reset, so the user
   * must enter the path or address again after every switch.
   */
  public void focusGained(FocusEvent e) {
    Checkbox source = (Checkbox)e.getSource();
    if(source.equals(internet)) {
      internet.setState(true);
      tffile.setEnabled(false);
      browse.setEnabled(false);
      tfint.setText("");
      myController.internet = false;
      myController.file = false;
      myController.memorizza(false);
      tfint.setEnabled(true);
    } else {
      file.setState(true);
      tffile.setEnabled(true);
      tffile.setText("");
      myController.file = false;
      myController.internet = false;
      myController.memorizza(false);
      browse.setEnabled(true);
      tfint.setEnabled(false);
    }
  }
                               
  public void focusLost(FocusEvent e) {
  }
                                        
  public void mouseEntered(MouseEvent e) {}
  
  public void mouseExited(MouseEvent e) {}
  
  public void mousePressed(MouseEvent e) {}
  
  public void mouseReleased(MouseEvent e) {}
  
  public void mouseClicked(MouseEvent e) {
    // Only the Browse button registers this listener. FileDialog is modal, so setVisible blocks
    // until the user picks a file or cancels, and the lines after it see the result.
    FileDialog fd = new FileDialog(parent,"Recupera File");
    fd.setFile("*.htm; *.html");
    fd.setMode(FileDialog.LOAD);
    fd.setDirectory("./html/");
    fd.setVisible(true);
    // Built before the cancel check; when getFile is null this string is never used.
    String filepath = fd.getDirectory()+fd.getFile();
    // The file flag is cleared first and set again only when a file was chosen. As in
    // textValueChanged, memorizza(true) also needs categoria and alias, and cancelling calls
    // memorizza(false) and empties tffile.
    myController.file = false;
    if (fd.getFile() != null) {
      // the path as a file: URL, which Thread_1 reads
      tffile.setText(new java.io.File(filepath).toURI().toString());
      myController.file = true;
      if (myController.categoria & myController.alias)
        myController.memorizza(true);
    }
    else {
    		myController.memorizza(false);
     		tffile.setText("");
    }
  }
}
