/*
 * Unit tests pin down the behaviour the rest of the program relies on: text and byte conversions,
 * date arithmetic, saving and reloading the device configuration with encoded passwords, filtering
 * day folders, mapping table columns to bean fields, the socket client's framing, heartbeat and
 * reconnect, and how repeated download errors advance a device's start day. The socket test plays
 * the device side itself, binding a loopback server on the client's fixed port, so that port must
 * be free.
 */
package velrilin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import velrilin.ftp.FtpDownloadThread;
import velrilin.ftp.IpConfig;
import velrilin.ftp.IpInfo;
import velrilin.monitor.ChannelStatus;
import velrilin.monitor.ChannelStatusTableModel;
import velrilin.socket.SocketClient;

import elvenor.util.Password;
import elvenor.util.StringFormat;
import elvenor.util.StringUtil;

/** The rules the jobs rest on. */
public class RulesTest {

    @Test
    public void stringFormatConversions() throws Exception {
        assertEquals("未接", StringFormat.SecToHour(0));
        assertEquals("5秒", StringFormat.SecToHour(5));
        assertEquals("1分钟5秒", StringFormat.SecToHour(65));
        assertEquals("1小时0分钟0秒", StringFormat.SecToHour(3600));
        // 90061 seconds is 86400 + 3600 + 60 + 1, so each unit shows exactly one.
        assertEquals("1天1小时1分钟1秒", StringFormat.SecToHour(90061));
        assertEquals("2024-05-17-12:30:45", StringFormat.NumToTime("20240517123045"));
        // A 13-digit text, one short of a full 14-digit timestamp, gives the unknown marker
        // instead of a partial time.
        assertEquals("未知", StringFormat.NumToTime("2024051712304"));
        // Only the digits are kept and read as a number, so "a1b2c3" yields 123.
        assertEquals(123, StringFormat.StringToInt("a1b2c3"));
        // The division truncates: 2047 KB is just under 2 MB and shows as 1MB.
        assertEquals("1MB", StringFormat.KBToMB(2047));
        // Lowest byte first, fe ff ff ff assembles to 0xfffffffe, which as a signed int is -2; the
        // stream overload reads 01 02 03 04 into 0x04030201 the same way.
        assertEquals(-2, StringFormat.readIntLittleEndian(new byte[]{(byte) 0xfe, (byte) 0xff, (byte) 0xff, (byte) 0xff}));
        assertEquals(0x04030201, StringFormat.readIntLittleEndian(
                new DataInputStream(new ByteArrayInputStream(new byte[]{1, 2, 3, 4}))));
        // Reading stops at the first zero byte, and a non-digit before it makes the whole result
        // empty, as the next line shows.
        assertEquals("123", StringFormat.ByteToNumber(new byte[]{'1', '2', '3', 0, 0}));
        assertEquals("", StringFormat.ByteToNumber(new byte[]{'a', '2', 0}));
        // The first zero byte ends the text, so the trailing 'x' is dropped; with no zero byte the
        // whole array is used.
        assertEquals("8001", StringFormat.ByteToString(new byte[]{'8', '0', '0', '1', 0, 'x'}));
        assertEquals("abc", StringFormat.ByteToString("abc".getBytes()));
    }

