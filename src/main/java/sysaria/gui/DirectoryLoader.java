/*
 * Modal Swing dialog that takes a root directory, walks it to size a progress bar, and starts a
 * Loader on it. As the observer, it turns Loader notifications into UI changes: String messages
 * are appended to the message list, "endLoader" shows a completion box, a DefaultTreeModel
 * replaces the tree display, and a Boolean advances the progress bar by one. Start creates fresh
 * tree and list models, shared through the treeModel and listModel fields. Exit disposes the
 * dialog and serializes whatever treeModel currently holds to the per-user file.
 */
package sysaria.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import sysaria.core.TrainingPagesManager;
import sysaria.databanker.Databanker;

public class DirectoryLoader extends JDialog implements Observer
{

    private String utente,filename;
    private Databanker db;
    private TrainingPagesManager trpm;
    /**
     * Initial "root" model, shown until Start replaces it. Exit writes this model if Start was
     * never pressed.
     */
    DefaultMutableTreeNode tmp = new DefaultMutableTreeNode("root");
    DefaultTreeModel treeModel=new DefaultTreeModel(tmp);
    DefaultListModel listModel=new DefaultListModel();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JScrollPane jScrollPane_Dirs = new JScrollPane();
    JScrollPane jScrollPane_Msgs =new JScrollPane();
    JLabel jLabel1 = new JLabel();
    JTextField jTextField_systemRoot = new JTextField();
    JTree jTree_dirs = new JTree();
    JList jList_msgs = new JList();
    TitledBorder titledBorder1;
    JPanel jPanel3 = new JPanel();
    JButton jButton_Exit = new JButton();
    FlowLayout flowLayout1 = new FlowLayout();
    JButton jButton_Start = new JButton();
    JPanel jPanel4 = new JPanel();
    JProgressBar jProgressBar_state = new JProgressBar();

    /**
     * Notifications from any source other than a Loader are ignored, as are argument types other
     * than String, DefaultTreeModel and Boolean.
     */
    public void update(Observable obj, Object arg){
            if(obj instanceof Loader){
                if(arg instanceof String){
                    if (((String)arg).equals("endLoader")){
                        JOptionPane.showMessageDialog(this, "Processo di caricamento completato.","Fine",JOptionPane.PLAIN_MESSAGE);
                    } else {
                        // Messages go into the current listModel, which Start replaces on each
                        // run. Scrolling to the maximum keeps the newest message in view.
                        listModel.addElement(arg.toString());
                        jList_msgs.setModel(listModel);
                        jScrollPane_Msgs.getVerticalScrollBar().setValue(jScrollPane_Msgs.getVerticalScrollBar().getMaximum());
                    }
                }else if(arg instanceof DefaultTreeModel){
                    // Only the JTree's model changes here; the treeModel field, which Exit saves,
                    // is left as it was.
                    jTree_dirs.setModel((DefaultTreeModel)arg);
                } else if (arg instanceof Boolean){
                    // Each Boolean adds one step whatever its value. Progress is measured against
                    // the entry total set by Start.
                    jProgressBar_state.setValue(jProgressBar_state.getValue()+1);
                }
            }
        }

