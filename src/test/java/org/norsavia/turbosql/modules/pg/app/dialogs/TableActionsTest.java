/*
 * Tests the browser's table actions: adding a table through TableAddFrame, renaming and deleting
 * one, and the editing rules of the column model behind the add frame. Before each test, table_db
 * is recreated with a single stock table and a new Browser connects. node builds a table's tree
 * path under TABLES, and openAddTable performs add Table and returns the frame then showing.
 * Outcomes are read back from the server catalog through value and from the tree.
 */
package org.norsavia.turbosql.modules.pg.app.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.norsavia.turbosql.modules.pg.app.Browser;
import org.norsavia.turbosql.modules.pg.app.Server;

class TableActionsTest {

    /**
     * The tree path from the root to the Tables node of table_db.
     */
    static final String[] TABLES = {"Databases", "table_db", "Tables"};

    Browser browser;

    @BeforeEach
    void start() throws Exception {
        Server.recreate("table_db", "CREATE TABLE stock (id int4)");
        browser = new Browser();
        browser.connect();
    }

    @AfterEach
    void stop() throws Exception {
        browser.close();
    }

    static String[] node(String table) {
        // Copies the three-element prefix into a four-element array and puts the table last; for
        // example, stock gives Databases, table_db, Tables, stock.
        String[] path = Arrays.copyOf(TABLES, 4);
        path[3] = table;
        return path;
    }

    TableAddFrame openAddTable(String... node) throws Exception {
        browser.perform("add Table", node);
        return Browser.showing(TableAddFrame.class);
    }

    static String value(String query) throws Exception {
        return Server.value("table_db", query);
    }

    @Test
    void addTableCreatesTheColumnsAsDefined() throws Exception {
        TableAddFrame frame = openAddTable(TABLES);
        Browser.onEdt(() -> {
            RelationalTableColumnModel model = frame.model;
            // Row 0 is marked in column 0 and named Id; the primary key checked below covers only
            // this column, with the mixed-case name quoted.
            model.setValueAt(Boolean.TRUE, 0, 0);
            model.setValueAt("Id", 0, 1);
            model.setValueAt("int4", 0, 2);
            // Column 4 set to FALSE on Id goes with the NOT NULL expected for that column below.
            model.setValueAt(Boolean.FALSE, 0, 4);
            model.setValueAt("name", 1, 1);
            model.setValueAt("varchar", 1, 2);
            // Selecting row 1 makes the default value and comment fields apply to the name column.
            frame.table.setRowSelectionInterval(1, 1);
            frame.columnDefaultValueField.setText("'none'");
            frame.columnCommentField.setText("what the item is called");
            // a cell edited after the fields were typed in keeps what they hold
            model.setValueAt(Integer.valueOf(20), 1, 3);
            model.setValueAt("numeric", 2, 2);
            // A length of 10 in column 3, with 2 typed into the precision field, is expected to
            // give numeric(10,2).
            model.setValueAt(Integer.valueOf(10), 2, 3);
            frame.table.setRowSelectionInterval(2, 2);
            frame.columnNumericPrecisionField.setText("2");
            // Ok is pressed while the name cell is still being edited
            frame.table.editCellAt(2, 1);
            ((JTextField) frame.table.getEditorComponent()).setText("price");
        });
        // The table name prompt that follows the frame's Ok is answered with items and OK.
        CompletableFuture<String> prompt = Browser.answer("items", null, "OK");
        Browser.onEdt(frame.okButton::doClick);

        assertEquals("Enter a name for the table:", prompt.get(20, TimeUnit.SECONDS));
        assertFalse(frame.isDisplayable());
        // The primary key constraint gets the name items_pkey and covers only the quoted Id
        // column.
        assertEquals("items_pkey PRIMARY KEY (\"Id\")", value("SELECT conname || ' ' || pg_get_constraintdef(oid) FROM pg_constraint WHERE contype = 'p' AND conrelid = 'items'::regclass"));
        assertEquals("Id name price", value("SELECT string_agg(attname, ' ' ORDER BY attnum) FROM pg_attribute WHERE attrelid = 'items'::regclass AND attnum > 0"));
        // Each column renders as its type followed by NOT NULL, or by a space and its default, or
        // by null when it has no default. So Id is integer NOT NULL, name is varchar(20) with
        // default 'none', and price is numeric(10,2) with no default.
        assertEquals("integer NOT NULL|character varying(20) 'none'::character varying|numeric(10,2) null",
            value("SELECT string_agg(format_type(atttypid, atttypmod) || CASE WHEN attnotnull THEN ' NOT NULL' ELSE ' ' "
                + "|| coalesce(pg_get_expr(adbin, adrelid), 'null') END, '|' ORDER BY attnum) FROM pg_attribute "
                + "LEFT JOIN pg_attrdef ON adrelid = attrelid AND adnum = attnum WHERE attrelid = 'items'::regclass AND attnum > 0"));
        // Attribute number 2 is the name column, which carries the comment.
        assertEquals("what the item is called", value("SELECT col_description('items'::regclass, 2)"));
        assertEquals(List.of("items", "stock"), browser.children(TABLES));
    }

