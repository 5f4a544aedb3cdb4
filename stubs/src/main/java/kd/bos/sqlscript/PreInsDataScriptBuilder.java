// Stand-in for the host platform: builds the SQL script that presets table rows (DELETE then INSERTs) from the rows in the database.
package kd.bos.sqlscript;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PreInsDataScriptBuilder {

    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /**
     * Reads the rows of the table that meet the condition (every row when it is empty), ordered by
     * orderBy when given, and answers {"sql": script}. The script deletes the rows
     * that meet the condition and inserts the rows read, one statement a line, each ending with
     * ";". The columns are exportFields (comma separated) less excludeFields. No row read gives an
     * empty script.
     */
    public Map<String, Object> genInsertSQLScript(DBRoute route, String tableName, String exportFields,
            String whereCondition, String orderBy, String excludeFields) {
        checkName(tableName);
        List<String> columns = columns(tableName, exportFields, excludeFields);
        String where = whereCondition == null || whereCondition.trim().isEmpty() ? "" : " WHERE " + whereCondition.trim();
        StringBuilder query = new StringBuilder("SELECT ").append(String.join(",", columns))
                .append(" FROM ").append(tableName).append(where);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            query.append(" ORDER BY ").append(orderBy.trim());
        }
        StringBuilder script = new StringBuilder();
        int rowCount = 0;
        try (DataSet rows = DB.queryDataSet(PreInsDataScriptBuilder.class.getName(), route, query.toString())) {
            String insert = "INSERT INTO " + tableName + " (" + String.join(",", columns) + ") VALUES (";
            while (rows.hasNext()) {
                Row row = rows.next();
                if (rowCount == 0) {
                    script.append("DELETE FROM ").append(tableName).append(where).append(";\n");
                }
                List<String> values = new ArrayList<>(columns.size());
                for (String column : columns) {
                    values.add(literal(row.get(column)));
                }
                script.append(insert).append(String.join(",", values)).append(");\n");
                rowCount++;
            }
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("sql", script.toString());
        return result;
    }

    private static List<String> columns(String tableName, String exportFields, String excludeFields) {
        if (exportFields == null || exportFields.trim().isEmpty()) {
            throw new IllegalArgumentException("no columns to export from " + tableName);
        }
        Set<String> excluded = new HashSet<>();
        if (excludeFields != null) {
            for (String field : excludeFields.split(",")) {
                excluded.add(field.trim().toUpperCase(Locale.ROOT));
            }
        }
        List<String> columns = new ArrayList<>();
        for (String field : Arrays.asList(exportFields.split(","))) {
            String column = field.trim();
            if (!column.isEmpty() && !excluded.contains(column.toUpperCase(Locale.ROOT))) {
                checkName(column);
                columns.add(column);
            }
        }
        if (columns.isEmpty()) {
            throw new IllegalArgumentException("no columns to export from " + tableName);
        }
        return columns;
    }

    private static void checkName(String name) {
        if (name == null || !NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("not a table or column name: " + name);
        }
    }

    private static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) + "'";
        }
        if (value instanceof byte[]) {
            StringBuilder hex = new StringBuilder("X'");
            for (byte b : (byte[]) value) {
                hex.append(String.format("%02X", b));
            }
            return hex.append("'").toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
