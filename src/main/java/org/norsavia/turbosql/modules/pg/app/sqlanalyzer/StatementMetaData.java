package org.norsavia.turbosql.modules.pg.app.sqlanalyzer;

/**
 * What PostgreSQLDataObject.parseSQLStatement finds in a statement: the first table named after
 * FROM, and whether the result counts as updatable.
 */
public class StatementMetaData {

    private String tableName;
    private boolean updatable;

    public StatementMetaData(String tableName, boolean updatable) {
	this.tableName = tableName;
	this.updatable = updatable;
    }

    public String getTableName() {
	return tableName;
    }

}
