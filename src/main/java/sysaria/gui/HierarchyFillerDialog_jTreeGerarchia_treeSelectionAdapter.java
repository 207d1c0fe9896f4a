/*
 * Forwards each selection change of the category tree to jTreeGerarchia_valueChanged of the
 * HierarchyFillerDialog passed to its constructor, which then shows that node's cached files.
 */
package sysaria.gui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class HierarchyFillerDialog_jTreeGerarchia_treeSelectionAdapter implements javax.swing.event.TreeSelectionListener {
  HierarchyFillerDialog adaptee;

  HierarchyFillerDialog_jTreeGerarchia_treeSelectionAdapter(HierarchyFillerDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void valueChanged(TreeSelectionEvent e) {
    adaptee.jTreeGerarchia_valueChanged(e);
  }
}
