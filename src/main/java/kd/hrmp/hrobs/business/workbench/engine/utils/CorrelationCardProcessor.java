/*
 * Copies condition values carried in the view's "workbenchParam" custom parameter into the filter
 * definitions of a workbench schema, changing the WorkbenchBO's JSON props in place.
 * processCorrelationCard turns the parameter into CorrelationCardBO entries and indexes every card
 * under the first schema root by id. For each condition mapping it finds the filter items whose
 * paramName equals the target field name. applyFilterValueByBinding then sends each matched item,
 * by its flags, to one of three places: the page's globalCustomParams (also syncing multiSelect on
 * the card), the GlobalFilter components' globalFilterConfig, or the item itself. writeFilterValue
 * holds the per-dataType write rules that the last two routes share.
 */
package kd.hrmp.hrobs.business.workbench.engine.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.workbench.engine.bo.CardBO;
import kd.hr.hbp.common.workbench.engine.bo.ComponentBO;
import kd.hr.hbp.common.workbench.engine.bo.CorrelationCardBO;
import kd.hr.hbp.common.workbench.engine.bo.JumpFilterConditionFieldBO;
import kd.hr.hbp.common.workbench.engine.bo.JumpFilterConditionMappingBO;
import kd.hr.hbp.common.workbench.engine.bo.PageInfoBO;
import kd.hr.hbp.common.workbench.engine.bo.SchemaBO;
import kd.hr.hbp.common.workbench.engine.bo.WorkbenchBO;

/**
 * 关联卡片处理器，负责处理关联卡片的条件赋值逻辑。
 * <p>
 * 核心流程（processCorrelationCard）：
 * <ol>
 *   <li>从视图 customParams 获取关联卡片配置列表（workbenchParam 为 List&lt;CorrelationCardBO&gt;）</li>
 *   <li>遍历每个关联卡片配置，根据卡片ID找到目标卡片，再遍历条件映射找到目标字段，根据绑定字段位置赋值</li>
 *   <li>写入位置：
 *       - bindedPageParam → 全局自定义参数（globalCustomParams），通过 globleFields 的 pageQuerycorrelation 关联
 *       - globalFilter → 全局筛选器（GlobalFilter 组件的 globalFilterConfig），通过 globalFilterField 关联
 *       - 默认 → 目标卡片的筛选器属性项</li>
 * </ol>
 */
public class CorrelationCardProcessor {

    /**
     * Every member is static, so the class is never instantiated.
     */
    private CorrelationCardProcessor() {
    }

