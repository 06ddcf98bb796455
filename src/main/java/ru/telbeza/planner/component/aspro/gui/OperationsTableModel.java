/*
 * Keeps a one-column table of command strings in a Vector, with tsize as the row count, starting
 * with 20 empty editable rows under a translated header. The overrides read and write that Vector
 * instead of DefaultTableModel's own storage. addRow, insertRow and deleteRow change the Vector
 * and tsize together, and none of them calls a fireTable method.
 */
package ru.telbeza.planner.component.aspro.gui;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ru.telbeza.utils.Translator;

public class OperationsTableModel extends DefaultTableModel {
    private String col1name = null;
    private Vector columns1 = null;
    private int tsize = 20;

    public OperationsTableModel() {
        col1name = Translator.translate("ASPRO_HEADER_COMMANDS");
        loadData();
    }

    void loadData() {
        columns1 = new Vector();
        for (int i = 0; i < tsize; i++) {
            columns1.add("");
        }
    }

    public Class getColumnClass(int cindex) {
        return String.class;
    }

    public int getColumnCount() {
        return 1;
    }

    public String getColumnName(int cindex) {
        return cindex == 0 ? col1name : null;
    }

    public int getRowCount() {
        return tsize;
    }

    public Object getValueAt(int rindex, int cindex) {
        return cindex == 0 ? (String) columns1.elementAt(rindex) : null;
    }

    public boolean isCellEditable(int rindex, int cindex) {
        return true;
    }

    public void setValueAt(Object value, int rindex, int cindex) {
        if (cindex == 0) {
            columns1.setElementAt(value, rindex);
        }

    }

    public void addRow() {
        int rindex = this.getRowCount();

        if (columns1 == null) {
            columns1 = new Vector();
        }
        columns1.insertElementAt("", rindex);
        tsize++;
    }

    /**
     * Inserts an empty row before rindex. Only indices 0 to tsize-1 are accepted, so with 20 rows
     * insertRow(20) does nothing; addRow appends instead.
     */
    public void insertRow(int rindex) {
        if (rindex >= 0 && rindex < tsize) {
            columns1.insertElementAt("", rindex);
            tsize++;
        }
    }

    /**
     * Marks each listed row with the string "null", removes one marker for each match found in a
     * snapshot, then sets tsize to the new size. Example: rows a, b, c with indices {0, 2} leave
     * b, and tsize becomes 1.
     */
    public void deleteRow(int rindex[]) {
        if (rindex.length != 0) {

            // mark the rows to delete, then remove every marked row
            for (int i = 0; i < rindex.length; i++) {
                int rind = rindex[i];
                columns1.setElementAt("null", rind);
            }

            Vector<Object> columns1Copy = (Vector<Object>) columns1.clone();
            for (int i = 0; i < columns1Copy.size(); i++) {
                if (columns1Copy.elementAt(i).equals("null"))
                    columns1.removeElement("null");
            }
            tsize = columns1.size();
            columns1Copy = null;
        }
    }

}
