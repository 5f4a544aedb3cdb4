// Stand-in for the host platform: a query of early-warning messages.
package kd.hr.hbp.common.workbench.hr.carebless.bo;

import java.util.Date;

public class EarlyWarningQueryBo {
    private Long schemeId;
    private Long sceneId;
    private Long objTplId;
    private Long receiverId;
    private String channel;
    private Date createTime;
    private int start;
    private int limit;

    public EarlyWarningQueryBo() {
    }

    public Long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }

    public Long getSceneId() {
        return sceneId;
    }

    public void setSceneId(Long sceneId) {
        this.sceneId = sceneId;
    }

    public Long getObjTplId() {
        return objTplId;
    }

    public void setObjTplId(Long objTplId) {
        this.objTplId = objTplId;
    }

    public Long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(Long receiverId) {
        this.receiverId = receiverId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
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
}
