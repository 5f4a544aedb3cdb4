// Stand-in for the host platform: the rows a card data set answers with.
package kd.hr.hbp.common.workbench.engine.carddataset.model.data;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;

public class CardDataSetResult {

    private List<Object> dataHeadList = new ArrayList<>();
    private List<List<Object>> dataBodyList = new ArrayList<>();
    private int total;
    private int pageNum;
    private int pageSize;

    public CardDataSetResult() {
    }

    /** Heads are the requested dimensions followed by the requested statistics. */
    public CardDataSetResult(CardDataSetReq req) {
        if (req != null) {
            if (req.getDimensionKeyList() != null) {
                dataHeadList.addAll(req.getDimensionKeyList());
            }
            if (req.getStatisticsKeyList() != null) {
                dataHeadList.addAll(req.getStatisticsKeyList());
            }
            pageNum = req.getPageNum();
            pageSize = req.getPageSize();
        }
    }

    public List<Object> getDataHeadList() {
        return dataHeadList;
    }

    public void setDataHeadList(List<Object> dataHeadList) {
        this.dataHeadList = dataHeadList;
    }

    public List<List<Object>> getDataBodyList() {
        return dataBodyList;
    }

    public void setDataBodyList(List<List<Object>> dataBodyList) {
        this.dataBodyList = dataBodyList;
    }

    public void addDataBody(List<Object> dataBody) {
        if (dataBodyList == null) {
            dataBodyList = new ArrayList<>();
        }
        dataBodyList.add(dataBody);
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
