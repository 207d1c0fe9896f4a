/*
 * Passes focus gains on the category list to the dialog, which adjusts its buttons and enables add
 * and delete only when the list has entries.
 */
package sysaria.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class HierarchyBuilderDialog_jListCategorie_focusAdapter extends FocusAdapter {
  HierarchyBuilderDialog adaptee;

  HierarchyBuilderDialog_jListCategorie_focusAdapter(HierarchyBuilderDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void focusGained(FocusEvent e) {
    adaptee.jListCategorie_focusGained(e);
  }
}
