/*
 * Serves a Swing tree browser for PostgreSQL. It fills server, Databases, database, Tables and
 * table nodes from the pg_database catalog and JDBC table metadata, picks the popup action names
 * for a selected node by its user object's type, and carries out the chosen action with a dialog,
 * an SQL window or a DDL statement. The DDL and property helpers each open their own connection
 * from the server node's host, port and credentials and close it when done. The DDL helpers return
 * the SQLException message, or an empty string for success, and performAction turns that into an
 * error dialog or a tree refresh through the listener it was given. For data editing,
 * processToDataRows turns a ResultSet into Object[] rows, and the getPreparedStatementFor helpers
 * build parameterised UPDATE, INSERT and DELETE statements from a row's original and edited
 * values.
 */
package org.norsavia.turbosql.modules.pg.app;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.norsavia.turbosql.modules.pg.app.dialogs.DatabaseAddPane;
import org.norsavia.turbosql.modules.pg.app.dialogs.TableAddFrame;
import org.norsavia.turbosql.modules.pg.app.sqlanalyzer.InteractiveSQL;
import org.norsavia.turbosql.modules.pg.app.sqlanalyzer.StatementMetaData;

/**
 * All fields and methods are static, so calls share nothing but constants. The tree helpers rely
 * on the node shape built by buildServerNode: a server node's child is the Databases list, whose
 * children are database nodes, each with one Tables list holding table leaves. performAction and
 * getNodePropertyInHTML climb that shape with fixed numbers of getParent calls.
 */
public class PostgreSQLDataObject implements DatabaseDataObjectInterface {

    // catalog queries for PostgreSQL
   private static final String QUOTE = "\"";
    /**
     * getDatabaseNames reads the database name from the column datname, by name.
     */
    private static final String SQL_GET_DATABASES = "SELECT oid, *, pg_encoding_to_char(encoding) AS serverencoding, pg_get_userbyid(datdba) AS datowner FROM pg_database";
    /**
     * Like many catalog queries here, it selects now() AS ts, so every row carries the server time
     * at which it was read, followed by the oid and the catalog columns.
     */
    private static final String SQL_GET_LANGUAGES = "SELECT now() AS ts, oid, * FROM pg_language";
    /**
     * Users and groups are read as whole rows from pg_user and pg_group, with no timestamp or oid
     * column added.
     */
    private static final String SQL_GET_USERS = "SELECT * FROM pg_user";
    private static final String SQL_GET_GROUPS = "SELECT * FROM pg_group";
    /**
     * Sequences are pg_class rows with relkind 'S'; pg_get_userbyid turns the owner id into a
     * name, returned as seqowner.
     */
    private static final String SQL_GET_SEQUENCES = "SELECT now() AS ts, oid, relname, pg_get_userbyid(relowner) AS seqowner, relacl FROM pg_class WHERE relkind = 'S'";
    /**
     * A relation counts as a view when its relkind is 'v', or when it has rules and at least one
     * pg_rewrite row for it has ev_type '1'. pg_get_viewdef supplies the definition text and is
     * looked up by relation name.
     */
    private static final String SQL_GET_VIEWS = "SELECT now() AS ts, c.oid, c.relname, pg_get_userbyid(c.relowner) AS viewowner, c.relacl, pg_get_viewdef(c.relname) AS definition FROM pg_class c WHERE ((c.relhasrules AND (EXISTS (SELECT r.rulename FROM pg_rewrite r WHERE ((r.ev_class = c.oid) AND (bpchar(r.ev_type) = '1'::bpchar))))) OR (c.relkind = 'v'::\"char\"))";
    /**
     * Keeps pg_type rows whose typrelid is 0. The 7_3 variant keeps typtype 'b' instead, and
     * SQL_GET_DOMAINS keeps typtype 'd'; each adds the owner name from pg_get_userbyid.
     */
    private static final String SQL_GET_TYPES7_1 = "SELECT now() AS ts, oid, *, pg_get_userbyid(typowner) as typeowner FROM pg_type WHERE typrelid = 0";
    private static final String SQL_GET_TYPES7_3 = "SELECT now() AS ts, oid, *, pg_get_userbyid(typowner) as typeowner FROM pg_type WHERE typtype = 'b'"; // base types only
    private static final String SQL_GET_DOMAINS = "SELECT now() AS ts, oid, *, pg_get_userbyid(typowner) as domainowner FROM pg_type WHERE typtype = 'd'";
    /**
     * Functions and operators are read whole from pg_proc and pg_operator, with the owner's name
     * added as funcowner or opowner.
     */
    private static final String SQL_GET_FUNCTIONS = "SELECT now() AS ts, oid, *, pg_get_userbyid(proowner) as funcowner FROM pg_proc";
    private static final String SQL_GET_OPERATORS = "SELECT now() AS ts, oid, *, pg_get_userbyid(oprowner) as opowner FROM pg_operator";
    /**
     * Rules come with their text from pg_get_ruledef, which is called with the rule name.
     */
    private static final String SQL_GET_RULES = "SELECT now() AS ts, oid, rulename, pg_get_ruledef(rulename) as definition FROM pg_rewrite";
    /**
     * Only triggers with tgisconstraint FALSE are listed, joined to pg_proc on tgfoid so that each
     * row names its trigger function; SQL_GET_FOREIGN_KEYS reads the constraint triggers instead.
     */
    private static final String SQL_GET_TRIGGERS = "SELECT now() AS ts, t.oid, tgname, proname, tgargs, tgtype FROM pg_trigger t, pg_proc p WHERE t.tgfoid = p.oid AND tgisconstraint = FALSE";
    /**
     * Tables are pg_class rows with relkind 'r' or 's'; the 7_2 variant returns the same columns
     * plus relhasoids.
     */
    private static final String SQL_GET_TABLES7_1 = "SELECT now() AS ts, oid, relname, pg_get_userbyid(relowner) as tableowner, relacl FROM pg_class WHERE ((relkind = 'r') OR (relkind = 's'))";
    private static final String SQL_GET_TABLES7_2 = "SELECT now() AS ts, oid, relname, pg_get_userbyid(relowner) as tableowner, relacl, relhasoids FROM pg_class WHERE ((relkind = 'r') OR (relkind = 's'))";
    /**
     * The length column folds three cases. A variable-length column (attlen -1) with atttypmod -1
     * gives 0. A variable-length bpchar, char or varchar gives atttypmod minus 4, so an atttypmod
     * of 24 gives 20. Any other variable-length type gives atttypmod unchanged, and a fixed-length
     * type gives attlen. The default column is adsrc from pg_attrdef. The primarykey column is
     * indisprimary of an index on the same table that has a column of this name, with one row
     * taken by LIMIT 1.
     */
    private static final String SQL_GET_COLUMNS7_1
        = "SELECT a.oid, a.attname, a.attnum, t.typname, "
        + "CASE WHEN ((a.attlen = -1) AND ((a.atttypmod)::int4 = (-1)::int4)) THEN (0)::int4 ELSE "
        + "CASE WHEN a.attlen = -1 THEN "
        + "CASE WHEN ((t.typname = 'bpchar') OR (t.typname = 'char') OR (t.typname = 'varchar')) THEN (a.atttypmod -4)::int4 "
        + "ELSE (a.atttypmod)::int4 END ELSE (a.attlen)::int4 END END AS length, "
        + "a.attnotnull, "
        + "(SELECT adsrc FROM pg_attrdef d WHERE d.adrelid = a.attrelid AND d.adnum = a.attnum) AS default, "
        + "(SELECT indisprimary FROM pg_index i, pg_class ic, pg_attribute ia "
        + " WHERE i.indrelid = a.attrelid AND i.indexrelid = ic.oid AND ic.oid = ia.attrelid "
        + "AND ia.attname = a.attname LIMIT 1) AS primarykey "
        + "FROM pg_attribute a, pg_type t WHERE a.atttypid = t.oid";

    /**
     * Uses the same join and computed columns as SQL_GET_COLUMNS7_1, except that the oid column is
     * the constant 0::oid instead of a.oid, so both return the same column list.
     */
    private static final String SQL_GET_COLUMNS7_2
        = "SELECT 0::oid AS oid, a.attname, a.attnum, t.typname, "
        + "CASE WHEN ((a.attlen = -1) AND ((a.atttypmod)::int4 = (-1)::int4)) THEN (0)::int4 ELSE "
        + "CASE WHEN a.attlen = -1 THEN "
        + "CASE WHEN ((t.typname = 'bpchar') OR (t.typname = 'char') OR (t.typname = 'varchar')) THEN (a.atttypmod -4)::int4 "
        + "ELSE (a.atttypmod)::int4 END ELSE (a.attlen)::int4 END END AS length, "
        + "a.attnotnull, "
        + "(SELECT adsrc FROM pg_attrdef d WHERE d.adrelid = a.attrelid AND d.adnum = a.attnum) AS default, "
        + "(SELECT indisprimary FROM pg_index i, pg_class ic, pg_attribute ia "
        + " WHERE i.indrelid = a.attrelid AND i.indexrelid = ic.oid AND ic.oid = ia.attrelid "
        + "AND ia.attname = a.attname LIMIT 1) AS primarykey "
        + "FROM pg_attribute a, pg_type t WHERE a.atttypid = t.oid";