    /**
     * Exceptions from building or showing the dialog are printed and swallowed, so the caller gets
     * back a dialog that may be incomplete.
     */
    public DirectoryLoader(String utente,Databanker db,TrainingPagesManager trpm, String sys_dir)
    {
        this.utente=utente;
        this.db=db;
        this.trpm=trpm;

        // The tree model is saved to "Gerarchia.jTree" inside sys_dir/utente, where Build Hierarchy,
        // Fill Hierarchy and Classify › Page read it.
        this.filename=sys_dir+File.separator+utente+File.separator+"Gerarchia.jTree";

        try  {
            jbInit();
            // The fixed 650x605 size matches the absolute bounds used in jbInit, where the outer
            // panel is 630x560 at (5,5).
            setSize( 650, 605 );
            setResizable(false);
            // Modal, so the caller refreshes its managers once the load is over.
            setModal(true);
            setVisible( true );
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every container uses a null layout, so each component is placed only by its setBounds
     * rectangle.
     */
    private void jbInit() throws Exception
    {
        titledBorder1 = new TitledBorder("");
        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setBounds(new Rectangle(5, 5, 630, 560));
        jPanel1.setLayout(null);
        getContentPane().setLayout(null);
        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setBounds(new Rectangle(5, 5, 620, 30));
        jPanel2.setLayout(null);
        jScrollPane_Dirs.setBounds(new Rectangle(5, 40, 620, 250));
        jScrollPane_Msgs.setBounds(new Rectangle(5, 295, 620, 170));
        jLabel1.setText("Directory di partenza per l'acquisizione in cascata");
        jLabel1.setBounds(new Rectangle(2, 3, 300, 25));
        jTextField_systemRoot.setBounds(new Rectangle(318, 3, 300, 25));
        jPanel3.setBorder(BorderFactory.createEtchedBorder());
        jPanel3.setBounds(new Rectangle(5, 470, 620, 40));
        jPanel3.setLayout(flowLayout1);
        jButton_Exit.setText("Exit");
        jButton_Exit.addActionListener(new ActionListener()  {

            public void actionPerformed(ActionEvent e)  {
                jButton_Exit_actionPerformed(e);
            }
        });
        jButton_Start.setText("Start");
        jButton_Start.addActionListener(new ActionListener()  {

            public void actionPerformed(ActionEvent e)  {
                jButton_Start_actionPerformed(e);
            }
        });
        jPanel4.setLayout(null);
        jPanel4.setBounds(new Rectangle(5, 517, 620, 35));
        jPanel4.setBorder(BorderFactory.createEtchedBorder());
        jProgressBar_state.setBackground(Color.lightGray);
        jProgressBar_state.setBounds(new Rectangle(5, 5, 610, 25));
        // The content pane's layout is null, so the NORTH constraint has no effect and jPanel1's
        // bounds decide its position.
        getContentPane().add(jPanel1, BorderLayout.NORTH);
        jPanel1.add(jPanel2, null);
        jPanel2.add(jLabel1, null);
        jPanel2.add(jTextField_systemRoot, null);
        jPanel1.add(jScrollPane_Dirs, null);
        jScrollPane_Dirs.getViewport().add(jTree_dirs, null);
        jPanel1.add(jScrollPane_Msgs, null);
        jPanel1.add(jPanel3, null);
        jPanel3.add(jButton_Start, null);
        jPanel3.add(jButton_Exit, null);
        jPanel1.add(jPanel4, null);
        jPanel4.add(jProgressBar_state, null);
        jScrollPane_Msgs.getViewport().add(jList_msgs, null);
        jTree_dirs.setModel(treeModel);
        jList_msgs.setModel(listModel);

    }

    void jButton_Start_actionPerformed(ActionEvent e) {

        // Fresh models ensure a second Start does not show the previous run's tree or messages.
        treeModel=new DefaultTreeModel(new DefaultMutableTreeNode("UNKNOWN"));
        listModel=new DefaultListModel();
        jTree_dirs.setModel(treeModel);
        jList_msgs.setModel(listModel);

        // An iterative depth-first walk counts every entry below the root at all levels, not
        // counting the root itself. For example, a root with two files and one subdirectory
        // holding three files gives 3 + 3 = 6.
        long total=0;
        Stack caller=new Stack();
        caller.push(new File(jTextField_systemRoot.getText()));
        while (!caller.isEmpty())
        {
            File myFile=(File)caller.pop();
            File [] items=myFile.listFiles();
            // listFiles() returns null for missing or unreadable directories
            if (items == null)
            {continue;}
            total+=items.length;
            for(int i=0; i<items.length; i++)
            {
                File actItem=items[i];

                if (actItem.isDirectory())
                {caller.push(actItem);}
            }
        }

        // The long total is cast to int, so a count above Integer.MAX_VALUE would wrap.
        jProgressBar_state.setMaximum((int)total);
        jProgressBar_state.setMinimum(0);

        try
        {
            // The new treeModel is passed to the loader together with this dialog. update acts
            // only on notifications whose source is a Loader. A failure to start is shown as a
            // warning and leaves the progress bar sized but idle.
            new Loader(utente,db,trpm,treeModel,jTextField_systemRoot.getText(),this);
        }
        catch(Exception ex)
        {
			JOptionPane.showMessageDialog(this,ex.toString(),"Attenzione!",JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * The dialog is disposed before the file is written. A write error is still reported in a
     * message box parented to this dialog.
     */
    void jButton_Exit_actionPerformed(ActionEvent e) {
        try
        {
            this.dispose();
            // mkdirs creates the sys_dir/utente folder when it does not exist yet, so the first
            // save for a new user does not fail.
            new File(filename).getParentFile().mkdirs();
            FileOutputStream FOStream = new FileOutputStream(filename);
            ObjectOutputStream OOStream = new ObjectOutputStream( FOStream );
            // The whole DefaultTreeModel is written with Java serialization, so readers must
            // deserialize it with compatible Swing classes.
            OOStream.writeObject( treeModel );
            OOStream.close();
            FOStream.close();
        }catch(Exception ex)
        {
            JOptionPane.showMessageDialog(this,ex.toString(),"Attenzione!",JOptionPane.WARNING_MESSAGE);
        }
    }
}
