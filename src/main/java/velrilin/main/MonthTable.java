/*
 * Shows one month of recording summaries in a read-only table. loadData clears the rows and tries
 * each day 01 to 31 of the given yyyyMM; ReadTable builds a row for each day folder under the
 * device path. The row comes from a binary .utb file when one exists, otherwise from a SQLite
 * database through Sqlite.getDateMessage. Days with no folder or unreadable data add no row.
 * devicePath is shared state that loadData or setDevicePath must set before ReadTable is called.
 */
package velrilin.main;

import java.awt.Dimension;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import picture.ImageLoader;
import velrilin.sql.Sqlite;

import elvenor.util.StringFormat;

public class MonthTable extends JTable
{
//定义表格数据
    class RowSizingModel extends DefaultTableModel
    {
         public RowSizingModel(Object[] columnNames,int rowCount)
         {
            super(columnNames,rowCount);
         }
         public Class getColumnClass(int c)
         {
            // Reporting ImageIcon for the details column makes JTable draw the icon instead of its
            // toString text.
            if(c==3)
	      return ImageIcon.class;
            else
	      return super.getColumnClass(c);
         }
    }
//重载方法定义单元格可编辑性	 
    public boolean isCellEditable(int row,int column)
    {
	// Every cell is read-only; rows change only through addData and clearData.
	return false;
    }
    static String[] tablehead = {"日期","录音总数","录音总时间","详细信息"};
    DefaultTableModel model = null;
    private String devicePath;
    public MonthTable()
    {
        model = new RowSizingModel(tablehead,0);
        this.setModel(model);//给表格设置数据模型
        this.setPreferredScrollableViewportSize(new Dimension(570,450));//给表格设置窗口大小
        this.setRowHeight(20);
        this.getTableHeader().setReorderingAllowed(false);//设置为表格不可移动
    }
    public String getDevicePath()
    {
        return devicePath;
    }
    public void setDevicePath(String devicePath)
    {
        this.devicePath=devicePath;
    }
    public void addData(Object[] data)
    {//添加一行数据
        if(data!=null)
             model.addRow(data);
    }
    public boolean clearData()
    {//清除表格所有数据
        int numrow=model.getRowCount();
        // Removing from the last row down keeps each index i valid while earlier rows are still
        // present.
        for(int i=numrow-1;i>=0;i--)
        {
            model.removeRow(i);
        }
	return true;
    }
    public void loadData(String Path,String sdate)
    {//加载表格显示文件数据
        devicePath=Path;
        clearData();
        // For sdate "202403" this gives 20240300, and the increment before each lookup yields
        // 20240301 through 20240331; dates that do not exist, such as 20240231, have no folder, so
        // ReadTable returns null and addData skips them.
        int date=Integer.parseInt(sdate+"00");
        for(int day=1;day<32;day++)
        {
      	    date++;
	        addData(ReadTable(date));
      	
      	}
    }
    public Object[] ReadTable(int Date)
    {//读取utb表格
        int TotalMessageLong=0;
        int NewMessageCounter=0;
        int MessageCounter=0;
        File filepath=new File(devicePath+"/"+Date);
        if(!filepath.exists()) return null;
        String date=Integer.toString(Date);
        // Turns 20240305 into "2024-03-05" for display and for the database file name.
        String date1=date.substring(0,4)+"-"+date.substring(4,6)+"-"+date.substring(6,8);
        File file=new File(devicePath+"/"+Date+"/"+Date+".utb");
        if(file.exists())
        {
		    try
		    {
			    DataInputStream in=new DataInputStream(new FileInputStream(file));
			    try
			    {
			        // The .utb header holds three little-endian ints in this order: total seconds,
			        // new-message count and message count; only the total and the count reach the
			        // row.
			        TotalMessageLong=StringFormat.readIntLittleEndian(in);
			        NewMessageCounter=StringFormat.readIntLittleEndian(in);
			        MessageCounter=StringFormat.readIntLittleEndian(in);
			        for(int i=0;i<40;i++)
			        {
				        in.read();
			        }
			        in.close();
			    }
			    catch(IOException exc)
			    {
				    in.close();
				    return null;
			    }
		    }
		    catch(IOException ee)
		    {
			    return null;
		    }
		    // The icon's description is the raw yyyyMMdd string, so the row carries the day folder
		    // name.
		    return new Object[]{date1,Integer.toString(MessageCounter),StringFormat.SecToHour(TotalMessageLong),new ImageIcon(getClass().getResource(ImageLoader.EditIcon),date)};
        }
        else
        {
            // With no .utb file, the day's summary is read from a database named by the dashed
            // date inside the day folder.
            Sqlite sql=new Sqlite();
            String db=devicePath+"/"+Date+"/"+date1+".db";
            DateMessage message=sql.getDateMessage(db);
            if(message!=null)
            {
                // A total of zero is shown as "0" rather than being formatted by SecToHour.
                return new Object[]{message.getDate(),Integer.toString(message.getVoicecount()),message.getTotaltime()==0?"0":StringFormat.SecToHour(message.getTotaltime()),new ImageIcon(getClass().getResource(ImageLoader.EditIcon),date)};
            }
            else
                return null;
        }
    }
}
