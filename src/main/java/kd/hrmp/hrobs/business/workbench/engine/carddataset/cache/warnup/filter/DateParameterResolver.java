/*
 * Fills a date parameter's selectedValue, copies its first string into dateValue and copies the
 * date metadata (dateType, dataMethods, showMethods, dataDefaultType). Each source path runs the
 * same sequence: pick a value from an ordered list of candidates, sync dateValue from the
 * selection, then overwrite metadata only with non-empty strings. The sync must run after the
 * value is chosen, because it reads selectedValue as it then stands. That includes a value set
 * before this call when no candidate matched.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.filter;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.schema.FilterItemBO;
import kd.hr.hbp.common.workbench.engine.view.schema.GlobalFilterConfigBO;

/**
 * 日期参数解析器.
 * <p>
 * 解析日期类型参数
 * <p>优先级：页面绑定参数 > 全局筛选参数 > 自身筛选参数
 */
public class DateParameterResolver implements ParameterResolver {

    private static final Log LOG = LogFactory.getLog(DateParameterResolver.class);

    @Override
    public boolean supports(String dataType) {
        return "date".equals(dataType);
    }

    @Override
    public void resolve(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        // The page-bound check comes first, then the global filter config, then the card's own
        // filter item. Only one source path runs per call.
        if (context.isBindedPageParamSource()) {
            resolveFromBindedPageParam(paramVO, context);
        } else if (context.isGlobalFilterSource()) {
            resolveFromGlobalFilter(paramVO, context);
        } else {
            resolveFromSelfFilter(paramVO, context);
        }
    }

    /**
     * 从自身筛选配置解析默认值.
     */
    private void resolveFromSelfFilter(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        FilterItemBO filterItem = context.getFilterItem();
        // On the self-filter path, dateSelected is tried before prepareDateItemsDefault. The first
        // candidate that is a non-empty string or a non-empty JSONArray wins.
        setSelectedValueFromDateSource(paramVO,
                filterItem.getDateSelected(), filterItem.getPrepareDateItemsDefault());
        // If neither candidate matched, the sync still runs. It takes dateValue from whatever
        // selectedValue already held, or clears it.
        syncDateValueFromSelection(paramVO);
        // The filter item is dereferenced without a null check, so this path requires one.
        applyDateMetadataFromFilterItem(paramVO, filterItem);
    }

    /**
     * 从全局筛选配置解析参数值.
     */
    private void resolveFromGlobalFilter(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        GlobalFilterConfigBO gfConfig = context.getGlobalFilterConfig();
        FilterItemBO filterItem = context.getFilterItem();

        // 全局筛选取值优先级：准备取值默认项 -> 日期选择默认值 -> 日期数据默认项
        setSelectedValueFromDateSource(paramVO,
                gfConfig.getPrepareDateItemsDefault(),
                gfConfig.getDateSelected(),
                gfConfig.getDateItemsDefault());
        // dateValue is taken from the global value just chosen, or is cleared when that value's
        // first element is not a non-empty string.
        syncDateValueFromSelection(paramVO);

        // 日期类型从 FilterItemBO 获取，其它元数据从 GlobalFilterConfigBO 覆盖
        if (filterItem != null) {
            // The global config gives no date type, so dateType comes only from the filter item.
            // It is left unchanged when the filter item is null.
            setIfNotEmpty(paramVO::setDateType, filterItem.getDateType());
        }
        // These three fields come from the global config. An empty value does not overwrite what
        // paramVO already holds.
        setIfNotEmpty(paramVO::setDataMethods, gfConfig.getDataMethods());
        setIfNotEmpty(paramVO::setShowMethods, gfConfig.getShowMethods());
        setIfNotEmpty(paramVO::setDataDefaultType, gfConfig.getDataDefaultType());
    }

    /**
     * 从页面绑定参数解析参数值.
     */
    private void resolveFromBindedPageParam(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        // The page value may be any object. Only a non-empty string first element becomes
        // dateValue, so a page value that is a JSON object leaves dateValue null.
        BindedPageParamResolver.resolveBaseTypeValue(paramVO, context);
        FilterItemBO filterItem = context.getFilterItem();

        syncDateValueFromSelection(paramVO);

        // Here the filter item is optional. Without it, no metadata is applied.
        if (filterItem != null) {
            applyDateMetadataFromFilterItem(paramVO, filterItem);
        }
    }

    /**
     * 按传入顺序依次尝试候选值，第一个有效值生效.
     */
    private void setSelectedValueFromDateSource(DataConfigParamsVO paramVO, Object... candidates) {
        // The order of the arguments is the priority order. A null candidate fails both type
        // checks and is skipped. For example, ("", ["a", "b"]) skips the empty string and sets
        // ["a", "b"].
        for (Object candidate : candidates) {
            if (trySetDateValue(paramVO, candidate)) {
                return;
            }
        }
    }

    /**
     * 尝试从日期相关对象中提取日期值并设置到 paramVO.
     * <p>支持 String 和 JSONArray
     */
    private boolean trySetDateValue(DataConfigParamsVO paramVO, Object value) {
        // String 类型
        if (value instanceof String && !((String) value).isEmpty()) {
            // The whole string is stored as one element. It is not split or parsed.
            paramVO.setSelectedValue(Collections.singletonList(value));
            return true;
        }
        // JSONArray 类型，转为字符串列表
        if (value instanceof JSONArray && !((JSONArray) value).isEmpty()) {
            // If the converted list is empty, the method falls through to false, so the next
            // candidate is tried.
            List<String> dateValues = ParameterResolveHelper.toStringList((JSONArray) value);
            if (!dateValues.isEmpty()) {
                paramVO.setSelectedValue(new ArrayList<>(dateValues));
                return true;
            }
        }
        return false;
    }

    /**
     * 将 selectedValue 的第一个元素同步到 dateValue.
     * <p>第一个元素不是非空字符串时，dateValue 置为 null.
     */
    private void syncDateValueFromSelection(DataConfigParamsVO paramVO) {
        List<Object> selectedValue = paramVO.getSelectedValue();
        if (selectedValue != null && !selectedValue.isEmpty() && selectedValue.get(0) instanceof String) {
            String selectedStr = (String) selectedValue.get(0);
            if (!selectedStr.isEmpty()) {
                paramVO.setDateValue(selectedStr);
                return;
            }
        }
        // This clears dateValue even when an earlier one was set. For example, a selectedValue of
        // [JSONObject] gives null.
        paramVO.setDateValue(null);
    }

    /**
     * 将日期类型元数据从 FilterItemBO 应用到 paramVO.
     */
    private void applyDateMetadataFromFilterItem(DataConfigParamsVO paramVO, FilterItemBO filterItem) {
        // Each field is overwritten only by a non-empty string, so blank metadata on the filter
        // item keeps earlier values.
        setIfNotEmpty(paramVO::setDateType, filterItem.getDateType());
        setIfNotEmpty(paramVO::setDataMethods, filterItem.getDataMethods());
        setIfNotEmpty(paramVO::setShowMethods, filterItem.getShowMethods());
        setIfNotEmpty(paramVO::setDataDefaultType, filterItem.getDataDefaultType());
    }

    /**
     * 仅当值非空（null 或空字符串）时才调用 setter 赋值.
     */
    private void setIfNotEmpty(Consumer<String> setter, String value) {
        // A null or empty string is skipped, so a setter is never called with those values.
        if (value != null && !value.isEmpty()) {
            setter.accept(value);
        }
    }
}
