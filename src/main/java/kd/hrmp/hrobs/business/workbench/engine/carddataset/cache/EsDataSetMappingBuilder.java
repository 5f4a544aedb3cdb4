/*
 * Creates, rebuilds and checks one Elasticsearch cache index per card dataset on the "hr" storage.
 * The index is named "hrobs_ds_cache_" plus the dataset ID. Both create paths call
 * buildProperties, which lays out the mapping in a fixed order: the ten fixed columns, then dim_
 * columns for dimensions and drill levels, then ind_ columns for statistics, then param_ columns
 * whose sub-suffixes depend on each filter parameter's type. One set of names is shared across the
 * whole build, so when two entries produce the same name the first one wins.
 * isFixedFieldsConsistent reads an existing mapping back so a caller can decide whether to call
 * rebuildIndex.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.query.es.EsDataType;
import kd.hr.hbp.business.service.query.es.EsMappingProperty;
import kd.hr.hbp.business.service.query.es.storage.EsStorage;
import kd.hr.hbp.business.service.query.es.storage.EsStorageFactory;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDrill;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFilterParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetStatistic;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.WbFieldType;

/**
 * ES 读写缓存 mapping 构建工具类（纯静态工具类）
 * <p>
 * 职责：
 * <ul>
 *   <li>根据数据集配置动态构建 ES 索引 mapping（LinkedHashSet 去重）</li>
 *   <li>创建 / 删除 ES 缓存索引</li>
 *   <li>对比固定字段判断索引是否需要重建</li>
 * </ul>
 * <p>
 * 设计约束：
 * <ul>
 *   <li>参数 param_ 字段按业务类型采用动态 + 固定子后缀模式</li>
 *   <li>created_at / expire_at 使用 DATE，row_seq 使用 INTEGER</li>
 *   <li>"dynamic": false，新字段不会自动加入 mapping</li>
 * </ul>
 *
 */
public class EsDataSetMappingBuilder {

    private static final Log LOG = LogFactory.getLog(EsDataSetMappingBuilder.class);

    /**
     * ES 索引的 dynamic 模式（"false" 表示新字段不自动入 mapping）
     * <p>
     * 参数字段按业务类型采用动态 + 固定子后缀模式：
     * <ul>
     *   <li>日期 / 数值 / 字符串类：{@code _op}、{@code _start} / {@code _end}</li>
     *   <li>basedata：{@code param_{key}_op} + {@code param_{key}}</li>
     *   <li>组织单选：{@code param_{key}} + {@code param_{key}_includeChildren}</li>
     *   <li>其他类型：仅 {@code param_{key}}</li>
     * </ul>
     */
    private static final String ES_DYNAMIC = "false";

    // ==================== 固定字段集合 ====================

