/*
 * Converts a base-data parameter's selected values into one "in" QFilter keyed by the HR report
 * parameter name. Empty values are removed first and non-numeric values are dropped during
 * parsing, so an empty map means no condition.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.converter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;

/**
 * description: <br>
 * 基础数据参数转换器
 *
 */
public class BaseDataParameterConverter {

    /**
     * 日志记录器
     */
    private static final Log LOG = LogFactory.getLog(BaseDataParameterConverter.class);

    /**
     * 转换基础数据参数
     *
     * @param context  工作台指令上下文
     * @param paramsBO 参数配置对象
     * @return 查询过滤条件 Map
     */
    public Map<String, QFilter> convert(BizWbInstructContext context, DataConfigParamsVO paramsBO) {
        // 参数校验：检查selectedValue是否为空
        List<Object> selectedValue = WorkbenchKit.filterEmptyValues(paramsBO.getSelectedValue());

        // If every selected value is empty, the result is an immutable empty map with no filter.
        if (CollectionUtils.isEmpty(selectedValue)) {
            return Collections.emptyMap();
        }

        String paramName = WorkbenchKit.getHrReportParamName(context, paramsBO);


        // For example, ["101", "abc", 202L] becomes [101, 202], and the invalid entry is logged.
        List<Long> allKeys = selectedValue.stream()
                .map(this::parseValueToLong)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // If no value parsed, the result is an empty map rather than an "in" filter with no
        // values.
        if (!allKeys.isEmpty()) {
            // 使用QFilter构建查询条件
            QFilter qFilter = new QFilter(paramName, "in", allKeys);
            return Collections.singletonMap(paramName, qFilter);
        }
        return Collections.emptyMap();
    }

    /**
     * 安全转换 Object 到 Long
     */
    private Long parseValueToLong(Object value) {
        // This follows the same rules as the base class: decimal strings are parsed, Longs pass
        // through, other Numbers are truncated, and anything else yields null.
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
            return ((Number) value).longValue();
        }
        return null;
    }

}