    /**
     * Each index comes with its unique and primary flags and its CREATE INDEX text from
     * pg_get_indexdef.
     */
    private static final String SQL_GET_INDEXES = "SELECT now() AS ts, i.oid, i.relname, x.indisunique, x.indisprimary, pg_get_indexdef(i.oid) AS definition FROM pg_index x, pg_class i WHERE i.oid = x.indexrelid";
    private static final String SQL_GET_INDEX_COLUMNS = "SELECT attname FROM pg_attribute";
    /**
     * Drops a check when a parent table, found through pg_inherits, has a check with the same
     * source and either the same name or a name that also starts with '$'. A check copied down
     * from a parent is therefore listed only on that parent.
     */
    private static final String SQL_GET_CHECKS = "SELECT rcname, rcsrc FROM pg_relcheck "
        + "WHERE NOT EXISTS "
	+ "(SELECT * FROM pg_relcheck AS c, pg_inherits AS i "
	+ "WHERE i.inhrelid = pg_relcheck.rcrelid AND (c.rcname = pg_relcheck.rcname OR (c.rcname[0] = '$' AND pg_relcheck.rcname[0] = '$')) "
	+ "AND c.rcsrc = pg_relcheck.rcsrc AND  c.rcrelid = i.inhparent)";
    /**
     * Returns the name of each relation that is a parent in pg_inherits; with no DISTINCT, a
     * parent with several children appears once per child row.
     */
    private static final String SQL_GET_INHERITED_TABLES = "SELECT c.relname FROM pg_class c, pg_inherits i WHERE c.oid = i.inhparent";
    /**
     * Aggregates come with the owner name, the transition and final functions, the base,
     * transition and final types, and the initial value.
     */
    private static final String SQL_GET_AGGREGATES = "SELECT now() AS ts, oid, aggname, pg_get_userbyid(aggowner) AS owner, aggtransfn, aggfinalfn, aggbasetype, aggtranstype, aggfinaltype, agginitval FROM pg_aggregate";
    /**
     * Selects constraint triggers with tgtype 21, with their argument count, the tgargs bytes and
     * the two deferral flags; no timestamp column is selected.
     */
    private static final String SQL_GET_FOREIGN_KEYS = "SELECT oid, tgrelid, tgconstrname, tgnargs, tgargs, tgdeferrable, tginitdeferred FROM pg_trigger WHERE tgisconstraint = TRUE AND tgtype = 21";

    /**
     * Four statements in one string, each ending in a semicolon: the log table, whose timestamp
     * and user default to now() and current_user; a GRANT of SELECT and INSERT to PUBLIC; a table
     * comment; and an index over six of its columns.
     */
    private static final String SQL_CREATE_REVLOG =
        "CREATE TABLE pgadmin_rclog"
        + "(rc_timestamp timestamp DEFAULT now(), rc_user name DEFAULT current_user, rc_action varchar(1)"
        + ", rc_type varchar(32), rc_identifier varchar(256)"
        + ", rc_oid oid, rc_table varchar(64), rc_version int4"
        + ", rc_definition text, rc_comment text);"
        + " GRANT SELECT, INSERT ON pgadmin_rclog TO PUBLIC;"
        + " COMMENT ON TABLE pgadmin_rclog IS 'pgAdmin II Revision Log';"
        + " CREATE INDEX pgadmin_rclog_idx ON pgadmin_rclog (rc_action, rc_type"
        + ", rc_identifier, rc_table, rc_oid, rc_version);";
    private static final String SQL_DROP_REVLOG = "DROP TABLE pgadmin_rclog;";
    /**
     * DISTINCT ON keeps the first row of each (rc_type, rc_identifier) group, and ORDER BY
     * rc_version DESC makes that first row the one with the highest version, so one latest entry
     * per object is returned.
     */
    private static final String SQL_GRAVEYARD = "SELECT DISTINCT ON (rc_type, rc_identifier) * FROM pgadmin_rclog ORDER BY rc_type, rc_identifier, rc_version DESC";

    /**
     * getConnection loads every class named here with Class.forName before connecting. A class
     * that cannot be found is printed and skipped, and the missing driver then shows up as a
     * DriverManager failure.
     */
    private static final String[] drivers = {"org.postgresql.Driver"};

    /**
     * The driver class name handed to each InteractiveSQL window that performAction opens.
     */
    private static final String defaultDriver = "org.postgresql.Driver";

    // jdbc:postgresql://" + serverIP + ":" + serverPort + "/" + dbName
    private static final String dbProtocol = "jdbc:postgresql://";

    // shown by the property and DDL helpers when getConnection returns null
    private static final String connectionFailedMessage = "Connection failed. Check that the hostname, port, user ID and password are correct, and that the server is running.";

    // popup menu action names for each kind of tree node
    private static final String defaultActionList_default = "no action";
    /**
     * Returned by both popup list helpers when the node object matches none of their types.
     */
    private static final String[] defaultActionList = {defaultActionList_default};

    private static final String serverNodeActionList_propertiesAction = "Do Nothing";
    /**
     * The list for a single server node; performAction has no branch that acts on server nodes,
     * whatever action name it receives.
     */
    private static final String[] serverNodeActionList = {serverNodeActionList_propertiesAction};

    private static final String serverMultipleNodeActionList_disconnectAction = "disconnect";
    private static final String serverMultipleNodeActionList_propertiesAction = "Properties";
    /**
     * Returned by getPopupMenuMultipleNodeActionList when the first selected node is a server.
     */
    private static final String[] serverMultipleNodeActionList = {serverMultipleNodeActionList_disconnectAction};

    /**
     * performAction dispatches by comparing actionName with these constants through equals, so the
     * text is also the key. A Databases-list action runs only if the received name equals
     * databaseListNodeActionList_addAction exactly.
     */
    private static final String databaseListNodeActionList_addAction = "add Database";
    private static final String databaseListNodeActionList_propertiesAction = "properties";
    private static final String[] databaseListNodeActionList = {databaseListNodeActionList_addAction};

    private static final String databaseListMultipleNodeActionList_propertiesAction = "Do Nothing";
    private static final String[] databaseListMultipleNodeActionList = {databaseListMultipleNodeActionList_propertiesAction};

    /**
     * This text equals databaseListNodeActionList_addAction, and performAction checks this
     * constant in its database branch, where it opens the same DatabaseAddPane as on the Databases
     * list.
     */
    private static final String databaseNodeActionList_addAction = "add Database";
    private static final String databaseNodeActionList_deleteAction = "delete Database";
    private static final String databaseNodeActionList_executeSQLQuery = "execute SQL Query";
    private static final String databaseNodeActionList_propertiesAction = "properties";
    /**
     * With exactly one database selected, performAction handles all three entries: add opens
     * DatabaseAddPane, delete asks for confirmation and drops the database, and execute opens
     * InteractiveSQL on that database.
     */
    private static final String[] databaseNodeActionList = {databaseNodeActionList_addAction, databaseNodeActionList_deleteAction, databaseNodeActionList_executeSQLQuery};

    private static final String databaseMultipleNodeActionList_propertiesAction = "Do Nothing";
    private static final String[] databaseMultipleNodeActionList = {databaseMultipleNodeActionList_propertiesAction};

    private static final String tableListNodeActionList_addAction = "add Table";
    private static final String tableListNodeActionList_propertiesAction = "properties";
    /**
     * Named like a table action but placed in tableListNodeActionList; performAction's Tables-list
     * branch compares against it and opens InteractiveSQL on the list's database.
     */
    private static final String tableNodeActionList_executeSQLQuery = "execute SQL Query";
    private static final String[] tableListNodeActionList = {tableListNodeActionList_addAction, tableNodeActionList_executeSQLQuery};

    private static final String tableListMultipleNodeActionList_propertiesAction = "Do Nothing";
    private static final String[] tableListMultipleNodeActionList = {tableListMultipleNodeActionList_propertiesAction};

    private static final String tableNodeActionList_addAction = "add Table";
    private static final String tableNodeActionList_renameAction = "rename Table";
    private static final String tableNodeActionList_deleteAction = "delete Table";
    private static final String tableNodeActionList_viewDataAction = "view Data";
    private static final String tableNodeActionList_propertiesAction = "Properties";
    /**
     * With exactly one table selected, performAction handles each entry: add opens TableAddFrame,
     * rename and delete run ALTER TABLE or DROP TABLE, and view opens InteractiveSQL with SELECT *
     * FROM the quoted table.
     */
    private static final String[] tableNodeActionList = {tableNodeActionList_addAction, tableNodeActionList_renameAction, tableNodeActionList_deleteAction, tableNodeActionList_viewDataAction};

    private static final String tableMultipleNodeActionList_propertiesAction = "Do Nothing";
    private static final String[] tableMultipleNodeActionList = {tableMultipleNodeActionList_propertiesAction};

    // for database encoding
    private static final String[] dbEncodings = {"UNICODE", "EUC-JP"};

    // HTML tags color
    private static final String htmlOrange = "\"ff3300\"";
    /**
     * Each colour constant carries its own double quotes, so "<font color=" + htmlOrange + ">"
     * yields <font color="ff3300">; the property HTML helpers use the orange one for their labels.
     */
    private static final String htmlRed = "\"ff0000\"";
    private static final String htmlGreen = "\"00ff00\"";
    private static final String htmlBlue = "\"0000ff\"";
    private static final String htmlYellow = "\"00ffff\"";

