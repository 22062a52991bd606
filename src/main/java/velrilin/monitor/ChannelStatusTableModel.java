/*
 * Presents ChannelStatus objects as read-only JTable rows, with the headings taken from
 * ChannelStatus.ColumnName.
 */
package velrilin.monitor;

import java.util.ArrayList;

import velrilin.main.SimpleTableModel;

public class ChannelStatusTableModel extends SimpleTableModel {

    public ChannelStatusTableModel() {
        super();
        setColumn(ChannelStatus.ColumnName);
    }

    public ChannelStatusTableModel(ArrayList list) {
        this();
        setList(list);
    }

    @Override
    public Object getPropertyValueByCol(Object t, int Index) {

        // The value is picked by matching the column's heading against ColumnName, so column 5 has
        // heading 通话时长 and returns the duration.
        String columnName = getColumnName(Index);
        if (t instanceof ChannelStatus) {
            ChannelStatus channelStatus = (ChannelStatus) t;
            if (columnName.equals(ChannelStatus.ColumnName[0])) {
                return channelStatus.getChannelID();
            } else if (columnName.equals(ChannelStatus.ColumnName[1])) {
                // The -1 marker becomes null, so the cell shows empty instead of -1.
                return channelStatus.getPhyIDA() == -1 ? null : channelStatus.getPhyIDA();
            } else if (columnName.equals(ChannelStatus.ColumnName[2])) {
                return channelStatus.getDTMFA();
            } else if (columnName.equals(ChannelStatus.ColumnName[3])) {
                return channelStatus.getPhyIDB() == -1 ? null : channelStatus.getPhyIDB();
            } else if (columnName.equals(ChannelStatus.ColumnName[4])) {
                return channelStatus.getDTMFB();
            } else if (columnName.equals(ChannelStatus.ColumnName[5])) {
                return channelStatus.getLongtime() == -1 ? null : channelStatus.getLongtime();
            } else if (columnName.equals(ChannelStatus.ColumnName[6])) {
                // status is turned into its name, for example 3 into 通话.
                return ChannelStatus.StatusName[channelStatus.getStatus()];
            }
        }
        // Objects other than ChannelStatus, and headings that match nothing, give null.
        return null;
    }

    @Override
    public boolean isCellEditable(int row, int col) {//设置所有单元格不可被编辑
        return false;
    }
}
