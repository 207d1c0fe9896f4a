/*
 * Forwards clicks on the 0.5 radio button to HClassParameters, which sets fScoreBeta to 0.5 and
 * leaves only that button selected.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HClassParameters_jRadioButtonFScore0_5_actionAdapter implements ActionListener {
  HClassParameters adaptee;

  HClassParameters_jRadioButtonFScore0_5_actionAdapter(HClassParameters adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jRadioButtonFScore0_5_actionPerformed(e);
  }
}
