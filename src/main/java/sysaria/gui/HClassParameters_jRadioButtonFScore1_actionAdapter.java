/*
 * Forwards clicks on the 1 radio button to HClassParameters, which sets fScoreBeta to 1 and leaves
 * only that button selected.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HClassParameters_jRadioButtonFScore1_actionAdapter implements ActionListener {
  HClassParameters adaptee;

  HClassParameters_jRadioButtonFScore1_actionAdapter(HClassParameters adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jRadioButtonFScore1_actionPerformed(e);
  }
}
