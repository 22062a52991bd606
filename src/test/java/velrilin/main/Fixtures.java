/*
 * Test helpers that write the two on-disk day forms, a binary .utb file with .wav files and a
 * SQLite day database with its recordings, and that drive the user interface: reflection access to
 * private fields, component and window lookup, polling waits, and a background thread that answers
 * modal dialogs while the test runs the action that opens them. Writers and answers are
 * independent; answering needs the dialogs to be shown in the order of its answers.
 */
package velrilin.main;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Test data in the devices' layouts, and helpers that find and answer the program's windows. */
public class Fixtures {

    /**
     * A .utb day whose calls were all heard already (new count 0): each record is {time, phyA, phyB,
     * numberA, numberB, seconds, N}; N.wav is written for seconds > 0.
     */
    public static void utb(File base, int device, String day, Object[]... records) throws IOException {
        // Layout is base/voiceN/yyyyMMdd, e.g. base/voice2/20150623.
        File dir = new File(base, "voice" + device + "/" + day);
        dir.mkdirs();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int total = 0;
        for (Object[] r : records) {
            // The header's first int is the sum of all records' seconds.
            total += (Integer) r[5];
        }
        // Header: total seconds, new count 0, record count, then 40 zero bytes, 52 bytes in all
        // with each int little-endian.
        bytes.write(le(total));
        bytes.write(le(0));
        bytes.write(le(records.length));
        bytes.write(new byte[40]);
        for (Object[] r : records) {
            // Each record takes 16+4+4+20+20+4+4+12 = 84 bytes; N is written before seconds, the
            // reverse of their order in the array.
            bytes.write(padded((String) r[0], 16));
            bytes.write(le((Integer) r[1]));
            bytes.write(le((Integer) r[2]));
            bytes.write(padded((String) r[3], 20));
            bytes.write(padded((String) r[4], 20));
            bytes.write(le((Integer) r[6]));
            bytes.write(le((Integer) r[5]));
            bytes.write(new byte[12]);
            // A record with 0 seconds gets no .wav file.
            if ((Integer) r[5] > 0) {
                // The file holds the text "wav N", which tells a test which recording it read
                // back.
                write(new File(dir, r[6] + ".wav"), "wav " + r[6]);
            }
        }
        // The .utb file sits in its own day folder under the name day.utb.
        Files.write(new File(dir, day + ".utb").toPath(), bytes.toByteArray());
    }

