/*
 * Writes rows of tabular data into a new single-sheet Excel workbook through the jxl library, with
 * one method for each shape of input. outPutFile writes a merged title row, then a row with the
 * condition text and the export time, then a header row and one row per record. On an IO or jxl
 * failure it deletes the file and shows an error dialog. The three writeFile overloads put the
 * headers in row 0 and records from row 1, and pass failures to the caller. Each method creates
 * the file if it is absent, writes and closes the workbook, then shows a blocking completion
 * dialog with no parent window.
 */
package velrilin.main;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class WriteFile {

    /*
    功能描述：把一组数据写到Excel表格中
                         包含数据的集合list
                         头属性的集合columns
                         保存文件的路径（包含文件名）
                         标题title，条件condition
    返回类型：无
     */
    public void outPutFile(Vector list, Vector columns, String fileName, String title, String condition) {
        // Declared before the try so the finally block can close it whenever createWorkbook
        // succeeded, even if a later step throws.
        WritableWorkbook workbook = null;
        WritableSheet sheet;
        // Next sheet row to fill: title in row 0, condition and time in row 1, headers in row 2,
        // records from row 3.
        int row = 0;
        File file = null;

        try {
            file = new File(fileName);//创建文件
            if (!file.exists()) {
                file.createNewFile();
            }
            workbook = Workbook.createWorkbook(file);
            Iterator it = list.iterator();

            sheet = workbook.createSheet("报表", 0);
            //设置第一行
            sheet.mergeCells(0, row, columns.size() - 1, row);
            // The title goes in column 0, the first cell of the range merged just above, which
            // spans every column; with 6 columns that range is A1:F1, and the centred format
            // centres the title across it.
            Label nameLabel = new Label(0, row, title);
            WritableCellFormat cellFormat = new WritableCellFormat();
            cellFormat.setAlignment(Alignment.CENTRE);
            nameLabel.setCellFormat(cellFormat);
            sheet.addCell(nameLabel);
            row++;
            //设置第二行
            sheet.mergeCells(0, row, columns.size() / 2 - 1, row);
            sheet.mergeCells(columns.size() / 2 + 1, row, columns.size() - 1, row);
            // condition must not be null; an empty one leaves the left range blank.
            if (!condition.equals("")) {
                nameLabel = new Label(0, row, condition);
                sheet.addCell(nameLabel);
            }   
            // The time is the moment of export, written in the first cell of the right-hand range.
            nameLabel = new Label(columns.size() / 2 + 1, row, "报表创建时间:" +
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
            sheet.addCell(nameLabel);
            row++;

            //输出表头
            for (int i = 0; i < columns.size(); i++) {
                // Each entry of columns is cast to String, and the number of entries fixes how
                // many cells every row gets.
                nameLabel = new Label(i, row, (String) columns.get(i));
                sheet.addCell(nameLabel);
            }
            row++;
            //输出数据库内容
            while (it.hasNext()) {
                // Each record must be a Vector of Strings with at least columns.size() entries;
                // entries past that count are not written.
                Vector rowData = (Vector) it.next();
                for (int i = 0; i < columns.size(); i++) {
                    nameLabel = new Label(i, row, (String) rowData.get(i));
                    sheet.addCell(nameLabel);
                }
                row++;
            }

            workbook.write();
            workbook.close();
            JOptionPane.showMessageDialog(null, "数据导出完毕！");
        } catch (IOException ex) {
            // A failed export removes the partly written file, so no truncated workbook is left at
            // fileName.
            if (file.exists()) {
                file.delete();
            }
            JOptionPane.showMessageDialog(null, "数据导出出错！");
        } catch (WriteException ex) {
            if (file.exists()) {
                file.delete();
            }
            JOptionPane.showMessageDialog(null, "数据导出出错！");
        } finally {
            // Any exception while closing here is only printed to standard output and is not
            // passed on.
            try {
                if (workbook != null) {
                    workbook.close();
                }
            } catch (Exception e) {
                System.out.println("exception when closing Connection in finally");
            }
        }
    }

    /*
功能描述：把一组数据写到Excel表格中
包含数据的集合list
头属性的集合columns
保存文件的路径（包含文件名）
返回类型：无
     */
    public void writeFile(List list, List columns, String fileName) throws IOException, WriteException {
        WritableWorkbook workbook = null;
        WritableSheet sheet;
        // Row 0 holds the headers, so records start at row 1; unlike outPutFile there is no title
        // or time row.
        int row = 1;

        File file = new File(fileName);//创建文件
        if (!file.exists()) {
            file.createNewFile();
        }
        workbook = Workbook.createWorkbook(file);
        Iterator it = list.iterator();

        sheet = workbook.createSheet("报表", 0);
        //输出表头
        int size = columns.size();
        Label[] nameLabel = new Label[columns.size()];
        for (int i = 0; i < size; i++) {
            nameLabel[i] = new Label(i, 0, (String) columns.get(i));
            sheet.addCell(nameLabel[i]);
        }
        //输出数据库内容
        while (it.hasNext()) {
            Vector rowData = (Vector) it.next();
            for (int i = 0; i < size; i++) {
                nameLabel[i] = new Label(i, row, (String) rowData.get(i));
                sheet.addCell(nameLabel[i]);
            }
            row++;
        }

        workbook.write();
        workbook.close();
        JOptionPane.showMessageDialog(null, "数据导出完毕！");
        try {
            if (workbook != null) {
                workbook.close();
            }
        } catch (Exception e) {
            System.out.println("exception when closing Connection in finally");
        }
    }

    public void writeFile(ArrayList dataTable, String[] columns, String fileName) throws IOException, WriteException {
        WritableWorkbook workbook = null;
        WritableSheet sheet;
        int row = 1;

        File file = new File(fileName);//创建文件
        if (!file.exists()) {
            file.createNewFile();
        }
        workbook = Workbook.createWorkbook(file);

        sheet = workbook.createSheet("报表", 0);
        //输出表头
        int size = columns.length;
        Label[] nameLabel = new Label[size];
        for (int i = 0; i < size; i++) {
            nameLabel[i] = new Label(i, 0, columns[i]);
            sheet.addCell(nameLabel[i]);
        }
        //输出数据库内容
        for (int i = 0; i < dataTable.size(); i++) {
            // Each element must be an Object[] with at least columns.length entries; a null entry
            // gives an empty label and any other value uses toString, so an Integer 42 becomes
            // "42".
            Object[] TMessage = (Object[]) dataTable.get(i);
            for (int j = 0; j < size; j++) {
                nameLabel[j] = new Label(j, row, TMessage[j] == null ? null : TMessage[j].toString());
                sheet.addCell(nameLabel[j]);
            }
            row++;
        }
        workbook.write();
        workbook.close();
        JOptionPane.showMessageDialog(null, "数据导出完毕！");
        try {
            if (workbook != null) {
                workbook.close();
            }
        } catch (Exception e) {
            System.out.println("exception when closing Connection in finally");
        }
    }

    public void writeFile(DataTable dataTable, String[] columns, String fileName) throws IOException, WriteException {
        WritableWorkbook workbook = null;
        WritableSheet sheet;
        int row = 1;

        File file = new File(fileName);//创建文件
        if (!file.exists()) {
            file.createNewFile();
        }
        workbook = Workbook.createWorkbook(file);

        sheet = workbook.createSheet("报表", 0);
        //输出表头
        int size = columns.length;
        Label[] nameLabel = new Label[size];
        for (int i = 0; i < size; i++) {
            nameLabel[i] = new Label(i, 0, columns[i]);
            sheet.addCell(nameLabel[i]);
        }
        //输出数据库内容
        for (int i = 0; i < dataTable.getRowCount(); i++) {
            for (int j = 0; j < size; j++) {
                // Table row i goes to sheet row i + 1, below the headers, with each value
                // converted by toString.
                nameLabel[j] = new Label(j, row, dataTable.getValueAt(i, j).toString());
                sheet.addCell(nameLabel[j]);
            }
            row++;
        }
        workbook.write();
        workbook.close();
        JOptionPane.showMessageDialog(null, "数据导出完毕！");
        try {
            if (workbook != null) {
                workbook.close();
            }
        } catch (Exception e) {
            System.out.println("exception when closing Connection in finally");
        }
    }
}
