/*
 * Converts organization parameters: it keeps the single-value handling of selections but takes the
 * drill value from the "id" entry. A missing map or id gives null, so no drill field is added.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.converter;

import java.util.Map;

import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDrillBO;

/**
 * 组织转换器，下钻值取 id
 * 针对 getDrillValue 的特殊实现，其他方法复用 SingleValueEsSnapshotConverter
 */
public class OrgEsSnapshotConverter extends SingleValueEsSnapshotConverter {

    @Override
    protected String getDrillValue(CardDataSetDrillBO drillBO) {
        Map<String, Object> value = drillBO.getValue();
        if (value == null) {
            return null;
        }
        Object idVal = value.get("id");
        return idVal != null ? idVal.toString() : null;
    }
}
