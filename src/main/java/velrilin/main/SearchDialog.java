/*
 * Provides the search window for call recordings. The top panel collects device, date range,
 * numbers, call type, duration and exact-time filters, and the search handler copies them into
 * fields before passing them with a page number to DataTable.loadTotalData. The paging buttons,
 * the jump field and showDialog reuse those stored criteria and change only Page; pageButtonEnable
 * then refreshes button states and the summary label from Count, TotalRecordLength and TotalPage,
 * which are read back from the table. A right-click popup runs play, save-as and delete actions on
 * table rows, with save-as work on new threads. Left-clicking the file column plays a local
 * recording, or first fetches it over FTP using per-device settings from IpConfig.
 */
package velrilin.main;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import jxl.write.WriteException;

import velrilin.ftp.FTPStatusFrame;
import velrilin.ftp.FtpUtil;
import velrilin.ftp.IpConfig;
import velrilin.ftp.IpInfo;

import elvenor.swing.DateChooserJTextField;
import elvenor.util.IntegerOnly;
import elvenor.util.StringFormat;

/**
 * The dialog is its own KeyListener, so Enter in the filter fields can start a search or a page
 * jump; addListener registers this same instance on several components.
 */
public class SearchDialog extends javax.swing.JDialog implements KeyListener{
    //上级窗口
    private MainFrame mainFrame;
    //当前页数
    int Page=1;
    //总页数
    int TotalPage=1;
    //总条数
    int Count=0;
    //总时长
    int TotalRecordLength=0;
    //数据主路径
    private String Path;
    /**
     * Voice folder root, Path + "/voice", rebuilt on each search and in showDialog. The paging
     * handlers pass it on unchanged, so it stays null until one of those two has run.
     */
    private String newPath;
    /**
     * Date bounds held as yyyyMMdd digit strings. The search handler parses both with
     * Integer.valueOf and rejects start greater than end, so the defaults 20000000 and 30000000
     * act as open lower and upper bounds when the date fields are empty.
     */
    String DateStart="20000000";
    String DateEnd="30000000";
	/**
	 * Exact start and end times as typed; checkTime lets a search through only when each is empty
	 * or has the HH:MM:SS shape.
	 */
	String TimeStart="";
    String TimeEnd="";
    /**
     * Raw text of the boxid and phone fields, passed unchanged to loadTotalData on every load.
     */
    String boxid="";
    String phone="";
    /**
     * Duration bounds in seconds. An empty field becomes 0 for the start and 100000 for the end in
     * the search handler, while showDialog uses 1000000 for the end.
     */
    int startsecond;
    int endsecond;
    /**
     * Selected index of typeComboBox, following its model order: 0 all records, 1 answered, 2
     * missed.
     */
    int type;
    String phonePart;
    /**
     * Selected device combo index. initDeviceCombobox puts the all-devices entry at 0 and device i
     * at index i, so this value is also the device number.
     */
    int number;
    String phoneBackup;

    /** Creates new form SearchDialog */
    public SearchDialog(java.awt.Frame parent, boolean modal) {
        // Used without a MainFrame: Path stays null, the device combo gets no entries, and the
        // table gets neither the phone list nor the back-reference. Only the layout, the key
        // bindings and the centering are set up.
        super(parent, modal);
        initComponents();
        addListener();
        //让对话框居中显示
        java.awt.Dimension displaySize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        java.awt.Dimension frameSize = this.getSize();

        // The packed size is clamped to the screen before centering, so an oversized dialog lands
        // at the top-left corner instead of a negative position; a 950x582 dialog on a 1920x1080
        // screen goes to (485, 249).
        if (frameSize.width > displaySize.width)
            frameSize.width = displaySize.width;
        if (frameSize.height > displaySize.height)
            frameSize.height = displaySize.height;
        this.setLocation((displaySize.width - frameSize.width) / 2,(displaySize.height - frameSize.height) / 2);

    }
    
    /** Creates new form SearchDialog */
    public SearchDialog(MainFrame mainFrame, boolean modal) {
        super(mainFrame, modal);
        this.mainFrame=mainFrame;
        // Path must be set before any search runs, because newPath and the delete folders are
        // built from it.
        this.Path=mainFrame.getLocalBaseDir();
        initComponents();
        // Runs after initComponents because it fills deviceCombobox, which initComponents creates.
        initDeviceCombobox();
        addListener();
        //让对话框居中显示
        java.awt.Dimension displaySize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        java.awt.Dimension frameSize = this.getSize();

        if (frameSize.width > displaySize.width)
            frameSize.width = displaySize.width;
        if (frameSize.height > displaySize.height)
            frameSize.height = displaySize.height;
        this.setLocation((displaySize.width - frameSize.width) / 2,(displaySize.height - frameSize.height) / 2);
        //页码按钮设置
        pageButtonEnable();
        //传入通道号/手机号参数
        dataTable.setPhonePramaList(mainFrame.getPhonePramaList());
        // Gives the table a back-reference to this dialog.
        dataTable.setSearchDialog(this);
    }
    
