// Stand-in for the host platform: a sort field of a report query.
package kd.hr.hbp.common.workbench.model;

public class WorkBenchSortInfo {
    private String field;
    private String order;

    public WorkBenchSortInfo(String field, String order) {
        this.field = field;
        this.order = order;
    }

    public String getField() {
        return field;
    }

    public String getOrder() {
        return order;
    }
}
