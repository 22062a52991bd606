/*
 * Adapts a list of PhonePrama to a table by matching each column's header text against
 * PhonePrama.ColumnName. The superclass holds the list and the column names; getPropertyValueByCol
 * reads a property for display, and setValueAt parses the edited text back into the entry. Every
 * cell is editable.
 */
package velrilin.main;

import java.util.ArrayList;

public class PhonePramaTableModel extends SimpleTableModel
{

    public PhonePramaTableModel()
    {
        super();
    }

    public PhonePramaTableModel(ArrayList elist)
    {
        this();
        setList(elist);
    }

    public Object getPropertyValueByCol(Object p, int col)
    {
        // The property is chosen by header name, so the model's columns must have been set to
        // PhonePrama.ColumnName; otherwise no name matches and the cell is null.
        String colName = getColumnName(col);

        if (p instanceof PhonePrama)
        {
            PhonePrama app = (PhonePrama) p;
            if (colName.equals(PhonePrama.ColumnName[0]))
            {
                return app.getDeviceID();
            }
            else if (colName.equals(PhonePrama.ColumnName[1]))
            {
                return app.getPhyID();
            }
            else if (colName.equals(PhonePrama.ColumnName[2]))
            {
                return app.getPhoneNum();
            }
            else if (colName.equals(PhonePrama.ColumnName[3]))
            {
                return app.getPhoneName();
            }
        }

        // Rows that are not PhonePrama and unmatched columns show null.
        return null;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        String colName = getColumnName(columnIndex);
        Object p = getList(rowIndex);

        if (p instanceof PhonePrama)
        {
            PhonePrama app = (PhonePrama) p;
            if (colName.equals(PhonePrama.ColumnName[0]))
            {
                // Non-numeric text, e.g. "a", makes parseInt throw NumberFormatException, which
                // leaves the entry unchanged and reaches the caller.
                app.setDeviceID(Integer.parseInt(aValue.toString()));
            }
            if (colName.equals(PhonePrama.ColumnName[1]))
            {
                app.setPhyID(Integer.parseInt(aValue.toString()));
            }
            if (colName.equals(PhonePrama.ColumnName[2]))
            {
                app.setPhoneNum(aValue.toString());
            }
            if (colName.equals(PhonePrama.ColumnName[3]))
            {
                app.setPhoneName(aValue.toString());
            }

        }
    }

    /**
     * All cells are editable, including the two ids that equals uses.
     */
    public boolean isCellEditable(int row, int column)
    {
        return true;
    }
}
