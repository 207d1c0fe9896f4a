/*
 * Swing panel of three checkboxes for choosing dummy-handling modes, with only Always checked at
 * start. Each box can be toggled independently, so any mix of modes, including none, may be
 * chosen. A boolean array mirrors the boxes through actionPerformed. getSelectedDummies maps the
 * set slots to SystemSettings dummy codes.
 */
package sysaria.batch;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import sysaria.databanker.SystemSettings;

class DummyHandlingSelectionPanel extends JPanel implements ActionListener
{
	/**
	 * These are positions in dummySelected only. The SystemSettings codes are applied in
	 * getSelectedDummies.
	 */
	private static final int ONE = 0;
	private static final int ALWAYS = 1;
	private static final int NEVER = 2;

	private JCheckBox chkDummyOne;
	private JCheckBox chkDummyAlways;
	private JCheckBox chkDummyNever;

	/**
	 * Starts with the same values as the checkboxes, so the result is correct before any click.
	 */
	private boolean[] dummySelected;

	public DummyHandlingSelectionPanel()
	{
		setLayout(new GridLayout(3, 1));
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Dummy Handling selection"));

		chkDummyOne = new JCheckBox("One", false);
		chkDummyAlways = new JCheckBox("Always", true);
		chkDummyNever = new JCheckBox("Never", false);

		chkDummyOne.addActionListener(this);
		chkDummyAlways.addActionListener(this);
		chkDummyNever.addActionListener(this);

		dummySelected = new boolean[3];
		dummySelected[ONE] = false;
		dummySelected[ALWAYS] = true;
		dummySelected[NEVER] = false;

		add(chkDummyOne);
		add(chkDummyAlways);
		add(chkDummyNever);
	}

	/**
	 * Only the box that fired updates its own slot, leaving the other two as they are.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		if(source == chkDummyOne)
			dummySelected[ONE] = chkDummyOne.isSelected();
		else{
			if(source == chkDummyAlways)
				dummySelected[ALWAYS] = chkDummyAlways.isSelected();
			else{
				if(source == chkDummyNever)
					dummySelected[NEVER] = chkDummyNever.isSelected();
			}
		}
	}

	// dummy handling codes: DUMMY_ONE, DUMMY_ALWAYS, DUMMY_NEVER
	public Collection getSelectedDummies()
	{
		// Output order is one, always, never. The list is empty when all boxes are clear.
		LinkedList list = new LinkedList();

		if(dummySelected[ONE])
			list.add(new Integer(SystemSettings.DUMMY_ONE));

		if(dummySelected[ALWAYS])
			list.add(new Integer(SystemSettings.DUMMY_ALWAYS));

		if(dummySelected[NEVER])
			list.add(new Integer(SystemSettings.DUMMY_NEVER));

		return list;
	}
}