    /**
     * Reads every remaining row of results into one Object[] per row, converting each column by
     * its JDBC type. Integer and floating types become their wrapper classes, NUMERIC becomes
     * BigDecimal, CHAR and VARCHAR become String, DATE, TIME and TIMESTAMP become their toString
     * text, and any other type is read with getString. SQL NULL becomes null in every column.
     */
    public static Vector processToDataRows(ResultSet results) {
        Vector dataRows = new Vector();
        try {
            ResultSetMetaData metadata = results.getMetaData();
            int columns = metadata.getColumnCount();
            // The type arrays are indexed from 0 while JDBC numbers columns from 1, hence i+1 in
            // every getter; the types are read once, before the row loop.
            int[] columnTypes = new int[columns];
            String[] columnTypeNames = new String[columns];
            // temp variable
            Date temp_date = null;
            Time temp_time = null;
            Timestamp temp_timestamp = null;
            // get the column types
            for (int i = 0; i < columns; i++) {
                columnTypes[i] = metadata.getColumnType(i+1);
                columnTypeNames[i] = metadata.getColumnTypeName(i+1);
            }

            while (results.next()) {
                Object[] rowData = new Object[columns];
                for (int i = 0; i < columns; i++) {
                    switch (columnTypes[i]) {
                    case Types.NUMERIC: {
                        // NUMERIC is read as java.math.BigDecimal
                        rowData[i] = results.getBigDecimal(i+1);
                        break;
                    }
                    // DECIMAL is read through getDouble, unlike NUMERIC, so its value is held as a
                    // Double with double precision.
                    case Types.DECIMAL: {
                        rowData[i] = new Double(results.getDouble(i+1));
                        break;
                    }
                    case Types.TINYINT: {
                        rowData[i] = new Byte(results.getByte(i+1));
                        break;
                    }
                    case Types.SMALLINT: {
                        rowData[i] = new Short(results.getShort(i+1));
                        break;
                    }
                    case Types.INTEGER: {
                        rowData[i] = new Integer(results.getInt(i+1));
                        break;
                    }
                    case Types.BIGINT: {
                        rowData[i] = new Long(results.getLong(i+1));
                        break;
                    }
                    case Types.FLOAT: {
                        rowData[i] = new Float(results.getFloat(i+1));
                        break;
                    }
                    case Types.DOUBLE: {
                        rowData[i] = new Double(results.getDouble(i+1));
                        break;
                    }
                    case Types.BIT: {
                        rowData[i] = new Boolean(results.getBoolean(i+1));
                        break;
                    }
                    case Types.CHAR: {
                        rowData[i] = results.getString(i+1);
                        break;
                    }
                    case Types.VARCHAR: {
                        rowData[i] = results.getString(i+1);
                        break;
                    }
                    case Types.JAVA_OBJECT: {
                        rowData[i] = results.getObject(i+1);
                        break;
                    }
                    case Types.DATE: {
                        // getDate returns null for SQL NULL, so the null test comes before
                        // toString; a non-null date is stored as text in the form yyyy-mm-dd.
                        temp_date = results.getDate(i+1);
                        if (temp_date != null)
                            rowData[i] = temp_date.toString();
                        else
                            rowData[i] = null;
                        break;
                    }
                    case Types.TIME: {
                        temp_time = results.getTime(i+1);
                        if (temp_time != null)
                            rowData[i] = temp_time.toString();
                        else
                            rowData[i] = null;
                        break;
                    }
                    case Types.TIMESTAMP: {
                        // A non-null timestamp is stored as Timestamp.toString text, in the form
                        // yyyy-mm-dd hh:mm:ss with fractional seconds.
                        temp_timestamp = results.getTimestamp(i+1);
                        if (temp_timestamp != null)
                            rowData[i] = temp_timestamp.toString();
                        else
                            rowData[i] = null;
                        break;
                    }
                    default: {
                        // Both branches call getString, so a text column and any type not listed
                        // above end up as the driver's string form.
                        if (columnTypeNames[i].equals("text"))
                            rowData[i] = results.getString(i+1);
                        else
                            rowData[i] = results.getString(i+1);
                        break;
                    }
                    }
                    // It is needed for handling NULL data in ResultSet
                    if (results.wasNull()) {
                        // Example: for an INTEGER column holding NULL, getInt returns 0 and new
                        // Integer(0) is stored, then wasNull reports true and the slot is reset to
                        // null.
                        rowData[i] = null;
                    }
                }
                dataRows.addElement(rowData);
            }
            return dataRows;
        } catch (SQLException sqle) {
            // On an SQLException, the rows completed before the failure stay in the returned
            // vector, and the row being read is dropped.
            System.err.println(sqle);
        }
        return dataRows;
    }

    // columnTypes is int array, columnTypeNames is String array
    public static Object[] processToColumnTypeArray(int[] columnTypes, String[] columnTypeNames) {
        // Returns one placeholder object per column, chosen by JDBC type. Numerics are zero
        // (BigDecimal for NUMERIC and DECIMAL), TINYINT and SMALLINT hold MIN_VALUE, BIT is false,
        // and JAVA_OBJECT is a new Object. Character, date, time, timestamp and any other type get
        // an empty string. The array has columnTypes.length entries, and columnTypeNames is read
        // only for unmatched types.
        int columnCount = columnTypes.length;
        Object[] columnTypeArray = new Object[columnCount];

        for (int i = 0; i < columnCount; i++) {
            switch (columnTypes[i]) {
            case Types.NUMERIC: {
                columnTypeArray[i] = new BigDecimal(0.0);
                break;
            }
            case Types.DECIMAL: {
                columnTypeArray[i] = new BigDecimal(0.0);
                break;
            }
            case Types.TINYINT: {
                columnTypeArray[i] = new Byte(Byte.MIN_VALUE);
                break;
            }
            case Types.SMALLINT: {
                columnTypeArray[i] = new Short(Short.MIN_VALUE);
                break;
            }
            case Types.INTEGER: {
                columnTypeArray[i] = new Integer(0);
                break;
            }
            case Types.BIGINT: {
                columnTypeArray[i] = new Long(0);
                break;
            }
            case Types.FLOAT: {
                columnTypeArray[i] = new Float(0.0f);
                break;
            }
            case Types.DOUBLE: {
                columnTypeArray[i] = new Double(0.0);
                break;
            }
            case Types.BIT: {
                columnTypeArray[i] = new Boolean(false);
                break;
            }
            case Types.CHAR: {
                columnTypeArray[i] = new String("");
                break;
            }
            case Types.VARCHAR: {
                columnTypeArray[i] = "";
                break;
            }
            case Types.JAVA_OBJECT: {
                columnTypeArray[i] = new Object();
                break;
            }
            case Types.DATE: {
                columnTypeArray[i] = new String("");
                break;
            }
            case Types.TIME: {
                columnTypeArray[i] = new String("");
                break;
            }
            case Types.TIMESTAMP: {
                columnTypeArray[i] = new String("");
                break;
            }
            default: {
                if (columnTypeNames[i].equals("text"))
                    columnTypeArray[i] = new String("");
                else
                    columnTypeArray[i] = new String("");
                break;
            }
            }
        }
        return columnTypeArray;
    }

    /**
     * Returns a StatementMetaData with the first word after the first " from " (matched without
     * case, skipping ONLY, with quoted names kept whole) and an updatable flag. The flag is false
     * when no " from " is found or when the name ends with a comma. Example: select * from users,
     * orders gives users and false; select * from "My Tab" gives "My Tab", quotes kept, and true.
     */
    public static StatementMetaData parseSQLStatement(String statement) {
        String statementTrimmed = statement.trim();
        // mark whitespace inside quotes with tabs so the tokenizer keeps quoted parts together
        String statementQuote = "";
        boolean inQuote = false;
        int start_ptr = 0;

        String SQL_KEYWORD_FROM_lc = "from";

        boolean is_escape = false;

        boolean was_space = false;

        String table_name = "";
        boolean table_updatable = true;

        for (int i = 0; i < statementTrimmed.length(); i++) {
            // A backslash is copied and makes the next character copy unchanged, so an escaped
            // quote does not toggle inQuote and escaped whitespace is not converted.
            if (is_escape) {
                is_escape = false;
                statementQuote = statementQuote + statementTrimmed.substring(i, i+1);
            } else if (statementTrimmed.substring(i, i+1).equals("\\")) {
                is_escape = true;
                statementQuote = statementQuote + statementTrimmed.substring(i, i+1);
            } else if (statementTrimmed.substring(i, i+1).equals("'") || statementTrimmed.substring(i, i+1).equals("\"")) {
                statementQuote = statementQuote + statementTrimmed.substring(i, i+1);
                // reverse the value of inQuote after if statement
                inQuote = !inQuote;
            } else if ((statementTrimmed.substring(i, i+1).equals(" ") || statementTrimmed.substring(i, i+1).equals("\n")) && inQuote) {
                statementQuote = statementQuote + "\t";
            } else if ((statementTrimmed.substring(i, i+1).equals("\t") || statementTrimmed.substring(i, i+1).equals("\n")) && !inQuote) {
                statementQuote = statementQuote + " ";
            } else {
                statementQuote = statementQuote + statementTrimmed.substring(i, i+1);
            }
        }

        // collapse runs of spaces into a single space
        String temp_str = "";
        String temp_str2 = "";
        // Keeps only the first space of each run, so "from    t" becomes "from t" and the fixed
        // offset below lands on the name.
        for (int i = 0; i < statementQuote.length(); i++) {
            if (statementQuote.substring(i, i+1).equals(" ") && !was_space) {
                was_space = true;
                temp_str = temp_str + statementQuote.substring(i, i+1);
            } else if (!statementQuote.substring(i, i+1).equals(" ")) {
                was_space = false;
                temp_str = temp_str + statementQuote.substring(i, i+1);
            }
        }
        statementQuote = temp_str;
        temp_str = "";

        // get the table name
        String lowerCaseStatementQuote = statementQuote.toLowerCase();
        // The search runs on a lowercase copy, and its index is used to cut the original string,
        // so the table name keeps its case. A from inside quotes is not matched, because its
        // spaces became tabs.
        if (lowerCaseStatementQuote.indexOf(" from ", start_ptr) != -1) {
            // Adding the keyword length 4 plus 2 skips the whole " from " match. For "select *
            // from t" the match is at 8, so the cut starts at 14, on t.
            temp_str = statementQuote.substring(lowerCaseStatementQuote.indexOf(" from ", start_ptr) + SQL_KEYWORD_FROM_lc.length() + 2);
            StringTokenizer strTokenizer = new StringTokenizer(temp_str, " ");
            if (strTokenizer.hasMoreTokens()) {
                table_name = strTokenizer.nextToken();
            }

            // For FROM ONLY name, the word after ONLY is taken instead; ONLY is matched in any
            // case.
            if (table_name.toLowerCase().equals("only")) {
                table_name = strTokenizer.nextToken();
            }
            // turn the tabs back into spaces
            temp_str2 = "";
            // Tabs left in the name come from whitespace inside quotes and are turned into spaces,
            // so "My<tab>Tab" becomes "My Tab" again.
            for (int i = 0; i < table_name.length(); i++) {
                if (table_name.substring(i, i+1).equals("\t"))
                    temp_str2 = temp_str2 + " ";
                else
                    temp_str2 = temp_str2 + table_name.substring(i, i+1);
            }
            table_name = temp_str2;

            // a ";" that ends the statement is not part of the name
            if (table_name.endsWith(";")) {
                // A statement that ends right after the name, as in from t;, leaves t; as the
                // token, and the semicolon is cut off.
                table_name = table_name.substring(0, table_name.length() - 1);
            }
            // if "," is attached at last, delete it
            if (table_name.substring(table_name.length() - 1, table_name.length()).equals(",")) {
                // A trailing comma means another table follows in the from list, so the statement
                // is marked not updatable and the comma is removed.
                table_updatable = false;
                table_name = table_name.substring(0, table_name.length() - 1);
            }
        } else {
            // With no " from " at all, for example a bare function call, the name stays empty and
            // the statement is not updatable.
            table_updatable = false;
        }
        return new StatementMetaData(table_name, table_updatable);
    }

