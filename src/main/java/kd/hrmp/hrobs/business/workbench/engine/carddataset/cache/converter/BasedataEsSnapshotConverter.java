/*
 * Converts basedata parameters: each selection becomes an operator field and an id-list field.
 * Drilling reads the "id" entry instead of the inherited "name". The property and filter methods
 * build identical names and values, so a snapshot written through appendPropertyValues is matched
 * by the filters from appendFilterFields.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.converter;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.service.query.es.EsDataType;
import kd.hr.hbp.business.service.query.es.EsPropertyValue;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDrillBO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;

/**
 * 基础资料转换器，支持单选/多选
 */
public class BasedataEsSnapshotConverter extends AbstractEsSnapshotConverter {

    @Override
    protected String getDrillValue(CardDataSetDrillBO drillBO) {
        Map<String, Object> value = drillBO.getValue();
        if (value == null) {
            return null;
        }
        Object idVal = value.get("id");
        return idVal != null ? idVal.toString() : null;
    }

    @Override
    public void appendPropertyValues(List<EsPropertyValue> result, DataConfigParamsVO paramsBO, List<Object> selected) {
        String paramName = sanitizeKey(paramsBO.getParamName());
        // Only an explicit TRUE counts as multi-select; a null or FALSE setting gives "eq".
        String op = Boolean.TRUE.equals(paramsBO.getMultiSelect()) ? "in" : "eq";
        // Ids are sorted and comma-joined, so selected [5, 2] gives "2,5". An empty selection
        // stores the empty string.
        String ids = buildSortedValueStr(selected);
        result.add(new EsPropertyValue(EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_OP_SUFFIX, EsDataType.KEYWORD, op));
        result.add(new EsPropertyValue(EsSnapshotParamConverter.PARAM_PREFIX + paramName, EsDataType.KEYWORD, ids));
    }

    @Override
    public void appendFilterFields(List<EsFilterField> result, DataConfigParamsVO paramsBO, List<Object> selected) {
        String paramName = sanitizeKey(paramsBO.getParamName());
        String op = Boolean.TRUE.equals(paramsBO.getMultiSelect()) ? "in" : "eq";
        String ids = buildSortedValueStr(selected);
        result.add(new EsFilterField(null, EsSnapshotParamConverter.PARAM_PREFIX + paramName + EsSnapshotParamConverter.PARAM_OP_SUFFIX, "=", new Object[]{op}));
        result.add(new EsFilterField(null, EsSnapshotParamConverter.PARAM_PREFIX + paramName, "=", new Object[]{ids}));
    }
}
