// Stand-in for the host platform: a query sent to the HR report workbench service.
package kd.hr.hbp.common.workbench.model;

import java.util.List;
import kd.bos.orm.query.QFilter;

public class WorkBenchQueryInfo {
    private Long rptManageId;
    private List<String> fieldNumbers;
    private List<QFilter> filters;
    private String permAppId;
    private int start;
    private int limit;
    private List<WorkBenchSortInfo> sortFields;
    private WorkBenchTopNInfo topN;
    private WorkBenchAdminOrgInfo adminOrgInfo;

    public WorkBenchQueryInfo() {
    }

    public Long getRptManageId() {
        return rptManageId;
    }

    public void setRptManageId(Long rptManageId) {
        this.rptManageId = rptManageId;
    }

    public List<String> getFieldNumbers() {
        return fieldNumbers;
    }

    public void setFieldNumbers(List<String> fieldNumbers) {
        this.fieldNumbers = fieldNumbers;
    }

    public List<QFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<QFilter> filters) {
        this.filters = filters;
    }

    public String getPermAppId() {
        return permAppId;
    }

    public void setPermAppId(String permAppId) {
        this.permAppId = permAppId;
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

    public List<WorkBenchSortInfo> getSortFields() {
        return sortFields;
    }

    public void setSortFields(List<WorkBenchSortInfo> sortFields) {
        this.sortFields = sortFields;
    }

    public WorkBenchTopNInfo getTopN() {
        return topN;
    }

    public void setTopN(WorkBenchTopNInfo topN) {
        this.topN = topN;
    }

    public WorkBenchAdminOrgInfo getAdminOrgInfo() {
        return adminOrgInfo;
    }

    public void setAdminOrgInfo(WorkBenchAdminOrgInfo adminOrgInfo) {
        this.adminOrgInfo = adminOrgInfo;
    }
}
