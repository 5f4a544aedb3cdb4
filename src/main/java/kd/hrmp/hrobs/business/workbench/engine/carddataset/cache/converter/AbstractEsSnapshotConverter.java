/*
 * Shared base for the snapshot parameter converters. It supplies null-to-empty conversion, key
 * sanitizing through EsDataSetDocBuilder and sorted joining of selected values, and it implements
 * both drill methods. Each drill method builds the field name from param_ plus the sanitized
 * dimension key and reads the value through the overridable getDrillValue. It appends one keyword
 * entry only when that value is non-null. Subclasses implement the two selection methods and may
 * override getDrillValue to read a different key.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.converter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.service.query.es.EsDataType;
import kd.hr.hbp.business.service.query.es.EsPropertyValue;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDrillBO;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.EsDataSetDocBuilder;

/**
 * ES 快照写入转换器抽象基类，提取各 Converter 的重复工具方法
 */
public abstract class AbstractEsSnapshotConverter implements EsSnapshotParamConverter {

    protected static String toEmpty(Object obj) {
        return obj != null ? obj.toString() : "";
    }

    protected static String sanitizeKey(String key) {
        return EsDataSetDocBuilder.sanitizeKey(key);
    }


    /**
     * Sorting makes the joined string independent of selection order, so the same set always
     * yields the same keyword. For example, [3, 1, 2] gives "1,2,3". The sort is on strings, so
     * [10, 9] gives "10,9". Null elements are dropped, and a null or empty list gives "".
     */
    protected static String buildSortedValueStr(List<Object> values) {
        if (values == null || values.isEmpty()) {
            return "";
        }
        List<String> strList = new ArrayList<>(values.size());
        for (Object v : values) {
            if (v != null) {
                strList.add(v.toString());
            }
        }
        Collections.sort(strList);
        return String.join(EsSnapshotParamConverter.ID_SEPARATOR, strList);
    }

    @Override
    public void appendDrillPropertyValue(List<EsPropertyValue> result, CardDataSetDrillBO drillBO) {
        // The property and the filter share the same name and value, so a written snapshot matches
        // its later drill lookup.
        String fieldName = EsSnapshotParamConverter.PARAM_PREFIX + sanitizeKey(drillBO.getDimension().getKey());
        String fieldValue = getDrillValue(drillBO);
        if (fieldValue != null) {
            result.add(new EsPropertyValue(fieldName, EsDataType.KEYWORD, fieldValue));
        }
    }

    @Override
    public void appendDrillFilterField(List<EsFilterField> result, CardDataSetDrillBO drillBO) {
        String fieldName = EsSnapshotParamConverter.PARAM_PREFIX + sanitizeKey(drillBO.getDimension().getKey());
        String fieldValue = getDrillValue(drillBO);
        if (fieldValue != null) {
            result.add(new EsFilterField(null, fieldName, "=", new Object[]{fieldValue}));
        }
    }

    /**
     * The default drill value is the "name" entry of the drill map. A null map or a missing name
     * yields null, and then both drill methods add nothing.
     */
    protected String getDrillValue(CardDataSetDrillBO drillBO) {
        Map<String, Object> value = drillBO.getValue();
        if (value == null) {
            return null;
        }
        Object nameVal = value.get("name");
        return nameVal != null ? nameVal.toString() : null;
    }
}
