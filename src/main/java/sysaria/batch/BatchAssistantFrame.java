/*
 * Swing window that collects batch settings in five grid rows (output folder, dataset, dictionary,
 * methods beside dummy handling, and buttons) and hands them to a single BatchAssistant. Pressing
 * Start copies each panel's selection into the assistant in a fixed order and then starts the
 * batch. The first exception from any step stops the sequence and is shown in an error dialog,
 * while the settings applied before it stay in place. Close only hides the window.
 */
package sysaria.batch;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import sysaria.core.TestingPagesManager;
import sysaria.databanker.Databanker;

public class BatchAssistantFrame extends JFrame
{
	public static final int DEFAULT_WIDTH = 800;
	public static final int DEFAULT_HEIGHT = 600;
	/**
	 * Created once with the frame and reused for every Start press, so each press overwrites the
	 * selections stored by the previous one.
	 */
	private BatchAssistant batchAssistant;
	
	private OutputFolderSelectionPanel outputFolderPanel;
	private DatasetSelectionPanel datasetSelectionPanel;
	private DictionarySelectionPanel dictionarySelectionPanel;
	private MethodsSelectionPanel methodsSelectionPanel;
	private DummyHandlingSelectionPanel dummyHandlingSelectionPanel;
	
	private JPanel buttonPanel;
	private JButton startButton;
	
	public BatchAssistantFrame(String utente, Databanker db, TestingPagesManager tspm)
		throws Exception
	{
		batchAssistant = new BatchAssistant(utente, db, tspm);
		
		setTitle("Batch Assistant for WebClass");
		setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		
		// layout components in the content pane
		Container contentPane = getContentPane();
		// The five rows match the five components added below. The methods and dummy panels share
		// one row through a nested one-by-two grid.
		contentPane.setLayout(new GridLayout(5, 1));
		
		outputFolderPanel = new OutputFolderSelectionPanel();
		contentPane.add(outputFolderPanel);
		
		datasetSelectionPanel = new DatasetSelectionPanel();
		contentPane.add(datasetSelectionPanel);
		
		dictionarySelectionPanel = new DictionarySelectionPanel();
		contentPane.add(dictionarySelectionPanel);
		
		JPanel methodsAndDummySelectionPanel = new JPanel();
		methodsAndDummySelectionPanel.setLayout(new GridLayout(1, 2));

		methodsSelectionPanel = new MethodsSelectionPanel();
		methodsAndDummySelectionPanel.add(methodsSelectionPanel);

		dummyHandlingSelectionPanel = new DummyHandlingSelectionPanel();
		methodsAndDummySelectionPanel.add(dummyHandlingSelectionPanel);
		
		contentPane.add(methodsAndDummySelectionPanel);		
		
		// add buttons at the bottom
		buttonPanel = new JPanel();
		startButton = new JButton("Start");
		startButton.addActionListener(new StartAction());
		buttonPanel.add(startButton);
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					// Hides rather than disposes, so the frame and its panels keep their state and
					// can be shown again.
					hide();
				}
			}
		);
		buttonPanel.add(closeButton);
		contentPane.add(buttonPanel);
	}
	
	private class StartAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			try
			{
				// set selection folder
				String selectedFolder = outputFolderPanel.getSelectedFolder();
				batchAssistant.setBasePath(selectedFolder);
				
				// set selected methods
				Collection selectedMethods = methodsSelectionPanel.getSelectedMethods();
				batchAssistant.addMethods(selectedMethods);
				
				// set selected dictionaries & features sets
				Collection selectedDictionaries = dictionarySelectionPanel.getSelectedDictionaries();
				Collection featureSetsTypes = dictionarySelectionPanel.getSelectedFeatureSets();
				batchAssistant.addDictionarySizes(selectedDictionaries, featureSetsTypes);
				
				// set selected dummy handling methods
				Collection dummyHandling = dummyHandlingSelectionPanel.getSelectedDummies();
				batchAssistant.addDummiesHandling(dummyHandling);
				
				// set dataset type
				int selectedDatasetType = datasetSelectionPanel.getSelectedDatasetType();
				// The type is set before the parameter because setDatasetParameter validates
				// against the type currently stored.
				batchAssistant.setDatasetType(selectedDatasetType);
				
				// set dataset parameter
				int selectedDatasetParameter = datasetSelectionPanel.getSelectedDatasetParameter();
				batchAssistant.setDatasetParameter(selectedDatasetParameter);
				
				// Reached only when every setter above succeeded.
				batchAssistant.startBatch();
			}
			catch (Exception ex)
			{
				// Shows just the exception message: an empty method selection, for example, shows
				// "No methods selected".
				JOptionPane.showMessageDialog(null, ex.getMessage(), "WebClass", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
