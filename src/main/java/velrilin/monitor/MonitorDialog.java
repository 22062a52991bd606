package velrilin.monitor;

import java.awt.GridLayout;

/**
 * Channel states of a device as the socket reports them (16 or 64 channels), one ChannelPanel row
 * each; a monitored channel's audio is played through Play.
 */
public class MonitorDialog extends javax.swing.JDialog {

    public MonitorDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        getContentPane().setLayout(new GridLayout(0, 4));
        for (int i = 0; i < channelPanels.length; i++) {
            channelPanels[i] = new ChannelPanel();
            channelPanels[i].setStatus(i, 0);
            channelPanels[i].setVisible(false);
            getContentPane().add(channelPanels[i]);
        }
        setSize(400, 300);
    }

    public void setChannelStatus(int[] status) {
        for (int i = 0; i < channelPanels.length; i++) {
            if (i < status.length) {
                channelPanels[i].setStatus(i, status[i]);
            }
            channelPanels[i].setVisible(i < status.length);
        }
    }

    public boolean isMonitored() {
        return monitored;
    }

    public void play(byte[] b) {
        play.write(b);
    }

    private ChannelPanel[] channelPanels = new ChannelPanel[64];
    private boolean monitored = false;
    private Play play = new Play();
}
