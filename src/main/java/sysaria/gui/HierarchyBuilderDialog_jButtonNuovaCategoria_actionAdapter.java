/*
 * Routes NUOVA CATEGORIA clicks to the dialog's handler, which asks for a new category name and
 * adds it to the list once one is given.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Listener del bottone che aggiunge una nuova categoria

class HierarchyBuilderDialog_jButtonNuovaCategoria_actionAdapter implements ActionListener {
  HierarchyBuilderDialog adaptee;

  HierarchyBuilderDialog_jButtonNuovaCategoria_actionAdapter(HierarchyBuilderDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonNuovaCategoria_actionPerformed(e);
  }
}
