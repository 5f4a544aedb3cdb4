// Stand-in for the host platform: the SQL database, an in-memory H2 database filled from the
// seed's "sql" statements.
package kd.bos.host;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.algo.DataSet;

public final class Sql {
    private static final AtomicInteger DBS = new AtomicInteger();
    private static Connection connection;

    private Sql() {
    }

    static synchronized void reset(List<Object> statements) {
        try {
            if (connection != null) {
                connection.close();
            }
            connection = DriverManager.getConnection("jdbc:h2:mem:hrobs" + DBS.incrementAndGet()
                    + ";MODE=MySQL;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE,YEAR,MONTH,DAY,KEY,USER", "sa", "");
            try (Statement st = connection.createStatement()) {
                for (Object s : statements) {
                    st.execute(String.valueOf(s));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("seed sql failed: " + e.getMessage(), e);
        }
    }

    public static synchronized Connection connection() {
        if (connection == null) {
            reset(new ArrayList<>());
        }
        return connection;
    }

    /**
     * Runs a query (values as parameters) and keeps its rows in memory; the host's timestamp escape
     * written without a space ({ts'...'}) is given to H2 in its spaced form.
     */
    public static synchronized DataSet query(String sql, Object... params) {
        try (PreparedStatement ps = connection().prepareStatement(sql.replace("{ts'", "{ts '"))) {
            for (int i = 0; params != null && i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                String[] fields = new String[md.getColumnCount()];
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = md.getColumnLabel(i + 1).toLowerCase();
                }
                List<Object[]> rows = new ArrayList<>();
                while (rs.next()) {
                    Object[] row = new Object[fields.length];
                    for (int i = 0; i < fields.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                return DataSets.of(fields, rows);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("sql failed: " + e.getMessage() + " [" + sql + "]", e);
        }
    }
}