    /**
     * Builds UPDATE tableName SET <changed columns>=? WHERE <every column matches its original
     * value>, or returns null when no column changed. Table and column names are written into the
     * SQL as given. Example: columns id and name with original (1, null) and changed (1, "x") give
     * UPDATE t SET name=? WHERE id=? AND name IS NULL, bound with "x" and then 1.
     */
    public static PreparedStatement getPreparedStatementForUpdate(Connection conn, String tableName, String[] columnNames, int[] columnTypes, String[] columnTypeNames, Object[] originalRowData, Object[] changedRowData) {
        Vector SET_parameters = new Vector();
        String sql_statement = "UPDATE " + tableName;
        String WHERE_statement = " WHERE";
        PreparedStatement pStatement = null;
        String temp_condition = "";
        for (int i = 0; i < columnNames.length; i++) {
            // When both values are null the column is unchanged; the three tests below cover null
            // to value, value to null, and two values that equals reports as different.
            if ((changedRowData[i] != null) || (originalRowData[i] != null)) {
                if (originalRowData[i] == null)
                    SET_parameters.add(new Integer(i));
                else if (changedRowData[i] == null)
                    SET_parameters.add(new Integer(i));
                else if (!changedRowData[i].equals(originalRowData[i]))
                    SET_parameters.add(new Integer(i));
            }

            // where statement
            if (originalRowData[i] == null)
                temp_condition = columnNames[i] + " IS NULL";
            else
                temp_condition = columnNames[i] + "=?";
            // A null original is matched with IS NULL and takes no placeholder, because =? against
            // NULL is never true in SQL; every other column adds one =? placeholder.
            if (i == 0)
                WHERE_statement = WHERE_statement + " " + temp_condition;
            else
                WHERE_statement = WHERE_statement + " AND " + temp_condition;
        }
        // When nothing differs, no statement is prepared and the caller receives null.
        if (SET_parameters.size() == 0) {
            return null;
        } else {
            sql_statement = sql_statement + " SET";
            for (int i = 0; i < SET_parameters.size(); i++) {
                if (i == 0)
                    sql_statement = sql_statement + " " + columnNames[((Integer) SET_parameters.get(i)).intValue()] + "=?";
                else
                    sql_statement = sql_statement + ", " + columnNames[((Integer) SET_parameters.get(i)).intValue()] + "=?";
            }

            sql_statement = sql_statement + WHERE_statement;

            int temp_index = 0;

            try {
                pStatement = conn.prepareStatement(sql_statement);
                // Placeholders are filled in text order: first the SET values in SET_parameters
                // order, then the original values of the non-null columns in column order, which
                // skips the IS NULL conditions.
                for (int i = 0; i < SET_parameters.size(); i++) {
                    temp_index++;
                    pStatement.setObject(temp_index, changedRowData[((Integer) SET_parameters.get(i)).intValue()]);
                }
                for (int i = 0; i < columnNames.length; i++) {
                    if (originalRowData[i] != null) {
                        temp_index++;
                        pStatement.setObject(temp_index, originalRowData[i]);
                    }
                }
                return pStatement;
            } catch (SQLException sqle) {
                // If prepareStatement failed, the result is null; if a bind failed, it is the
                // statement with only the earlier parameters set.
                System.err.println("From pStatement" + sqle);
                return pStatement;
            }

        }
    }

    /**
     * Builds INSERT INTO tableName (cols) VALUES(?, ...) over only the columns whose changed value
     * is non-null, so omitted columns take their server defaults; returns null when every value is
     * null. Example: columns id, name and note with changed (5, null, "a") give INSERT INTO t (id,
     * note) VALUES(?, ?), bound with 5 and "a".
     */
    public static PreparedStatement getPreparedStatementForInsert(Connection conn, String tableName, String[] columnNames, int[] columnTypes, String[] columnTypeNames, Object[] originalRowData, Object[] changedRowData) {
        Vector columnsInsert_parameters = new Vector();
        String sql_statement = "INSERT INTO " + tableName;
        String VALUES_statement = " VALUES(";
        String columnsInsert_statement = "(";
        PreparedStatement pStatement = null;

        // collect columnsInsert_parameters
        for (int i = 0; i < columnNames.length; i++) {
            if (changedRowData[i] != null)
                columnsInsert_parameters.add(new Integer(i));
        }

        if (columnsInsert_parameters.size() == 0) {
            return null;
        } else {

            // set each statements
            for (int i = 0; i < columnsInsert_parameters.size(); i++) {
                if (i == 0) {
                    columnsInsert_statement = columnsInsert_statement + columnNames[((Integer) columnsInsert_parameters.get(i)).intValue()];
                    VALUES_statement = VALUES_statement + "?";
                } else {
                    columnsInsert_statement = columnsInsert_statement + ", " + columnNames[((Integer) columnsInsert_parameters.get(i)).intValue()];
                    VALUES_statement = VALUES_statement + ", ?";
                }
            }

            columnsInsert_statement = columnsInsert_statement + ")";
            VALUES_statement = VALUES_statement + ")";

            sql_statement = sql_statement + " " + columnsInsert_statement + VALUES_statement;

            int temp_index = 0;

            // setting pStatement
            try {
                // One parameter is bound per listed column, in the same order as the column list.
                pStatement = conn.prepareStatement(sql_statement);
                for (int i = 0; i < columnsInsert_parameters.size(); i++) {
                    temp_index++;
                    pStatement.setObject(temp_index, changedRowData[((Integer) columnsInsert_parameters.get(i)).intValue()]);
                }
                return pStatement;
            } catch (SQLException sqle) {
                System.err.println(sqle);
                return pStatement;
            }
        }
    }

    /**
     * Builds DELETE FROM tableName WHERE each column equals its original value, using IS NULL for
     * null originals, and binds the non-null originals in column order. Unlike update and insert,
     * it never returns null for lack of changes. Example: original (1, null) over id and name
     * gives DELETE FROM t  WHERE id=? AND name IS NULL, bound with 1. Every row matching all the
     * values is removed.
     */
    public static PreparedStatement getPreparedStatementForDelete(Connection conn, String tableName, String[] columnNames, int[] columnTypes, String[] columnTypeNames, Object[] originalRowData, Object[] changedRowData) {
            String sql_statement = "DELETE FROM " + tableName;
            String WHERE_statement = " WHERE";
            PreparedStatement pStatement = null;

            String temp_condition = "";
            for (int i = 0; i < columnNames.length; i++) {
                if (originalRowData[i] == null)
                    temp_condition = columnNames[i] + " IS NULL";
                else
                    temp_condition = columnNames[i] + "=?";
                if (i == 0)
                    WHERE_statement = WHERE_statement + " " + temp_condition;
                else
                    WHERE_statement = WHERE_statement + " AND " + temp_condition;
            }
            sql_statement = sql_statement + " " + WHERE_statement;
            int temp_index = 0;
            // setting PreparedStatement
            try {
                pStatement = conn.prepareStatement(sql_statement);
                for (int i = 0; i < originalRowData.length; i++) {
                    if (originalRowData[i] != null) {
                        temp_index++;
                        pStatement.setObject(temp_index, originalRowData[i]);
                    }
                }
                return pStatement;
            } catch (SQLException sqle) {
                System.err.println("From pStatementDelete " + sqle);
                return pStatement;
            }
    }

    // return String[] containing possible DB encodings
    public static String[] getDBEncodings() {
        // Returns the array itself, not a copy, so a caller that writes into it changes the list
        // for later callers.
        return dbEncodings;
    }

    // convenience procedures

    // add databaselistNode, and databaseNodes, and tablelistNodes, tableNodes
    public static void buildServerNode(TreeNode serverNode, Connection conn) {
        // The Databases list is attached to the server node before it is filled, because
        // buildDatabaseListNode reads the server's address and credentials through the list node's
        // parent.
        DatabaseListNodeObject databaseListNodeObject = new DatabaseListNodeObject("Databases");
        DefaultMutableTreeNode databaseListNode = new DefaultMutableTreeNode(databaseListNodeObject);
        DefaultMutableTreeNode serverNodeDef = (DefaultMutableTreeNode) serverNode;
        serverNodeDef.add(databaseListNode);
        buildDatabaseListNode(databaseListNode, conn);
    }

