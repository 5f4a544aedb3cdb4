// Stand-in for the host platform: the send status of a care and bless record.
package kd.hr.hbp.common.workbench.hr.carebless.enums;

public enum CareBlessSendStatusEnum {
    TO_SEND("0"),
    SUCCEED("1"),
    FAIL("2");

    public final String status;

    CareBlessSendStatusEnum(String status) {
        this.status = status;
    }
}
