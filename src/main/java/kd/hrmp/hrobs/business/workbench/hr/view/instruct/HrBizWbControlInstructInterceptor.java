/*
 * Post-processes workbench instructions so that administrative-organization parameters,
 * drill-downs, jumps, F7 pickers and fuzzy searches carry organization and permission filters. The
 * engine first calls setCustomDsFilter or setCustomDrillFilter to prepare filters, then
 * postHandle, which picks a handler by the message type. Every handler reads the message content
 * map from the context, and some handlers write back into it. Handlers rewrite the ResultVO data
 * in place: they add filters to form or list show parameters, replace the data with a
 * selection-plus-permission map, or mark field metadata. Organization ids are narrowed to what the
 * current user may see through the platform permission services.
 */
package kd.hrmp.hrobs.business.workbench.hr.view.instruct;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.IBizWbInstructInterceptor;
import kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.args.PostHandleArgs;
import kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.args.SetCustomDrillFilterArgs;
import kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.args.SetCustomDsFilterArgs;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.report.RptQFilterInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.bo.FieldMetaBO;
import kd.hr.hbp.common.workbench.engine.bo.JumpFilterConditionFieldBO;
import kd.hr.hbp.common.workbench.engine.bo.JumpFilterConditionMappingBO;
import kd.hr.hbp.common.workbench.engine.bo.JumpParamBO;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.bo.PageInfoBO;
import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetAdminOrgFilterBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDrillBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetApiResultHelper;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbPermissionHelper;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;
import kd.hrmp.hrobs.business.workbench.hr.converter.AdminOrgParameterConverter;
import kd.hrmp.hrobs.business.workbench.hr.utils.HRWorkbenchKit;
import kd.sdk.hr.hbp.business.helper.permission.HRPermissionServiceHelper;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 指令拦截
 */
public class HrBizWbControlInstructInterceptor implements IBizWbInstructInterceptor {

    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(HrBizWbControlInstructInterceptor.class);

    /**
     * Turns every "params" entry whose data type is adminorg into a CardDataSetAdminOrgFilterBO
     * stored in the message content under adminOrgFilterBO. Each later adminorg entry overwrites
     * the earlier one, so only the last survives. The match filter map is read only for the log
     * line and is never changed here.
     */
    @Override
    public void setCustomDsFilter(SetCustomDsFilterArgs setCustomDsFilterArgs) {
        // 自定义数据集参数
        BizWbInstructContext context = setCustomDsFilterArgs.getContext();
        Map<String, QFilter> matchQFilter = setCustomDsFilterArgs.getMatchQFilter();

        Map<String, Object> content = context.getMessageBO().getContent();
        Object params = content.get("params");
        if (ObjectUtils.isNotEmpty(params)) {
            // The raw params object is round-tripped through a JSON string so that whatever shape
            // it arrived in becomes typed DataConfigParamsVO objects.
            List<DataConfigParamsVO> paramsBOS = JSONObject.parseArray(JSON.toJSONString(params), DataConfigParamsVO.class);
            // 组织型参数转化为组织过滤参数，有多个时以最后一个为准
            for (DataConfigParamsVO paramsBO : paramsBOS) {
                if ("adminorg".equals(paramsBO.getDataType())) {
                    AdminOrgParameterConverter adminOrgParamConverter = new AdminOrgParameterConverter();
                    CardDataSetAdminOrgFilterBO adminOrgFilterBO = adminOrgParamConverter.buildAdminOrgFilterBO(context, paramsBO);
                    content.put("adminOrgFilterBO", adminOrgFilterBO);
                }
            }
            LOG.info("HrBizWbControlInstructInterceptor.updateData-paramsQFilter：{}", matchQFilter);
        }
    }


