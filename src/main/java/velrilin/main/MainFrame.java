/*
 * Main window. The constructor reads the IP configuration for the recordings folder, loads the
 * PhonePrama list, builds the window, fills the tree and starts the download thread; in auto mode
 * it also creates one SocketClient per non-blank address. Tool bar buttons open the search,
 * monitor and PhonePrama dialogs, ask for a download range, rename a day's files or change the
 * base folder. Picking a month node fills the month table, and clicking column 3 of a row opens
 * the search for that day.
 */
package velrilin.main;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import picture.ImageLoader;
import velrilin.ftp.FtpDownloadThread;
import velrilin.ftp.IpConfig;
import velrilin.ftp.IpInfo;
import velrilin.monitor.NewMonitorDialog;
import velrilin.rename.RenameRecordFile;
import velrilin.socket.SocketClient;

import elvenor.util.StringUtil;

/**
 * Main window: the recording tree beside the month summary, a tool bar for the program's actions,
 * the FTP download thread and, in auto mode, one socket per configured device.
 */
public class MainFrame extends JFrame
{
    /**
     * Read afresh by each handler, so a change made in setPath reaches the later selections and
     * clicks.
     */
    private String localBaseDir;
    private ArrayList<PhonePrama> phonePramaList;
    /**
     * Null unless auto download is on; then one client per non-blank address, whether its connect
     * worked or not.
     */
    private SocketClient[] socketClient;
    private FtpDownloadThread ftpDownloadThread;
    /**
     * Created on first use by getSearchDialog and dropped by setPath.
     */
    private SearchDialog searchDialog;
    private RecordTree recordTree = new RecordTree();
    private MonthTable monthTable = new MonthTable();

    public MainFrame()
    {
        // The configuration is read once here; its folder, device list and login are used below.
        IpConfig ipConfig = new IpConfig();
        ipConfig.GetConfig();
        localBaseDir = ipConfig.getLocalBaseDir();
        phonePramaList = XMLcode.loadMemberFromFile("./phoneprama.xml");
        initComponents();
        recordTree.buildTree(localBaseDir);
        ftpDownloadThread = new FtpDownloadThread(this);
        // The download thread runs beside the event thread under the name ftpdownload.
        new Thread(ftpDownloadThread, "ftpdownload").start();
        if (ipConfig.isAutoDown())
        {
            // The sockets keep the order of the configured list, as NewMonitorDialog's host list.
            List<SocketClient> sockets = new ArrayList<SocketClient>();
            for (IpInfo ipInfo : ipConfig.getList())
            {
                // Blank address slots get no client, so the array can be shorter than the
                // configured list.
                if (ipInfo.getIpAddress().equals(""))
                    continue;
                SocketClient socket = new SocketClient(localBaseDir, ipInfo, ipConfig.isDownDelete());
                // A failed connect is swallowed and the client still kept, so one unreachable
                // device does not stop the window from opening.
                try
                {
                    socket.connect(ipInfo.getIpAddress(), ipConfig.getLoginName(), ipConfig.getLoginPassword());
                }
                catch (Exception ex)
                {
                }
                sockets.add(socket);
            }
            socketClient = sockets.toArray(new SocketClient[sockets.size()]);
        }
    }

