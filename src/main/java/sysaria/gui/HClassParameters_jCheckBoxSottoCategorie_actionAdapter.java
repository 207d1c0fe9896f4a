/*
 * Forwards clicks on the subcategory-documents check box to HClassParameters, whose handler copies
 * its state into usaSottoCategorie and refreshes the controls.
 */
package sysaria.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HClassParameters_jCheckBoxSottoCategorie_actionAdapter implements ActionListener {
  HClassParameters adaptee;

  HClassParameters_jCheckBoxSottoCategorie_actionAdapter(HClassParameters adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCheckBoxSottoCategorie_actionPerformed(e);
  }
}