    /**
     * 处理关联卡片，将关联卡片配置值赋值到目标卡片
     * @param view 视图对象
     * @param workbenchBO 工作台元数据
     */
    public static void processCorrelationCard(IFormView view, WorkbenchBO workbenchBO) {
        // A null view, a missing parameter or one that is not a List ends processing without
        // touching the workbench.
        if (view == null) {
            return;
        }
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        Object paramObj = customParams.get("workbenchParam");
        if (paramObj == null) {
            return;
        }

        // 解析关联卡片配置
        if (!(paramObj instanceof List)) {
            return;
        }
        // The round trip through a JSON string turns the list elements, whatever map or JSONObject
        // form they arrive in, into typed CorrelationCardBO objects.
        String jsonStr = JSON.toJSONString(paramObj);
        List<CorrelationCardBO> correlationCardList = JSON.parseArray(jsonStr, CorrelationCardBO.class);
        if (CollectionUtils.isEmpty(correlationCardList)) {
            return;
        }

        // 获取组件树
        ComponentBO componentBO = workbenchBO.getSchema();
        // Only the first root of the components tree is used, here and in every writer below, so
        // cards under later roots are never reached.
        if (componentBO == null || componentBO.getComponentsTree() == null
                || componentBO.getComponentsTree().length == 0) {
            return;
        }

        // 从首个 SchemaBO 获取卡片列表
        SchemaBO schemaBO = componentBO.getComponentsTree()[0];
        List<CardBO> cardBOList = schemaBO.getChildren();
        if (CollectionUtils.isEmpty(cardBOList)) {
            return;
        }

        // 构建卡片ID到 CardBO 的映射
        Map<String, CardBO> cardMap = new HashMap<>();
        // The map includes nested children, so a target card can sit at any depth. When two cards
        // share an id, the one visited last wins.
        buildCardMap(cardBOList, cardMap);

        // 遍历关联卡片配置
        for (CorrelationCardBO correlationCard : correlationCardList) {
            String cardId = correlationCard.getCardId();
            if (StringUtils.isEmpty(cardId)) {
                continue;
            }

            CardBO targetCard = cardMap.get(cardId);
            // Each correlation entry is handled on its own, so an unknown card id or a card
            // without props skips only that entry.
            if (targetCard == null || targetCard.getProps() == null) {
                continue;
            }

            List<JumpFilterConditionMappingBO> conditionMappings = correlationCard.getConditionMapping();
            if (CollectionUtils.isEmpty(conditionMappings)) {
                continue;
            }

            // 全局筛选器组件取 globalFilterConfig，其他卡片取 filter
            JSONObject props = targetCard.getProps();
            // The component name is compared ignoring case, so "globalfilter" also selects the
            // globalFilterConfig array.
            boolean isGlobalFilter = "GlobalFilter".equalsIgnoreCase(
                    targetCard.getComponentName());
            // The array picked here is the one searched for paramName matches; an absent or empty
            // array skips the card.
            JSONArray filterArray = isGlobalFilter
                    ? props.getJSONArray("globalFilterConfig")
                    : props.getJSONArray("filter");
            if (filterArray == null || filterArray.isEmpty()) {
                continue;
            }

            // 遍历条件映射，逐个赋值
            for (JumpFilterConditionMappingBO mapping : conditionMappings) {
                JumpFilterConditionFieldBO fieldBO = mapping.getFilterConditionField();
                String targetFieldName = mapping.getTargetConditionFieldName();
                if (fieldBO == null || StringUtils.isEmpty(targetFieldName)) {
                    continue;
                }

                List<String> values = fieldBO.getValue();
                String dataType = fieldBO.getDataType();
                // Requiring a non-empty dataType also keeps writeFilterValue's switch from
                // receiving null, which would throw. Requiring values means even object-valued
                // conditions need a non-empty value list.
                if (StringUtils.isEmpty(dataType) || CollectionUtils.isEmpty(values)) {
                    continue;
                }

                // 在筛选数组中查找字段名匹配的筛选器项
                for (int i = 0; i < filterArray.size(); i++) {
                    JSONObject filterItem = filterArray.getJSONObject(i);
                    if (filterItem == null) {
                        continue;
                    }

                    String paramName = filterItem.getString(
                            "paramName");
                    if (targetFieldName.equals(paramName)) {
                        // The card id travels along so the custom-parameter route can find the
                        // globleFields mapping that belongs to this card.
                        applyFilterValueByBinding(workbenchBO, cardId, filterItem, fieldBO);
                    }
                }
            }
        }
    }

    /**
     * 根据绑定字段位置将条件值应用到工作台数据中
     * - bindedPageParam=true → 写入全局自定义参数（globalCustomParams）
     * - globalFilter=true → 写入全局筛选器组件中关联的筛选器属性项
     * - 默认 → 写入目标卡片筛选器（写入 filterItem 属性）
     */
    public static void applyFilterValueByBinding(WorkbenchBO workbenchBO, String cardId, JSONObject filterItem,
                                                 JumpFilterConditionFieldBO fieldBO) {
        // getBoolean yields null for an absent flag, and Boolean.TRUE.equals treats null like
        // false. bindedPageParam wins when both flags are true.
        Boolean bindedPageParam = filterItem.getBoolean("bindedPageParam");
        Boolean globalFilter = filterItem.getBoolean("globalFilter");

        if (Boolean.TRUE.equals(bindedPageParam)) {
            // 绑定页面参数：写入全局自定义参数
            writeToGlobalCustomParams(workbenchBO, cardId, filterItem, fieldBO);
        } else if (Boolean.TRUE.equals(globalFilter)) {
            // 全局筛选器：写入全局筛选器组件
            writeToGlobalFilter(workbenchBO, filterItem, fieldBO);
        } else {
            // 默认：写入目标卡片的筛选器
            writeFilterValue(filterItem, fieldBO);
        }
    }