    /**
     * 设置自定义数据集钻取过滤
     */
    @Override
    public void setCustomDrillFilter(SetCustomDrillFilterArgs setCustomDrillFilterArgs) {

        // 获取消息上下文
        BizWbInstructContext context = setCustomDrillFilterArgs.getContext();
        // Filters are put into this map keyed by dimension key, so a later drill entry with the
        // same key replaces an earlier one.
        Map<String, QFilter> matchQFilter = setCustomDrillFilterArgs.getMatchQFilter();

        Map<String, Object> content = context.getMessageBO().getContent();
        Object drillPath = content.get("dimensionPath");
        if (ObjectUtils.isNotEmpty(drillPath)) {
            List<CardDataSetDrillBO> drillBOS = JSONObject.parseArray(JSON.toJSONString(drillPath), CardDataSetDrillBO.class);
            // 从维度中解析key和取值，目前支持组织型过滤
            for (CardDataSetDrillBO drillBO : drillBOS) {
                String dataType = drillBO.getDimension().getDataType();
                String dimensionKey = drillBO.getDimension().getKey();
                if (StringUtils.isEmpty(dimensionKey)) {
                    // 空维度不设置过滤
                    continue;
                }
                // Dimension keys may carry a suffix after "δ"; only the part before the first "δ"
                // is kept as the filter key.
                if (dimensionKey.contains("δ")) {
                    dimensionKey = dimensionKey.substring(0, dimensionKey.indexOf("δ"));
                }
                Map<String, Object> value = drillBO.getValue();
                // Only adminorg dimensions produce a filter; drill entries of other data types are
                // ignored.
                if ("adminorg".equals(dataType)) {
                    // 组织驱动钻取；id字段用于设置钻取
                    String dimensionRealKey = dimensionKey.substring(0, dimensionKey.lastIndexOf('.')) + ".id";
                    // A value without an "id" entry adds no filter; the id is parsed as a long
                    // from its string form.
                    if (value != null && value.containsKey("id")) {
                        matchQFilter.put(dimensionKey, new QFilter(dimensionRealKey, "=", Long.parseLong(value.get("id").toString())));
                    }
                }
            }
            LOG.info("HrBizWbControlInstructInterceptor.updateData-drillQFilter：{}", matchQFilter);
        }
    }

    /**
     * Each message type is compared case-insensitively in separate if statements, so exactly one
     * handler runs for a known type and nothing runs for any other type.
     */
    @Override
    public void postHandle(PostHandleArgs postHandleArgs) {
        BizWbInstructContext context = postHandleArgs.getContext();
        ResultVO resultVO = postHandleArgs.getResultBO();
        String msgType = context.getMessageBO().getMsgType();

        if ("showForm".equalsIgnoreCase(msgType)) {
            showForm(context, resultVO);
        }
        if ("closedCallBack".equalsIgnoreCase(msgType)) {
            closedCallBack(context, resultVO);
        }
        if ("fuzzySearch".equalsIgnoreCase(msgType)) {
            fuzzySearch(context, resultVO);
        }
        if ("fuzzySearchCallBack".equalsIgnoreCase(msgType)) {
            fuzzySearchCallBack(context, resultVO);
        }
        if ("getConfigs".equalsIgnoreCase(msgType)) {
            getConfigs(context, resultVO);
        }
        if ("jumpPage".equalsIgnoreCase(msgType)) {
            jumpPage(context, resultVO);
        }

    }

