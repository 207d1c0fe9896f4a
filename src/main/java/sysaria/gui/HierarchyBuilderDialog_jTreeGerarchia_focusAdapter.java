/*
 * Passes focus gains on the hierarchy tree to the dialog, which then enables only the ELIMINA
 * button and disables the other three.
 */
package sysaria.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class HierarchyBuilderDialog_jTreeGerarchia_focusAdapter extends FocusAdapter {
  HierarchyBuilderDialog adaptee;

  HierarchyBuilderDialog_jTreeGerarchia_focusAdapter(HierarchyBuilderDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void focusGained(FocusEvent e) {
    adaptee.jTreeGerarchia_focusGained(e);
  }
}
