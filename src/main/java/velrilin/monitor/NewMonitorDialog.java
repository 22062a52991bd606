/*
 * Shows the live state of 224 channels on a host chosen from a list, and lets the user listen to
 * one channel's audio. The hosts in IpConfig with a non-empty address fill the list. Choosing a
 * host resets every row, then either borrows the main frame's client for that host when
 * ipconfig.isAutoDown() is true or opens its own SocketClient; it then registers the dialog with
 * that client and sends a request. Incoming updates and audio arrive through setChannelStatus and
 * play. A one-second timer counts up the duration of channels in status 3, and closing the window
 * stops the timer and any playback.
 */
package velrilin.monitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import velrilin.ftp.IpConfig;
import velrilin.ftp.IpInfo;
import velrilin.main.MainFrame;
import velrilin.socket.SocketClient;

public class NewMonitorDialog extends javax.swing.JDialog {

    public NewMonitorDialog(MainFrame mainFrame, boolean modal) {
        super(mainFrame, modal);
        // IDs run from 0 to 223 in list order, so a channel's ID is both its list index and its
        // table row; setChannelStatus and monitorButtonActionPerformed depend on this.
        for (int i = 0; i < 224; i++) {
            ChannelStatus channelStatus = new ChannelStatus(i);
            channelStatusList.add(channelStatus);
        }
        // The model gets its list before initComponents, so the table built there starts with all
        // rows.
        channelStatusModel.setList(channelStatusList);
        initComponents();
        ipconfig = new IpConfig();
        ipconfig.GetConfig();
        List<IpInfo> list = ipconfig.getList();
        Vector<IpInfo> hosts = new Vector();
        for (int i = 0; i < list.size(); i++) {
            IpInfo temp = list.get(i);
            if (!temp.getIpAddress().equals("")) {
                hosts.add(list.get(i));
            }
        }
        hostList.setListData(hosts);
        if (ipconfig.isAutoDown()) {
            // In this mode the dialog uses the main frame's clients instead of connecting itself;
            // a non-null socketClient is how the rest of the class tells the two modes apart.
            socketClient = mainFrame.getSocketClient();
        }
        // A Swing timer runs on the event thread, so it can change rows and fire updates directly;
        // each channel in status 3 gains one second, and only column 5, 通话时长, is repainted.
        timer = new Timer(1000, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                for (ChannelStatus channelStatus : channelStatusList) {
                    if (channelStatus.getStatus() == 3) {
                        channelStatus.addLongTime();
                        channelStatusModel.fireTableCellUpdated(channelStatus.getChannelID(), 5);
                    }
                }
            }
        });
        timer.start();

        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                // Only a connection the dialog opened itself is stopped and unlinked from the
                // dialog; a borrowed client is left running.
                if (!ipconfig.isAutoDown() && socket != null && socketClient == null && socket.isConnected()) {
                    socket.setRunning(false);
                    socket.setNewMonitorDialog(null);
                }
                timer.stop();
                if (play != null) {
                    play.stop();
                }
                NewMonitorDialog.this.dispose();
            }
        });
    }

    public void play(byte[] b) {
        // Audio bytes are handed to the Play object created when listening starts.
        play.write(b);
    }

    public void setChannelStatus(ChannelStatus channelStatus) {
        // The incoming ID is used as a list index, so it must be between 0 and 223; the stored
        // object is updated in place because the table model holds these same instances.
        ChannelStatus storedChannelStatus = channelStatusList.get(channelStatus.getChannelID());
        // An idle update clears the row rather than copying it, so only the ID and status 空闲 stay
        // visible.
        if (channelStatus.getStatus() == 0) {
            storedChannelStatus.setDTMFA(null);
            storedChannelStatus.setDTMFB(null);
            storedChannelStatus.setLongtime(-1);
            storedChannelStatus.setPhyIDA(-1);
            storedChannelStatus.setPhyIDB(-1);
            storedChannelStatus.setStatus(channelStatus.getStatus());
        } else {
            storedChannelStatus.setDTMFA(channelStatus.getDTMFA());
            storedChannelStatus.setDTMFB(channelStatus.getDTMFB());
            storedChannelStatus.setLongtime(channelStatus.getLongtime());
            storedChannelStatus.setPhyIDA(channelStatus.getPhyIDA());
            storedChannelStatus.setPhyIDB(channelStatus.getPhyIDB());
            storedChannelStatus.setStatus(channelStatus.getStatus());
        }
        channelStatusModel.fireTableRowsUpdated(channelStatus.getChannelID(), channelStatus.getChannelID());
        // If the channel being listened to leaves statuses 1 and 3, the ones that can be listened
        // to, listening ends just as with the 停止 button, and the host list is enabled again.
        if (monitored && channelStatus.getChannelID() == channel && channelStatus.getStatus() != 3
                && channelStatus.getStatus() != 1) {
            monitored = false;
            monitorButton.setText("监听");
            // These are the same five bytes the stop branch of monitorButtonActionPerformed sends.
            byte[] buf = {-84, 5, 2, -1, -1};
            socket.socketWrt(buf, buf.length);
            play.stop();
            play = null;
            hostList.setEnabled(!monitored);
        }
    }

    private void initComponents() {//GEN-BEGIN:initComponents -->
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        monitorButton = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        hostList = new javax.swing.JList();
        jScrollPane1 = new javax.swing.JScrollPane();
        channelTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jPanel1.setPreferredSize(new java.awt.Dimension(10, 40));
        jPanel1.setLayout(null);

        jLabel1.setText("说明：选中表格中的一行，点击‘监听’或者‘停止’按钮。");
        jPanel1.add(jLabel1);
        jLabel1.setBounds(20, 10, 340, 15);

        monitorButton.setText("监听");
        monitorButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                monitorButtonActionPerformed(evt);
            }
        });

        jPanel1.add(monitorButton);
        monitorButton.setBounds(370, 10, 57, 23);

        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        jScrollPane2.setMinimumSize(new java.awt.Dimension(50, 50));
        jScrollPane2.setPreferredSize(new java.awt.Dimension(120, 138));
        // This placeholder model is replaced by setListData in the constructor once initComponents
        // returns.
        hostList.setModel(new javax.swing.AbstractListModel() {

            String[] strings = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};

            public int getSize() {
                return strings.length;
            }

            public Object getElementAt(int i) {
                return strings[i];
            }
        });
        hostList.setMaximumSize(new java.awt.Dimension(50, 85));
        hostList.setMinimumSize(new java.awt.Dimension(100, 85));
        hostList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {

            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                hostListValueChanged(evt);
            }
        });

        jScrollPane2.setViewportView(hostList);

        getContentPane().add(jScrollPane2, java.awt.BorderLayout.WEST);

        channelTable.setModel(channelStatusModel);
        jScrollPane1.setViewportView(channelTable);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    private void hostListValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_hostListValueChanged
        int index = hostList.getSelectedIndex();
        // Selecting the current host again does nothing; a change resets every row to idle and
        // repaints the whole table before the connection is switched.
        if (index != hostIndex) {
            for (ChannelStatus channelStatus : channelStatusList) {
                channelStatus.setDTMFA(null);
                channelStatus.setDTMFB(null);
                channelStatus.setLongtime(-1);
                channelStatus.setPhyIDA(-1);
                channelStatus.setPhyIDB(-1);
                channelStatus.setStatus(0);
            }
            channelStatusModel.fireTableDataChanged();
            if (socket != null) {
                // The old connection is detached first, so it no longer points at this dialog.
                socket.setNewMonitorDialog(null);
            }
            hostIndex = index;
            // A connection the dialog opened itself is stopped and dropped; a borrowed one is only
            // detached.
            if (socket != null && socketClient == null && socket.isConnected()) {
                socket.setRunning(false);
                socket = null;

            }
            IpInfo ipInfo = (IpInfo) hostList.getSelectedValue();
            // The same three bytes are sent on either path, once the dialog is attached to the new
            // connection.
            byte[] buf = {-84, 10, 0};
            if (socketClient != null) {
                // When borrowing, the client at the selected list position is reused.
                socket = socketClient[hostIndex];
                socket.setNewMonitorDialog(this);
                socket.socketWrt(buf, 3);
            } else {
                // Otherwise a new client logs in to the chosen address with the configured login
                // name and password.
                socket = new SocketClient();
                try {
                    socket.connect(ipInfo.getIpAddress(), ipconfig.getLoginName(), ipconfig.getLoginPassword());
                    socket.setNewMonitorDialog(this);
                    socket.socketWrt(buf, 3);
                } catch (Exception ex) {
                    // A failed connection leaves socket null, and is reported.
                    socket = null;
                    JOptionPane.showMessageDialog(this, ipInfo.getIpAddress() + ":无法连接，请重试");
                }
            }

        }
    }//GEN-LAST:event_hostListValueChanged

    private void monitorButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_monitorButtonActionPerformed
        // Stopping sends the stop bytes, ends playback and discards the Play object, so the next
        // start creates a fresh one.
        if (monitored) {
            monitored = false;
            monitorButton.setText("监听");
            byte[] buf = {-84, 5, 2, -1, -1};
            socket.socketWrt(buf, buf.length);
            play.stop();
            play = null;
        } else {
            // The table row doubles as the channel ID, because channelStatusList keeps ID order.
            // No selected row (-1) counts as an idle channel.
            int selectIndex = channelTable.getSelectedRow();
            ChannelStatus channelStatus = selectIndex < 0 ? new ChannelStatus(-1) : (ChannelStatus) (channelStatusModel.getList(selectIndex));

            // Only status 1 (摘机) or 3 (通话) can be listened to; with no selected row the
            // placeholder has status 0, so the message below is shown.
            if (channelStatus.getStatus() == 3 || channelStatus.getStatus() == 1) {
                // The last byte carries the row, which is the channel ID; the cast keeps the low 8
                // bits, so row 200 is sent as -56, the same bit pattern as unsigned 200.
                byte[] buf = {-84, 5, 2, -1, (byte) selectIndex};
                socket.socketWrt(buf, buf.length);
                // An existing Play object is stopped and reused; otherwise a new one is created.
                if (play == null) {
                    play = new Play();
                } else {
                    play.stop();
                }
                // Errors while starting playback are caught without a message, and the dialog
                // still switches to listening below.
                try {
                    play.play();
                } catch (UnsupportedAudioFileException | LineUnavailableException ex) {

                } catch (IOException ex) {
                }
                monitored = true;
                // Remembered so that a later status update for this ID can end listening.
                channel = selectIndex;
                monitorButton.setText("停止");
            } else {
                JOptionPane.showMessageDialog(this, "该通道未通话！");
            }
        }
        // The host list is locked while listening, so the connection cannot change under the open
        // audio stream.
        hostList.setEnabled(!monitored);
    }//GEN-LAST:event_monitorButtonActionPerformed

    /**
     * @return the monitoring
     */
    public boolean isMonitored() {
        return monitored;
    }

    /**
     * @param monitored the monitoring to set
     */
    public void setMonitored(boolean monitored) {
        // Only the flag changes; the button text, audio and host list are left as they are.
        this.monitored = monitored;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton monitorButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JList hostList;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTable channelTable;
    // End of variables declaration//GEN-END:variables
    private boolean monitored = false;
    private int channel = 0;
    /**
     * Null unless isAutoDown was true at construction, in which case it holds the main frame's
     * clients.
     */
    private SocketClient[] socketClient;
    /**
     * The connection currently feeding this dialog, or null before a host is chosen or after a
     * failed connect.
     */
    private SocketClient socket;
    private IpConfig ipconfig;
    private int[] status = new int[16];
    private Play play;
    /**
     * -1 means no host has been chosen yet, so the first selection always counts as a change.
     */
    private int hostIndex = -1;
    private Timer timer;
    private ArrayList<ChannelStatus> channelStatusList = new ArrayList();
    private ChannelStatusTableModel channelStatusModel = new ChannelStatusTableModel();
}
