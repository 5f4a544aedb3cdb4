// Stand-in for the host platform: the query of the message center card.
package kd.hr.hbp.common.workbench.engine.msgcenter.bo;

public class MsgCenterStatisticsBO {
    private Long userId;
    private Integer pageSize;
    private boolean ifMobile;

    public MsgCenterStatisticsBO() {
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public boolean ifMobile() {
        return ifMobile;
    }

    public void setIfMobile(boolean ifMobile) {
        this.ifMobile = ifMobile;
    }
}
