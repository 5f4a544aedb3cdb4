/*
 * Serves a workbench card bound to a card data set: it answers configuration requests, runs data
 * queries, opens F7 selection lists and handles their close and fuzzy-search callbacks.
 * Configuration goes from getConfigs to buildDataConfigBo, which turns the runtime
 * CardDataSetConfig into dimension, drill dictionary, indicator and parameter views. A query goes
 * from updateData through parsing of the message content into dimensions, indicators, params,
 * drill path, filters, pagination, TopN and sort settings, then into a CardDataSetReq sent to
 * CardDataSetServiceHelper; subclasses render the result in doUpdateData. The message content map
 * is the shared state: several steps read it, and some remove or overwrite entries, so each
 * content map is consumed once. F7 close and fuzzy-search callbacks rewrite "id" in that map and
 * then reuse getConfigs.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.workbench.engine.view.control.IBizWorkBenchControl;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.bo.ActionIdParam;
import kd.hr.hbp.common.workbench.engine.bo.CardBO;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.bo.PaginationParam;
import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetAdminOrgFilterBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetCacheCtxBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDrillBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.TopNParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDrill;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFilterParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetStatistic;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigDimensionVO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigDrillDicVO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigResultVO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigVO;
import kd.hr.hbp.common.workbench.engine.util.PaginationParser;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hr.hbp.common.workbench.model.WorkBenchCountResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchQueryInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchSortInfo;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetServiceHelper;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.WorkBenchQueryInfoBuilder;
import kd.hrmp.hrobs.business.workbench.engine.filter.WorkbenchFilterBuilder;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbPermissionHelper;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbCardRepository;
import kd.hrmp.hrobs.business.workbench.engine.view.control.showform.BizWorkBenchShowFormFactory;
import kd.hrmp.hrobs.business.workbench.engine.view.instruct.interceptor.BizWorkBenchInstructInterceptorHandle;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 看板.数据集
 */
public abstract class AbstractBizDSControl extends AbstractBizWorkBenchControl implements IBizWorkBenchControl {

    private static final long serialVersionUID = 3679058223665826066L;

    private static final Log LOG = LogFactory.getLog(AbstractBizDSControl.class);

    // 排序配置字段key
    private static final String RANK_FILTER = "rankFilter";
    /**
     * RANK_FILTER and SORT_SETTINGS are top-level content keys; the other keys here are read
     * inside those two JSON objects by buildTopNParam and buildSortFields.
     */
    private static final String SORT_SETTINGS = "sortSettings";
    private static final String FIELDS = "fields";
    private static final String FIELD = "field";
    private static final String DIRECTION = "direction";
    private static final String VALUE_TYPE = "valueType";
    private static final String VALUE = "value";
    private static final String TOP_N_FIELD = "topNField";
    private static final String ENABLED = "enabled";
    private static final String ENABLE_ALL = "enableAll";

    // 限制类型
    private static final String LIMIT_TYPE_FIXED = "fixed";
    /**
     * A percent limit is turned into a fixed row count in buildTopNParam once the total row count
     * is known; fixed means the value is already a row count.
     */
    private static final String LIMIT_TYPE_PERCENT = "percent";
    /**
     * Only this direction is compared; any other text, including a missing direction, counts as
     * top and sorts descending.
     */
    private static final String DIRECTION_BOTTOM = "bottom";

    // 排序方向
    private static final String SORT_ASC = "asc";
    private static final String SORT_DESC = "desc";

    // 微服务调用
    private static final String MSERVICE_CLOUD = "hrmp";
    /**
     * Coordinates of the remote count service that getReportCount calls through
     * DispatchServiceHelper.invokeBizService, passing a single WorkBenchQueryInfo argument.
     */
    private static final String MSERVICE_APP = "hrptmc";
    private static final String MSERVICE_NAME = "IHRPTMCWorkBenchService";
    private static final String COUNT_METHOD = "getReportCount";

    /**
     * Loads the runtime config for content "id" and returns the selection, a changed flag and the
     * config view. changed is true when "id" and "dataSetPreId" differ as strings; for example, id
     * 1001 with dataSetPreId "" (set by closedCallBack when there was no earlier data set) gives
     * true. Both getLong and getString read the same entry, so the id may arrive as a Long or as a
     * numeric String.
     */
    @Override
    public ResultVO getConfigs(BizWbInstructContext context) {
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();

        Long datasetId = MapUtils.getLong(content, "id");
        String datasetIdStr = MapUtils.getString(content, "id");
        String dataSetPreId = MapUtils.getString(content, "dataSetPreId");
        CardDataSetConfig dataSetConfig = CardDataSetServiceHelper.getRuntimeConfig(datasetId);
        DataConfigResultVO dataConfigResultVO = new DataConfigResultVO();
        dataConfigResultVO.setSelectedData(buildSelectedData(datasetIdStr, dataSetConfig));
        dataConfigResultVO.setChanged(!datasetIdStr.equals(dataSetPreId));
        dataConfigResultVO.setDataConfig(buildDataConfigBo(dataSetConfig));
        return ResultVO.success(dataConfigResultVO);
    }

