/*
 * Pops up a borderless month calendar that writes the chosen day into a JTextField in the form
 * year-MM-dd. buildDays lays out one month as a 6×7 grid of day strings. It also sets the year and
 * month spinners and records the current day's cell in x and y. init and change load that grid
 * into the table, and selectedCell highlights the recorded cell. Changing either spinner runs
 * stateChanged, which rebuilds the grid for the new month. Clicking a day fills the text field,
 * and a double click or loss of focus hides the dialog.
 */
package elvenor.swing;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class DateChooser extends JDialog implements ChangeListener, WindowFocusListener {

    /** 单例模式中唯一的实例 */
    private static DateChooser instance = null;

    /** 获取DateChooser实例 */
    public static DateChooser getInstance(int x, int y, JTextField txtInput) {
        // Only the first call builds the dialog, using the ownerless constructor. Later calls just
        // move it, so their txtInput argument is not used and setTxtInput is the way to point the
        // dialog at another field.
        if (instance == null) {
            instance = new DateChooser(x, y, txtInput);
        } else {
            instance.setLocation(x, y);
        }
        return instance;
    }

    /**
     * Modal and always on top, so showDialog(true) blocks the caller until the dialog is hidden.
     * No size is set here. If jbInit throws, the trace is printed and txtInput is left unset.
     */
    public DateChooser(Window owner, JTextField txtInput) {
        super(owner);
        this.setModal(true);
        this.setAlwaysOnTop(true);
        try {
            jbInit();
            this.txtInput = txtInput;
            setVisible(false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Ownerless and not modal. The fixed 230×192 size holds the components that jbInit places with
     * absolute bounds.
     */
    public DateChooser(int x, int y, JTextField txtInput) {
        try {
            jbInit();
            this.txtInput = txtInput;
            setBounds(x, y, 230, 192);
            setLocation(x, y);
            setVisible(false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    /**
     * x and y are the 1-based row and column of the current day's cell; buildDays sets them and
     * selectedCell reads them. today is the day of month last shown.
     */
    int x = 0;
    int y = 0;
    int today = 0;
    /**
     * Field initialisers run before either constructor's body, so these components already exist
     * when jbInit uses them, even though they are declared below the constructors.
     */
    JPanel jPanel1 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JSpinner sprYYYY = new JSpinner();
    JLabel jLabel2 = new JLabel();
    JSpinner sprMM = new JSpinner();
    JTable dateList = null;
    MyTableModel dtm;
    /**
     * Column names handed to MyTableModel. They start on Sunday, the same order as the header
     * labels and as Calendar.DAY_OF_WEEK, where Sunday is 1.
     */
    final String title[] = {"日", "一", "二", "三", "四", "五", "六"};
    JPanel jPanel2 = new JPanel();
    JLabel jLabel3 = new JLabel();
    JLabel jLabel4 = new JLabel();
    GridLayout gridLayout1 = new GridLayout();
    JLabel jLabel5 = new JLabel();
    JLabel jLabel6 = new JLabel();
    JLabel jLabel7 = new JLabel();
    JLabel jLabel8 = new JLabel();
    JLabel jLabel9 = new JLabel();
    FlowLayout flowLayout1 = new FlowLayout();
    private JTextField txtInput;

    /**
     * The content pane uses a null layout, so each piece is placed by its Rectangle: the weekday
     * header at y 7, the 6-row table (6 × 20 px = 120 high) at y 34, and the spinner bar at y 155.
     */
    private void jbInit() throws Exception {
        this.addWindowFocusListener(this);
        this.setUndecorated(true);
        dateList = new JTable();
        jLabel1.setText("年：");
        jLabel2.setText("月：");
        dateList.setAutoscrolls(false);
        dateList.setBorder(BorderFactory.createLineBorder(Color.black));
        dateList.setRequestFocusEnabled(false);
        dateList.setRowHeight(20);
        dateList.setBounds(new Rectangle(6, 34, 217, 120));
        jPanel2.setBorder(BorderFactory.createLineBorder(Color.black));
        jPanel2.setBounds(new Rectangle(6, 7, 217, 27));
        jPanel2.setLayout(gridLayout1);
        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setText("日");
        jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel4.setText("一");
        gridLayout1.setColumns(7);
        jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel5.setText("二");
        jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel6.setText("三");
        jLabel7.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel7.setText("四");
        jLabel8.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel8.setText("五");
        jLabel9.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel9.setText("六");
        this.getContentPane().setLayout(null);
        jPanel1.setBounds(new Rectangle(6, 155, 217, 30));
        jPanel1.setLayout(flowLayout1);
        this.getContentPane().setBackground(SystemColor.inactiveCaption);
        jPanel1.add(jLabel1, null);
        jPanel1.add(sprYYYY, null);
        jPanel1.add(jLabel2, null);
        jPanel1.add(sprMM, null);
        this.getContentPane().add(dateList, null);
        this.getContentPane().add(jPanel2, null);
        jPanel2.add(jLabel3, null);
        jPanel2.add(jLabel4, null);
        jPanel2.add(jLabel5, null);
        jPanel2.add(jLabel6, null);
        jPanel2.add(jLabel7, null);
        jPanel2.add(jLabel8, null);
        jPanel2.add(jLabel9, null);
        dateList.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Cells that buildDays left unfilled hold null, so a click before the first day or
                // after the last writes nothing. Month and day are zero-padded to two digits, so
                // month 3 and day 7 give year-03-07. The year is written exactly as the spinner
                // shows it.
                Object value = dateList.getValueAt(dateList.getSelectedRow(), dateList.getSelectedColumn());
                if (value != null) {
                    String MM = sprMM.getValue().toString();
                    String dd = value.toString();
                    if (MM.length() == 1) {
                        MM = "0" + MM;
                    }
                    if (dd.length() == 1) {
                        dd = "0" + dd;
                    }
                    txtInput.setText(sprYYYY.getValue() + "-" + MM + "-" + dd);
                }
                // A single click only fills the field; a double click on a day also hides the
                // dialog.
                if (e.getClickCount() == 2 && value != null) {
                    showDialog(false);
                }
            }
        });
        dateList.setRowSelectionAllowed(true);
        dateList.setColumnSelectionAllowed(true);
        this.getContentPane().add(jPanel1, null);
        // init runs before the change listeners are added. buildDays sets both spinners, and with
        // listeners attached that would trigger stateChanged while the first grid is still being
        // built.
        init();
        sprMM.addChangeListener(this);
        sprYYYY.addChangeListener(this);
    }

    private void change(Object yyyy, Object mm) {
        try {
            // SimpleDateFormat is lenient and would roll a day past the month's end over into the
            // next month, so such a day is taken as the month's last, e.g. 2023-2-31 as 2023-2-28.
            int last = new GregorianCalendar(Integer.parseInt(yyyy + ""), Integer.parseInt(mm + "") - 1, 1)
                    .getActualMaximum(Calendar.DAY_OF_MONTH);
            // Passing the current day number, clamped to the new month's length, makes buildDays
            // set x and y to that day in the new month, and selectedCell then highlights it. Any
            // exception in this sequence is swallowed.
            dtm = new MyTableModel(buildDays(yyyy + "-" + mm + "-" + Math.min(today, last)), title);
            dateList.setModel(dtm);
            selectedCell(x, y);
        } catch (Exception e) {
        }
    }

    /**
     * 选中当前日期
     * @param row int
     * @param col int
     */
    private void selectedCell(int row, int col) {
        // Converts the 1-based x and y from buildDays to the table's 0-based indices. Because both
        // row and column selection are allowed, the two intervals highlight exactly one cell.
        row--;
        col--;
        dateList.setRowSelectionInterval(row, row);
        dateList.setColumnSelectionInterval(col, col);
    }

    private void init() {
        try {
            // Shows the month of the current system date with today selected.
            dtm = new MyTableModel(buildDays(), title);
            dateList.setModel(dtm);
            selectedCell(x, y);
        } catch (Exception e) {
        }
    }

    /** 根据当前系统日期构建日期数组 */
    private String[][] buildDays() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar d = Calendar.getInstance();
        return buildDays(format.format(d.getTime()));
    }

    /**
     * 根据一个指定日期构建日期数组
     * @param dateText 标准日期格式:yyyy-MM-dd
     * @return 某一月份的日历数组
     */
    private String[][] buildDays(String dateText) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar d = Calendar.getInstance();
        d.setTime(format.parse(dateText));
        // Sets both spinners from the parsed date. With the default number model, setting a value
        // fires stateChanged only when the value actually differs from the current one.
        sprYYYY.setValue(d.get(Calendar.YEAR));
        sprMM.setValue(d.get(Calendar.MONTH) + 1);
        today = d.get(Calendar.DATE);
        d.set(Calendar.DAY_OF_MONTH, 1);
        // Weekday of the 1st, from Sunday = 1 to Saturday = 7. This is also its 1-based column,
        // since the grid starts on Sunday.
        int ww = d.get(Calendar.DAY_OF_WEEK);
        d.set(Calendar.DAY_OF_MONTH, today);
        int dd = d.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[][] mydate = new String[6][7];
        int tmp = 0;
        int n = 1;
        boolean flag = true;
        // tmp counts cells from 1 and days start at cell ww, so the cells before it stay null.
        // Example: if the 1st falls on a Wednesday (ww 4) in a 31-day month, days 1–4 go in row 0,
        // columns 3–6, and day 15 lands at row 2, column 3, giving x 3 and y 4. Six rows always
        // suffice, because at most 6 blanks plus 31 days fill 37 of 42 cells. The flag ends both
        // loops after the last day.
        for (int i = 0; i < 6 && flag; i++) {
            for (int j = 1; j <= 7; j++) {
                if (++tmp >= ww) {
                    if (n == today) {
                        y = j;
                        x = i + 1;
                    }
                    mydate[i][j - 1] = String.valueOf(n);
                    if (++n > dd) {
                        flag = false;
                        break;
                    }
                }
            }
        }
        return mydate;

    }

    /**
     * 监听器
     */
    public void stateChanged(ChangeEvent e) {
        JSpinner o = (JSpinner) e.getSource();
        // Any source other than the year spinner is the month spinner. Its value wraps 0 to 12 and
        // 13 to 1 while the year stays the same. Setting the wrapped value fires this method again
        // before the rebuild below.
        if (!o.equals(sprYYYY)) {
            int value = Integer.parseInt(String.valueOf(sprMM.getValue()));
            if (value < 1) {
                sprMM.setValue(12);
            }
            if (value > 12) {
                sprMM.setValue(1);
            }
        }
        change(sprYYYY.getValue(), sprMM.getValue());
    }

    /**
     * 隐藏或显示日历窗体
     * @param showOrhide true是显示
     */
    public void showDialog(boolean showOrhide) {
        // With the modal constructor, showing blocks until the dialog is hidden by a double click
        // or by losing focus.
        setVisible(showOrhide);
    }

    public void setTxtInput(JTextField txtInput) {
        this.txtInput = txtInput;
    }

    public JTextField getTxtInput() {
        return txtInput;
    }

    public void windowGainedFocus(WindowEvent e) {
    }

    public void windowLostFocus(WindowEvent e) {
        // Hides the dialog whenever another window takes focus, so clicking outside it dismisses
        // it.
        this.setVisible(false);
    }
}
