// Stand-in for the host platform: a person named by an early-warning message.
package kd.hr.hbp.common.workbench.hr.carebless.bo;

import java.util.Date;

public class EarlyWarningResBo {
    private long careTypeId;
    private Date createTime;
    private String personNumber;
    private long personId;
    private int warnIntervalDay;

    public EarlyWarningResBo(long careTypeId, Date createTime, String personNumber, long personId, int warnIntervalDay) {
        this.careTypeId = careTypeId;
        this.createTime = createTime;
        this.personNumber = personNumber;
        this.personId = personId;
        this.warnIntervalDay = warnIntervalDay;
    }

    public long getCareTypeId() {
        return careTypeId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getPersonNumber() {
        return personNumber;
    }

    public int getWarnIntervalDay() {
        return warnIntervalDay;
    }
}
