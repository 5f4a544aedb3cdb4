// Stand-in for the host platform: the status of a workbench page.
package kd.hr.hbp.common.workbench.engine.constants.enums;

public enum PageStatusEnum {
    ADDNEW("ADDNEW"),
    EDIT("EDIT"),
    VIEW("VIEW"),
    PREVIEW("PREVIEW");

    private final String status;

    PageStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
