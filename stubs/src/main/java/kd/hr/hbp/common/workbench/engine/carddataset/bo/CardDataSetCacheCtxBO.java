// Stand-in for the host platform: what identifies a data set request for the result cache.
package kd.hr.hbp.common.workbench.engine.carddataset.bo;

import java.util.List;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;

public class CardDataSetCacheCtxBO {
    private boolean forceRefresh;
    private List<DataConfigParamsVO> paramsBOList;
    private List<CardDataSetDrillBO> drillBOList;
    private String wbPageId;
    private String wbCardId;

    public CardDataSetCacheCtxBO() {
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public CardDataSetCacheCtxBO setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        return this;
    }

    public List<DataConfigParamsVO> getParamsBOList() {
        return paramsBOList;
    }

    public CardDataSetCacheCtxBO setParamsBOList(List<DataConfigParamsVO> paramsBOList) {
        this.paramsBOList = paramsBOList;
        return this;
    }

    public List<CardDataSetDrillBO> getDrillBOList() {
        return drillBOList;
    }

    public CardDataSetCacheCtxBO setDrillBOList(List<CardDataSetDrillBO> drillBOList) {
        this.drillBOList = drillBOList;
        return this;
    }

    public String getWbPageId() {
        return wbPageId;
    }

    public CardDataSetCacheCtxBO setWbPageId(String wbPageId) {
        this.wbPageId = wbPageId;
        return this;
    }

    public String getWbCardId() {
        return wbCardId;
    }

    public CardDataSetCacheCtxBO setWbCardId(String wbCardId) {
        this.wbCardId = wbCardId;
        return this;
    }
}