    /**
     * Adds one node per database name read over conn, except template0. Each node is filled with
     * its Tables list through a separate connection to that database, built from the server node's
     * address, port and credentials; conn itself is used only for the name list.
     */
    public static void buildDatabaseListNode(TreeNode databaseListNode, Connection conn) {
        String[] databaseNames = getDatabaseNames(conn);
        DefaultMutableTreeNode databaseListNodeDef = (DefaultMutableTreeNode) databaseListNode;
        DefaultMutableTreeNode tempNode = (DefaultMutableTreeNode) databaseListNode.getParent();
        // tempNode is the server node
        ServerNodeObject serverNodeObject = (ServerNodeObject) tempNode.getUserObject();
        String username = serverNodeObject.getUsername();
        String password = serverNodeObject.getPassword();
        String urlPrefix = dbProtocol + serverNodeObject.getServerIP()
            + ":" + serverNodeObject.getServerPort() + "/";

        for (int i = 0; i < databaseNames.length; i++) {
            if (!databaseNames[i].equals("template0")) {
                DefaultMutableTreeNode databaseNode = new DefaultMutableTreeNode(new DatabaseNodeObject(databaseNames[i]));
                Connection conn2 = getConnection(urlPrefix + databaseNames[i], username, password);
                databaseListNodeDef.add(databaseNode);
                // A database that refuses the connection is listed without its tables.
                if (conn2 == null) continue;
                buildDatabaseNode(databaseNode, conn2);
                // The database's node is built, so its connection is no longer needed.
                try {
                    conn2.close();
                } catch (SQLException sqle) {
                    System.err.println(sqle);
                }
            }
        }
    }

    /**
     * Attaches the Tables list to the database node and then fills it over conn; conn is not
     * closed here, so the caller keeps ownership of it.
     */
    public static void buildDatabaseNode(TreeNode databaseNode, Connection conn) {
        TableListNodeObject tableListNodeObject = new TableListNodeObject("Tables");
        DefaultMutableTreeNode tableListNode = new DefaultMutableTreeNode(tableListNodeObject);
        DefaultMutableTreeNode databaseNodeDef = (DefaultMutableTreeNode) databaseNode;
        databaseNodeDef.add(tableListNode);
        buildTableListNode(tableListNode, conn);
    }

    /**
     * Adds one TableNodeObject leaf per name from getTableNames, in the order the driver reports
     * them; a failed lookup adds nothing.
     */
    public static void buildTableListNode(TreeNode tableListNode, Connection conn) {
        String[] tableNames = getTableNames(conn);
        DefaultMutableTreeNode tableListNodeDef = (DefaultMutableTreeNode) tableListNode;
        for (int i = 0; i < tableNames.length; i++) {
            DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode(new TableNodeObject(tableNames[i]));
            tableListNodeDef.add(tableNode);
        }
    }

    // determine from the type of nodeObject
    public static String[] getPopupMenuNodeActionList(NodeObject nodeObject) {
        // Picks the single-selection list by the node object's class. The order of the tests
        // matters only for classes that extend one another, and anything unmatched, including
        // null, gets defaultActionList.
        String[] popupList;
        if (nodeObject instanceof ServerNodeObject)
            popupList = serverNodeActionList;
        else if (nodeObject instanceof DatabaseNodeObject)
            popupList = databaseNodeActionList;
        else if (nodeObject instanceof DatabaseListNodeObject)
            popupList = databaseListNodeActionList;
        else if (nodeObject instanceof TableNodeObject)
            popupList = tableNodeActionList;
        else if (nodeObject instanceof TableListNodeObject)
            popupList = tableListNodeActionList;
        else {
            popupList = defaultActionList;
        }
        return popupList;
    }

    // determine from the type of nodeObject
    public static String[] getPopupMenuMultipleNodeActionList(NodeObject nodeObject) {
        // Same dispatch as the single-node version, but it returns the lists for a multiple
        // selection.
        String[] popupList;
        if (nodeObject instanceof ServerNodeObject)
            popupList = serverMultipleNodeActionList;
        else if (nodeObject instanceof DatabaseListNodeObject)
            popupList = databaseListMultipleNodeActionList;
        else if (nodeObject instanceof DatabaseNodeObject)
            popupList = databaseMultipleNodeActionList;
        else if (nodeObject instanceof TableListNodeObject)
            popupList = tableListMultipleNodeActionList;
        else if (nodeObject instanceof TableNodeObject)
            popupList = tableMultipleNodeActionList;
        else {
            popupList = defaultActionList;
        }
        return popupList;
    }

    // return String[] containing all database names from the connected database
    public static String[] getDatabaseNames(Connection conn) {
        // Lists every row of pg_database, template0 and template1 included. The name is read from
        // the column datname. Returns an empty array when the query fails.
        String[] databaseNames = new String[0];
        Vector databaseNamesVector = new Vector();
        try {
            Statement statement = conn.createStatement();
            ResultSet rs = statement.executeQuery(SQL_GET_DATABASES);
            while (rs.next()) {
                databaseNamesVector.add(rs.getString("datname"));
            }
            // The names are copied from the vector into an exact-size array, in query order.
            databaseNames = new String[databaseNamesVector.size()];
            for (int i = 0; i < databaseNamesVector.size(); i++) {
                databaseNames[i] = (String) databaseNamesVector.get(i);
            }
            return databaseNames;
        } catch (SQLException sqle) {
            System.out.println(sqle.getMessage());
        }
        return databaseNames;
    }

    // return String[] containing all table names from the connected database
    public static String[] getTableNames(Connection conn) {
        // Lists only what the driver reports as type TABLE. TABLE_NAME has no schema part. Returns
        // an empty array when the query fails.
        String[] tableNames = new String[0];
        Vector tableNamesVector = new Vector();
        String[] tableTypes = {"TABLE"};
        try {
            DatabaseMetaData dbMetaData = conn.getMetaData();
            // A null catalog, schema and name pattern leave those filters off, so tables from
            // every schema the driver reports are included, and two tables with the same name in
            // different schemas give two equal entries.
            ResultSet rs = dbMetaData.getTables(null, null, null, tableTypes);
            while (rs.next()) {
                tableNamesVector.add(rs.getString("TABLE_NAME"));
            }
            tableNames = new String[tableNamesVector.size()];
            for (int i = 0; i < tableNamesVector.size(); i++) {
                tableNames[i] = (String) tableNamesVector.get(i);
            }
            return tableNames;
        } catch (SQLException sqle) {
            System.out.println(sqle.getMessage());
        }
        return tableNames;
    }

    // return Connection if succeeded, null otherwise.
    // use DriverManager.getConnection()
    public static Connection getConnection(String url, String username, String password) {
        // Returns a new connection or null, and the caller owns and closes a non-null result.
        // Driver loading is repeated on every call, and its failures are only printed.
        Connection conn = null;
        // load drivers
        for (int i = 0; i < drivers.length; i++) {
            try {
                Class.forName(drivers[i]);
            } catch (ClassNotFoundException cnfe) {
                System.err.println(cnfe);
            }
        }

        try {
            // Any SQLException, such as a refused login or an unknown database, is printed and
            // turns into a null return.
            conn = DriverManager.getConnection(url, username, password);
        } catch (SQLException sqle) {
            System.out.println(sqle.getMessage());
        }
        return conn;
    }

    public static String getDBProtocol() {
        return dbProtocol;
    }
    // make db URL
    public static String getDefaultDBURL(String serverIP, String serverPort) {
        return dbProtocol + serverIP + ":" + serverPort + "/template1";
    }

