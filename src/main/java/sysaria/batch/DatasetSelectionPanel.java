package sysaria.batch;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Panel offering four ways to prepare the dataset. The choice is kept as a BatchAssistant DATASET_
 * code, and every mode except the first reads one integer from its own text field.
 */
class DatasetSelectionPanel extends JPanel implements ActionListener
{
	private ButtonGroup datasetGroup;

	private JRadioButton datasetAsIsButton;
	private JRadioButton datasetFixedSplitButton;
	private JRadioButton datasetSplitButton;
	private JRadioButton datasetCrossValidationButton;

	private JTextField fixedSplitNumDocsText;
	private JTextField splitPercDocsText;
	private JTextField numFoldsText;

	// one of the BatchAssistant.DATASET_ codes
	private int datasetSelected;

	public DatasetSelectionPanel()
	{
		// Four rows of two cells, filled in add order: the radio button on the left, and its
		// parameter field (or an empty label) on the right.
		setLayout(new GridLayout(4, 2));
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Dataset selection"));

		datasetGroup = new ButtonGroup();
		datasetAsIsButton = new JRadioButton("Leave unchanged", true);
		datasetFixedSplitButton = new JRadioButton("Fixed split");
		datasetSplitButton = new JRadioButton("% split");
		datasetCrossValidationButton = new JRadioButton("k-fold cross validation");
		datasetAsIsButton.addActionListener(this);
		datasetFixedSplitButton.addActionListener(this);
		datasetSplitButton.addActionListener(this);
		datasetCrossValidationButton.addActionListener(this);
		// Grouping makes the buttons mutually exclusive, so datasetSelected always holds exactly
		// one mode.
		datasetGroup.add(datasetAsIsButton);
		datasetGroup.add(datasetFixedSplitButton);
		datasetGroup.add(datasetSplitButton);
		datasetGroup.add(datasetCrossValidationButton);

		fixedSplitNumDocsText = new JTextField("10");
		splitPercDocsText = new JTextField("50");
		numFoldsText = new JTextField("5");

		add(datasetAsIsButton);
		add(new JLabel(""));
		add(datasetFixedSplitButton);
		add(fixedSplitNumDocsText);
		add(datasetSplitButton);
		add(splitPercDocsText);
		add(datasetCrossValidationButton);
		add(numFoldsText);

		// Matches the "Leave unchanged" button, which is created selected.
		datasetSelected = BatchAssistant.DATASET_ASIS;
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		if(source == datasetAsIsButton)
			datasetSelected = BatchAssistant.DATASET_ASIS;
		else{
			if(source == datasetFixedSplitButton)
				datasetSelected = BatchAssistant.DATASET_FIXEDSPLIT;
			else{
				if(source == datasetSplitButton)
					datasetSelected = BatchAssistant.DATASET_SPLIT;
				else{
					if(source == datasetCrossValidationButton)
						datasetSelected = BatchAssistant.DATASET_CROSSVALIDATION;
				}
			}
		}
	}

	public int getSelectedDatasetType()
	{
		return datasetSelected;
	}

	/**
	 * Returns the integer typed for the current mode, or -1 when the mode is DATASET_ASIS or the
	 * text is not an integer. For example, " 5 " gives 5 after trimming and "five" gives -1. No
	 * range check is made, so zero and negative values pass through.
	 */
	public int getSelectedDatasetParameter()
	{
		int datasetParameter = -1;
		String tmp = null;

		switch(datasetSelected){
			case BatchAssistant.DATASET_FIXEDSPLIT: tmp = fixedSplitNumDocsText.getText().trim();
			break;
			case BatchAssistant.DATASET_SPLIT: tmp = splitPercDocsText.getText().trim();
			break;
			case BatchAssistant.DATASET_CROSSVALIDATION: tmp = numFoldsText.getText().trim();
			break;
			default:
		}

		try{
			if(tmp != null)
				datasetParameter = Integer.parseInt(tmp);
		}catch(NumberFormatException ex){
			datasetParameter = -1;
		}

		return datasetParameter;
	}
}
