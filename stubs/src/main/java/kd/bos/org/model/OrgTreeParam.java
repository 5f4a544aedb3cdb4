// Stand-in for the host platform: which org view an org tree is built from.
package kd.bos.org.model;

public class OrgTreeParam {

    private long orgViewId;

    public long getOrgViewId() {
        return orgViewId;
    }

    public void setOrgViewId(long orgViewId) {
        this.orgViewId = orgViewId;
    }
}