    /**
     * 写入全局自定义参数（globalCustomParams）
     * 将值写入 PageInfoBO.globalCustomParams，
     * key 为 globleFields 中 pageQuerycorrelation 里 group=卡片ID 且 items=筛选项 id 或 paramName 的项的 pageQueryKey。
     *
     * @param workbenchBO 工作台元数据
     * @param cardId      目标卡片ID
     * @param filterItem  目标卡片的筛选器属性项
     * @param fieldBO     条件字段数据
     */
    private static void writeToGlobalCustomParams(WorkbenchBO workbenchBO, String cardId, JSONObject filterItem,
                                                  JumpFilterConditionFieldBO fieldBO) {
        // The schema is re-read from the workbench rather than passed in, with the same empty-tree
        // guard as the caller.
        ComponentBO componentBO = workbenchBO.getSchema();
        if (componentBO == null || componentBO.getComponentsTree() == null
                || componentBO.getComponentsTree().length == 0) {
            return;
        }

        // 从首个 SchemaBO 获取 globleFields
        SchemaBO schemaBO = componentBO.getComponentsTree()[0];
        LinkedHashMap<String, Object> schemaProps = schemaBO.getProps();
        if (schemaProps == null) {
            return;
        }
        Object globleFieldsObj = schemaProps.get("globleFields");
        // Either a JSONArray or another List is accepted; a plain List is converted through a JSON
        // round trip.
        if (!(globleFieldsObj instanceof List) && !(globleFieldsObj instanceof JSONArray)) {
            return;
        }
        JSONArray globleFields = globleFieldsObj instanceof JSONArray
                ? (JSONArray) globleFieldsObj
                : JSON.parseArray(JSON.toJSONString(globleFieldsObj));

        // 在 globleFields 中根据 items=id/paramName 且 group=卡片ID 找到对应的 pageQueryKey
        String filterItemId = filterItem.getString("id");
        String filterItemParamName = filterItem.getString("paramName");
        String pageQueryKey = null;
        for (int i = 0; i < globleFields.size(); i++) {
            JSONObject field = globleFields.getJSONObject(i);
            JSONArray correlation = field.getJSONArray("pageQuerycorrelation");
            if (correlation == null) {
                continue;
            }
            for (int j = 0; j < correlation.size(); j++) {
                JSONObject corr = correlation.getJSONObject(j);
                String group = corr.getString("group");
                String items = corr.getString("items");
                if (cardId.equals(group) && items != null
                        && (items.equals(filterItemId) || items.equals(filterItemParamName))) {
                    pageQueryKey = field.getString("pageQueryKey");
                    break;
                }
            }
            if (pageQueryKey != null) {
                break;
            }
        }
        // With no matching entry nothing is written, and the multiSelect sync at the end is
        // skipped as well.
        if (StringUtils.isEmpty(pageQueryKey)) {
            return;
        }
        PageInfoBO pageInfoBO = componentBO.getPageInfo();
        if (pageInfoBO == null) {
            return;
        }
        Object gcpObj = pageInfoBO.getGlobalCustomParams();
        JSONObject globalCustomParams;
        // A value that is not a JSONObject, including null, is replaced on the page info by a new
        // empty JSONObject that then receives the entry.
        if (gcpObj instanceof JSONObject) {
            globalCustomParams = (JSONObject) gcpObj;
        } else {
            globalCustomParams = new JSONObject();
            pageInfoBO.setGlobalCustomParams(globalCustomParams);
        }
        // 构建参数值
        String dataType = fieldBO.getDataType();
        // A date value is stored as {"value": ...}. A one-element list such as ["x"] becomes the
        // plain string "x"; any other list stays a list.
        if ("date".equals(dataType)) {
            JSONObject dateParam = new JSONObject();
            List<String> dateValues = fieldBO.getValue();
            if (dateValues != null && dateValues.size() == 1) {
                dateParam.put("value", dateValues.get(0));
            } else {
                dateParam.put("value", dateValues);
            }
            globalCustomParams.put(pageQueryKey, dateParam);
        } else {
            // 组织/基础资料：构建 singleValue, multiValue, includeSub
            JSONObject paramValue = new JSONObject();
            // An array value becomes multiValue, with its first element (or null when empty) as
            // singleValue. A single object is wrapped into a one-element multiValue. Any other
            // value type still stores an empty object under the key, overwriting the earlier
            // entry.
            Object valueObj = fieldBO.getValueObject();
            if (valueObj instanceof JSONArray) {
                JSONArray multiValue = (JSONArray) valueObj;
                paramValue.put("multiValue", multiValue);
                paramValue.put("singleValue", !multiValue.isEmpty() ? multiValue.getJSONObject(0) : null);
                paramValue.put("includeSub", fieldBO.isIncludeSub());
            } else if (valueObj instanceof JSONObject) {
                JSONObject singleValue = (JSONObject) valueObj;
                JSONArray multiValue = new JSONArray();
                multiValue.add(singleValue);
                paramValue.put("singleValue", singleValue);
                paramValue.put("multiValue", multiValue);
                paramValue.put("includeSub", fieldBO.isIncludeSub());
            }
            globalCustomParams.put(pageQueryKey, paramValue);
        }

        // 同步更新目标卡片中同名筛选项的 multiSelect
        updateFilterMultiSelect(workbenchBO, cardId, filterItem, fieldBO);
    }

