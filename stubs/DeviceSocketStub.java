/*
 * STAND-IN for the socket service (TCP port 9892) of a telephone recording device, which this
 * machine lacks. Written from the program's SocketClient and NewMonitorDialog alone; it is not the
 * device's software. Run:  java stubs/DeviceSocketStub.java
 *
 * It listens on 127.0.0.1:9892, answers the login frame (bd 01 01 01), the heartbeat (bd 00 00)
 * and the monitor's start (the state of every channel typed so far), and sends each channel state
 * typed on standard input as one 0x0A frame:
 *     channel status [phyIDA numberA phyIDB numberB seconds]     e.g.  3 3 101 13800000001 102 8001 0
 * (status 0 空闲, 1 摘机, 2 振铃, 3 通话). On a listen request (ac 05 02 ff ch) it sends a voice frame
 * (bd 05 02 ff ch, then 8000 bytes of a 440 Hz tone, 8 kHz signed 8-bit) about once a second
 * until the stop request (ac 05 02 ff ff).
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceSocketStub {
    static final List<Client> clients = new CopyOnWriteArrayList<>();
    static final Map<Integer, byte[]> states = new TreeMap<>();

    public static void main(String[] args) throws Exception {
        ServerSocket server = new ServerSocket(9892, 10, InetAddress.getLoopbackAddress());
        System.out.println("device socket stand-in on 127.0.0.1:9892; type: channel status [phyIDA numberA phyIDB numberB seconds]");
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Client c = new Client(server.accept());
                    clients.add(c);
                    new Thread(c).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 2) {
                continue;
            }
            try {
                byte[] frame = stateFrame(f);
                synchronized (states) {
                    states.put(Integer.parseInt(f[0]), frame);
                }
                for (Client c : clients) {
                    c.send(frame);
                }
                System.out.println("sent state to " + clients.size() + " client(s): " + line.trim());
            } catch (RuntimeException e) {
                System.out.println("not a state line: " + line);
            }
        }
        server.close();
    }

    /** bd 0a 1f, channel, 0, status, phyIDA (2), numberA (10, BCD padded with f), phyIDB, numberB, seconds (4). */
    static byte[] stateFrame(String[] f) {
        byte[] b = new byte[34];
        b[0] = (byte) 0xbd;
        b[1] = 0x0a;
        b[2] = 0x1f;
        b[3] = (byte) Integer.parseInt(f[0]);
        b[5] = (byte) Integer.parseInt(f[1]);
        int phyA = f.length > 2 ? Integer.parseInt(f[2]) : 0;
        int phyB = f.length > 4 ? Integer.parseInt(f[4]) : 0;
        int seconds = f.length > 6 ? Integer.parseInt(f[6]) : 0;
        b[6] = (byte) (phyA >> 8);
        b[7] = (byte) phyA;
        bcd(f.length > 3 ? f[3] : "", b, 8);
        b[18] = (byte) (phyB >> 8);
        b[19] = (byte) phyB;
        bcd(f.length > 5 ? f[5] : "", b, 20);
        for (int i = 0; i < 4; i++) {
            b[30 + i] = (byte) (seconds >> (24 - 8 * i));
        }
        return b;
    }

    static void bcd(String number, byte[] b, int at) {
        for (int i = 0; i < 20; i++) {
            int digit = i < number.length() ? Character.digit(number.charAt(i), 10) : 0xf;
            if (digit < 0) {
                throw new IllegalArgumentException(number);
            }
            int k = at + i / 2;
            b[k] = (byte) (i % 2 == 0 ? digit << 4 : (b[k] & 0xf0) | digit);
        }
    }

    static class Client implements Runnable {
        final Socket socket;
        final OutputStream out;
        volatile int listened = -1;
        Thread voice;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            System.out.println("client connected: " + socket.getRemoteSocketAddress());
        }

        /** Each frame goes out in one write, so the client reads it whole. */
        synchronized void send(byte[] frame) {
            try {
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                clients.remove(this);
            }
        }

        public void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    int head = in.readUnsignedByte();
                    if (head != 0xac) {
                        continue;
                    }
                    int type = in.readUnsignedByte();
                    byte[] data = new byte[in.readUnsignedByte()];
                    in.readFully(data);
                    if (type == 0x01) {
                        System.out.println("login: " + new String(data, 0, 40, "UTF-8").trim());
                        send(new byte[]{(byte) 0xbd, 0x01, 0x01, 0x01});
                    } else if (type == 0x00) {
                        send(new byte[]{(byte) 0xbd, 0x00, 0x00});
                    } else if (type == 0x0a) {
                        System.out.println("monitor start");
                        synchronized (states) {
                            for (byte[] frame : states.values()) {
                                send(frame);
                            }
                        }
                    } else if (type == 0x05 && data.length == 2) {
                        listen(data[1] == (byte) 0xff ? -1 : data[1] & 0xff);
                    }
                }
            } catch (IOException e) {
                System.out.println("client gone: " + socket.getRemoteSocketAddress());
            }
            listened = -1;
            clients.remove(this);
        }

        void listen(int channel) {
            System.out.println(channel < 0 ? "listen stop" : "listen to channel " + channel);
            listened = channel;
            if (channel >= 0 && voice == null) {
                voice = new Thread(() -> {
                    byte[] frame = new byte[8005];
                    frame[0] = (byte) 0xbd;
                    frame[1] = 0x05;
                    frame[2] = 0x02;
                    frame[3] = (byte) 0xff;
                    for (int i = 0; i < 8000; i++) {
                        frame[5 + i] = (byte) (60 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
                    }
                    int ch;
                    while ((ch = listened) >= 0) {
                        frame[4] = (byte) ch;
                        send(frame);
                        System.out.println("voice frame sent, channel " + ch);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    voice = null;
                });
                voice.start();
            }
        }
    }
}