    /**
     * The id is always set from the request; value and label come from the config only when it was
     * found, so a missing config still yields a selection that carries just the id.
     */
    protected UniversalBO buildSelectedData(String datasetIdStr, CardDataSetConfig dataSetConfig) {
        UniversalBO selectedData = new UniversalBO();
        selectedData.setId(datasetIdStr);
        if (dataSetConfig != null) {
            selectedData.setValue(dataSetConfig.getNumber());
            LocaleString label = dataSetConfig.getName();
            selectedData.setLabel(label);
        }
        return selectedData;
    }

    /**
     * Each section is filled only when its source list is non-empty, and it is added straight into
     * the collections the view's getters return, so those getters must return mutable lists.
     */
    protected DataConfigVO buildDataConfigBo(CardDataSetConfig dataSetConfig) {
        DataConfigVO dataConfigVO = new DataConfigVO();
        if (dataSetConfig == null) {
            return dataConfigVO;
        }
        dataConfigVO.setDataSetType(dataSetConfig.getDataSetType());

        List<CardDataSetDimension> groupList = dataSetConfig.getDimensionList();
        if (groupList != null && !groupList.isEmpty()) {
            // dimension
            dataConfigVO.getDimension().add(buildDataConfigDimension(dataSetConfig, groupList));
            // drillDic
            dataConfigVO.getDrillDic().addAll(buildDataConfigDrillDic(groupList));
        }

        List<CardDataSetStatistic> statisticList = dataSetConfig.getStatisticList();
        if (statisticList != null && !statisticList.isEmpty()) {
            // indicator
            dataConfigVO.getIndicator().add(buildDataConfigIndicator(dataSetConfig, statisticList));
        }

        List<CardDataSetFilterParam> cardDataSetFilterParamList = dataSetConfig.getFilterParamList();
        if (cardDataSetFilterParamList != null && !cardDataSetFilterParamList.isEmpty()) {
            // params
            dataConfigVO.getParams().addAll(DataConfigParamsVO.transfer(cardDataSetFilterParamList));
        }

        // These three values are copied unchanged whether or not the lists above were empty.
        dataConfigVO.setOther(dataSetConfig.getOther());
        dataConfigVO.setMaxPageSize(dataSetConfig.getMaxPageSize());
        dataConfigVO.setReportType(dataSetConfig.getReportType());

        return dataConfigVO;
    }

    /**
     * Builds one tree node whose key and title are the data set's number and name, with one child
     * map per statistic holding title, key, field-type number and name, and the sort flag.
     */
    protected DataConfigDimensionVO buildDataConfigIndicator(CardDataSetConfig dataSetConfig, List<CardDataSetStatistic> statisticList) {
        List<Map<String, Object>> measureList = new ArrayList<>(10);
        for (CardDataSetStatistic statistic : statisticList) {
            Map<String, Object> dimension = new HashMap<>(16);
            dimension.put("title", statistic.getStatisticShowName());
            dimension.put("key", statistic.getStatisticKey());
            dimension.put("dataType", statistic.getStatisticFieldType().getNumber());
            dimension.put("dataTypeName", statistic.getStatisticFieldType().getName());
            dimension.put("issort", statistic.isStatisticIssort());
            measureList.add(dimension);
        }

        DataConfigDimensionVO measureVO = new DataConfigDimensionVO();
        measureVO.setCheckable(false);
        // selectable is true only for a node without children; on the path from buildDataConfigBo
        // the list is never empty, so there the node is never selectable.
        measureVO.setSelectable(measureList.isEmpty());
        measureVO.setChildren(measureList);
        measureVO.setKey(dataSetConfig.getNumber());
        measureVO.setTitle(dataSetConfig.getName());

        return measureVO;
    }

    /**
     * Same node layout as buildDataConfigIndicator, built from the grouping dimensions; dimensions
     * bound to base data also get a sourceRef map.
     */
    protected DataConfigDimensionVO buildDataConfigDimension(CardDataSetConfig dataSetConfig, List<CardDataSetDimension> groupList) {
        List<Map<String, Object>> dimensionList = new ArrayList<>(10);
        for (CardDataSetDimension group : groupList) {
            Map<String, Object> dimension = new HashMap<>(16);
            dimension.put("title", group.getGroupShowName());
            dimension.put("key", group.getGroupKey());
            dimension.put("dataType", group.getGroupFieldType().getNumber());
            dimension.put("dataTypeName", group.getGroupFieldType().getName());
            dimension.put("issort", group.isGroupIssort());
            // For a base-data dimension, sourceRef carries the entity number as id and, as label,
            // that entity's display name in the current locale.
            if (StringUtils.isNotEmpty(group.getGroupBDField())) {
                String baseDataNumber = group.getGroupBDField();
                Map<String, String> sourceRef = new HashMap<>(16);
                if (StringUtils.isNotEmpty(baseDataNumber)) {
                    // 基础资料，暗码作为id进行传参
                    sourceRef.put("id", group.getGroupBDField());
                    // The metadata is looked up by the entity number held in the dimension's
                    // base-data field.
                    MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseDataNumber);
                    sourceRef.put("label", dataEntityType.getDisplayName().getLocaleValue());
                }
                dimension.put("sourceRef", sourceRef);
            }
            dimensionList.add(dimension);
        }