    /**
     * 根据传入值的 JSON 类型（对象 vs 数组）更新目标卡片内同名筛选器的 multiSelect 属性。
     */
    private static void updateFilterMultiSelect(WorkbenchBO workbenchBO, String cardId, JSONObject filterItem,
                                                JumpFilterConditionFieldBO fieldBO) {
        // The flag is true only for a JSONArray value; a null value leaves every item unchanged.
        Object valueObj = fieldBO.getValueObject();
        if (valueObj == null) {
            return;
        }
        boolean isMultiSelect = valueObj instanceof JSONArray;

        ComponentBO componentBO = workbenchBO.getSchema();
        if (componentBO == null || componentBO.getComponentsTree() == null
                || componentBO.getComponentsTree().length == 0) {
            return;
        }

        SchemaBO schemaBO = componentBO.getComponentsTree()[0];
        List<CardBO> cardBOList = schemaBO.getChildren();
        if (CollectionUtils.isEmpty(cardBOList)) {
            return;
        }

        // The card index is rebuilt on each call, because this method receives only the card id.
        Map<String, CardBO> cardMap = new HashMap<>();
        buildCardMap(cardBOList, cardMap);
        CardBO targetCard = cardMap.get(cardId);
        if (targetCard == null || targetCard.getProps() == null) {
            return;
        }

        // Only the card's "filter" array is updated, so a GlobalFilter card's globalFilterConfig
        // is never changed here.
        JSONArray filterArray = targetCard.getProps().getJSONArray("filter");
        if (filterArray == null || filterArray.isEmpty()) {
            return;
        }

        String targetParamName = filterItem.getString("paramName");
        if (StringUtils.isEmpty(targetParamName)) {
            return;
        }
        // All items sharing the paramName are updated, including filterItem itself when it belongs
        // to this array.
        for (int i = 0; i < filterArray.size(); i++) {
            JSONObject fi = filterArray.getJSONObject(i);
            if (fi == null) {
                continue;
            }
            if (targetParamName.equals(fi.getString("paramName"))) {
                fi.put("multiSelect", isMultiSelect);
            }
        }
    }

    /**
     * 将条件值写入工作台的全局筛选器组件（GlobalFilter）
     * <p>
     * 写入范围：一级子卡片中 GlobalFilter 组件的 globalFilterConfig 里，
     * <ul>
     *   <li>id 包含在 filterItem.globalFilterField 中的筛选器属性项</li>
     *   <li>或 paramName 与条件字段名称相同的筛选器属性项</li>
     * </ul>
     *
     * @param workbenchBO 工作台元数据
     * @param filterItem  目标卡片的筛选器属性项
     * @param fieldBO     条件字段数据
     */
    private static void writeToGlobalFilter(WorkbenchBO workbenchBO, JSONObject filterItem,
                                            JumpFilterConditionFieldBO fieldBO) {
        ComponentBO componentBO = workbenchBO.getSchema();
        if (componentBO == null || componentBO.getComponentsTree() == null
                || componentBO.getComponentsTree().length == 0) {
            return;
        }
        SchemaBO schemaBO = componentBO.getComponentsTree()[0];
        List<CardBO> children = schemaBO.getChildren();
        if (CollectionUtils.isEmpty(children)) {
            return;
        }

        // 提取 globalFilterField 中的 id
        JSONArray globalFilterField = filterItem.getJSONArray("globalFilterField");
        if (globalFilterField == null || globalFilterField.isEmpty()) {
            return;
        }
        // Blank ids are dropped. If none remain, the method returns without writing.
        Set<String> targetGfIds = new HashSet<>(16);
        for (int i = 0; i < globalFilterField.size(); i++) {
            String gfId = globalFilterField.getString(i);
            if (StringUtils.isNotEmpty(gfId)) {
                targetGfIds.add(gfId);
            }
        }
        if (targetGfIds.isEmpty()) {
            return;
        }

        // 遍历所有一级子卡片，找到 GlobalFilter 组件
        for (CardBO cardBO : children) {
            if (!"GlobalFilter"
                    .equalsIgnoreCase(cardBO.getComponentName())) {
                continue;
            }
            JSONObject gfProps = cardBO.getProps();
            if (gfProps == null) {
                continue;
            }
            // 取组件的筛选属性
            JSONArray gfFilter = gfProps.getJSONArray("globalFilterConfig");
            if (gfFilter == null || gfFilter.isEmpty()) {
                continue;
            }
            // The fallback compares paramName with the condition field's own name, not with the
            // target field name that processCorrelationCard matched on.
            String targetParamName = fieldBO.getName();
            for (int i = 0; i < gfFilter.size(); i++) {
                JSONObject gfItem = gfFilter.getJSONObject(i);
                if (gfItem == null) {
                    continue;
                }
                // 优先通过 id 匹配，否则按 paramName 匹配
                String gfItemId = gfItem.getString("id");
                // The else branch makes sure each config item is written at most once per
                // component, even when both its id and its paramName match.
                if (targetGfIds.contains(gfItemId)) {
                    writeFilterValue(gfItem, fieldBO);
                } else {
                    String paramName = gfItem.getString(
                            "paramName");
                    if (targetParamName.equals(paramName)) {
                        writeFilterValue(gfItem, fieldBO);
                    }
                }
            }
        }
    }

