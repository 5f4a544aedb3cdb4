// Stand-in for the host platform: the top-N of a report query.
package kd.hr.hbp.common.workbench.model;

public class WorkBenchTopNInfo {
    private String field;
    private String direction;
    private int limit;

    public WorkBenchTopNInfo(String field, String direction, int limit) {
        this.field = field;
        this.direction = direction;
        this.limit = limit;
    }

    public String getField() {
        return field;
    }

    public String getDirection() {
        return direction;
    }

    public int getLimit() {
        return limit;
    }
}
