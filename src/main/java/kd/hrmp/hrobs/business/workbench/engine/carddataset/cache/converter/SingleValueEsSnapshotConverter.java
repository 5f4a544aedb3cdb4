/*
 * Writes one keyword field, named param_ plus the sanitized name, that holds all selected values
 * sorted and comma-joined. The filter method emits an equality filter on that same field and
 * value, so a snapshot is found whatever the selection order. Drill values use the inherited
 * "name" lookup, and OrgEsSnapshotConverter extends this class.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.converter;

import java.util.List;

import kd.hr.hbp.business.service.query.es.EsDataType;
import kd.hr.hbp.business.service.query.es.EsPropertyValue;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;

/**
 * 单值转换器，param = 排序后拼接的选中值
 */
public class SingleValueEsSnapshotConverter extends AbstractEsSnapshotConverter {

    @Override
    public void appendPropertyValues(List<EsPropertyValue> result, DataConfigParamsVO paramsBO, List<Object> selected) {
        String paramName = sanitizeKey(paramsBO.getParamName());
        String values = buildSortedValueStr(selected);
        result.add(new EsPropertyValue(EsSnapshotParamConverter.PARAM_PREFIX + paramName, EsDataType.KEYWORD, values));
    }

    @Override
    public void appendFilterFields(List<EsFilterField> result, DataConfigParamsVO paramsBO, List<Object> selected) {
        String paramName = sanitizeKey(paramsBO.getParamName());
        String values = buildSortedValueStr(selected);
        result.add(new EsFilterField(null, EsSnapshotParamConverter.PARAM_PREFIX + paramName, "=", new Object[]{values}));
    }
}
