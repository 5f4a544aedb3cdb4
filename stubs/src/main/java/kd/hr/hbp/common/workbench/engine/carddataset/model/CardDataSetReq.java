// Stand-in for the host platform: a request for the data of a card data set.
package kd.hr.hbp.common.workbench.engine.carddataset.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetAdminOrgFilterBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetCacheCtxBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.model.WorkBenchSortInfo;

public class CardDataSetReq {

    private String componentName;
    private List<CardDataSetDimensionBO> dimensionKeyList = new ArrayList<>();
    private List<CardDataSetStatisticBO> statisticsKeyList = new ArrayList<>();
    private Map<String, QFilter> filter = new HashMap<>(16);
    private Map<String, CardDataSetAdminOrgFilterBO> adminOrgFilterMap = new HashMap<>(16);
    private Map<String, QFilter> permissionFilter = new HashMap<>(16);
    private String permAppId;
    private CardDataSetCacheCtxBO cacheCtx = new CardDataSetCacheCtxBO();
    private Integer pageNum;
    private Integer pageSize;
    private TopNParam topNParam;
    private List<WorkBenchSortInfo> sortFields;
    private boolean preview;
    private Map<String, Object> params = new HashMap<>(16);

    public String getComponentName() {
        return componentName;
    }

    public CardDataSetReq setComponentName(String componentName) {
        this.componentName = componentName;
        return this;
    }

    public List<CardDataSetDimensionBO> getDimensionKeyList() {
        return dimensionKeyList;
    }

    public CardDataSetReq setDimensionKeyList(List<CardDataSetDimensionBO> dimensionKeyList) {
        this.dimensionKeyList = dimensionKeyList == null ? new ArrayList<>() : dimensionKeyList;
        return this;
    }

    public List<CardDataSetStatisticBO> getStatisticsKeyList() {
        return statisticsKeyList;
    }

    public CardDataSetReq setStatisticsKeyList(List<CardDataSetStatisticBO> statisticsKeyList) {
        this.statisticsKeyList = statisticsKeyList == null ? new ArrayList<>() : statisticsKeyList;
        return this;
    }

    public Map<String, QFilter> getFilter() {
        return filter;
    }

    public CardDataSetReq setFilter(Map<String, QFilter> filter) {
        this.filter = filter == null ? new HashMap<>(16) : filter;
        return this;
    }

    public Map<String, CardDataSetAdminOrgFilterBO> getAdminOrgFilterMap() {
        return adminOrgFilterMap;
    }

    public CardDataSetReq setAdminOrgFilterMap(Map<String, CardDataSetAdminOrgFilterBO> adminOrgFilterMap) {
        this.adminOrgFilterMap = adminOrgFilterMap == null ? new HashMap<>(16) : adminOrgFilterMap;
        return this;
    }

    public Map<String, QFilter> getPermissionFilter() {
        return permissionFilter;
    }

    public CardDataSetReq setPermissionFilter(Map<String, QFilter> permissionFilter) {
        this.permissionFilter = permissionFilter == null ? new HashMap<>(16) : permissionFilter;
        return this;
    }

    public String getPermAppId() {
        return permAppId;
    }

    public CardDataSetReq setPermAppId(String permAppId) {
        this.permAppId = permAppId;
        return this;
    }

    public CardDataSetCacheCtxBO getCacheCtx() {
        return cacheCtx;
    }

    public CardDataSetReq setCacheCtx(CardDataSetCacheCtxBO cacheCtx) {
        this.cacheCtx = cacheCtx;
        return this;
    }

    public int getPageNum() {
        return pageNum == null ? 0 : pageNum;
    }

    public CardDataSetReq setPageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public CardDataSetReq setPageNumIfAbsent(int pageNum) {
        if (this.pageNum == null || this.pageNum <= 0) {
            this.pageNum = pageNum;
        }
        return this;
    }

    public int getPageSize() {
        return pageSize == null ? 0 : pageSize;
    }

    public CardDataSetReq setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public CardDataSetReq setPageSizeIfAbsent(int pageSize) {
        if (this.pageSize == null || this.pageSize <= 0) {
            this.pageSize = pageSize;
        }
        return this;
    }

    public TopNParam getTopNParam() {
        return topNParam;
    }

    public void setTopNParam(TopNParam topNParam) {
        this.topNParam = topNParam;
    }

    public List<WorkBenchSortInfo> getSortFields() {
        return sortFields;
    }

    public void setSortFields(List<WorkBenchSortInfo> sortFields) {
        this.sortFields = sortFields;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    public void putParamIfAbsent(String key, Object value) {
        params.putIfAbsent(key, value);
    }

    @Override
    public String toString() {
        return "CardDataSetReq{componentName=" + componentName + ", dimensions=" + keysOf(dimensionKeyList)
                + ", statistics=" + keysOf(statisticsKeyList) + ", filter=" + filter.keySet()
                + ", adminOrgFilter=" + adminOrgFilterMap.keySet() + ", pageNum=" + pageNum + ", pageSize=" + pageSize
                + ", preview=" + preview + "}";
    }

    private static List<String> keysOf(List<?> bos) {
        List<String> keys = new ArrayList<>();
        for (Object bo : bos) {
            if (bo instanceof CardDataSetDimensionBO) {
                keys.add(((CardDataSetDimensionBO) bo).getKey());
            } else if (bo instanceof CardDataSetStatisticBO) {
                keys.add(((CardDataSetStatisticBO) bo).getKey());
            }
        }
        return keys;
    }
}