    /**
     * 跳转页面，设置跳转页面过滤
     *
     * @param context   入参
     * @param resultVO  出参
     */
    public void jumpPage(BizWbInstructContext context, ResultVO resultVO) {
        // 1. 获取消息内容
        MessageBO messageBO = context.getMessageBO();
        // The jumpParam entry is expected to be a fastjson JSONObject; it is re-serialized and
        // parsed into JumpParamBO.
        Map<String, Object> content = messageBO.getContent();
        JSONObject jumpParam = (JSONObject)content.get("jumpParam");
        JumpParamBO jumpParamBO = JSON.parseObject(jumpParam.toJSONString(), JumpParamBO.class);

        if (jumpParamBO == null) {
            return;
        }
        // 跳转类型
        final String jumpMode = jumpParamBO.getJumpMode();
        final String jumpPage = jumpParamBO.getJumpPage();
        // Checked before the branch so the HR-report path is taken only when the jump target is
        // recognized as an HR report.
        boolean isHrReport = WorkbenchKit.checkHrReport(jumpPage);

        // Only "inner" jumps get organization filters; other jump modes leave the result
        // untouched.
        if (HRStringUtils.equals("inner", jumpMode)) {
            Object data = resultVO.getData();

            // 获取关联报表
            DynamicObject reportManage = QueryServiceHelper.queryOne("hrptmc_reportmanage","id", new QFilter[]{new QFilter("number", "=", jumpPage)});
            // Defaults to "0" when no report-management row matches, so sub-organizations are not
            // expanded for non-report targets.
            String reportType = "0";
            if (reportManage != null) {
                Object result = DispatchServiceHelper.invokeBizService("hrmp","hrptmc", "IHRPTMCWorkBenchService", "getWorkBenchConfigInfo", new Object[]{reportManage.getLong("id"), 0L});
                CardDataSetApiResultHelper helper = CardDataSetApiResultHelper.create("hrmp","hrptmc", "IHRPTMCWorkBenchService");
                CardDataSetConfig cardDataSetConfig = helper.parseCardDataSetConfig(result);
                reportType = cardDataSetConfig.getReportType();
            }

            Map<String, QFilter> adminOrgFilterMap = getAdminOrgIdsWithSub(jumpParamBO, context,reportType);
            // Report forms receive filters as serialized strings inside the rptQFilterInfo custom
            // parameter, while list pages receive QFilter objects directly. The list branch is
            // reached only when the report condition fails.
            if (isHrReport && data instanceof FormShowParameter) {
                FormShowParameter showParameter = (FormShowParameter)data;
                List<QFilter> whereFilters = new ArrayList<>(adminOrgFilterMap.values());

                // With no organization filters, the custom parameter is left exactly as it was.
                if (!CollectionUtils.isEmpty(whereFilters)) {
                    List<String> stringWhereFilters = getFilters(whereFilters);
                    String rptQFilterInfoJson = (String)showParameter.getCustomParam("rptQFilterInfo");
                    RptQFilterInfo rptQFilterInfo = StringUtils.isEmpty(rptQFilterInfoJson) ?
                            new RptQFilterInfo()
                           : SerializationUtils.fromJsonString(rptQFilterInfoJson, RptQFilterInfo.class);
                    List<String> existingWhereQFilters = rptQFilterInfo.getWhereQFilters();
                    // New filter strings are appended to existing ones, so any filter the form
                    // already carried is kept alongside the organization filters.
                    if (existingWhereQFilters != null && !existingWhereQFilters.isEmpty()) {
                        existingWhereQFilters.addAll(stringWhereFilters);
                    } else {
                        rptQFilterInfo.setWhereQFilters(stringWhereFilters);
                    }
                    showParameter.setCustomParam("rptQFilterInfo", SerializationUtils.toJsonString(rptQFilterInfo));
                }
            } else if (data instanceof ListShowParameter) {
                // 列表页面跳转
                ListShowParameter listShowParameter = (ListShowParameter)data;
                for (QFilter adminOrgFilter : adminOrgFilterMap.values()) {
                    listShowParameter.getListFilterParameter().getQFilters().add(adminOrgFilter);
                }
            }
        }

    }

    /**
     * Serializes each QFilter with toSerializedString, keeping the input order, for storage in the
     * report filter info.
     */
    private static List<String> getFilters(List<QFilter> qFilters) {
        return qFilters.stream().map(QFilter::toSerializedString).collect(Collectors.toList());
    }

