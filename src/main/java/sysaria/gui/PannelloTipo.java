/*
 * Offers three mutually exclusive document types and keeps the controller's categoria flag and
 * memorizza call in step with the choice; getOption returns the selected label upper-cased, so
 * Testing gives TESTING.
 */
package sysaria.gui;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class PannelloTipo 
extends Panel 
implements FocusListener
{
	private CheckboxGroup cbg = new CheckboxGroup();
	private Checkbox tr = new Checkbox("Training",cbg,true);
	private Checkbox ts = new Checkbox("Testing",cbg,false);
	private Checkbox rj = new Checkbox("Reject",cbg,false);
	private Label tipo = new Label("Type:");
	private InserimentoDocumentoTT mc = null;
	
	PannelloTipo(InserimentoDocumentoTT myController) {
		mc = myController;
		setLayout(new FlowLayout());
		setBackground(Color.lightGray);
		tipo.setBackground(Color.lightGray);
		add(tipo);
		tr.setBackground(Color.lightGray);
		tr.addFocusListener(this);
		add(tr);
		ts.setBackground(Color.lightGray);
		ts.addFocusListener(this);
		add(ts);
		rj.setBackground(Color.lightGray);
		rj.addFocusListener(this);
		add(rj);
	}

	String getOption() {
		String risultato = (cbg.getSelectedCheckbox()).getLabel();
		return risultato.toUpperCase();
	}

	/**
	 * Gaining focus selects the option. Training and Testing enable mc.pc.cat and set categoria
	 * only if it has at least one item, while Reject disables it and forces categoria true so it
	 * no longer blocks. memorizza(true) then needs internet or file plus alias and categoria. For
	 * example, Reject with file and alias set gives true even when mc.pc.cat has no items.
	 */
	public void focusGained(FocusEvent e) {
		Checkbox source = (Checkbox)e.getSource();
		if((source.equals(ts))) {
			ts.setState(true);
			mc.pc.cat.setEnabled(true);
			int ic = mc.pc.cat.getItemCount();
			mc.categoria = (ic>0);
			if ((mc.internet | mc.file) & mc.alias & mc.categoria)
				mc.memorizza(true);
			else mc.memorizza(false);		
		} else if(source.equals(tr)) {
			tr.setState(true);
			mc.pc.cat.setEnabled(true);
			int ic = mc.pc.cat.getItemCount();
			mc.categoria = (ic>0);
			if ((mc.internet | mc.file) & mc.alias & mc.categoria)
				mc.memorizza(true);
			else mc.memorizza(false);		
		} else {
			rj.setState(true);
			mc.pc.cat.setEnabled(false);
			mc.categoria = true;
			if ((mc.internet | mc.file) & mc.alias)
				mc.memorizza(true);
			else mc.memorizza(false);			
		}
	}
	
	public void focusLost(FocusEvent e) {
	}
}
