// Stand-in for the host platform: the in-memory DataSet, Row and GroupbyDataSet.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;

public final class DataSets {
    private DataSets() {
    }

    public static DataSet of(String[] fields, List<Object[]> rows) {
        return new MemDataSet(fields, rows);
    }

    public static final class MemRow implements Row {
        private final String[] fields;
        private final Object[] values;

        MemRow(String[] fields, Object[] values) {
            this.fields = fields;
            this.values = values;
        }

        private int index(String field) {
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].equalsIgnoreCase(field)) {
                    return i;
                }
            }
            throw new IllegalArgumentException("no field " + field + " in " + Arrays.toString(fields));
        }

        @Override
        public Object get(String field) {
            return values[index(field)];
        }

        @Override
        public Object get(int index) {
            return values[index];
        }

        @Override
        public String getString(String field) {
            return Values.str(get(field));
        }

        @Override
        public Integer getInteger(String field) {
            Object v = get(field);
            return v == null ? null : (int) Values.toLong(v);
        }

        @Override
        public Long getLong(String field) {
            Object v = get(field);
            return v == null ? null : Values.toLong(v);
        }

        @Override
        public BigDecimal getBigDecimal(String field) {
            return Values.toDecimal(get(field));
        }

        @Override
        public Boolean getBoolean(String field) {
            Object v = get(field);
            return v == null ? null : Values.toBool(v);
        }

        @Override
        public Date getDate(String field) {
            return Values.toDate(get(field));
        }

        @Override
        public int size() {
            return values.length;
        }

        public Map<String, Object> asMap() {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < fields.length; i++) {
                m.put(fields[i], values[i]);
            }
            return m;
        }

        @Override
        public String toString() {
            return asMap().toString();
        }
    }

    static final class MemDataSet implements DataSet {
        private final String[] fields;
        private final List<Object[]> rows;
        private int pos;

        MemDataSet(String[] fields, List<Object[]> rows) {
            this.fields = fields;
            this.rows = rows;
        }

        @Override
        public boolean hasNext() {
            return pos < rows.size();
        }

        @Override
        public Row next() {
            return new MemRow(fields, rows.get(pos++));
        }

        @Override
        public Iterator<Row> iterator() {
            return this;
        }

        @Override
        public int count(String field, boolean distinct) {
            int idx = new MemRow(fields, new Object[fields.length]).index(field);
            Set<Object> seen = new HashSet<>();
            int n = 0;
            while (hasNext()) {
                Object v = rows.get(pos++)[idx];
                if (!distinct || seen.add(Values.norm(v))) {
                    n++;
                }
            }
            return n;
        }

        @Override
        public GroupbyDataSet groupBy(String[] groupFields) {
            List<Object[]> rest = new ArrayList<>(rows.subList(pos, rows.size()));
            pos = rows.size();
            return new Grouping(fields, rest, groupFields);
        }

        @Override
        public void close() {
            pos = rows.size();
        }
    }

    /**
     * Offers only count aggregates, unlike the platform's GroupbyDataSet, which also has sum, max
     * and min.
     */
    static final class Grouping implements GroupbyDataSet {
        private final String[] fields;
        private final List<Object[]> rows;
        private final String[] groupFields;
        private final List<String> counts = new ArrayList<>();

        Grouping(String[] fields, List<Object[]> rows, String[] groupFields) {
            this.fields = fields;
            this.rows = rows;
            this.groupFields = groupFields;
        }

        @Override
        public GroupbyDataSet count() {
            return count("count");
        }

        @Override
        public GroupbyDataSet count(String alias) {
            counts.add(alias);
            return this;
        }

        @Override
        public DataSet finish() {
            int[] idx = new int[groupFields.length];
            MemRow probe = new MemRow(fields, new Object[fields.length]);
            for (int i = 0; i < groupFields.length; i++) {
                idx[i] = probe.index(groupFields[i]);
            }
            Map<List<Object>, Integer> groups = new LinkedHashMap<>();
            Map<List<Object>, Object[]> firsts = new LinkedHashMap<>();
            for (Object[] r : rows) {
                List<Object> key = new ArrayList<>();
                Object[] vals = new Object[groupFields.length];
                for (int i = 0; i < idx.length; i++) {
                    key.add(Values.norm(r[idx[i]]));
                    vals[i] = r[idx[i]];
                }
                groups.merge(key, 1, Integer::sum);
                firsts.putIfAbsent(key, vals);
            }
            String[] out = new String[groupFields.length + counts.size()];
            System.arraycopy(groupFields, 0, out, 0, groupFields.length);
            for (int i = 0; i < counts.size(); i++) {
                out[groupFields.length + i] = counts.get(i);
            }
            List<Object[]> result = new ArrayList<>();
            for (Map.Entry<List<Object>, Integer> g : groups.entrySet()) {
                Object[] row = Arrays.copyOf(firsts.get(g.getKey()), out.length);
                for (int i = 0; i < counts.size(); i++) {
                    row[groupFields.length + i] = g.getValue();
                }
                result.add(row);
            }
            return new MemDataSet(out, result);
        }
    }
}
