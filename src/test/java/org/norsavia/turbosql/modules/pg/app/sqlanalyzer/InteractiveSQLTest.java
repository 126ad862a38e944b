/*
 * Tests the InteractiveSQL window that the browser opens for a database or a table, and the
 * window's own main. Each test recreates sql_db with a two-row people table and connects a new
 * Browser. The actions open the window, which window() finds; execute then types a statement and
 * presses Execute on the event dispatch thread. Results are read from the window's status text and
 * table model, and checked on the server through people() and sessions(). After each test, every
 * open InteractiveSQL window is disposed before the browser closes.
 */
package org.norsavia.turbosql.modules.pg.app.sqlanalyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.norsavia.turbosql.modules.pg.app.Browser;
import org.norsavia.turbosql.modules.pg.app.Server;

class InteractiveSQLTest {

    /**
     * The tree path of the people table in sql_db.
     */
    static final String[] PEOPLE = {"Databases", "sql_db", "Tables", "people"};

    Browser browser;

    @BeforeEach
    void start() throws Exception {
        Server.recreate("sql_db",
            "CREATE TABLE people (id int4, name varchar(20), born date)",
            "INSERT INTO people VALUES (1, 'Ann', '1990-01-02'), (2, 'Bob', '1985-05-06')");
        browser = new Browser();
        browser.connect();
    }

    @AfterEach
    void stop() throws Exception {
        // Windows opened by the tests, including those opened through main, are disposed so none
        // carry over into the next test.
        for (Window window : Window.getWindows()) {
            if (window instanceof InteractiveSQL) Browser.onEdt(window::dispose);
        }
        browser.close();
    }

    static InteractiveSQL window() {
        return Browser.showing(InteractiveSQL.class);
    }

    static void execute(InteractiveSQL sql, String query) throws Exception {
        Browser.onEdt(() -> {
            sql.command.setText(query);
            sql.executeButton.doClick();
        });
    }

    static String people() throws Exception {
        // Lists the rows as id, name and born date, joined by commas in id order, with a null date
        // shown as -; for example, 3 Cid - for a row inserted without a date.
        return Server.value("sql_db", "SELECT string_agg(id || ' ' || name || ' ' || coalesce(born::text, '-'), ', ' ORDER BY id) FROM people");
    }

    static String sessions() throws Exception {
        // Counts sessions on sql_db while connected to postgres, so the count itself opens none on
        // sql_db.
        return Server.value("postgres", "SELECT count(*) FROM pg_stat_activity WHERE datname = 'sql_db'");
    }

    @Test
    void executeSqlQueryRunsStatementsAndGoesOnAfterAMistake() throws Exception {
        browser.perform("execute SQL Query", "Databases", "sql_db");
        InteractiveSQL sql = window();

        execute(sql, "SELECT name FROM people ORDER BY id");
        assertTrue(sql.status.getText().startsWith("Resultset has 2 row(s)."), sql.status.getText());
        // Row 1, column 0 holds the second name in id order.
        assertEquals("Bob", sql.model.getValueAt(1, 0));

        execute(sql, "INSERT INTO people VALUES (3, 'Cid', NULL)");
        assertEquals("Affected 1 row(s).", sql.status.getText());
        assertEquals("1 Ann 1990-01-02, 2 Bob 1985-05-06, 3 Cid -", people());

        // A misspelled keyword puts the server's syntax error in the status, and the next
        // statement still runs.
        execute(sql, "SELEC 1");
        assertTrue(sql.status.getText().contains("syntax error"), sql.status.getText());
        execute(sql, "DELETE FROM people WHERE id = 3");
        assertEquals("Affected 1 row(s).", sql.status.getText());
        assertEquals("1 Ann 1990-01-02, 2 Bob 1985-05-06", people());
    }

    @Test
    void viewDataOpensWithTheTablesRows() throws Exception {
        browser.perform("view Data", PEOPLE);
        InteractiveSQL sql = window();

        // view Data fills the command with a quoted table name and runs it.
        assertEquals("SELECT * FROM \"people\"", sql.command.getText());
        assertEquals(2, sql.model.getRowCount());
        // The date arrives in the model as its text form.
        assertEquals("1985-05-06", sql.model.getValueAt(1, 2));
    }

    @Test
    void updateWritesEditedCellsOfSeveralRows() throws Exception {
        browser.perform("view Data", PEOPLE);
        InteractiveSQL sql = window();
        Browser.onEdt(() -> {
            // Edits in two different rows are written by a single Update click.
            sql.table.setValueAt("Anna", 0, 1);
            sql.table.setValueAt("1986-07-08", 1, 2);
            sql.updateButton.doClick();
        });

        assertTrue(sql.status.getText().startsWith("Updated 2 row(s)."), sql.status.getText());
        assertEquals("1 Anna 1990-01-02, 2 Bob 1986-07-08", people());
    }

