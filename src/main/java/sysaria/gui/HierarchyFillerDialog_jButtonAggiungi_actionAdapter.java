/*
 * Forwards each action event from the AGGIUNGI button to jButtonAggiungi_actionPerformed of the
 * HierarchyFillerDialog passed to its constructor.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HierarchyFillerDialog_jButtonAggiungi_actionAdapter implements java.awt.event.ActionListener {
  HierarchyFillerDialog adaptee;

  HierarchyFillerDialog_jButtonAggiungi_actionAdapter(HierarchyFillerDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonAggiungi_actionPerformed(e);
  }
}
