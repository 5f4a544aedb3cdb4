// Stand-in for the host platform: the query of a message-center list (user, paging, fields, order).
package kd.bos.workflow.engine.task;

import java.util.List;
import java.util.Map;

public class MessageCenterParams {

    private long userId;
    private int start;
    private int limit;
    private List<String> listFields;
    private Map<String, String> orderByFields;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public List<String> getListFields() {
        return listFields;
    }

    public void setListFields(List<String> listFields) {
        this.listFields = listFields;
    }

    public Map<String, String> getOrderByFields() {
        return orderByFields;
    }

    public void setOrderByFields(Map<String, String> orderByFields) {
        this.orderByFields = orderByFields;
    }

    @Override
    public String toString() {
        return "MessageCenterParams{userId=" + userId + ", start=" + start + ", limit=" + limit
                + ", listFields=" + listFields + ", orderByFields=" + orderByFields + "}";
    }
}