    /**
     * ES 固定字段集合，用于判断索引是否需要重建。
     */
    public static final Set<String> FIXED_FIELDS = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            "doc_id",
            "dataset_id",
            "wbpage_id",
            "wbcard_id",
            "user_id",
            "created_at",
            "expire_at",
            "row_seq",
            "locale",
            "params_sig"
    )));

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private EsDataSetMappingBuilder() {
    }

    // ==================== 公共入口 ====================

    /**
     * 创建 ES 读写缓存索引。
     * <p>
     * 先检查索引是否已存在，已存在则跳过（需显式调用 {@link #rebuildIndex} 重建）。
     *
     * @param cardDataSetId 数据集 ID
     * @param config        数据集配置
     */
    public static void buildAndCreateIndex(String cardDataSetId, CardDataSetConfig config) {
        // Example: cardDataSetId "ds1" gives "hrobs_ds_cache_ds1". rebuildIndex derives the name
        // the same way, but isFixedFieldsConsistent takes the name as given, so callers must build
        // it identically.
        String indexName = "hrobs_ds_cache_" + cardDataSetId;
        try {
            EsStorage esStorage = EsStorageFactory.getStorage("hr");
            // Boolean.TRUE.equals treats a null answer as "not existing". An existing index is
            // left as it is even when the config has changed since it was created.
            if (Boolean.TRUE.equals(esStorage.isIndexExist(indexName))) {
                LOG.info("EsDataSetMappingBuilder.buildAndCreateIndex skip, index already exists:{}", indexName);
                return;
            }
            List<EsMappingProperty> properties = buildProperties(config);
            // With dynamic "false", Elasticsearch does not add unknown document fields to the
            // mapping. Only the names built here can be searched.
            esStorage.createIndex("hr", indexName, ES_DYNAMIC, properties);
            LOG.info("EsDataSetMappingBuilder.buildAndCreateIndex success, indexName:{}, propCount:{}",
                    indexName, properties.size());
        } catch (Exception e) {
            LOG.error("EsDataSetMappingBuilder.buildAndCreateIndex error, indexName:{}", indexName, e);
            // Every failure, including a null config reaching buildProperties, is logged and
            // rethrown unchecked, so callers never see a silent skip.
            throw new RuntimeException("EsDataSetMappingBuilder.buildAndCreateIndex failed: " + indexName, e);
        }
    }

    /**
     * 重建 ES 索引。
     * <p>
     * 先删除旧索引，再按最新配置构建 mapping 创建新索引。
     * 注意：重建后旧索引中的缓存数据丢失。
     *
     * @param cardDataSetId 数据集 ID
     * @param config        最新数据集配置
     */
    public static void rebuildIndex(String cardDataSetId, CardDataSetConfig config) {
        String indexName = "hrobs_ds_cache_" + cardDataSetId;
        try {
            EsStorage esStorage = EsStorageFactory.getStorage("hr");
            // Deleting and recreating are two separate calls. If buildProperties or createIndex
            // throws after the delete, the exception propagates and no index is left under this
            // name.
            if (Boolean.TRUE.equals(esStorage.isIndexExist(indexName))) {
                esStorage.deleteIndex(indexName);
                LOG.info("EsDataSetMappingBuilder.rebuildIndex deleted old index:{}", indexName);
            }
            List<EsMappingProperty> properties = buildProperties(config);
            esStorage.createIndex("hr", indexName, ES_DYNAMIC, properties);
            LOG.info("EsDataSetMappingBuilder.rebuildIndex success, indexName:{}, propCount:{}",
                    indexName, properties.size());
        } catch (Exception e) {
            LOG.error("EsDataSetMappingBuilder.rebuildIndex error, indexName:{}", indexName, e);
            throw new RuntimeException("EsDataSetMappingBuilder.rebuildIndex failed: " + indexName, e);
        }
    }

    /**
     * 检查 ES 索引的 mapping 是否包含 {@link #FIXED_FIELDS} 中的全部固定字段。
     * <p>
     * 缺少固定字段时需调用 {@link #rebuildIndex} 删除旧索引并重建。
     *
     * @param indexName ES 索引名
     * @return 是否包含全部固定字段
     */
    public static boolean isFixedFieldsConsistent(String indexName) {
        try {
            EsStorage esStorage = EsStorageFactory.getStorage("hr");
            Map<String, Object> mapping = esStorage.getMapping(indexName);
            // A missing or empty mapping counts as inconsistent, which leads callers toward a
            // rebuild.
            if (mapping == null || mapping.isEmpty()) {
                LOG.warn("EsDataSetMappingBuilder.isFixedFieldsConsistent mapping empty, indexName:{}", indexName);
                return false;
            }
            // Field definitions are expected under a top-level "properties" key. Any other shape
            // returns false.
            Object propsObj = mapping.get("properties");
            if (!(propsObj instanceof Map)) {
                LOG.warn("EsDataSetMappingBuilder.isFixedFieldsConsistent properties not found, indexName:{}", indexName);
                return false;
            }
            @SuppressWarnings("unchecked")
            Set<String> existingFields = ((Map<String, Object>) propsObj).keySet();
            // Only the presence of the fixed names is checked, not their types and not any
            // dim_/ind_/param_ columns. Adding a dimension to the config therefore still returns
            // true.
            boolean consistent = existingFields.containsAll(FIXED_FIELDS);
            if (!consistent) {
                // FIXED_FIELDS is unmodifiable, so the missing names are worked out on a copy and
                // used only for the log.
                Set<String> missing = new LinkedHashSet<>(FIXED_FIELDS);
                missing.removeAll(existingFields);
                LOG.warn("EsDataSetMappingBuilder.isFixedFieldsConsistent inconsistent, indexName:{}, missingFields:{}",
                        indexName, missing);
            }
            return consistent;
        } catch (Exception e) {
            LOG.error("EsDataSetMappingBuilder.isFixedFieldsConsistent error, indexName:{}", indexName, e);
            // 校验异常时保守返回 false
            return false;
        }
    }

    // ==================== 内部：构建 ES mapping 字段列表 ====================

    /**
     * 根据数据集配置构建 ES mapping 字段列表（顺序：固定 → dim → ind → param）。
     * <p>
     * 去重策略：LinkedHashSet 记录已添加的字段名，重复则跳过并 LOG.warn。
     *
     * @param config 数据集配置
     * @return ES mapping 字段列表（已去重）
     */
    static List<EsMappingProperty> buildProperties(CardDataSetConfig config) {
        List<EsMappingProperty> properties = new ArrayList<>(32);
        // This set is shared by all four sections. Set.add decides membership, so a later field
        // with a name already added is dropped rather than replacing the earlier one.
        Set<String> addedFields = new LinkedHashSet<>(32);

        // ---- 固定字段 ----
        addProperty(properties, addedFields, new EsMappingProperty("doc_id", EsDataType.KEYWORD));
        // The fixed columns are registered first, so no config-derived field can displace them.
        // Their names and types match FIXED_FIELDS, which isFixedFieldsConsistent checks against.
        addProperty(properties, addedFields, new EsMappingProperty("dataset_id", EsDataType.KEYWORD));
        addProperty(properties, addedFields, new EsMappingProperty("wbpage_id", EsDataType.KEYWORD));
        addProperty(properties, addedFields, new EsMappingProperty("wbcard_id", EsDataType.KEYWORD));
        addProperty(properties, addedFields, new EsMappingProperty("user_id", EsDataType.KEYWORD));
        addProperty(properties, addedFields, new EsMappingProperty("created_at", EsDataType.DATE));
        addProperty(properties, addedFields, new EsMappingProperty("expire_at", EsDataType.DATE));
        // row_seq 为数值序号，ES 用 integer 而非 date
        addProperty(properties, addedFields, new EsMappingProperty("row_seq", EsDataType.INTEGER));
        addProperty(properties, addedFields, new EsMappingProperty("locale", EsDataType.KEYWORD));
        addProperty(properties, addedFields, new EsMappingProperty("params_sig", EsDataType.KEYWORD));

        // ---- 维度字段 ----
        List<CardDataSetDimension> dimensionList = config.getDimensionList();
        // A null list adds nothing; the same is true for statistics and filter params below.
        if (dimensionList != null) {
            for (CardDataSetDimension dim : dimensionList) {
                addDimensionProperties(properties, addedFields, dim);
            }
        }

        // ---- 指标字段 ----
        List<CardDataSetStatistic> statisticList = config.getStatisticList();
        if (statisticList != null) {
            for (CardDataSetStatistic stat : statisticList) {
                // A statistic without a key produces no column.
                if (stat.getStatisticKey() == null) {
                    continue;
                }
                // The statistic's field type picks the column type, e.g. "number" becomes DOUBLE.
                EsDataType indDataType = fieldTypeToEsDataType(stat.getStatisticFieldType());
                addProperty(properties, addedFields,
                        new EsMappingProperty(
                                "ind_" + EsDataSetDocBuilder.sanitizeKey(stat.getStatisticKey()),
                                indDataType));
            }
        }

        // ---- 参数字段 ----
        List<CardDataSetFilterParam> filterParamList = config.getFilterParamList();
        if (filterParamList != null) {
            for (CardDataSetFilterParam param : filterParamList) {
                addFilterParamProperties(properties, addedFields, param);
            }
        }

        // The full property list is logged at info level on every build.
        LOG.info("EsDataSetMappingBuilder.buildProperties, propCount:{}, properties:{}", properties.size(), properties);
        return properties;
    }

    /**
     * 带去重的 property 添加。重复字段跳过并 LOG.warn。
     */
    private static void addProperty(List<EsMappingProperty> properties, Set<String> addedFields,
                                    EsMappingProperty property) {
        // Example: two statistics keyed "amt" both produce "ind_amt". The second call returns
        // false from add, so only one property is kept and a warning is logged.
        if (addedFields.add(property.getPropertyName())) {
            properties.add(property);
        } else {
            LOG.warn("EsDataSetMappingBuilder.buildProperties: duplicate field skipped: {}", property.getPropertyName());
        }
    }

    /**
     * 构建维度字段 mapping（含下钻展开字段）。
     */
    private static void addDimensionProperties(List<EsMappingProperty> properties, Set<String> addedFields,
                                               CardDataSetDimension dim) {
        // A dimension whose sanitized group key is null contributes nothing, not even its drill
        // columns.
        String groupKey = EsDataSetDocBuilder.sanitizeKey(dim.getGroupKey());
        if (groupKey == null) {
            return;
        }
        // 主列
        EsDataType dimDataType = fieldTypeToEsDataType(dim.getGroupFieldType());
        // The main column is "dim_" plus the sanitized group key, typed from the group field type.
        addProperty(properties, addedFields,
                new EsMappingProperty("dim_" + groupKey, dimDataType));

        // 下钻展开
        if (dim.isGroupIsDrilling()) {
            List<CardDataSetDrill> drillList = dim.getGroupDrillDicList();
            if (drillList != null && !drillList.isEmpty()) {
                // The last level is decided by list position, not by valid keys. If the final
                // drill has a null key, the one before it still gets its param_ column.
                int lastIdx = drillList.size() - 1;
                for (int i = 0; i < drillList.size(); i++) {
                    CardDataSetDrill drill = drillList.get(i);
                    String drillKey = EsDataSetDocBuilder.sanitizeKey(drill.getDrillKey());
                    if (drillKey == null) {
                        continue;
                    }
                    EsDataType drillDataType = fieldTypeToEsDataType(drill.getDrillType());
                    addProperty(properties, addedFields,
                            new EsMappingProperty("dim_" + drillKey, drillDataType));
                    // 非末级 drill 额外产出 param_{drillKey} 字段
                    if (i < lastIdx) {
                        // Example: drills a, b, c give dim_a, param_a, dim_b, param_b, dim_c. The
                        // last level never gets a param_ column. A drill key equal to the group
                        // key is dropped as a duplicate dim_ name.
                        addProperty(properties, addedFields,
                                new EsMappingProperty("param_" + drillKey, EsDataType.KEYWORD));
                    }
                }
            }
        }
    }

    /**
     * 构建参数字段 mapping：按业务类型选择对应子字段。
     * <ul>
     *   <li>date / number / string：_op + _start + _end</li>
     *   <li>basedata：_op + 主列</li>
     *   <li>adminorg：主列 + _includeChildren</li>
     *   <li>其他类型 / null：仅主列</li>
     * </ul>
     */
    private static void addFilterParamProperties(List<EsMappingProperty> properties, Set<String> addedFields,
                                                 CardDataSetFilterParam param) {
        // A parameter whose sanitized key is null produces no columns.
        String paramKey = EsDataSetDocBuilder.sanitizeKey(param.getParamKey());
        if (paramKey == null) {
            return;
        }
        WbFieldType fieldType = param.getParamFieldType();
        // A null field type gives a null type number, which falls through to the final branch
        // (main column only).
        String typeNumber = (fieldType != null) ? fieldType.getNumber() : null;
        // All three sub-columns are KEYWORD, even for date and number parameters, so their bounds
        // are stored and matched as strings.
        if ("date".equals(typeNumber) || "number".equals(typeNumber) || "string".equals(typeNumber)) {
            // 日期 / 数值 / 字符串比较类：3 个子字段
            addProperty(properties, addedFields,
                    new EsMappingProperty("param_" + paramKey + "_op", EsDataType.KEYWORD));
            addProperty(properties, addedFields,
                    new EsMappingProperty("param_" + paramKey + "_start", EsDataType.KEYWORD));
            addProperty(properties, addedFields,
                    new EsMappingProperty("param_" + paramKey + "_end", EsDataType.KEYWORD));
        } else if ("basedata".equals(typeNumber)) {
            // basedata：操作符 + 主列
            addProperty(properties, addedFields,
                    new EsMappingProperty("param_" + paramKey + "_op", EsDataType.KEYWORD));
            // basedata gets an operator column plus the main value column, and no range columns.
            addProperty(properties, addedFields,
                    new EsMappingProperty("param_" + paramKey, EsDataType.KEYWORD));
        } else if ("adminorg".equals(typeNumber)) {
            // 组织单选：2 个子字段
            addProperty(properties, addedFields,
                    new EsMappingProperty("param_" + paramKey, EsDataType.KEYWORD));
            // The includeChildren flag is the only BOOLEAN param_ column. The main column holds
            // the org value as KEYWORD.
            addProperty(properties, addedFields,
                    new EsMappingProperty("param_" + paramKey + "_includeChildren", EsDataType.BOOLEAN));
        } else {
            // 其他类型 / null：仅主列
            addProperty(properties, addedFields,
                    new EsMappingProperty("param_" + paramKey, EsDataType.KEYWORD));
        }
    }

    /**
     * 将 {@link WbFieldType} 映射为 {@link EsDataType}。
     *
     * @param fieldType 维度 / 指标字段类型
     * @return ES 字段类型
     */
    private static EsDataType fieldTypeToEsDataType(WbFieldType fieldType) {
        // A null type maps to KEYWORD.
        if (fieldType == null) {
            return EsDataType.KEYWORD;
        }
        String typeNumber = fieldType.getNumber();
        // Only "number" and "boolean" get their own types. Every other type number, including
        // "date", maps to KEYWORD.
        if ("number".equals(typeNumber)) {
            return EsDataType.DOUBLE;
        } else if ("boolean".equals(typeNumber)) {
            return EsDataType.BOOLEAN;
        }
        return EsDataType.KEYWORD;
    }
}
