/*
 * Forwards clicks on the OK button to HClassParameters.jButtonOk_actionPerformed, which saves the
 * parameters and then disposes of the dialog.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HClassParameters_jButtonOk_actionAdapter implements ActionListener {
  HClassParameters adaptee;

  HClassParameters_jButtonOk_actionAdapter(HClassParameters adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonOk_actionPerformed(e);
  }
}
