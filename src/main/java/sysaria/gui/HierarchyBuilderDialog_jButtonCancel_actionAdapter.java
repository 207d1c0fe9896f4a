/*
 * Forwards clicks on the CANCEL button to the dialog's handler, which closes the dialog without
 * writing the hierarchy file.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Listener del bottone di cancel

class HierarchyBuilderDialog_jButtonCancel_actionAdapter implements ActionListener {
  HierarchyBuilderDialog adaptee;

  HierarchyBuilderDialog_jButtonCancel_actionAdapter(HierarchyBuilderDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonCancel_actionPerformed(e);
  }
}
