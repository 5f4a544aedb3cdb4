/*
 * Static helpers that read a page-bound parameter from WbGlobalParamBo's paramMap and write it
 * into paramVO.selectedValue. The map lookup uses the parameter definition's page query key.
 * resolveBaseDataValues serves the adminorg, basedata and org resolvers and turns UniversalBO or
 * map entries into string ids. resolveBaseTypeValue serves the boolean, date, enum and number
 * resolvers and wraps one raw value. Both methods leave selectedValue untouched when nothing
 * usable is found.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;
import kd.hr.hbp.common.workbench.engine.bo.WbGlobalParamBo;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.schema.FilterItemBO;
import kd.hr.hbp.common.workbench.engine.view.schema.WbGlobalParamDefineBO;

/**
 * 页面绑定参数解析工具类.
 * <p>
 * 当参数定义的来源类型为"从页面取值"时，从页面查询参数中提取值，替代提取和设置默认值逻辑
 */
public final class BindedPageParamResolver {

    /**
     * The constructor is private so the class is used only through its static methods.
     */
    private BindedPageParamResolver() {
    }

    /**
     * 基础资料类型页面绑定参数解析.
     * <p>从 WbGlobalParamBo.paramMap 中取值并赋值给 paramVO，多选取multiValue，单选取singleValue，
     * 从 kd.hr.hbp.common.workbench.engine.bo.UniversalBO/Map 对象获取对象Id
     *
     * @param paramVO 查询参数Vo
     * @param context 参数解析上下文
     */
    @SuppressWarnings("unchecked")
    public static void resolveBaseDataValues(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        // The resolvers shown call this only after isBindedPageParamSource holds, so paramDef and
        // wbGlobalParamBo are non-null here. filterItem may still be null and is checked below.
        WbGlobalParamDefineBO paramDef = context.getParamDef();
        WbGlobalParamBo wbGlobalParamBo = context.getWbGlobalParamBo();
        FilterItemBO filterItem = context.getFilterItem();

        // The entry is cast to a map without a check. A value of another type stored under the
        // page query key throws ClassCastException at this line. A null or empty map returns
        // early.
        Map<String, Object> bindedValueMap =
                (Map<String, Object>) wbGlobalParamBo.getParamMap().get(paramDef.getPageQueryKey());
        if (bindedValueMap == null || bindedValueMap.isEmpty()) {
            return;
        }

        List<String> selectedIds = new ArrayList<>();
        // A null filter item, or a multiSelect flag that is null or false, counts as single select
        // and reads singleValue.
        boolean isMultiSelect = filterItem != null && Boolean.TRUE.equals(filterItem.getMultiSelect());

        if (isMultiSelect) {
            Object multiValue = bindedValueMap.get("multiValue");
            // A multiValue that is not a Collection yields no ids. Items without a usable id are
            // skipped. For example, a map {id: 1}, a map with no id and a UniversalBO with id "2"
            // give ["1", "2"].
            if (multiValue instanceof Collection) {
                for (Object item : (Collection<?>) multiValue) {
                    String id = extractIdFromUniversalBO(item);
                    if (id != null && !id.isEmpty()) {
                        selectedIds.add(id);
                    }
                }
            }
        } else {
            Object singleValue = bindedValueMap.get("singleValue");
            String id = extractIdFromUniversalBO(singleValue);
            if (id != null && !id.isEmpty()) {
                selectedIds.add(id);
            }
        }

        // If no id survives, any earlier selectedValue is kept. Otherwise it is replaced with a
        // fresh list.
        if (!selectedIds.isEmpty()) {
            paramVO.setSelectedValue(new ArrayList<>(selectedIds));
        }
    }

    /**
     * 从 UniversalBO 或 Map 对象中提取 id.
     *
     * @param value UniversalBO 或 Map 对象
     * @return 对象 id，如果为空则返回 null
     */
    @SuppressWarnings("unchecked")
    private static String extractIdFromUniversalBO(Object value) {
        // A UniversalBO's id is returned as is, so it may be null or empty. The callers drop both.
        if (value instanceof UniversalBO) {
            return ((UniversalBO) value).getId();
        }
        if (value instanceof Map) {
            // A map's id is turned into text with String.valueOf, so a numeric 100L becomes "100".
            // A value that is neither a UniversalBO nor a Map gives null.
            Map<String, Object> map = (Map<String, Object>) value;
            Object id = map.get("id");
            return id != null ? String.valueOf(id) : null;
        }
        return null;
    }

    /**
     * 非基础资料类型页面绑定参数解析.
     * <p>从 WbGlobalParamBo.paramMap 中取值并赋值给 paramVO.selectedValue
     *
     * @param paramVO 查询参数Vo
     * @param context 参数解析上下文
     */
    @SuppressWarnings("unchecked")
    public static void resolveBaseTypeValue(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        WbGlobalParamDefineBO paramDef = context.getParamDef();
        WbGlobalParamBo wbGlobalParamBo = context.getWbGlobalParamBo();

        // Unlike the base-data path, an empty map is not rejected early. It simply has no "value"
        // entry, so nothing is set.
        Map<String, Object> paramValueObj =
                (Map<String, Object>) wbGlobalParamBo.getParamMap().get(paramDef.getPageQueryKey());
        if (paramValueObj == null) {
            return;
        }

        Object value = paramValueObj.get("value");
        if (value != null) {
            // The raw value is stored unconverted as the single element, for example the string
            // "true" or a JSON object. singletonList is immutable, so adding to selectedValue
            // later throws UnsupportedOperationException.
            paramVO.setSelectedValue(Collections.singletonList(value));
        }
    }

    /**
     * 判断页面查询参数类型是否为基础资料类型.
     *
     * @param pageQueryType 页面查询参数类型
     * @return 是否为基础资料类型
     */
    public static boolean isBaseDataPageQueryType(String pageQueryType) {
        // The comparison is exact and case-sensitive. A null type returns false.
        return "adminorg".equals(pageQueryType)
                || "basedata".equals(pageQueryType)
                || "org".equals(pageQueryType);
    }
}
