/*
 * Swing panel for collecting a list of dictionary sizes and choosing which feature-set kinds to
 * use. Typing an integer and pressing Add appends it to the list model when it is positive and not
 * already listed. Remove deletes the selected entry, and Remove all empties the list. Two
 * checkboxes mirror their state into a boolean array. The getters copy the list model and that
 * array into new LinkedLists for the caller.
 */
package sysaria.batch;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

class DictionarySelectionPanel extends JPanel implements ActionListener
{
    private JTextField dictionarySizeText;

    private JList dictionarySizesList;
    private DefaultListModel listModel;

	private JButton addButton;
	private JButton removeButton;
	private JButton removeAllButton;

	private static final int FEATURESET_LEVEL = 0;
	private static final int FEATURESET_HIER = 1;

	private JCheckBox chkLevelFeatureSets;
	private JCheckBox chkHierFeatureSets;

	/**
	 * Indexed by FEATURESET_LEVEL and FEATURESET_HIER. Both start true to match the checkboxes,
	 * which are created checked, and actionPerformed keeps each slot in step with its box.
	 */
	private boolean[] featureSetsSelected;


	public DictionarySelectionPanel()
	{
		GridBagConstraints constraints = new GridBagConstraints();
		featureSetsSelected = new boolean[2];
		featureSetsSelected[FEATURESET_LEVEL] = true;
		featureSetsSelected[FEATURESET_HIER] = true;

		listModel = new DefaultListModel();
		dictionarySizesList = new JList(listModel);
		dictionarySizesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		dictionarySizesList.setSelectedIndex(0);
		dictionarySizesList.setVisibleRowCount(5);

		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Dictionary selection"));


		// One constraints object is reused for every component. GridBagLayout stores a copy on
		// each add, so later changes do not move earlier components, but fill and anchor carry
		// over to all later ones.
		constraints.fill = GridBagConstraints.BOTH;
		dictionarySizeText = new JTextField("10");
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weightx = 10.0;
		add(dictionarySizeText, constraints, 0, 1, 1, 1);

		addButton = new JButton("Add");
		addButton.addActionListener(this);
		constraints.weightx = 0.0;
		add(addButton, constraints, 1, 1, 1, 1);

		JScrollPane listScrollPane = new JScrollPane(dictionarySizesList);
		constraints.weightx = 10.0;
		// A gridheight of 0 is GridBagConstraints.REMAINDER. The list therefore spans from row 0
		// to the last row of column 2.
		add(listScrollPane, constraints, 2, 0, 1, 0);

		removeButton = new JButton("Remove");
		removeButton.addActionListener(this);
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		add(removeButton, constraints, 3, 0, 1, 1);

		removeAllButton = new JButton("Remove all");
		removeAllButton.addActionListener(this);
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		add(removeAllButton, constraints, 3, 1, 1, 1);


		chkLevelFeatureSets = new JCheckBox("Level Feature Sets", true);
		chkLevelFeatureSets.addActionListener(this);
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		// The two feature-set constants double as gridx values here, placing the checkboxes in
		// columns 0 and 1 of row 2. Changing those constants would also move the boxes.
		add(chkLevelFeatureSets, constraints, FEATURESET_LEVEL, 2, 1, 1);

		chkHierFeatureSets = new JCheckBox("Hierarchical Feature Sets", true);
		chkHierFeatureSets.addActionListener(this);
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		add(chkHierFeatureSets, constraints, FEATURESET_HIER, 2, 1, 1);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		if(source == addButton){
			// The current size is used as the insert index, so each new entry is appended at the
			// end.
			int numItems = listModel.size();
			int dictSize = -1;
			try{
				String tmp = dictionarySizeText.getText().trim();
				dictSize = Integer.parseInt(tmp);
			}catch(NumberFormatException ex){
				// Text that is not an integer becomes -1, which the check below rejects. For
				// example, "abc" and "0" are both ignored, and "20" is ignored when 20 is already
				// listed, since contains compares by Integer equality.
				dictSize = -1;
			}
			boolean exists = listModel.contains(new Integer(dictSize));

			if(dictSize > 0 && !exists)
				listModel.add(numItems, (new Integer(dictSize)));

		}else{
			if(source == removeButton){
				if(listModel.size() > 0){
					int selectedElement = dictionarySizesList.getSelectedIndex();
					// getSelectedIndex returns -1 when nothing is selected, in which case Remove
					// does nothing.
					if(selectedElement != -1)
						listModel.removeElementAt(selectedElement);
				}
			}else{
				if(source == removeAllButton)
					listModel.removeAllElements();
				else{
					if(source == chkHierFeatureSets)
						featureSetsSelected[FEATURESET_HIER] = chkHierFeatureSets.isSelected();
					else{
						if(source == chkLevelFeatureSets)
							featureSetsSelected[FEATURESET_LEVEL] = chkLevelFeatureSets.isSelected();
					}
				}
			}
		}
	}

	/**
	 * Returns the sizes as Integer objects in the order they were added. The list is a new one, so
	 * later edits in the panel do not alter it. It is empty when no size was added.
	 */
	public Collection getSelectedDictionaries()
	{
		LinkedList list = new LinkedList();
		Enumeration e = listModel.elements();

		while(e.hasMoreElements())
			list.add(e.nextElement());

		return list;
	}

	// false stands for level feature sets, true for hierarchical ones
	public Collection getSelectedFeatureSets()
	{
		// Level comes before hierarchical in the result. The list is empty when both boxes are
		// cleared.
		LinkedList list = new LinkedList();

		if(featureSetsSelected[FEATURESET_LEVEL])
			list.add(new Boolean(false));

		if(featureSetsSelected[FEATURESET_HIER])
			list.add(new Boolean(true));

		return list;
	}

	/**
	 * Copies the grid position and span into the shared constraints, then adds the component with
	 * them.
	 */
	public void add(Component c, GridBagConstraints constraints, int x, int y, int w, int h)
	{
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridwidth = w;
		constraints.gridheight = h;

		add(c, constraints);
	}
}
