package elvenor.swing;

import javax.swing.table.DefaultTableModel;

/**
 * Model of the calendar grid: one cell per day, blank cells null, none editable.
 */
class MyTableModel extends DefaultTableModel {

    public MyTableModel(String[][] days, String[] title) {
        super(days, title);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
