/*
 * Dialog that edits one user's hierarchical-classification settings: it loads them from the
 * Databanker's Configuration into plain fields, shows them in check boxes, radio buttons and a
 * text field, and on OK writes them back through updateParameters. The fields, not the controls,
 * hold the state: each listener sets one field and calls updateControls, which rebuilds every
 * control from the fields and clears flags whose parent option is off. Events reach the handlers
 * through one small adapter class per control. The constructor must build the controls with jbInit
 * before loading values, and must put nPunti in the text field before updateControls, which parses
 * it back in analytic mode.
 */
package sysaria.gui;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import sysaria.databanker.Configuration;
import sysaria.databanker.Databanker;

/**
 * Finestra di parametri relativi alla classificazione gerarchica.
 */
public class HClassParameters extends JDialog
{
    /**
     * Used only as the owner of StampaErrore error windows.
     */
    Frame parent=null;
    String utente=null;
    Databanker db=null;
    String titolo=null;

    /**
     * Only 0.5, 1 and 2 select a radio button; any other loaded value leaves all three unselected
     * but is still saved unchanged on OK.
     */
    double fScoreBeta=0.0;
    boolean usaThresholding=false;
    boolean usaReiezione=false;
    boolean usaSottoCategorie=false;
    boolean salvaMedie=false;
    boolean salvaCategorie=false;
    /**
     * Not stored on its own: the constructor derives it from nPunti, with zero meaning heuristic.
     */
    boolean usaEuristico=true;
    int nPunti=0;

    /**
     * Aggiorna i controlli in base ai parametri correnti.
     */
    private void updateControls()
    {
	// Every control is first reset to unselected, and the dependent ones to disabled, so the
	// result depends only on the fields and never on what the controls showed before.
	jCheckBoxThresholding.setSelected(false);

	jCheckBoxRejection.setEnabled(false);
	jCheckBoxRejection.setSelected(false);

	jCheckBoxSottoCategorie.setEnabled(false);
	jCheckBoxSottoCategorie.setSelected(false);

	jCheckBoxSalvaMediati.setSelected(false);

	jCheckBoxSalvaCategorie.setEnabled(false);
	jCheckBoxSalvaCategorie.setSelected(false);

	jRadioButtonFScore0_5.setSelected(false);
	jRadioButtonFScore1.setSelected(false);
	jRadioButtonFScore2.setSelected(false);

	jRadioButtonAnalitical.setSelected(false);
	jRadioButtonEuristical.setSelected(false);
	jTextFieldNPunti.setEnabled(false);

	if(usaThresholding)
	{
		jCheckBoxThresholding.setSelected(true);

		jCheckBoxRejection.setEnabled(true);

		jCheckBoxSottoCategorie.setEnabled(true);

		if(usaReiezione)
			jCheckBoxRejection.setSelected(true);

		if(usaSottoCategorie)
			jCheckBoxSottoCategorie.setSelected(true);
	}
	else
	{
		// Dependent flags are cleared too, so they are saved as false; for example, with
		// thresholding and rejection both on, unticking thresholding sets usaReiezione false, and
		// ticking it again shows rejection unticked.
		usaReiezione=false;
		usaSottoCategorie=false;
	}

	if(salvaMedie)
	{
		jCheckBoxSalvaMediati.setSelected(true);

		jCheckBoxSalvaCategorie.setEnabled(true);

		if(salvaCategorie)
			jCheckBoxSalvaCategorie.setSelected(true);
	}
	else
		salvaCategorie=false;

	// Exact comparison works because the handlers assign the literals 0.5, 1.0 and 2.0, which
	// doubles represent exactly.
	if(fScoreBeta==0.5)
		jRadioButtonFScore0_5.setSelected(true);
	else if(fScoreBeta==1)
		jRadioButtonFScore1.setSelected(true);
	else if(fScoreBeta==2)
		jRadioButtonFScore2.setSelected(true);

	if(usaEuristico)
	{
		jRadioButtonEuristical.setSelected(true);

		// The typed count is overwritten here, so going heuristic and back loses it: analytic with
		// 25, click Euristico, then Analitico, and the field reads 0.
		jTextFieldNPunti.setText("0");

		nPunti=0;
	}
	else
	{
		jRadioButtonAnalitical.setSelected(true);

		jTextFieldNPunti.setEnabled(true);

		try
		{
			// The field has no listener of its own, so a typed value reaches nPunti only when some
			// handler, OK included, calls this method; negative numbers pass, while empty or
			// non-numeric text shows an error and falls back to 0.
			nPunti=Integer.parseInt(jTextFieldNPunti.getText());
		}
		catch (NumberFormatException ex)
		{
			new StampaErrore(parent,"HClassParameters",
				"Exception:\n"+ex.getMessage());

			ex.printStackTrace();

			nPunti=0;
		}

		// Writes the parsed value back in normalised form, for example "007" becomes "7".
		jTextFieldNPunti.setText(Integer.toString(nPunti));
	}
    }