    // performs the named popup action on the selected tree nodes;
    // refreshListener is notified after a successful change
    public static void performAction(Component component, String actionName, JTree jTree, ActionListener refreshListener) {
        // get selected nodes from jTree
        int selectionCount = jTree.getSelectionCount();
	if (selectionCount == 0) {
            Component parent = getParentFromPopupComponent(component);

            JOptionPane jOptionPane = new JOptionPane(parent.getClass().toString(), JOptionPane.INFORMATION_MESSAGE);
            JDialog jDialog = jOptionPane.createDialog(parent, "test");
            jDialog.show();

        } else {
	    // The user objects of all selected paths are gathered, but only the first one decides the
	    // branch and its path supplies the server, database and table; the others count only
	    // toward the single-selection checks.
	    TreePath[] treePath;
            treePath = jTree.getSelectionPaths();
	    Object[] selectedNodes = new Object[selectionCount];
	    for (int i = 0; i < selectionCount; i++) {
		selectedNodes[i] = ((DefaultMutableTreeNode) treePath[i].getLastPathComponent()).getUserObject();
	    }
	    // for ServerNode
	    if (selectedNodes[0] instanceof ServerNodeObject) {
		if (selectedNodes.length == 1) {
		    // no action for a single server node
		} else {
		    // no action for multiple server nodes
		}
	    // for DatabaseListNode
	    } else if (selectedNodes[0] instanceof DatabaseListNodeObject) {
		// A Databases list node's parent is the server node, whose ServerNodeObject holds the
		// address, port and credentials passed to the dialog.
		DefaultMutableTreeNode databaseListNode = (DefaultMutableTreeNode) treePath[0].getLastPathComponent();
		DefaultMutableTreeNode tempNode = (DefaultMutableTreeNode) databaseListNode.getParent();
                // tempNode has serverNode
		ServerNodeObject serverNodeObject = (ServerNodeObject) tempNode.getUserObject();
		String serverIP = serverNodeObject.getServerIP();
		String serverPort = serverNodeObject.getServerPort();
		String username = serverNodeObject.getUsername();
		String password = serverNodeObject.getPassword();
		// The pane receives refreshListener, so refreshing after a database is created is left to
		// the pane.
		if (actionName.equals(databaseListNodeActionList_addAction)) {                 // for "add database"
		    DatabaseAddPane pane = new DatabaseAddPane(serverIP, serverPort, username, password, refreshListener);
		    JDialog dialog = pane.createDialog(getParentFromPopupComponent(component), "Add Database");
		    dialog.show();
		}
	    // for DatabaseNode
	    } else if (selectedNodes[0] instanceof DatabaseNodeObject) {
		// get selected database node from userObject of treePath[0]
		DefaultMutableTreeNode databaseNode = (DefaultMutableTreeNode) treePath[0].getLastPathComponent();
		// From a database node, two getParent steps reach the server node: database, then
		// Databases list, then server.
		DefaultMutableTreeNode databaseListNode = (DefaultMutableTreeNode) databaseNode.getParent();
		DefaultMutableTreeNode tempNode = (DefaultMutableTreeNode) databaseListNode.getParent();
                // tempNode has serverNode
		ServerNodeObject serverNodeObject = (ServerNodeObject) tempNode.getUserObject();
		String serverIP = serverNodeObject.getServerIP();
		String serverPort = serverNodeObject.getServerPort();
		String username = serverNodeObject.getUsername();
		String password = serverNodeObject.getPassword();
		String urlPrefix = dbProtocol + serverIP + ":" + serverPort + "/";
		String dbName = ((DatabaseNodeObject) selectedNodes[0]).getObjectName();
		String url = urlPrefix + dbName;
		// Only a single selected database is acted on; with several selected, nothing happens.
		if (selectedNodes.length == 1) {
		    if (actionName.equals(databaseNodeActionList_executeSQLQuery)) {           // for "execute SQL query"
			// The SQL window gets the driver name, URL and credentials and opens its own
			// connection, rather than receiving one from here.
			new InteractiveSQL(defaultDriver, url, username, password);
		    } else if (actionName.equals(databaseNodeActionList_addAction)) {          // for "add database"
			DatabaseAddPane pane = new DatabaseAddPane(serverNodeObject.getServerIP(), serverNodeObject.getServerPort(), username, password, refreshListener);
			JDialog dialog = pane.createDialog(getParentFromPopupComponent(component), "Add Database");
			dialog.show();
		    } else if (actionName.equals(databaseNodeActionList_deleteAction)) {       // for "delete database"
			String errorMSG;
			int choosenOption = JOptionPane.showConfirmDialog(getParentFromPopupComponent(component), "Delete " + dbName + "?", "Delete Database", JOptionPane.YES_NO_CANCEL_OPTION);
			// showConfirmDialog returns YES_OPTION only for Yes. No, Cancel and closing the
			// dialog leave the database in place.
			if (choosenOption == JOptionPane.YES_OPTION) {
			    errorMSG = deleteDatabase(serverNodeObject.getServerIP(), serverNodeObject.getServerPort(), username, password, dbName);
			    // getMessage may return null, and then neither a dialog nor a refresh follows;
			    // otherwise deleteDatabase returns either the server's message or an empty string.
			    if (errorMSG == null) {
				// no result, nothing to do
			    } else if (!errorMSG.equals("")) {
				// a non-empty message means "delete db" failed
                                JOptionPane.showConfirmDialog(getParentFromPopupComponent(component), errorMSG, "msg", JOptionPane.OK_CANCEL_OPTION);
			    } else {
				// an empty message means success, so refresh the tree
				refreshListener.actionPerformed(null);
			    }
			}
		    }
		} else {
		    // no action for multiple selected databases
		}
	    } else if (selectedNodes[0] instanceof TableListNodeObject) {
		// A Tables list sits three levels under the server: Tables list, then database, then
		// Databases list, then server.
		DefaultMutableTreeNode tableListNode = (DefaultMutableTreeNode) treePath[0].getLastPathComponent();
		DefaultMutableTreeNode databaseNode = (DefaultMutableTreeNode) tableListNode.getParent();
		DefaultMutableTreeNode databaseListNode = (DefaultMutableTreeNode) databaseNode.getParent();
		DefaultMutableTreeNode tempNode = (DefaultMutableTreeNode) databaseListNode.getParent();

		// tempNode has serverNode
		ServerNodeObject serverNodeObject = (ServerNodeObject) tempNode.getUserObject();
		String serverIP = serverNodeObject.getServerIP();
		String serverPort = serverNodeObject.getServerPort();
		String username = serverNodeObject.getUsername();
		String password = serverNodeObject.getPassword();
		String urlPrefix = dbProtocol + serverIP + ":" + serverPort + "/";
		// The database name comes from the list's parent node, not from the selection.
		String dbName = ((DatabaseNodeObject) databaseNode.getUserObject()).getObjectName();
		String url = urlPrefix + dbName;
		if (selectedNodes.length == 1) {
		    if (actionName.equals(tableListNodeActionList_addAction)) {                // for "add Table"
			// TableAddFrame gets the listener so that it can refresh the tree after it creates a
			// table.
			new TableAddFrame(serverNodeObject.getServerIP(), serverNodeObject.getServerPort(), username, password, dbName, refreshListener);
                    } else if (actionName.equals(tableNodeActionList_executeSQLQuery)) {         // for "execute SQL query"
                        new InteractiveSQL(defaultDriver, url, username, password);
                    }
                }
	    } else if (selectedNodes[0] instanceof TableNodeObject) {
		// Four getParent steps climb from a table leaf to the server node.
		DefaultMutableTreeNode tableNode = (DefaultMutableTreeNode) treePath[0].getLastPathComponent();
                DefaultMutableTreeNode tableListNode = (DefaultMutableTreeNode) tableNode.getParent();
		DefaultMutableTreeNode databaseNode = (DefaultMutableTreeNode) tableListNode.getParent();
		DefaultMutableTreeNode databaseListNode = (DefaultMutableTreeNode) databaseNode.getParent();
		DefaultMutableTreeNode tempNode = (DefaultMutableTreeNode) databaseListNode.getParent();

		// tempNode has serverNode
		ServerNodeObject serverNodeObject = (ServerNodeObject) tempNode.getUserObject();
		String serverIP = serverNodeObject.getServerIP();
		String serverPort = serverNodeObject.getServerPort();
		String username = serverNodeObject.getUsername();
		String password = serverNodeObject.getPassword();
		String urlPrefix = dbProtocol + serverIP + ":" + serverPort + "/";
                String tableName = ((TableNodeObject) tableNode.getUserObject()).getObjectName();
		String dbName = ((DatabaseNodeObject) databaseNode.getUserObject()).getObjectName();
		String url = urlPrefix + dbName;
		if (selectedNodes.length == 1) {
		    if (actionName.equals(tableNodeActionList_addAction)) {                // for "add Table"
			new TableAddFrame(serverNodeObject.getServerIP(), serverNodeObject.getServerPort(), username, password, dbName, refreshListener);
		    } else if (actionName.equals(tableNodeActionList_renameAction)) {       // for "rename table"
                        String newTableName;
			// showInputDialog returns null on cancel, which does nothing, and an empty string when
			// nothing was typed, which shows a notice instead of renaming.
			newTableName = JOptionPane.showInputDialog(getParentFromPopupComponent(component), "Enter a new name for the table:", "Rename Table", JOptionPane.PLAIN_MESSAGE);
                        if (newTableName == null) {
                        } else if (newTableName.equals("")) {
                            JOptionPane.showConfirmDialog(getParentFromPopupComponent(component), "New name not entered", "msg", JOptionPane.OK_CANCEL_OPTION);
                        } else {
			    // renameTable quotes both the old and the new name, so case and spaces in the
			    // typed name are kept exactly as typed.
			    String errorMSG = renameTable(serverNodeObject.getServerIP(), serverNodeObject.getServerPort(), username, password, dbName, tableName, newTableName);
                            if (errorMSG == null) {
                                // no result, nothing to do
			    } else if (!errorMSG.equals("")) {
                                // a non-empty message means "rename table" failed
                                JOptionPane.showConfirmDialog(getParentFromPopupComponent(component), errorMSG, "msg", JOptionPane.OK_CANCEL_OPTION);
			    } else {
                                // an empty message means success, so refresh the tree
				refreshListener.actionPerformed(null);
			    }
                        }
		    } else if (actionName.equals(tableNodeActionList_deleteAction)) {       // for "delete table"
                        String errorMSG;
			// Only YES_OPTION drops the table; No, Cancel and closing the dialog return without
			// change.
			int choosenOption = JOptionPane.showConfirmDialog(getParentFromPopupComponent(component), "Delete " + tableName + "?", "Delete Table", JOptionPane.YES_NO_CANCEL_OPTION);
                        if (choosenOption == JOptionPane.YES_OPTION) {
			    errorMSG = deleteTable(serverNodeObject.getServerIP(), serverNodeObject.getServerPort(), username, password, dbName, tableName);
                            if (errorMSG == null) {
                                // no result, nothing to do
			    } else if (!errorMSG.equals("")) {
                                // a non-empty message means "delete table" failed
                                JOptionPane.showConfirmDialog(getParentFromPopupComponent(component), errorMSG, "msg", JOptionPane.OK_CANCEL_OPTION);
			    } else {
                                // an empty message means success, so refresh the tree
				refreshListener.actionPerformed(null);
			    }
                        }
		    } else if (actionName.equals(tableNodeActionList_viewDataAction)) {     // for "view Data"
                        // The table name is quoted so that a mixed-case or spaced name reaches the
                        // server as stored; My Tab gives SELECT * FROM "My Tab".
                        String tableNameToExecute = "SELECT * FROM " + quoteIdentifier(tableName);
                        new InteractiveSQL(defaultDriver, url, username, password, tableNameToExecute);
		    }
		}
	    } else {
		// no action for any other kind of node
	    }
	}
    }