    /**
     * Builds one "in" filter per adminorg mapping whose field is flagged includeSub and has usable
     * ids, keyed by the target field name. The ids are optionally expanded to sub-organizations
     * and then intersected with the user's permitted organizations. A mapping with no usable ids
     * adds nothing, one whose ids all fall outside the user's organizations gets a filter that
     * matches nothing, and a later mapping with the same target field replaces an earlier one.
     */
    protected Map<String, QFilter> getAdminOrgIdsWithSub(JumpParamBO jumpParamBO, BizWbInstructContext context,String reportType) {
        //1.获取目标页面过滤配置
        Map<String, QFilter> resultMap = new HashMap<>();
        if (null == jumpParamBO.getFilterConditionMapping() || jumpParamBO.getFilterConditionMapping().isEmpty()){
            return resultMap;
        }

        List<JumpFilterConditionMappingBO> conditionMappingBOS = jumpParamBO.getFilterConditionMapping().stream()
                .filter(bo -> HRStringUtils.equals("adminorg", bo.getFilterConditionField().getDataType()))
                .collect(Collectors.toList());
        if(conditionMappingBOS.isEmpty()){
            return resultMap;
        }

        // 报表类型为1时展开下级行政组织，否则直接使用上述行政组织
        boolean expandSub = HRStringUtils.equals("1",reportType);

        for(JumpFilterConditionMappingBO conditionObj : conditionMappingBOS){
            JumpFilterConditionFieldBO filterConditionField = conditionObj.getFilterConditionField();

            //获取过滤器配置的行政组织，并根据人员权限进行过滤
            List<String> conditionFieldValues = filterConditionField.getValue();
            boolean includeSub = filterConditionField.isIncludeSub();
            // Mappings without values, or with includeSub false, are skipped entirely rather than
            // filtered on their plain ids.
            if(conditionFieldValues == null || conditionFieldValues.isEmpty() || !includeSub){
                continue;
            }

            // Empty strings and the literal "null" are dropped, so ["100", "null", ""] becomes
            // [100].
            List<Long> adminOrgIds = conditionFieldValues.stream()
                    .filter(str -> !HRStringUtils.isEmpty(str) && !"null".equals(str))
                    .map(Long::parseLong)
                    .collect(Collectors.toList());
            if(adminOrgIds.isEmpty()){
                continue;
            }

            // A fresh ArrayList is made in the non-expanding branch so that the retainAll below
            // never changes adminOrgIds itself.
            List<Long> allAdminOrgIds = expandSub ? HRWorkbenchKit.expandAdminOrgWithSub(adminOrgIds) : new ArrayList<>(adminOrgIds);
            if(allAdminOrgIds.isEmpty()){
                continue;
            }

            // Called again for every mapping, so the permission services are queried once per
            // qualifying mapping.
            List<Long> userAdminOrgIds = getUserAdminOrgIds(context);
            // A null or empty result means the user is not restricted, so no intersection is
            // applied. Example: [100, 200] against user organizations [100, 300] leaves [100].
            if(null != userAdminOrgIds && !userAdminOrgIds.isEmpty()){
                allAdminOrgIds.retainAll(userAdminOrgIds);
            }

            // If the intersection removes every id, -1 is added so the filter for this field
            // matches nothing instead of being dropped.
            if (allAdminOrgIds.isEmpty()) {
                allAdminOrgIds.add(-1L);
            }
            QFilter adminOrgFilter = new QFilter(conditionObj.getTargetConditionFieldName(), "in", allAdminOrgIds);
            resultMap.put(conditionObj.getTargetConditionFieldName(), adminOrgFilter);
        }

        return resultMap;
    }

    /**
     * Returns null when the jump parameter has no permission object, and an empty list when the
     * user has all-organization permission or every matching permission field grants all
     * organizations. Otherwise it returns the organization ids gathered from each adminorg
     * permission field. The caller treats null and empty alike, as unrestricted.
     */
    protected List<Long> getUserAdminOrgIds(BizWbInstructContext context){
        //1. 构建userId和用户分配的行政组织
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        JSONObject jumpParam = (JSONObject)content.get("jumpParam");
        JSONObject permObject = jumpParam.getJSONObject("permissObject");

        if (HRWorkbenchKit.checkEmptyObject(permObject)) {
            return null;
        }

        String permEntity = permObject.getString("permEntity");

        PageInfoBO pageInfoBO = context.getPageInfoBO();
        // The app id used for the F7 permission check comes from the page info and the permission
        // entity.
        String appId = HRWorkbenchKit.getCheckPermAppId(pageInfoBO, permEntity);

        long userId = RequestContext.get().getCurrUserId();
        List<Long> adminOrgIds = new ArrayList<>(10);

        HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(userId, false);
        LOG.info("HrBizWbControlInstructInterceptor.getUserAdminOrgIds PermissionServiceHelper.getUserHasPermOrgs: {}", result);
        // The per-field F7 queries run only when the user lacks permission on all organizations.
        if (!result.hasAllOrgPerm()){
            JSONArray mappingPermField = permObject.getJSONArray("mappingPermField");

            mappingPermField.stream()
                    .map(obj -> (JSONObject) obj)
                    .filter(item-> "adminorg".equals(item.getString("dataPermissType")))
                    .forEach(permField -> {
                        String bizPermiss = permField.getString("bizPermiss");
                        AuthorizedOrgResult userAdminOrgsF7 = HRPermissionServiceHelper.getUserAdminOrgsF7(
                                userId, appId, permEntity, "47150e89000000ac", bizPermiss, new HashMap<>(16));
                        LOG.info("HrBizWbControlInstructInterceptor.getUserAdminOrgIds HRPermissionServiceHelper.getUserAdminOrgsF7WithSub: {}", userAdminOrgsF7.toString());
                        // A field that grants all organizations adds no ids, so it does not narrow
                        // the result.
                        if(!userAdminOrgsF7.isHasAllOrgPerm()){
                            adminOrgIds.addAll(userAdminOrgsF7.getHasPermOrgs());
                        }
                    });
        }
        return adminOrgIds;

    }

