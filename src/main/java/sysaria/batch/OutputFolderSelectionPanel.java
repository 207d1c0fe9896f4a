/*
 * Swing panel holding an output folder path, first set to the JVM's working directory. The Choose
 * button opens a directory-only chooser and copies the approved folder's absolute path into the
 * text field. The field can also be edited by hand, and getSelectedFolder returns its trimmed
 * text.
 */
package sysaria.batch;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

class OutputFolderSelectionPanel extends JPanel implements ActionListener
{
	private JTextField outputFolderText;
	private JButton chooseFolderButton;

	public OutputFolderSelectionPanel()
	{
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Output folder selection"));

		outputFolderText = new JTextField(50);
		chooseFolderButton = new JButton("Choose...");
		chooseFolderButton.addActionListener(this);

		outputFolderText.setText(System.getProperty("user.dir"));

		add(outputFolderText);
		add(chooseFolderButton);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if(source == chooseFolderButton){
			JFileChooser folderChooser = new JFileChooser();
			folderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			folderChooser.setMultiSelectionEnabled(false);

			int returnVal = folderChooser.showOpenDialog(this);
			// Cancelling or closing the dialog leaves the current text unchanged.
			if(returnVal == JFileChooser.APPROVE_OPTION)
				outputFolderText.setText(folderChooser.getSelectedFile().getAbsolutePath());
		}
	}

	/**
	 * Returns whatever was typed, trimmed. The path is not checked to exist or to be a directory.
	 */
	public String getSelectedFolder()
	{
		return outputFolderText.getText().trim();
	}
}
