// Stand-in for the host platform: the paging of a card request.
package kd.hr.hbp.common.workbench.engine.bo;

public class PaginationParam {
    private Integer pageNum;
    private Integer pageSize;
    private int offset;

    public PaginationParam() {
    }

    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