    /**
     * Only the GlobalFilter component's config list is changed: each adminorg parameter is
     * switched to the administrative-organization F7 source, its default value is cleared, and it
     * is made single-select. Entries that are not DataConfigParamsVO are ignored.
     */
    protected void getConfigs(BizWbInstructContext context, ResultVO resultVO) {
        String componentName = getComponentName(context);
        if (!"GlobalFilter".equalsIgnoreCase(componentName)) {
            return;
        }
        Object data = resultVO.getData();
        if (!(data instanceof List)) {
            return;
        }
        List<?> rawList = (List<?>) data;
        if (rawList.isEmpty()) {
            return;
        }
        for (Object obj : rawList) {
            if (obj instanceof DataConfigParamsVO) {
                DataConfigParamsVO dataConfigParamsVO = (DataConfigParamsVO) obj;
                if ("adminorg".equals(dataConfigParamsVO.getDataType())) {
                    // 数据源使用行政组织F7
                    dataConfigParamsVO.setSourceRef(DataConfigParamsVO.getSourceRefMap("haos_adminorghrf7"));
                    // 处理默认值
                    List<Map<String, String>> dataObjectValue = new ArrayList<>();
                    // 默认值为空
                    dataConfigParamsVO.setDataObjectValue(dataObjectValue);
                    // 设置为单选
                    dataConfigParamsVO.setMultiSelect(Boolean.FALSE);
                }
            }
        }

    }

    private String getComponentName(BizWbInstructContext context) {
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        return MapUtils.getString(content, "componentName");
    }

    /**
     * For an adminorg F7 link, the form id is chosen by terminal: "mob" gets the mobile list form
     * and every other terminal gets the tree list F7. A list show parameter additionally gets a
     * permission organization filter unless the context is an edit page. A null result, or
     * data that is no form parameter (a mobile message detail link), does nothing.
     */
    protected void showForm(BizWbInstructContext context, ResultVO resultVO) {
        LOG.info("HrBizWbControlInstructInterceptor@showForm:{}", System.currentTimeMillis());
        if (null != resultVO) {
            FormShowParameter formShowParameter = resultVO.getData() instanceof FormShowParameter ? (FormShowParameter) resultVO.getData() : null;
            if (formShowParameter != null) {
                MessageBO messageBO = context.getMessageBO();
                Map<String, Object> content = messageBO.getContent();
                String linkSrc = MapUtils.getString(content, "linkSrc");
                // 1. 行政组织驱动，按终端设置弹窗页面
                if (HRStringUtils.equals(linkSrc, "haos_adminorghrf7")) {
                    if (HRStringUtils.equals("mob", messageBO.getTerminal())) {
                        formShowParameter.setFormId("haos_adminorgddmoblist");
                    } else {
                        formShowParameter.setFormId("haos_adminorgtreelistf7");
                    }
                }

                // 2. 行政组织驱动&&权限控制
                if (formShowParameter instanceof ListShowParameter) {
                    // On edit pages the permission filter is skipped, so the full organization
                    // list is offered.
                    if (!WorkbenchKit.checkEditPage(context)) {
                        QFilter permFilter = HRWorkbenchKit.getPermFilter(context, MapUtils.getString(content, "paramName"));
                        HRWorkbenchKit.setListPermOrgFilterParameter((ListShowParameter) formShowParameter, permFilter, context);
                    }
                }
            }
        }
    }