    // this is called when nodeObject has been selected
    public static String getNodePropertyInHTML(Component component, JTree jTree) {
        // get selected nodes from jTree
        int selectionCount = jTree.getSelectionCount();

	// No selection gives an empty string, as do server, Databases list and Tables list nodes and
	// any multiple selection; only a single database or a single table yields HTML.
	if (selectionCount == 0) {
            return "";
        } else {

	    TreePath[] treePath = jTree.getSelectionPaths();
            Object[] selectedNodes = new Object[selectionCount];

            for (int i = 0; i < selectionCount; i++) {
                selectedNodes[i] = ((DefaultMutableTreeNode) treePath[i].getLastPathComponent()).getUserObject();
            }

            // for ServerNode
            if (selectedNodes[0] instanceof ServerNodeObject) {
                return "";
            // for DatabaseListNode
            } else if (selectedNodes[0] instanceof DatabaseListNodeObject) {
                return "";
            // for DatabaseNode
            } else if (selectedNodes[0] instanceof DatabaseNodeObject) {
		// get selected database node from userObject of treePath[0]
		DefaultMutableTreeNode databaseNode = (DefaultMutableTreeNode) treePath[0].getLastPathComponent();
		DefaultMutableTreeNode databaseListNode = (DefaultMutableTreeNode) databaseNode.getParent();
		DefaultMutableTreeNode tempNode = (DefaultMutableTreeNode) databaseListNode.getParent();

		// tempNode has serverNode
		ServerNodeObject serverNodeObject = (ServerNodeObject) tempNode.getUserObject();
		String serverIP = serverNodeObject.getServerIP();
		String serverPort = serverNodeObject.getServerPort();
		String username = serverNodeObject.getUsername();
		String password = serverNodeObject.getPassword();
		String dbName = ((DatabaseNodeObject) selectedNodes[0]).getObjectName();
                if (selectedNodes.length == 1) {
                    // Database details come from a query against template1, using the server
                    // node's credentials.
                    return getDatabasePropertyHTML(component, serverIP, serverPort, username, password, dbName);
		} else {
		    // found multiple selected databases
                    return "";
                }
            } else if (selectedNodes[0] instanceof TableListNodeObject) {
                return "";
            } else if (selectedNodes[0] instanceof TableNodeObject) {
                DefaultMutableTreeNode tableNode = (DefaultMutableTreeNode) treePath[0].getLastPathComponent();
                DefaultMutableTreeNode tableListNode = (DefaultMutableTreeNode) tableNode.getParent();
                DefaultMutableTreeNode databaseNode = (DefaultMutableTreeNode) tableListNode.getParent();
		DefaultMutableTreeNode databaseListNode = (DefaultMutableTreeNode) databaseNode.getParent();
		DefaultMutableTreeNode tempNode = (DefaultMutableTreeNode) databaseListNode.getParent();

		// tempNode has serverNode
		ServerNodeObject serverNodeObject = (ServerNodeObject) tempNode.getUserObject();
		String serverIP = serverNodeObject.getServerIP();
		String serverPort = serverNodeObject.getServerPort();
		String username = serverNodeObject.getUsername();
		String password = serverNodeObject.getPassword();
                String tableName = ((TableNodeObject) tableNode.getUserObject()).getObjectName();
		String dbName = ((DatabaseNodeObject) databaseNode.getUserObject()).getObjectName();
                if (selectedNodes.length == 1) {
                    // Table details connect to the table's own database, whose node is two levels
                    // above the table leaf.
                    return getTablePropertyHTML(component, serverIP, serverPort, username, password, dbName, tableName);
                } else {
                    // found multiple selected tables
                    return "";
                }
	    } else {
                return "";
        }
    }
    }

    /**
     * Looks up one database's owner and encoding in pg_database over a template1 connection and
     * returns three orange-labelled lines joined by <br>. On any failure it shows the message in a
     * dialog and returns an empty string. Example for sales: <font color="ff3300">Database
     * Name</font>: sales<br>, followed by the owner and encoding lines.
     */
    public static String getDatabasePropertyHTML (Component component, String serverIP, String serverPort, String username, String password, String dbName) {
        String url = dbProtocol + serverIP + ":" + serverPort + "/template1";
        String sqlQueryStr =
            "SELECT oid, *, pg_encoding_to_char(encoding) AS serverencoding, pg_get_userbyid(datdba) AS datowner" +
            " FROM pg_database WHERE datname = ?";
        ResultSet rs;
        boolean hasError = false;
        String sqlError = "";
        String htmlStr = "";
        String dbNameLabel = "Database Name";
        String dbOwnerLabel = "Database Owner";
        String dbEncodingLabel = "Database Encoding";
        String dbOwner = "";
        String dbEncoding = "";
        // try-with-resources accepts a null resource and simply skips closing it, so the explicit
        // null check is what routes a failed connection into the error dialog.
        try (Connection conn = getConnection(url, username, password)) {
            if (conn == null) throw new SQLException(connectionFailedMessage);
            PreparedStatement statement = conn.prepareStatement(sqlQueryStr);
            // The name is bound as a parameter, so any characters in it are matched literally
            // against datname.
            statement.setString(1, dbName);
            rs = statement.executeQuery();
            rs.next();
            dbOwner = rs.getString("datowner");
            dbEncoding = rs.getString("serverencoding");
        } catch (SQLException sqle) {
            System.out.print(sqle.getMessage());
            sqlError = sqle.getMessage();
            hasError = true;
        }
        // An error shows its message in a confirm dialog owned by component, and no partial HTML
        // is returned.
        if (hasError) {
            JOptionPane.showConfirmDialog(component, sqlError, "msg", JOptionPane.OK_CANCEL_OPTION);
            return "";
        } else {
            htmlStr += "<font color=" + htmlOrange + ">" + dbNameLabel + "</font>: " + dbName + "<br>";
            htmlStr += "<font color=" + htmlOrange + ">" + dbOwnerLabel + "</font>: " + dbOwner + "<br>";
            htmlStr += "<font color=" + htmlOrange + ">" + dbEncodingLabel + "</font>: " + dbEncoding + "<br>";
            return htmlStr;
        }
    }

    public static String getTablePropertyHTML(Component component, String serverIP, String serverPort, String username, String password, String dbName, String tableName) {
	// Connects to the table's own database, since pg_class and the row count belong to that
	// database.
	String url = dbProtocol + serverIP + ":" + serverPort + "/" + dbName;
	// The owner lookup matches relname only, with no schema condition, and is restricted to
	// relkind 'r' or 's'.
	String sqlQueryStr = "SELECT now() AS ts, oid, relname, pg_get_userbyid(relowner) as tableowner, relacl FROM pg_class WHERE ((relkind = 'r') OR (relkind = 's')) AND relname = ?";
        // The row-count query quotes the name, so it must equal the stored name exactly, case
        // included.
        String sqlQueryStr2 = "SELECT COUNT(*) FROM " + quoteIdentifier(tableName);
	ResultSet rs;
        boolean hasError = false;
        String sqlError = "";
        String htmlStr = "";
        String tableNameLabel = "Table Name";
        String tableOwnerLabel = "Table Owner";
        String tableRowCountLabel = "rows";
        String tableOwner = "";
	int tableRowCount = 0;
	// Both queries run on one connection, which try-with-resources closes on success or failure.
	try (Connection conn = getConnection(url, username, password)) {
	    if (conn == null) throw new SQLException(connectionFailedMessage);
	    PreparedStatement ownerStatement = conn.prepareStatement(sqlQueryStr);
	    ownerStatement.setString(1, tableName);
	    rs = ownerStatement.executeQuery();
	    rs.next();
	    tableOwner = rs.getString("tableowner");
	    Statement statement = conn.createStatement();
            rs = statement.executeQuery(sqlQueryStr2);
            rs.next();
            tableRowCount = rs.getInt(1);
	} catch (SQLException sqle) {
	    System.out.print(sqle.getMessage());
	    sqlError = sqle.getMessage();
	    hasError = true;
	}
	if (hasError) {
            JOptionPane.showConfirmDialog(component, sqlError, "msg", JOptionPane.OK_CANCEL_OPTION);
            return "";
	} else {
	    // The result has three orange-labelled lines: the name, the owner and the row count, each
	    // ending in <br>.
	    htmlStr += "<font color=" + htmlOrange + ">" + tableNameLabel + "</font>: " + tableName + "<br>";
	    htmlStr += "<font color=" + htmlOrange + ">" + tableOwnerLabel + "</font>: " + tableOwner + "<br>";
            htmlStr += "<font color=" + htmlOrange + ">" + tableRowCountLabel + "</font>: " + tableRowCount + "<br>";

	    return htmlStr;
	}
    }

    // the actual original component is PopupComponent...
    public static Component getParentFromPopupComponent(Component popupComponent) {
        // search until null Parent is found
        Component component_ptr = popupComponent;
        // Climbs from the clicked menu item to its topmost parent, which must be the JPopupMenu;
        // the cast below throws ClassCastException if it is anything else.
        while (component_ptr.getParent() != null) {
            component_ptr = component_ptr.getParent();
        }
        // here must be JPopupMenu
        JPopupMenu jPopupMenu = (JPopupMenu) component_ptr;
        // walk up from the invoker to its top-level parent
        component_ptr = jPopupMenu.getInvoker();
        // Then climbs from the component the menu was shown on to its top-level container, which
        // the dialogs here use as their parent.
        while (component_ptr.getParent() != null) {
            component_ptr = component_ptr.getParent();
        }
        return component_ptr;
    }

