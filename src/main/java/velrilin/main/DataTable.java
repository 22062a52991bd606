/*
 * Shows call-recording records in a read-only ten-column Swing table and lets the user page
 * through, copy, delete and export them. loadTotalData clears the table, then walks device
 * directories and their date subdirectories, calling loaddata once per date. loaddata reads either
 * the date's binary .utb index or its SQLite database and filters the records. Each match goes
 * into three parallel file-name lists and into excelList, but only matches whose running Count
 * falls on the requested 50-row page are added to the model. The save methods copy wav files out,
 * taking paths from the play column or from those lists, and deleteUTB removes one recording's
 * file together with its index or database entry. phonePramaList must be set before loading,
 * because loaddata iterates it to name extensions and to restrict results to a selected unit.
 */
package velrilin.main;

import java.awt.Dimension;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import picture.ImageLoader;
import velrilin.ftp.IpConfig;
import velrilin.sql.Sqlite;

import elvenor.util.StringFormat;

public class DataTable extends JTable {


    /**
     * Index of the last tablehead column, where each loaded row keeps its play icon, or an empty
     * string for a missed call; the save methods read the wav path back from this cell.
     */
    private static final int IconColumn = 9;
    /**
     * Extension descriptions used by getPhoneName and by loaddata's unit filter; loaddata iterates
     * it without a null check, so it has to be set before a search.
     */
    private ArrayList<PhonePrama> phonePramaList;
    /**
     * Parent window for the ProgressDialog shown by the multi-file saves.
     */
    private SearchDialog searchDialog;
    public ArrayList getExcelList() {
        return excelList;
    }
    public void setExcelList(ArrayList excelList) {
        this.excelList = excelList;
    }
    public ArrayList<PhonePrama> getPhonePramaList() {
        return phonePramaList;
    }
    public void setPhonePramaList(ArrayList<PhonePrama> phonePramaList) {
        this.phonePramaList = phonePramaList;
    }
    public SearchDialog getSearchDialog() {
        return searchDialog;
    }
    public void setSearchDialog(SearchDialog searchDialog) {
        this.searchDialog = searchDialog;
    }

    /**
     * Table model whose only change is the class it reports for IconColumn.
     */
    class RowSizingModel extends DefaultTableModel {
        public RowSizingModel(Object[] columnNames, int rowCount) {
            super(columnNames, rowCount);
        }
        /**
         * JTable chooses a renderer by column class, so reporting ImageIcon here makes the default
         * icon renderer draw the play image instead of text; every other column keeps
         * DefaultTableModel's class.
         */
        public Class getColumnClass(int c) {
            if (c == IconColumn) { //if photo column
                    //return special renderer
                    return ImageIcon.class;
            }
            else //otherwise
            {
                    return super.getColumnClass(c); //return default
            }
        }
    }
    //下面是表格中每列表头的名字
    String[] tablehead = {"设备号", "序号", "分机备注", "主叫", "主叫号码", "被叫", "被叫号码", "录音时间", "录音时长", "播放"};
    /**
     * Long export names, time_callerNumber_calleeNumber_index.wav for .utb records or the database
     * path without its first 9 characters; entry j lines up with entry j of fileList and
     * countList.
     */
    List newNameList = new ArrayList();//文件名数组，初始文件通过这个数组来取得
    /**
     * Full source path of each matched record, empty for a missed call read from a .utb file;
     * saveAllDataAs copies from here.
     */
    List fileList = new ArrayList();
    /**
     * Short export names, time_index.wav for .utb records, used by saveAllDataAs when names
     * without phone numbers are chosen.
     */
    List countList = new ArrayList();
    /**
     * Cell array of every matching row across all pages, in the same order as the three name
     * lists.
     */
    private ArrayList excelList = new ArrayList();
    RowSizingModel model = null;
    /**
     * Running number of matches in the current search, across every date and device; it also fills
     * the 序号 column and decides which page a match belongs to.
     */
    int Count = 0;
    /**
     * Sum of the durations, in seconds, of all matches.
     */
    int TotalRecordLength = 0;
    /**
     * Directory the file choosers open in; each approved save replaces it with the chosen
     * directory.
     */
    String savedir;
    /**
     * True only until the first loaddata call of a loadTotalData search returns, so that this
     * first call clears the name lists and excelList.
     */
    boolean firstloading = false;

    public String getSavedir() {
        return savedir;
    }

    public void setSavedir(String savedir) {
        this.savedir = savedir;
    }

