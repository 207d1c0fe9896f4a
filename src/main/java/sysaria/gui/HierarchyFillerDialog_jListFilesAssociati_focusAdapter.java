/*
 * Forwards focus-gained events of the associated-files list to the dialog, which may enable
 * ELIMINA; other focus events use FocusAdapter's empty methods.
 */
package sysaria.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class HierarchyFillerDialog_jListFilesAssociati_focusAdapter extends java.awt.event.FocusAdapter {
  HierarchyFillerDialog adaptee;

  HierarchyFillerDialog_jListFilesAssociati_focusAdapter(HierarchyFillerDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void focusGained(FocusEvent e) {
    adaptee.jListFilesAssociati_focusGained(e);
  }
}
