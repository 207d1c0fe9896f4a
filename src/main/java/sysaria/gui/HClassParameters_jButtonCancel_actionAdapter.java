/*
 * Forwards clicks on the CANCEL button to HClassParameters.jButtonCancel_actionPerformed, which
 * closes the dialog without saving anything.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HClassParameters_jButtonCancel_actionAdapter implements ActionListener {
  HClassParameters adaptee;

  HClassParameters_jButtonCancel_actionAdapter(HClassParameters adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonCancel_actionPerformed(e);
  }
}
