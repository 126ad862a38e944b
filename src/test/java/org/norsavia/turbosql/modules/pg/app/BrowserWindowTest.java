/*
 * Drives the database browser window through the Browser helper against a live PostgreSQL server.
 * createDatabase builds browse_db, with a two-row stock table, and closed_db, which refuses
 * connections, once for the whole class; each test then gets a new Browser that is closed
 * afterwards. The tests connect, walk the tree by node names, and click buttons and links on the
 * event dispatch thread. They then check the tree, the status text, the properties pane and the
 * popup menu entries, sometimes confirming the outcome with queries run through Server.
 */
package org.norsavia.turbosql.modules.pg.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BrowserWindowTest {

    Browser browser;

    @BeforeAll
    static void createDatabase() throws Exception {
        // Server.recreate drops browse_db WITH (FORCE) before creating it, so sessions left from
        // an earlier run cannot disturb the session count that the connect test checks.
        Server.recreate("browse_db",
            "CREATE TABLE stock (id int4, label varchar(10))",
            "INSERT INTO stock VALUES (1, 'a'), (2, 'b')");
        // ALLOW_CONNECTIONS false makes the server refuse every connection to closed_db, so the
        // connect test can check that such a database is still listed, without tables. It is
        // dropped first so the CREATE does not fail on a second run.
        Server.execute("postgres", "DROP DATABASE IF EXISTS closed_db",
            "CREATE DATABASE closed_db WITH ALLOW_CONNECTIONS false");
    }

    @BeforeEach
    void start() throws Exception {
        browser = new Browser();
    }

    @AfterEach
    void stop() throws Exception {
        browser.close();
    }

    static String text(JEditorPane pane) throws BadLocationException {
        // Reads from offset 0 through the document length, so it returns all of the pane's text,
        // which the assertions then search.
        return pane.getDocument().getText(0, pane.getDocument().getLength());
    }

    @Test
    void connectListsDatabasesAndTablesAndLeavesNoSessionOpen() throws Exception {
        browser.connect();

        assertEquals("Database connection established", browser.status());
        // The tree root is named after the host that was connected to.
        assertEquals(Server.HOST, browser.tree.getModel().getRoot().toString());
        assertEquals(List.of("Databases"), browser.children());
        List<String> databases = browser.children("Databases");
        assertTrue(databases.containsAll(List.of("postgres", "template1", "browse_db")), databases.toString());
        // template0 must be left out, even though the other templates and closed_db are listed.
        assertFalse(databases.contains("template0"));
        // a database that refuses connections is listed, without its tables
        assertTrue(databases.contains("closed_db"), databases.toString());
        assertEquals(List.of(), browser.children("Databases", "closed_db"));
        assertEquals(List.of("Tables"), browser.children("Databases", "browse_db"));
        assertEquals(List.of("stock"), browser.children("Databases", "browse_db", "Tables"));
        // No session on browse_db remains after its tables were listed, so the browser closed the
        // connections it opened to read them.
        assertEquals("0", Server.value("postgres",
            "SELECT count(*) FROM pg_stat_activity WHERE datname = 'browse_db'"));
    }

    @Test
    void connectAsAnUnknownUserFails() throws Exception {
        browser.connect(Server.HOST, Server.PORT, "no_such_user");

        // A failed login is reported in the status text and leaves the root as the placeholder
        // node.
        assertTrue(browser.status().startsWith("Connection failed. Check"), browser.status());
        assertEquals("No database", browser.tree.getModel().getRoot().toString());
    }

    @Test
    void refreshRebuildsTheTreeAndReopensRowsThenFollowsTheFields() throws Exception {
        browser.connect();
        browser.select("Databases", "browse_db", "Tables", "stock");
        // The table is created behind the browser's back, so only the refresh can make it appear.
        // The finally block drops it so the class's other tests still see only stock.
        Server.execute("browse_db", "CREATE TABLE arrivals (id int4)");
        try {
            Browser.onEdt(browser.panel.refreshButton::doClick);

            // Tables come back sorted by name. The stock node selected before the refresh is
            // visible again, so the tree was re-expanded along the old path.
            assertEquals(List.of("arrivals", "stock"), browser.children("Databases", "browse_db", "Tables"));
            assertTrue(browser.tree.isVisible(browser.path("Databases", "browse_db", "Tables", "stock")));
        } finally {
            Server.execute("browse_db", "DROP TABLE arrivals");
        }

        Browser.onEdt(() -> {
            // The panel's first text field holds the host. Changing it and refreshing renames the
            // root, which shows that refresh reads the field rather than reusing the earlier
            // connection's host.
            Browser.find(browser.panel, javax.swing.JTextField.class, 0).setText("localhost");
            browser.panel.refreshButton.doClick();
        });
        assertEquals("localhost", browser.tree.getModel().getRoot().toString());
    }

    @Test
    void selectionShowsPropertiesOfOneDatabaseOrTable() throws Exception {
        browser.connect();

        browser.select("Databases", "browse_db");
        String database = text(browser.panel.editorPane);
        assertTrue(database.contains("Database Name: browse_db"), database);
        assertTrue(database.contains("Database Owner: postgres"), database);
        assertTrue(database.contains("Database Encoding: UTF8"), database);

        browser.select("Databases", "browse_db", "Tables", "stock");
        String table = text(browser.panel.editorPane);
        assertTrue(table.contains("Table Name: stock"), table);
        assertTrue(table.contains("Table Owner: postgres"), table);
        assertTrue(table.contains("rows: 2"), table);

        // Adding a second database to the selection, rather than replacing the first, must leave
        // the properties pane blank.
        Browser.onEdt(() -> browser.tree.addSelectionPath(browser.path("Databases", "postgres")));
        assertEquals("", text(browser.panel.editorPane).trim());
    }

    @Test
    void popupMenusOfferTheActionsOfEachKindOfNode() throws Exception {
        browser.connect();

        // With no path given, the root's popup is read, which holds only the placeholder action.
        assertEquals(List.of("Do Nothing"), browser.popup());
        assertEquals(List.of("add Database"), browser.popup("Databases"));
        assertEquals(List.of("add Database", "delete Database", "execute SQL Query"),
            browser.popup("Databases", "browse_db"));
        assertEquals(List.of("add Table", "execute SQL Query"),
            browser.popup("Databases", "browse_db", "Tables"));
        assertEquals(List.of("add Table", "rename Table", "delete Table", "view Data"),
            browser.popup("Databases", "browse_db", "Tables", "stock"));

        // With two databases selected, the popup on either one offers only the placeholder action.
        browser.select("Databases", "browse_db");
        Browser.onEdt(() -> browser.tree.addSelectionPath(browser.path("Databases", "postgres")));
        assertEquals(List.of("Do Nothing"), browser.popup("Databases", "postgres"));
    }

    @Test
    void welcomePageLinkOpensTheBrowser() throws Exception {
        // OPENED_URL_FILE names a file that is expected to receive the URL once the link is
        // followed. It is deleted first so a file left from an earlier run cannot pass the test.
        Path opened = Path.of(System.getenv("OPENED_URL_FILE"));
        Files.deleteIfExists(opened);
        JEditorPane pane = browser.panel.editorPane;
        String link = "http://www.postgresql.org/docs/";
        int offset = text(pane).indexOf(link);
        assertTrue(offset >= 0, text(pane));

        Browser.onEdt(() -> {
            try {
                // Offset + 3 lands inside the link text rather than on its first character. The
                // click goes to the vertical middle of that character's box: for example, y 40 and
                // height 16 give y 48.
                Rectangle at = pane.modelToView2D(offset + 3).getBounds();
                pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_DOWN_MASK, at.x, at.y + at.height / 2, 1, false, MouseEvent.BUTTON1));
            } catch (BadLocationException e) {
                throw new AssertionError(e);
            }
        });

        // Polls at most 100 times at 100 ms, about ten seconds, because the file may be written
        // after the click has returned.
        for (int i = 0; i < 100 && !Files.exists(opened); i++) Thread.sleep(100);
        assertEquals(link, Files.readString(opened).trim());
    }

    @Test
    void japaneseLocaleShowsTheJapaneseWelcomePage() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is switched before a new panel is built so the panel picks up the
        // Japanese page. The finally block restores the locale so later tests get the usual page.
        Locale.setDefault(Locale.JAPANESE);
        try {
            DatabasePanel panel = new DatabasePanel();
            String welcome = text(panel.editorPane);
            assertTrue(welcome.contains("データベースブラウザ"), welcome);
            assertTrue(welcome.contains("http://www.postgresql.org/docs/"), welcome);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