    /**
     * 在combobox里加入设备号*/
    private void initDeviceCombobox(){
        // Reads the device list fresh from IpConfig. The loop runs MaxDevices+1 times and reads
        // list entries 0 to MaxDevices-1, so the list must hold at least MaxDevices entries or get
        // throws IndexOutOfBoundsException.
        IpConfig ipConfig=new IpConfig();
        ipConfig.GetConfig();
        List<IpInfo> list=ipConfig.getList();
         
        for(int i=0;i<=IpConfig.MaxDevices;i++)
        {
            // Index 0 is the all-devices entry. Every other index i shows device i's backup note,
            // or 设备 followed by i when the note is empty, which keeps the combo index equal to the
            // device number.
            if(i==0){ deviceCombobox.addItem("全部");}
            else{
                String backup=list.get(i-1).getBackup();

                if(backup.equals("")){
                    
                deviceCombobox.addItem("设备"+i);

                }else{
                    deviceCombobox.addItem(backup);
                }
                }
        }
    }
    /**
     * 判断时间格式是否正确*/
    private boolean checkTime(String time){
    	// Accepts an empty string, or an eight-character string that splits on colons into three
    	// parts. Minutes and seconds must each be two characters and below 60; the hour part
    	// passes when it is not two characters long or parses below 24. For 12:30:45 the loop sets
    	// flag true twice and returns true. For 12:60:00 the minute part fails and the loop breaks
    	// with false. A non-numeric two-character part makes Integer.parseInt throw
    	// NumberFormatException instead of returning false.
    	boolean flag=false;
    	//如果为空返回true
    	if(time.equals("")){
    		return true;
    	}
    	//判断长度
    	if(time.length()==8){
    		//按":"分割
    		String split[]=time.split(":");
    		//判断时
    		if(split.length==3&&(split[0].length()!=2||Integer.parseInt(split[0])<24)){
    			//判断分、秒
    			for (int i=1;i<split.length;i++){
    				String temp=split[i];
    				// flag is overwritten on each pass, so true at the end means that every minute
    				// and second part passed; break stops at the first failure.
    				if(temp.length()==2&&Integer.parseInt(temp)<60){
    					flag=true;
    				}else{
    					flag=false;
    					break;
    				}
    			}
    		}
    		
    	}
    	return flag;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the popup menu, the filter panel, the paging bar and the scrolling table, and
        // wires each button and menu item to its handler below.
        tablePopupMenu = new javax.swing.JPopupMenu();
        playMenu = new javax.swing.JMenuItem();
        saveAsMenu = new javax.swing.JMenuItem();
        tableSaveAsMenu = new javax.swing.JMenuItem();
        allSaveAsMenu = new javax.swing.JMenuItem();
        noNameSaveAsMenu = new javax.swing.JMenuItem();
        noNameAllMenu = new javax.swing.JMenuItem();
        deleteMenu = new javax.swing.JMenuItem();
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        deviceCombobox = new javax.swing.JComboBox<String>();
        jLabel2 = new javax.swing.JLabel();
        startDateChooserField = new DateChooserJTextField();
        jLabel3 = new javax.swing.JLabel();
        endDateChooserField = new DateChooserJTextField();
        jLabel7 = new javax.swing.JLabel();
        phoneTextField = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        typeComboBox = new javax.swing.JComboBox<>();
        jLabel5 = new javax.swing.JLabel();
        startsecondTextField = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        endsecondTextField = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();
        searchButton = new javax.swing.JButton();
        jLabel10 = new javax.swing.JLabel();
        phonePartTextField = new javax.swing.JTextField();
        clearButton = new javax.swing.JButton();
        boxidTextField = new javax.swing.JTextField();
        jLabel11 = new javax.swing.JLabel();
        exportButton = new javax.swing.JButton();
        jLabel12 = new javax.swing.JLabel();
        starttimeTextField = new javax.swing.JTextField();
        jLabel13 = new javax.swing.JLabel();
        endtimeTextField = new javax.swing.JTextField();
        jLabel14 = new javax.swing.JLabel();
        phoneBackupTextField = new javax.swing.JTextField();
        jPanel1 = new javax.swing.JPanel();
        pageLabel = new javax.swing.JLabel();
        firstpageButton = new javax.swing.JButton();
        prevpageButton = new javax.swing.JButton();
        nextpageButton = new javax.swing.JButton();
        lastpageButton = new javax.swing.JButton();
        pageTextField = new javax.swing.JTextField();
        jumpButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        dataTable = new velrilin.main.DataTable();

        // The popup items act on the current table selection, which the right-click branch of
        // dataTableMouseClicked sets before it shows the menu.
        playMenu.setText("播放");
        playMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                playMenuActionPerformed(evt);
            }
        });
        tablePopupMenu.add(playMenu);

        saveAsMenu.setText("另存为");
        saveAsMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveAsMenuActionPerformed(evt);
            }
        });
        tablePopupMenu.add(saveAsMenu);

        tableSaveAsMenu.setText("当页另存为");
        tableSaveAsMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tableSaveAsMenuActionPerformed(evt);
            }
        });
        tablePopupMenu.add(tableSaveAsMenu);

        allSaveAsMenu.setText("全部另存为");
        allSaveAsMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                allSaveAsMenuActionPerformed(evt);
            }
        });
        tablePopupMenu.add(allSaveAsMenu);

        noNameSaveAsMenu.setText("当页另存为(不显示号码)");
        noNameSaveAsMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                noNameSaveAsMenuActionPerformed(evt);
            }
        });
        tablePopupMenu.add(noNameSaveAsMenu);
        noNameSaveAsMenu.getAccessibleContext().setAccessibleName("无号码当页另存为");

        noNameAllMenu.setText("全部另存为(不显示号码)");
        noNameAllMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                noNameAllMenuActionPerformed(evt);
            }
        });
        tablePopupMenu.add(noNameAllMenu);

        deleteMenu.setText("删除");
        deleteMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteMenuActionPerformed(evt);
            }
        });
        tablePopupMenu.add(deleteMenu);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("查询");
        setMinimumSize(new java.awt.Dimension(950, 582));

        jPanel2.setPreferredSize(new java.awt.Dimension(700, 80));
        // With a null layout every child needs explicit setBounds; the preferred sizes set on the
        // children play no part in their placement in this panel.
        jPanel2.setLayout(null);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("设备号:");
        jLabel1.setPreferredSize(new java.awt.Dimension(60, 15));
        jPanel2.add(jLabel1);
        jLabel1.setBounds(11, 16, 50, 15);

        deviceCombobox.setPreferredSize(new java.awt.Dimension(70, 21));
        jPanel2.add(deviceCombobox);
        deviceCombobox.setBounds(61, 13, 70, 21);

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setText("日期从:");
        jLabel2.setPreferredSize(new java.awt.Dimension(70, 15));
        jPanel2.add(jLabel2);
        jLabel2.setBounds(131, 16, 60, 15);

        startDateChooserField.setPreferredSize(new java.awt.Dimension(100, 21));
        jPanel2.add(startDateChooserField);
        startDateChooserField.setBounds(191, 13, 70, 21);

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel3.setText("到");
        jLabel3.setPreferredSize(new java.awt.Dimension(30, 15));
        jPanel2.add(jLabel3);
        jLabel3.setBounds(261, 16, 30, 15);

        endDateChooserField.setPreferredSize(new java.awt.Dimension(100, 21));
        jPanel2.add(endDateChooserField);
        endDateChooserField.setBounds(286, 13, 70, 21);

        jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel7.setText("通道号:");
        jLabel7.setPreferredSize(new java.awt.Dimension(110, 15));
        jPanel2.add(jLabel7);
        jLabel7.setBounds(484, 16, 60, 15);

        phoneTextField.setPreferredSize(new java.awt.Dimension(100, 21));
        jPanel2.add(phoneTextField);
        phoneTextField.setBounds(650, 13, 80, 21);

        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel4.setText("通话类型:");
        jLabel4.setPreferredSize(new java.awt.Dimension(70, 15));
        jPanel2.add(jLabel4);
        jLabel4.setBounds(131, 48, 70, 15);

        typeComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "所有记录", "已接电话", "未接电话" }));
        typeComboBox.setPreferredSize(new java.awt.Dimension(100, 21));
        jPanel2.add(typeComboBox);
        typeComboBox.setBounds(201, 45, 80, 21);

        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel5.setText("录音时长:");
        jLabel5.setPreferredSize(new java.awt.Dimension(80, 15));
        jPanel2.add(jLabel5);
        jLabel5.setBounds(291, 48, 70, 15);

        // IntegerOnly is installed as the document of the duration, partial-number and page
        // fields; the search and jump handlers parse these texts with Integer.valueOf.
        startsecondTextField.setDocument(new IntegerOnly());
        startsecondTextField.setPreferredSize(new java.awt.Dimension(40, 21));
        jPanel2.add(startsecondTextField);
        startsecondTextField.setBounds(361, 45, 30, 21);

        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel6.setText("到");
        jLabel6.setPreferredSize(new java.awt.Dimension(20, 15));
        jPanel2.add(jLabel6);
        jLabel6.setBounds(391, 48, 30, 15);

        endsecondTextField.setDocument(new IntegerOnly());
        endsecondTextField.setPreferredSize(new java.awt.Dimension(40, 21));
        jPanel2.add(endsecondTextField);
        endsecondTextField.setBounds(421, 45, 30, 21);

        jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel8.setText("秒");
        jLabel8.setPreferredSize(new java.awt.Dimension(20, 15));
        jPanel2.add(jLabel8);
        jLabel8.setBounds(451, 48, 30, 15);

        searchButton.setText("查询");
        searchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchButtonActionPerformed(evt);
            }
        });
        jPanel2.add(searchButton);
        searchButton.setBounds(530, 45, 57, 23);

        jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel10.setText("号码模糊:");
        jLabel10.setPreferredSize(new java.awt.Dimension(60, 15));
        jPanel2.add(jLabel10);
        jLabel10.setBounds(1, 48, 60, 15);

        phonePartTextField.setDocument(new IntegerOnly());
        phonePartTextField.setPreferredSize(new java.awt.Dimension(70, 21));
        jPanel2.add(phonePartTextField);
        phonePartTextField.setBounds(61, 45, 70, 21);

        clearButton.setText("清空");
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });
        jPanel2.add(clearButton);
        clearButton.setBounds(600, 45, 57, 23);
        // Sits to the right of the 通道号 label at x 484, while phoneTextField at x 650 follows the
        // 电话号码 label. On screen, the channel filter therefore feeds boxid and the telephone filter
        // feeds phone.
        jPanel2.add(boxidTextField);
        boxidTextField.setBounds(540, 13, 30, 21);

        jLabel11.setText("电话号码:");
        jPanel2.add(jLabel11);
        jLabel11.setBounds(590, 16, 60, 15);

        exportButton.setText("导出");
        exportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportButtonActionPerformed(evt);
            }
        });
        jPanel2.add(exportButton);
        exportButton.setBounds(670, 45, 60, 23);

        jLabel12.setText("精确时间开始:");
        jPanel2.add(jLabel12);
        jLabel12.setBounds(750, 16, 90, 15);
        jPanel2.add(starttimeTextField);
        starttimeTextField.setBounds(840, 13, 80, 21);

        jLabel13.setText("精确时间结束:");
        jPanel2.add(jLabel13);
        jLabel13.setBounds(750, 48, 90, 15);
        jPanel2.add(endtimeTextField);
        endtimeTextField.setBounds(840, 45, 80, 21);

        jLabel14.setText("分机备注:");
        jPanel2.add(jLabel14);
        jLabel14.setBounds(370, 16, 60, 15);
        jPanel2.add(phoneBackupTextField);
        phoneBackupTextField.setBounds(430, 13, 50, 21);

        getContentPane().add(jPanel2, java.awt.BorderLayout.NORTH);

        jPanel1.setPreferredSize(new java.awt.Dimension(700, 40));

        // Placeholder text, replaced by the record summary when pageButtonEnable runs in the
        // MainFrame constructor.
        pageLabel.setText("jLabel9");
        jPanel1.add(pageLabel);

        firstpageButton.setText("首页");
        firstpageButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                firstpageButtonActionPerformed(evt);
            }
        });
        jPanel1.add(firstpageButton);

        prevpageButton.setText("上页");
        prevpageButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                prevpageButtonActionPerformed(evt);
            }
        });
        jPanel1.add(prevpageButton);

        nextpageButton.setText("下页");
        nextpageButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextpageButtonActionPerformed(evt);
            }
        });
        jPanel1.add(nextpageButton);

        lastpageButton.setText("末页");
        lastpageButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lastpageButtonActionPerformed(evt);
            }
        });
        jPanel1.add(lastpageButton);

        pageTextField.setDocument(new IntegerOnly());
        pageTextField.setPreferredSize(new java.awt.Dimension(40, 21));
        jPanel1.add(pageTextField);

        jumpButton.setText("跳转");
        jumpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jumpButtonActionPerformed(evt);
            }
        });
        jPanel1.add(jumpButton);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        jScrollPane1.setBorder(javax.swing.BorderFactory.createCompoundBorder(new javax.swing.border.LineBorder(new java.awt.Color(236, 233, 216), 5, true), javax.swing.BorderFactory.createEtchedBorder()));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(740, 462));

        // Only clicks are handled; dataTableMouseClicked branches on the left and right buttons.
        dataTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                dataTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(dataTable);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // pack sizes the dialog from the preferred sizes, and the constructors read this size
        // afterwards to center the dialog.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    //查询时
    private void searchButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_searchButtonActionPerformed

    	// Every filter field is copied into the shared fields, so later paging reuses exactly
    	// these criteria even if the user edits the fields afterwards. Page is reset to 1, so a
    	// new search opens on the first page.
    	boxid=boxidTextField.getText();
    	phone=phoneTextField.getText();
        Page = 1;
        DateStart = startDateChooserField.getText();
        DateEnd = endDateChooserField.getText();
        number=deviceCombobox.getSelectedIndex();
		TimeStart = starttimeTextField.getText();
		TimeEnd=endtimeTextField.getText();
		phoneBackup=phoneBackupTextField.getText();
        //判断时间格式是否正确
		if(!checkTime(TimeStart)||!checkTime(TimeEnd)){
			JOptionPane.showMessageDialog(this, "精确时间格式：HH:MM:SS");
			return ;
		} 
        newPath = Path + "/voice";
        if (DateStart.equals("")) {
            DateStart = "20000000";
        } else {
            // Converts the chooser text to yyyyMMdd by dropping the separators at positions 4 and
            // 7, so YYYY-MM-DD becomes YYYYMMDD. Text shorter than 10 characters makes substring
            // throw.
            DateStart = DateStart.substring(0, 4) + DateStart.substring(5, 7) + DateStart.substring(8, 10);
        }
        if (DateEnd.equals("")) {
            DateEnd = "30000000";
        } else {
            DateEnd = DateEnd.substring(0, 4) + DateEnd.substring(5, 7) + DateEnd.substring(8, 10);
        }
        if (startsecondTextField.getText().equals("")) {
            startsecond = 0;
        } else {
            // Integer.valueOf throws NumberFormatException for a duration beyond the int range.
            startsecond = Integer.valueOf(startsecondTextField.getText());
        }
        if (endsecondTextField.getText().equals("")) {
            endsecond = 100000;
        } else {
            endsecond = Integer.valueOf(endsecondTextField.getText());
        }
        phonePart = phonePartTextField.getText();
        type = typeComboBox.getSelectedIndex();
        //合法性检查
        int si = Integer.valueOf(DateStart).intValue();
        int ei = Integer.valueOf(DateEnd).intValue();
        if (si > ei) {
            JOptionPane.showMessageDialog(this, "对不起,请输入正确的日期!");
        } else {
            // After loading, the table holds the totals for the whole result set. They are copied
            // back here because the paging handlers and pageButtonEnable rely on these fields.
            dataTable.loadTotalData(number,newPath, DateStart, DateEnd, Page, boxid, phone, startsecond, endsecond,  type, phonePart,TimeStart,TimeEnd,phoneBackup);
            Count = dataTable.getCount();
            TotalRecordLength = dataTable.getTotalRecordLength();
            TotalPage = dataTable.getTotalPage();
             pageButtonEnable();
           
        }
    }//GEN-LAST:event_searchButtonActionPerformed
    //首页
    private void firstpageButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_firstpageButtonActionPerformed
        // The paging handlers reload with the criteria stored by the last search or by showDialog.
        // Only Page changes; Count, TotalRecordLength and TotalPage are not read again.
        Page = 1;
        dataTable.loadTotalData(number,newPath, DateStart, DateEnd, Page, boxid, phone, startsecond, endsecond,  type, phonePart,TimeStart,TimeEnd,phoneBackup);
        pageButtonEnable();
    }//GEN-LAST:event_firstpageButtonActionPerformed
    //上页
    private void prevpageButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_prevpageButtonActionPerformed
        // Relies on pageButtonEnable having disabled this button at Page 1, which keeps the
        // decremented Page at 1 or above.
        Page--;
        dataTable.loadTotalData(number,newPath, DateStart, DateEnd, Page, boxid, phone, startsecond, endsecond,  type, phonePart,TimeStart,TimeEnd,phoneBackup);
        pageButtonEnable();
    }//GEN-LAST:event_prevpageButtonActionPerformed
    //末页
    private void lastpageButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lastpageButtonActionPerformed
        Page = TotalPage;
        dataTable.loadTotalData(number,newPath, DateStart, DateEnd, Page, boxid, phone, startsecond, endsecond,  type, phonePart,TimeStart,TimeEnd,phoneBackup);
        pageButtonEnable();
    }//GEN-LAST:event_lastpageButtonActionPerformed
    //下页
    private void nextpageButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nextpageButtonActionPerformed
        // Mirrors the previous-page handler: pageButtonEnable disables this button when Page
        // equals TotalPage.
        Page++;
        dataTable.loadTotalData(number,newPath, DateStart, DateEnd, Page, boxid, phone, startsecond, endsecond,  type, phonePart,TimeStart,TimeEnd,phoneBackup);
        pageButtonEnable();
    }//GEN-LAST:event_nextpageButtonActionPerformed
    //跳转
    private void jumpButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jumpButtonActionPerformed
        // Empty text only clears the field. A value above TotalPage or below 1 only shows a
        // message, and an in-range value becomes Page. With TotalPage 5, entering 7 shows a
        // warning and entering 3 loads page 3.
        if(pageTextField.getText().length()>0){
            int temppage=Integer.valueOf(pageTextField.getText());
                if (TotalPage < temppage) {
                    JOptionPane.showMessageDialog(null, "大于最大页数!");
                } else {
                    if (1 > temppage) {
                        JOptionPane.showMessageDialog(null, "小于最小页数!");
                    } else {
                        Page = temppage;
                        dataTable.loadTotalData(number,newPath, DateStart, DateEnd, Page, boxid, phone, startsecond, endsecond,  type, phonePart,TimeStart,TimeEnd,phoneBackup);
                    }
                }
                pageButtonEnable();
        }        
        // The field is cleared on every path, including after an out-of-range warning.
        pageTextField.setText("");
    }//GEN-LAST:event_jumpButtonActionPerformed

    //播放选中的录音
    private void playMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_playMenuActionPerformed

        // Column 9 holds the recording's local file path. The player executable at a fixed Windows
        // path is started as a separate process, with the file path quoted so spaces survive, and
        // a failure to start it is ignored.
        String filename = dataTable.getValueAt(dataTable.getSelectedRow(), 9).toString();
        String command = "\"C:\\Program Files\\Windows Media Player\\wmplayer\" \"" + filename + "\"";

        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
        }
    }//GEN-LAST:event_playMenuActionPerformed

    //多选另存为
    private void saveAsMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveAsMenuActionPerformed
               //另存为采用独立线程
                Thread t=new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // A single selected row goes to the single-row saveDataAs overload. Any
                        // other count, including none, goes to the array overload with true, the
                        // flag the number-keeping menus use; the 不显示号码 menus pass false instead.
                        int[] selection = dataTable.getSelectedRows();
                        if (selection.length == 1) {
                            dataTable.saveDataAs(selection[0]);
                        } else {
                            dataTable.saveDataAs(selection, true);
                        }
                    }
                });
                // start returns at once, and no result or error is reported back to the dialog
                // from here.
                t.start();
    }//GEN-LAST:event_saveAsMenuActionPerformed

