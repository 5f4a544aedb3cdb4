/*
 * Converts string parameters into an op field that always holds "", plus start and end fields from
 * the first two selected values. This follows the same three-field layout as the date and number
 * converters. The property and filter methods build identical names and values.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.converter;

import java.util.List;

import kd.hr.hbp.business.service.query.es.EsDataType;
import kd.hr.hbp.business.service.query.es.EsPropertyValue;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;

/**
 * 字符串转换器，op 为空，start/end 取前两个选中值
 */
public class StringEsSnapshotConverter extends AbstractEsSnapshotConverter {

    @Override
    public void appendPropertyValues(List<EsPropertyValue> result, DataConfigParamsVO paramsBO, List<Object> selected) {
        String paramName = sanitizeKey(paramsBO.getParamName());
        // Start is the first value and end the second; a missing entry or a null value becomes "",
        // and later entries are ignored. For example, ["a"] gives start "a" and end "". selected
        // must be non-null.
        String start = selected.isEmpty() ? "" : toEmpty(selected.get(0));
        String end = selected.size() >= 2 ? toEmpty(selected.get(1)) : "";
        // Writing "" for op keeps the field present, so the filters from appendFilterFields, which
        // require op to equal "", match stored snapshots.
        result.add(new EsPropertyValue(EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_OP_SUFFIX, EsDataType.KEYWORD, ""));
        result.add(new EsPropertyValue(EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_START_SUFFIX, EsDataType.KEYWORD, start));
        result.add(new EsPropertyValue(EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_END_SUFFIX, EsDataType.KEYWORD, end));
    }

    @Override
    public void appendFilterFields(List<EsFilterField> result, DataConfigParamsVO paramsBO, List<Object> selected) {
        String paramName = sanitizeKey(paramsBO.getParamName());
        String start = selected.isEmpty() ? "" : toEmpty(selected.get(0));
        String end = selected.size() >= 2 ? toEmpty(selected.get(1)) : "";
        result.add(new EsFilterField(null, EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_OP_SUFFIX, "=", new Object[]{""}));
        result.add(new EsFilterField(null, EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_START_SUFFIX, "=", new Object[]{start}));
        result.add(new EsFilterField(null, EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_END_SUFFIX, "=", new Object[]{end}));
    }
}