    /** A day database: each record is {phyIDA, DTMFA, phyIDB, DTMFB, rstime, longtime, name}; the file is written when local. */
    public static File db(File dir, String day, boolean local, Object[]... records) throws Exception {
        dir.mkdirs();
        // Day 20150623 becomes 2015-06-23.db, the name from which Sqlite takes a day's date.
        File db = new File(dir, day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6) + ".db");
        // The SQLite driver creates the file when it does not exist yet.
        Connection conn = DriverManager.getConnection("jdbc:sqlite:" + db);
        // The table is created unconditionally, so each day can be built only once per folder.
        conn.createStatement().execute("CREATE TABLE VoiceMessage(id INTEGER PRIMARY KEY, phyIDA INTEGER, DTMFA TEXT,"
                + " phyIDB INTEGER, DTMFB TEXT, rstime TEXT, longtime INTEGER, path TEXT)");
        PreparedStatement insert = conn.prepareStatement("INSERT INTO VoiceMessage(phyIDA, DTMFA, phyIDB, DTMFB, rstime,"
                + " longtime, path) VALUES(?, ?, ?, ?, ?, ?, ?)");
        for (Object[] r : records) {
            // The first six values bind in column order; setObject passes both Integer and String.
            for (int i = 0; i < 6; i++) {
                insert.setObject(i + 1, r[i]);
            }
            // Example: name 1.wav on day 20150623 stores path 20150623/1.wav; an empty name stores
            // an empty path.
            insert.setString(7, r[6].equals("") ? "" : day + "/" + r[6]);
            insert.executeUpdate();
            // Without local, rows point at recordings whose files are not written.
            if (local && !r[6].equals("")) {
                write(new File(dir, (String) r[6]), "wav " + r[6]);
            }
        }
        conn.close();
        return db;
    }

    static byte[] le(int v) {
        // Little-endian order: 258 gives the bytes 02 01 00 00.
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    static byte[] padded(String s, int n) {
        byte[] b = new byte[n];
        // Copies s.length() bytes, so s must fit in n and be single-byte in the default charset.
        System.arraycopy(s.getBytes(), 0, b, 0, s.length());
        return b;
    }

    public static void write(File f, String text) throws IOException {
        // Creates the missing parent folders first.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    public static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** How many files this process holds open whose path ends with suffix (Linux's /proc). */
    public static int openFiles(String suffix) {
        int n = 0;
        // On Linux each entry of /proc/self/fd is a link to what that descriptor has open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().endsWith(suffix)) {
                    n++;
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws Exception {
        // Only fields declared by the object's own class are found, not inherited ones;
        // setAccessible opens private ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    public static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Depth first: a matching container's children are searched too.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    /** The newest showing window of that class, waiting for it up to 10 s. */
    public static <T extends Window> T window(Class<T> type) throws InterruptedException {
        // 100 tries 100 ms apart give the 10 s; each try scans getWindows from the end.
        for (int i = 0; i < 100; i++) {
            Window[] windows = Window.getWindows();
            for (int k = windows.length - 1; k >= 0; k--) {
                if (type.isInstance(windows[k]) && windows[k].isShowing()) {
                    return type.cast(windows[k]);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    public static void waitFor(String what, Check check) throws Exception {
        // 400 checks 100 ms apart wait about 40 s before failing.
        for (int i = 0; i < 400; i++) {
            if (check.ok()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /** Closes one modal dialog. */
    public interface Answer {
        void to(JDialog dialog) throws Exception;
    }

    /** Presses OK on an option pane and keeps its message in messages. */
    public static Answer ok(final List<String> messages) {
        return new Answer() {
            public void to(JDialog dialog) {
                JOptionPane pane = find(dialog.getContentPane(), JOptionPane.class).get(0);
                messages.add(String.valueOf(pane.getMessage()));
                pane.setValue(JOptionPane.OK_OPTION);
            }
        };
    }

    /** Picks the file or folder in a file chooser. */
    public static Answer choose(final File file) {
        return new Answer() {
            public void to(JDialog dialog) {
                JFileChooser chooser = find(dialog.getContentPane(), JFileChooser.class).get(0);
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        };
    }

    /**
     * Runs action on this thread while another thread answers, in order, each modal dialog that
     * shows, and waits until every answer is given.
     */
    public static void answering(Runnable action, final Answer... answers) throws Exception {
        // Each dialog is answered once, even if it still shows during the next scan.
        final Set<Window> seen = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
        // One-element arrays let the inner thread hand back its results; join below makes them
        // visible to this thread.
        final Exception[] failure = new Exception[1];
        final int[] given = new int[1];
        Thread answerer = new Thread() {
            public void run() {
                try {
                    // The answerer gives up after 30 s, so a dialog that never shows cannot hang
                    // the test.
                    long end = System.currentTimeMillis() + 30000;
                    while (given[0] < answers.length && System.currentTimeMillis() < end) {
                        for (final Window w : Window.getWindows()) {
                            // Only modal, showing dialogs not yet answered take the next answer.
                            if (w instanceof JDialog && ((JDialog) w).isModal() && w.isShowing() && seen.add(w)) {
                                final Answer answer = answers[given[0]++];
                                // Gives the dialog time to finish showing before it is answered.
                                Thread.sleep(200);
                                // The answer runs on the event dispatch thread; its exception is
                                // kept and rethrown after join.
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    public void run() {
                                        try {
                                            answer.to((JDialog) w);
                                        } catch (Exception e) {
                                            failure[0] = e;
                                        }
                                    }
                                });
                                // After each answer the window list is scanned again from the
                                // start.
                                break;
                            }
                        }
                        Thread.sleep(50);
                    }
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        };
        answerer.start();
        // Modal dialogs block the action on this thread until the answerer closes them.
        action.run();
        answerer.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        // Fewer dialogs than answers within the time limit fails the test.
        if (given[0] < answers.length) {
            throw new AssertionError("only " + given[0] + " of " + answers.length + " dialogs shown");
        }
        // A short pause lets events queued by the last answer run before the test goes on.
        Thread.sleep(300);
    }
}