//    单页另存为
    private void tableSaveAsMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tableSaveAsMenuActionPerformed

                Thread t=new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Builds the index array 0 to rowCount-1 so that every row the table
                        // currently holds is saved; 20 rows give {0, 1, ..., 19}.
                        int count=dataTable.getRowCount();
                        int[] rows=new int[count];
                        for(int i=0;i<count;i++){
                            rows[i]=i;
                        }
                        //另存为操作
                        dataTable.saveDataAs(rows,true);
                    }
                });
                t.start();
        
    }//GEN-LAST:event_tableSaveAsMenuActionPerformed

//   全部另存为
    private void allSaveAsMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_allSaveAsMenuActionPerformed

               //去进行另存为的动作,采用独立线程进行
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Saving beyond the loaded rows is left to saveAllDataAs; true matches the
                        // number-keeping 全部另存为 label.
                        dataTable.saveAllDataAs(true);
                    }
                });
                t.start();

    }//GEN-LAST:event_allSaveAsMenuActionPerformed

//点击table时的动作，左键为播放，右键为出现可操作页面
    private void dataTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_dataTableMouseClicked
        // A left click on column 9 plays the recording. When the local file is missing, it is
        // first downloaded from the device named in column 0.
        if (evt.getButton() == MouseEvent.BUTTON1) {
            int row = dataTable.rowAtPoint(evt.getPoint());
            int column = dataTable.columnAtPoint(evt.getPoint());
            //播放录音
            if (column == 9) {
                String filename = dataTable.getValueAt(row, 9).toString();
                File file = new File(filename);

                // An empty path means the row has no recording, so the click does nothing.
                if (!filename.equals("")) {
                    if (file.isFile()) {
                        String command = "\"C:\\Program Files\\Windows Media Player\\wmplayer\" \"" + filename + "\"";
                        Runtime runtime = Runtime.getRuntime();
                        try {
                            runtime.exec(command);
                        } catch (IOException e) {
                        }
                    } else {
                       //从第0列取得设备号
                        int deviceNumber=Integer.parseInt(dataTable.getValueAt(row, 0).toString());

                        // Device numbers start at 1 while the IpConfig list is zero-based, so
                        // device 3 reads list entry 2.
                        IpConfig ipConfig=new IpConfig();
                        ipConfig.GetConfig();
                        List<IpInfo> list=ipConfig.getList();
                        IpInfo ipInfo=list.get(deviceNumber - 1);
                        String ip=ipInfo.getIpAddress();
                        String ftppassword=ipInfo.getFtpPassword();
                        // A download is tried only when both the address and the FTP password are
                        // set; otherwise the user is asked to configure the device.
                        if(!(ip.equalsIgnoreCase("")||ftppassword.equalsIgnoreCase(""))){
                                    //去下载文件
                        FTPStatusFrame ftpStatusFrame=new FTPStatusFrame();

                        // Prints the relative remote part and the full local path to standard
                        // output.
                        System.out.println(filename.substring(filename.lastIndexOf("/") - 8));
                        System.out.println(filename);
                        // Logs in as the fixed user name user with the device's port and password.
                        // The status frame is shown before login, so progress and any failure text
                        // appear in it.
                        FtpUtil ftp=new FtpUtil(ip, ipInfo.getFtpPort(), "user",  ipInfo.getFtpPassword());
                        ftp.setFtpStatusFrame(ftpStatusFrame);
                        ftpStatusFrame.setVisible(true);
                        if(ftp.login()){
                           try {
                                // The remote file keeps the eight characters before the last "/"
                                // plus the file name under the device's voice folder. For
                                // "/base/voice2/ABCDEFGH/a.wav" it is remoteBaseDir + "ABCDEFGH/a.wav".
                                if (ftp.downloadOneFile(filename,FtpUtil.remoteBaseDir + filename.substring(filename.lastIndexOf("/") - 8))) {
                               // On success the connection is closed, the status frame hidden and
                               // the downloaded file played. The method then returns, which skips
                               // the failure steps below.
                               ftp.disconnect();

                                    ftpStatusFrame.setVisible(false);
                                     String command = "\"C:\\Program Files\\Windows Media Player\\wmplayer\" \"" + filename + "\"";
                                     Runtime runtime = Runtime.getRuntime();
                                     try {
                                        runtime.exec(command);
                                        } catch (IOException e) {
                                            }
                                    return;
                            }
                             } catch (Exception e) {
                                    
                                }
                            }
                         // Reached when the login fails, the download returns false or it throws.
                         // The exception is dropped, the connection closed, and the status frame
                         // stays visible with the failure text.
                         ftp.disconnect();
                         ftpStatusFrame.append("下载文件失败");
                        }else
                        {
                             JOptionPane.showMessageDialog(this, "请设置好相应设备的下载参数!");
                        }
                    }
                }
            }
        } else if (evt.getButton() == MouseEvent.BUTTON3) {
            // On a right click, an unselected row under the pointer becomes the only selection
            // before the popup opens. A click inside an existing selection keeps it, so multi-row
            // save-as and delete act on every selected row.
            int mouserow = dataTable.rowAtPoint(evt.getPoint());
            if (dataTable.isRowSelected(mouserow)) {
                tablePopupMenu.show(dataTable, evt.getX(), evt.getY());
            } else {
                dataTable.setRowSelectionInterval(mouserow, mouserow);
                tablePopupMenu.show(dataTable, evt.getX(), evt.getY());
            }

        }
    }//GEN-LAST:event_dataTableMouseClicked

    /**
     * Resets the filter inputs only; the table, the stored criteria and the page counters keep
     * their values until the next search. The exact-time and extension-note fields are left as
     * they are.
     */
    private void clearButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearButtonActionPerformed

        endDateChooserField.setText("");
        endsecondTextField.setText("");
        typeComboBox.setSelectedIndex(0);
        boxidTextField.setText("");
        phoneTextField.setText("");
        phonePartTextField.setText("");
        startDateChooserField.setText("");
        startsecondTextField.setText("");
        deviceCombobox.setSelectedIndex(0);
    }//GEN-LAST:event_clearButtonActionPerformed

    /**
     * Same threading as allSaveAsMenuActionPerformed; only the false flag differs.
     */
    private void noNameAllMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_noNameAllMenuActionPerformed
            //不带电话号码为文件名
                Thread t=new Thread(new Runnable() {

                    @Override
                    public void run() {
                        dataTable.saveAllDataAs(false);
                    }
                });
                t.start();
    }//GEN-LAST:event_noNameAllMenuActionPerformed

    /**
     * Same row-array construction as the per-page save with numbers, passing false instead of
     * true.
     */
    private void noNameSaveAsMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_noNameSaveAsMenuActionPerformed
               //不带电话号码为文件名
                Thread t=new Thread(new Runnable() {

                    @Override
                    public void run() {
                        int count=dataTable.getRowCount();
                        int[] rows=new int[count];
                        for(int i=0;i<count;i++){
                            rows[i]=i;
                        }
                        dataTable.saveDataAs(rows,false);
                    }
                });
                t.start();
    }//GEN-LAST:event_noNameSaveAsMenuActionPerformed

    /**
     * Row indices are captured once before the loop. Each row's folder is Path + "/voice" + the
     * column 0 device number, so Path /base and device 2 give /base/voice2. Columns 4, 6, 7 and 9
     * supply caller, callee, date and file name to deleteUTB. Afterwards the search is run again
     * from the current field values, which resets Page to 1 and follows any edits made to the
     * filters since the last search.
     */
    private void deleteMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteMenuActionPerformed
       //批量进行删除操作
        int[] selection = dataTable.getSelectedRows();
        for(int i=0;i<selection.length;i++){
            String deletePath=Path+"/voice"+dataTable.getValueAt(selection[i], 0);
            String caller=dataTable.getValueAt(selection[i], 4).toString();
            String callee=dataTable.getValueAt(selection[i], 6).toString();
            String date=dataTable.getValueAt(selection[i], 7).toString();
            String filename=dataTable.getValueAt(selection[i], 9).toString();
            //进行删除操作
            dataTable.deleteUTB(deletePath, caller, callee, date, filename);
        }
        //进行重新查询操作
        searchButton.doClick();

    }//GEN-LAST:event_deleteMenuActionPerformed
