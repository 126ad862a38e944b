/*
 * Tests the database actions of the browser's popup menu against a live server. Each test first
 * drops the databases it may create, then connects a new Browser. A test arms the expected dialog
 * answers with Browser.answer before calling perform, and chains further answers with thenCompose
 * when one dialog leads to another. It reads the text of the last answered dialog from the future,
 * then checks the result on the server with encodingOf and in the tree.
 */
package org.norsavia.turbosql.modules.pg.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DatabaseActionsTest {

    Browser browser;

    @BeforeEach
    void start() throws Exception {
        // shop and shop_branch are dropped WITH (FORCE), so sessions left by an earlier failed
        // test cannot block the drop.
        Server.execute("postgres", "DROP DATABASE IF EXISTS shop WITH (FORCE)",
            "DROP DATABASE IF EXISTS shop_branch WITH (FORCE)", "DROP DATABASE IF EXISTS jpdb");
        browser = new Browser();
        browser.connect();
    }

    @AfterEach
    void stop() throws Exception {
        browser.close();
    }

    static String encodingOf(String db) throws Exception {
        // Returns null when no database has that name, because Server.value yields null on an
        // empty result; tests use this to check that a database is absent.
        return Server.value("postgres",
            "SELECT pg_encoding_to_char(encoding) FROM pg_database WHERE datname = '" + db + "'");
    }

    @Test
    void addDatabaseFromTheDatabasesNodeAndFromADatabaseNode() throws Exception {
        // The three answers fill in the name, pick the UNICODE encoding and press Ok; the server
        // reports that encoding as UTF8.
        CompletableFuture<String> dialog = Browser.answer("shop", "UNICODE", "Ok");
        browser.perform("add Database", "Databases");
        assertEquals("Database name:", dialog.get(20, TimeUnit.SECONDS));
        assertEquals("UTF8", encodingOf("shop"));
        assertTrue(browser.children("Databases").contains("shop"));

        // With no encoding chosen, the new database still ends up UTF8, and the action works from
        // a database node as well as from Databases.
        Browser.answer("shop_branch", null, "Ok");
        browser.perform("add Database", "Databases", "shop");
        assertEquals("UTF8", encodingOf("shop_branch"));
        assertTrue(browser.children("Databases").contains("shop_branch"));
    }

    @Test
    void addDatabaseShowsTheServersRefusalAndWorksAfterIt() throws Exception {
        // The server refuses EUC-JP, so an error dialog follows the prompt; the chained future
        // completes with that error's text, which must mention the incompatibility.
        CompletableFuture<String> refusal = Browser.answer("jpdb", "EUC-JP", "Ok")
            .thenCompose(message -> Browser.answer("OK"));
        browser.perform("add Database", "Databases");

        assertTrue(refusal.get(20, TimeUnit.SECONDS).contains("incompatible"), refusal.get());
        assertNull(encodingOf("jpdb"));
        assertFalse(browser.children("Databases").contains("jpdb"));

        // the refused attempt left no session on template1 that would refuse the next one
        Browser.answer("shop", null, "Ok");
        browser.perform("add Database", "Databases");
        assertEquals("UTF8", encodingOf("shop"));
    }

    @Test
    void addDatabaseWithoutANameCreatesNothing() throws Exception {
        int databases = browser.children("Databases").size();
        // An empty name leads to a second dialog, answered with OK, and the number of listed
        // databases stays the same.
        CompletableFuture<String> message = Browser.answer("", null, "Ok")
            .thenCompose(first -> Browser.answer("OK"));
        browser.perform("add Database", "Databases");

        assertEquals("Name not entered", message.get(20, TimeUnit.SECONDS));
        assertEquals(databases, browser.children("Databases").size());
    }

    @Test
    void propertiesAndDeleteDatabaseReportAServerThatNoLongerLetsTheUserIn() throws Exception {
        Server.execute("postgres", "CREATE DATABASE shop", "DROP ROLE IF EXISTS visitor", "CREATE ROLE visitor LOGIN");
        // The browser logs in as visitor, whose login is then revoked. Each connection the browser
        // opens afterwards fails, while the tree it already loaded stays usable.
        browser.connect(Server.HOST, Server.PORT, "visitor");
        Server.execute("postgres", "ALTER ROLE visitor NOLOGIN");

        CompletableFuture<String> properties = Browser.answer("OK");
        browser.select("Databases", "shop");
        assertTrue(properties.get(20, TimeUnit.SECONDS).startsWith("Connection failed."), properties.get());

        // Yes confirms the delete and OK dismisses the connection error. shop still has its
        // encoding, so it was not dropped.
        CompletableFuture<String> delete = Browser.answer("Yes").thenCompose(question -> Browser.answer("OK"));
        browser.perform("delete Database", "Databases", "shop");
        assertTrue(delete.get(20, TimeUnit.SECONDS).startsWith("Connection failed."), delete.get());
        assertEquals("UTF8", encodingOf("shop"));
    }

    @Test
    void deleteDatabaseDropsItOnlyOnYes() throws Exception {
        Server.execute("postgres", "CREATE DATABASE shop");
        // shop was created outside the browser, so refresh is clicked to give it a node before the
        // delete.
        Browser.onEdt(browser.panel.refreshButton::doClick);

        CompletableFuture<String> question = Browser.answer("No");
        browser.perform("delete Database", "Databases", "shop");
        assertEquals("Delete shop?", question.get(20, TimeUnit.SECONDS));
        assertEquals("UTF8", encodingOf("shop"));

        Browser.answer("Yes");
        browser.perform("delete Database", "Databases", "shop");
        assertNull(encodingOf("shop"));
        assertFalse(browser.children("Databases").contains("shop"));
    }
}
