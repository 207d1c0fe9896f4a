/*
 * Forwards CANCELLA CATEGORIA clicks to the dialog's handler, which deletes the selected list
 * category from the database and from the list.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HierarchyBuilderDialog_jButtonCancellaCategoria_actionAdapter implements ActionListener {
  HierarchyBuilderDialog adaptee;

  HierarchyBuilderDialog_jButtonCancellaCategoria_actionAdapter(HierarchyBuilderDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonCancellaCategoria_actionPerformed(e);
  }
}
