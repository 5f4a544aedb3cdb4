/*
 * Contract for turning a card parameter's selection, or a drill-down value, into ES keyword
 * entries. The property methods produce values stored with a snapshot, and the filter methods
 * produce equality filters on the same fields to find it. Each implementation appends to the
 * caller's list rather than returning a new one. The constants fix the field-name pieces and the
 * separators used inside values.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.converter;

import java.util.List;

import kd.hr.hbp.business.service.query.es.EsPropertyValue;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDrillBO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;

/**
 * ES快照写入期参数转换器接口
 * <p>
 * 将维度筛选条件按数据类型映射为统一维度字段（ES 属性值或过滤字段）。
 * <p>
 * 字段命名约定：
 * <ul>
 *   <li>param_{key}_op: 操作符标识（eq/in 或 dataMethods|showMethods|dataDefaultType）</li>
 *   <li>param_{key}_start: 起始维度值</li>
 *   <li>param_{key}_end: 结束维度值</li>
 *   <li>param_{key}: 拼接后的维度值</li>
 * </ul>
 */
public interface EsSnapshotParamConverter {

    String PARAM_PREFIX = "param_";

    String PARAM_OP_SUFFIX = "_op";

    String PARAM_START_SUFFIX = "_start";

    String PARAM_END_SUFFIX = "_end";

    String OP_SEPARATOR = "|";

    String ID_SEPARATOR = ",";

    String INCLUDE_CHILDREN_SUFFIX = "_includeChildren";

    void appendPropertyValues(List<EsPropertyValue> result, DataConfigParamsVO paramsBO, List<Object> selected);

    void appendFilterFields(List<EsFilterField> result, DataConfigParamsVO paramsBO, List<Object> selected);

    void appendDrillPropertyValue(List<EsPropertyValue> result, CardDataSetDrillBO drillBO);

    void appendDrillFilterField(List<EsFilterField> result, CardDataSetDrillBO drillBO);
}
