package org.norsavia.turbosql.modules.pg.app.sqlanalyzer;

/**
 * One row of data, one element a column.
 */
public class RowBean {

    private Object[] rowData;

    public RowBean(Object[] rowData) {
	this.rowData = rowData;
    }

    public Object[] getRowData() {
	return rowData;
    }

}
