// Stand-in for the host platform: a filter condition with AND/OR nests. test() evaluates it on
// a record (dotted paths through references and entries; any matching value counts);
// toString() renders it as a SQL condition; toSerializedString() as JSON.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.host.Values;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String property;
    private final String cp;
    private final Object value;
    private final String expression;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = value;
        this.expression = null;
    }

    /** A literal condition "left op right": property, operator and value are its parts. */
    private QFilter(String expression) {
        java.util.regex.Matcher m = Pattern.compile("\\s*([^<>!=\\s]+)\\s*(<>|!=|>=|<=|=|<|>)\\s*(.*?)\\s*").matcher(expression);
        boolean simple = m.matches();
        this.property = simple ? m.group(1) : expression;
        this.cp = simple ? m.group(2) : null;
        this.value = simple ? m.group(3) : null;
        this.expression = expression;
    }

    /** A literal condition; the stand-in understands "1=1" and "1!=1" when evaluating. */
    public static QFilter of(String expression, Object... params) {
        // The params are ignored here, so any "?" placeholders stay in the expression text and a
        // filter from of() never compares against them; the platform's QFilter.of fills those
        // placeholders from params in order.
        return new QFilter(expression);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    public static QFilter like(String property, String value) {
        return new QFilter(property, "like", value);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new QFilterNest("AND", other));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new QFilterNest("OR", other));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public List<QFilterNest> getNests(boolean recursive) {
        List<QFilterNest> out = new ArrayList<>();
        for (QFilterNest n : nests) {
            out.add(n);
            if (recursive) {
                out.addAll(n.getFilter().getNests(true));
            }
        }
        return out;
    }

    /** The single comparisons of this filter and of its nested filters, each as its own filter. */
    public QFilter[] recombine() {
        List<QFilter> out = new ArrayList<>();
        if (expression == null) {
            out.add(new QFilter(property, cp, value));
        }
        for (QFilterNest n : nests) {
            out.addAll(java.util.Arrays.asList(n.getFilter().recombine()));
        }
        return out.toArray(new QFilter[0]);
    }

    /** Renames the property of this comparison in place. */
    public void __setProperty(String property) {
        this.property = property;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    // ---- evaluation on records

    public static boolean testAll(DynamicObject rec, QFilter... filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(rec)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean test(DynamicObject rec) {
        boolean result = testSelf(rec);
        for (QFilterNest n : nests) {
            boolean r = n.getFilter().test(rec);
            result = "AND".equals(n.getOp()) ? result && r : result || r;
        }
        return result;
    }

    private boolean testSelf(DynamicObject rec) {
        if (expression != null) {
            String e = expression.replace(" ", "");
            return !"1!=1".equals(e) && !"1=0".equals(e);
        }
        List<Object> actual = Store.values(rec, property);
        if (actual.isEmpty()) {
            actual.add(null);
        }
        switch (cp) {
            case "is null":
                return actual.stream().allMatch(QFilter::isNullValue);
            case "is not null":
                return actual.stream().anyMatch(v -> !isNullValue(v));
            case "!=":
            case "<>":
                return actual.stream().noneMatch(v -> Values.compare(v, value) == 0);
            case "not in":
                return actual.stream().noneMatch(v -> in(v, value));
            case "not like":
                return actual.stream().noneMatch(v -> like(v, value));
            default:
                return actual.stream().anyMatch(v -> matches(v));
        }
    }

    private boolean matches(Object v) {
        switch (cp) {
            case "=":
                return v != null && Values.compare(v, value) == 0 || v == null && value == null;
            case ">":
                return v != null && Values.compare(v, value) > 0;
            case ">=":
                return v != null && Values.compare(v, value) >= 0;
            case "<":
                return v != null && Values.compare(v, value) < 0;
            case "<=":
                return v != null && Values.compare(v, value) <= 0;
            case "in":
                return in(v, value);
            case "like":
                return like(v, value);
            case "match":
            case "ftlike":
                return v != null && value != null
                        && Values.str(v).toLowerCase().contains(String.valueOf(value).toLowerCase());
            default:
                throw new IllegalArgumentException("operator not supported by the stand-in: " + cp);
        }
    }

    private static boolean isNullValue(Object v) {
        return v == null || v instanceof String && ((String) v).isEmpty();
    }

    private static List<Object> items(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else if (value != null) {
            list.add(value);
        }
        return list;
    }

    private static boolean in(Object v, Object value) {
        for (Object item : items(value)) {
            if (v != null && Values.compare(v, item) == 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean like(Object v, Object value) {
        if (v == null || value == null) {
            return false;
        }
        StringBuilder re = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '%') {
                re.append(".*");
            } else if (c == '_') {
                re.append('.');
            } else {
                re.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(Values.str(v)).matches();
    }

    // ---- SQL and JSON forms

    private static String literal(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return Values.str(v);
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "'1'" : "'0'";
        }
        if (v instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) + "'";
        }
        return "'" + Values.str(v).replace("'", "''") + "'";
    }

    private String selfSql() {
        if (expression != null) {
            return expression;
        }
        switch (cp) {
            case "is null":
            case "is not null":
                return property + " " + cp;
            case "in":
            case "not in": {
                List<Object> list = items(value);
                if (list.isEmpty()) {
                    return "in".equals(cp) ? "1=0" : "1=1";
                }
                StringBuilder sb = new StringBuilder(property).append(' ').append(cp).append(" (");
                for (int i = 0; i < list.size(); i++) {
                    sb.append(i > 0 ? "," : "").append(literal(list.get(i)));
                }
                return sb.append(')').toString();
            }
            case "match":
            case "ftlike":
                return property + " like " + literal("%" + value + "%");
            default:
                return property + " " + cp + " " + literal(value);
        }
    }

    @Override
    public String toString() {
        if (nests.isEmpty()) {
            return selfSql();
        }
        StringBuilder sb = new StringBuilder("(").append(selfSql()).append(')');
        for (QFilterNest n : nests) {
            sb.insert(0, '(').append(' ').append(n.getOp()).append(" (").append(n.getFilter()).append("))");
        }
        return sb.toString();
    }

    public String toSerializedString() {
        return toJson().toJSONString();
    }

    private JSONObject toJson() {
        JSONObject o = new JSONObject(true);
        if (expression != null) {
            o.put("expression", expression);
        } else {
            o.put("property", property);
            o.put("cp", cp);
            o.put("value", value instanceof Date ? literal(value).replace("'", "") : value);
        }
        JSONArray ns = new JSONArray();
        for (QFilterNest n : nests) {
            JSONObject no = new JSONObject(true);
            no.put("op", n.getOp());
            no.put("filter", n.getFilter().toJson());
            ns.add(no);
        }
        if (!ns.isEmpty()) {
            o.put("nests", ns);
        }
        return o;
    }

    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