    private void initComponents()
    {
        setTitle("电话录音管理系统");
        setIconImage(new ImageIcon(getClass().getResource(ImageLoader.LogoIcon)).getImage());
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(button("查询", ImageLoader.SearchIcon, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The single search dialog is cleared first, so rows from an earlier search are
                // not shown again.
                getSearchDialog().clearData();
                getSearchDialog().setVisible(true);
            }
        }));
        toolBar.add(button("下载", ImageLoader.DownloadIcon, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                download();
            }
        }));
        toolBar.add(button("监听", ImageLoader.StartIcon, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Each click opens a new non-modal monitor dialog.
                new NewMonitorDialog(MainFrame.this, false).setVisible(true);
            }
        }));
        toolBar.add(button("分机备注", ImageLoader.EditIcon, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                new PhoneBackupDialog(MainFrame.this, false).setVisible(true);
            }
        }));
        toolBar.add(button("修改文件名", ImageLoader.FunctionIcon, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                FileNode day = recordTree.getFileNode((DefaultMutableTreeNode) recordTree.getLastSelectedPathComponent());
                // If the selected node gives no FileNode, the user is asked to choose a day
                // instead.
                if (day == null)
                    JOptionPane.showMessageDialog(MainFrame.this, "请在左边选择一天的录音!");
                else
                    RenameRecordFile.renameFile(day.getFile().getParent(), day.getFile().getName());
            }
        }));
        toolBar.add(button("设置路径", ImageLoader.HelpIcon, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setPath();
            }
        }));
        toolBar.add(button("退出", ImageLoader.ExitIcon, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Ends the process at once, download thread and sockets included.
                System.exit(0);
            }
        }));
        getContentPane().add(toolBar, BorderLayout.NORTH);

        // A month node (yyyyMM) lies below its device node, which holds the folder name.
        recordTree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
                DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
                // Only a String node under a NameValue node is a month; any other selection leaves
                // the table unchanged.
                if (node.getUserObject() instanceof String && parent != null && parent.getUserObject() instanceof NameValue)
                {
                    String device = ((NameValue) parent.getUserObject()).getName();
                    // Example: base /rec, device voice1 and month 201506 load /rec/voice1 for
                    // 201506.
                    monthTable.loadData(localBaseDir + "/" + device, node.getUserObject().toString());
                }
            }
        });
        // The icon of column 3 carries the day as yyyyMMdd in its description; the table's path
        // ends in the device folder (voiceN).
        monthTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                int row = monthTable.rowAtPoint(e.getPoint());
                // rowAtPoint gives -1 below the last row, so clicks on empty space are ignored.
                if (row >= 0 && monthTable.columnAtPoint(e.getPoint()) == 3)
                {
                    String date = ((ImageIcon) monthTable.getValueAt(row, 3)).getDescription();
                    // The device is taken from the table's own path, so it matches the rows on
                    // screen even after the tree selection moves.
                    String device = new File(monthTable.getDevicePath()).getName();
                    getSearchDialog().showDialog(localBaseDir, device, date);
                }
            }
        });
        // Tree on the left, month table on the right, each scrollable.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
            new JScrollPane(recordTree), new JScrollPane(monthTable));
        splitPane.setDividerLocation(200);
        getContentPane().add(splitPane, BorderLayout.CENTER);
        setSize(800, 550);
        setLocationRelativeTo(null);
    }

    private JButton button(String text, String icon, ActionListener listener)
    {
        // The icon is looked up as a class-path resource named by the ImageLoader constant.
        JButton button = new JButton(text, new ImageIcon(getClass().getResource(icon)));
        button.addActionListener(listener);
        return button;
    }

    private SearchDialog getSearchDialog()
    {
        // Built lazily and kept, so searches reuse one window until setPath drops it.
        if (searchDialog == null)
            searchDialog = new SearchDialog(this, false);
        return searchDialog;
    }

    /** Asks for a day range (yyyyMMdd) and hands it to the download thread. */
    private void download()
    {
        // Both fields start at today's date.
        String today = StringUtil.now("yyyyMMdd");
        JTextField startField = new JTextField(today);
        JTextField endField = new JTextField(today);
        JCheckBox voiceBox = new JCheckBox("同时下载录音文件", true);
        JPanel panel = new JPanel(new GridLayout(0, 2));
        panel.add(new JLabel("开始日期(yyyyMMdd):"));
        panel.add(startField);
        panel.add(new JLabel("结束日期(yyyyMMdd):"));
        panel.add(endField);
        panel.add(voiceBox);
        // Anything but OK, closing the dialog included, cancels.
        if (JOptionPane.showConfirmDialog(this, panel, "下载", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return;
        try
        {
            // Parsing and reformatting with one pattern checks the text; being lenient, 20150632
            // is accepted and becomes 20150702.
            String startday = StringUtil.changeDateFormat("yyyyMMdd", "yyyyMMdd", startField.getText().trim());
            String endday = StringUtil.changeDateFormat("yyyyMMdd", "yyyyMMdd", endField.getText().trim());
            // The check box decides whether recording files are downloaded with the day range.
            ftpDownloadThread.startDownload(startday, endday, voiceBox.isSelected());
        }
        catch (ParseException ex)
        {
            JOptionPane.showMessageDialog(this, "对不起,请输入正确的日期!");
        }
    }

    /** Picks the recordings folder, saves it and rebuilds the tree. */
    private void setPath()
    {
        // The chooser opens at the current base folder.
        JFileChooser chooser = new JFileChooser(localBaseDir);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        // The new folder takes effect at once for this window and is saved below.
        localBaseDir = chooser.getSelectedFile().getAbsolutePath();
        // A fresh load keeps the download days that the download thread saved meanwhile.
        IpConfig config = new IpConfig();
        config.GetConfig();
        config.setLocalBaseDir(localBaseDir);
        config.SaveConfig();
        // The tree, table and search dialog are reset, so nothing from the old folder remains on
        // screen.
        recordTree.buildTree(localBaseDir);
        monthTable.clearData();
        if (searchDialog != null)
            searchDialog.dispose();
        // Cleared so the next search builds a dialog for the new folder.
        searchDialog = null;
    }

    public String getLocalBaseDir()
    {
        return localBaseDir;
    }

    public ArrayList<PhonePrama> getPhonePramaList()
    {
        return phonePramaList;
    }

    public SocketClient[] getSocketClient()
    {
        return socketClient;
    }

    public static void main(String[] args)
    {
        // The frame is built and shown on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                new MainFrame().setVisible(true);
            }
        });
    }
}
