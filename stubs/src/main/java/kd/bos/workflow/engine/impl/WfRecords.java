// Stand-in for the host platform: reads workflow task and process records from the in-memory store.
package kd.bos.workflow.engine.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.host.Store;
import kd.bos.host.Values;

/**
 * Workflow data lives in these store entities (record properties in brackets):
 * <ul>
 * <li>wf_task: running tasks (id, subject, entityname, entitynumber, businesskey, startname,
 * createdate, assigneeid, processinstanceid, processdefinitionid, executionid, taskdefinitionkey,
 * category, processtype, biztask, active, processingpage, processingmobilepage, mobileformkey,
 * captionpc, captionmob, control, handlestate, endtype, display);</li>
 * <li>wf_participant: who may handle a running task (taskid, userid, type, compositetaskid);</li>
 * <li>wf_hitaskinst: historic tasks, as wf_task plus endtime and executiontype;</li>
 * <li>wf_execution: running process instances (id, starterid, entrabillname, subject,
 * presentassignee, createdate, entitynumber, businesskey);</li>
 * <li>wf_hiprocinst: historic process instances, as wf_execution plus endtime.</li>
 * </ul>
 * A property a record does not have reads as null.
 */
public final class WfRecords {

    public static final String TASK = "wf_task";
    public static final String PARTICIPANT = "wf_participant";
    public static final String HI_TASK = "wf_hitaskinst";
    public static final String EXECUTION = "wf_execution";
    public static final String HI_PROCESS = "wf_hiprocinst";

    private WfRecords() {
    }

    public static List<DynamicObject> list(String entityNumber) {
        List<DynamicObject> records = Store.list(entityNumber);
        return records == null ? Collections.<DynamicObject>emptyList() : records;
    }

    /**
     * The record of the entity whose id equals the given id, or null.
     */
    public static DynamicObject byId(String entityNumber, long id) {
        for (DynamicObject record : list(entityNumber)) {
            if (id(record, "id") == id) {
                return record;
            }
        }
        return null;
    }

    /**
     * The newest record (by createdate) of the entity that belongs to the process instance.
     */
    public static DynamicObject newestOfProcess(String entityNumber, long processInstanceId) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : list(entityNumber)) {
            if (id(record, "processinstanceid") == processInstanceId) {
                found.add(record);
            }
        }
        if (found.isEmpty()) {
            return null;
        }
        found.sort(Comparator.comparing((DynamicObject r) -> time(date(r, "createdate"))).reversed());
        return found.get(0);
    }

    public static Object value(DynamicObject record, String property) {
        if (record == null || property == null || !record.containsProperty(property)) {
            return null;
        }
        return record.get(property);
    }

    /**
     * A property as a number: a reference gives its primary key, text is parsed; none gives 0.
     */
    public static long id(DynamicObject record, String property) {
        return toLong(value(record, property));
    }

    public static Long idOrNull(DynamicObject record, String property) {
        Object value = value(record, property);
        return value == null ? null : toLong(value);
    }

    public static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * A property as text: localized text in the current language, a reference by its name.
     */
    public static String text(DynamicObject record, String property) {
        Object value = value(record, property);
        if (value == null) {
            return null;
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            return ref.containsProperty("name") ? text(ref, "name") : String.valueOf(ref.getPkValue());
        }
        return String.valueOf(value);
    }

    public static Boolean bool(DynamicObject record, String property) {
        Object value = value(record, property);
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = String.valueOf(value).trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    /**
     * A property as a date; text such as yyyy-MM-dd HH:mm:ss is read too.
     */
    public static Date date(DynamicObject record, String property) {
        return Values.toDate(value(record, property));
    }

    private static long time(Date date) {
        return date == null ? Long.MIN_VALUE : date.getTime();
    }
}
