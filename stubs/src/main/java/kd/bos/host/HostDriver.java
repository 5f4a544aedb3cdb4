// Stand-in for the host platform: the driver that loads the preset and a seed, then runs the
// commands given on its command line in one process and prints what each gave:
//   event PAGEID JSON                a custom event to the workbench form's plugin (one view per page id
//                                    and run; a page the workbench showed, e.g. a preview tab, is that view)
//   close JSON                       closes the last form the view showed; its return data goes to
//                                    the plugin's closed callback
//   call CLASS METHOD [JSON-ARRAY]   a public method (static, or on getInstance(), or a new instance);
//                                    a view, page-cache or list-plugin parameter gets the driver's call view, a
//                                    record parameter {"entity": E, "values": {...}} that record
//                                    (the stored one of that id, updated by the values, or a new one)
//   task CLASS [JSON]                a scheduled task with those parameters
//   bizevent CLASS JSON              an entity event handed to an event service plugin
//   dump ENTITY                      the records of an entity
//   sql QUERY                        the rows of a query on the SQL database
// A JSON argument may be @file. After each command it prints what the stand-in's services kept.
package kd.bos.host;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bec.model.EntityEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public final class HostDriver {
    private final PrintStream out;
    private kd.bos.form.StandInFormView view;
    private kd.bos.form.plugin.AbstractFormPlugin plugin;
    private final Map<String, kd.bos.form.plugin.AbstractFormPlugin> plugins = new LinkedHashMap<>();
    private kd.bos.form.FormShowParameter lastShown;

    static {
        // records inside beans print as their plain maps
        com.alibaba.fastjson.serializer.SerializeConfig.getGlobalInstance().put(DynamicObject.class,
                (serializer, object, fieldName, fieldType, features) -> serializer.write(plain(object)));
    }

    public HostDriver(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: SEED COMMAND ...");
            System.exit(2);
        }
        HostDriver driver = new HostDriver(System.out);
        Seed.load(args[0]);
        int failed = driver.run(args, 1);
        System.out.flush();
        System.exit(failed > 0 ? 1 : 0);
    }

    /** Runs the commands from args[start]; gives the number of commands that could not run. */
    public int run(String[] args, int start) {
        int failed = 0;
        int i = start;
        while (i < args.length) {
            String cmd = args[i++];
            List<String> params = new ArrayList<>();
            int n = arity(cmd);
            while (params.size() < n && i < args.length && (params.size() < required(cmd) || !isCommand(args[i]))) {
                params.add(args[i++]);
            }
            out.println("> " + cmd + " " + String.join(" ", params));
            try {
                out.println(print(execute(cmd, params)));
            } catch (Throwable t) {
                failed += t instanceof UsageError ? 1 : 0;
                Throwable c = t instanceof InvocationTargetException ? t.getCause() : t;
                Map<String, Object> err = new LinkedHashMap<>();
                err.put("exception", c.getClass().getName());
                err.put("message", c.getMessage());
                out.println(print(err));
            }
            Threads.awaitAll();
            for (Map.Entry<String, List<Object>> e : Journal.all().entrySet()) {
                for (Object what : e.getValue()) {
                    if (what instanceof kd.bos.form.FormShowParameter) {
                        lastShown = (kd.bos.form.FormShowParameter) what;
                    }
                    out.println("  [" + e.getKey() + "] " + print(what));
                }
            }
            Journal.clear();
        }
        return failed;
    }

    private static final class UsageError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        UsageError(String message) {
            super(message);
        }
    }

    private static boolean isCommand(String s) {
        return arity(s) >= 0;
    }

    private static int arity(String cmd) {
        switch (cmd) {
            case "event": return 2;
            case "close": return 1;
            case "call": return 3;
            case "task": return 2;
            case "bizevent": return 2;
            case "dump": return 1;
            case "sql": return 1;
            default: return -1;
        }
    }

    private static int required(String cmd) {
        switch (cmd) {
            case "call": return 2;
            case "task": return 1;
            default: return arity(cmd);
        }
    }

    private Object execute(String cmd, List<String> p) throws Exception {
        switch (cmd) {
            case "event":
                return event(p.get(0), text(p.get(1)));
            case "close":
                return close(JSON.parse(text(p.get(0))));
            case "call":
                return call(p.get(0), p.get(1), p.size() > 2 ? JSON.parseArray(text(p.get(2))) : new JSONArray());
            case "task":
                return task(p.get(0), p.size() > 1 ? JSON.parseObject(text(p.get(1)), Feature.OrderedField) : new JSONObject());
            case "bizevent":
                return bizEvent(p.get(0), JSON.parseObject(text(p.get(1))));
            case "dump":
                return Store.list(p.get(0));
            case "sql":
                return rows(Sql.query(p.get(0)));
            default:
                throw new UsageError("unknown command " + cmd);
        }
    }

    /**
     * Opens the workbench form (preset section "workbench": formId, appId, plugin) on the first
     * event of a page id, or takes the page a workbench view of this run showed under that id, then
     * hands the event to its plugin; gives what the view received.
     */
    public Object event(String pageId, String eventArgs) throws Exception {
        JSONObject wb = Seed.section("workbench");
        kd.bos.form.StandInFormView shown = kd.bos.form.StandInFormView.find(pageId);
        if (plugins.containsKey(pageId)) {
            plugin = plugins.get(pageId);
            view = (kd.bos.form.StandInFormView) plugin.getView();
        } else if (shown != null && plugins.containsKey(shown.getFormShowParameter().getParentPageId())) {
            view = shown;
            plugin = (kd.bos.form.plugin.AbstractFormPlugin) instance(Class.forName(wb.getString("plugin")));
            plugin.setView(view);
            plugins.put(pageId, plugin);
        } else {
            kd.bos.form.FormShowParameter parameter = new kd.bos.form.FormShowParameter();
            parameter.setFormId(wb.getString("formId"));
            parameter.setAppId(wb.getString("appId"));
            parameter.setPageId(pageId);
            // the seed may give the workbench form's open parameters (e.g. solutionIds)
            parameter.setCustomParams(wb.getJSONObject("customParams"));
            view = kd.bos.form.StandInFormView.open(parameter);
            plugin = (kd.bos.form.plugin.AbstractFormPlugin) instance(Class.forName(wb.getString("plugin")));
            plugin.setView(view);
            plugins.put(pageId, plugin);
        }
        int shownBefore = Journal.get("form").size();
        plugin.customEvent(new kd.bos.form.events.CustomEventArgs(view, pageId, "custom", eventArgs));
        return received(shownBefore);
    }

    /** Closes the last form the view showed and hands the return data to the closed callback. */
    public Object close(Object returnData) throws Exception {
        if (lastShown == null || lastShown.getCloseCallBack() == null) {
            throw new UsageError("no shown form with a close callback");
        }
        kd.bos.form.StandInFormView shown = kd.bos.form.StandInFormView.find(lastShown.getPageId());
        if (shown != null) {
            shown.close();
        }
        String actionId = lastShown.getCloseCallBack().getActionId();
        if (lastShown instanceof kd.bos.list.ListShowParameter && returnData instanceof JSONArray) {
            // a list page gives back its picked rows: each a key or {"primaryKeyValue", "number"}
            kd.bos.entity.datamodel.ListSelectedRowCollection rows = new kd.bos.entity.datamodel.ListSelectedRowCollection();
            for (Object row : (JSONArray) returnData) {
                rows.add(row instanceof JSONObject ? ((JSONObject) row).toJavaObject(kd.bos.entity.datamodel.ListSelectedRow.class)
                        : new kd.bos.entity.datamodel.ListSelectedRow(row));
            }
            returnData = rows;
        }
        if (plugins.containsKey(lastShown.getParentPageId())) {
            plugin = plugins.get(lastShown.getParentPageId());
            view = (kd.bos.form.StandInFormView) plugin.getView();
        }
        lastShown = null;
        int shownBefore = Journal.get("form").size();
        plugin.closedCallBack(new kd.bos.form.events.ClosedCallBackEvent(view, actionId, returnData));
        return received(shownBefore);
    }

    private Object received(int shownBefore) {
        Threads.awaitAll();
        List<Object> shown = Journal.get("form");
        if (shown.size() > shownBefore) {
            lastShown = (kd.bos.form.FormShowParameter) shown.get(shown.size() - 1);
        }
        Map<String, Object> got = new LinkedHashMap<>();
        got.put("pageCacheKeys", new java.util.TreeSet<>(view.getPageCache().getAll().keySet()));
        return got;
    }

    private static String text(String arg) throws IOException {
        return arg.startsWith("@") ? new String(Files.readAllBytes(Paths.get(arg.substring(1))), StandardCharsets.UTF_8) : arg;
    }

    /**
     * Calls a public method whose parameters take the JSON arguments; "a.b" calls b() without
     * arguments on what a gave.
     */
    public static Object call(String className, String methodName, JSONArray args) throws Exception {
        String[] chain = methodName.split("\\.");
        Object result = call(Class.forName(className), null, chain[0], args);
        for (int i = 1; i < chain.length; i++) {
            result = call(result.getClass(), result, chain[i], new JSONArray());
        }
        return result;
    }

    private static Object call(Class<?> cls, Object on, String methodName, JSONArray args) throws Exception {
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(methodName) || m.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values;
            try {
                values = convert(m.getGenericParameterTypes(), args);
            } catch (RuntimeException e) {
                continue;
            }
            Object target = Modifier.isStatic(m.getModifiers()) ? null : on != null ? on : instance(cls);
            m.setAccessible(true);
            return m.invoke(target, values);
        }
        throw new UsageError("no public method " + cls.getName() + "." + methodName + " taking " + args.size() + " arguments");
    }

    /** The view that form, page-cache and view arguments of a call are given ("call" opens it on demand). */
    private static kd.bos.form.StandInFormView callView;

    private static Object[] convert(Type[] types, JSONArray args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object a = args.get(i);
            if (types[i] == kd.bos.form.IFormView.class || types[i] == kd.bos.form.IPageCache.class
                    || types[i] == kd.bos.list.plugin.AbstractListPlugin.class) {
                if (callView == null || kd.bos.form.StandInFormView.find(callView.getPageId()) != callView) {
                    kd.bos.form.FormShowParameter parameter = new kd.bos.form.FormShowParameter();
                    parameter.setFormId(a == null ? "hrobs_callform" : String.valueOf(a));
                    callView = kd.bos.form.StandInFormView.open(parameter);
                }
                if (types[i] == kd.bos.list.plugin.AbstractListPlugin.class) {
                    kd.bos.list.plugin.AbstractListPlugin listPlugin = new kd.bos.list.plugin.AbstractListPlugin() {
                    };
                    listPlugin.setView(callView);
                    values[i] = listPlugin;
                    continue;
                }
                values[i] = types[i] == kd.bos.form.IFormView.class ? callView : callView.getPageCache();
                continue;
            }
            if (a instanceof JSONObject && types[i] == DynamicObject.class) {
                values[i] = record((JSONObject) a);
                continue;
            }
            if (a instanceof JSONArray && types[i] == DynamicObject[].class) {
                JSONArray list = (JSONArray) a;
                DynamicObject[] records = new DynamicObject[list.size()];
                for (int r = 0; r < records.length; r++) {
                    records[r] = record(list.getJSONObject(r));
                }
                values[i] = records;
                continue;
            }
            values[i] = a == null ? null : JSON.parseObject(JSON.toJSONString(a), types[i]);
        }
        return values;
    }

    /** {"entity": E, "values": {...}}: the stored record with that id updated by the values, or a new one. */
    private static DynamicObject record(JSONObject o) {
        JSONObject values = o.getJSONObject("values");
        DynamicObject stored = values.get("id") == null ? null : Store.find(o.getString("entity"), values.get("id"));
        DynamicObject rec = stored == null ? Store.fromJson(o.getString("entity"), values) : Store.copy(stored, false);
        if (stored != null) {
            rec.values().putAll(Store.fromJson(o.getString("entity"), values).values());
        }
        return rec;
    }

    private static Object instance(Class<?> cls) throws Exception {
        try {
            Method getInstance = cls.getMethod("getInstance");
            if (Modifier.isStatic(getInstance.getModifiers())) {
                return getInstance.invoke(null);
            }
        } catch (NoSuchMethodException ignored) {
            // a new instance below
        }
        java.lang.reflect.Constructor<?> c = cls.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    public static Object task(String className, Map<String, Object> params) throws Exception {
        Object task = instance(Class.forName(className));
        Method execute = task.getClass().getMethod("execute", RequestContext.class, Map.class);
        execute.invoke(task, RequestContext.get(), params);
        return "done";
    }

    /** json: {"eventNumber": ..., "entityNumber": ..., "businesskeys": [...]} */
    public static Object bizEvent(String className, JSONObject json) throws Exception {
        Object plugin = instance(Class.forName(className));
        EntityEvent event = json.toJavaObject(EntityEvent.class);
        Method handle = plugin.getClass().getMethod("handleEvent", kd.bos.bec.model.KDBizEvent.class);
        return handle.invoke(plugin, event);
    }

    private static List<Map<String, Object>> rows(DataSet ds) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Row r : ds) {
            out.add(((DataSets.MemRow) r).asMap());
        }
        return out;
    }

    /** Plain JSON of a result: records as maps (references by id), texts in the current language. */
    public static String print(Object value) {
        return JSON.toJSONString(plain(JSON.toJSON(plainBeans(value))), SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.SortField);
    }

    /** Records and texts made plain before beans are turned into JSON trees. */
    private static Object plainBeans(Object v) {
        return v instanceof DynamicObject || v instanceof ILocaleString || v instanceof Collection || v instanceof Map
                || v instanceof Object[] ? plain(v) : v;
    }

    public static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((DynamicObject) v).values().entrySet()) {
                Object x = e.getValue();
                m.put(e.getKey(), x instanceof DynamicObject ? ((DynamicObject) x).getPkValue() : plain(x));
            }
            return m;
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof Map) {
            Map<Object, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                m.put(e.getKey(), plain(e.getValue()));
            }
            return m;
        }
        if (v instanceof Collection) {
            List<Object> l = new ArrayList<>();
            for (Object o : (Collection<?>) v) {
                l.add(plain(o));
            }
            return l;
        }
        if (v != null && v.getClass().isArray() && !(v instanceof byte[]) && !v.getClass().getComponentType().isPrimitive()) {
            List<Object> l = new ArrayList<>();
            for (Object o : (Object[]) v) {
                l.add(plain(o));
            }
            return l;
        }
        if (v instanceof byte[]) {
            return "<" + ((byte[]) v).length + " bytes>";
        }
        if (v instanceof Date) {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(kd.bos.service.KDDateUtils.getSysTimeZone());
            return f.format((Date) v);
        }
        return v;
    }
}
