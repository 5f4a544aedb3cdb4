// Stand-in for the host platform: services of other applications. A call (app, service, method)
// goes to the public static method of that name in the stand-in class
// kd.bos.host.remote.<app>.<service>; each call is kept in the Journal ("dispatch").
package kd.bos.host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;

public final class Remote {
    private Remote() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T invoke(String app, String service, String method, Object... args) {
        Object[] a = args == null ? new Object[0] : args;
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("app", app);
        call.put("service", service);
        call.put("method", method);
        Journal.add("dispatch", call);
        String className = "kd.bos.host.remote." + app + "." + service;
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new KDBizException("no stand-in service " + app + "/" + service);
        }
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(method) && Modifier.isStatic(m.getModifiers())
                    && (m.getParameterCount() == a.length || m.isVarArgs())) {
                try {
                    return (T) (m.isVarArgs() && m.getParameterCount() == 1 ? m.invoke(null, (Object) a) : m.invoke(null, a));
                } catch (IllegalArgumentException e) {
                    continue;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable t = e.getCause();
                    throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
                }
            }
        }
        throw new KDBizException("no stand-in method " + app + "/" + service + "." + method + Arrays.toString(a));
    }
}
