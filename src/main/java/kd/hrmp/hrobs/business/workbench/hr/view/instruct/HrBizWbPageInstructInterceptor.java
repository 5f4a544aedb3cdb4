/*
 * After a workbench page has loaded its data, admin-org filter values on cards opened through a
 * jump with "include sub-orgs" conditions are replaced by the expanded org set. postHandle passes
 * only "loadData" messages to loadData. That method reads the workbenchParam list from the form's
 * custom params and indexes every card in the schema tree by id. It then keeps the matching
 * condition mappings, looks up each card's data-set report type, and expands and writes back
 * values only for detail reports, through CorrelationCardProcessor. The workbenchParam entry is
 * always removed afterwards, and any error is logged rather than rethrown.
 */
package kd.hrmp.hrobs.business.workbench.hr.view.instruct;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.IBizWbInstructInterceptor;
import kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.args.PostHandleArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.bo.CardBO;
import kd.hr.hbp.common.workbench.engine.bo.ComponentBO;
import kd.hr.hbp.common.workbench.engine.bo.CorrelationCardBO;
import kd.hr.hbp.common.workbench.engine.bo.JumpFilterConditionFieldBO;
import kd.hr.hbp.common.workbench.engine.bo.JumpFilterConditionMappingBO;
import kd.hr.hbp.common.workbench.engine.bo.SchemaBO;
import kd.hr.hbp.common.workbench.engine.bo.WorkbenchBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.utils.CorrelationCardProcessor;
import kd.hrmp.hrobs.business.workbench.hr.utils.HRWorkbenchKit;

public class HrBizWbPageInstructInterceptor implements IBizWbInstructInterceptor {

    private static final Log LOG = LogFactory.getLog(HrBizWbPageInstructInterceptor.class);

    /**
     * Entity that holds the reporttype of each card data set, keyed by data-set id.
     */
    private static final String HROBS_CARD_DATASET_REPORT = "hrobs_carddatasetreport";
    /**
     * Only cards whose data set has this reporttype value get their org filters expanded.
     */
    private static final String REPORT_TYPE_DETAIL = "1";
    /**
     * Compared case-insensitively with the card's componentName; such cards keep their filters
     * under globalFilterConfig instead of filter.
     */
    private static final String COMPONENT_GLOBAL_FILTER = "GlobalFilter";

    @Override
    public void postHandle(PostHandleArgs postHandleArgs) {
        BizWbInstructContext context = postHandleArgs.getContext();
        ResultVO resultVO = postHandleArgs.getResultBO();
        String msgType = context.getMessageBO().getMsgType();
        // Every other message type leaves the result untouched.
        if ("loadData".equalsIgnoreCase(msgType)) {
            this.loadData(context, resultVO);
        }
    }

    private void loadData(BizWbInstructContext context, ResultVO resultVO) {
        // The data must be a WorkbenchBO because it is cast further down.
        if (resultVO == null || !(resultVO.getData() instanceof WorkbenchBO)) {
            return;
        }

        IFormView view = context.getViewNoPlugin();
        if (view == null) {
            return;
        }
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        Object paramObj = customParams.get("workbenchParam");
        // The jump conditions must arrive as a list; the JSON round trip below turns its map
        // elements into CorrelationCardBO objects.
        if (!(paramObj instanceof List)) {
            return;
        }

        try {
            List<CorrelationCardBO> correlationCardList =
                JSON.parseArray(JSON.toJSONString(paramObj), CorrelationCardBO.class);
            if (CollectionUtils.isEmpty(correlationCardList)) {
                return;
            }

            WorkbenchBO workbenchBO = (WorkbenchBO) resultVO.getData();
            Map<String, CardBO> cardMap = this.buildCardMap(workbenchBO);
            if (cardMap.isEmpty()) {
                return;
            }

            Map<String, List<JumpFilterConditionMappingBO>> needExpandMap = new HashMap<>();
            Map<String, Long> cardDataSetIdMap = new HashMap<>();
            this.collectNeedExpandCards(correlationCardList, cardMap, needExpandMap, cardDataSetIdMap);
            if (needExpandMap.isEmpty()) {
                return;
            }

            Map<Long, String> reportTypeMap = this.queryReportTypeMap(cardDataSetIdMap.values());
            for (Map.Entry<String, List<JumpFilterConditionMappingBO>> entry : needExpandMap.entrySet()) {
                String cardId = entry.getKey();
                Long dataSetId = cardDataSetIdMap.get(cardId);
                // A card is skipped when it has no data-set id or when its report type is not "1".
                // This includes data sets the query did not return, because get then yields null.
                if (dataSetId == null || !REPORT_TYPE_DETAIL.equals(reportTypeMap.get(dataSetId))) {
                    continue;
                }
                this.expandAndOverwriteCard(workbenchBO, cardId, cardMap.get(cardId), entry.getValue());
            }
        } catch (Exception e) {
            LOG.error("HrBizWbPageInstructInterceptor.loadData expand adminorg with sub error.", e);
        } finally {
            // The parameter is removed even on early failure, so a later loadData on the same view
            // does not expand the same conditions again.
            customParams.remove("workbenchParam");
        }
    }

