/*
 * Reads the common props layout of a card: dimensions and indicators come from their selected-data
 * arrays, filter parameters from the filter array, and a permission object from permission and
 * permissionData. Each visible filter item becomes one parameter, resolved by the first applicable
 * source in the order bound page parameter, global filter, then the item itself. The type-specific
 * resolver is chosen through ParameterResolverFactory. Subclasses override single parse methods
 * and inherit the rest.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.strategy;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.workbench.engine.bo.WbGlobalParamBo;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.schema.FilterItemBO;
import kd.hr.hbp.common.workbench.engine.view.schema.GlobalFilterConfigBO;
import kd.hr.hbp.common.workbench.engine.view.schema.WbGlobalParamDefineBO;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.filter.ParameterResolveContext;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.filter.ParameterResolver;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.filter.ParameterResolverFactory;

/**
 * 默认props解析策略（适用于大部分card）
 *
 * <p>指标：indicatorSelectedData
 * <p>维度：dimensionSelectedData
 * <p>参数：filter中未隐藏的过滤项，按页面参数绑定、全局过滤器或自身值解析
 */
public class DefaultCardPropsParseStrategy implements CardPropsParseStrategy {

    @Override
    public List<CardDataSetDimensionBO> parseDimension(JSONObject props) {
        JSONArray dimensionSelectedData = props.getJSONArray("dimensionSelectedData");
        // Null and empty arrays return an empty list; otherwise the array is serialized and parsed
        // back into typed dimension objects.
        if (dimensionSelectedData == null || dimensionSelectedData.isEmpty()) {
            return Collections.emptyList();
        }
        return JSONArray.parseArray(dimensionSelectedData.toJSONString(), CardDataSetDimensionBO.class);
    }

    @Override
    public List<CardDataSetStatisticBO> parseIndicator(JSONObject props) {
        JSONArray indicatorSelectedData = props.getJSONArray("indicatorSelectedData");
        // Same conversion as for dimensions, applied to indicators only; subclasses that gather
        // indicators from more keys replace this method.
        if (indicatorSelectedData == null || indicatorSelectedData.isEmpty()) {
            return Collections.emptyList();
        }
        return JSONArray.parseArray(indicatorSelectedData.toJSONString(), CardDataSetStatisticBO.class);
    }

    @Override
    public List<DataConfigParamsVO> parseFilter(JSONObject props,
                                                 Map<String, GlobalFilterConfigBO> globalFilterConfigMap,
                                                 Map<String, WbGlobalParamDefineBO> bindedParamValueMap,
                                                 WbGlobalParamBo wbGlobalParamBo,
                                                 String cardId) {
        JSONArray filter = props.getJSONArray("filter");
        if (filter == null || filter.isEmpty()) {
            return Collections.emptyList();
        }

        // The array is reparsed into typed filter items so that their own methods decide the value
        // source.
        List<FilterItemBO> filterItems = JSONArray.parseArray(filter.toJSONString(), FilterItemBO.class);
        List<DataConfigParamsVO> paramsList = new ArrayList<>(filterItems.size());

        for (FilterItemBO filterItem : filterItems) {
            // Only an explicit false show flag hides an item, and null counts as shown.
            if (Boolean.FALSE.equals(filterItem.getShow())) {
                continue;
            }

            DataConfigParamsVO paramVO;
            // Branch order sets precedence: an item that is both bound to a page parameter and
            // linked to a global filter is resolved from the page parameter.
            if (filterItem.isBindedPageParam()) {
                paramVO = resolveBindedPageParam(filterItem, bindedParamValueMap, wbGlobalParamBo, cardId);
            } else if (filterItem.isGlobalFilter()) {
                paramVO = resolveFromGlobalFilter(filterItem, globalFilterConfigMap);
            } else {
                paramVO = resolveFromSelfFilter(filterItem);
            }
            // Every visible item yields a parameter even when no resolver fills a value, so the
            // list length equals the number of visible items.
            paramsList.add(paramVO);
        }

        return paramsList;
    }

