/*
 * Forwards clicks on the averaged-results check box to HClassParameters, whose handler sets
 * salvaMedie and enables or clears the per-category option.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HClassParameters_jCheckBoxSalvaMediati_actionAdapter implements ActionListener {
  HClassParameters adaptee;

  HClassParameters_jCheckBoxSalvaMediati_actionAdapter(HClassParameters adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCheckBoxSalvaMediati_actionPerformed(e);
  }
}
