// Stand-in for the host platform: the data of an early-warning message.
package kd.hr.hbp.common.model.warn;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MsgDataBo {
    private long warnSchemeId;
    private Date createTime;
    private List<MsgDataHeadFieldBo> headFieldBos;
    private List<Map<String, Object>> rowData;

    public MsgDataBo() {
    }

    public long getWarnSchemeId() {
        return warnSchemeId;
    }

    public void setWarnSchemeId(long warnSchemeId) {
        this.warnSchemeId = warnSchemeId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public List<MsgDataHeadFieldBo> getHeadFieldBos() {
        return headFieldBos;
    }

    public void setHeadFieldBos(List<MsgDataHeadFieldBo> headFieldBos) {
        this.headFieldBos = headFieldBos;
    }

    public List<Map<String, Object>> getRowData() {
        return rowData;
    }

    public void setRowData(List<Map<String, Object>> rowData) {
        this.rowData = rowData;
    }
}
