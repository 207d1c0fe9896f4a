/*
 * Forwards clicks on the thresholding check box to HClassParameters, whose handler sets
 * usaThresholding and enables or clears the two options depending on it.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HClassParameters_jCheckBoxThresholding_actionAdapter implements ActionListener {
  HClassParameters adaptee;

  HClassParameters_jCheckBoxThresholding_actionAdapter(HClassParameters adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCheckBoxThresholding_actionPerformed(e);
  }
}
