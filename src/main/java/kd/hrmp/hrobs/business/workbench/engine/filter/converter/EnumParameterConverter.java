/*
 * Turns the selected values into one 'in' filter on the parameter name after
 * WorkbenchKit.filterEmptyValues drops empty entries, and returns an empty map when nothing
 * remains.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.converter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;

public class EnumParameterConverter {
    private static final Log LOG = LogFactory.getLog(EnumParameterConverter.class);

    public Map<String, QFilter> convert(BizWbInstructContext context, DataConfigParamsVO paramsBO) {
        // The result is immutable: either an empty map or a singleton keyed by getParamName().
        // Every remaining value goes into the 'in' list as given.
        List<Object> selectedValue = WorkbenchKit.filterEmptyValues(paramsBO.getSelectedValue());
        if (CollectionUtils.isEmpty(selectedValue)) {
            return Collections.emptyMap();
        }

        String paramName = paramsBO.getParamName();
        if (!selectedValue.isEmpty()) {
            QFilter qFilter = new QFilter(paramName, "in", selectedValue);
            return Collections.singletonMap(paramName, qFilter);
        }
        return Collections.emptyMap();
    }
}
