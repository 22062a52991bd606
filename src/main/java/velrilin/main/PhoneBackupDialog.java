/*
 * Dialog for editing the list of extension entries (PhonePrama) taken from MainFrame. The
 * constructor binds that list and its column names to the table model before initComponents
 * attaches the model, then centers the packed dialog on screen. A right-click on the table, or on
 * the scroll pane where the table does not cover it, opens a popup with add, delete and save.
 * Delete and save write the whole list to ./phoneprama.xml through XMLcode; an added entry exists
 * only in memory until one of them runs.
 */
package velrilin.main;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;

public class PhoneBackupDialog extends javax.swing.JDialog
{

    /** Creates new form PhoneBackupDialog */
    public PhoneBackupDialog(MainFrame mainFrame, boolean modal)
    {
        super(mainFrame, modal);
        this.mainFrame = mainFrame;
        // This list is what the model edits and what both save paths write to XML.
        phonePramaList = mainFrame.getPhonePramaList();
        // Columns and list must be set before initComponents, which attaches the model to the
        // table.
        phonePramaModel.setColumn(PhonePrama.ColumnName);
        phonePramaModel.setList(phonePramaList);
        initComponents();
        // initComponents has already called pack, so getSize is the packed size; clamping it to
        // the screen keeps the offsets from going negative, e.g. a 400x300 dialog on a 1920x1080
        // screen is placed at (760, 390).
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
        popupMenu = new javax.swing.JPopupMenu();
        addMenuItem = new javax.swing.JMenuItem();
        deleteMenuItem = new javax.swing.JMenuItem();
        saveMenuItem = new javax.swing.JMenuItem();
        jScrollPane1 = new javax.swing.JScrollPane();
        phonePramaTable = new javax.swing.JTable();

        addMenuItem.setText("\u6dfb\u52a0");
        addMenuItem.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                addMenuItemActionPerformed(evt);
            }
        });

        popupMenu.add(addMenuItem);

        deleteMenuItem.setText("\u5220\u9664");
        deleteMenuItem.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                deleteMenuItemActionPerformed(evt);
            }
        });

        popupMenu.add(deleteMenuItem);

        saveMenuItem.setText("\u4fdd\u5b58");
        saveMenuItem.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                saveMenuItemActionPerformed(evt);
            }
        });

        popupMenu.add(saveMenuItem);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // This listener catches right-clicks on parts of the scroll pane that the table does not
        // cover, such as the empty area below the last row.
        jScrollPane1.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseReleased(java.awt.event.MouseEvent evt)
            {
                jScrollPane1MouseReleased(evt);
            }
        });

        phonePramaTable.setModel(phonePramaModel);
        phonePramaTable.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseReleased(java.awt.event.MouseEvent evt)
            {
                phonePramaTableMouseReleased(evt);
            }
        });

        jScrollPane1.setViewportView(phonePramaTable);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pack();
    }

    private void phonePramaTableMouseReleased(java.awt.event.MouseEvent evt)
    {
        // Button 3 opens the popup at the click point, in the coordinates of the clicked
        // component.
        if (evt.getButton() == java.awt.event.MouseEvent.BUTTON3)
        {
            popupMenu.show(phonePramaTable,evt.getX(),evt.getY());
        }
    }

    private void jScrollPane1MouseReleased(java.awt.event.MouseEvent evt)
    {
        if (evt.getButton() == java.awt.event.MouseEvent.BUTTON3)
        {
            popupMenu.show(jScrollPane1, evt.getX(), evt.getY());
        }
    }

    private void saveMenuItemActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Writes the entire list, replacing the file in the working directory.
        XMLcode.writeDocumentToFile(phonePramaList, "./phoneprama.xml");
    }

    private void deleteMenuItemActionPerformed(java.awt.event.ActionEvent evt)
    {
        // getSelectedRows is in ascending order, so deleting from the last index down keeps
        // earlier indices valid; with rows {1,3} selected, row 3 goes first, while deleting row 1
        // first would shift the old row 3 to index 2.
        int[] row = phonePramaTable.getSelectedRows();
        int numrow = row.length;
        for (int i = numrow - 1; i >= 0; i--)
        {
            System.out.println(i);
            phonePramaModel.deleteList(row[i]);
        }
        // Unlike add, delete saves right away.
        XMLcode.writeDocumentToFile(phonePramaList, "./phoneprama.xml");
    }

    private void addMenuItemActionPerformed(java.awt.event.ActionEvent evt)
    {
        // The new entry has device 1, physical id 0 and null number and note until edited.
        phonePramaModel.addList(new PhonePrama());

    }

    private javax.swing.JMenuItem addMenuItem;
    private javax.swing.JMenuItem deleteMenuItem;
    private javax.swing.JMenuItem saveMenuItem;
    private javax.swing.JPopupMenu popupMenu;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable phonePramaTable;

    private MainFrame mainFrame;
    private ArrayList<PhonePrama> phonePramaList;
    /**
     * Created at declaration, so the model exists before the constructor body sets its columns and
     * list.
     */
    private PhonePramaTableModel phonePramaModel = new PhonePramaTableModel();
}
