/*
 * Turns a workbench parameter's selected values into a QFilter "in" condition keyed by the
 * parameter name, with organisation permission applied for subclasses. buildOrgFilterMap narrows
 * the parsed IDs against a map of permitted organisations. When some selected organisations
 * remain, it calls the subclass's setPermissionOrgEchoData. That method can delegate to
 * setPermissionOrgEchoDataGeneric, which stores the converted rows in the message content under
 * "permissionOrgEchoData". buildNoPermOrgFilterMap builds the same kind of filter with no
 * permission check. Both paths share parseSelectedValueIds and parseValueToLong, which drop values
 * that are not numeric.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.converter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.constants.enums.DataSetTypeEnum;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;

import org.apache.commons.collections.MapUtils;

/**
 * description: <br>
 * 抽象参数转换器 - 提取组织参数转换器的公共逻辑
 * 提供组织参数转换的公共方法，减少子类重复代码
 *
 */
public abstract class AbstractPermParameterConverter {

    /**
     * 日志记录器
     */
    protected static final Log LOG = LogFactory.getLog(AbstractPermParameterConverter.class);

    /**
     * 转换组织参数 - 子类必须实现
     *
     * @param context  工作台指令上下文
     * @param paramsBO 参数配置对象
     * @return 查询过滤条件Map
     */
    public abstract Map<String, QFilter> convert(BizWbInstructContext context, DataConfigParamsVO paramsBO);

    /**
     * 设置权限组织回显数据 - 由子类实现具体逻辑
     *
     * @param context   BizWbInstructContext对象
     * @param orgs      权限组织列表
     * @param paramName 参数名称（用于设置key）
     * @param multiSelect 是否多选
     */
    public abstract void setPermissionOrgEchoData(BizWbInstructContext context, 
                                                    List<DynamicObject> orgs, 
                                                    String paramName, 
                                                    boolean multiSelect);

    /**
     * 构建组织过滤Map的公共方法 - 供子类调用
     *
     * @param context     工作台指令上下文
     * @param paramsBO    参数配置对象
     * @param permOrgMap  权限组织Map
     * @param hasAllOrgPerm 是否有全局组织权限
     * @return 查询过滤条件Map
     */
    public Map<String, QFilter> buildOrgFilterMap(BizWbInstructContext context, 
                                                     DataConfigParamsVO paramsBO, 
                                                     Map<Long, DynamicObject> permOrgMap,
                                                     boolean hasAllOrgPerm) {
        // 抽取公共的选中值处理和权限过滤逻辑
        List<Object> selectedValue = paramsBO.getSelectedValue();
        // parseSelectedValueIds returns a mutable list, and the branches below clear, extend and
        // retain it in place.
        List<Long> selectedValueIds = parseSelectedValueIds(selectedValue);
        List<Long> permissionOrgIds = new ArrayList<>(permOrgMap.keySet());
        
        // 获取参数相关配置
        String paramName = WorkbenchKit.getHrReportParamName(context, paramsBO);
        // getMultiSelect returns a Boolean that may be null, and null is treated as single-select.
        boolean multiSelect = paramsBO.getMultiSelect() != null && paramsBO.getMultiSelect();

        // With global organisation permission the parsed selection is used unchanged. An empty
        // selection then produces no filter at all.
        if (!hasAllOrgPerm) {
            // 处理组织权限过滤
            if (permissionOrgIds.isEmpty()) {
                // When no organisation is permitted, the selection becomes the single sentinel -1.
                // A filter is therefore still built, instead of the empty map that would leave the
                // query without an organisation condition.
                selectedValueIds.clear();
                selectedValueIds.add(-1L);
            } else if (selectedValueIds.isEmpty()) {
                // When nothing is selected, every permitted organisation ID becomes the filter. No
                // echo data is written in this branch.
                selectedValueIds.addAll(permissionOrgIds);
            } else {
                // Keeps only the permitted selections. For example, selected [1, 2, 5] with
                // permitted {1, 2, 3} leaves [1, 2].
                selectedValueIds.retainAll(permissionOrgIds);
                if (selectedValueIds.isEmpty()) {
                    // Every selection was outside the permission, so the -1 sentinel is used here
                    // as well.
                    selectedValueIds.add(-1L);
                } else {
                    // 设置回显数据
                    List<DynamicObject> selectedOrgs = permOrgMap.entrySet().stream()
                            .filter(entry -> selectedValueIds.contains(entry.getKey()))
                            .map(Map.Entry::getValue)
                            .collect(Collectors.toList());
                    // The echo list follows the iteration order of permOrgMap, not the order of
                    // the selection.
                    setPermissionOrgEchoData(context, selectedOrgs, paramName, multiSelect);
                }
            }
        }
        
        // 构建过滤条件
        if (!selectedValueIds.isEmpty()) {
            // The name from getHrReportParamName serves both as the filtered field and as the map
            // key.
            QFilter qFilter = new QFilter(paramName, "in", selectedValueIds);
            return Collections.singletonMap(paramName, qFilter);
        }
        // This is reachable only with global permission and no parsable selection, because every
        // other branch leaves at least one ID.
        return Collections.emptyMap();
    }