/**
 * 导出查询到的数据*/
    private void exportButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exportButtonActionPerformed

        // Writes the table's export rows and header to an .xls file. .xls is appended when the
        // chosen name lacks it, so both report and report.xls end up as report.xls.
        JFileChooser putinFileChooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter("资料(*.xls)", "xls");
        putinFileChooser.setFileFilter(filter);
        putinFileChooser.setDialogTitle("资料导出");
        int returnVal = putinFileChooser.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String file = putinFileChooser.getSelectedFile().toString();//获取文件名
            if (file.endsWith(".xls")) {
                //nothing to do
            } else {
                file = file + ".xls";
            }
            File xlsfile = new File(file);
            // A missing file is created first. Creation and write failures are only logged at
            // SEVERE, and no message is shown to the user.
            if (!xlsfile.exists()) {
                try {
                    xlsfile.createNewFile();
                } catch (IOException ex) {
                    Logger.getLogger(SearchDialog.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            WriteFile wf = new WriteFile();
            try {
                wf.writeFile(dataTable.getExcelList(), dataTable.getTablehead(),file);
            } catch (IOException ex) {
                Logger.getLogger(SearchDialog.class.getName()).log(Level.SEVERE, null, ex);
            } catch (WriteException ex) {
                Logger.getLogger(SearchDialog.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }//GEN-LAST:event_exportButtonActionPerformed
    //页码按钮设置
    public void pageButtonEnable() {
        // First and previous are enabled only off page 1, and next and last only off the last
        // page. With TotalPage 1 all four are disabled; on page 2 of 5 all four are enabled. The
        // label shows the record count, the total duration through StringFormat.SecToHour, and
        // Page/TotalPage.
        if (Page == 1) {//按钮操作

            prevpageButton.setEnabled(false);
            firstpageButton.setEnabled(false);
        } else {
            prevpageButton.setEnabled(true);
            firstpageButton.setEnabled(true);
        }
        if (Page == TotalPage) {
            lastpageButton.setEnabled(false);
            nextpageButton.setEnabled(false);

        } else {
            lastpageButton.setEnabled(true);
            nextpageButton.setEnabled(true);
        }
        pageLabel.setText("录音总数："+Count+" 条，录音总时间 ："+StringFormat.SecToHour(TotalRecordLength)+"， 共有 "+TotalPage+" 页("+Page+"/"+TotalPage+")");

    }
    
    //显示页面
    public void showDialog(String Path, String device, String date) {


            // Presets one device and one day. The characters of device from index 5 onward are
            // parsed as the combo index, so that suffix must be an in-range device number; a
            // suffix of 3 selects index 3.
            this.Path=Path;
            deviceCombobox.setSelectedIndex(Integer.valueOf(device.substring(5)));
            newPath = Path + "/voice";
            number=deviceCombobox.getSelectedIndex();
            // date must be an eight-digit yyyyMMdd string and serves as both bounds. It is written
            // back in dashed form to the date fields, so a later search, which drops the
            // characters at positions 4 and 7, restores the same value.
            DateStart = date;
            DateEnd = date;
            startsecond = 0;
            endsecond = 1000000;
            phonePart = "";
            type = 0;
            // Loads with the current Page, and with boxid, phone, the exact times and the
            // extension note kept from the last search, since this method does not reset them.
            dataTable.loadTotalData(number,newPath, DateStart, DateEnd, Page, boxid, phone, startsecond, endsecond,  type, phonePart,TimeStart,TimeEnd,phoneBackup);
            //获取日期
            String dateStart = DateStart.substring(0, 4) + "-" + DateStart.substring(4, 6) + "-" + DateStart.substring(6, 8);
            String dateEnd = DateEnd.substring(0, 4) + "-" + DateEnd.substring(4, 6) + "-" + DateEnd.substring(6, 8);
            endDateChooserField.setText(dateEnd);
            startDateChooserField.setText(dateStart);
            
            // As after a search, the totals are read after loading and before the button states
            // are refreshed.
            Count = dataTable.getCount();
            TotalRecordLength = dataTable.getTotalRecordLength();
            TotalPage = dataTable.getTotalPage();
            pageButtonEnable();
            
        // setVisible comes last; for a modal dialog it blocks until the dialog closes, so all
        // loading must finish before this call.
        this.setVisible(true);
    }

    //清空查询条件和查询结果
    public void clearData(){
            

        // Unlike the clear button, also empties the table and resets the counters to page 1 of 1,
        // so pageButtonEnable disables all paging buttons and the label shows zero records.
        endDateChooserField.setText("");
        endsecondTextField.setText("");
        typeComboBox.setSelectedIndex(0);
        boxidTextField.setText("");
        phoneTextField.setText("");
        phonePartTextField.setText("");
        startDateChooserField.setText("");
        startsecondTextField.setText("");
        deviceCombobox.setSelectedIndex(0);
        //清空结果集
        dataTable.clearData();
        Count = 0;
        TotalRecordLength = 0;
        Page = 1;
        TotalPage = 1;
        pageButtonEnable();
    }
    //将按钮监听绑定在回车的基础上
    private void addListener(){
        // Registers this dialog on the components whose Enter key should act. The boxid,
        // exact-time and extension-note fields are not registered, so Enter there has no effect
        // through this listener.
        pageTextField.addKeyListener(this);
        endDateChooserField.addKeyListener(this);
        endsecondTextField.addKeyListener(this);
        typeComboBox.addKeyListener(this);
        deviceCombobox.addKeyListener(this);
        phoneTextField.addKeyListener(this);
        phonePartTextField.addKeyListener(this);
        startDateChooserField.addKeyListener(this);
        startsecondTextField.addKeyListener(this);
    }
    /**
     * Typed and released events are ignored; only keyPressed acts.
     */
    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Enter in the page field simulates the jump button. Enter in any other registered
        // component simulates the search button, so the input goes through the same validation as
        // a click.
        if(e.getKeyCode()==KeyEvent.VK_ENTER){
            if(pageTextField.hasFocus()){
                //根据所在的控件，是模拟查询按钮点击还是跳转点击
                jumpButton.doClick();
            }else{
                searchButton.doClick();
            }
        }
    }

    @Override

    public void keyReleased(KeyEvent e) {
    }

    /**查询类包含变量 */
    private javax.swing.JMenuItem allSaveAsMenu;
    private javax.swing.JTextField boxidTextField;
    private javax.swing.JButton clearButton;
    /**
     * Provides page loading, the result totals, saving, deletion and the export rows for every
     * handler in this dialog.
     */
    private velrilin.main.DataTable dataTable;
    private javax.swing.JMenuItem deleteMenu;
    /**
     * Index 0 means all devices and index i means device i, as filled by initDeviceCombobox.
     */
    private javax.swing.JComboBox deviceCombobox;
    private elvenor.swing.DateChooserJTextField endDateChooserField;
    private javax.swing.JTextField endsecondTextField;
    private javax.swing.JTextField endtimeTextField;
    private javax.swing.JButton firstpageButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JComboBox typeComboBox;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel pageLabel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton lastpageButton;
    private javax.swing.JButton nextpageButton;
    private javax.swing.JMenuItem noNameAllMenu;
    private javax.swing.JMenuItem noNameSaveAsMenu;
    private javax.swing.JTextField pageTextField;
    private javax.swing.JTextField phoneBackupTextField;
    private javax.swing.JTextField phoneTextField;
    private javax.swing.JTextField phonePartTextField;
    private javax.swing.JMenuItem playMenu;
    private javax.swing.JButton prevpageButton;
    private javax.swing.JMenuItem saveAsMenu;
    private javax.swing.JButton searchButton;
    private elvenor.swing.DateChooserJTextField startDateChooserField;
    private javax.swing.JTextField startsecondTextField;
    private javax.swing.JTextField starttimeTextField;
    /**
     * Opened only from the right-click branch of dataTableMouseClicked, after the row under the
     * pointer has been selected.
     */
    private javax.swing.JPopupMenu tablePopupMenu;
    private javax.swing.JMenuItem tableSaveAsMenu;
    private javax.swing.JButton jumpButton;
    // End of variables declaration//GEN-END:variables

}
