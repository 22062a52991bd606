package velrilin.main;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;

/**
 * Dialog for editing the extension list. A right-click menu adds, deletes and saves rows to
 * ./phoneprama.xml.
 */
public class PhoneBackupDialog extends javax.swing.JDialog
{

    /** Creates new form PhoneBackupDialog */
    public PhoneBackupDialog(MainFrame mainFrame, boolean modal)
    {
        super(mainFrame, modal);
        this.mainFrame = mainFrame;
        phonePramaList = mainFrame.getPhonePramaList();
        // The model gets its columns and list before initComponents binds it to the table.
        phonePramaModel.setColumn(PhonePrama.ColumnName);
        phonePramaModel.setList(phonePramaList);
        initComponents();
        // Clamps the packed size to the screen, then centres the dialog. This must follow
        // initComponents, whose pack() sets the size.
        Dimension displaySize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();

        if (frameSize.width > displaySize.width)
        {
            frameSize.width = displaySize.width;
        }

        if (frameSize.height > displaySize.height)
        {
            frameSize.height = displaySize.height;
        }

        this.setLocation((displaySize.width - frameSize.width) / 2,
                         (displaySize.height - frameSize.height) / 2);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        jPopupMenu1 = new javax.swing.JPopupMenu();
        jMenuItem1 = new javax.swing.JMenuItem();
        jMenuItem2 = new javax.swing.JMenuItem();
        jMenuItem3 = new javax.swing.JMenuItem();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();

        jMenuItem1.setText("\u6dfb\u52a0");
        jMenuItem1.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jMenuItem1ActionPerformed(evt);
            }
        });

        jPopupMenu1.add(jMenuItem1);

        jMenuItem2.setText("\u5220\u9664");
        jMenuItem2.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jMenuItem2ActionPerformed(evt);
            }
        });

        jPopupMenu1.add(jMenuItem2);

        jMenuItem3.setText("\u4fdd\u5b58");
        jMenuItem3.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jMenuItem3ActionPerformed(evt);
            }
        });

        jPopupMenu1.add(jMenuItem3);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Listening on the scroll pane as well as the table lets a right-click open the menu in
        // the empty area below the rows.
        jScrollPane1.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseReleased(java.awt.event.MouseEvent evt)
            {
                jScrollPane1MouseReleased(evt);
            }
        });

        jTable1.setModel(phonePramaModel);
        jTable1.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseReleased(java.awt.event.MouseEvent evt)
            {
                jTable1MouseReleased(evt);
            }
        });

        jScrollPane1.setViewportView(jTable1);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pack();
    }

    private void jTable1MouseReleased(java.awt.event.MouseEvent evt)
    {
        // Only the third (right) button opens the menu, at the click point on the clicked
        // component.
        if (evt.getButton() == java.awt.event.MouseEvent.BUTTON3)
        {
            jPopupMenu1.show(jTable1,evt.getX(),evt.getY());
        }
    }

    private void jScrollPane1MouseReleased(java.awt.event.MouseEvent evt)
    {
        if (evt.getButton() == java.awt.event.MouseEvent.BUTTON3)
        {
            jPopupMenu1.show(jScrollPane1, evt.getX(), evt.getY());
        }
    }

    private void jMenuItem3ActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Writes the whole list, including rows added since the last save.
        XMLcode.writeDocumentToFile(phonePramaList, "./phoneprama.xml");
    }

    private void jMenuItem2ActionPerformed(java.awt.event.ActionEvent evt)
    {
        int[] row = jTable1.getSelectedRows();
        int numrow = row.length;
        // Deletes from the highest selected index down, so removing a row does not shift the
        // indices still to be deleted.
        for (int i = numrow - 1; i >= 0; i--)
        {
            System.out.println(i);
            phonePramaModel.deleteList(row[i]);
        }
        // A delete is written to the file at once.
        XMLcode.writeDocumentToFile(phonePramaList, "./phoneprama.xml");
    }

    private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt)
    {
        // A new row is not written until Save or a later delete.
        phonePramaModel.addList(new PhonePrama());

    }

    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JMenuItem jMenuItem2;
    private javax.swing.JMenuItem jMenuItem3;
    private javax.swing.JPopupMenu jPopupMenu1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable1;

    private MainFrame mainFrame;
    private ArrayList<PhonePrama> phonePramaList;
    private PhonePramaTableModel phonePramaModel = new PhonePramaTableModel();
}
