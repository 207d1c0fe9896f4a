package sysaria.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Toolkit;
import java.util.Enumeration;

import sysaria.core.FeaturesManager;

/**
 * <p>Title: Classe ViewFeaturesDialog.java</p>
 * <p>Description: finestra di dialogo per la visualizzazione delle features.</p>
 */

public class ViewFeaturesDialog extends Dialog {
  /**
   * The list shows one line per feature name from the manager.
   */
  private Button okButton;
  private List   featuresList;
  private FeaturesManager ftm;

  /**
   * Costruisce una finestra di dialogo per mostrare all'utente la propria lista di
   * features.
   * @param f              Frame padre.
   * @param ftm            insieme di features di un utente.
   */

  public ViewFeaturesDialog(Frame f, FeaturesManager ftm){
    // Modal dialog. The constructor does not show it, so the caller must make it visible.
    super(f, "View Features", true);

    // Setta lo sfondo
    setBackground(Color.lightGray);

    // Alloca il componente List, specificando che saranno visualizzate
    // 14 righe.
    featuresList = new List(14, false);
    this.featuresList.setForeground(Color.blue);
    this.featuresList.setBackground(Color.white);
    this.featuresList.setFont(new Font("Courier", Font.PLAIN, 12));

    // Crea il pannello contenente la lista delle features.
    Label featuresLabel = new Label("Features");
    Panel listPanel = new Panel();
    listPanel.setLayout(new BorderLayout());
    listPanel.add("North", featuresLabel);
    listPanel.add("Center", this.featuresList);

    // Aggiunge il bottone OK alla finestra.
    this.okButton = new Button("Ok");
    Panel buttonPanel = new Panel();
    buttonPanel.add(this.okButton);
    add("Center", listPanel);
    add("South", buttonPanel);

    // Setta la dimensione della finestra
    setSize(300,500);
    setResizable(false);
    this.ftm = ftm;
    // The list is filled before centring, so only the data load depends on ftm.
    this.setupFeaturesList();

    // Ottiene le dimesioni dello schermo
    Toolkit t = f.getToolkit();
    // For example, on a 1024x768 screen a 300x500 dialog is placed at (362, 134).
    int scw = (t.getScreenSize()).width;
    int sch = (t.getScreenSize()).height;

    // Ottiene le dimesioni della finestra di dialogo
    int w = (getSize()).width;
    int h = (getSize()).height;

    // Centra la finestra di dialogo
    setLocation(scw/2 - w/2, sch/2 - h/2);

  }

  /**
   * Termina l'esecuzione di una operazione quando viene premuto il tasto "Ok".
   * @param evt     Event.
   * @return        TRUE se è stato premuto il tasto "Ok" altrimenti FALSE.
   */

  public boolean handleEvent(Event evt) {
    // Gestisce un evento "window close".
    if (evt.id == Event.WINDOW_DESTROY) {
      // Hidden, not disposed, so the same dialog can be shown again.
      hide();
      return true;

    // Gestisce un evento "button" quando l'utente sceglie "OK".
    } else if ((evt.id == Event.ACTION_EVENT) && (evt.target instanceof Button) &&
    evt.arg.equals("Ok")) {
      // Matched by the button label. Renaming the button away from "Ok" stops it closing the
      // dialog.
      hide();
      return true;
    }

    // Ignora qualunque altro evento.
    return false;
  }

  /**
   * Prepara il componente list che contiene tutte le features di un
   * utente.
   */

  public void setupFeaturesList() {
    // Cleared first so that repeated calls do not duplicate entries.
    this.featuresList.removeAll();
    Enumeration e = ftm.listFeatures();
    while(e.hasMoreElements()){
      // Every element must be a String, or this throws a ClassCastException.
      String c = (String) e.nextElement();
      this.featuresList.add(c);
    }
  }




}
