package org.norsavia.turbosql.modules.pg.app.dialogs;

/** One user defined table column: a row of RelationalTableColumnModel.
 * The grid cells are primary key, name, type, length and allow nulls;
 * the properties below the grid are default value, description and numeric precision.
 */
class RelationalTableColumnRowDataObject {

    private static final String[] columnNames = {"Primary Key", "Name", "Type", "Length", "Allow Nulls"};

    /**
     * One sample value a column; JTable picks each cell's renderer and editor from its class.
     */
    private static final Object[] columnTypeArray = {Boolean.FALSE, "", "", Integer.valueOf(0), Boolean.TRUE};

    private static final String[] supportedDataTypes = {
	"bool", "char", "varchar", "text", "int2", "int4", "int8", "float4", "float8",
	"numeric", "decimal", "date", "time", "timestamp"};

    private static final String[] unsupportedDataTypes = {
	"bytea", "money", "interval", "inet", "cidr", "macaddr", "bit", "varbit",
	"point", "line", "lseg", "box", "path", "polygon", "circle"};

    /** Types that take a length, written as type(length) or type(length, precision). */
    private static final String[] lengthDataTypes = {"char", "varchar", "numeric", "decimal"};

    /** Types that take a numeric precision besides the length. */
    private static final String[] precisionDataTypes = {"numeric", "decimal"};

    /** primary key, name, type, length, allow nulls */
    private Object[] values = {Boolean.FALSE, "", "", null, Boolean.TRUE};

    /** default value, description, numeric precision */
    private String[] properties = {"", "", ""};

    private boolean changed = false;

    public static String[] getColumnNames() {
	return columnNames;
    }

    public static Object[] getColumnTypeArray() {
	return columnTypeArray;
    }

    public static String[] getSupportedDataTypes() {
	return supportedDataTypes;
    }

    public static String[] getUnsupportedDataTypes() {
	return unsupportedDataTypes;
    }

    public Object getValueAt(int column) {
	return values[column];
    }

    public void setValueAt(Object value, int column) {
	values[column] = value;
	changed = true;
    }

    /**
     * Every cell is editable but the length, which only a type that takes one has.
     */
    public boolean isCellEditable(int column) {
	return (column == 3) ? isLengthEditable() : true;
    }

    public boolean isLengthEditable() {
	return isTypeIn(lengthDataTypes);
    }

    public Object getPropertyValueAt(int propertyIndex) {
	return properties[propertyIndex];
    }

    public void setPropertyValueAt(Object value, int propertyIndex) {
	properties[propertyIndex] = (String) value;
    }

    /**
     * The precision (index 2) is editable only for numeric and decimal.
     */
    public boolean isPropertyCellEditable(int propertyIndex) {
	return (propertyIndex == 2) ? isTypeIn(precisionDataTypes) : true;
    }

    /**
     * True once any grid cell of the row was set.
     */
    public boolean isChanged() {
	return changed;
    }

    private boolean isTypeIn(String[] dataTypes) {
	for (int i = 0; i < dataTypes.length; i++) {
	    if (dataTypes[i].equals(values[2])) return true;
	}
	return false;
    }
}
