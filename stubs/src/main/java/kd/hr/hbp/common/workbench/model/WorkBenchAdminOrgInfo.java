// Stand-in for the host platform: the admin orgs (with children) of a report query.
package kd.hr.hbp.common.workbench.model;

import java.util.List;

public class WorkBenchAdminOrgInfo {
    private List<Long> adminOrgIds;
    private String adminOrgFieldAlias;
    private String adminOrgFieldFullPath;

    public WorkBenchAdminOrgInfo() {
    }

    public List<Long> getAdminOrgIds() {
        return adminOrgIds;
    }

    public void setAdminOrgIds(List<Long> adminOrgIds) {
        this.adminOrgIds = adminOrgIds;
    }

    public String getAdminOrgFieldAlias() {
        return adminOrgFieldAlias;
    }

    public void setAdminOrgFieldAlias(String adminOrgFieldAlias) {
        this.adminOrgFieldAlias = adminOrgFieldAlias;
    }

    public String getAdminOrgFieldFullPath() {
        return adminOrgFieldFullPath;
    }

    public void setAdminOrgFieldFullPath(String adminOrgFieldFullPath) {
        this.adminOrgFieldFullPath = adminOrgFieldFullPath;
    }
}