    /**
     * 构建非权限系统组织的过滤条件
     *
     * @param context  工作台指令上下文
     * @param paramsBO 参数配置对象
     * @return 查询过滤条件Map
     */
    public Map<String, QFilter> buildNoPermOrgFilterMap(BizWbInstructContext context, DataConfigParamsVO paramsBO) {

        // The data set type in the message content decides how the field name is resolved below.
        Map<String, Object> content = context.getMessageBO().getContent();
        String dataSetType = MapUtils.getString(content, "dataSetType");
        List<Object> selectedValue = paramsBO.getSelectedValue();
        List<Long> selectedValueIds = parseSelectedValueIds(selectedValue);
        Map<String, QFilter> noPermOrgFilterMap = new HashMap<>();
        // When no ID could be parsed, an empty mutable HashMap is returned.
        if (null != selectedValueIds && selectedValueIds.size() > 0) {
            String paramName = paramsBO.getParamName();
            if (DataSetTypeEnum.HRREPORT.getType().equals(dataSetType)) {
                // HRREPORT data sets map the name through getHrReportFieldName, whereas
                // buildOrgFilterMap uses getHrReportParamName.
                paramName = WorkbenchKit.getHrReportFieldName(paramsBO.getParamName());
            }
            noPermOrgFilterMap.put(paramName, new QFilter(paramName, "in", selectedValueIds));
        }
        return noPermOrgFilterMap;
    }

    /**
     * 解析选中值ID列表
     *
     * @param selectedValue 选中值列表
     * @return Long类型的ID列表
     */
    public List<Long> parseSelectedValueIds(List<Object> selectedValue) {
        // 空列表时返回可修改的空列表
        if (CollectionUtils.isEmpty(selectedValue)) {
            // The result is copied into an ArrayList because callers such as buildOrgFilterMap add
            // to and remove from it.
            return new ArrayList<>(Collections.emptyList());
        }
        // Values that cannot be parsed are dropped. For example, ["12", 7, "x"] becomes [12, 7].
        return selectedValue.stream()
                .map(this::parseValueToLong)
                .filter(Objects::nonNull)  // 使用Objects::nonNull避免null值
                .collect(Collectors.toList());
    }


    /**
     * 安全转换 Object 到 Long
     */
    protected Long parseValueToLong(Object value) {
        // Strings are parsed as decimal longs. An invalid string is logged and yields null, so the
        // caller filters it out.
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                LOG.warn("Invalid number format: {}", value);
                return null;
            }
        } else if (value instanceof Long) {
            return (Long) value;
        } else if (value instanceof Number) {
            // Other Number types are truncated by longValue. For example, 3.9 becomes 3.
            return ((Number) value).longValue();
        }
        // Null and any other type, such as Boolean, yield null.
        return null;
    }

    /**
     * 添加数据到上下文内容中（辅助方法）
     */
    protected void addToContextContent(BizWbInstructContext context, Object universalBOs, String paramName) {
        Map<String, Object> content = context.getMessageBO().getContent();
        String key = "permissionOrgEchoData";

        // 从上下文中获取已存在的Map，如果不存在则创建新的
        Object currentValue = content.get(key);
        Map<String, Object> universalBOMap;
        // An existing map is reused so that echo entries for several parameters build up together.
        // A non-Map value under the key is replaced by a new map.
        if (currentValue instanceof Map) {
            universalBOMap = (Map<String, Object>) currentValue;
        } else {
            universalBOMap = new HashMap<>(16);
        }

        // 存储字段
        universalBOMap.put(paramName, universalBOs);

        // 添加到上下文中
        content.put(key, universalBOMap);
    }

    /**
     * 通用的设置回显数据方法
     */
    public <T extends DynamicObject> void setPermissionOrgEchoDataGeneric(BizWbInstructContext context, 
                                                                            List<T> orgs,
                                                                            String paramName,
                                                                            boolean multiSelect,
                                                                            Function<T, UniversalBO> converter) {
        // If the context, the list or the name is null, nothing is written to the context.
        if (context == null || orgs == null || paramName == null) {
            return;
        }

        // 公共处理逻辑
        List<UniversalBO> universalBOs = orgs.stream()
                .filter(Objects::nonNull)
                .map(converter)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        if (universalBOs.isEmpty()) {
            // An empty result still overwrites the entry for paramName: multi-select gets an empty
            // list and single-select gets null.
            Object valueToAdd = multiSelect ? new ArrayList<>(10) : null;
            addToContextContent(context, valueToAdd, paramName);
            return;
        }

        // 处理多选和单选的差异
        Object valueToAdd = multiSelect ? universalBOs : universalBOs.get(0);
        addToContextContent(context, valueToAdd, paramName);
    }
}
