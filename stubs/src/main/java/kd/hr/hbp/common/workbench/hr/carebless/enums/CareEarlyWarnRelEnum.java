// Stand-in for the host platform: the care types bound to early warnings (hrobs_empcaretype ids).
package kd.hr.hbp.common.workbench.hr.carebless.enums;

public enum CareEarlyWarnRelEnum {
    BIRTHDAY(1010L),
    ENTRYDAY(1020L);

    public final long careTypeId;

    CareEarlyWarnRelEnum(long careTypeId) {
        this.careTypeId = careTypeId;
    }
}
