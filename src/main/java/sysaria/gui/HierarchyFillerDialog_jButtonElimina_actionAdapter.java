/*
 * Forwards each action event from the ELIMINA button to jButtonElimina_actionPerformed of the
 * HierarchyFillerDialog passed to its constructor.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HierarchyFillerDialog_jButtonElimina_actionAdapter implements java.awt.event.ActionListener {
  HierarchyFillerDialog adaptee;

  HierarchyFillerDialog_jButtonElimina_actionAdapter(HierarchyFillerDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonElimina_actionPerformed(e);
  }
}
