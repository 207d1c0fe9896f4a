/*
 * Forwards each action event from the OK button to jButtonOk_actionPerformed of the
 * HierarchyFillerDialog passed to its constructor, which closes it.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HierarchyFillerDialog_jButtonOk_actionAdapter implements java.awt.event.ActionListener {
  HierarchyFillerDialog adaptee;

  HierarchyFillerDialog_jButtonOk_actionAdapter(HierarchyFillerDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonOk_actionPerformed(e);
  }
}
