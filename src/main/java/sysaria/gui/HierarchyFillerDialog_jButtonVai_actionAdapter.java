/*
 * Forwards each action event from the VAI button to jButtonVai_actionPerformed of the
 * HierarchyFillerDialog passed to its constructor.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HierarchyFillerDialog_jButtonVai_actionAdapter implements java.awt.event.ActionListener {
  HierarchyFillerDialog adaptee;

  HierarchyFillerDialog_jButtonVai_actionAdapter(HierarchyFillerDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonVai_actionPerformed(e);
  }
}
