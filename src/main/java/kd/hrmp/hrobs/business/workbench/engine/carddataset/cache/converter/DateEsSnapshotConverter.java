/*
 * Converts date parameters into three keyword fields. The first is an operator key built from the
 * parameter's data method, show method and default type. The other two are a start and an end
 * value taken from the first two selected entries. appendPropertyValues and appendFilterFields
 * produce the same three names and values in the same order, so written snapshots and lookups line
 * up.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.converter;

import java.util.List;

import kd.hr.hbp.business.service.query.es.EsDataType;
import kd.hr.hbp.business.service.query.es.EsPropertyValue;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;

/**
 * 日期转换器，处理开始日期和结束日期
 */
public class DateEsSnapshotConverter extends AbstractEsSnapshotConverter {

    @Override
    public void appendPropertyValues(List<EsPropertyValue> result, DataConfigParamsVO paramsBO, List<Object> selected) {
        String paramName = sanitizeKey(paramsBO.getParamName());
        String op = buildDateOpKey(paramsBO);
        // Missing entries become empty strings: an empty list gives "" for both start and end, and
        // a one-element list sets only start. Entries after the second are ignored. selected must
        // be non-null.
        String start = selected.isEmpty() ? "" : toEmpty(selected.get(0));
        String end = selected.size() >= 2 ? toEmpty(selected.get(1)) : "";
        result.add(new EsPropertyValue(EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_OP_SUFFIX, EsDataType.KEYWORD, op));
        result.add(new EsPropertyValue(EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_START_SUFFIX, EsDataType.KEYWORD, start));
        result.add(new EsPropertyValue(EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_END_SUFFIX, EsDataType.KEYWORD, end));
    }

    @Override
    public void appendFilterFields(List<EsFilterField> result, DataConfigParamsVO paramsBO, List<Object> selected) {
        String paramName = sanitizeKey(paramsBO.getParamName());
        String op = buildDateOpKey(paramsBO);
        String start = selected.isEmpty() ? "" : toEmpty(selected.get(0));
        String end = selected.size() >= 2 ? toEmpty(selected.get(1)) : "";
        result.add(new EsFilterField(null, EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_OP_SUFFIX, "=", new Object[]{op}));
        result.add(new EsFilterField(null, EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_START_SUFFIX, "=", new Object[]{start}));
        result.add(new EsFilterField(null, EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_END_SUFFIX, "=", new Object[]{end}));
    }

    /**
     * Joins the three settings with "|" and maps nulls to "". For example, data method "1", a null
     * show method and default type "2" give "1||2".
     */
    private static String buildDateOpKey(DataConfigParamsVO paramsBO) {
        return toEmpty(paramsBO.getDataMethods()) + EsSnapshotParamConverter.OP_SEPARATOR
                + toEmpty(paramsBO.getShowMethods()) + EsSnapshotParamConverter.OP_SEPARATOR
                + toEmpty(paramsBO.getDataDefaultType());
    }
}
