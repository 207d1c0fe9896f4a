/*
 * Shows a modal "About" box that builds and displays itself entirely inside the constructor. The
 * box holds a fixed read-only text, an Ok button and a logo image loaded from the given system
 * directory. Because the dialog is modal, the constructor only returns after the box is hidden.
 * The box is hidden by the window's close control, by a mouse click on Ok, or by pressing Enter
 * while Ok has keyboard focus; focus landing on the text area is pushed on so keys reach the
 * button.
 */
package sysaria.gui;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

/**
 *	<b>AboutDialog</b>
 *
 */
public class AboutDialog extends Dialog implements FocusListener,KeyListener {
	
	private Button okButton;
	private Image logo;
	private TextArea info;
	
	private String textToShow = "\n\nWebClass III\n"
                                + "\nMario Rossi\n"
                                + "\n        2004\n"
                                + "\nUltimo aggiornamento: Giugno 2004";
	
	public AboutDialog(Frame f,String sysDir) {
		super(f, "About", true);
		this.setBackground(Color.lightGray);

		// Recupero Riferimento alla TollKit per gestire le immagini
		Toolkit t = this.getToolkit();
		// The logo path is the directory plus a file literally named "logo", so "/opt/app" gives
		// "/opt/app/logo". Toolkit.getImage loads lazily, and paint passes this dialog as the
		// observer so it is repainted as image data arrives.
		this.logo = t.getImage(sysDir + File.separator + "logo");
		
		okButton = (new Button("Ok"));
		Panel infoPanel = new Panel();
		
		// TextArea
		info = new TextArea(15,35);
		info.setEditable(false);
		info.setText(textToShow);
		infoPanel.add(info);
		
		// Aggiungo i pulsanti alla finestra
		Panel buttonPanel = new Panel();
		buttonPanel.add(okButton);		
		
		// Costruzione della finestra
		add("Center", infoPanel);
		add("South", buttonPanel);
		setSize(290, 290);

		// Gestione delle grandezze dello schermo
		Toolkit tk = f.getToolkit();
		int scw = tk.getScreenSize().width;
		int sch = tk.getScreenSize().height;
		int w = getSize().width;
		int h = getSize().height;
		// Centers the box on screen, for example a 1024x768 screen and the 290x290 size give the
		// top-left corner (367, 239).
		setLocation((scw / 2) - (w / 2), (sch / 2) - (h / 2));
		this.setResizable(false);

		// Listener
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});

		okButton.addKeyListener(this);
		okButton.addMouseListener(new MouseAdapter() {
			 public void mouseClicked(MouseEvent e) {
			 		setVisible(false);
			 }
		});
		
		info.addFocusListener(this);
		
		// For a modal dialog this call blocks until setVisible(false) runs in one of the
		// listeners, so all setup must come before it.
		setVisible(true);
	}
	
	/* ***************************************** */
	
	public void focusGained(FocusEvent e) {
		if(e.getSource().equals(this.info)) {
			// The text is read-only, so focus is handed to the next component in focus order
			// instead of staying in the text area.
			this.info.transferFocus();
		}
	}
	
	public void focusLost(FocusEvent e) {
	}
	
	/* ***************************************** */
	
	public void keyPressed(KeyEvent ke) {
		// Matches the Enter key by its newline key char; other keys are ignored.
		if(ke.getKeyChar()=='\n') {
			setVisible(false);
		}
	}
	
	public void keyTyped(KeyEvent ke) {
	
	}
	
	public void keyReleased(KeyEvent ke) {
	}
	
	/* ***************************************** */
	
	public void paint(Graphics g) {
		g.drawImage(this.logo,290,290,this);
	}
}