    // quotes an SQL identifier, doubling embedded double quotes
    private static String quoteIdentifier(String name) {
        StringBuffer sb = new StringBuffer(QUOTE);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Example: a"b becomes "a""b", and Orders becomes "Orders", which keeps its case on
            // the server.
            if (c == '"')
                sb.append('"');
            sb.append(c);
        }
        return sb.append(QUOTE).toString();
    }

    // quotes an SQL string literal, doubling embedded quotes and backslashes
    private static String quoteLiteral(String value) {
        StringBuffer sb = new StringBuffer("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Each single quote or backslash is written twice: it's becomes 'it''s', and one
            // backslash becomes two.
            if (c == '\'' || c == '\\')
                sb.append(c);
            sb.append(c);
        }
        return sb.append('\'').toString();
    }

    /**
     * Runs CREATE DATABASE over a template1 connection and returns an empty string on success or
     * the error message otherwise. Example: sales with UNICODE gives CREATE DATABASE "sales" WITH
     * ENCODING = 'UNICODE'.
     */
    public static String createDatabase(String serverIP, String serverPort, String username, String password, String dbName, String dbEncoding, boolean revisionControl, String comments) {
        String url = dbProtocol + serverIP + ":" + serverPort + "/template1";
        String sqlQueryStr = "CREATE DATABASE " + quoteIdentifier(dbName) + " WITH ENCODING = " + quoteLiteral(dbEncoding);
        String sqlError = "";
        // The connection is closed after a refusal too: a session left open on template1 makes
        // the server refuse every later CREATE DATABASE, and one on a database refuses its DROP.
        try (Connection conn = getConnection(url, username, password)) {
            if (conn == null) throw new SQLException(connectionFailedMessage);
            Statement statement = conn.createStatement();
            statement.executeUpdate(sqlQueryStr);
        } catch (SQLException sqle) {
            System.out.print(sqle.getMessage());
            sqlError = sqle.getMessage();
        }
        return sqlError;
    }

    /**
     * Drops the named database over a template1 connection and returns an empty string on success
     * or the error message; the tree is left unchanged, so performAction refreshes it through its
     * listener.
     */
    public static String deleteDatabase(String serverIP, String serverPort, String username, String password, String dbName) {
        String url = dbProtocol + serverIP + ":" + serverPort + "/template1";
        String sqlQueryStr = "DROP DATABASE " + quoteIdentifier(dbName);
        String sqlError = "";
        try (Connection conn = getConnection(url, username, password)) {
            if (conn == null) throw new SQLException(connectionFailedMessage);
            Statement statement = conn.createStatement();
            statement.executeUpdate(sqlQueryStr);
        } catch (SQLException sqle) {
            System.out.print(sqle.getMessage());
            sqlError = sqle.getMessage();
        }
        return sqlError;
    }

    // with primary key boolean
    public static String createTable(String serverIP, String serverPort, String username, String password, String dbName, String tableName, boolean[] relationalColumnPrimaryKeys, String[] relationalColumnNames, String[] relationalColumnTypes, Integer[] relationalColumnLengths, boolean[] relationalColumnAllowNullsArray, String[] relationalColumnDefaultValues, String[] relationalColumnComments, Integer[] relationalColumnNumericPrecisions) {
        // All column arrays are indexed in step with relationalColumnNames and must be at least as
        // long. Example: table t with id int4 as a key and not nullable, and name varchar of
        // length 20, gives CREATE TABLE "t" ("id" int4 NOT NULL, "name" varchar(20), CONSTRAINT
        // "t_pkey" PRIMARY KEY("id")) WITHOUT OIDS. Column names are quoted, so they keep their
        // case. A length with a precision gives numeric(10, 2); a precision without a length is
        // ignored.
        String url = dbProtocol + serverIP + ":" + serverPort + "/" + dbName;
        // The statement is built from three parts: column definitions, an optional key constraint
        // and optional column comments. It is sent as one string to the database named by dbName.
        String sqlQueryStr = "CREATE TABLE " + quoteIdentifier(tableName);
        String sqlError = "";
        String columnsStr = "";
        String commentsStr = "";
        String pKeyStr = "";
	int commentCount = 0;
        int pKeyCount = 0;

        for (int i = 0; i < relationalColumnNames.length; i++) {
            if (i == 0)
                columnsStr = quoteIdentifier(relationalColumnNames[i]);
            else
                columnsStr = columnsStr + ", " + quoteIdentifier(relationalColumnNames[i]);
            // A timestamp column is written as timestamp WITHOUT TIME ZONE; every other type name
            // is copied as given, without quoting.
            if (relationalColumnTypes[i].equals("timestamp"))
                columnsStr = columnsStr + " timestamp WITHOUT TIME ZONE";
            else
                columnsStr = columnsStr + " " + relationalColumnTypes[i];

            // making columnsStr
            if (relationalColumnLengths[i] != null) {
                // handling DECIMAL or NUMERIC data type
                if (relationalColumnNumericPrecisions[i] != null)
                    columnsStr = columnsStr + "(" + relationalColumnLengths[i] + ", " + relationalColumnNumericPrecisions[i] + ")";
                else
                    columnsStr = columnsStr + "(" + relationalColumnLengths[i] + ")";
            }
            // A default is appended only when it is non-null and non-empty, and it is inserted
            // verbatim as an SQL expression, so a text default needs its own quotes, such as
            // 'none', while now() works as is.
            if (relationalColumnDefaultValues[i] != null) {
		if (!relationalColumnDefaultValues[i].equals(""))
            	    columnsStr = columnsStr + " DEFAULT " + relationalColumnDefaultValues[i];
            }
            // NOT NULL is added for each column whose allow-nulls flag is false.
            if (!relationalColumnAllowNullsArray[i]) {
                columnsStr = columnsStr + " NOT NULL";
            }

            // Null and empty comments are skipped; each other comment becomes COMMENT ON COLUMN
            // "t"."c" IS '...', and these are joined with "; ".
            if (relationalColumnComments[i] != null) {
                if (relationalColumnComments[i].length() != 0) {
                    // commentCount++ == 0 is true only for the first comment, which therefore
                    // starts the list without a leading separator; pKeyCount below works the same
                    // way.
                    if (commentCount++ == 0)
                        commentsStr = "COMMENT ON COLUMN " + quoteIdentifier(tableName) + "." + quoteIdentifier(relationalColumnNames[i]) + " IS " + quoteLiteral(relationalColumnComments[i]);
                    else
                        commentsStr = commentsStr + "; COMMENT ON COLUMN " + quoteIdentifier(tableName) + "." + quoteIdentifier(relationalColumnNames[i]) + " IS " + quoteLiteral(relationalColumnComments[i]);
                }
            }
            if (relationalColumnPrimaryKeys[i]) {
                if (pKeyCount++ == 0)
                    pKeyStr = quoteIdentifier(relationalColumnNames[i]);
                else
                    pKeyStr = pKeyStr + ", " + quoteIdentifier(relationalColumnNames[i]);
            }
        }
        if ( pKeyCount != 0) {
            // The constraint name is the table name plus _pkey, quoted as one identifier, so table
            // Orders gives "Orders_pkey".
            pKeyStr = "CONSTRAINT " + quoteIdentifier(tableName + "_pkey") + " PRIMARY KEY(" + pKeyStr + ")";
        }

        /**
         * Creating sql statement
         */
        sqlQueryStr += " (" + columnsStr;
        // The final shape is CREATE TABLE "t" (columns[, key]) WITHOUT OIDS, then the comment
        // statements after a semicolon, all sent in one executeUpdate.
        if (pKeyCount != 0) sqlQueryStr += ", " + pKeyStr;
        sqlQueryStr += ") WITHOUT OIDS";
        if (commentCount != 0) sqlQueryStr += "; " + commentsStr;
        try (Connection conn = getConnection(url, username, password)) {
            if (conn == null) throw new SQLException(connectionFailedMessage);
            Statement statement = conn.createStatement();
            statement.executeUpdate(sqlQueryStr);
        } catch (SQLException sqle) {
            System.out.print(sqle.getMessage());
            sqlError = sqle.getMessage();
        }
        return sqlError;
    }

    /**
     * Drops the table in its own database, quoting the name, and returns the error message or an
     * empty string; performAction shows the message in a dialog or refreshes the tree on an empty
     * string.
     */
    public static String deleteTable(String serverIP, String serverPort, String username, String password, String dbName, String tableName) {
        String url = dbProtocol + serverIP + ":" + serverPort + "/" + dbName;
        String sqlQueryStr = "DROP TABLE " + quoteIdentifier(tableName);
        String sqlError = "";
        try (Connection conn = getConnection(url, username, password)) {
            if (conn == null) throw new SQLException(connectionFailedMessage);
            Statement statement = conn.createStatement();
            statement.executeUpdate(sqlQueryStr);
        } catch (SQLException sqle) {
            System.out.print(sqle.getMessage());
            sqlError = sqle.getMessage();
        }
        return sqlError;
    }

    /**
     * Renames the table within dbName. Both names are quoted, so ALTER TABLE "Old" RENAME TO "New"
     * keeps the case of the typed name.
     */
    public static String renameTable(String serverIP, String serverPort, String username, String password, String dbName, String tableName, String newTableName) {
        String url = dbProtocol + serverIP + ":" + serverPort + "/" + dbName;
        String sqlQueryStr = "ALTER TABLE " + quoteIdentifier(tableName) + " RENAME TO " + quoteIdentifier(newTableName);
        String sqlError = "";
        try (Connection conn = getConnection(url, username, password)) {
            if (conn == null) throw new SQLException(connectionFailedMessage);
            Statement statement = conn.createStatement();
            statement.executeUpdate(sqlQueryStr);
        } catch (SQLException sqle) {
            System.out.print(sqle.getMessage());
            sqlError = sqle.getMessage();
        }
        return sqlError;
    }
}
