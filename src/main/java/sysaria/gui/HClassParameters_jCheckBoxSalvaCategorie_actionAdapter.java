/*
 * Forwards clicks on the per-category results check box to HClassParameters, whose handler copies
 * its state into salvaCategorie and refreshes the controls.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HClassParameters_jCheckBoxSalvaCategorie_actionAdapter implements ActionListener {
  HClassParameters adaptee;

  HClassParameters_jCheckBoxSalvaCategorie_actionAdapter(HClassParameters adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCheckBoxSalvaCategorie_actionPerformed(e);
  }
}
