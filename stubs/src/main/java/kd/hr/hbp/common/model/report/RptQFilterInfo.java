// Stand-in for the host platform: the filters of an HR report jump.
package kd.hr.hbp.common.model.report;

import java.util.List;

public class RptQFilterInfo {
    private List<String> whereQFilters;
    private List<RptDateQFilterInfo> dateQFilterValues;

    public RptQFilterInfo() {
    }

    public List<String> getWhereQFilters() {
        return whereQFilters;
    }

    public void setWhereQFilters(List<String> whereQFilters) {
        this.whereQFilters = whereQFilters;
    }

    public List<RptDateQFilterInfo> getDateQFilterValues() {
        return dateQFilterValues;
    }

    public void setDateQFilterValues(List<RptDateQFilterInfo> dateQFilterValues) {
        this.dateQFilterValues = dateQFilterValues;
    }
}
