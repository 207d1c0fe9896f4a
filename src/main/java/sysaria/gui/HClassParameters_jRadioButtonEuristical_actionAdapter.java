/*
 * Forwards clicks on the Euristico radio button to HClassParameters, which switches to heuristic
 * mode and forces the point count and its field to zero.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HClassParameters_jRadioButtonEuristical_actionAdapter implements ActionListener {
  HClassParameters adaptee;

  HClassParameters_jRadioButtonEuristical_actionAdapter(HClassParameters adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jRadioButtonEuristical_actionPerformed(e);
  }
}