    @Test
    public void stringUtilDates() throws Exception {
        // The first argument is the target pattern and the second the source pattern.
        assertEquals("2015-06-23", StringUtil.changeDateFormat("yyyy-MM-dd", "yyyyMMdd", "20150623"));
        assertTrue(StringUtil.compare_date("20240517", "20240518", "yyyyMMdd") < 0);
        assertEquals(0, StringUtil.compare_date("20240517", "20240517", "yyyyMMdd"));
        assertTrue(StringUtil.compare_date("20250101", "20241231", "yyyyMMdd") > 0);
        // 2024 is a leap year, so the day after 20240229 is March 1; the next line checks a year
        // rollover.
        assertEquals("20240301", StringUtil.addDateOneDay("20240229", "yyyyMMdd"));
        assertEquals("20250101", StringUtil.addDateOneDay("20241231", "yyyyMMdd"));
        // Passing a fixed date keeps the result independent of the clock.
        assertEquals("20240517", StringUtil.now("yyyyMMdd", new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2024-05-17")));
        // Text that does not parse under the pattern must raise IllegalArgumentException instead
        // of comparing as some default.
        try {
            StringUtil.compare_date("abc", "20240517", "yyyyMMdd");
            fail("a text that is no date is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void ipConfigSavesAndReadsBackWithEncodedPasswords() throws Exception {
        // Encoding round-trips non-ASCII text and spaces under a key, and an empty text with an
        // empty key comes back empty.
        assertEquals("密码 p@ss", Password.decode(Password.encode("密码 p@ss", "k3y"), "k3y"));
        assertEquals("", Password.decode(Password.encode("", ""), ""));
        File dir = Files.createTempDirectory("config").toFile();
        String path = new File(dir, "ipconfig.properties").getPath();
        IpConfig config = new IpConfig();
        // Reading a path that does not exist yet writes the defaults there and fills the list with
        // MaxDevices entries.
        config.GetConfig(path);
        assertTrue("the defaults are written to the file asked for", new File(path).isFile());
        assertEquals(IpConfig.MaxDevices, config.getList().size());
        // Index 4 is the fifth device; the test later removes the key ENABLED5 to reach it, so the
        // file numbers devices from one.
        IpInfo device = config.getList().get(4);
        device.setIpAddress("127.0.0.1");
        device.setFtpPort(2121);
        device.setFtpPassword("secret");
        device.setDownloadEnabled(true);
        device.setTime(7);
        device.setStartDownloadDay(20240518);
        device.setBackup("总机");
        config.setLocalBaseDir("/data/rec");
        config.setAutoDown(true);
        config.SaveConfig(path);
        // ISO-8859-1 maps each byte to one char, so the search below sees the raw file bytes.
        String text = new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1");
        assertFalse("the password is not stored in plain text", text.contains("secret"));

        IpConfig again = new IpConfig();
        assertTrue(again.GetConfig(path));
        IpInfo read = again.getList().get(4);
        // Voice stays false because it was never set; the two lists pair each expected value with
        // its getter by position.
        assertEquals(Arrays.asList("127.0.0.1", 2121, "secret", true, false, 7, 20240518, "总机"),
                Arrays.asList(read.getIpAddress(), read.getFtpPort(), read.getFtpPassword(), read.isDownloadEnabled(),
                        read.isVoiceEnabled(), read.getTime(), read.getStartDownloadDay(), read.getBackup()));
        assertEquals("/data/rec", again.getLocalBaseDir());
        assertTrue(again.isAutoDown());
        // An untouched device slot reads back with an empty address, not null.
        assertEquals("", again.getList().get(5).getIpAddress());

        // a device entry without the ENABLED key keeps its settings
        Files.write(new File(path).toPath(), text.replaceAll("(?m)^ENABLED5=.*\\R", "").getBytes("ISO-8859-1"));
        // Without its ENABLED entry the device still loads address and password, and downloading
        // reads as off.
        IpConfig older = new IpConfig();
        older.GetConfig(path);
        assertEquals(Arrays.asList("127.0.0.1", "secret", false),
                Arrays.asList(older.getList().get(4).getIpAddress(), older.getList().get(4).getFtpPassword(),
                        older.getList().get(4).isDownloadEnabled()));
    }

    @Test
    public void dirFilterKeepsDayFoldersInRange() throws Exception {
        File dir = Files.createTempDirectory("days").toFile();
        for (String name : new String[]{"20240516", "20240517", "20240520", "20240521", "2024052", "19990518", "notes"}) {
            new File(dir, name).mkdir();
        }
        // Both bounds are inclusive; names of the wrong length, dates outside the range and
        // non-numeric names are left out.
        String[] kept = dir.list(new DirFilter("20240517", "20240520"));
        Arrays.sort(kept);
        assertEquals(Arrays.asList("20240517", "20240520"), Arrays.asList(kept));
    }

    @Test
    public void tableModelsMapColumnsByName() {
        PhonePrama p = new PhonePrama();
        // The model works on this very list, so addList below grows it to two entries.
        ArrayList list = new ArrayList(Arrays.asList(p));
        PhonePramaTableModel phones = new PhonePramaTableModel(list);
        phones.setColumn(PhonePrama.ColumnName);
        // Values arrive as strings, as a table editor supplies them; the ID columns turn them into
        // ints while number and name keep text.
        phones.setValueAt("3", 0, 0);
        phones.setValueAt("12", 0, 1);
        phones.setValueAt("8001", 0, 2);
        phones.setValueAt("前台", 0, 3);
        assertEquals(Arrays.asList(3, 12, "8001", "前台"),
                Arrays.asList(p.getDeviceID(), p.getPhyID(), p.getPhoneNum(), p.getPhoneName()));
        assertEquals(Arrays.asList(3, 12, "8001", "前台"), Arrays.asList(phones.getValueAt(0, 0),
                phones.getValueAt(0, 1), phones.getValueAt(0, 2), phones.getValueAt(0, 3)));
        phones.addList(new PhonePrama());
        assertEquals(2, list.size());
        // Removing row 0 drops the configured entry, leaving the added one, whose device ID reads
        // 1.
        phones.deleteList(0);
        assertEquals(1, phones.getRowCount());
        assertEquals(1, phones.getValueAt(0, 0));

        ChannelStatus talking = new ChannelStatus(4);
        talking.setPhyIDA(101);
        talking.setDTMFA("8001");
        talking.setStatus(3);
        ChannelStatusTableModel channels = new ChannelStatusTableModel(new ArrayList(Arrays.asList(new ChannelStatus(0), talking)));
        // Channel rows have seven read-only columns; unset fields read as null and the last column
        // turns the status code into a word, 0 giving 空闲 and 3 giving 通话.
        assertEquals(7, channels.getColumnCount());
        assertEquals("状态", channels.getColumnName(6));
        assertEquals(Arrays.asList(0, null, null, null, null, null, "空闲"), row(channels, 0));
        assertEquals(Arrays.asList(4, 101, "8001", null, null, null, "通话"), row(channels, 1));
        assertFalse(channels.isCellEditable(0, 0));
    }

    /**
     * Gathers one row's values across every column so a whole row is checked in one assertion.
     */
    static java.util.List<Object> row(ChannelStatusTableModel model, int row) {
        java.util.List<Object> values = new ArrayList<Object>();
        for (int col = 0; col < model.getColumnCount(); col++) {
            values.add(model.getValueAt(row, col));
        }
        return values;
    }

    /** The device's socket service here takes the login and answers nothing, not even heartbeats. */
    @Test(timeout = 60000)
    public void socketClientSendsAFullBufferAndReconnects() throws Exception {
        // The accept timeout makes each login call fail after ten seconds instead of hanging if
        // the client never connects.
        ServerSocket server = new ServerSocket(SocketClient.PORT, 5, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10000);
        SocketClient client = new SocketClient();
        try {
            client.connect("127.0.0.1", "admin", "secret");
            DataInputStream first = login(server);
            byte[] sent = new byte[3000];
            Arrays.fill(sent, (byte) 7);
            // Three thousand bytes of one value let the byte-for-byte read below show that nothing
            // was split off or lost.
            client.socketWrt(sent, sent.length);
            byte[] got = new byte[3000];
            first.readFully(got);
            assertTrue("more than the send buffer holds goes out whole", Arrays.equals(sent, got));

            // the fourth heartbeat without an answer drops the connection, and the client connects again
            for (int i = 0; i < 6; i++) {
                // Moving the tick forward by the send interval makes a heartbeat due at once; the
                // pause gives the client's thread time to act.
                client.setTimetick(client.getTimetick() + SocketClient.TIME_OUT_SEND);
                Thread.sleep(100);
            }
            // A second accepted login proves the client reconnected by itself.
            login(server);

            // After its loop is stopped, an explicit connect must bring the client back up.
            client.setRunning(false);
            Thread.sleep(200);
            client.connect("127.0.0.1", "admin", "secret");
            assertTrue(client.isConnected());
            DataInputStream third = login(server);
            // Waits at most five ticks for three bytes, the size of a heartbeat frame.
            for (int i = 0; i < 5 && third.available() < 3; i++) {
                client.setTimetick(client.getTimetick() + SocketClient.TIME_OUT_SEND);
                Thread.sleep(100);
            }
            // The first byte shifted to the top and the next two bytes below it must form ac 00
            // 00.
            assertEquals("heartbeat", 0xac0000, third.readUnsignedByte() << 16 | third.readUnsignedShort());
        } finally {
            client.setRunning(false);
            server.close();
        }
    }

    /** Accepts the client's connection and reads its login frame. */
    static DataInputStream login(ServerSocket server) throws Exception {
        // Each call takes the next pending connection, so the stream returned belongs to the
        // newest login.
        DataInputStream in = new DataInputStream(server.accept().getInputStream());
        byte[] frame = new byte[63];
        in.readFully(frame);
        // Byte 0 is the request head 0xac, byte 1 the login type 0x01, and the user name starts at
        // byte 3.
        assertEquals(Arrays.asList((byte) 0xac, (byte) 0x01, "admin"), Arrays.asList(frame[0], frame[1], new String(frame, 3, 5, "UTF-8")));
        return in;
    }

    @Test
    public void downloadErrorsMoveTheStartDay() throws Exception {
        // Only the error handler is exercised, so no thread is started.
        FtpDownloadThread thread = new FtpDownloadThread(null);
        IpInfo past = new IpInfo(1);
        past.setStartDownloadDay(20240518);
        // Three errors on one day only count; the fourth moves the start day one forward and
        // clears the count.
        for (int i = 0; i < 3; i++) {
            thread.doDbDownloadError(past);
        }
        assertEquals(20240518, past.getStartDownloadDay());
        assertEquals(3, past.getErrorDownloadDbCount());
        thread.doDbDownloadError(past);
        assertEquals(20240519, past.getStartDownloadDay());
        assertEquals(0, past.getErrorDownloadDbCount());

        int today = Integer.parseInt(StringUtil.now("yyyyMMdd"));
        IpInfo future = new IpInfo(2);
        future.setStartDownloadDay(30000101);
        IpInfo now = new IpInfo(3);
        now.setStartDownloadDay(today);
        // After four errors each, a start day in the future is pulled back to today, and today's
        // own start day stays.
        for (int i = 0; i < 4; i++) {
            thread.doDbDownloadError(future);
            thread.doDbDownloadError(now);
        }
        assertEquals(today, future.getStartDownloadDay());
        assertEquals(today, now.getStartDownloadDay());
    }
}