    /**
     * A "permission" F7 close replaces the result with the first selected row's data and its
     * control dimensions. A "jumpEntity" close marks administrative-organization fields in the
     * existing result.
     */
    public void closedCallBack(BizWbInstructContext context, ResultVO resultVO) {
        LOG.info("HrBizWbControlInstructInterceptor@closedCallBack:{}", System.currentTimeMillis());
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        Object returnData = content.get("returnData");
        String f7Flag = MapUtils.getString(content, "f7");

        if (HRStringUtils.equalsIgnoreCase("permission", f7Flag) && CollectionUtils.isNotEmpty((ListSelectedRowCollection) returnData)) {
            // Only the first selected row is used, even when several were returned.
            ListSelectedRow selectedRow = ((ListSelectedRowCollection) returnData).get(0);
            List<UniversalBO> selectedBOs = getSelectedData(context, Collections.singletonList(selectedRow.getPrimaryKeyValue()));
            // The row's primary key is used both to load the selected record and, as a string, as
            // the entity id whose control dimensions are fetched.
            String entityId = (String) selectedRow.getPrimaryKeyValue();
            Map<String, Object> resultMap = getSelectedDataAndPerm(selectedBOs, entityId);
            resultVO.setData(resultMap);
        }

        if (HRStringUtils.equalsIgnoreCase("jumpEntity", f7Flag)) {
            setAdminOrgType(f7Flag, resultVO);
        }
    }

    /**
     * Runs only for the administrative-organization F7. It matches number or name with a like
     * pattern, adds the status filter and the organization-type filter, and for non-edit pages
     * also adds an id filter built from the current-version organizations permitted by the
     * permission filter. At most 10 rows are loaded into UniversalBO items.
     */
    public void fuzzySearch(BizWbInstructContext bizWbInstructContext, ResultVO resultVO) {
        LOG.info("HrBizWbControlInstructInterceptor@fuzzySearch:{}", System.currentTimeMillis());
        MessageBO messageBO = bizWbInstructContext.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        String f7 = MapUtils.getString(content, "f7");
        // Example: a fuzzyKey of "HR" gives "%HR%"; a missing key is concatenated as "%null%".
        String fuzzyKey = "%" + content.get("fuzzyKey") + "%";
        // 行政组织驱动
        if (HRStringUtils.equals("haos_adminorghrf7", f7)) {
            // 按组织编码或名称模糊搜索
            QFilter qFilter = new QFilter("number", "like", fuzzyKey);
            qFilter.or("name", "like", fuzzyKey);

            // 非全局过滤组件补充权限对象
            String componentName = MapUtils.getString(content, "componentName");
            // The permission object is stored in the shared message content as a one-element array
            // under permissObject, for components other than GlobalFilter.
            if (!StringUtils.equals(componentName, "GlobalFilter")) {
                JSONObject permObject = WbPermissionHelper.getPermObject(bizWbInstructContext);
                JSONArray permArray = new JSONArray();
                permArray.add(permObject);
                content.put("permissObject", permArray);
            }

            List<Long> currentVersionAdminOrg = new ArrayList<>(10);
            //获取状态等条件的过滤条件
            QFilter statusFilter = HRWorkbenchKit.getStatusFilter(f7);
            // Narrows the status filter to organization type 1010 as well.
            statusFilter.and("otclassify", "=", 1010L);// 按组织类型过滤

            String paramName = MapUtils.getString(content, "paramName");
            if (!WorkbenchKit.checkEditPage(bizWbInstructContext)) {
                //权限处理
                QFilter permQFilter = HRWorkbenchKit.getPermFilter(bizWbInstructContext, paramName);
                if (permQFilter != null) {
                    if (HRStringUtils.isNotBlank(paramName)) {
                        // 过滤字段改为adminorg
                        permQFilter.__setProperty("adminorg");
                    } else {
                        LOG.info("HrBizWbControlInstructInterceptor.fuzzySearch paramName is empty.");
                    }

                    //获取当前版本
                    currentVersionAdminOrg = HRWorkbenchKit.getCurrentVersionAdminOrg(permQFilter);
                    // Adding -1 keeps the id filter in place when no permitted current-version
                    // organization exists. If the list stayed empty, the id filter would be
                    // dropped and the search would run with no permission restriction.
                    if(currentVersionAdminOrg.isEmpty()){
                        currentVersionAdminOrg.add(-1L);
                    }
                }
            }

            QFilter currentVersionAdminOrgFilter = null;
            // The id filter is left out only when the permission step did not run or returned no
            // filter.
            if (!currentVersionAdminOrg.isEmpty()) {
                currentVersionAdminOrgFilter = new QFilter("id", "in", currentVersionAdminOrg);
            }
            DynamicObject[] fuzzyCollection = BusinessDataServiceHelper.load("haos_adminorghrf7",
                    "id,name,number,boid",currentVersionAdminOrgFilter == null ? new QFilter[]{qFilter, statusFilter}: new QFilter[]{qFilter, statusFilter, currentVersionAdminOrgFilter}, "", 10);
            // The item id is boid when the row has that property, otherwise number; boid is always
            // in the selected properties.
            List<UniversalBO> fuzzyList = Arrays.stream(fuzzyCollection).map(e -> new UniversalBO(e.containsProperty("boid") ? e.getString("boid") : e.getString("number"), e.get("name"), e.getString("number"))).collect(Collectors.toList());
            resultVO.setData(fuzzyList);
        }

    }

