/*
 * Forwards clicks on the Analitico radio button to HClassParameters, which switches to analytic
 * mode, enables the point-count field and parses its text.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HClassParameters_jRadioButtonAnalitical_actionAdapter implements ActionListener {
  HClassParameters adaptee;

  HClassParameters_jRadioButtonAnalitical_actionAdapter(HClassParameters adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jRadioButtonAnalitical_actionPerformed(e);
  }
}