    /**
     * Only the first entry of componentsTree is walked; a missing or empty schema gives an empty
     * map, which makes loadData stop.
     */
    private Map<String, CardBO> buildCardMap(WorkbenchBO workbenchBO) {
        Map<String, CardBO> cardMap = new HashMap<>();
        ComponentBO componentBO = workbenchBO.getSchema();
        if (componentBO == null || componentBO.getComponentsTree() == null
            || componentBO.getComponentsTree().length == 0) {
            return cardMap;
        }

        SchemaBO schemaBO = componentBO.getComponentsTree()[0];
        doBuildCardMap(schemaBO.getChildren(), cardMap);
        return cardMap;
    }

    /**
     * A depth-first walk of the card tree. Cards with an empty id are not indexed, but their
     * children still are. A repeated id overwrites the earlier card.
     */
    private void doBuildCardMap(List<CardBO> cardBOList, Map<String, CardBO> cardMap) {
        if (CollectionUtils.isEmpty(cardBOList)) {
            return;
        }
        for (CardBO cardBO : cardBOList) {
            if (HRStringUtils.isNotEmpty(cardBO.getId())) {
                cardMap.put(cardBO.getId(), cardBO);
            }
            doBuildCardMap(cardBO.getChildren(), cardMap);
        }
    }

    /**
     * Both output maps get the same keys at the same time. A card qualifies only when it exists
     * with props, has at least one mapping whose field is "adminorg" with includeSub and a
     * non-empty target field name, and has a dataSetConfig with an id. For example, a card whose
     * mappings are one adminorg+includeSub and one plain text field is stored with just the first
     * mapping.
     */
    private void collectNeedExpandCards(List<CorrelationCardBO> correlationCardList,
        Map<String, CardBO> cardMap,
        Map<String, List<JumpFilterConditionMappingBO>> needExpandMap,
        Map<String, Long> cardDataSetIdMap) {

        for (CorrelationCardBO correlationCard : correlationCardList) {
            String cardId = correlationCard.getCardId();
            if (HRStringUtils.isEmpty(cardId)) {
                continue;
            }
            CardBO targetCard = cardMap.get(cardId);
            if (targetCard == null || targetCard.getProps() == null) {
                continue;
            }

            List<JumpFilterConditionMappingBO> conditionMappings = correlationCard.getConditionMapping();
            if (CollectionUtils.isEmpty(conditionMappings)) {
                continue;
            }

            List<JumpFilterConditionMappingBO> matchedMappings = new ArrayList<>();
            for (JumpFilterConditionMappingBO mapping : conditionMappings) {
                JumpFilterConditionFieldBO fieldBO = mapping.getFilterConditionField();
                if (fieldBO != null && "adminorg".equals(fieldBO.getDataType())
                    && fieldBO.isIncludeSub() && HRStringUtils.isNotEmpty(mapping.getTargetConditionFieldName())) {
                    matchedMappings.add(mapping);
                }
            }
            if (matchedMappings.isEmpty()) {
                continue;
            }

            JSONObject dataSetConfig = targetCard.getProps().getJSONObject("dataSetConfig");
            if (dataSetConfig == null) {
                continue;
            }
            String dataSetIdStr = dataSetConfig.getString("id");
            if (HRStringUtils.isEmpty(dataSetIdStr)) {
                continue;
            }

            needExpandMap.put(cardId, matchedMappings);
            // A non-numeric id throws here, and the exception is caught in loadData.
            cardDataSetIdMap.put(cardId, Long.parseLong(dataSetIdStr));
        }
    }

    private Map<Long, String> queryReportTypeMap(Collection<Long> dataSetIds) {
        Map<Long, String> reportTypeMap = new HashMap<>();
        if (CollectionUtils.isEmpty(dataSetIds)) {
            return reportTypeMap;
        }

        // Duplicate ids from several cards sharing a data set collapse, so one query with an "in"
        // filter covers them all.
        Set<Long> ids = new HashSet<>(dataSetIds);
        DynamicObjectCollection reportColl = QueryServiceHelper.query(HROBS_CARD_DATASET_REPORT,
            "id,reporttype",
            new QFilter[] {new QFilter("id", "in", ids)});
        for (DynamicObject report : reportColl) {
            reportTypeMap.put(report.getLong("id"), report.getString("reporttype"));
        }
        return reportTypeMap;
    }

