// Stand-in for the host platform: reads workflow task and process records from the in-memory store.
package kd.bos.workflow.engine.impl;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.host.Queries;
import kd.bos.host.Values;
import kd.bos.orm.query.QFilter;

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

    /**
     * The newest record (by createdate) of the entity that belongs to the process instance.
     */
    public static DynamicObject newestOfProcess(String entityNumber, long processInstanceId) {
        List<DynamicObject> found = Queries.records(entityNumber,
                new QFilter[] {new QFilter("processinstanceid", "=", processInstanceId)}, "createdate desc", 1);
        return found.isEmpty() ? null : found.get(0);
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
        return Values.toLong(value(record, property));
    }

    public static Long idOrNull(DynamicObject record, String property) {
        Object value = value(record, property);
        return value == null ? null : Values.toLong(value);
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
        return value == null ? null : Values.toBool(value);
    }

    /**
     * A property as a date; text such as yyyy-MM-dd HH:mm:ss is read too.
     */
    public static Date date(DynamicObject record, String property) {
        return Values.toDate(value(record, property));
    }
}