    public HClassParameters(Frame parent,String utente,String titolo,
	Databanker db)
    {
	this.parent=parent;

	this.utente=utente;

	this.titolo=titolo;

	this.db=db;

	try
	{
		jbInit();

		// Any exception from here on is only printed and the dialog is never shown, because
		// setVisible comes last.
		Configuration conf=db.getConfiguration(utente);

		fScoreBeta=conf.getFScoreBeta();
		usaThresholding=conf.getUsaThresholding();
		usaReiezione=conf.getUsaReiezione();
		usaSottoCategorie=conf.getUsaSottoCategorie();
		salvaMedie=conf.getSalvaMedie();
		salvaCategorie=conf.getSalvaCategorie();
		nPunti=conf.getNPunti();

		// Must precede updateControls, whose analytic branch reads nPunti back from this field.
		jTextFieldNPunti.setText(Integer.toString(nPunti));

		usaEuristico=(nPunti==0);

		updateControls();

		// The dialog shows itself from the constructor, so callers only need to construct it.
		setSize(410,620);
		setVisible(true);
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
    }

    private void jbInit() throws Exception
    {
        setResizable(false);

	setTitle(titolo);

	// With a null layout every component needs explicit bounds, hence the fixed size and
	// setResizable(false).
	getContentPane().setLayout(null);

	jPanel1.setBorder(BorderFactory.createEtchedBorder());
	jPanel1.setBounds(new Rectangle(15, 13, 381, 132));
	jPanel1.setLayout(null);

	jPanel2.setBorder(BorderFactory.createEtchedBorder());
	jPanel2.setBounds(new Rectangle(15, 156, 381, 168));
	jPanel2.setLayout(null);

	jPanel3.setLayout(null);
	jPanel3.setBorder(BorderFactory.createEtchedBorder());
	jPanel3.setBounds(new Rectangle(14, 335, 383, 74));

	jRadioButtonFScore0_5.setText("0.5");
	jRadioButtonFScore0_5.setBounds(new Rectangle(2, 25, 57, 25));
	// Each control gets its own adapter, which forwards the event to the matching handler below.
	jRadioButtonFScore0_5.addActionListener(
		new HClassParameters_jRadioButtonFScore0_5_actionAdapter(this));

	jLabel3.setText("Parametro beta dell'F-Score");
	jLabel3.setBounds(new Rectangle(66, 2, 250, 17));
	jLabel3.setHorizontalTextPosition(SwingConstants.CENTER);
	jLabel3.setHorizontalAlignment(SwingConstants.CENTER);

	jRadioButtonFScore1.setBounds(new Rectangle(163, 25, 57, 25));
	jRadioButtonFScore1.addActionListener(
		new HClassParameters_jRadioButtonFScore1_actionAdapter(this));
	jRadioButtonFScore1.setText("1");
	jRadioButtonFScore2.setBounds(new Rectangle(324, 25, 57, 25));
	jRadioButtonFScore2.addActionListener(
		new HClassParameters_jRadioButtonFScore2_actionAdapter(this));
	jRadioButtonFScore2.setText("2");
	// jPanel4 keeps JPanel's default layout, so the two buttons are placed by it and need no
	// bounds.
	jPanel4.setBounds(new Rectangle(14, 549, 383, 43));

	jButtonOk.setText("OK");
	jButtonOk.addActionListener(
		new HClassParameters_jButtonOk_actionAdapter(this));

	jButtonCancel.setText("CANCEL");
	jButtonCancel.addActionListener(
		new HClassParameters_jButtonCancel_actionAdapter(this));

	jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
	jLabel4.setHorizontalTextPosition(SwingConstants.CENTER);
	jLabel4.setBounds(new Rectangle(73, 2, 250, 17));
	jLabel4.setText("Meccanismo di thresholding");

	jCheckBoxThresholding.setText("Usa thresholding");
	jCheckBoxThresholding.setBounds(new Rectangle(2, 51, 360, 17));
	jCheckBoxThresholding.addActionListener(
		new HClassParameters_jCheckBoxThresholding_actionAdapter(this));

	jCheckBoxRejection.setBounds(new Rectangle(2, 100, 360, 17));
	jCheckBoxRejection.addActionListener(
		new HClassParameters_jCheckBoxRejection_actionAdapter(this));
	jCheckBoxRejection.setText("Usa classi di reiezione");
	jLabel5.setBounds(new Rectangle(65, 2, 250, 17));
	jLabel5.setHorizontalTextPosition(SwingConstants.CENTER);
	jLabel5.setText("Risultati dei test");
	jLabel5.setHorizontalAlignment(SwingConstants.CENTER);

	jCheckBoxSalvaMediati.setText("Salva risultati mediati");
	jCheckBoxSalvaMediati.setBounds(new Rectangle(2, 58, 360, 17));
	jCheckBoxSalvaMediati.addActionListener(
		new HClassParameters_jCheckBoxSalvaMediati_actionAdapter(
			this));

	jCheckBoxSalvaCategorie.setText("Salva i risultati nelle "+
		"singole categorie");
	jCheckBoxSalvaCategorie.setBounds(new Rectangle(2, 113, 360, 17));
	jCheckBoxSalvaCategorie.addActionListener(
		new HClassParameters_jCheckBoxSalvaCategorie_actionAdapter(
			this));

	jCheckBoxSottoCategorie.setText(
		"Usa anche i documenti delle sottocategorie");
	jCheckBoxSottoCategorie.addActionListener(
		new HClassParameters_jCheckBoxSottoCategorie_actionAdapter(
			this));
	jCheckBoxSottoCategorie.setBounds(new Rectangle(2, 149, 360, 17));
	jCheckBoxSottoCategorie.addActionListener(
		new HClassParameters_jCheckBoxSottoCategorie_actionAdapter(
			this));

	jRadioButtonAnalitical.setText("Analitico");
	jRadioButtonAnalitical.setBounds(new Rectangle(210, 43, 171, 25));
	jRadioButtonAnalitical.addActionListener(
		new HClassParameters_jRadioButtonAnalitical_actionAdapter(
			this));

	jPanel5.setBounds(new Rectangle(14, 426, 383, 111));
	jPanel5.setBorder(BorderFactory.createEtchedBorder());
	jPanel5.setLayout(null);

	jRadioButtonEuristical.setText("Euristico");
	jRadioButtonEuristical.setBounds(new Rectangle(2, 43, 171, 25));
	jRadioButtonEuristical.addActionListener(
		new HClassParameters_jRadioButtonEuristical_actionAdapter(
			this));

	jLabel6.setText("Calcolo empirico della soglia di reiezione");
	jLabel6.setBounds(new Rectangle(66, 2, 250, 17));
	jLabel6.setHorizontalTextPosition(SwingConstants.CENTER);
	jLabel6.setHorizontalAlignment(SwingConstants.CENTER);

	jTextFieldNPunti.setBounds(new Rectangle(211, 78, 69, 22));

	jLabel1.setText("Numero di punti di analisi");
	jLabel1.setBounds(new Rectangle(2, 72, 171, 37));

	// Component bounds are relative to their panel, not to the dialog.
	getContentPane().add(jPanel1, null);
	jPanel1.add(jLabel5, null);
	jPanel1.add(jCheckBoxSalvaMediati, null);
	jPanel1.add(jCheckBoxSalvaCategorie, null);

	getContentPane().add(jPanel2, null);
	jPanel2.add(jLabel4, null);
	jPanel2.add(jCheckBoxRejection, null);
	jPanel2.add(jCheckBoxThresholding, null);
	jPanel2.add(jCheckBoxSottoCategorie, null);

	getContentPane().add(jPanel3, null);
	jPanel3.add(jLabel3, null);
	jPanel3.add(jRadioButtonFScore1, null);
	jPanel3.add(jRadioButtonFScore2, null);
	jPanel3.add(jRadioButtonFScore0_5, null);

	getContentPane().add(jPanel5, null);
	jPanel5.add(jLabel6, null);
	jPanel5.add(jRadioButtonAnalitical, null);
	jPanel5.add(jRadioButtonEuristical, null);
	jPanel5.add(jLabel1, null);
	jPanel5.add(jTextFieldNPunti, null);

	getContentPane().add(jPanel4, null);
	jPanel4.add(jButtonOk, null);
        jPanel4.add(jButtonCancel, null);
    }

    /**
     * Instance field initialisers run before the constructor body, so these components already
     * exist when the constructor calls jbInit.
     */
    JPanel jPanel1 = new JPanel();

    JPanel jPanel2 = new JPanel();

    JPanel jPanel3 = new JPanel();

    JRadioButton jRadioButtonFScore0_5 = new JRadioButton();

    JLabel jLabel3 = new JLabel();

    JRadioButton jRadioButtonFScore1 = new JRadioButton();

    JRadioButton jRadioButtonFScore2 = new JRadioButton();

    JPanel jPanel4 = new JPanel();

    JButton jButtonOk = new JButton();

    JButton jButtonCancel = new JButton();

    JLabel jLabel4 = new JLabel();

    JCheckBox jCheckBoxThresholding = new JCheckBox();

    JCheckBox jCheckBoxRejection = new JCheckBox();

    JLabel jLabel5 = new JLabel();

    JCheckBox jCheckBoxSalvaMediati = new JCheckBox();

    JCheckBox jCheckBoxSalvaCategorie = new JCheckBox();

    JCheckBox jCheckBoxSottoCategorie = new JCheckBox();

    JRadioButton jRadioButtonAnalitical = new JRadioButton();

    JPanel jPanel5 = new JPanel();

    JRadioButton jRadioButtonEuristical = new JRadioButton();

    JLabel jLabel6 = new JLabel();

    JTextField jTextFieldNPunti = new JTextField();

    JLabel jLabel1 = new JLabel();

    /**
     * All handlers follow one pattern: set a single field from the event, then let updateControls
     * redraw everything and re-apply the dependency rules.
     */
    void jRadioButtonFScore0_5_actionPerformed(ActionEvent e)
    {
	fScoreBeta=0.5;
	updateControls();
    }

    void jRadioButtonFScore1_actionPerformed(ActionEvent e)
    {
	fScoreBeta=1.0;
	updateControls();
    }

    void jRadioButtonFScore2_actionPerformed(ActionEvent e)
    {
	fScoreBeta=2.0;
	updateControls();
    }

    void jButtonOk_actionPerformed(ActionEvent e)
    {
	// Called first so that, in analytic mode, a number typed but not yet parsed is read into
	// nPunti before saving; bad text is saved as 0.
	updateControls();

	try
	{
		// A saved nPunti of 0 reloads as heuristic mode, so choosing analytic with 0 points comes
		// back as heuristic.
		db.updateParameters(utente,fScoreBeta,
			usaThresholding,usaReiezione,usaSottoCategorie,salvaMedie,
			salvaCategorie,nPunti);

		db.getAutoma().Transizione("ef1");
	}
	catch(Exception ex)
	{
		new StampaErrore(parent,"HClassParameters",
			"Exception:\n"+ex.getMessage());

		// On failure the dialog is hidden at once; the finally block disposes of it whether saving
		// succeeded or not.
		setVisible(false);

		ex.printStackTrace();
	}
	finally
	{
		dispose();
	}
    }

    void jButtonCancel_actionPerformed(ActionEvent e)
    {
	// Changes live only in this object's fields, so closing here leaves the stored configuration
	// untouched.
	dispose();
    }

    void jCheckBoxThresholding_actionPerformed(ActionEvent e)
    {
	// The box has already toggled when the event arrives, so isSelected gives the new value.
	usaThresholding=jCheckBoxThresholding.isSelected();
	updateControls();
    }

    void jCheckBoxRejection_actionPerformed(ActionEvent e)
    {
	usaReiezione=jCheckBoxRejection.isSelected();
	updateControls();
    }

    void jCheckBoxSalvaMediati_actionPerformed(ActionEvent e)
    {
	salvaMedie=jCheckBoxSalvaMediati.isSelected();
	updateControls();
    }

    void jCheckBoxSalvaCategorie_actionPerformed(ActionEvent e)
    {
	salvaCategorie=jCheckBoxSalvaCategorie.isSelected();
	updateControls();
    }

    void jCheckBoxSottoCategorie_actionPerformed(ActionEvent e)
    {
	usaSottoCategorie=jCheckBoxSottoCategorie.isSelected();
	updateControls();
    }

    void jRadioButtonEuristical_actionPerformed(ActionEvent e)
    {
	// The buttons are in no group, so a click on the selected one clears it: the click itself
	// chooses the mode, and updateControls selects its button again.
	usaEuristico=true;
	updateControls();
    }

    void jRadioButtonAnalitical_actionPerformed(ActionEvent e)
    {
	// updateControls then enables the field and parses its text, which is "0" when coming from
	// heuristic mode.
	usaEuristico=false;
	updateControls();
    }
}
