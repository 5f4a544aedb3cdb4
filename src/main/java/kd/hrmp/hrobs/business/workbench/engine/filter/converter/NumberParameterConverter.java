/*
 * Turns a numeric comparison parameter into a single query filter. convert reads only the first
 * non-empty selected value, which must be a JSONObject carrying a symbol and up to two numbers as
 * text. stringToBigDecimal converts each number and convertSymbol maps the symbol to an operator.
 * Any other value, or a symbol with no matching case, yields an empty map.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.converter;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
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

public class NumberParameterConverter {
    private static final Log LOG = LogFactory.getLog(NumberParameterConverter.class);

    public Map<String, QFilter> convert(BizWbInstructContext context, DataConfigParamsVO paramsBO) {
        List<Object> selectedValue = WorkbenchKit.filterEmptyValues(paramsBO.getSelectedValue());
        if (CollectionUtils.isEmpty(selectedValue)) {
            return Collections.emptyMap();
        }

        String paramName = paramsBO.getParamName();
        if (!selectedValue.isEmpty()) {
            // A value that is not a JSONObject, such as a plain string, produces no filter rather
            // than an error.
            Object value = selectedValue.get(0);
            if (value instanceof JSONObject) {
                JSONObject valueObject = (JSONObject) value;
                String symbol = valueObject.getString("symbol");
                Object numberValue1 = stringToBigDecimal(valueObject.getString("numberValue1"));
                Object numberValue2 = stringToBigDecimal(valueObject.getString("numberValue2"));
                QFilter numberQFilter = convertSymbol(symbol, paramName, numberValue1, numberValue2);
                if (numberQFilter != null) {
                    return Collections.singletonMap(paramName, numberQFilter);
                }
            }
        }
        return Collections.emptyMap();
    }

    /**
     * Null or blank text gives null, which convertSymbol reads as a missing bound. Spaces are
     * trimmed first, so " 12.5 " becomes 12.5, and text BigDecimal cannot parse, such as "abc",
     * becomes zero.
     */
    public Object stringToBigDecimal(String numStr) {
        if (numStr == null || numStr.trim().isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(numStr.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private QFilter convertSymbol(String symbol, String paramName, Object numberValue1, Object numberValue2) {
        // Only isBetween may go on without a first number; every other symbol returns null when
        // numberValue1 is absent. Switch cases match the symbol exactly.
        if (symbol == null || (!"isBetween".equalsIgnoreCase(symbol) && numberValue1 == null)) {
            return null;
        }
        switch (symbol) {
            case "lessThan":
                return new QFilter(paramName, "<", numberValue1);
            case "greaterThan":
                return new QFilter(paramName, ">", numberValue1);
            case "equal":
                return new QFilter(paramName, "=", numberValue1);
            case "notEqual":
                return new QFilter(paramName, "!=", numberValue1);
            case "isBetween":
                // With 10 and 20 this gives name >= 10 and name <= 20. With only 10 it gives name
                // >= 10, with only 20 it gives name <= 20, and with neither it gives null.
                if (numberValue1 != null && numberValue2 != null) {
                    return new QFilter(paramName, ">=", numberValue1)
                            .and(paramName, "<=", numberValue2);
                } else if (numberValue1 != null) {
                    return new QFilter(paramName, ">=", numberValue1);
                } else if (numberValue2 != null) {
                    return new QFilter(paramName, "<=", numberValue2);
                }
                break;
            case "greaterThanOrEqual":
                return new QFilter(paramName, ">=", numberValue1);
            case "lessThanOrEqual":
                return new QFilter(paramName, "<=", numberValue1);
            default:
                break;
        }
        return null;
    }

}