    /**
     * 解析绑定了页面参数的filterItem
     */
    private DataConfigParamsVO resolveBindedPageParam(FilterItemBO filterItem,
                                                       Map<String, WbGlobalParamDefineBO> bindedParamValueMap,
                                                       WbGlobalParamBo wbGlobalParamBo,
                                                       String cardId) {
        DataConfigParamsVO paramVO = filterItem.toDataConfigParamsVO();
        String paramName = filterItem.getParamName();
        // Example: card c1 and parameter dept give the key c1#dept.
        String bindKey = cardId + "#" + paramName;
        WbGlobalParamDefineBO paramDef = bindedParamValueMap != null ? bindedParamValueMap.get(bindKey) : null;

        // Without a matching binding or a page parameter object, the item's own converted
        // parameter is returned unresolved.
        if (paramDef != null && wbGlobalParamBo != null) {
            ParameterResolveContext context = new ParameterResolveContext();
            context.setFilterItem(filterItem);
            context.setParamDef(paramDef);
            context.setWbGlobalParamBo(wbGlobalParamBo);
            context.setCardId(cardId);

            String dataType = filterItem.getDataType();
            // The resolver is chosen by the filter item's data type here, unlike the global filter
            // path, which uses the global filter's type.
            ParameterResolver resolver = ParameterResolverFactory.getResolver(dataType);
            if (resolver != null) {
                resolver.resolve(paramVO, context);
            }
        }

        return paramVO;
    }

    /**
     * 从全局过滤器提取参数值
     */
    private DataConfigParamsVO resolveFromGlobalFilter(FilterItemBO filterItem,
                                                        Map<String, GlobalFilterConfigBO> globalFilterConfigMap) {
        DataConfigParamsVO paramVO = filterItem.toDataConfigParamsVO();
        List<String> globalFilterField = filterItem.getGlobalFilterField();
        if (globalFilterField == null || globalFilterField.isEmpty()) {
            return paramVO;
        }

        for (String gfId : globalFilterField) {
            // globalFilterConfigMap must not be null when an item lists global filter ids, because
            // each id is looked up in turn.
            GlobalFilterConfigBO gfConfig = globalFilterConfigMap.get(gfId);
            // Missing or explicitly hidden global filters are skipped so that the next listed id
            // can be tried.
            if (gfConfig == null || Boolean.FALSE.equals(gfConfig.getShow())) {
                continue;
            }

            ParameterResolveContext context = new ParameterResolveContext();
            context.setFilterItem(filterItem);
            context.setGlobalFilterConfig(gfConfig);

            ParameterResolver resolver = ParameterResolverFactory.getResolver(gfConfig.getDataType());
            if (resolver != null) {
                resolver.resolve(paramVO, context);
            }
            // Only the first usable global filter is applied, and later ids are ignored even when
            // no resolver was found for it.
            break;
        }

        return paramVO;
    }

    /**
     * 直接解析filterItem自身的值（用于非绑定、非全局过滤器的参数）
     */
    private DataConfigParamsVO resolveFromSelfFilter(FilterItemBO filterItem) {
        DataConfigParamsVO paramVO = filterItem.toDataConfigParamsVO();
        String dataType = filterItem.getDataType();

        // No page parameter or global filter is set in this context, which leaves the item itself
        // as the only value source.
        ParameterResolveContext context = new ParameterResolveContext();
        context.setFilterItem(filterItem);

        ParameterResolver resolver = ParameterResolverFactory.getResolver(dataType);
        if (resolver != null) {
            resolver.resolve(paramVO, context);
        }

        return paramVO;
    }

    @Override
    public JSONArray parsePermissObject(JSONObject props) {
        JSONObject permission = props.getJSONObject("permission");
        // A missing permission object or an empty id yields an empty array, which buildMessageBO
        // treats as no permission entry.
        if (permission == null) {
            return new JSONArray();
        }
        String permEntity = permission.getString("id");
        if (permEntity == null || permEntity.isEmpty()) {
            return new JSONArray();
        }
        // 从permissionData组装mappingPermField
        JSONArray permissionData = props.getJSONArray("permissionData");
        // Each object in permissionData maps to one entry that renames bizName and dataName to
        // bizPermiss and dataPermiss and keeps dataPermissType. Non-object entries are skipped,
        // and missing keys become null values.
        JSONArray mappingPermField = new JSONArray();
        if (permissionData != null) {
            for (Object item : permissionData) {
                if (item instanceof JSONObject) {
                    JSONObject dataItem = (JSONObject) item;
                    JSONObject mappingItem = new JSONObject();
                    mappingItem.put("bizPermiss", dataItem.getString("bizName"));
                    mappingItem.put("dataPermiss", dataItem.getString("dataName"));
                    mappingItem.put("dataPermissType", dataItem.getString("dataPermissType"));
                    mappingPermField.add(mappingItem);
                }
            }
        }
        // The result always holds exactly one item here, and mappingPermField is empty when
        // permissionData is absent.
        JSONObject permissObjectItem = new JSONObject();
        permissObjectItem.put("permEntity", permEntity);
        permissObjectItem.put("mappingPermField", mappingPermField);
        JSONArray permissObjectArray = new JSONArray();
        permissObjectArray.add(permissObjectItem);
        return permissObjectArray;
    }
}
