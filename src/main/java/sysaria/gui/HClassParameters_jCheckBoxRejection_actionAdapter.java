/*
 * Forwards clicks on the rejection-classes check box to HClassParameters, whose handler copies its
 * state into usaReiezione and refreshes the controls.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HClassParameters_jCheckBoxRejection_actionAdapter implements ActionListener {
  HClassParameters adaptee;

  HClassParameters_jCheckBoxRejection_actionAdapter(HClassParameters adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCheckBoxRejection_actionPerformed(e);
  }
}
