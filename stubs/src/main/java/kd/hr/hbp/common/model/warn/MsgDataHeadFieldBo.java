// Stand-in for the host platform: a column of an early-warning message.
package kd.hr.hbp.common.model.warn;

public class MsgDataHeadFieldBo {
    private String entityNumber;
    private String fieldNumber;

    public MsgDataHeadFieldBo() {
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }
}
