/*
 * Extends the browser dialog so a fetched web page or local HTML file can be represented as
 * weighted features through the RepresentManager, which are then listed in a PannelloValori panel
 * under the browser area. Events use the old AWT handleEvent model: Connect enables Represent,
 * Represent fills the value panel, and selecting a row in the word list selects the matching entry
 * in that panel.
 */
package sysaria.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import sysaria.core.FeaturesManager;
import sysaria.core.RepresentManager;
import sysaria.databanker.Configuration;
import sysaria.databanker.Databanker;

 public class PageRepresentDialog extends BrowserDialog {
  private Button representButton;
  private FeaturesManager ftm;
  private RepresentManager rpm;
  private PannelloValori pv=new PannelloValori();
  private Databanker db = null;

  public PageRepresentDialog (Frame f, FeaturesManager ftm, RepresentManager rpm,
                                Configuration conf, Vector stopword, Databanker db)
  {

    super(f, conf, stopword, db);
    this.db = db;
    pv.setList(wordList);
    setTitle ("Represent a Web Page");
    representButton = new Button ("Represent");
    representButton.setEnabled (false);
    buttonPanel.add(representButton,0);
    // The inherited center panel is moved into a new panel so the value panel can sit beneath it.
    remove (centerPanel);
    Panel newCenterPanel = new Panel ();
    newCenterPanel.setLayout (new BorderLayout ());
    newCenterPanel.add ("Center", centerPanel);
    newCenterPanel.add ("South", pv);
    add ("Center", newCenterPanel);
    setSize (800, 600);
    Toolkit t = f.getToolkit ();
    int scw = t.getScreenSize ().width;
    int sch = t.getScreenSize ().height;
    int w = getSize ().width;
    int h = getSize ().height;
    // Centers the 800x600 dialog on the screen; a 1920x1080 screen gives location (560, 240).
    setLocation (scw / 2 - w / 2, sch / 2 - h / 2);
    setResizable (false);
    this.ftm=ftm;
    this.rpm=rpm;
  }

  /**
   * Returns true for events handled fully here; everything else, including Clear and key presses
   * after their extra work, is passed to BrowserDialog.
   */
  public boolean handleEvent (Event evt) {
    // Any key clears the value panel before normal handling.
    if (evt.id == Event.KEY_PRESS) {
        pv.clear ();
        return super.handleEvent(evt);
    }
    else if (evt.id == Event.ACTION_EVENT) {
      if (evt.target instanceof Button) {
        if (evt.arg.equals ("Represent")) {
          // When isClearPage is set, Represent does nothing here and the event falls through to
          // the superclass; after one representation the button stays off until the next Connect.
          if (!isClearPage) {
            representButton.setEnabled (false);
            rpm.represent (parole, totParole);
            setupFeaturesList ();
            return true;
          }
        }
        else if (evt.arg.equals ("Open file")) {
          openFile.setDirectory ("./html/");
          openFile.setFile ("*.htm");
          openFile.show ();
          // A cancelled file dialog gives null and leaves the current page untouched.
          if (openFile.getFile () != null) {
            clearPage ();
            String fileName = openFile.getDirectory () + openFile.getFile ();
            // The path as a file URL, e.g. /html/a.htm -> file:/html/a.htm.
            String fileUrl = new java.io.File (fileName).toURI ().toString ();
            urlName.setText(fileUrl);
            wordList.removeAll ();
            wordsLabel.setText ("HTML Tagged Words");
            pv.clear ();
            representButton.setEnabled (false);
            connectButton.setEnabled (true);
            viewButton.setEnabled (true);
          }
          return true;
        }
        else if (evt.arg.equals ("Connect")) {
          super.handleEvent (evt);
          if (!urlName.getText ().equalsIgnoreCase ("HTTP://"))
            representButton.setEnabled (true);
          return true;
        }
        else if (evt.arg.equals ("Clear")) {
          pv.clear ();
          representButton.setEnabled (false);
          wordsLabel.setText ("HTML Tagged Words");
          return super.handleEvent(evt);
        }
      }

    }
    else if (evt.id == Event.LIST_SELECT && evt.target instanceof List) {
      List l = (List) evt.target;
      if (l.equals (wordList)) {
        // Takes the second-to-last whitespace token of the selected row, so "the 3 body" gives
        // "3", and selects it in the value panel.
        StringTokenizer st = new StringTokenizer (wordList.getSelectedItem ());
        String t;
        int numToc = st.countTokens ();
        for (int i = 0; i < numToc - 2; i ++) {
          st.nextToken ();
        }
        t = st.nextToken ();
        pv.select (t);
      }
    }
    return super.handleEvent (evt);
  }

 /**
  * Each feature string is split on whitespace into feature, frequency, HTML weight and total
  * weight. Any remaining tokens become the context, each followed by two spaces, so "web 2 1.5 3.0
  * title h1" gives the context "title  h1  ".
  */
 public void setupFeaturesList () {
    pv.clear ();
    Enumeration e = rpm.listFeatures();
    String context, tab="  ";
    while (e.hasMoreElements()) {
      StringTokenizer st = new StringTokenizer((String)e.nextElement());

      pv.setFeature(st.nextToken());
      pv.setFrequency(st.nextToken());
      pv.setHtmlWeight(st.nextToken());
      pv.setTotWeight(st.nextToken());

      context="";
      int n=st.countTokens();

      while (n > 0) {
        context=context+st.nextToken()+tab;
        n=st.countTokens();
        }
      pv.setHtmlContext(context);
      }
  }
}
