// Stand-in for the host platform: SQL access, on the stand-in's H2 database.
package kd.bos.db;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.host.Sql;
import kd.bos.host.Store;

public final class DB {
    private DB() {
    }

    /**
     * The algo key and route are ignored in this stub; on the platform the route picks which
     * database runs the SQL.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return Sql.query(sql);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return Sql.query(sql, params);
    }

    public static List<FieldInfo> getFieldInfo(DBRoute route, String tableName) {
        List<FieldInfo> out = new ArrayList<>();
        try {
            DatabaseMetaData md = Sql.connection().getMetaData();
            try (ResultSet rs = md.getColumns(null, null, tableName.toUpperCase(), null)) {
                while (rs.next()) {
                    out.add(new FieldInfo(rs.getString("COLUMN_NAME").toLowerCase(), rs.getInt("DATA_TYPE")));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.nextId();
        }
        return ids;
    }
}