    /**
     * Mirrors closedCallBack, but the selection comes from the selectedData JSON object's id
     * instead of a list selection.
     */
    public void fuzzySearchCallBack(BizWbInstructContext context, ResultVO resultVO) {
        LOG.info("HrBizWbControlInstructInterceptor@fuzzySearchCallBack:{}", System.currentTimeMillis());
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        String f7Flag = MapUtils.getString(content, "f7");

        if (HRStringUtils.equalsIgnoreCase("permission", f7Flag)) {
            JSONObject selectedData = (JSONObject) content.get("selectedData");
            List<Object> pkIds = Collections.singletonList(selectedData.get("id"));
            List<UniversalBO> selectedBOs = getSelectedData(context, pkIds);
            String entityId = selectedData.getString("id");
            Map<String, Object> resultMap = getSelectedDataAndPerm(selectedBOs, entityId);
            resultVO.setData(resultMap);
        }

        if (HRStringUtils.equalsIgnoreCase("jumpEntity", f7Flag)) {
            setAdminOrgType(f7Flag, resultVO);
        }
    }

    /**
     * Returns an empty map when nothing was selected. Otherwise it holds the first selected item
     * and its control dimensions, which are taken from the HR report when the entity id is
     * recognized as one, and from the HR entity otherwise.
     */
    protected Map<String, Object> getSelectedDataAndPerm(List<UniversalBO> selectedBOs, String entityId){
        //配置控制维度
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(2);
        if (!selectedBOs.isEmpty()) {
            UniversalBO universalBO = selectedBOs.get(0);
            resultMap.put("selectedData", universalBO);

            boolean isHrReport = WorkbenchKit.checkHrReport(entityId);
            List<UniversalBO> dimensionMapping = new ArrayList<>(10);
            if(isHrReport){
                dimensionMapping = HRWorkbenchKit.getHRReportCtrlDimension(entityId);
            }else{
                dimensionMapping = HRWorkbenchKit.getHREntityCtrlDimension(entityId);
            }
            LOG.info("HrBizWbControlInstructInterceptor.preCallBack getHREntityCtrlDimension: {}", dimensionMapping);


            resultMap.put("bizPermiss", dimensionMapping);
        }
        return resultMap;
    }

