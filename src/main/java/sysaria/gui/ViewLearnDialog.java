package sysaria.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.util.Vector;

import sysaria.core.Feature;
import sysaria.databanker.Databanker;

/**
 * <p>Title: Classe ViewLearnDialog.java</p>
 * <p>Description: finestra di dialogo per mostrare all'utente le features
 * apprese, con la categoria e il punteggio di ciascuna.</p>
  */

public class ViewLearnDialog extends Dialog {
  private Button okButton;
  private TextArea   BayesianProbabilitiesArea;
  private Frame parent = null;
  private Databanker db = null;
  private String utente = null;

  /**
   * Costruisce una finestra di dialogo per mostrare all'utente le features
   * apprese, con la categoria e il punteggio di ciascuna.
   * @param f              Frame padre.
   * @param utente         nome dell'utente.
   * @param db             Databanker.
   * @param modoApprendimento   modalità di apprendimento.
   */

  public ViewLearnDialog(Frame f, String utente, Databanker db, String modoApprendimento){
    // The title includes the learning mode, which is also used to select which learned features
    // are loaded.
    super(f, "View " + modoApprendimento + " Learn", true);
    this.parent = f;
    this.db = db;
    this.utente = utente;
    // Setta lo sfondo
    setBackground(Color.lightGray);

    // Alloca il componente TextArea
    this.BayesianProbabilitiesArea = new TextArea(25, 40);
    this.BayesianProbabilitiesArea.setForeground(Color.blue);
    this.BayesianProbabilitiesArea.setBackground(Color.white);
    this.BayesianProbabilitiesArea.setFont(new Font("Courier", Font.PLAIN, 12));
    this.BayesianProbabilitiesArea.setText(" ");

    // Crea il pannello contenente l'elenco delle features apprese.
    Label BayesianProbabilitiesLabel = 
      new Label("Learning features");
    Panel listPanel = new Panel();
    listPanel.setLayout(new BorderLayout());
    listPanel.add("North", BayesianProbabilitiesLabel);
    listPanel.add("Center", this.BayesianProbabilitiesArea);

    // Aggiunge il bottone OK alla finestra.
    this.okButton = new Button("Ok");
    Panel buttonPanel = new Panel();
    buttonPanel.add(this.okButton);
    add("Center", listPanel);
    add("South", buttonPanel);

    // Setta la dimensione della finestra
    setSize(700,450);
    setResizable(false);
    // The text is filled before the modal setVisible call, which blocks until the dialog is
    // disposed of.
    this.setupBayesianProbabilitiesArea(modoApprendimento);

    // No centring is done here, so the dialog keeps its default position.
    setVisible(true);
  }

  /**
   * Termina l'esecuzione di una operazione quando viene premuto il tasto "Ok".
   * @param evt     Event.
   * @return        TRUE se è stato premuto il tasto "Ok" altrimenti FALSE.
   */

  public boolean handleEvent(Event evt) {
    // Gestisce un evento "window close".
    if (evt.id == Event.WINDOW_DESTROY) {
      dispose();
      return true;

    // Gestisce un evento "button" quando l'utente sceglie "OK".
    } else if ((evt.id == Event.ACTION_EVENT) && 
               (evt.target instanceof Button) &&
    evt.arg.equals("Ok")) {
      dispose();
      return true;
    }

    // Ignora qualunque altro evento.
    return false;
  }


  /**
   * Espande una stringa fino a una determinata lunghezza aggiungendo spazi.
   * @param s          stringa da espandere.
   * @param width      lunghezza stringa.
   * @return           stringa espansa.
   */

    private StringBuffer ensureLength(String s, int width) {
        // Pads with spaces up to width. Longer strings are returned unchanged, not truncated. For
        // example, "Feature" (7 characters) padded to 25 gets 18 spaces.
        StringBuffer toRet = new StringBuffer(s);
        for (int i = toRet.length(); i < width; i++) {
            toRet.append(" ");
        }
        return toRet;
    }

  /**
   * Prepara il componente text area che contiene tutte le features
   * apprese da un utente, con categoria e punteggio.
   */

    public void setupBayesianProbabilitiesArea(String modoApprendimento) {
        // Reset first, so that after any exception the area holds only a space.
        BayesianProbabilitiesArea.setText(" ");
        int len = 25;
        try{
          // Any exception from loading, casting or building rows is shown in an error dialog, and
          // no partial table is displayed.
          Vector prob = this.db.getLearningVector(this.utente, modoApprendimento);
          // Progress goes to standard output. "done." is printed only when loading succeeds.
          System.out.print("Loading " + prob.size() +
                            " learning item ... ");

          StringBuffer result = new StringBuffer();
          for (int iFeat = 0;
           iFeat < prob.size();
           iFeat++) {
              Feature f = (Feature)prob.elementAt(iFeat);
              // Each row has three columns, each padded to 25 and separated by tabs. The Courier
              // font keeps the columns aligned for values up to 25 characters. A null category or
              // feature makes StringBuffer throw, which the catch below handles.
              result = result.append(
                  ensureLength(f.getCategoria(),len) +
                  "\t" +
                  ensureLength(f.getFeature(),len) + "\t" + 
                  ensureLength(Double.toString(f.getScore()),len) + "\n");
          }

          StringBuffer c = 
            new StringBuffer(ensureLength("Category",len) + "\t" + 
                             ensureLength("Feature",len) + "\t" + 
                             ensureLength("Value",len) + "\n\n");
          StringBuffer conclusione = new StringBuffer("\n\nTotal learning features: " + prob.size() + ".");
          // The order is header, then the rows, then the total count.
          BayesianProbabilitiesArea.setText(c.toString() + 
                                            result.toString() + 
                                            conclusione.toString());
          System.out.println("done.");
        }
        catch(Exception e){
          new StampaErrore(parent,"View Learn","Exception:\n" + e.getMessage());
        }
    }
}
