package org.norsavia.turbosql.modules.pg.app;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The PostgreSQL server of the tests, at PGHOST:PGPORT (127.0.0.1:5432 unless set), user postgres.
 */
public class Server {

    public static final String HOST = System.getenv().getOrDefault("PGHOST", "127.0.0.1");
    public static final String PORT = System.getenv().getOrDefault("PGPORT", "5432");

    public static String url(String db) {
        return "jdbc:postgresql://" + HOST + ":" + PORT + "/" + db;
    }

    public static void execute(String db, String... statements) throws SQLException {
        try (Connection conn = DriverManager.getConnection(url(db), "postgres", "");
             Statement statement = conn.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    /** The first column of the first row, or null when there is no row. */
    public static String value(String db, String query) throws SQLException {
        try (Connection conn = DriverManager.getConnection(url(db), "postgres", "");
             ResultSet rs = conn.createStatement().executeQuery(query)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** A fresh database of that name, with the statements run in it. */
    public static void recreate(String db, String... statements) throws SQLException {
        execute("postgres", "DROP DATABASE IF EXISTS " + db + " WITH (FORCE)", "CREATE DATABASE " + db);
        execute(db, statements);
    }
}
