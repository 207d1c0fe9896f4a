/*
 * Provides a modal browsing dialog in which the user enters a URL or picks a local HTML file, then
 * loads it and lists its tagged words. Events go through the AWT 1.0 handleEvent method, and
 * button actions are chosen by comparing the button label text. Connect calls loadPage, which
 * builds an HtmlPage from the URL, configuration, stopword list and Databanker. loadPage then
 * fills the list with one padded line per word: attributes, text and occurrence count. The
 * constructor does not show the dialog, so the caller must show it; Cancel and the window close
 * only hide it, and clearPage resets it for the next use.
 */
package sysaria.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import sysaria.core.HtmlPage;
import sysaria.core.HtmlWord;
import sysaria.databanker.Configuration;
import sysaria.databanker.Databanker;

public class BrowserDialog extends Dialog {

	Frame father;
	/**
	 * True while no page has been loaded into the list; set false by loadPage and back to true by
	 * clearPage and the Delete key.
	 */
	boolean isClearPage = true;
	
	TextField urlName;
	FileDialog openFile;
		
	List wordList;
	
	Button connectButton;
	Button openFileButton;
	Button cancelButton;
	Button clearButton;
	Button viewButton;	
	
	Panel buttonPanel;
	Panel centerPanel;
	Panel urlPanel;
	
	Label urlLabel;
	Label wordsLabel;
	
	Configuration conf = null;
	Vector stopword = null;
	
	Enumeration parole = null;
	HtmlPage currentHtmlPage;
	int totParole;
	Databanker db = null;
	
	public BrowserDialog(Frame f,Configuration conf,Vector stopword, Databanker db) {
		
		super(f, "Browsing Web", true);
		this.setBackground(Color.lightGray);
		
		this.conf = conf;
		this.stopword = stopword;
		this.db = db;
		
		// Componenti
		connectButton = (new Button("Connect"));
		cancelButton = (new Button("Cancel"));
		clearButton = (new Button("Clear"));
		viewButton = (new Button("View HTML Page"));
		openFileButton = (new Button("Open file"));
		openFile = new FileDialog(f,"Open File",FileDialog.LOAD);
		openFile.setFile("*.htm");

		// Label
		urlLabel = new Label("URL:");
		wordsLabel = new Label("HTML Tagged Words");

		// Text Field
		urlName = new TextField("http://",60);
		// Color 0 is black.
		urlName.setForeground(new Color(0));
		urlName.setBackground(Color.white);
		
		// List
		wordList = new List(10,true);
		wordList.setForeground(new Color(0));
		wordList.setBackground(Color.white);
		// Overrides the true passed to the List constructor, so only one word can be selected.
		wordList.setMultipleMode(false);
		wordList.setFont(new Font("Courier", Font.PLAIN, 12));
				
		// Aggiungo i pulsanti alla finestra
		buttonPanel = new Panel();
		buttonPanel.add(clearButton);
		buttonPanel.add(cancelButton);
		
		// Aggiungo gli elementi per l'indirizzo Web
		urlPanel = new Panel();
		urlPanel.add(openFileButton);
		urlPanel.add(urlLabel);
		urlPanel.add(urlName);
		urlPanel.add(connectButton);
		urlPanel.add(viewButton);		

		// Aggiungo il Panel per la List
		Panel wordListPanel = new Panel();
		wordListPanel.setLayout(new BorderLayout());
		wordListPanel.add("North", wordsLabel);
		wordListPanel.add("Center", wordList);

		// Costruzione della finestra
		centerPanel = new Panel();
		centerPanel.setLayout(new GridLayout(1,1));
		centerPanel.add(wordListPanel);
		
		add("North", urlPanel);
		add("Center", centerPanel);
		add("South",buttonPanel);
		
		viewButton.setEnabled(false);
		// Both actions start disabled; typing a long enough URL or choosing a file enables them.
		connectButton.setEnabled(false);
		
		setSize(800, 400);

		// Gestione delle grandezze dello schermo
		father = f;
		Toolkit t = father.getToolkit();
		int scw = t.getScreenSize().width;
		int sch = t.getScreenSize().height;
		int w = getSize().width;
		int h = getSize().height;
		setLocation((scw / 2) - (w / 2), (sch / 2) - (h / 2));
	}
	
	/**
	 * Resets only the URL field and the list; callers that need the label text or button states
	 * restored set them themselves.
	 */
	public void clearPage() {
		urlName.setText("http://");
		wordList.removeAll();
		isClearPage = true;
	}	
	