    @Test
    void addTableFromATableNodeRefusesNoColumnsNoNameAndAnExistingName() throws Exception {
        // The frame is opened from the stock table's node rather than from Tables.
        TableAddFrame frame = openAddTable(node("stock"));

        CompletableFuture<String> noColumns = Browser.answer("OK");
        Browser.onEdt(frame.okButton::doClick);
        assertEquals("No columns to create table", noColumns.get(20, TimeUnit.SECONDS));

        Browser.onEdt(() -> {
            frame.model.setValueAt("id", 0, 1);
            frame.model.setValueAt("int4", 0, 2);
        });
        // An empty name is followed by an error dialog, and the chained future carries that
        // dialog's text.
        CompletableFuture<String> noName = Browser.answer("", null, "OK").thenCompose(prompt -> Browser.answer("OK"));
        Browser.onEdt(frame.okButton::doClick);
        assertEquals("Name not entered", noName.get(20, TimeUnit.SECONDS));

        CompletableFuture<String> exists = Browser.answer("stock", null, "OK").thenCompose(prompt -> Browser.answer("OK"));
        Browser.onEdt(frame.okButton::doClick);
        assertTrue(exists.get(20, TimeUnit.SECONDS).contains("already exists"), exists.get());
        // After a refused name the frame stays open for another try, so the test disposes of it
        // itself.
        assertTrue(frame.isDisplayable());
        Browser.onEdt(frame::dispose);
    }

    @Test
    void lengthAndPrecisionAreEditableOnlyForTypesThatTakeThem() {
        RelationalTableColumnModel model = new RelationalTableColumnModel();
        // A fresh model has no modified rows. The type in column 2 then decides which cells can be
        // edited: neither column 3 nor the precision property for int4, column 3 only for varchar,
        // and both for decimal.
        assertTrue(model.getModifiedDataRows().isEmpty());
        model.setValueAt("int4", 0, 2);
        assertFalse(model.isCellEditable(0, 3));
        assertFalse(model.isPropertyCellEditable(0, 2));
        model.setValueAt("varchar", 0, 2);
        assertTrue(model.isCellEditable(0, 3));
        assertFalse(model.isPropertyCellEditable(0, 2));
        model.setValueAt("decimal", 0, 2);
        assertTrue(model.isCellEditable(0, 3));
        assertTrue(model.isPropertyCellEditable(0, 2));
        // Three edits of row 0 count as one modified row.
        assertEquals(1, model.getModifiedDataRows().size());
    }

    @Test
    void renameTableTakesTheNewName() throws Exception {
        // Renaming to an empty name brings up an error and leaves the table as it was.
        CompletableFuture<String> empty = Browser.answer("", null, "OK").thenCompose(prompt -> Browser.answer("OK"));
        browser.perform("rename Table", node("stock"));
        assertEquals("New name not entered", empty.get(20, TimeUnit.SECONDS));
        assertEquals(List.of("stock"), browser.children(TABLES));

        Browser.answer("goods", null, "OK");
        browser.perform("rename Table", node("stock"));
        assertEquals(List.of("goods"), browser.children(TABLES));
        // Only one table remains in public, so value returns its name.
        assertEquals("goods", value("SELECT tablename FROM pg_tables WHERE schemaname = 'public'"));
    }

    @Test
    void deleteTableDropsItOnlyOnYes() throws Exception {
        // Cancel leaves the table in place, just as declining would.
        CompletableFuture<String> question = Browser.answer("Cancel");
        browser.perform("delete Table", node("stock"));
        assertEquals("Delete stock?", question.get(20, TimeUnit.SECONDS));
        assertEquals(List.of("stock"), browser.children(TABLES));

        Browser.answer("Yes");
        browser.perform("delete Table", node("stock"));
        assertEquals(List.of(), browser.children(TABLES));
        // value returns null because pg_tables has no row left for public.
        assertNull(value("SELECT tablename FROM pg_tables WHERE schemaname = 'public'"));
    }
}
