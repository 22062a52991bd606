package velrilin.monitor;

/**
 * A single 15-pixel row showing the channel name at x=10 and its status text at x=60.
 */
public class ChannelPanel extends javax.swing.JPanel {

    public ChannelPanel() {
        initComponents();
    }

    private void initComponents() {//GEN-BEGIN:initComponents -->
        statusLabel = new javax.swing.JLabel();
        channelLabel = new javax.swing.JLabel();

        // With a null layout, setBounds alone places each label, and resizing the panel does not
        // move them.
        setLayout(null);

        statusLabel.setText("空闲");
        add(statusLabel);
        statusLabel.setBounds(60, 0, 24, 15);

        channelLabel.setText("通道0：");
        add(channelLabel);
        channelLabel.setBounds(10, 0, 42, 15);

    }//GEN-END:initComponents

    /**
     * Shows the channel number and its state, an index into ChannelStatus.StatusName.
     */
    public void setStatus(int channel, int status) {
        channelLabel.setText("通道" + channel + "：");
        statusLabel.setText(ChannelStatus.StatusName[status]);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel channelLabel;
    private javax.swing.JLabel statusLabel;
    // End of variables declaration//GEN-END:variables

}
