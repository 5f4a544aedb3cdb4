// Stand-in for the host platform: an admin-org filter of a data set request.
package kd.hr.hbp.common.workbench.engine.carddataset.bo;

import java.util.ArrayList;
import java.util.List;

public class CardDataSetAdminOrgFilterBO {
    private String filterKey;
    private String filterFullKey;
    private List<Long> adminOrgIdList = new ArrayList<>();
    private List<String> adminOrgStructNumberList = new ArrayList<>();
    private boolean includeChildren;

    public CardDataSetAdminOrgFilterBO() {
    }

    public String getFilterKey() {
        return filterKey;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public String getFilterFullKey() {
        return filterFullKey;
    }

    public void setFilterFullKey(String filterFullKey) {
        this.filterFullKey = filterFullKey;
    }

    public List<Long> getAdminOrgIdList() {
        return adminOrgIdList;
    }

    public void setAdminOrgIdList(List<Long> adminOrgIdList) {
        this.adminOrgIdList = adminOrgIdList;
    }

    public List<String> getAdminOrgStructNumberList() {
        return adminOrgStructNumberList;
    }

    public void setAdminOrgStructNumberList(List<String> adminOrgStructNumberList) {
        this.adminOrgStructNumberList = adminOrgStructNumberList;
    }

    public boolean isIncludeChildren() {
        return includeChildren;
    }

    public void setIncludeChildren(boolean includeChildren) {
        this.includeChildren = includeChildren;
    }
}
