package velrilin.main;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of row objects. The subclass maps a row object and a column to the
 * value shown in getPropertyValueByCol.
 */
public abstract class SimpleTableModel extends AbstractTableModel
{
    private String[] column = new String[0];
    private ArrayList list = new ArrayList();

    public abstract Object getPropertyValueByCol(Object p, int col);

    public void setColumn(String[] column)
    {
        this.column = column;
        fireTableStructureChanged();
    }

    /**
     * The list is kept, not copied, so adding and deleting rows changes the caller's list.
     */
    public void setList(ArrayList list)
    {
        this.list = list;
        fireTableDataChanged();
    }

    public Object getList(int row)
    {
        return list.get(row);
    }

    public void addList(Object p)
    {
        list.add(p);
        fireTableRowsInserted(list.size() - 1, list.size() - 1);
    }

    public void deleteList(int row)
    {
        list.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public int getRowCount()
    {
        return list.size();
    }

    public int getColumnCount()
    {
        return column.length;
    }

    @Override
    public String getColumnName(int col)
    {
        return column[col];
    }

    public Object getValueAt(int row, int col)
    {
        return getPropertyValueByCol(list.get(row), col);
    }
}
