/*
 * Routes OK clicks to the dialog, which saves the tree model to the user's file and closes only if
 * the write succeeds.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Listener del bottone di ok

class HierarchyBuilderDialog_jButtonOk_actionAdapter implements ActionListener {
  HierarchyBuilderDialog adaptee;

  HierarchyBuilderDialog_jButtonOk_actionAdapter(HierarchyBuilderDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonOk_actionPerformed(e);
  }
}
