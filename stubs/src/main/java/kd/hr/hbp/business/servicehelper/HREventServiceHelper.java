// Stand-in for the host platform: runs a named business plug-in class's method.
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.host.Journal;

public class HREventServiceHelper {

    public static Object invokeBizPlugin(String appId, String className, String methodName, Object[] args) {
        Object[] params = args == null ? new Object[0] : args;
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("appId", appId);
        call.put("className", className);
        call.put("method", methodName);
        Journal.add("bizplugin", call);
        try {
            Class<?> clazz = Class.forName(className);
            Method method = findMethod(clazz, methodName, params);
            Object target = java.lang.reflect.Modifier.isStatic(method.getModifiers())
                    ? null : clazz.getDeclaredConstructor().newInstance();
            method.setAccessible(true);
            return method.invoke(target, params);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot invoke " + className + "." + methodName, e);
        }
    }

    private static Method findMethod(Class<?> clazz, String name, Object[] args) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!wrap(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        return Object.class;
    }
}