	public boolean handleEvent(Event evt) {

		if (evt.id == Event.WINDOW_DESTROY) {
			clearPage();
			hide();
			return true;
		}

		if (evt.id == Event.KEY_PRESS) {
			if (evt.target.equals(urlName)){
				if (urlName.getText().length() > 10) {
					connectButton.setEnabled(true);
					viewButton.setEnabled(false);
				} else {
					connectButton.setEnabled(false);
					viewButton.setEnabled(false);
				}
				// The Delete key wipes the word list and disables both actions.
				if (evt.key==Event.DELETE) {
					wordsLabel.setText("HTML Tagged Words");
					wordList.removeAll();
					isClearPage = true;
					connectButton.setEnabled(false);
					viewButton.setEnabled(false);
				}	
			}
			// Passed on to the superclass so the text field still gets the key.
			return super.handleEvent(evt);
		}
		
		if (evt.id == Event.ACTION_EVENT) {
			
			if (evt.target instanceof Button) {
				
				// Matches the button label, so changing a label's text silently stops its branch
				// from running.
				if (evt.arg.equals("Connect")) {
					try {
						// Loading... Indicator Setting
						this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
						// A malformed URL or any failure inside HtmlPage ends up in the catch
						// below, which leaves both button states as they were.
						loadPage(urlName.getText());
						connectButton.setEnabled(false);
						viewButton.setEnabled(true);
					} catch(Exception e) {
						new StampaErrore(father,"BrowseDialog","Exception:\n" + e.getMessage());
						e.printStackTrace();						
						return true;
					} finally {
						// Set normal cursor
						this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					}
					return true;
				}
				
				if (evt.arg.equals("View HTML Page")) {
					// Opens the current URL text in the browser whose path comes from the
					// configuration.
					new Explorer(conf.getPathPreferredBrowser(),urlName.getText());
					setEnabled(true);
					return true;
				}
				
				if (evt.arg.equals("Clear")) {
					clearPage();
					wordsLabel.setText("HTML Tagged Words");
					connectButton.setEnabled(false);
					viewButton.setEnabled(false);
					return true;
				}
				
				if(evt.arg.equals("Cancel")) {
					clearPage();
					hide();
					// Re-enables the parent frame on the way out.
					father.setEnabled(true);
					return true;
				}
					
				if (evt.arg.equals("Open file")) {
					// The relative directory is resolved against the process working directory.
					openFile.setDirectory("./html/");
					openFile.setFile("*.htm");
					openFile.show();
					// getFile is null when the user cancels the file dialog, and then nothing
					// changes.
					if (openFile.getFile()!=null) {
						clearPage();
						String fileName = openFile.getDirectory() + openFile.getFile();
						// Turns a chosen path into a file URL. For example, /html/a.htm becomes
						// "file:/html/a.htm".
						String fileUrl = new java.io.File(fileName).toURI().toString();
						urlName.setText(fileUrl);
						wordList.removeAll();
						wordsLabel.setText("HTML Tagged Words");
						connectButton.setEnabled(true);
						// A chosen file enables both actions at once, since the URL is already
						// known to point at a readable file.
						viewButton.setEnabled(true);
					}
					return true;
				}
			}
			else
				if (evt.target instanceof List) {
					if (evt.target.equals(wordList)) {

					}
				}
		}
		
		// Events not handled above return false, so AWT keeps propagating them.
		return false;
	}

	/* ***************************************** */
	
	public void loadPage(String url) throws Exception {
			System.out.println("URL = " + url);
			if (url!=null) {
				urlName.setText(url);
				// new URL throws for text that is not a valid URL, and the exception goes up to
				// the Connect branch.
				currentHtmlPage = new HtmlPage(new URL(url),conf,stopword,db);
				isClearPage = false;
				parole = currentHtmlPage.getWords();
				Enumeration e = currentHtmlPage.getWords();
				totParole = currentHtmlPage.getNumWords();
				while (e.hasMoreElements()) {
					HtmlWord currentWord = (HtmlWord) e.nextElement();
					// Flag di Base per spazi
					String spazi = "                                  ";
					String tagFlag = spazi;
					if (currentWord.getAttributes()!=null) {
						String att = currentWord.getAttributes();
						// Pads the attribute string with spaces to the length of spazi, so that
						// with the Courier font each word starts in the same column. An attribute
						// string longer than spazi makes the substring end negative and throws.
						tagFlag = new String(att + spazi.substring(0,spazi.length()-att.length()));	
					}
					wordList.add(tagFlag + "   " + currentWord.getText() + "  " + currentWord.getOcc());
				}
				// The total comes from getNumWords, not from counting the rows added to the list.
				wordsLabel.setText("HTML Tagged Words ( Total Words: " + totParole + " )");
			}
	}
}
