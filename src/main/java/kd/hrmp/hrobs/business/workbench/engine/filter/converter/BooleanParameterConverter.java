/*
 * Converts a boolean parameter into an equality filter on its raw parameter name, comparing
 * against "1" or "0". Only the first non-empty selected value is used.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.converter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;

/**
 * description: <br>
 * Boolean参数转换器
 *
 */
public class BooleanParameterConverter {
    /**
     * 日志记录器
     */
    private static final Log LOG = LogFactory.getLog(BooleanParameterConverter.class);

    /**
     * 转换布尔参数
     *
     * @param context  工作台指令上下文
     * @param paramsBO 参数配置对象
     * @return 查询过滤条件 Map
     */
    public Map<String, QFilter> convert(BizWbInstructContext context, DataConfigParamsVO paramsBO) {
        // 参数校验：检查selectedValue是否为空
        List<Object> selectedValue = WorkbenchKit.filterEmptyValues(paramsBO.getSelectedValue());

        // If every selected value is empty, no filter is produced.
        if (CollectionUtils.isEmpty(selectedValue)) {
            return Collections.emptyMap();
        }

        // The raw parameter name is used here, with no HR report name mapping.
        String paramName = paramsBO.getParamName();

        // Both the string "true" and Boolean.TRUE render as "true" and give "1". Any other value,
        // such as "false" or "yes", gives "0".
        String value = HRStringUtils.equals("true", String.valueOf(selectedValue.get(0))) ? "1" : "0";

        // 使用QFilter构建查询条件
        QFilter qFilter = new QFilter(paramName, "=", value);

        // 返回查询条件
        return Collections.singletonMap(paramName, qFilter);
    }
}
