package org.norsavia.turbosql.modules.pg.app.sqlanalyzer;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.norsavia.turbosql.modules.pg.app.PostgreSQLDataObject;

/**
 * Table model of the SQL window: the rows of the last result, then any rows added since. Every
 * cell is editable; an edit records the row's original and changed data for the update.
 */
public class ResultsModel extends AbstractTableModel {

    String[] columnNames = new String[0];
    Object[] columnTypeArray = new Object[0];
    /** one Object[] a row, as shown */
    Vector dataRows = new Vector();
    int originalRowsCount = 0;
    OriginalRowsContainer originalRows = new OriginalRowsContainer();
    boolean dataChanged = false;

    /**
     * Shows a result; null empties the table. A new result starts with nothing recorded.
     */
    public void setResultSet(ResultSet results) throws SQLException {
	originalRows.removeAllElements();
	dataChanged = false;
	if (results == null) {
	    columnNames = new String[0];
	    columnTypeArray = new Object[0];
	    dataRows = new Vector();
	} else {
	    ResultSetMetaData metadata = results.getMetaData();
	    int columns = metadata.getColumnCount();
	    int[] columnTypes = new int[columns];
	    String[] columnTypeNames = new String[columns];
	    columnNames = new String[columns];
	    for (int i = 0; i < columns; i++) {
		columnNames[i] = metadata.getColumnName(i+1);
		columnTypes[i] = metadata.getColumnType(i+1);
		columnTypeNames[i] = metadata.getColumnTypeName(i+1);
	    }
	    columnTypeArray = PostgreSQLDataObject.processToColumnTypeArray(columnTypes, columnTypeNames);
	    dataRows = PostgreSQLDataObject.processToDataRows(results);
	}
	originalRowsCount = dataRows.size();
	fireTableStructureChanged();
    }

    public int getColumnCount() {
	return columnNames.length;
    }

    public int getRowCount() {
	return dataRows.size();
    }

    public String getColumnName(int column) {
	return columnNames[column];
    }

    public Class getColumnClass(int column) {
	return columnTypeArray[column].getClass();
    }

    public boolean isCellEditable(int row, int column) {
	return true;
    }

    public Object getValueAt(int row, int column) {
	return getRowDataAtIndex(row)[column];
    }

    public void setValueAt(Object value, int row, int column) {
	Object[] rowData = getRowDataAtIndex(row);
	originalRows.addRow(row, rowData);
	rowData[column] = value;
	dataChanged = true;
	fireTableCellUpdated(row, column);
    }

    public String[] getColumnNames() {
	return columnNames;
    }

    public boolean getDataChanged() {
	return dataChanged;
    }

    /**
     * The recorded rows, or null when nothing was changed.
     */
    public OriginalRowsContainer getOriginalRows() {
	return (originalRows.size() == 0) ? null : originalRows;
    }

    public int getOriginalRowsCount() {
	return originalRowsCount;
    }

    public int getCurrentRowsCount() {
	return dataRows.size();
    }

    public Object[] getRowDataAtIndex(int index) {
	return (Object[]) dataRows.get(index);
    }

    public void addNewRow() {
	dataRows.add(new Object[columnNames.length]);
	fireTableRowsInserted(dataRows.size() - 1, dataRows.size() - 1);
    }

}
