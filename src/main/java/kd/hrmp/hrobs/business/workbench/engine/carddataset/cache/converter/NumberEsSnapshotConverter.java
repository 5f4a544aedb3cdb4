/*
 * Converts numeric parameters. When the first selected entry is a fastjson JSONObject, it supplies
 * the comparison symbol and two bounds, which become the op, start and end keyword fields. Both
 * append methods reuse extractNumberValues, so stored properties and lookup filters carry
 * identical names and values.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.converter;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.hr.hbp.business.service.query.es.EsDataType;
import kd.hr.hbp.business.service.query.es.EsPropertyValue;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;

/**
 * 数值转换器
 * op = symbol
 * start = numberValue1，end = numberValue2
 */
public class NumberEsSnapshotConverter extends AbstractEsSnapshotConverter {

    @Override
    public void appendPropertyValues(List<EsPropertyValue> result, DataConfigParamsVO paramsBO, List<Object> selected) {
        String paramName = sanitizeKey(paramsBO.getParamName());
        String[] opStartEnd = extractNumberValues(selected);
        result.add(new EsPropertyValue(EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_OP_SUFFIX, EsDataType.KEYWORD, opStartEnd[0]));
        result.add(new EsPropertyValue(EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_START_SUFFIX, EsDataType.KEYWORD, opStartEnd[1]));
        result.add(new EsPropertyValue(EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_END_SUFFIX, EsDataType.KEYWORD, opStartEnd[2]));
    }

    @Override
    public void appendFilterFields(List<EsFilterField> result, DataConfigParamsVO paramsBO, List<Object> selected) {
        String paramName = sanitizeKey(paramsBO.getParamName());
        String[] opStartEnd = extractNumberValues(selected);
        result.add(new EsFilterField(null, EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_OP_SUFFIX, "=", new Object[]{opStartEnd[0]}));
        result.add(new EsFilterField(null, EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_START_SUFFIX, "=", new Object[]{opStartEnd[1]}));
        result.add(new EsFilterField(null, EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_END_SUFFIX, "=", new Object[]{opStartEnd[2]}));
    }

    /**
     * Returns a three-element array in the fixed order symbol, first value, second value; callers
     * index it as op, start, end. An empty list or a first entry of any other type yields three
     * empty strings, and absent keys also become "". For example,
     * {"symbol":">","numberValue1":"10"} gives [">", "10", ""]. Entries after the first are
     * ignored, and selected must be non-null.
     */
    private static String[] extractNumberValues(List<Object> selected) {
        if (selected.isEmpty() || !(selected.get(0) instanceof JSONObject)) {
            return new String[]{"", "", ""};
        }
        JSONObject valueObject = (JSONObject) selected.get(0);
        return new String[]{
                toEmpty(valueObject.getString("symbol")),
                toEmpty(valueObject.getString("numberValue1")),
                toEmpty(valueObject.getString("numberValue2"))
        };
    }
}