        DataConfigDimensionVO dimensionVO = new DataConfigDimensionVO();
        dimensionVO.setCheckable(false);
        dimensionVO.setSelectable(dimensionList.isEmpty());
        dimensionVO.setChildren(dimensionList);
        dimensionVO.setKey(dataSetConfig.getNumber());
        dimensionVO.setTitle(dataSetConfig.getName());

        return dimensionVO;
    }

    /**
     * 构造钻取维度的下钻字典
     */
    protected List<DataConfigDrillDicVO> buildDataConfigDrillDic(List<CardDataSetDimension> groupList) {
        // Produces one dictionary entry per drilling dimension, in dimension order, and skips
        // non-drilling dimensions entirely. For example, a drilling dimension with levels A and B
        // yields one entry with two children keyed by those levels' drill keys.
        List<DataConfigDrillDicVO> drillDicVOList = new ArrayList<>(10);
        for (CardDataSetDimension group : groupList) {
            // 只支持钻取维度构造下钻层级字典
            if (group.isGroupIsDrilling()) {
                DataConfigDrillDicVO drillDicVO = new DataConfigDrillDicVO();
                drillDicVO.setKey(group.getGroupKey());
                drillDicVO.setTitle(group.getGroupShowName());
                // The parent entry takes the dimension's own field type, while each child below
                // takes its drill level's type.
                drillDicVO.setDataType(group.getGroupFieldType().getNumber());

                List<CardDataSetDrill> cardDataSetDrillList = group.getGroupDrillDicList();
                if (cardDataSetDrillList != null && !cardDataSetDrillList.isEmpty()) {
                    for (CardDataSetDrill cardDataSetDrill : cardDataSetDrillList) {
                        DataConfigDrillDicVO childDrillDicVO = new DataConfigDrillDicVO();
                        childDrillDicVO.setKey(cardDataSetDrill.getDrillKey());
                        childDrillDicVO.setTitle(cardDataSetDrill.getDrillName());
                        // 取钻取维度的字段类型
                        childDrillDicVO.setDataType(cardDataSetDrill.getDrillType().getNumber());
                        drillDicVO.getChildren().add(childDrillDicVO);
                    }
                }

                // A drilling dimension without drill levels is still added, with an empty children
                // list.
                drillDicVOList.add(drillDicVO);
            }
        }

        return drillDicVOList;
    }

    /**
     * 主流程查询、表格分页查询
     */
    @Override
    public ResultVO updateData(BizWbInstructContext context) {
        // Assembles a CardDataSetReq from the message content and routes it to preview or runtime
        // data. The order of steps matters: filters and pagination are set before buildTopNParam,
        // whose count call builds its query from this same request, while sort fields are set
        // after it.
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        Long datasetId = MapUtils.getLong(content, "dataSetId");

        // build
        List<CardDataSetDimensionBO> dimensionKeyList = new ArrayList<>();
        List<CardDataSetStatisticBO> statisticsKeyList = new ArrayList<>();
        // Fills the two lists in place from content "dimension" and "indicator"; subclasses can
        // override it to supply them differently.
        buildDimensionAndStatisticParam(context, datasetId, dimensionKeyList, statisticsKeyList);
        LOG.info("workbench AbstractBizDSControl.updateData datasetId={}, dimensionKeyList={}, statisticsKeyList={}", datasetId, dimensionKeyList, statisticsKeyList);

        List<DataConfigParamsVO> paramsBOList = parseParamsBOList(content);
        List<CardDataSetDrillBO> drillBOList = parseDrillBOList(content);

        // 过滤器构造
        Map<String, QFilter> filterMap = new HashMap<>(16);
        // Parameter filters go in first and drill filters after, so a drill filter replaces a
        // parameter filter with the same key.
        Map<String, QFilter> matchQFilter = buildDataSetQFilterMap(context, paramsBOList);
        filterMap.putAll(matchQFilter);

        Map<String, QFilter> drillQFilter = buildDataSetDrillQFilterMap(context, drillBOList);
        if (drillQFilter != null && !drillQFilter.isEmpty()) {
            filterMap.putAll(drillQFilter);
        }

        // The map is keyed by filter key, so an admin-org filter with an empty key is logged but
        // not sent. buildCardDataSetAdminOrgFilterBO removes its entry from content, so the filter
        // applies to this request only.
        Map<String, CardDataSetAdminOrgFilterBO> adminOrgFilterBOMap = new HashMap<>(16);
        CardDataSetAdminOrgFilterBO adminOrgFilterBO = buildCardDataSetAdminOrgFilterBO(context);
        LOG.info("AbstractBizDSControl.updateData-adminOrgFilterBO：{}", adminOrgFilterBO);
        if (adminOrgFilterBO != null && StringUtils.isNotEmpty(adminOrgFilterBO.getFilterKey())) {
            adminOrgFilterBOMap.put(adminOrgFilterBO.getFilterKey(), adminOrgFilterBO);
        }

        String componentName = MapUtils.getString(content, "componentName");
        // The cache context carries what identifies the query (params, drill path, page id and
        // card id) plus forceRefresh, which defaults to false when absent.
        CardDataSetReq cardDataSetReq = new CardDataSetReq()
                .setComponentName(componentName)
                .setDimensionKeyList(dimensionKeyList)
                .setStatisticsKeyList(statisticsKeyList)
                .setFilter(filterMap)
                .setAdminOrgFilterMap(adminOrgFilterBOMap)
                .setPermissionFilter(getPermissionFilter(context))
                .setPermAppId(context.getPageInfoBO().getApplyApp())
                .setCacheCtx(new CardDataSetCacheCtxBO().setForceRefresh(MapUtils.getBooleanValue(content, "forceRefresh", false))
                        .setParamsBOList(paramsBOList)
                        .setDrillBOList(drillBOList)
                        .setWbPageId(messageBO.getWbPageId())
                        .setWbCardId(MapUtils.getString(content, "componentId")));

        // 当前页数据解析
        PaginationParam paginationParam = PaginationParser.parse(content);
        // Pagination is written into the request before TopN is built, because getReportCount
        // derives its count query from this request.
        PaginationParser.applyToReq(paginationParam, cardDataSetReq);

        // TopN 排序参数
        TopNParam topNParam = buildTopNParam(content, datasetId, cardDataSetReq);
        // Null means ranking is disabled or yields no positive limit; no TopN parameter is then
        // set on the request.
        if (topNParam != null) {
            cardDataSetReq.setTopNParam(topNParam);
        }

        // 多字段排序
        List<WorkBenchSortInfo> sortFields = buildSortFields(content);
        // Null means sorting is disabled or no item named a field; the request then carries no
        // sort fields.
        if (sortFields != null) {
            cardDataSetReq.setSortFields(sortFields);
        }

        // 是否预览模式
        boolean preview = !"VIEW".equals(messageBO.getPageStatus());
        // Any page status other than VIEW, including a missing one, is treated as preview and
        // reads preview data instead of runtime data.
        cardDataSetReq.setPreview(preview);

        CardDataSetResult cardDataSetResult = preview ? CardDataSetServiceHelper.getPreviewData(datasetId, cardDataSetReq) : CardDataSetServiceHelper.getData(datasetId, cardDataSetReq);
        // Both outcomes echo content "permissionOrgEchoData" back unchanged; a null result yields
        // a failure with message "fail" without calling doUpdateData.
        if (cardDataSetResult != null) {
            ResultVO success = doUpdateData(context, cardDataSetResult);
            success.setEchoData(content.get("permissionOrgEchoData"));
            return success;
        } else {
            ResultVO fail = ResultVO.fail("fail");
            fail.setEchoData(content.get("permissionOrgEchoData"));
            return fail;
        }
    }

    /**
     * 获取当前管控组织的权限
     */
    protected CardDataSetAdminOrgFilterBO buildCardDataSetAdminOrgFilterBO(BizWbInstructContext context) {
        // Removes the entry, so the filter is taken once per content map; a second call, or
        // content without the entry, returns a new filter object, which updateData sends only if
        // its key is non-empty.
        Map<String, Object> content = context.getMessageBO().getContent();
        if (content != null && content.containsKey("adminOrgFilterBO")) {
            return (CardDataSetAdminOrgFilterBO) content.remove("adminOrgFilterBO");
        }
        return new CardDataSetAdminOrgFilterBO();
    }

    /**
     * Takes and removes the user's admin-org QFilter from content and keys it by the filter's
     * property; returns null when the entry is absent, and that null is passed into the request.
     */
    protected Map<String, QFilter> getPermissionFilter(BizWbInstructContext context) {
        Map<String, Object> content = context.getMessageBO().getContent();
        if (content != null && content.containsKey("userAdminOrgsF7")) {
            QFilter userAdminOrgsF7 = (QFilter) content.remove("userAdminOrgsF7");
            Map<String, QFilter> qFilterMap = new HashMap<>(1);
            qFilterMap.put(userAdminOrgsF7.getProperty(), userAdminOrgsF7);
            return qFilterMap;
        }
        return null;
    }

    /**
     * Subclasses turn the data set result into the card's response. It is called only for a
     * non-null result, and updateData then sets echo data on whatever it returns, so it must not
     * return null.
     */
    protected abstract ResultVO doUpdateData(BizWbInstructContext context, CardDataSetResult cardDataSetResult);

    // ==================== TopN 排序辅助方法 ====================

    /**
     * 构建 TopN 排序参数，解析 rankFilter
     * 格式：{"enabled": true, "direction": "top/bottom", "valueType": "fixed/percent", "value": 10, "topNField": "字段key", "enableAll": false}
     *
     * @param content 配置内容
     * @param datasetId 数据集ID
     * @param cardDataSetReq 查询请求对象，用于获取总数
     * @return TopNParam 对象，如果未启用则返回 null
     */
    protected TopNParam buildTopNParam(Map<String, Object> content, Long datasetId, CardDataSetReq cardDataSetReq) {
        // rankFilter may arrive as a map or as a JSON object; serializing and reparsing gives a
        // uniform JSONObject. Missing or disabled ranking returns null.
        Object rankFilterObj = content.get(RANK_FILTER);
        if (rankFilterObj == null) {
            return null;
        }

        JSONObject rankFilter = JSONObject.parseObject(JSONObject.toJSONString(rankFilterObj));
        if (rankFilter == null || !rankFilter.getBooleanValue(ENABLED)) {
            return null;
        }

        String direction = rankFilter.getString(DIRECTION);
        String valueType = rankFilter.getString(VALUE_TYPE);
        Integer value = rankFilter.getInteger(VALUE);
        String topNField = rankFilter.getString(TOP_N_FIELD);

        TopNParam topNParam = new TopNParam();
        topNParam.setLimitType(valueType);
        // Ranking always starts from the first row.
        topNParam.setStart(0);
        topNParam.setTopNField(topNField);

        // bottom 的语义是"数值最小的 N 条"，即升序取前 N
        topNParam.setDirection(DIRECTION_BOTTOM.equalsIgnoreCase(direction) ? SORT_ASC : SORT_DESC);

        // 查询所有：忽略 value，直接查询总数
        if (rankFilter.getBooleanValue(ENABLE_ALL)) {
            // With enableAll, the limit becomes the full row count as a fixed number. If the count
            // call fails it yields 0, and a TopNParam with limit 0 is still returned, unlike the
            // null returned for a non-positive limit below.
            long totalCount = getReportCount(datasetId, cardDataSetReq);
            topNParam.setLimit((int) totalCount);
            topNParam.setLimitType(LIMIT_TYPE_FIXED);
            return topNParam;
        }

        // Only a positive value is copied. A missing, zero or negative value leaves TopNParam's
        // own default limit, and the check below returns null when that limit is not positive.
        if (value != null && value > 0) {
            topNParam.setLimit(value);
        }

        if (topNParam.getLimit() <= 0) {
            return null;
        }

        // 百分比类型，先查询总数，再计算限制条数
        if (LIMIT_TYPE_PERCENT.equalsIgnoreCase(topNParam.getLimitType())) {
            // The count reflects the filters already set on the request. Example: value 10 with 57
            // rows gives ceil(57 × 10 / 100.0) = ceil(5.7) = 6 rows, and the type becomes fixed.
            // If the count is 0, including after a failed call, the limit stays as the percent
            // value with type percent.
            long totalCount = getReportCount(datasetId, cardDataSetReq);
            if (totalCount > 0) {
                int limit = (int) Math.ceil(totalCount * topNParam.getLimit() / 100.0);
                topNParam.setLimit(limit);
                topNParam.setLimitType(LIMIT_TYPE_FIXED);
            }
        }

        return topNParam;
    }

    /**
     * 解析排序字段列表，格式：{"enabled": true, "fields": [{"field": "字段key", "order": "asc/desc"}]}
     *
     * @param content 配置内容
     * @return 排序字段列表，如果未启用则返回 null
     */
    protected List<WorkBenchSortInfo> buildSortFields(Map<String, Object> content) {
        // Uses the same reparse of map or JSON input as buildTopNParam. Missing, disabled or empty
        // settings return null rather than an empty list.
        Object sortSettingsObj = content.get(SORT_SETTINGS);
        if (sortSettingsObj == null) {
            return null;
        }

        JSONObject sortSettings = JSONObject.parseObject(JSONObject.toJSONString(sortSettingsObj));
        if (sortSettings == null || !sortSettings.getBooleanValue(ENABLED)) {
            return null;
        }

        JSONArray fields = sortSettings.getJSONArray(FIELDS);
        if (fields == null || fields.isEmpty()) {
            return null;
        }

        List<WorkBenchSortInfo> sortInfoList = new ArrayList<>(fields.size());
        // Items keep their array order. An item with a missing or empty field is skipped, and a
        // missing order defaults to desc; for example,
        // [{field:a},{field:'',order:asc},{field:b,order:asc}] gives a desc, then b asc.
        for (int i = 0; i < fields.size(); i++) {
            JSONObject sortItem = fields.getJSONObject(i);
            String field = sortItem.getString(FIELD);
            String order = sortItem.getString("order");

            if (field == null || field.isEmpty()) {
                continue;
            }

            sortInfoList.add(new WorkBenchSortInfo(field, order != null ? order : SORT_DESC));
        }

        // Returns null when every item was skipped, so callers see the same result as when sorting
        // is disabled.
        return sortInfoList.isEmpty() ? null : sortInfoList;
    }

    /**
     * 调用微服务获取报表对应的数据行数
     *
     * @param datasetId      数据集ID
     * @param cardDataSetReq 查询请求对象
     * @return 总数
     */
    protected long getReportCount(Long datasetId, CardDataSetReq cardDataSetReq) {
        // Every failure path returns 0: a null request, a query info without field numbers, a
        // reply that is not a WorkBenchCountResultInfo, an unsuccessful reply, or any exception,
        // which is logged. Callers cannot tell 0 rows from a failed count.
        if (cardDataSetReq == null) {
            return 0;
        }

        try {
            // The count query is derived from the data set id and the request's current state.
            WorkBenchQueryInfo workBenchQueryInfo = WorkBenchQueryInfoBuilder.build(datasetId, cardDataSetReq);
            if (workBenchQueryInfo == null || workBenchQueryInfo.getFieldNumbers() == null || workBenchQueryInfo.getFieldNumbers().isEmpty()) {
                return 0;
            }

            Object countResult = DispatchServiceHelper.invokeBizService(
                    MSERVICE_CLOUD,
                    MSERVICE_APP,
                    MSERVICE_NAME,
                    COUNT_METHOD,
                    new Object[]{workBenchQueryInfo});

            if (!(countResult instanceof WorkBenchCountResultInfo)) {
                return 0;
            }

            WorkBenchCountResultInfo resultInfo = (WorkBenchCountResultInfo) countResult;
            if (!resultInfo.isSuccess()) {
                return 0;
            }

            return resultInfo.getCount();
        } catch (Exception e) {
            LOG.error("AbstractBizDSControl.getReportCount error, datasetId:{}", datasetId, e);
        }

        return 0;
    }

    /**
     * Appends to the caller's lists instead of returning new ones; updateData passes empty lists
     * and logs them afterwards. datasetId is not used here, but overrides receive it.
     */
    protected void buildDimensionAndStatisticParam(BizWbInstructContext context, Long datasetId, List<CardDataSetDimensionBO> dimensionKeyList, List<CardDataSetStatisticBO> statisticsKeyList) {
        Map<String, Object> content = context.getMessageBO().getContent();
        dimensionKeyList.addAll(buildDataSetDimensionParam(content));
        statisticsKeyList.addAll(buildDataSetStatisticsParam(content));
    }

    /**
     * Content "dimension" is serialized to JSON and parsed as a list of CardDataSetDimensionBO; a
     * missing value, or one whose string form is empty, gives an empty list.
     */
    protected List<CardDataSetDimensionBO> buildDataSetDimensionParam(Map<String, Object> content) {
        List<CardDataSetDimensionBO> dimensionList = new ArrayList<>(10);

        Object dimensionObj = content.get("dimension");
        if (dimensionObj != null && StringUtils.isNotEmpty(dimensionObj.toString())) {
            dimensionList.addAll(JSONArray.parseArray(JSONObject.toJSONString(dimensionObj), CardDataSetDimensionBO.class));
        }

        return dimensionList;
    }

    /**
     * Same rule as buildDataSetDimensionParam, applied to content "indicator" and
     * CardDataSetStatisticBO.
     */
    protected List<CardDataSetStatisticBO> buildDataSetStatisticsParam(Map<String, Object> content) {
        List<CardDataSetStatisticBO> statisticList = new ArrayList<>(10);
        Object statisticsObj = content.get("indicator");
        if (statisticsObj != null && StringUtils.isNotEmpty(statisticsObj.toString())) {
            statisticList.addAll(JSONArray.parseArray(JSONObject.toJSONString(statisticsObj), CardDataSetStatisticBO.class));
        }

        return statisticList;
    }

    /**
     * Merges the filters built for each parameter, with later parameters replacing earlier ones
     * under the same key. The interceptor then adjusts the map in place, and it always runs, even
     * when there were no parameters.
     */
    protected Map<String, QFilter> buildDataSetQFilterMap(BizWbInstructContext context, List<DataConfigParamsVO> paramsBOList) {
        Map<String, QFilter> matchQFilter = new HashMap<>(16);

        if (CollectionUtils.isNotEmpty(paramsBOList)) {
            for (DataConfigParamsVO paramsBO : paramsBOList) {
                matchQFilter.putAll(WorkbenchFilterBuilder.buildFilter(context, paramsBO));
            }
        }

        BizWorkBenchInstructInterceptorHandle handle = new BizWorkBenchInstructInterceptorHandle(this);
        handle.applySetCustomDsFilter(context, matchQFilter);

        return matchQFilter;
    }

    /**
     * WorkbenchFilterBuilder adds each drill step's filter into the shared map. Unlike the
     * parameter interceptor, the drill interceptor runs only when at least one filter was built,
     * so it never sees an empty map.
     */
    protected Map<String, QFilter> buildDataSetDrillQFilterMap(BizWbInstructContext context, List<CardDataSetDrillBO> drillBOList) {
        Map<String, QFilter> matchQFilter = new HashMap<>(16);

        if (CollectionUtils.isNotEmpty(drillBOList)) {
            for (CardDataSetDrillBO drillBO : drillBOList) {
                WorkbenchFilterBuilder.buildFilter(matchQFilter, context, drillBO);
            }
        }

        if (!matchQFilter.isEmpty()) {
            BizWorkBenchInstructInterceptorHandle handle = new BizWorkBenchInstructInterceptorHandle(this);
            handle.applySetCustomDrillFilter(context, matchQFilter);
        }

        LOG.info("BizWorkBenchControl.updateData-drillQFilter：{}", matchQFilter);
        return matchQFilter;
    }

    /**
     * Content "params" is serialized and parsed as a DataConfigParamsVO list; a null or empty
     * value gives an immutable empty list.
     */
    protected List<DataConfigParamsVO> parseParamsBOList(Map<String, Object> content) {
        Object params = content.get("params");
        if (ObjectUtils.isNotEmpty(params)) {
            return JSONObject.parseArray(JSON.toJSONString(params), DataConfigParamsVO.class);
        }
        return Collections.emptyList();
    }

    /**
     * The drill path comes from content "dimensionPath", with the same parsing and empty-list rule
     * as parseParamsBOList.
     */
    protected List<CardDataSetDrillBO> parseDrillBOList(Map<String, Object> content) {
        Object drillPath = content.get("dimensionPath");
        if (ObjectUtils.isNotEmpty(drillPath)) {
            return JSONObject.parseArray(JSON.toJSONString(drillPath), CardDataSetDrillBO.class);
        }

        return Collections.emptyList();
    }

    @Override
    public DynamicObject updateWBCard(DynamicObject wbCard, CardBO card) {
        // After the base class updates the card, fetches its data set entry collection and adds
        // one row that points at the configured data set. dataSetConfig.id must parse as a long;
        // when it is missing or empty, no row is added and the collection is not set back.
        DynamicObject carousel = super.updateWBCard(wbCard, card);

        // 数据集卡片配置
        DynamicObjectCollection newCardDSEntry = new WbCardRepository().getCardEntry(carousel, "wbdscardinfo");

        JSONObject props = card.getProps();
        JSONObject dataSetConfig = (JSONObject)props.get("dataSetConfig");
        String dataSetId = MapUtils.getString(dataSetConfig, "id");
        if (StringUtils.isNotEmpty(dataSetId)) {
            DynamicObject dsCardEntry = newCardDSEntry.addNew();
            dsCardEntry.set("dsconfig", Long.parseLong(dataSetId));
            carousel.set("wbdscardinfo", newCardDSEntry);
        }

        return carousel;
    }


    // 打开F7列表
    @Override
    public ResultVO showForm(BizWbInstructContext context) {
        // Builds a list form for the F7 flag in the message: "dataset" opens the data set list,
        // and "sourceRefDefaultValue" opens the base-data list named by linkSrc. When the factory
        // builds no parameter, the base class handles the request.
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        String linkSrc = MapUtils.getString(content, "linkSrc");
        String dataSetId = MapUtils.getString(content, "dataSetId");
        // For sourceRefDefaultValue, a mob terminal uses the mobile F7 list; otherwise bos_org
        // gets the org tree F7 and any other entity gets the plain list F7. Status and
        // permitted-org filters, the current selection and the org type view are then applied to
        // the list.
        FormShowParameter showParameter = BizWorkBenchShowFormFactory.create(messageBO)
                .matchF7Flag(
                        "dataset",
                        () -> new BizWorkBenchShowFormFactory.ListFormBuilder().setBillFormId("hrobs_carddatasetinfo")
                                .setOpenStyle(BizWorkBenchShowFormFactory::commDialogParameter)
                                .setParamAttr(BizWorkBenchShowFormFactory::commF7Parameter)
                                .setParamAttr(formShowParameter ->
                                                      BizWorkBenchShowFormFactory
                                                              .setSelectedListData((ListShowParameter) formShowParameter, messageBO))
                                .setParamAttr(formShowParameter ->
                                                      BizWorkBenchShowFormFactory
                                                              .setListFilterParameter(
                                                                      (ListShowParameter) formShowParameter, WbPermissionHelper.getStatusFilter("hrobs_carddatasetinfo")))
                                .setCloseCallBack(builder -> {
                                    // The action id carries the current data set id, so
                                    // closedCallBack can read it back as actionIdParam and report
                                    // whether the selection changed.
                                    String actionId = BizWorkBenchShowFormFactory
                                            .buildActionIdParam(messageBO)
                                            .dataSetId(dataSetId)
                                            .toActionId();
                                    return new CloseCallBack(messageBO.getPluginName(), actionId);
                                })
                ).matchF7Flag(
                        "sourceRefDefaultValue",
                        () -> new BizWorkBenchShowFormFactory.ListFormBuilder(messageBO.getTerminal())
                                .setFormId(HRStringUtils.equals("mob", messageBO.getTerminal())
                                                   ? "bos_moblisttabf7"
                                                   : HRStringUtils.equals("bos_org", linkSrc) ? "bos_orgtreelistf7" : "bos_listf7")
                                .setBillFormId(linkSrc)
                                .setOpenStyle(openStyle -> BizWorkBenchShowFormFactory.commDialogParameterWithExtParam(openStyle,
                                                                                                                      messageBO.getTerminal()))
                                .setParamAttr(formShowParameter ->
                                                      BizWorkBenchShowFormFactory
                                                              .commF7ParameterWithExtParam((ListShowParameter) formShowParameter,
                                                                                           MapUtils.getBooleanValue(content, "multiSelect")))
                                .setParamAttr(formShowParameter -> BizWorkBenchShowFormFactory
                                        .setListFilterParameter((ListShowParameter) formShowParameter, WbPermissionHelper.getStatusFilter(linkSrc))
                                )
                                .setParamAttr(formShowParameter -> BizWorkBenchShowFormFactory
                                        .setListPermOrgFilterParameter((ListShowParameter) formShowParameter, WbPermissionHelper.getPermFilter(context), context)
                                )
                                .setParamAttr(formShowParameter -> BizWorkBenchShowFormFactory
                                        .setSelectedListData((ListShowParameter) formShowParameter, messageBO)
                                )
                                .setParamAttr(formShowParameter -> BizWorkBenchShowFormFactory
                                        .setOrgTypeView((ListShowParameter) formShowParameter, messageBO)
                                )
                                .setCloseCallBack(builder -> {
                                    // multiSelect, dataSetId and linkSrc are encoded into the
                                    // action id, so the close callback knows how the list was
                                    // opened.
                                    String multiSelect = MapUtils.getString(content, "multiSelect");
                                    String actionId = BizWorkBenchShowFormFactory
                                            .buildActionIdParam(messageBO)
                                            .multiSelect(multiSelect)
                                            .dataSetId(dataSetId)
                                            .linkSrc(linkSrc)
                                            .toActionId();
                                    return new CloseCallBack(messageBO.getPluginName(), actionId);
                                })
                ).build();

        if(showParameter != null) {
            return ResultVO.success(showParameter);
        } else {
            return super.showForm(context);
        }
    }

    // 窗口回调
    @Override
    public ResultVO closedCallBack(BizWbInstructContext context) {
        // Handles only the data set F7 with a non-empty selection. The first selected row's
        // primary key becomes content "id", and the previous data set id from the action id (or ""
        // when there is none) becomes dataSetPreId, so getConfigs can report a change. Every other
        // case goes to the base class.
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        Object returnData = content.get("returnData");
        String f7Flag = MapUtils.getString(content, "f7");
        ActionIdParam actionIdParam = (ActionIdParam)content.get("actionIdParam");
        ResultVO resultVO = null;
        // returnData is cast to ListSelectedRowCollection only after the flag check succeeds, so
        // other F7 flags may return other types.
        if("dataset".equalsIgnoreCase(f7Flag) && CollectionUtils.isNotEmpty((ListSelectedRowCollection) returnData)) {

            ListSelectedRow selectedRow = ((ListSelectedRowCollection) returnData).get(0);
            // The primary key is read as a Long; any further selected rows are ignored.
            Long dataSetId = (Long) selectedRow.getPrimaryKeyValue();

            content.put("id",dataSetId);
            if(actionIdParam != null && actionIdParam.getDataSetId() != null) {
                content.put("dataSetPreId",actionIdParam.getDataSetId());
            } else {
                content.put("dataSetPreId", "");
            }
            resultVO = getConfigs(context);

        }

        if(resultVO != null) {
            return resultVO;
        }

        return super.closedCallBack(context);
    }

    //模糊搜寻
    @Override
    public ResultVO fuzzySearchCallBack(BizWbInstructContext context) {
        // For the data set F7, the picked item's id replaces content "id" and getConfigs answers;
        // a missing id reads as 0. dataSetPreId is left as the content already has it, and when it
        // is absent getConfigs reports changed as true.
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        String f7 = MapUtils.getString(content, "f7");
        if("dataset".equalsIgnoreCase(f7)) {
            JSONObject selectedData = (JSONObject)content.get("selectedData");
            content.put("id", selectedData.getLongValue("id"));
            return getConfigs(context);
        }
        return super.fuzzySearchCallBack(context);
    }

    @Override
    public ResultVO jumpPage(BizWbInstructContext context) {
        // Delegates unchanged to the base class; subclasses may override it.
        return super.jumpPage(context);
    }
}
