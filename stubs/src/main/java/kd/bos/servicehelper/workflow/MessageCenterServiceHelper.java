// Stand-in for the host platform: the workflow message center (to-handle, handled, to-apply, applied lists) over store records.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.host.Queries;
import kd.bos.host.Store;
import kd.bos.workflow.engine.impl.WfRecords;
import kd.bos.workflow.engine.task.MessageCenterParams;

/**
 * The four lists of one user (MessageCenterParams.userId), from the entities named in WfRecords:
 * <ul>
 * <li>to handle: running tasks (wf_task) the user takes part in (wf_participant with that userid,
 * compositetaskid 0 or none) or is assignee of;</li>
 * <li>handled: historic tasks (wf_hitaskinst) of that assignee with an endtime, not run by the
 * system (executiontype byAuto);</li>
 * <li>to apply: running process instances (wf_execution) the user started (starterid);</li>
 * <li>applied: finished process instances (wf_hiprocinst with an endtime) the user started.</li>
 * </ul>
 * Records with display "0" or false are hidden. A list answer holds "data" (rows with the
 * requested listFields; default id, subject, createdate) and "total" (rows before paging), sorted
 * by orderByFields (default createdate desc) and paged by start and limit (limit 0: all). A query
 * without a user or a failing one answers "message" instead.
 */
public final class MessageCenterServiceHelper {

    private static final List<String> DEFAULT_FIELDS = Arrays.asList("id", "subject", "createdate");

    private MessageCenterServiceHelper() {
    }

    public static Long getToHandleTaskCount(MessageCenterParams params) {
        return count(params, MessageCenterServiceHelper::toHandle);
    }

    public static Map<String, Object> getToHandleTasks(MessageCenterParams params) {
        return page(params, MessageCenterServiceHelper::toHandle);
    }

    public static Long getHandledTaskCount(MessageCenterParams params) {
        return count(params, MessageCenterServiceHelper::handled);
    }

    public static Map<String, Object> getHandledTasks(MessageCenterParams params) {
        return page(params, MessageCenterServiceHelper::handled);
    }

    public static Long getToApplyProcessCount(MessageCenterParams params) {
        return count(params, MessageCenterServiceHelper::toApply);
    }

    public static Map<String, Object> getToApplyProcess(MessageCenterParams params) {
        return page(params, MessageCenterServiceHelper::toApply);
    }

    public static Long getApplyedProcessCount(MessageCenterParams params) {
        return count(params, MessageCenterServiceHelper::applyed);
    }

    public static Map<String, Object> getApplyedProcess(MessageCenterParams params) {
        return page(params, MessageCenterServiceHelper::applyed);
    }

    private interface Source {
        List<DynamicObject> records(long userId);
    }

    private static List<DynamicObject> toHandle(long userId) {
        Set<Long> taskIds = new HashSet<>();
        for (DynamicObject link : Store.list(WfRecords.PARTICIPANT)) {
            String type = WfRecords.text(link, "type");
            if (WfRecords.id(link, "userid") == userId && WfRecords.id(link, "compositetaskid") == 0L
                    && (type == null || type.isEmpty() || "participant".equals(type))) {
                taskIds.add(WfRecords.id(link, "taskid"));
            }
        }
        return select(WfRecords.TASK, r -> taskIds.contains(WfRecords.id(r, "id"))
                || WfRecords.id(r, "assigneeid") == userId);
    }

    private static List<DynamicObject> handled(long userId) {
        return select(WfRecords.HI_TASK, r -> WfRecords.id(r, "assigneeid") == userId
                && WfRecords.date(r, "endtime") != null
                && !"byAuto".equals(WfRecords.text(r, "executiontype")));
    }

    private static List<DynamicObject> toApply(long userId) {
        return select(WfRecords.EXECUTION, r -> WfRecords.id(r, "starterid") == userId);
    }

    private static List<DynamicObject> applyed(long userId) {
        return select(WfRecords.HI_PROCESS, r -> WfRecords.id(r, "starterid") == userId
                && WfRecords.date(r, "endtime") != null);
    }

    private static List<DynamicObject> select(String entityNumber, Predicate<DynamicObject> condition) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : Store.list(entityNumber)) {
            if (!Boolean.FALSE.equals(WfRecords.bool(record, "display")) && condition.test(record)) {
                found.add(record);
            }
        }
        return found;
    }

    private static Long count(MessageCenterParams params, Source source) {
        if (params == null || params.getUserId() <= 0L) {
            return 0L;
        }
        return (long) source.records(params.getUserId()).size();
    }

    private static Map<String, Object> page(MessageCenterParams params, Source source) {
        Map<String, Object> answer = new HashMap<>(4);
        if (params == null || params.getUserId() <= 0L) {
            answer.put("message", "userId is required");
            return answer;
        }
        try {
            List<DynamicObject> records = source.records(params.getUserId());
            Queries.sort(records, order(params.getOrderByFields()));
            int from = Math.max(0, params.getStart());
            int to = params.getLimit() > 0 ? Math.min(records.size(), from + params.getLimit()) : records.size();
            List<String> fields = params.getListFields() == null || params.getListFields().isEmpty()
                    ? DEFAULT_FIELDS : params.getListFields();
            List<Map<String, Object>> data = new ArrayList<>();
            for (int i = from; i < to; i++) {
                data.add(row(records.get(i), fields));
            }
            answer.put("data", data);
            answer.put("total", records.size());
        } catch (RuntimeException e) {
            answer.put("message", e.getMessage() == null ? e.getClass().getName() : e.getMessage());
        }
        return answer;
    }

    private static String order(Map<String, String> orderByFields) {
        if (orderByFields == null || orderByFields.isEmpty()) {
            return "createdate desc";
        }
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, String> entry : orderByFields.entrySet()) {
            parts.add(entry.getKey() + " " + entry.getValue());
        }
        return String.join(",", parts);
    }

    private static Map<String, Object> row(DynamicObject record, List<String> fields) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String field : fields) {
            row.put(field, "id".equals(field) ? WfRecords.id(record, "id") : fieldValue(record, field));
        }
        return row;
    }

    /**
     * The value of a list field: dates as dates, localized text and references as text. A field
     * named xxxshow the record lacks is the display text of its field xxx.
     */
    private static Object fieldValue(DynamicObject record, String field) {
        String property = field;
        if (!record.containsProperty(field) && field.endsWith("show")) {
            property = field.substring(0, field.length() - "show".length());
        }
        Object value = WfRecords.value(record, property);
        if (value instanceof ILocaleString || value instanceof DynamicObject) {
            return WfRecords.text(record, property);
        }
        if ("createdate".equals(property) || "endtime".equals(property)) {
            return WfRecords.date(record, property);
        }
        return value;
    }
}
