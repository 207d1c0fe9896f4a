/*
 * Swing panel of four checkboxes for choosing learning methods, all checked at start. A boolean
 * array indexed by the local codes NB, CENTROIDS, SMO and MODNB mirrors the boxes through
 * actionPerformed. getSelectedMethods returns those codes as Integers for each checked box.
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

class MethodsSelectionPanel extends JPanel implements ActionListener
{
	/**
	 * These values are both the array indices and the codes returned by getSelectedMethods.
	 */
	private static final int NB = 0;
	private static final int CENTROIDS = 1;
	private static final int SMO = 2;
	private static final int MODNB = 3;

	private JCheckBox chkMethodNaiveBayes;
	private JCheckBox chkMethodModNaiveBayes;
	private JCheckBox chkMethodCentroids;
	private JCheckBox chkMethodSMO;

	private boolean[] methodsSelected;

	public MethodsSelectionPanel()
	{
		setLayout(new GridLayout(4, 1));
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Methods selection"));

		chkMethodNaiveBayes = new JCheckBox("Naive Bayes", true);
		chkMethodModNaiveBayes = new JCheckBox("Modified Naive Bayes", true);
		chkMethodCentroids = new JCheckBox("Centroids", true);
		chkMethodSMO = new JCheckBox("SMO", true);

		methodsSelected = new boolean[4];
		methodsSelected[NB] = true;
		methodsSelected[MODNB] = true;
		methodsSelected[CENTROIDS] = true;
		methodsSelected[SMO] = true;

		chkMethodNaiveBayes.addActionListener(this);
		chkMethodModNaiveBayes.addActionListener(this);
		chkMethodCentroids.addActionListener(this);
		chkMethodSMO.addActionListener(this);

		add(chkMethodNaiveBayes);
		add(chkMethodModNaiveBayes);
		add(chkMethodCentroids);
		add(chkMethodSMO);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		if(source == chkMethodNaiveBayes)
			methodsSelected[NB] = chkMethodNaiveBayes.isSelected();
		else{
			if(source == chkMethodModNaiveBayes)
				methodsSelected[MODNB] = chkMethodModNaiveBayes.isSelected();
			else{
				if(source == chkMethodCentroids)
					methodsSelected[CENTROIDS] = chkMethodCentroids.isSelected();
				else{
					if(source == chkMethodSMO)
						methodsSelected[SMO] = chkMethodSMO.isSelected();
				}
			}
		}
	}

	public Collection getSelectedMethods()
	{
		LinkedList list = new LinkedList();

		// The output order is NB, MODNB, CENTROIDS, SMO, not numeric order. With every box checked
		// the result is [0, 3, 1, 2]; with none checked it is empty.
		if(methodsSelected[NB])
			list.add(new Integer(NB));

		if(methodsSelected[MODNB])
			list.add(new Integer(MODNB));

		if(methodsSelected[CENTROIDS])
			list.add(new Integer(CENTROIDS));

		if(methodsSelected[SMO])
			list.add(new Integer(SMO));

		return list;
	}
}