    @Test
    void updateSavesTheRowsThatTheServerTakesWhenItRefusesOne() throws Exception {
        browser.perform("view Data", PEOPLE);
        InteractiveSQL sql = window();
        Browser.onEdt(() -> {
            sql.table.setValueAt("Anna", 0, 1);
            // Month 13 makes the server refuse row 1 while row 0 is saved. The status names the
            // bad value, reports one updated row, and reports the rows read again.
            sql.table.setValueAt("1985-13-45", 1, 2);
            sql.updateButton.doClick();
        });

        assertTrue(sql.status.getText().contains("1985-13-45"), sql.status.getText());
        assertTrue(sql.status.getText().contains("Updated 1 row(s).\nResultset has 2 row(s)."), sql.status.getText());
        assertEquals("1 Anna 1990-01-02, 2 Bob 1985-05-06", people());
    }

    @Test
    void addInsertsTheFilledNewRowAfterAQueryEndingInASemicolon() throws Exception {
        browser.perform("view Data", PEOPLE);
        InteractiveSQL sql = window();
        // The query ends in a semicolon, and the insert that follows must still work.
        execute(sql, "SELECT * FROM people;");
        Browser.onEdt(() -> {
            // Add appends an empty row at index 2, after the two fetched rows; it is filled in and
            // then saved by Update.
            sql.addButton.doClick();
            sql.table.setValueAt(Integer.valueOf(3), 2, 0);
            sql.table.setValueAt("Cid", 2, 1);
            sql.table.setValueAt("2000-03-04", 2, 2);
            sql.updateButton.doClick();
        });

        // No existing row changed, so zero rows are updated and one is added, and the model then
        // holds three rows.
        assertTrue(sql.status.getText().startsWith("Updated 0 row(s).\nAdded 1 row(s)."), sql.status.getText());
        assertEquals("1 Ann 1990-01-02, 2 Bob 1985-05-06, 3 Cid 2000-03-04", people());
        assertEquals(3, sql.model.getRowCount());
    }

    @Test
    void deleteAsksForSavedChangesAndASelectedRow() throws Exception {
        browser.perform("view Data", PEOPLE);
        InteractiveSQL sql = window();

        // An unsaved edit blocks Delete with a message.
        Browser.onEdt(() -> sql.table.setValueAt("Anna", 0, 1));
        CompletableFuture<String> unsaved = Browser.answer("OK");
        Browser.onEdt(sql.deleteButton::doClick);
        assertEquals("Please update any changes made to the table first.", unsaved.get(20, TimeUnit.SECONDS));

        // Running the query again reloads the rows and drops the edit, so Delete now asks only for
        // a selected row.
        execute(sql, "SELECT * FROM people ORDER BY id");
        CompletableFuture<String> unselected = Browser.answer("OK");
        Browser.onEdt(sql.deleteButton::doClick);
        assertEquals("Please select row to delete.", unselected.get(20, TimeUnit.SECONDS));

        CompletableFuture<String> question = Browser.answer("Yes");
        Browser.onEdt(() -> {
            // Row 1 is Bob in id order; answering Yes deletes just that row.
            sql.table.setRowSelectionInterval(1, 1);
            sql.deleteButton.doClick();
        });
        assertEquals("Delete 1 row(s)?", question.get(20, TimeUnit.SECONDS));
        assertTrue(sql.status.getText().startsWith("Deleted 1 row(s)."), sql.status.getText());
        assertEquals("1 Ann 1990-01-02", people());
    }

    @Test
    void menuClearsTheQueryAndExitClosesTheWindowAndItsConnection() throws Exception {
        // Here the window is opened from the Tables node rather than from the database node.
        browser.perform("execute SQL Query", "Databases", "sql_db", "Tables");
        InteractiveSQL sql = window();

        Browser.onEdt(() -> {
            sql.command.setText("SELECT 1");
            // The first item of the first menu clears the command text.
            sql.getJMenuBar().getMenu(0).getItem(0).doClick();
        });
        assertEquals("", sql.command.getText());

        Browser.onEdt(() -> sql.getJMenuBar().getMenu(0).getItem(1).doClick());
        assertFalse(sql.isDisplayable());
        // Polls up to 50 times at 100 ms, since the session may end after the window is already
        // gone.
        for (int i = 0; i < 50 && !sessions().equals("0"); i++) Thread.sleep(100);
        assertEquals("0", sessions());
    }

    @Test
    void mainOpensTheWindowOnTheGivenServer() throws Exception {
        // The arguments are the JDBC URL, the driver class, the user and the password. The unknown
        // user only shows up once a statement is executed, in the status text.
        Browser.onEdt(() -> InteractiveSQL.main(new String[] {Server.url("sql_db"), "org.postgresql.Driver", "no_such_user", ""}));
        InteractiveSQL refused = window();
        execute(refused, "SELECT 1");
        assertTrue(refused.status.getText().contains("no_such_user"), refused.status.getText());
        Browser.onEdt(refused::dispose);

        Browser.onEdt(() -> InteractiveSQL.main(new String[] {Server.url("sql_db"), "org.postgresql.Driver", "postgres", ""}));
        InteractiveSQL sql = window();

        execute(sql, "SELECT count(*) FROM people");
        assertTrue(sql.status.getText().startsWith("Resultset has 1 row(s)."), sql.status.getText());
        // count(*) comes back as a Long, hence 2L.
        assertEquals(2L, sql.model.getValueAt(0, 0));
    }
}