    /**
     * 跳转实体选择后，如果候选的key的对应的f7是行政组织，设置type=adminorg
     */
    protected void setAdminOrgType(String f7, ResultVO resultVO) {
        // The f7 check is repeated here so the method does nothing when called for any other flag
        // or without a result.
        if (!HRStringUtils.equalsIgnoreCase(f7, "jumpEntity") || resultVO == null) {
            return;
        }
        Object data = resultVO.getData();
        if (!(data instanceof Map)) {
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> resultMap = (Map<String, Object>) data;
        // Both the filter metadata list and the field metadata list are scanned; either one may be
        // absent or not a list, in which case it is skipped.
        commonSetAdminFieldType(resultMap.get("filterMeta"));
        commonSetAdminFieldType(resultMap.get("fieldMeta"));
    }

    /**
     * Any FieldMetaBO whose entity is the administrative-organization F7 gets field type adminorg;
     * other items are left unchanged.
     */
    private void commonSetAdminFieldType(Object filterMetaObj) {
        if (!(filterMetaObj instanceof List)) {
            return;
        }
        List<?> filterMetaList = (List<?>) filterMetaObj;
        for (Object obj : filterMetaList) {
            if (obj instanceof FieldMetaBO) {
                FieldMetaBO fieldMetaBO = (FieldMetaBO) obj;
                if (HRStringUtils.equalsIgnoreCase(fieldMetaBO.getEntityId(), "haos_adminorghrf7")) {
                    fieldMetaBO.setFieldType("adminorg");
                }
            }
        }
    }

    /**
     * Resolves the entity from the F7 flag, loads the rows with the given primary keys from cache,
     * and maps each to a UniversalBO of id, name and number. For base-data entities the name and
     * number properties come from the entity type instead of the defaults "name" and "number".
     */
    public List<UniversalBO> getSelectedData(BizWbInstructContext context, List<Object> pkIds) {
        String entityId = getEntityId(context);
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityId);
        String nameProp = "name";
        String numberProp = "number";
        if (dataEntityType instanceof BasedataEntityType) {
            BasedataEntityType basedataEntityType = (BasedataEntityType) dataEntityType;
            nameProp = basedataEntityType.getNameProperty();
            numberProp = basedataEntityType.getNumberProperty();
        }
        QFilter qFilter = new QFilter("id", "in", pkIds);
        String selectProperties = "id,{0},{1}";
        // Fills the two placeholders, e.g. "id,{0},{1}" with name and number gives
        // "id,name,number".
        selectProperties = MessageFormat.format(selectProperties, nameProp, numberProp);
        // 主实体需要单独处理
        // 获取主实体，主实体类型：modeltype
        boolean entityCheck = StringUtils.equals(entityId, "bos_formmeta");
        // Form metadata rows also need modeltype, which is copied onto each result item.
        if (entityCheck) {
            selectProperties = "id,{0},{1},modeltype";
            selectProperties = MessageFormat.format(selectProperties, nameProp, numberProp);
        }

        // Row order follows the map returned by loadFromCache, not the order of pkIds; keys that
        // match no row are simply absent.
        Map<Object, DynamicObject> rows = BusinessDataServiceHelper.loadFromCache(entityId, selectProperties,
                new QFilter[]{qFilter});
        List<UniversalBO> selectedDataList = new ArrayList<>(rows.size());

        if (!rows.isEmpty()) {
            for (DynamicObject row : rows.values()) {
                UniversalBO selectedData = new UniversalBO(String.valueOf(row.get("id")),
                        row.get(nameProp), row.getString(numberProp));
                if (entityCheck) {
                    selectedData.setModelType(row.getString("modeltype"));
                }
                selectedDataList.add(selectedData);
            }
        }
        return selectedDataList;
    }

    /**
     * 映射对象使用的标识和实体id
     *
     */
    protected String getEntityId(BizWbInstructContext context) {
        // Maps the F7 flag in the message content to the entity to load: permission and entity
        // both map to the entity-object entity, jumpEntity to form metadata, domain and dataset to
        // their hrobs entities. sourceRefDefaultValue maps to the organization F7 for GlobalFilter
        // and to linkSrc otherwise. Any other flag is used as the entity id itself.
        String entityId;
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        String f7 = MapUtils.getString(content, "f7");
        String componentName = MapUtils.getString(content, "componentName");
        // 控制维度，用于权限管控
        if (StringUtils.equalsIgnoreCase(f7, "permission") || StringUtils.equalsIgnoreCase(f7, "entity")) {
            entityId = "bos_entityobject";
        }
        // 实体候选，用于跳转实体选择
        else if (StringUtils.equalsIgnoreCase(f7, "jumpEntity")) {
            entityId = "bos_formmeta";

        } else if (StringUtils.equalsIgnoreCase(f7, "domain")) {// 工作台领域
            entityId = "hrobs_wbgroup";
        } else if (StringUtils.equalsIgnoreCase(f7, "dataset")) {// 自定义参数，指标数据集
            entityId = "hrobs_carddatasetconfig";
        } else if (StringUtils.equalsIgnoreCase(f7, "sourceRefDefaultValue")) {        // 默认值弹窗进入的f7为sourceRefDefaultValue
            if (HRStringUtils.equals(componentName, "GlobalFilter")) {
                entityId = "haos_adminorghrf7";
            } else {
                entityId = MapUtils.getString(content, "linkSrc");
            }
        } else {        //排除以上特殊处理的类型
            entityId = f7;
        }
        return entityId;
    }

}