    /**
     * 构建卡片ID到 CardBO 的映射
     */
    private static void buildCardMap(List<CardBO> cardBOList, Map<String, CardBO> cardMap) {
        // The walk is depth-first, parent before children. Cards with a blank id are left out of
        // the map, but their children are still indexed.
        for (CardBO cardBO : cardBOList) {
            if (StringUtils.isNotEmpty(cardBO.getId())) {
                cardMap.put(cardBO.getId(), cardBO);
            }
            // 递归处理子卡片
            if (CollectionUtils.isNotEmpty(cardBO.getChildren())) {
                buildCardMap(cardBO.getChildren(), cardMap);
            }
        }
    }

    /**
     * 将条件值根据字段类型写入筛选器属性项
     * <p>
     * 根据字段类型（dataType）使用不同的写入策略：
     * <ul>
     *   <li>date：写入 showMethods、dataMethods、dataDefaultType、dateItems、customDateRange、dateSelected 属性</li>
     *   <li>adminorg/basedata/org：写入 dataObjectValue、multiSelect，adminorg 另写入 includeSub</li>
     *   <li>其他类型：不写入</li>
     * </ul>
     */
    private static void writeFilterValue(JSONObject filterItem, JumpFilterConditionFieldBO fieldBO) {
        // A null dataType would make this switch throw. Callers reached through
        // processCorrelationCard have already rejected it, but direct callers of the public
        // applyFilterValueByBinding must do the same.
        String dataType = fieldBO.getDataType();
        switch (dataType) {
            case "date":
                // All six date keys are overwritten from the condition, even when the condition's
                // getters return null.
                filterItem.put("showMethods", fieldBO.getShowMethods());
                filterItem.put("dataMethods", fieldBO.getDataMethods());
                filterItem.put("dataDefaultType",
                        fieldBO.getDataDefaultType());
                filterItem.put("dateItems", fieldBO.getDateItems());
                filterItem.put("customDateRange", fieldBO.isCustomDateRange());
                // dateSelected：单值写入字符串，多值写入数组
                List<String> dateValues = fieldBO.getValue();
                // For example, ["a"] stores "a", ["a","b"] stores the list, and a null list stores
                // null.
                if (dateValues != null && dateValues.size() == 1) {
                    filterItem.put("dateSelected", dateValues.get(0));
                } else {
                    filterItem.put("dateSelected", dateValues);
                }
                break;
            case "adminorg":
            case "basedata":
            case "org":
                // The value object is stored as is, so an array sets multiSelect true and anything
                // else, including null, sets it false.
                Object valueObj = fieldBO.getValueObject();
                filterItem.put("dataObjectValue", valueObj);
                // multiSelect 根据传入值的 JSON 类型决定：数组 → 多选，其他 → 单选
                if (valueObj instanceof JSONArray) {
                    filterItem.put("multiSelect", true);
                } else {
                    filterItem.put("multiSelect", false);
                }
                // 仅 adminorg 类型写入 includeSub
                if ("adminorg".equals(dataType)) {
                    filterItem.put("includeSub", fieldBO.isIncludeSub());
                }
                break;
            // Any other dataType, such as plain text, leaves the filter item unchanged.
            default:
                break;
        }
    }
}
