package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Listener del bottone che aggiunge le categorie selezionate alla gerarchia

class HierarchyBuilderDialog_jButtonAggiungi_actionAdapter implements ActionListener {
  HierarchyBuilderDialog adaptee;

  HierarchyBuilderDialog_jButtonAggiungi_actionAdapter(HierarchyBuilderDialog adaptee) {
    this.adaptee = adaptee;
  }
  /**
   * Forwards the click to the dialog, which reads the current tree and list selections.
   */
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonAggiungi_actionPerformed(e);
  }
}