    /**
     * Linear search for the first entry with both IDs equal. It returns null when the list is
     * unset or nothing matches, and loaddata then tries the call's other phy ID.
     */
    public String getPhoneName(int deviceID, int phyID){
            if(phonePramaList==null)
                return null;
            for (PhonePrama phonePrama : phonePramaList) {
                if(phonePrama.getDeviceID()==deviceID&&phonePrama.getPhyID()==phyID)
                    return phonePrama.getPhoneName();
            }
            return null;
    }

    /**
     * Starts with zero rows; rows arrive only through addData and pasteData.
     */
    public DataTable() {
        model = new RowSizingModel(tablehead, 0);
        setModel(model);
        setPreferredScrollableViewportSize(new Dimension(800, 460));//设置窗口大小
        this.setRowHeight(20);
        //设置每列的宽度
        int[] columnWidths = {70, 50, 100, 50, 100, 50, 100, 150, 90, 50};
        // One width per header. The loop indexes columns by this array, so the array must not be
        // longer than tablehead.
        for (int i = 0; i < columnWidths.length; i++) {
            getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
            getColumnModel().getColumn(i).sizeWidthToFit();
        }
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS); //设置自动改变大小
        getTableHeader().setReorderingAllowed(false);//禁止标题移动
    }
    //设置单元格不可编辑
    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
    //设置一行添加多个元素，一般为一行的多列数据，其次为根据表头个数添加多行
    public void addData(Object[] data) {//"设备号", "序号",  "分机备注","主叫", "主叫号码","被叫", "被叫号码", "录音时间", "录音时长", "播放"
        if (data != null) {
            model.addRow(data);
        }
    }
    //得到记录条数
    public int getCount() {
        return Count;
    }

    public int getTotalRecordLength() {
        return TotalRecordLength;
    }

    public int getTotalPage() {
        // Pages hold 50 rows, and integer division rounds toward zero: Count 0 gives (−1)/50+1 =
        // 1, Count 50 gives 49/50+1 = 1, and Count 51 gives 50/50+1 = 2.
        return (Count - 1) / 50 + 1;
    }
    //拷贝某行的内容进行保存
    public boolean pasteData(int[] copyrows) {
        // Each selected row is rebuilt from its cells' string forms and appended at the bottom, so
        // the play cell becomes the icon's text. Count, excelList and the name lists are not
        // touched, so exports of all records leave these copies out.
        String[] strarray = new String[model.getColumnCount()];
        for (int i = 0; i < copyrows.length; i++) {
            for (int j = 0; j < model.getColumnCount(); j++) {
                strarray[j] = model.getValueAt(copyrows[i], j).toString();
            }
            model.addRow(strarray);
        }
        return true;
    }
    //删除某行内容
    public boolean delData(int[] rows) {
        int numrow = rows.length;
        // rows must be in ascending order for the offset to work. For rows {2, 5}, row 2 is
        // removed first, and the old row 5 then sits at 5 − 1 = 4.
        for (int i = 0; i < numrow; i++) {
            model.removeRow(rows[i] - i);//首先移除索引为index的行，索引之后的行索引都要减一
        }
        // Only model rows are removed; Count and the parallel lists still hold the removed
        // records.
        JOptionPane.showMessageDialog(null, "成功删除" + numrow + "条记录", "记录", JOptionPane.INFORMATION_MESSAGE);
        return true;
    }
    //删除表格所有内容
    public boolean clearData() {
        int numrow = model.getRowCount();
        // Removing from the last row backward keeps every remaining index valid during the loop.
        for (int i = numrow - 1; i >= 0; i--) {
            model.removeRow(i);
        }
        // The file lists and excelList go too, so a search that loads no day keeps none of the
        // last one's recordings.
        newNameList.clear();
        fileList.clear();
        countList.clear();
        excelList.clear();
        Count = 0;
        TotalRecordLength = 0;
        return true;
    }
    // 删除录音文件及其在utb索引或数据库中的记录
    public void deleteUTB(String deletePath,String caller,String callee,String datetime,String wavfile)
    {
        // datetime must begin with a yyyy-MM-dd date. With the hyphens removed it names the day
        // directory and the .utb file; with them kept it names the .db file further down.
        String date = datetime.substring(0, 10);
		String path = deletePath+"/"+ date.replaceAll("-","");
		String utb = path + "/" + date.replaceAll("-","") + ".utb";
        String filename=null;
        if(wavfile!=null && wavfile.length()>0){
            File file=new File(wavfile);
	        if(file.isFile()){
                file.delete();
            }
            // The wav's base name, between the last '/' and the last '.', gives the number that
            // each record is matched against below. Without a wav path, filename stays null and
            // the database branch is taken even when a .utb file exists.
            filename=wavfile.substring(wavfile.lastIndexOf("/")+1,wavfile.lastIndexOf("."));
        }
        
        File file = new File(utb);
        if(file.exists()&& filename!=null)
        {
            // A .utb file is a 52-byte header followed by 84-byte records: 64 bytes before the
            // recording number, the 4-byte little-endian number, then 16 more bytes. This matches
            // loaddata's reading of 16+4+4+20+20 bytes, then 4, then 4+12.
            byte[] head=new byte[52];
            byte[] begin=new byte[64];
            byte[] name=new byte[4];
            byte[] end=new byte[16];
            int wav;
            try
            {
                FileInputStream in=new FileInputStream(file);
                FileOutputStream out=new FileOutputStream(utb+"bak");
                // An empty .utb is left as it is.
                if(in.read(head)!=-1)
                {
                    out.write(head);
                    // The loop stops at end of file; a record that ends before its number or its
                    // tail is not copied.
                    while (in.read(begin) != -1) { 
                        if(in.read(name)==-1)
                            break;
                        wav=StringFormat.readIntLittleEndian(name);
                        if(in.read(end)==-1)
                            break;
                        // A record is dropped when its UserPathEnd equals the wav's number: the
                        // whole name of N.wav, or the part after the last "_" of a renamed
                        // time_B_A_N.wav. Every other record is copied to the backup file
                        // unchanged.
                        if(wav!=Integer.parseInt(filename.substring(filename.lastIndexOf("_")+1)))
                        {
                            out.write(begin);
                            out.write(name);
                            out.write(end);
                        }
                    }
                    in.close();
                    out.close();
                    // The filtered copy replaces the original: the old .utb is deleted and the bak
                    // file is renamed to the original name.
                    File f=new File(utb);
                    f.delete();
                    File fbak=new File(utb+"bak");
                    fbak.renameTo(f);
                    f=new File(wavfile);
                    f.delete();
                    return;
                }
                else
                {
                    in.close();
                    out.close();
                    return;
                }
            }
            catch (IOException ex)
            {
                Logger.getLogger(DataTable.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
        }
        else
        {
            // With no index file, or no wav path, the record is removed from the day's database
            // instead, matched by caller, callee and datetime.
            Sqlite sql=new Sqlite();
            String db = path + "/" + date + ".db";
            sql.deleteVoiceMessage(db, caller, callee, datetime);
        }	
    }
    
    // 保存单条文件
    public boolean saveDataAs(int row) {
        //保存
        //显示一个文件选择器
        JFileChooser fileselector = new JFileChooser(savedir);
        //显示一个保存文件对话框
        // Cancel or error returns false without copying.
        int state = fileselector.showSaveDialog(null);
        //取得原录音文件
        File oldfile = new File(getValueAt(row, IconColumn).toString());
        // The play cell's string form is the wav path stored as the icon's description. A missed
        // call holds an empty string, which is not a file, so that message appears whatever the
        // chooser returned.
        if (oldfile.isFile()) {
            //获取文件目录
            if (state == JFileChooser.APPROVE_OPTION) {
                // The chooser's current directory becomes the starting directory of the next save.
                String tempdir = fileselector.getCurrentDirectory().toString();
                setSavedir(tempdir);

                //存放新的文件对象
                // .wav is always appended to the chosen name.
                File file = new File(fileselector.getSelectedFile() + ".wav");
                try {
                    FileInputStream in = new FileInputStream(oldfile);
                    FileOutputStream out = new FileOutputStream(file);
                    // Copies in 5 KB chunks, writing only as many bytes as each read returned.
                    byte temp[] = new byte[5120];
                    int i;
                    while ((i = in.read(temp)) != -1) {
                        out.write(temp, 0, i);
                    }
                    in.close();
                    out.close();
                    JOptionPane.showMessageDialog(null, "已经成功保存到" + file.getAbsolutePath(), "成功", JOptionPane.INFORMATION_MESSAGE);
                    return true;
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(null, "数据保存过程中出错,请稍后重试!", "失败", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }
            }
        } else {

            JOptionPane.showMessageDialog(null, "无此录音，请确定是否为未接电话", "失败", JOptionPane.INFORMATION_MESSAGE);
        }
        return false;
    }

    //保存多条记录
    public boolean saveDataAs(int rows[], boolean namebool) {
        // The user picks a directory here, and each selected row is copied into it under a name
        // built from that row's own cells.
        JFileChooser fileselector = new JFileChooser(savedir);
        fileselector.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int scount = 0;//成功保存的数量
        int fcount = 0;//保存失败的数量
        int state = fileselector.showSaveDialog(null);
        if (state == JFileChooser.APPROVE_OPTION) {
            //获取文件目录
            String tempdir = fileselector.getSelectedFile().toString();
            setSavedir(tempdir);
            ProgressDialog dialog = new ProgressDialog(searchDialog, false, rows.length);
            dialog.setVisible(true);
            for (int j = 0; j < rows.length; j++) {
                try {
                    // Rows whose play cell is not a file, such as missed calls, are skipped and
                    // counted as neither saved nor failed.
                    File oldfile = new File(getValueAt(rows[j], IconColumn).toString());
                    if (oldfile.isFile()) {
                        String DTMFIDB = getValueAt(rows[j], 4).toString();
                        String DTMFID = getValueAt(rows[j], 6).toString();
                        DTMFIDB = DTMFIDB.trim();
                        DTMFID = DTMFID.trim();
                        String temptime = getValueAt(rows[j], 7).toString();
                        String time = "";
                        // Only the digits of the 录音时间 cell are kept; a time shown as yyyy-MM-dd
                        // HH:mm:ss, for example, would give a 14-digit name stem.
                        for (int k = 0; k < temptime.length(); k++) {
                            char ch = temptime.charAt(k);
                            if (ch >= '0' && ch <= '9') {
                                time += ch;
                            }
                        }
                        FileInputStream in = new FileInputStream(getValueAt(rows[j], IconColumn).toString());
                        FileOutputStream out;
                        // namebool adds the caller and callee numbers from columns 4 and 6 to the
                        // name.
                        if (namebool) {
                            out = new FileOutputStream(tempdir + "/" + time + "_" + DTMFIDB + "_" + DTMFID + ".wav");
                        } else {
                            out = new FileOutputStream(tempdir + "/" + time + ".wav");
                        }
                        //byte类型读取信息
                        byte temp[] = new byte[5120];
                        int i;
                        while ((i = in.read(temp)) != -1) {
                            out.write(temp, 0, i);
                        }
                        in.close();
                        out.close();
                        scount++;
                    }
                } catch (IOException e) {
                    // A failed copy is counted, and the loop moves on to the next row.
                    fcount++;
                    continue;
                }
                dialog.setProgress(j + 1);
            }
            String temp = scount + "条保存成功," + fcount + "条保存失败";
            JOptionPane.showMessageDialog(null, temp, "提示", JOptionPane.INFORMATION_MESSAGE);
            return true;
        }
        return false;
    }
    //保存所有记录
    public boolean saveAllDataAs(boolean namebool) {
        // Unlike the selected-rows save, this copies every match of the search, on all pages, from
        // fileList.
        JFileChooser fileselector = new JFileChooser(savedir);
        fileselector.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int scount = 0;//成功保存的数量
        int fcount = 0;//保存失败的数量
        int state = fileselector.showSaveDialog(null);
        if (state == JFileChooser.APPROVE_OPTION) {
            //获取文件目录
            String tempdir = fileselector.getSelectedFile().toString();
            setSavedir(tempdir);

            ProgressDialog dialog = new ProgressDialog(searchDialog, false, fileList.size());
            dialog.setVisible(true);
            for (int j = 0; j < fileList.size(); j++) {
                try {
                    // Empty paths of .utb missed calls are not files, so they are skipped without
                    // being counted.
                    File oldfile = new File(fileList.get(j).toString());
                    if (oldfile.isFile()) {
                        FileInputStream in = new FileInputStream(oldfile);
                        //存放新的文件对象
                        FileOutputStream out;
                        // namebool picks the long name from newNameList, otherwise the short name
                        // from countList; both lists share fileList's index.
                        if (namebool) {
                            out = new FileOutputStream(tempdir + "/" + newNameList.get(j).toString());
                        } else {
                            out = new FileOutputStream(tempdir + "/" + countList.get(j).toString());
                        }
                        //byte类型读取信息
                        byte temp[] = new byte[5120];
                        int i;
                        while ((i = in.read(temp)) != -1) {
                            out.write(temp, 0, i);
                        }
                        in.close();
                        out.close();
                        scount++;
                    }
                } catch (IOException e) {
                    fcount++;
                    continue;
                }
                dialog.setProgress(j + 1);
            }
            String temp = scount + "条保存成功," + fcount + "条保存失败";
            JOptionPane.showMessageDialog(null, temp, "提示", JOptionPane.INFORMATION_MESSAGE);
            return true;
        }
        return false;
    }

    public String[] getTablehead() {
        return tablehead;
    }

    public void setTablehead(String[] tablehead) {
        this.tablehead = tablehead;
    }
    //加载记录数据的入口函数
    public void loaddata(int number, String Path, String Date, int Page, String keywords, String phone, int startsecond, int endsecond, int type, String phonePart, String startDateTime, String endDateTime,String phoneBackup) {
        // Entries for this device whose name equals phoneBackup; when a unit is chosen, a record
        // is kept only if one of its phy IDs appears among them.
        ArrayList<PhonePrama> newphonePramalist=new ArrayList<PhonePrama>();
        int BoxId = 0;
        int BoxIdB = 0;
        int UserPathEnd = 0;
        int MessageTimeCounter = 0;
        int min = 0;
        int max = 0;
        byte DataBeginbyte[] = new byte[16];
        byte DTMFIDbyte[] = new byte[20];
        byte DTMFIDBbyte[] = new byte[20];
        boolean findmark = false;
        String MessageTime = null;
        File mark = new File(Path + "/" + Date +"/mark" );
        //判断是否是所选单位的电话
        for (PhonePrama phonePrama : phonePramaList) {
            if(phonePrama.getPhoneName()!=null && number==phonePrama.getDeviceID() && phonePrama.getPhoneName().equals(phoneBackup)){
                newphonePramalist.add(phonePrama);//添加所选单位的电话
            }
        }
        //清零前面的数据
        if (firstloading) {//如果是第一次加载，那么就清空原来表格里的数据
            newNameList.clear();
            fileList.clear();
            countList.clear();
            excelList.clear();
        }
        // Page p shows matches whose running Count lies in (50(p−1), 50p]. Page 2 gives min 50 and
        // max 100, so matches 51 to 100 are added to the model. Count is not reset per date, so
        // one page can span several dates and devices.
        max = 50 * Page;//得到结束行
        min = 50 * (Page - 1);//开始序号
        //日期目录不存在则直接返回
        File filepath = new File(Path + "/" + Date);
        // A missing day directory returns before both the .utb read and the database read.
        if (!filepath.exists()) {
            return;
        }
        File file = new File(Path + "/" + Date + "/" + Date + ".utb");
        if (file.exists()) {
            try {
                DataInputStream in = new DataInputStream(new FileInputStream(Path + "/" + Date + "/" + Date + ".utb"));
                try {
                    // Skips the 52-byte header; a file that ends inside the header returns with no
                    // rows and no database query.
                    for (int i = 0; i < 52; i++) {
                        if (in.read() == -1) {
                            in.close();
                            return;
                        }
                    }

                    // This loop has no exit of its own; it ends only when a read throws and the
                    // catch below closes the file and returns. So when a .utb file exists, the
                    // database query further down is never run for that date.
                    while (true) {
                        // Each 84-byte record holds a 16-byte start time, BoxId and BoxIdB as
                        // little-endian ints (shown as callee and caller), two 20-byte number
                        // strings DTMFID and DTMFIDB, the recording number, the duration in
                        // seconds, and 12 unused bytes.
                        in.read(DataBeginbyte);
                        // time keeps the form used in wav names, and DataBegin is the text shown
                        // in the 录音时间 column.
                        String time = StringFormat.ByteToNumber(DataBeginbyte);
                        String DataBegin = StringFormat.NumToTime(time);
                        BoxId = StringFormat.readIntLittleEndian(in);
                        BoxIdB = StringFormat.readIntLittleEndian(in);
                        in.read(DTMFIDbyte);
                        String DTMFID = StringFormat.ByteToString(DTMFIDbyte);
                        in.read(DTMFIDBbyte);
                        String DTMFIDB = StringFormat.ByteToString(DTMFIDBbyte);
                        UserPathEnd = StringFormat.readIntLittleEndian(in);
                        MessageTimeCounter = StringFormat.readIntLittleEndian(in);

                        for (int i = 0; i < 12; i++) {
                            in.read();//读取没有用的12个字节
                        }
                        MessageTime = StringFormat.SecToHour(MessageTimeCounter);
                        String filename;
                        // If a file named mark exists in the day directory, wav files carry the
                        // time, both numbers and the recording number; otherwise they carry only
                        // the recording number.
                        if(mark.isFile())
                            filename = Path + "/" + Date +"/"+  time+"_"+DTMFIDB+"_"+DTMFID+"_"+UserPathEnd+".wav";
                        else
                            filename = Path + "/" + Date +"/"+  UserPathEnd+".wav";
                        //文件名赋值
                        if(MessageTimeCounter==0)//时长为0，那么文件就不存在
                            filename="";

                        // type 0 keeps all calls, type 1 only recordings (duration > 0), any other
                        // value only missed calls (duration 0). keywords must equal either phy ID;
                        // phone must equal either DTMF number. phonePart is a substring match,
                        // used only when phone is empty.
                        findmark = false;
                        //开始匹配数据，按照那些条件，缺一不可
                        if (type == 0)//全部
                        {
                            if (keywords.equals("")) {
                                //是否设置位置
                                //单位里面是否有说明
                                if (phone.equals("")) {
                                    //电话是否正确
                                    if (phonePart.equals("")) {
                                        findmark = true;
                                    } else if (DTMFIDB.contains(phonePart) || DTMFID.contains(phonePart)) {
                                        findmark = true;
                                    }
                                } //指定电话是正确的或者为空
                                else if (DTMFIDB.equals(phone) || DTMFID.equals(phone)) {
                                    findmark = true;
                                }

                            } else if (keywords.equals(String.valueOf(BoxId)) || keywords.equals(String.valueOf(BoxIdB))) {
                                if (phone.equals("")) {
                                    if (phonePart.equals("")) {
                                        findmark = true;
                                    } else if (DTMFIDB.contains(phonePart) || DTMFID.contains(phonePart)) {
                                        findmark = true;
                                    }
                                } //指定电话是正确的或者为空
                                else if (DTMFIDB.equals(phone) || DTMFID.equals(phone)) {
                                    findmark = true;
                                }
                            }
                        } else if (type == 1) {
                            if (keywords.equals("") && MessageTimeCounter > 0) {

                                //单位里面是否有说明
                                if (phone.equals("")) {
                                    //电话是否正确
                                    if (phonePart.equals("")) {
                                        findmark = true;
                                    } else if (DTMFIDB.contains(phonePart) || DTMFID.contains(phonePart)) {
                                        findmark = true;
                                    }
                                } //单号码正确或者未能输入
                                else if (DTMFIDB.equals(phone) || DTMFID.equals(phone)) {
                                    findmark = true;
                                }
                            } else if ((keywords.equals(String.valueOf(BoxId)) || keywords.equals(String.valueOf(BoxIdB))) && MessageTimeCounter > 0) {
                                if (phone.equals("")) {
                                    if (phonePart.equals("")) {
                                        findmark = true;
                                    } else if (DTMFIDB.contains(phonePart) || DTMFID.contains(phonePart)) {
                                        findmark = true;
                                    }
                                } //单号码正确或者未能输入
                                else if (DTMFIDB.equals(phone) || DTMFID.equals(phone)) {
                                    findmark = true;
                                }
                            }

                        } //未接
                        else if (keywords.equals("") && MessageTimeCounter == 0) {

                            //单位里面是否有说明
                            if (phone.equals("")) {
                                if (phonePart.equals("")) {
                                    findmark = true;
                                } else if (DTMFIDB.contains(phonePart) || DTMFID.contains(phonePart)) {
                                    findmark = true;
                                }
                            } //单号码正确或者未能输入
                            else if (DTMFIDB.equals(phone) || DTMFID.equals(phone)) {
                                findmark = true;
                            }
                        } else if ((keywords.equals(String.valueOf(BoxId)) || keywords.equals(String.valueOf(BoxIdB))) && MessageTimeCounter == 0) {

                            if (phone.equals("")) {
                                if (phonePart.equals("")) {
                                    findmark = true;
                                } else if (DTMFIDB.contains(phonePart) || DTMFID.contains(phonePart)) {
                                    findmark = true;
                                }
                            } //单号码正确或者未能输入
                            else if (DTMFIDB.equals(phone) || DTMFID.equals(phone)) {
                                findmark = true;
                            }
                        }
                        //匹配返回的数据，判断是否是所选的单位
                        if(findmark && phoneBackup!=null && phoneBackup.length()>0){//判断是否为所选单位的电话
                            // With a unit chosen, a match survives only if this device paired with
                            // either phy ID is in newphonePramalist. The probes set only those two
                            // fields, so the check works through PhonePrama.equals.
                            findmark=false;
                            PhonePrama p1=new PhonePrama();
                            p1.setDeviceID(number);
                            p1.setPhyID(BoxId);
                            PhonePrama p2=new PhonePrama();
                            p2.setDeviceID(number);
                            p2.setPhyID(BoxIdB);
                            if(newphonePramalist.contains(p2)||newphonePramalist.contains(p1)){//为所选单位电话
                                findmark=true;
                            }
                        }
                        // Both duration bounds are inclusive. A missed call has duration 0, so it
                        // passes only when startsecond is 0.
                        if (findmark && MessageTimeCounter >= startsecond && MessageTimeCounter <= endsecond)//设置条件为数据表里面的录音长度
                        {
                            // Every match is counted and added to all lists, but only matches
                            // within the page range reach the model.
                            Count++;
                            TotalRecordLength += MessageTimeCounter;
                            fileList.add(filename);
                            newNameList.add(time + "_" + DTMFIDB + "_" + DTMFID + "_" + UserPathEnd + ".wav");
                            countList.add(time +"_"+UserPathEnd + ".wav");
                            //某条信息包括下面的信息
                            String phonename=getPhoneName(number,BoxIdB);
                            if(phonename==null)
                                phonename=getPhoneName(number,BoxId);
                            // A missed call gets an empty play cell; a recording gets an icon
                            // whose description is the wav path.
                            if (MessageTimeCounter == 0) {
                                Object[] TMessage = {number, Count, phonename, BoxIdB, DTMFIDB, BoxId, DTMFID, DataBegin, MessageTime, ""};
                                if (Count > min && Count <= max) {
                                    addData(TMessage);
                                }
                                excelList.add(TMessage);
                            } else {
                                ImageIcon icon = new ImageIcon(getClass().getResource(ImageLoader.PlayIcon), String.valueOf(filename));
                                Object[] TMessage = {number, Count, phonename, BoxIdB, DTMFIDB, BoxId, DTMFID, DataBegin, MessageTime, icon};
                                if (Count > min && Count <= max) {
                                    addData(TMessage);
                                }
                                excelList.add(TMessage);
                            }
                        }

                    }
                } catch (IOException ex) {
                    in.close();
                    return;
                }
            } catch (IOException e) {
                return;
            }

        }

        //读取数据库
        Sqlite sql = new Sqlite();
        // Date is yyyyMMdd, and the database file is named with the hyphenated yyyy-MM-dd form.
        String date1 = Date.substring(0, 4) + "-" + Date.substring(4, 6) + "-" + Date.substring(6, 8);
        String db = Path + "/" + Date + "/" + date1 + ".db";
        //拼sql语句，字符串中的单引号需转义
        String sqlString = "SELECT * FROM VoiceMessage";
        // startDateTime and endDateTime are compared as strings against rstime, giving inclusive
        // bounds.
        sqlString += " where longtime >= " + startsecond + " and longtime <= " + endsecond;
        sqlString += " and rstime >='" + startDateTime.replace("'", "''") + "' and rstime <= '" + endDateTime.replace("'", "''") + "'";
        // Unlike the .utb filter, only type 2 limits results to missed calls; any other value
        // except 1 adds no duration condition.
        if (type == 1) {//只显示录音
            sqlString += " and longtime > 0"; 
        } else if (type == 2){//只显示未接电话
            sqlString += " and longtime = 0";
        }
        if (!keywords.equals("")) {
            //非整数的分机号作为字符串常量处理
            String key = keywords.matches("-?\\d+") ? keywords : "'" + keywords.replace("'", "''") + "'";
            sqlString += " and (phyIDA = " + key + " or phyIDB = " + key + ")";
        }
        // An exact phone number takes precedence, and phonePart is then ignored.
        if (!phone.equals("")) {
            sqlString += " and (DTMFA = '" + phone.replace("'", "''") + "' or DTMFB = '" + phone.replace("'", "''") + "')";
        } else if (!phonePart.equals("")) {
            sqlString += " and (DTMFA like '%" + phonePart.replace("'", "''") + "%' or DTMFB like '%" + phonePart.replace("'", "''") + "%')";
        }
        //查询数据库得到录音数据
        ArrayList<VoiceMessage> list = sql.getVoiceMessage(db, sqlString);
        // Database rows put the caller in the A fields and the callee in the B fields, matching
        // the column order of tablehead.
        for (VoiceMessage message : list) {
            //匹配返回的数据，判断是否是所选的单位
            if(phoneBackup!=null && phoneBackup.length()>0){//判断是否为所选单位的电话
                
                PhonePrama p1=new PhonePrama();
                p1.setDeviceID(number);
                p1.setPhyID(message.getPhyIDA());
                PhonePrama p2=new PhonePrama();
                p2.setDeviceID(number);
                p2.setPhyID(message.getPhyIDB());
                if(!(newphonePramalist.contains(p2)||newphonePramalist.contains(p1))){//不是所选单位电话
                    continue;
                }
            }
            // For a missed call with an empty path this is Path plus '/', a directory, so the save
            // methods skip it.
            String filename = Path + "/" + message.getPath();
            Count++;
            TotalRecordLength += message.getLongtime();
            fileList.add(filename);//文件完全路徑
            if (message.getPath().length() > 0) {
                // A non-empty path loses its first 9 characters in both export names; an empty
                // path stays empty.
                newNameList.add(message.getPath().substring(9));
                countList.add(message.getPath().substring(9));
            } else {
                newNameList.add(message.getPath());
                countList.add(message.getPath());
            }
            MessageTime = StringFormat.SecToHour(message.getLongtime());
            String phonename=getPhoneName(number,message.getPhyIDA());
            if(phonename==null)
                phonename=getPhoneName(number,message.getPhyIDB());

            if (message.getLongtime() == 0) {
                Object[] TMessage = {number, Count, phonename, message.getPhyIDA(), message.getDTMFA(), message.getPhyIDB(), message.getDTMFB(), message.getRstime(), MessageTime, ""};
                if (Count > min && Count <= max) {
                    addData(TMessage);
                }
                excelList.add(TMessage);
            } else {
                ImageIcon icon = new ImageIcon(getClass().getResource(ImageLoader.PlayIcon), filename);
                Object[] TMessage = {number, Count, phonename, message.getPhyIDA(), message.getDTMFA(), message.getPhyIDB(), message.getDTMFB(), message.getRstime(), MessageTime, icon};
                if (Count > min && Count <= max) {
                    addData(TMessage);
                }
                excelList.add(TMessage);
            }
        }
    }
    //按日期范围加载数据
    public void loadTotalData(int number, String Path, String FirstDate, String LastDate, int Page, String keywords, String phone, int startsecond, int endsecond, int type, String phonePart, String startTime, String endTime,String phoneBackup) {

        // FirstDate and LastDate are yyyyMMdd. They become the yyyy-MM-dd bounds of the database
        // rstime filter, covering whole days when no time is given.
        String startDateTime = FirstDate.substring(0, 4) + "-" + FirstDate.substring(4, 6) + "-" + FirstDate.substring(6, 8);
        String endDateTime = LastDate.substring(0, 4) + "-" + LastDate.substring(4, 6) + "-" + LastDate.substring(6, 8);

        if (startTime.equals("")) {
            startDateTime += " 00:00:00";
        } else {
            startDateTime += " " + startTime;
        }
        if (endTime.equals("")) {
            endDateTime += " 23:59:59";
        } else {
            endDateTime += " " + endTime;
        }
        //每次加载新数据前都清空原来的数据
        clearData();
        // Makes the first loaddata call of this search clear the name lists; the flag is turned
        // off after every call.
        firstloading = true;
        //如果用户指定加载特定分机的电话，那么一次只加载一台分机的
        if (number == 0) {//加载所有设备，最多640台（从1开始）
            // Number 0 walks every device from 1 to IpConfig.MaxDevices, and each device directory
            // is Path with the number appended directly, with no separator added.
            for (number = 1; number <= IpConfig.MaxDevices; number++) {
                String newPath = Path + number;
                File f = new File(newPath);
                // listFiles returns null when the path is not a readable directory, and that
                // device is then skipped.
                File[] sub = f.listFiles(new DirFilter(FirstDate, LastDate));//不是文件夹或者列出的文件格式和搜索格式有误就返回空
                //这样下面就跳过sub去遍历下一个文件了
                if (sub != null) {
                    //排序，这样时间顺序就不需要再排序了
                    Arrays.sort(sub);//默认从小到大排序
                    // Sorting File objects orders them by path name, so date directories load in
                    // name order and Count numbers the rows in that order.
                    for (int i = 0; i < sub.length; i++) {
                        loaddata(number, newPath, sub[i].getName(), Page, keywords, phone, startsecond, endsecond, type, phonePart, startDateTime, endDateTime,phoneBackup);
                        firstloading = false;//如果有个条件满足得继续添加
                    }
                }

            }
        } else if (0 < number && number <= IpConfig.MaxDevices) {
            //传递参数加载特定文件的所有数据
            Path += number;//加上路径后缀
            File f = new File(Path);
            File[] sub = f.listFiles(new DirFilter(FirstDate, LastDate));
            if (sub != null) {
                Arrays.sort(sub);
                for (int i = 0; i < sub.length; i++) {
                    loaddata(number, Path, sub[i].getName(), Page, keywords, phone, startsecond, endsecond, type, phonePart, startDateTime, endDateTime,phoneBackup);
                    firstloading = false;
                }
            }
        }
    }

}
