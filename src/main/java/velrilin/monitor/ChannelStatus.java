/*
 * Holds the state of one channel as shown in one row of the monitor table, with static arrays
 * giving the table headings and the status names.
 */
package velrilin.monitor;

public class ChannelStatus {

    public static String[] ColumnName = new String[]{"通道号", "主叫物理号", "主叫号码", "被叫物理号", "被叫号码", "通话时长", "状态"};
    /**
     * status indexes this array, so valid values are 0 to 3; a new object starts at 0, 空闲.
     */
    public static String[] StatusName = new String[]{"空闲", "摘机", "振铃", "通话"};
    private int channelID;
    /**
     * -1 in phyIDA, phyIDB and longtime means no value, and the table model shows such a field as
     * an empty cell.
     */
    private int phyIDA = -1;
    private String DTMFA;
    private int phyIDB = -1;
    private String DTMFB;
    private int longtime = -1;
    private int status;

    public ChannelStatus(int ID) {
        channelID = ID;
    }

    /**
     * From the initial -1, the first call gives 0; the monitor dialog calls this once a second
     * while status is 3.
     */
    public void addLongTime() {
        longtime++;
    }

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public int getPhyIDA() {
        return phyIDA;
    }

    public void setPhyIDA(int phyIDA) {
        this.phyIDA = phyIDA;
    }

    public String getDTMFA() {
        return DTMFA;
    }

    public void setDTMFA(String DTMFA) {
        this.DTMFA = DTMFA;
    }

    public int getPhyIDB() {
        return phyIDB;
    }

    public void setPhyIDB(int phyIDB) {
        this.phyIDB = phyIDB;
    }

    public String getDTMFB() {
        return DTMFB;
    }

    public void setDTMFB(String DTMFB) {
        this.DTMFB = DTMFB;
    }

    public int getLongtime() {
        return longtime;
    }

    public void setLongtime(int longtime) {
        this.longtime = longtime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }



}
