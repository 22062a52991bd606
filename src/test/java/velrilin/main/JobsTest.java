/*
 * Drives the whole desktop application end to end. The class setup writes a base folder of
 * recording days in two forms: day index files made by utb (the .utb files) and SQLite day
 * databases made by db. It then points the saved configuration at that folder, starts an in-memory
 * FTP server that plays a device disk, and opens one MainFrame on the event thread. Each test
 * works the frame's tree, month table, search dialog, remark editor, download and monitor windows
 * through their Swing components, reached by field name through the field helper. The tests share
 * static state: the frame, the cached search dialog, the message list and the files each test
 * changes. Later counts depend on the deletions and renames done before them, so the tests only
 * hold in name order.
 */
package velrilin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static velrilin.main.Fixtures.*;

import java.awt.AWTEvent;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import velrilin.ftp.IpConfig;
import velrilin.ftp.IpInfo;
import velrilin.monitor.NewMonitorDialog;
import velrilin.sql.Sqlite;

/**
 * One test a job, in order, through one MainFrame started on a base folder that the class writes,
 * with a device's FTP service played by MockFtpServer.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    /**
     * Temporary base folder created under the working directory; every day folder of the tests
     * sits at base/voice<device>/<yyyyMMdd>, as day() builds it.
     */
    static File base;
    static MainFrame frame;
    /**
     * Fake FTP server and, below, the control port it chose, since it is started on port 0.
     */
    static FakeFtpServer ftp;
    static int ftpPort;
    /**
     * Search dialog shared by the tests from j02 on; searchDialog opens it only while this is
     * null, and j02 replaces it with the dialog that its month-table click opens.
     */
    static SearchDialog search;
    /**
     * Texts collected by the ok answers; tests clear it before the dialogs whose messages they
     * check.
     */
    static List<String> messages = new ArrayList<String>();

    @BeforeClass
    public static void start() throws Exception {
        // Removes the configuration and remark files that the application keeps in the working
        // directory, so no earlier run's devices or remarks change the counts below.
        new File("ipconfig.properties").delete();
        new File("phoneprama.xml").delete();
        base = Files.createTempDirectory(new File(".").getAbsoluteFile().toPath(), "base").toFile();
        // Device 1, day 20240517: three calls in a day index file; their durations 65, 0 and 3600
        // seconds sum to 3665, the one hour, one minute and five seconds that j02 expects.
        utb(base, 1, "20240517",
                new Object[]{"20240517093000", 3, 5, "13800000001", "8001", 65, 1},
                new Object[]{"20240517101500", 4, 6, "13900000002", "8002", 0, 2},
                new Object[]{"20240517113000", 3, 7, "13800000003", "8003", 3600, 3});
        // Device 2, day 20240518, as a SQLite day database with four calls whose durations 30 + 0
        // + 125 + 20 make the 175 seconds (two minutes, 55 seconds) of j02.
        db(new File(base, "voice2/20240518"), "20240518", true,
                new Object[]{1, "8011", 2, "13700000011", "2024-05-18 08:00:00", 30, "a1.wav"},
                new Object[]{3, "8013", 4, "13700000013", "2024-05-18 09:30:00", 0, ""},
                new Object[]{1, "8011", 5, "13600000015", "2024-05-18 10:45:00", 125, "a3.wav"},
                new Object[]{6, "8016", 7, "13500000016", "2024-05-18 11:00:00", 20, "a4.wav"});
        // a4.wav is removed locally but stays listed in the database, so j10 must fetch it from
        // the FTP server when it is played.
        new File(base, "voice2/20240518/a4.wav").delete();
        Object[][] many = new Object[60][];
        for (int i = 0; i < 60; i++) {
            // Sixty calls one minute apart: 10 + i / 60 stays 10 for i below 60, so i = 0 gives
            // 20240610100000 and i = 59 gives 20240610105900; the last field runs from 1 to 60.
            many[i] = new Object[]{String.format("20240610%02d%02d00", 10 + i / 60, i % 60), 9, 8, "7000", "6000", 10, i + 1};
        }
        // These sixty on device 3 bring the total to 3 + 4 + 60 + 2 = 69, the unfiltered search
        // count of j03, and fill more than one 50-row page.
        utb(base, 3, "20240610", many);
        // An empty day folder: j02 and j03 check that browsing and searching leave it empty.
        new File(base, "voice3/20240520").mkdirs();
        // voicemail and voice700 do not follow the voice<number> folders of the data, and the tree
        // of j01 leaves them out.
        new File(base, "voicemail").mkdirs();
        new File(base, "voice700/20240517").mkdirs();
        // Device 4, day 20240521, with two calls that j08 renames and then searches.
        utb(base, 4, "20240521",
                new Object[]{"20240521080000", 1, 2, "13100000001", "8101", 15, 11},
                new Object[]{"20240521090000", 1, 2, "13100000002", "8102", 25, 12});
        // Also sets ftpPort, which the device() calls of j09 to j11 store as the FTP port.
        startFtp();
        // The configuration is loaded, pointed at the base folder and saved before MainFrame is
        // built, so the frame starts on the test data.
        IpConfig config = new IpConfig();
        config.GetConfig();
        config.setLocalBaseDir(base.getPath());
        config.SaveConfig();
        // The frame is built and shown on the event dispatch thread; invokeAndWait lets the tests
        // start only once it exists.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new MainFrame();
                frame.setVisible(true);
            }
        });
    }

    /** The device's disk: /media/sda/voice/yyyyMMdd/ with a day database, recordings, and a broken day. */
    static void startFtp() throws Exception {
        File remote = Files.createTempDirectory("remote").toFile();
        // The device's copy of day 20240518 holds two of device 2's four calls; j09 downloads it
        // into device 1's folders, where two rows are then expected.
        File remoteDb = db(new File(remote, "20240518"), "20240518", false,
                new Object[]{1, "8011", 2, "13700000011", "2024-05-18 08:00:00", 30, "a1.wav"},
                new Object[]{6, "8016", 7, "13500000016", "2024-05-18 11:00:00", 20, "a4.wav"});
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        fs.add(new DirectoryEntry("/media/sda/voice/20240518"));
        // Day 20240519 gets a .db file that is not a database and 20240520 gets none at all; j09
        // uses both to check where a download range stops or goes on.
        fs.add(new DirectoryEntry("/media/sda/voice/20240519"));
        fs.add(file("/media/sda/voice/20240518/2024-05-18.db", Files.readAllBytes(remoteDb.toPath())));
        fs.add(file("/media/sda/voice/20240518/a1.wav", "remote a1".getBytes()));
        fs.add(file("/media/sda/voice/20240518/a4.wav", "remote a4".getBytes()));
        fs.add(file("/media/sda/voice/20240519/2024-05-19.db", "not a database".getBytes()));
        fs.add(new DirectoryEntry("/media/sda/voice/20240520"));
        File day21 = db(new File(remote, "20240521"), "20240521", false,
                new Object[]{1, "8021", 2, "13700000021", "2024-05-21 08:00:00", 12, "b1.wav"});
        fs.add(file("/media/sda/voice/20240521/2024-05-21.db", Files.readAllBytes(day21.toPath())));
        fs.add(file("/media/sda/voice/20240521/b1.wav", "remote b1".getBytes()));
        ftp = new FakeFtpServer();
        // Port 0 lets the system pick a free control port, which is read back after start.
        ftp.setServerControlPort(0);
        // The password matches what device() stores, and the home is the root so absolute paths
        // such as /media/sda/voice resolve.
        ftp.addUserAccount(new UserAccount("user", "secret", "/"));
        ftp.setFileSystem(fs);
        ftp.start();
        ftpPort = ftp.getServerControlPort();
    }

    /**
     * Wraps bytes as a fake file at an absolute path of the fake file system.
     */
    static FileEntry file(String path, byte[] contents) {
        FileEntry entry = new FileEntry(path);
        entry.setContents(contents);
        return entry;
    }

    @AfterClass
    public static void stop() {
        // Only the fake server is stopped; the frame and the temporary folders are left as they
        // are.
        ftp.stop();
    }

    /**
     * Rewrites the saved settings of device id, counted from 1 and so read at list index id - 1.
     * It stores the fake server's address and password, whether scheduled downloading is on, the
     * scheduled hour and the first day still to download. The waits in j09 rely on the running
     * frame picking these up from the saved configuration.
     */
    static void device(int id, String host, int port, boolean enabled, int hour, int startDay) {
        IpConfig config = new IpConfig();
        config.GetConfig();
        IpInfo device = config.getList().get(id - 1);
        device.setIpAddress(host);
        device.setFtpPort(port);
        device.setFtpPassword("secret");
        device.setDownloadEnabled(enabled);
        device.setVoiceEnabled(true);
        device.setTime(hour);
        device.setStartDownloadDay(startDay);
        config.SaveConfig();
    }

    /**
     * Finds a frame button by its exact label, failing the test with the label as message when
     * none matches; only the main frame's content pane is searched.
     */
    static JButton button(String text) {
        for (JButton b : find(frame.getContentPane(), JButton.class)) {
            if (b.getText().equals(text)) {
                return b;
            }
        }
        throw new AssertionError(text);
    }

    /**
     * Wraps a button click as a Runnable, the form answering takes for the action that opens a
     * modal dialog.
     */
    static Runnable click(final JButton button) {
        return new Runnable() {
            public void run() {
                button.doClick();
            }
        };
    }

    /**
     * Renders a node as its label followed by its children's renderings in list brackets, for
     * example voice1[202405[20240517]]; a leaf is just its label.
     */
    static String dump(DefaultMutableTreeNode node) {
        String s = node.toString();
        if (node.getChildCount() > 0) {
            List<String> children = new ArrayList<String>();
            for (int i = 0; i < node.getChildCount(); i++) {
                children.add(dump((DefaultMutableTreeNode) node.getChildAt(i)));
            }
            s += children;
        }
        return s;
    }

    /**
     * Descends from the root one label per level; when a label is not found the walk stays on the
     * last matched node, so a misspelled path selects its parent rather than failing.
     */
    static void select(final RecordTree tree, String... labels) throws Exception {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (String label : labels) {
            for (int i = 0; i < node.getChildCount(); i++) {
                if (node.getChildAt(i).toString().equals(label)) {
                    node = (DefaultMutableTreeNode) node.getChildAt(i);
                    break;
                }
            }
        }
        final TreePath path = new TreePath(node.getPath());
        // The selection is made on the event thread and waited for, so callers can read the month
        // table right after.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                tree.setSelectionPath(path);
            }
        });
    }

    /**
     * Sends a synthetic single left click two pixels inside the cell's top left corner straight to
     * the table, reaching its mouse listeners without a real pointer.
     */
    static void clickCell(JTable table, int row, int col) {
        Rectangle r = table.getCellRect(row, col, true);
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Opens the search dialog with the 查询 button on first use and keeps it for later tests.
     */
    static SearchDialog searchDialog() throws Exception {
        if (search == null) {
            button("查询").doClick();
            search = window(SearchDialog.class);
        }
        return search;
    }

    /**
     * The dialog's result table, read through its dataTable field.
     */
    static DataTable table() throws Exception {
        return field(searchDialog(), "dataTable");
    }

    /** Clears the criteria, sets the given fields (a combo box takes its index) and searches; returns the count. */
    static int search(Object... fieldValues) throws Exception {
        SearchDialog d = searchDialog();
        d.clearData();
        // These three text fields are emptied here as well, so a time range or remark from an
        // earlier call cannot narrow this one.
        for (String name : new String[]{"starttimeTextField", "endtimeTextField", "phoneBackupTextField"}) {
            ((JTextField) field(d, name)).setText("");
        }
        // Arguments come as name, value pairs, so i steps by two; an odd count runs past the end
        // of the array.
        for (int i = 0; i < fieldValues.length; i += 2) {
            Object f = field(d, (String) fieldValues[i]);
            // A combo box value is a selected index, e.g. deviceCombobox 2 picks entry index 2,
            // which gives device 2's calls in j03.
            if (f instanceof JComboBox) {
                ((JComboBox) f).setSelectedIndex((Integer) fieldValues[i + 1]);
            } else {
                ((JTextField) f).setText((String) fieldValues[i + 1]);
            }
        }
        ((JButton) field(d, "searchButton")).doClick();
        // getCount is the number of matches over all pages, unlike getRowCount, which covers one
        // page of at most 50 rows in j03.
        return table().getCount();
    }

    /**
     * Clicks a popup menu item of the cached search dialog, so it may only run after searchDialog
     * has opened it; checked exceptions are rethrown unchecked to fit Runnable.
     */
    static Runnable menu(final String name) {
        return new Runnable() {
            public void run() {
                try {
                    ((JMenuItem) field(search, name)).doClick();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * Folder of one device's day, e.g. day(4, "20240521") is base/voice4/20240521.
     */
    static File day(int device, String day) {
        return new File(base, "voice" + device + "/" + day);
    }

    @Test
    public void j01_startShowsDevicesMonthsAndDays() throws Exception {
        RecordTree tree = find(frame.getContentPane(), RecordTree.class).get(0);
        // Devices in number order, each with its months and days; voicemail and voice700 are
        // absent, while the empty day 20240520 still shows.
        assertEquals(base.getPath() + "[voice1[202405[20240517]], voice2[202405[20240518]], "
                + "voice3[202405[20240520], 202406[20240610]], voice4[202405[20240521]]]",
                dump((DefaultMutableTreeNode) tree.getModel().getRoot()));
        String missing = new File(base, "missing").getPath();
        // A base that does not exist leaves a root with no children; rebuilding on the real base
        // afterwards keeps the later tests on the data.
        tree.buildTree(missing);
        assertEquals(missing, dump((DefaultMutableTreeNode) tree.getModel().getRoot()));
        tree.buildTree(base.getPath());
    }

    @Test
    public void j02_monthSummaryFromUtbAndDatabaseOpensTheDay() throws Exception {
        RecordTree tree = find(frame.getContentPane(), RecordTree.class).get(0);
        MonthTable month = find(frame.getContentPane(), MonthTable.class).get(0);
        // Selecting a month fills the month table with one row per day: date, call count and total
        // duration.
        select(tree, "voice1", "202405");
        assertEquals(1, month.getRowCount());
        assertEquals(Arrays.asList("2024-05-17", "3", "1小时1分钟5秒"),
                Arrays.asList(month.getValueAt(0, 0), month.getValueAt(0, 1), month.getValueAt(0, 2)));
        // A month whose only day folder is empty shows no rows, and looking at it must not create
        // files in that folder.
        select(tree, "voice3", "202405");
        assertEquals(0, month.getRowCount());
        assertEquals(0, day(3, "20240520").list().length);
        select(tree, "voice2", "202405");
        assertEquals(Arrays.asList("2024-05-18", "4", "2分钟55秒"),
                Arrays.asList(month.getValueAt(0, 0), month.getValueAt(0, 1), month.getValueAt(0, 2)));
        // A click in column 3 opens the search dialog on that day, which later tests reuse as
        // search.
        clickCell(month, 0, 3);
        search = window(SearchDialog.class);
        assertEquals(4, table().getCount());
        // Row 2 is the third call of the database, shown in column 7 as a full timestamp.
        assertEquals("2024-05-18 10:45:00", table().getValueAt(2, 7));
    }

    @Test
    public void j03_searchCriteriaAndPaging() throws Exception {
        // With no criteria every call of every device is found: the 69 counted in start.
        assertEquals(69, search());
        assertEquals("the day indexes are closed again", 0, openFiles(".utb"));
        // A page holds 50 rows, so the next page has 69 - 50 = 19, the last showing 69 in column
        // 1.
        assertEquals(50, table().getRowCount());
        ((JButton) field(search, "nextpageButton")).doClick();
        assertEquals(19, table().getRowCount());
        assertEquals(69, table().getValueAt(18, 1));
        assertEquals(4, search("deviceCombobox", 2));
        // Only device 1 has calls on 2024-05-17.
        assertEquals(3, search("startDateChooserField", "2024-05-17", "endDateChooserField", "2024-05-17"));
        // phoneTextField matches the extension, 8011 occurring twice in device 2's database;
        // phonePartTextField matches part of the outside number, as 13800000001 and 13800000003
        // both start with 1380000000.
        assertEquals(1, search("phoneTextField", "8001"));
        assertEquals(2, search("phoneTextField", "8011"));
        assertEquals(2, search("phonePartTextField", "1380000000"));
        // The two type indexes split the 69 calls as 67 + 2, and exactly two calls last 0 seconds.
        assertEquals(67, search("typeComboBox", 1));
        assertEquals(2, search("typeComboBox", 2));
        // Durations from 60 to 4000 seconds match 65, 3600 and 125.
        assertEquals(3, search("startsecondTextField", "60", "endsecondTextField", "4000"));
        // On 2024-05-18 between 09:00:00 and 23:59:59 the 09:30, 10:45 and 11:00 calls match, but
        // not the 08:00 call.
        assertEquals(3, search("startDateChooserField", "2024-05-18", "endDateChooserField", "2024-05-18",
                "starttimeTextField", "09:00:00", "endtimeTextField", "23:59:59"));
        assertEquals(2, search("boxidTextField", "5"));
        // A day without data yields nothing, leaving the table empty for the two checks that
        // follow.
        assertEquals(0, search("startDateChooserField", "2023-01-01", "endDateChooserField", "2023-01-01"));
        assertEquals("nothing left to save or export", 0, table().getExcelList().size());
        assertEquals(0, day(3, "20240520").list().length);

        // Two bad inputs, each expected to raise one message: an hour of 25, and a start date
        // after the end date; the two ok answers record the texts.
        answering(new Runnable() {
            public void run() {
                try {
                    search("starttimeTextField", "25:00:00");
                    search("startDateChooserField", "2024-05-20", "endDateChooserField", "2024-05-18");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, ok(messages), ok(messages));
        assertEquals(Arrays.asList("精确时间格式：HH:MM:SS", "对不起,请输入正确的日期!"), messages);
        // After the refused searches the table holds no rows.
        assertEquals(0, table().getRowCount());
    }

    @Test
    public void j04_saveSeveralRowsUnderBothNames() throws Exception {
        // Device 1 on 2024-05-17: its three calls, all selected below.
        assertEquals(3, search("deviceCombobox", 1, "startDateChooserField", "2024-05-17", "endDateChooserField", "2024-05-17"));
        File withNumbers = Files.createTempDirectory("save").toFile();
        File timeOnly = Files.createTempDirectory("save").toFile();
        table().setRowSelectionInterval(0, 2);
        messages.clear();
        // A global window listener collects the owners of the progress dialogs opened during both
        // saves, to check that they sit over the search dialog.
        final List<Window> progressOwners = new ArrayList<Window>();
        AWTEventListener opened = new AWTEventListener() {
            public void eventDispatched(AWTEvent e) {
                if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof ProgressDialog) {
                    progressOwners.add(((ProgressDialog) e.getSource()).getOwner());
                }
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(opened, AWTEvent.WINDOW_EVENT_MASK);
        // Each save answers a folder chooser with a prepared folder and then the result message;
        // the first menu names files by time, extension and outside number, the second by time
        // only.
        answering(menu("saveAsMenu"), choose(withNumbers), ok(messages));
        answering(menu("noNameSaveAsMenu"), choose(timeOnly), ok(messages));
        // Only two of the three selected rows give a file in each folder, as the messages and the
        // file lists agree.
        assertEquals(Arrays.asList("2条保存成功,0条保存失败", "2条保存成功,0条保存失败"), messages);
        assertEquals("wav 1", read(new File(withNumbers, "20240517093000_8001_13800000001.wav")));
        assertEquals("wav 3", read(new File(withNumbers, "20240517113000_8003_13800000003.wav")));
        assertEquals(Arrays.asList("20240517093000.wav", "20240517113000.wav"), sorted(timeOnly.list()));
        // An empty task run and waited for on the event thread lets window events still queued
        // reach the listener before it is removed.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        Toolkit.getDefaultToolkit().removeAWTEventListener(opened);
        // One progress dialog per save, each owned by the search dialog.
        assertEquals("progress dialog over the search window", Arrays.asList(search, search), progressOwners);
    }

    /**
     * Sorts in place, since File.list returns names in no fixed order.
     */
    static List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void j05_deleteFromUtbAndDatabaseDays() throws Exception {
        assertEquals(3, search("deviceCombobox", 1, "startDateChooserField", "2024-05-17", "endDateChooserField", "2024-05-17"));
        table().setRowSelectionInterval(0, 0);
        // Deleting the first row removes its recording 1.wav and its record in the day index file.
        menu("deleteMenu").run();
        assertEquals(2, table().getCount());
        assertFalse(new File(day(1, "20240517"), "1.wav").exists());
        // With two records left the index file is expected at 52 + 2 × 84 = 220 bytes; j08 expects
        // 52 + 84 with one record, so each record accounts for 84 bytes.
        assertEquals(52 + 2 * 84, new File(day(1, "20240517"), "20240517.utb").length());

        // On a database day the same menu removes the row from the VoiceMessage table as well as
        // the first recording, a1.wav.
        assertEquals(4, search("deviceCombobox", 2));
        table().setRowSelectionInterval(0, 0);
        menu("deleteMenu").run();
        assertEquals(3, table().getCount());
        assertFalse(new File(day(2, "20240518"), "a1.wav").exists());
        assertEquals(3, new Sqlite().getVoiceMessage(new File(day(2, "20240518"), "2024-05-18.db").getPath(),
                "SELECT * FROM VoiceMessage").size());
    }

    @Test
    public void j06_exportWritesHeaderAndRows() throws Exception {
        // The two deletions of j05 leave 69 - 2 = 67 calls.
        assertEquals(67, search());
        // The chosen file has no extension; the export writes calls.xls beside it.
        File xls = new File(Files.createTempDirectory("export").toFile(), "calls");
        messages.clear();
        answering(new Runnable() {
            public void run() {
                try {
                    ((JButton) field(search, "exportButton")).doClick();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, choose(xls), ok(messages));
        assertEquals(Arrays.asList("数据导出完毕！"), messages);
        Sheet sheet = Workbook.getWorkbook(new File(xls.getPath() + ".xls")).getSheet(0);
        // One header row plus the 67 calls.
        assertEquals(68, sheet.getRows());
        assertEquals("设备号", sheet.getCell(0, 0).getContents());
        assertEquals("播放", sheet.getCell(9, 0).getContents());
        // Row 1 is device 1's 10:15 call, first now that j05 deleted the 09:30 one; its 0-second
        // call shows as 未接, and the time has a dash between date and time.
        assertEquals(Arrays.asList("1", "1", "6", "8002", "4", "13900000002", "2024-05-17-10:15:00", "未接"),
                Arrays.asList(sheet.getCell(0, 1).getContents(), sheet.getCell(1, 1).getContents(),
                        sheet.getCell(3, 1).getContents(), sheet.getCell(4, 1).getContents(),
                        sheet.getCell(5, 1).getContents(), sheet.getCell(6, 1).getContents(),
                        sheet.getCell(7, 1).getContents(), sheet.getCell(8, 1).getContents()));
    }

    @Test
    public void j07_extensionRemarksAreSavedAndSearched() throws Exception {
        button("分机备注").doClick();
        PhoneBackupDialog remarks = window(PhoneBackupDialog.class);
        ((JMenuItem) field(remarks, "addMenuItem")).doClick();
        JTable rows = field(remarks, "phonePramaTable");
        // The new row holds 2, 5, 13600000015 and 销售部, read back below as deviceID, phyID,
        // phoneNum and phoneName.
        rows.setValueAt("2", 0, 0);
        rows.setValueAt("5", 0, 1);
        rows.setValueAt("13600000015", 0, 2);
        rows.setValueAt("销售部", 0, 3);
        ((JMenuItem) field(remarks, "saveMenuItem")).doClick();
        remarks.dispose();
        // The remarks file is read back from the working directory, where start deleted any older
        // one, so the one row saved here is the only entry.
        ArrayList saved = XMLcode.loadMemberFromFile("./phoneprama.xml");
        assertEquals(1, saved.size());
        PhonePrama p = (PhonePrama) saved.get(0);
        assertEquals(Arrays.asList(2, 5, "13600000015", "销售部"),
                Arrays.asList(p.getDeviceID(), p.getPhyID(), p.getPhoneNum(), p.getPhoneName()));
        // Reading a remarks file that does not exist gives an empty list instead of failing.
        assertTrue(XMLcode.loadMemberFromFile(new File(base, "missing/phoneprama.xml").getPath()).isEmpty());

        // Searching by the remark finds the one call whose device and number match the entry, with
        // the remark shown in column 2.
        assertEquals(1, search("phoneBackupTextField", "销售部"));
        assertEquals("销售部", table().getValueAt(0, 2));
        assertEquals("13600000015", table().getValueAt(0, 6));
    }

    @Test
    public void j08_renameADayThenFindAndDeleteItsRecordings() throws Exception {
        RecordTree tree = find(frame.getContentPane(), RecordTree.class).get(0);
        // A day node is selected so that 修改文件名 acts on device 4's day 20240521.
        select(tree, "voice4", "202405", "20240521");
        messages.clear();
        answering(click(button("修改文件名")), ok(messages));
        assertEquals(Arrays.asList("2条修改成功！\n0条修改失败！"), messages);
        // The new name joins time, extension, outside number and the old file number of the first
        // index record: 20240521080000, 8101, 13100000001 and 11.
        File renamed = new File(day(4, "20240521"), "20240521080000_8101_13100000001_11.wav");
        assertTrue(renamed.isFile());
        assertFalse(new File(day(4, "20240521"), "11.wav").exists());
        // A mark file and a log.txt mentioning 修改成功 are left in the day folder, and the log must
        // no longer be held open.
        assertTrue(new File(day(4, "20240521"), "mark").isFile());
        assertTrue(read(new File(day(4, "20240521"), "log.txt")).contains("修改成功"));
        assertEquals("the log is closed", 0, openFiles("log.txt"));

        // The search now links the record to its renamed file in column 9; deleting it removes
        // that file and leaves one record in the index.
        assertEquals(2, search("deviceCombobox", 4));
        assertEquals(renamed.getPath(), table().getValueAt(0, 9).toString());
        table().setRowSelectionInterval(0, 0);
        menu("deleteMenu").run();
        assertEquals(1, table().getCount());
        assertFalse(renamed.exists());
        assertEquals(52 + 84, new File(day(4, "20240521"), "20240521.utb").length());
    }

    @Test
    public void j09_ftpDownloadManualRangeThenScheduled() throws Exception {
        // The current hour sets the schedule: (hour + 12) % 24 lies twelve hours away, e.g. 14
        // gives 2, so no scheduled pass runs while the manual downloads are checked.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        device(1, "127.0.0.1", ftpPort, true, (hour + 12) % 24, 20240518);
        // The fake files hold 9 bytes ("remote a1", "remote a4"), and the wait checks that length
        // so that a partly written file does not count.
        download("20240518", "20240518");
        final File a1 = new File(day(1, "20240518"), "a1.wav");
        waitFor("the manual download", new Check() {
            public boolean ok() throws Exception {
                return a1.isFile() && a1.length() == 9 && new File(day(1, "20240518"), "a4.wav").length() == 9;
            }
        });
        // The downloaded database holds the device's two calls, not the four of device 2's local
        // copy.
        assertEquals(2, new Sqlite().getVoiceMessage(new File(day(1, "20240518"), "2024-05-18.db").getPath(),
                "SELECT * FROM VoiceMessage").size());
        // The next day gets no folder until it is downloaded.
        assertFalse(day(1, "20240519").exists());
        // a day whose database cannot be read ends its range; 20240520 without a database goes on to 20240521
        download("20240519", "20240519");
        // Only the folder is checked; the broken database's removal is checked at the end of the
        // test.
        waitFor("the broken day's pass", new Check() {
            public boolean ok() {
                return day(1, "20240519").isDirectory();
            }
        });
        // Range 20240520 to 20240521: the day without a database is passed over, so b1.wav of the
        // next day arrives.
        download("20240520", "20240521");
        waitFor("the day after the one without a database", new Check() {
            public boolean ok() {
                return new File(day(1, "20240521"), "b1.wav").length() == 9;
            }
        });
        // No database file appears for the day that had none.
        assertFalse(new File(day(1, "20240520"), "2024-05-20.db").exists());

        // With the scheduled hour set to now, the scheduled pass from start day 20240518 stops at
        // the broken 20240519 and saves it as the new start day.
        device(1, "127.0.0.1", ftpPort, true, hour, 20240518);
        waitFor("the scheduled pass to move the start day", new Check() {
            public boolean ok() {
                IpConfig config = new IpConfig();
                config.GetConfig();
                return config.getList().get(0).getStartDownloadDay() == 20240519 && day(1, "20240519").isDirectory();
            }
        });
        // device 1 now fails on its broken day in every pass; device 3 after it still moves on
        device(3, "127.0.0.1", ftpPort, true, hour, 20240518);
        // Device 3 is index 2 of the configuration list.
        waitFor("device 3 to move on after device 1 failed", new Check() {
            public boolean ok() {
                IpConfig config = new IpConfig();
                config.GetConfig();
                return config.getList().get(2).getStartDownloadDay() == 20240519;
            }
        });
        // Time for further scheduled passes against device 1's broken day before both devices are
        // switched off.
        Thread.sleep(2500);
        device(1, "127.0.0.1", ftpPort, false, hour, 20240519);
        device(3, "127.0.0.1", ftpPort, false, hour, 20240519);
        // A longer pause than the one above, so any pass still running ends before the final
        // check.
        Thread.sleep(4500);
        assertFalse("the broken database is deleted", new File(day(1, "20240519"), "2024-05-19.db").exists());
    }

    /** 下载 with a range and 同时下载录音文件 ticked. */
    static void download(final String from, final String to) throws Exception {
        // Presses 下载 and fills its modal dialog: the first two text fields take the range, the
        // first checkbox must already be ticked, and setting the option pane's value to OK closes
        // it as an OK press would.
        answering(click(button("下载")), new Answer() {
            public void to(JDialog dialog) {
                List<JTextField> fields = find(dialog.getContentPane(), JTextField.class);
                fields.get(0).setText(from);
                fields.get(1).setText(to);
                assertTrue(find(dialog.getContentPane(), JCheckBox.class).get(0).isSelected());
                find(dialog.getContentPane(), JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION);
            }
        });
    }

    @Test
    public void j10_playFetchesARecordingOnlyTheDeviceHolds() throws Exception {
        // Device 2 gets the fake server's address with downloading off, so only playing can bring
        // a4.wav over.
        device(2, "127.0.0.1", ftpPort, false, 0, 0);
        assertEquals(3, search("deviceCombobox", 2));
        File a4 = new File(day(2, "20240518"), "a4.wav");
        // Column 9 shows the local path even though that file is missing.
        assertEquals(a4.getPath(), table().getValueAt(2, 9).toString());
        assertFalse(a4.exists());
        // A click in the play column fetches the file from the device and writes its 9 bytes
        // locally.
        clickCell(table(), 2, 9);
        assertEquals("remote a4", read(a4));
    }

    @Test
    public void j11_liveMonitorShowsStatesAndListens() throws Exception {
        // The monitor is expected to connect to port 9892 on the loopback address; this server
        // plays the device there.
        final ServerSocket server = new ServerSocket(9892, 5, InetAddress.getLoopbackAddress());
        // First 16 hex digits of each frame the application sends, except type 0x00 frames, which
        // are only answered.
        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        // One-element holder so the listener thread can hand its output stream to the test thread.
        final OutputStream[] device = new OutputStream[1];
        Thread deviceThread = new Thread() {
            public void run() {
                try {
                    Socket socket = server.accept();
                    device[0] = socket.getOutputStream();
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        // Bytes are skipped until one equals 0xac; a type byte, a length byte and
                        // that many data bytes follow.
                        if (in.readUnsignedByte() != 0xac) {
                            continue;
                        }
                        int type = in.readUnsignedByte();
                        byte[] data = new byte[in.readUnsignedByte()];
                        in.readFully(data);
                        // Type 0x01 and 0x00 frames get fixed 0xbd replies, sent before the frame
                        // is recorded.
                        if (type == 0x01) {
                            send(device[0], 0xbd, 0x01, 0x01, 0x01);
                        } else if (type == 0x00) {
                            send(device[0], 0xbd, 0x00, 0x00);
                        }
                        // The frame is rebuilt as lowercase hex, e.g. type 0x05 with data 02 ff 02
                        // gives ac0502ff02.
                        StringBuilder frame = new StringBuilder(String.format("ac%02x%02x", type, data.length));
                        for (byte b : data) {
                            frame.append(String.format("%02x", b));
                        }
                        if (type != 0x00) {
                            received.add(frame.substring(0, Math.min(frame.length(), 16)));
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        // Daemon, so the loop, which ends only when the socket fails, does not keep the JVM
        // running.
        deviceThread.setDaemon(true);
        deviceThread.start();
        try {
            // Device 1 points at the loopback address with downloading off, and a login name is
            // saved before the monitor opens.
            device(1, "127.0.0.1", 21, false, 0, 0);
            IpConfig config = new IpConfig();
            config.GetConfig();
            config.setProperty("LOGIN_NAME", "operator");
            config.SaveConfig();
            button("监听").doClick();
            NewMonitorDialog monitor = window(NewMonitorDialog.class);
            // Choosing the first host starts the connection; the polls then expect the first two
            // frames the application sends, each waited for up to ten seconds.
            final JList hosts = field(monitor, "hostList");
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    hosts.setSelectedIndex(0);
                }
            });
            assertEquals("ac013c6f70657261", received.poll(10, TimeUnit.SECONDS));
            assertEquals("ac0a00", received.poll(10, TimeUnit.SECONDS));
            // a frame of another USO type is passed over
            send(device[0], 0xcc, 0x01, 0x00);
            // channel 2 talking: 101 / 13800000001 calls 102 / 8001, 5 seconds
            send(device[0], 0xbd, 0x0a, 0x1f, 2, 0, 3, 0, 101, 0x13, 0x80, 0, 0, 0, 0x1f, 0xff, 0xff, 0xff, 0xff,
                    0, 102, 0x80, 0x01, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0, 0, 0, 5);
            // Row index equals channel number here: channel 2 is row 2 and channel 150 row 150,
            // with the state text in column 6.
            final JTable channels = field(monitor, "channelTable");
            waitFor("channel 2 talking", new Check() {
                public boolean ok() {
                    return "通话".equals(channels.getValueAt(2, 6));
                }
            });
            assertEquals(Arrays.asList(2, 101, "13800000001", 102, "8001"), Arrays.asList(channels.getValueAt(2, 0),
                    channels.getValueAt(2, 1), channels.getValueAt(2, 2), channels.getValueAt(2, 3), channels.getValueAt(2, 4)));
            // channel 150 (above 127) talking: its number is an unsigned byte; the frame comes in two reads
            send(device[0], 0xbd, 0x0a, 0x1f, 150, 0, 3, 0, 101);
            // The pause lets the first part be read alone, so the monitor has to join the two
            // parts into one frame.
            Thread.sleep(300);
            send(device[0], 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff,
                    0, 102, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0, 0, 0, 1);
            waitFor("channel 150 talking", new Check() {
                public boolean ok() {
                    return "通话".equals(channels.getValueAt(150, 6));
                }
            });
            final JButton listen = field(monitor, "monitorButton");
            messages.clear();
            // Pressed with no row selected, the button only shows a message.
            answering(click(listen), ok(messages));
            assertEquals("no row selected", Arrays.asList("该通道未通话！"), messages);
            channels.setRowSelectionInterval(2, 2);
            listen.doClick();
            // Listening on channel 2 sends a type 0x05 frame ending in the channel number;
            // stopping ends the same frame in ff.
            assertEquals("ac0502ff02", received.poll(10, TimeUnit.SECONDS));
            assertEquals("停止", listen.getText());
            // An 8005-byte frame headed bd 05 02 with zeroed data stands for incoming voice while
            // channel 2 is listened to.
            byte[] voice = new byte[8005];
            voice[0] = (byte) 0xbd;
            voice[1] = 0x05;
            voice[2] = 0x02;
            device[0].write(voice);
            Thread.sleep(500);
            listen.doClick();
            assertEquals("ac0502ffff", received.poll(10, TimeUnit.SECONDS));
            assertEquals("监听", listen.getText());

            // channel 9 off hook (status 1) can be listened to, through its further status-1 updates
            send(device[0], state(9, 1, 103));
            // Channel 9's state comes from state(9, 1, 103), sent on the line above.
            waitFor("channel 9 off hook", new Check() {
                public boolean ok() {
                    return "摘机".equals(channels.getValueAt(9, 6));
                }
            });
            channels.setRowSelectionInterval(9, 9);
            listen.doClick();
            assertEquals("ac0502ff09", received.poll(10, TimeUnit.SECONDS));
            // A second off-hook update with a new caller must not end listening.
            send(device[0], state(9, 1, 105));
            waitFor("the second update", new Check() {
                public boolean ok() {
                    return Integer.valueOf(105).equals(channels.getValueAt(9, 1));
                }
            });
            assertEquals("停止", listen.getText());
            // Status 0 ends listening from the application's side, with the same stop frame as the
            // button.
            send(device[0], state(9, 0, 105));
            assertEquals("idle ends listening", "ac0502ffff", received.poll(10, TimeUnit.SECONDS));
            assertEquals("监听", listen.getText());
            // Closes the monitor as the window's close box would.
            monitor.dispatchEvent(new WindowEvent(monitor, WindowEvent.WINDOW_CLOSING));
        } finally {
            // The server socket is closed whatever happens, freeing port 9892 for later runs.
            server.close();
        }
    }

    /** A state frame: phyIDA calls phyIDA + 1, no numbers. */
    static int[] state(int channel, int status, int phyIDA) {
        // The 34-byte layout of the frames above: all 0xff, then the 8-byte head with the channel
        // at byte 3, the status at 5 and phyIDA at 7. Bytes 18 and 19 hold 0 and phyIDA + 1, and
        // the last four bytes are 0, so state(9, 1, 103) carries 104 in byte 19.
        int[] b = new int[34];
        Arrays.fill(b, 0xff);
        int[] head = {0xbd, 0x0a, 0x1f, channel, 0, status, 0, phyIDA};
        System.arraycopy(head, 0, b, 0, head.length);
        b[18] = 0;
        b[19] = phyIDA + 1;
        b[30] = b[31] = b[32] = b[33] = 0;
        return b;
    }

    /**
     * Each int is cut to its low byte, so 0xff goes out as one byte.
     */
    static void send(OutputStream out, int... bytes) throws Exception {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        // Synchronized on the stream because the listener thread writes its replies to it too, so
        // frames are not interleaved.
        synchronized (out) {
            out.write(b);
            out.flush();
        }
    }
}
