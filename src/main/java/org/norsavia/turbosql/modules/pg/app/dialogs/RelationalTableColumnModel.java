/*
 * Backs the column-definition grid with 256 RelationalTableColumnRowDataObject rows, each
 * answering for its own cell values, editability and extra properties by index. Cell calls and
 * property calls both fetch the row object by index and delegate to it, so the model holds no
 * per-cell state of its own. Only cell edits fire a change event; property writes are silent. When
 * the user confirms, the rows that report themselves changed are collected as the columns to
 * create.
 */
package org.norsavia.turbosql.modules.pg.app.dialogs;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/** Table model for the user defined table columns.
 * The model starts with 256 empty rows which the user edits.
 * It stores the changes, such as editing field names, etc. and
 * gives as output the rows that the user has changed.
 */
class RelationalTableColumnModel extends AbstractTableModel { 

    Vector dataRows;
    String[] columnNames;
    Object[] columnTypeArray;
    boolean dataChanged = false;

    public RelationalTableColumnModel(){
	dataRows = new Vector();
	columnNames = RelationalTableColumnRowDataObject.getColumnNames();
	columnTypeArray = RelationalTableColumnRowDataObject.getColumnTypeArray();

	// The row count is fixed here; no method of this model adds or removes rows, so a row index
	// stays valid for the property fields that refer to it.
	for ( int i = 0; i < 256; i++ ){
	    dataRows.add ( new RelationalTableColumnRowDataObject() );
	}

    }

    public int getColumnCount () {
	return columnNames.length;
    }

    public int getRowCount () {
	if ( dataRows == null ){
	    return 0;
	}
	return dataRows.size();
    }

    public Object getValueAt (int row, int column) {

	RelationalTableColumnRowDataObject relationalTableColumnRowDataObject =
	    (RelationalTableColumnRowDataObject) dataRows.get(row);

	return relationalTableColumnRowDataObject.getValueAt ( column );
    }

    public String getColumnName (int column) {
	// A null entry in the names array shows as "No Names" in the header.
	return (columnNames[column] == null)?"No Names":columnNames[column];
    }


    public void setValueAt (Object value, int row, int column) {
	dataChanged = true;
	RelationalTableColumnRowDataObject relationalTableColumnRowDataObject =
	    (RelationalTableColumnRowDataObject) dataRows.get(row);
	relationalTableColumnRowDataObject.setValueAt ( value, column );
	// The event covers only this row and reaches listeners such as TableAddFrame.tableChanged;
	// setPropertyValueAt fires no event, so its writes reach no listener.
	fireTableChanged(new TableModelEvent(this, row));
    }

    public boolean isCellEditable(int row, int column) {
	RelationalTableColumnRowDataObject relationalTableColumnRowDataObject =
	    (RelationalTableColumnRowDataObject) dataRows.get(row);
	return relationalTableColumnRowDataObject.isCellEditable ( column );
    }

    public boolean isPropertyCellEditable (int row, int propertyIndex) {
	RelationalTableColumnRowDataObject relationalTableColumnRowDataObject =
	    (RelationalTableColumnRowDataObject) dataRows.get(row);
	return relationalTableColumnRowDataObject.isPropertyCellEditable ( propertyIndex );
    }

    public Class getColumnClass (int c) {
    	// The class comes from a sample value's runtime class, so the sample, not a declared type,
    	// decides which JTable default renderer and editor the column gets.
    	return columnTypeArray[c].getClass();
    }

    public String[] getColumnNames(){
	return columnNames;
    }

    public Object getPropertyValueAt (int row, int propertyIndex) {
	
	RelationalTableColumnRowDataObject relationalTableColumnRowDataObject =
	    (RelationalTableColumnRowDataObject) dataRows.get(row);

	return relationalTableColumnRowDataObject.getPropertyValueAt ( propertyIndex );
    }

    public void setPropertyValueAt (Object value, int row, int propertyIndex) {
	RelationalTableColumnRowDataObject relationalTableColumnRowDataObject =
	    (RelationalTableColumnRowDataObject) dataRows.get(row);

	relationalTableColumnRowDataObject.setPropertyValueAt ( value, propertyIndex );
    }

    /**
     * Scans all rows in table order and keeps those whose isChanged is true; with no edited rows
     * the result is empty, which createTable turns into its "No columns to create table" message.
     */
    public Vector getModifiedDataRows () {
	Vector modifiedDataRows = new Vector();
	for ( int i = 0; i < dataRows.size(); i++ ){
	    RelationalTableColumnRowDataObject dataObject =
		(RelationalTableColumnRowDataObject) dataRows.get ( i );
	    if ( dataObject.isChanged() ){
		modifiedDataRows.add ( dataObject );
	    }
	}
	return modifiedDataRows;
    }
}
