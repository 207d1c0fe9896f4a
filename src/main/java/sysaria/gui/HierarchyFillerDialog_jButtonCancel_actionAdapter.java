/*
 * Forwards each action event from the CANCEL button to jButtonCancel_actionPerformed of the
 * HierarchyFillerDialog passed to its constructor.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HierarchyFillerDialog_jButtonCancel_actionAdapter implements java.awt.event.ActionListener {
  HierarchyFillerDialog adaptee;

  HierarchyFillerDialog_jButtonCancel_actionAdapter(HierarchyFillerDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonCancel_actionPerformed(e);
  }
}
