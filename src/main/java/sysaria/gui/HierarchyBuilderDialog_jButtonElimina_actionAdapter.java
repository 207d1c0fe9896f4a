/*
 * Routes ELIMINA clicks to the dialog's handler, which moves the selected tree node and its whole
 * subtree back into the category list.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Listener del bottone che elimina una categoria dalla gerarchia

class HierarchyBuilderDialog_jButtonElimina_actionAdapter implements ActionListener {
  HierarchyBuilderDialog adaptee;

  HierarchyBuilderDialog_jButtonElimina_actionAdapter(HierarchyBuilderDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonElimina_actionPerformed(e);
  }
}
