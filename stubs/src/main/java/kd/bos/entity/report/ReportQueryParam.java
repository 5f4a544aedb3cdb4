// Stand-in for the host platform: the query of a report page.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class ReportQueryParam {

    private FilterInfo filter;
    private List<QFilter> customFilter;

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }

    public List<QFilter> getCustomFilter() {
        return customFilter;
    }

    public void setCustomFilter(List<QFilter> customFilter) {
        this.customFilter = customFilter;
    }
}
