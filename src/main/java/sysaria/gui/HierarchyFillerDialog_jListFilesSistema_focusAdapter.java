/*
 * Forwards focus-gained events of the system-files list to the dialog, which may enable AGGIUNGI;
 * other focus events use FocusAdapter's empty methods.
 */
package sysaria.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class HierarchyFillerDialog_jListFilesSistema_focusAdapter extends java.awt.event.FocusAdapter {
  HierarchyFillerDialog adaptee;

  HierarchyFillerDialog_jListFilesSistema_focusAdapter(HierarchyFillerDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void focusGained(FocusEvent e) {
    adaptee.jListFilesSistema_focusGained(e);
  }
}
