// Stand-in for the host platform: a date filter of an HR report jump.
package kd.hr.hbp.common.model.report;

public class RptDateQFilterInfo {
    private String dateKey;
    private String dateType;
    private String dateFilterType;
    private String value;

    public RptDateQFilterInfo() {
    }

    public String getDateKey() {
        return dateKey;
    }

    public void setDateKey(String dateKey) {
        this.dateKey = dateKey;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public String getDateFilterType() {
        return dateFilterType;
    }

    public void setDateFilterType(String dateFilterType) {
        this.dateFilterType = dateFilterType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
