// Stand-in for the host platform: the top-N ranking of a data set request.
package kd.hr.hbp.common.workbench.engine.carddataset.model;

public class TopNParam {
    private String topNField;
    private String direction;
    private String limitType;
    private int start;
    private int limit;

    public TopNParam() {
    }

    public String getTopNField() {
        return topNField;
    }

    public void setTopNField(String topNField) {
        this.topNField = topNField;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getLimitType() {
        return limitType;
    }

    public void setLimitType(String limitType) {
        this.limitType = limitType;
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

    public void setLimit(Integer limit) {
        this.limit = limit == null ? 0 : limit;
    }
}
