/*
 * One extension entry: device number, channel/physical id, extension number and note. ColumnName
 * gives the table headers in that order, and PhonePramaTableModel matches columns against these
 * strings. Two entries count as equal by device and physical id alone.
 */
package velrilin.main;

public class PhonePrama
{
    public static String[] ColumnName =
        {"设备号","通道号/物理号","分机号码","分机备注"};
    /**
     * New entries start on device 1.
     */
    private int deviceID = 1;
    private int phyID;
    private String phoneNum;
    private String phoneName;

    public int getDeviceID()
    {
        return deviceID;
    }

    public void setDeviceID(int deviceID)
    {
        this.deviceID = deviceID;
    }

    public String getPhoneNum()
    {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum)
    {
        this.phoneNum = phoneNum;
    }

    public String getPhoneName()
    {
        return phoneName;
    }

    public void setPhoneName(String phoneName)
    {
        phoneName.equals(deviceID);
        this.phoneName = phoneName;
    }

    public int getPhyID()
    {
        return phyID;
    }

    public void setPhyID(int phyID)
    {
        this.phyID = phyID;
    }

    /**
     * Number and note are ignored, so entries with the same device and physical id are equal even
     * if their texts differ.
     */
    public boolean equals(Object o)
    {
        if(o instanceof PhonePrama)
        {
            PhonePrama phonePrama = (PhonePrama)o;
            return (phonePrama.deviceID == this.deviceID) && (phonePrama.phyID == this.phyID);
        }
        else
            return false;
    }
}
