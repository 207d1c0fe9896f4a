/*
 * Modal dialog that trains a classifier over the user's category tree from the root "UNKNOWN",
 * using one of four methods chosen by button and options read from the user's configuration.
 * handleEvent maps the button to a method code and calls learn, which builds the learner, runs it,
 * stores both the learner and the learned vector in the database, and lists the vector in
 * resultArea. The caller must show the dialog.
 */
package sysaria.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.util.Vector;

import sysaria.core.CategoriesManager;
import sysaria.core.FeaturesManager;
import sysaria.core.TrainingPagesManager;
import sysaria.databanker.Configuration;
import sysaria.databanker.Databanker;
import sysaria.newcore.CBayesianLearner;
import sysaria.newcore.CCentroidsLearner;
import sysaria.newcore.CLearner;
import sysaria.newcore.CModBayesianLearner;
import sysaria.newcore.CSMOLearner;

/**
 * <p>Title: Classe MakeLearnDialog.java</p>
 * <p>Description: finestra di dialogo per l'apprendimento gerarchico dell'utente, con un
 * bottone per ogni metodo, come lo esegue LearningTask; mostra quanto e' stato appreso.
 * Non si mostra da sola.</p>
 */
public class MakeLearnDialog extends Dialog {
  Button nbButton, modNbButton, centroidsButton, smoButton, closeButton;
  TextArea resultArea;
  private Frame parent;
  private CategoriesManager cgm;
  private FeaturesManager ftm;
  private TrainingPagesManager trpm;
  private String utente;
  private Databanker db;

  public MakeLearnDialog(Frame f, CategoriesManager cgm, FeaturesManager ftm, TrainingPagesManager trpm,
                         String utente, Databanker db) {
    super(f, "Make Learn", true);
    this.parent = f;
    this.cgm = cgm;
    this.ftm = ftm;
    this.trpm = trpm;
    this.utente = utente;
    this.db = db;
    setBackground(Color.lightGray);

    nbButton = new Button("Naive Bayesian");
    modNbButton = new Button("Modified Naive Bayesian");
    centroidsButton = new Button("Centroids");
    smoButton = new Button("SMO");
    closeButton = new Button("Close");
    Panel buttonPanel = new Panel();
    buttonPanel.add(nbButton);
    buttonPanel.add(modNbButton);
    buttonPanel.add(centroidsButton);
    buttonPanel.add(smoButton);
    buttonPanel.add(closeButton);

    // Wide, monospaced text area for the category, feature and value columns.
    resultArea = new TextArea(25, 40);
    resultArea.setForeground(Color.blue);
    resultArea.setBackground(Color.white);
    resultArea.setFont(new Font("Courier", Font.PLAIN, 12));
    Panel listPanel = new Panel();
    listPanel.setLayout(new BorderLayout());
    listPanel.add("North", new Label("Learning features"));
    listPanel.add("Center", resultArea);

    add("Center", listPanel);
    add("South", buttonPanel);
    setSize(700, 450);
    setResizable(false);
  }

  public boolean handleEvent(Event evt) {
    // Closing the window only hides the dialog, just like the Close button.
    if (evt.id == Event.WINDOW_DESTROY) {
      hide();
      return true;
    }
    if (evt.id == Event.ACTION_EVENT && evt.target instanceof Button) {
      // For an AWT Button action event, arg is the button's label, so this test depends on the
      // text "Close".
      if (evt.arg.equals("Close")) {
        hide();
        return true;
      }
      // Maps buttons to learn's codes. Naive Bayes gives 0, the modified version 3, centroids 1,
      // and any other button, here SMO, 2.
      int method = evt.target == nbButton ? 0 : evt.target == modNbButton ? 3 : evt.target == centroidsButton ? 1 : 2;
      // The wait cursor lasts for the whole learning run, and the finally block restores it even
      // on failure.
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      try {
        learn(method);
      } catch (Exception ex) {
        ex.printStackTrace();
        // Any failure during learning or storing is shown in an error window, and resultArea keeps
        // its earlier text.
        new StampaErrore(parent, "Make Learn", "Exception:\n" + ex.getMessage());
      } finally {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
      return true;
    }
    // Returning false lets AWT handle events that are not actions or window closes.
    return false;
  }

  /** I metodi hanno i codici di LearningTask: 0 Naive Bayes, 1 centroidi, 2 SMO, 3 Naive Bayes modificato. */
  private void learn(int method) throws Exception {
    // Thresholding, rejection, sub-categories and the F-score beta all come from the user's stored
    // configuration.
    Configuration conf = db.getConfiguration(utente);
    CLearner.clearLearners();
    CLearner learner;
    switch (method) {
      case 0: learner = new CBayesianLearner(utente, db, "UNKNOWN", conf.getUsaThresholding(), conf.getUsaReiezione(),
                  conf.getUsaSottoCategorie(), conf.getFScoreBeta(), null);
              break;
      case 1: learner = new CCentroidsLearner(utente, db, "UNKNOWN", conf.getUsaThresholding(), conf.getUsaReiezione(),
                  conf.getUsaSottoCategorie(), conf.getFScoreBeta(), null);
              break;
      case 2: learner = new CSMOLearner(utente, db, "UNKNOWN", conf.getUsaThresholding(), conf.getUsaReiezione(),
                  conf.getUsaSottoCategorie(), conf.getFScoreBeta(), null);
              break;
      default: learner = new CModBayesianLearner(utente, db, "UNKNOWN", conf.getUsaThresholding(), conf.getUsaReiezione(),
                  conf.getUsaSottoCategorie(), conf.getFScoreBeta(), null);
    }
    // run yields TermBayesianProbability elements, which are saved and then shown below.
    Vector prob = learner.run();
    // The learner is stored under the root "UNKNOWN" before its learned vector, and a failure in
    // either skips the display.
    learner.storeLearner(utente, db, "UNKNOWN");
    learner.storeLearningVector(utente, db, prob);

    StringBuffer result = new StringBuffer();
    for (int i = 0; i < prob.size(); i++) {
      TermBayesianProbability t = (TermBayesianProbability) prob.elementAt(i);
      result.append(t.getCat()).append("\t").append(t.getFea()).append("\t").append(t.getProb()).append("\n");
    }
    // One tab-separated row per element, such as "Sport\tgoal\t0.42", under a header and followed
    // by the element count.
    resultArea.setText("Category\tFeature\tValue\n\n" + result + "\n\nTotal learning features: " + prob.size() + ".");
  }
}