    /**
     * For each matched mapping, the steps are: parse the selected org ids, expand them with their
     * subordinates, load org details, build a replacement field, and apply it to every filter item
     * whose paramName equals the mapping's target field. When two mappings target the same
     * paramName, the later one is applied after the earlier.
     */
    private void expandAndOverwriteCard(WorkbenchBO workbenchBO, String cardId, CardBO targetCard,
        List<JumpFilterConditionMappingBO> matchedMappings) {
        if (targetCard == null || targetCard.getProps() == null) {
            return;
        }

        boolean isGlobalFilter = COMPONENT_GLOBAL_FILTER.equalsIgnoreCase(targetCard.getComponentName());
        JSONArray filterArray =
            isGlobalFilter ? targetCard.getProps().getJSONArray("globalFilterConfig")
                : targetCard.getProps().getJSONArray("filter");
        if (filterArray == null || filterArray.isEmpty()) {
            return;
        }

        for (JumpFilterConditionMappingBO mapping : matchedMappings) {
            JumpFilterConditionFieldBO fieldBO = mapping.getFilterConditionField();
            String targetFieldName = mapping.getTargetConditionFieldName();

            // fieldBO is non-null here, because collectNeedExpandCards only keeps mappings that
            // have a field.
            List<String> values = fieldBO.getValue();
            if (CollectionUtils.isEmpty(values)) {
                continue;
            }
            // Empty strings and the literal "null" are dropped before parsing; for example
            // ["1001", "null", ""] becomes [1001]. Any other non-numeric value throws.
            List<Long> orgIds = values.stream().filter(str -> !HRStringUtils.isEmpty(str) && !"null".equals(str))
                .map(Long::parseLong)
                .collect(Collectors.toList());
            List<Long> expandedIds = HRWorkbenchKit.expandAdminOrgWithSub(orgIds);
            if (expandedIds.isEmpty()) {
                continue;
            }
            JSONArray dataObjectValue = this.buildAdminOrgValueArray(expandedIds);
            // This is empty when none of the expanded ids match an admin-org record carrying an
            // adminorg reference.
            if (dataObjectValue.isEmpty()) {
                continue;
            }
            JumpFilterConditionFieldBO expandedField = this.buildExpandedField(fieldBO, dataObjectValue);

            for (int i = 0; i < filterArray.size(); i++) {
                JSONObject filterItem = filterArray.getJSONObject(i);
                if (filterItem == null || !targetFieldName.equals(filterItem.getString("paramName"))) {
                    continue;
                }
                // The same expanded field is applied to each matching item, whether it sits in
                // globalFilterConfig or in filter.
                CorrelationCardProcessor.applyFilterValueByBinding(workbenchBO, cardId, filterItem, expandedField);
            }
        }
    }

    /**
     * Name, data type and includeSub are copied from the source field. The value list holds each
     * item's "value" (the org number), and valueObject holds the full id/value/label array. For
     * example, an item whose value is "A01" contributes "A01" to the list.
     */
    private JumpFilterConditionFieldBO buildExpandedField(JumpFilterConditionFieldBO sourceField,
        JSONArray dataObjectValue) {
        JumpFilterConditionFieldBO expandedField = new JumpFilterConditionFieldBO();
        expandedField.setName(sourceField.getName());
        expandedField.setDataType(sourceField.getDataType());
        expandedField.setIncludeSub(sourceField.isIncludeSub());
        List<String> numberValues =
            dataObjectValue.stream().map(obj -> ((JSONObject) obj).getString("value"))
                .collect(Collectors.toList());
        expandedField.setValue(numberValues);
        expandedField.setValueObject(dataObjectValue);
        return expandedField;
    }

    /**
     * Records are fetched by their "adminorg" field. Records without an adminorg object are
     * skipped, so the result can be shorter than the id list.
     */
    private JSONArray buildAdminOrgValueArray(List<Long> adminOrgIds) {
        JSONArray result = new JSONArray();
        if (CollectionUtils.isEmpty(adminOrgIds)) {
            return result;
        }
        QFilter idFilter = new QFilter("adminorg", "in", adminOrgIds);
        DynamicObject[] adminOrgs = HRWorkbenchKit.getAdminOrgs(idFilter);
        for (DynamicObject adminOrg : adminOrgs) {
            DynamicObject adminOrgDetail = adminOrg.getDynamicObject("adminorg");
            if (adminOrgDetail != null) {
                JSONObject item = new JSONObject();
                // id comes from the referenced org's boid, value from its number and label from
                // its name.
                item.put("id", adminOrg.getString("adminorg.boid"));
                item.put("value", adminOrgDetail.getString("number"));
                item.put("label", adminOrgDetail.get("name"));
                result.add(item);
            }
        }
        return result;
    }
}
