/*
 * Turns a CardDataSetReq's filter parameters, drill selections and admin-org filters into two
 * parallel flat forms. The EsPropertyValue list is written into cache documents; the EsFilterField
 * list is a set of "=" conditions that find a document written from an equivalent request. Both
 * public entry points walk the same three sources in the same order with the same skip rules.
 * Typed parameters and drills go to the converter chosen by data type from SNAPSHOT_CONVERTERS,
 * while admin orgs are handled inline. Both end with the params_sig value from buildSigFromReq, so
 * a stored document is only hit by a request carrying the same set of parameter keys.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.query.es.EsDataType;
import kd.hr.hbp.business.service.query.es.EsPropertyValue;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetAdminOrgFilterBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDrillBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.converter.BasedataEsSnapshotConverter;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.converter.DateEsSnapshotConverter;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.converter.EsSnapshotParamConverter;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.converter.NumberEsSnapshotConverter;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.converter.OrgEsSnapshotConverter;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.converter.SingleValueEsSnapshotConverter;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.converter.StringEsSnapshotConverter;

/**
 * 请求参数 / AdminOrgFilter → ES PropertyValue / FilterField 快照构建工具（纯静态工具类）
 * <p>
 * 将请求中的参数、下钻与组织过滤转换为扁平 {@link EsPropertyValue}/{@link EsFilterField}，
 * 供缓存文档写入与精确匹配查询使用。
 * <p>
 * 设计约束：
 * <ul>
 *   <li>每条参数字段（param_）由 PropertyValue 和 FilterField 两套入口覆盖</li>
 *   <li>空值（null / 空字符串 / "null"）跳过</li>
 *   <li>组织过滤序列化为逗号拼接的排序 ID 串</li>
 *   <li>{@code params_sig} 由请求参数（paramsBOList/drillBOList/adminOrgFilterMap）的非空 key
 *       字典序拼接，{@code ;} 分隔；空集按 {@code PARAMS_SIG_NO_PARAMS} 固定值登记</li>
 * </ul>
 *
 */
public class QFilterSnapshotBuilder {

    private static final Log LOG = LogFactory.getLog(QFilterSnapshotBuilder.class);

    /**
     * 参数签名字段名。
     * <p>
     * 值为本次请求所携带参数 key 的字典序拼接串（无参时为固定常量）。
     */
    static final String PARAMS_SIG_FIELD = "params_sig";

    /**
     * 无参请求的 params_sig 值
     */
    static final String PARAMS_SIG_NO_PARAMS = "__no_params__";

    /**
     * 参数类型 → 缓存快照转换器路由表。
     */
    private static final Map<String, EsSnapshotParamConverter> SNAPSHOT_CONVERTERS;

    static {
        // One instance of each converter is created here and shared by every call through the
        // static map.
        DateEsSnapshotConverter dateConverter = new DateEsSnapshotConverter();
        NumberEsSnapshotConverter numberConverter = new NumberEsSnapshotConverter();
        StringEsSnapshotConverter stringConverter = new StringEsSnapshotConverter();
        BasedataEsSnapshotConverter basedataConverter = new BasedataEsSnapshotConverter();
        OrgEsSnapshotConverter orgConverter = new OrgEsSnapshotConverter();
        // One single-value converter instance serves both "enum" and "boolean".
        SingleValueEsSnapshotConverter singleValueConverter = new SingleValueEsSnapshotConverter();

        // Keys are matched exactly against the dataType strings of parameters and drill
        // dimensions. "adminorg" has no entry on purpose; any other missing type is logged and
        // skipped.
        Map<String, EsSnapshotParamConverter> map = new HashMap<>(8);
        map.put("date", dateConverter);
        map.put("number", numberConverter);
        map.put("string", stringConverter);
        map.put("basedata", basedataConverter);
        map.put("org", orgConverter);
        map.put("enum", singleValueConverter);
        map.put("boolean", singleValueConverter);
        // The map is wrapped unmodifiable so the routing table cannot change after class
        // initialization.
        SNAPSHOT_CONVERTERS = Collections.unmodifiableMap(map);
    }

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private QFilterSnapshotBuilder() {
    }

    // ==================== PropertyValue 入口（用于构建 ES 文档） ====================

    /**
     * 将上下文中的参数快照构建为 ES PropertyValue 列表。
     * <p>
     * 消费字段：
     * <ul>
     *   <li>{@code CardDataSetCacheCtx#getParamsBOList()} 普通参数（跳过 adminorg 类型，由 adminOrgFilterMap 处理）</li>
     *   <li>{@code CardDataSetCacheCtx#getDrillBOList()} 维度下钻</li>
     *   <li>{@link CardDataSetReq#getAdminOrgFilterMap()} 组织参数</li>
     * </ul>
     * 最后追加 params_sig 字段。
     */
    public static List<EsPropertyValue> buildParamPropertyValues(CardDataSetReq req) {
        // Output order is parameter fields, then drill fields, then org fields, then params_sig
        // last.
        List<EsPropertyValue> result = new ArrayList<>(16);
        // getCacheCtx() is dereferenced without a check, so both req and its cache context must be
        // non-null.
        List<DataConfigParamsVO> paramsBOList = req.getCacheCtx().getParamsBOList();
        if (paramsBOList != null) {
            for (DataConfigParamsVO paramsBO : paramsBOList) {
                // Null entries and entries without a name are skipped. buildSigFromReq applies the
                // same rule, so the names it lists agree with what is written here.
                if (paramsBO == null || paramsBO.getParamName() == null) {
                    continue;
                }
                // Example: a selection of [null, "", "null"] filters to empty, so the parameter
                // writes no fields and is left out of params_sig.
                List<Object> selected = filterEmptyValues(paramsBO.getSelectedValue());
                if (selected.isEmpty()) {
                    continue;
                }
                // Each parameter is wrapped separately so one failing converter does not drop the
                // rest; only the exception message is logged. buildSigFromReq does not consult
                // converters, so the name still appears in params_sig.
                try {
                    addPropertyValues(result, paramsBO, selected);
                } catch (Exception e) {
                    LOG.warn("QFilterSnapshotBuilder.buildParamPropertyValues skip paramName:{}, cause:{}",
                            paramsBO.getParamName(), e.getMessage());
                }
            }
        }
        List<CardDataSetDrillBO> drillBOList = req.getCacheCtx().getDrillBOList();
        if (drillBOList != null) {
            for (CardDataSetDrillBO drillBO : drillBOList) {
                if (drillBO == null || drillBO.getDimension() == null) {
                    continue;
                }
                try {
                    // Drill entries with a null dimension are skipped before this call. The
                    // converter chosen by the dimension's data type writes the drill value.
                    addDrillPropertyValue(result, drillBO);
                } catch (Exception e) {
                    LOG.warn("QFilterSnapshotBuilder.buildParamPropertyValues drill skip key:{}, cause:{}",
                            drillBO.getDimension().getKey(), e.getMessage());
                }
            }
        }
        Map<String, CardDataSetAdminOrgFilterBO> adminOrgFilterMap = req.getAdminOrgFilterMap();
        if (adminOrgFilterMap != null) {
            for (Map.Entry<String, CardDataSetAdminOrgFilterBO> entry : adminOrgFilterMap.entrySet()) {
                // The map key is sanitized to build the field name, but params_sig uses the raw
                // key.
                String key = EsDataSetDocBuilder.sanitizeKey(entry.getKey());
                CardDataSetAdminOrgFilterBO orgFilter = entry.getValue();
                // A null filter writes nothing. buildSigFromReq also ignores entries with a null
                // value, so both stay in step.
                if (orgFilter == null) {
                    continue;
                }
                String idsStr = buildSortedOrgIdStr(orgFilter);
                // Example: IDs [30, 10, 20] with includeChildren true store "10,20,30" and true.
                result.add(new EsPropertyValue("param_" + key, EsDataType.KEYWORD, idsStr));
                result.add(new EsPropertyValue("param_" + key + "_includeChildren",
                        EsDataType.BOOLEAN, orgFilter.isIncludeChildren()));
            }
        }
        // 当次请求参数签名：无论是否带参，均登记 PropertyValue
        result.add(new EsPropertyValue(PARAMS_SIG_FIELD, EsDataType.KEYWORD, buildSigFromReq(req)));
        return result;
    }

    // ==================== FilterField 入口（用于精确命中查询） ====================

    /**
     * 将上下文中的参数快照构建为 ES FilterField 列表。
     * <p>
     * 消费字段：
     * <ul>
     *   <li>{@code CardDataSetCacheCtx#getParamsBOList()} 普通参数（跳过 adminorg 类型）</li>
     *   <li>{@code CardDataSetCacheCtx#getDrillBOList()} 维度下钻</li>
     *   <li>{@link CardDataSetReq#getAdminOrgFilterMap()} 组织参数</li>
     * </ul>
     * 最后追加 params_sig 条件。
     */
    public static List<EsFilterField> buildParamFilterFields(CardDataSetReq req) {
        // Mirrors buildParamPropertyValues step for step, except that a failing converter throws
        // here, so no cached document is matched without that condition. Any change to the skip
        // rules or field names must be made in both places, or written documents stop matching
        // the queries.
        List<EsFilterField> result = new ArrayList<>(16);
        List<DataConfigParamsVO> paramsBOList = req.getCacheCtx().getParamsBOList();
        if (paramsBOList != null) {
            for (DataConfigParamsVO paramsBO : paramsBOList) {
                if (paramsBO == null || paramsBO.getParamName() == null) {
                    continue;
                }
                // The same emptiness filter as the write path, so the same parameters produce
                // conditions here.
                List<Object> selected = filterEmptyValues(paramsBO.getSelectedValue());
                if (selected.isEmpty()) {
                    continue;
                }
                try {
                    addFilterFields(result, paramsBO, selected);
                } catch (Exception e) {
                    LOG.warn("QFilterSnapshotBuilder.buildParamFilterFields fail paramName:{}, cause:{}",
                            paramsBO.getParamName(), e.getMessage());
                    throw e;
                }
            }
        }
        List<CardDataSetDrillBO> drillBOList = req.getCacheCtx().getDrillBOList();
        if (drillBOList != null) {
            for (CardDataSetDrillBO drillBO : drillBOList) {
                if (drillBO == null || drillBO.getDimension() == null) {
                    continue;
                }
                try {
                    addDrillFilterField(result, drillBO);
                } catch (Exception e) {
                    LOG.warn("QFilterSnapshotBuilder.buildParamFilterFields drill fail key:{}, cause:{}",
                            drillBO.getDimension().getKey(), e.getMessage());
                    throw e;
                }
            }
        }
        Map<String, CardDataSetAdminOrgFilterBO> adminOrgFilterMap = req.getAdminOrgFilterMap();
        if (adminOrgFilterMap != null) {
            for (Map.Entry<String, CardDataSetAdminOrgFilterBO> entry : adminOrgFilterMap.entrySet()) {
                String key = EsDataSetDocBuilder.sanitizeKey(entry.getKey());
                CardDataSetAdminOrgFilterBO orgFilter = entry.getValue();
                if (orgFilter == null) {
                    continue;
                }
                String idsStr = buildSortedOrgIdStr(orgFilter);
                // Equality on the joined ID string needs exactly the form that was stored, which
                // is why the IDs are sorted before joining.
                result.add(new EsFilterField(null, "param_" + key,
                        "=", new Object[]{idsStr}));
                // The includeChildren flag must also match, so the same orgs with a different flag
                // do not hit.
                result.add(new EsFilterField(null, "param_" + key + "_includeChildren",
                        "=", new Object[]{orgFilter.isIncludeChildren()}));
            }
        }
        // 当次请求参数签名（无论是否带参）：精确匹配同一签名的缓存文档
        result.add(new EsFilterField(null, PARAMS_SIG_FIELD,
                "=", new Object[]{buildSigFromReq(req)}));
        return result;
    }

    // ==================== 内部：params_sig 计算（TreeMap 排序去重） ====================

    /**
     * 从 CardDataSetReq 计算 params_sig：TreeMap 字典序收集非空 key（不做 sanitize）后拼接。
     * <p>
     * 判定维度：
     * <ul>
     *   <li>{@code CardDataSetCacheCtx#getParamsBOList()} 中 paramName 非空且有非空选中值的参数</li>
     *   <li>{@code CardDataSetCacheCtx#getDrillBOList()} 的非空 dimension.key</li>
     *   <li>{@link CardDataSetReq#getAdminOrgFilterMap()} 中 key 与 value 均非空的条目</li>
     * </ul>
     *
     * @param req 请求对象
     * @return 签名串（非空 key 字典序 ';' 分隔；空集返回 {@link #PARAMS_SIG_NO_PARAMS}）
     */
    private static String buildSigFromReq(CardDataSetReq req) {
        // The TreeMap is used as a sorted set (values are always null). Duplicates collapse, so a
        // parameter and a drill with the same key appear once.
        TreeMap<String, Void> keySet = new TreeMap<>();
        List<DataConfigParamsVO> paramsBOList = req.getCacheCtx().getParamsBOList();
        if (paramsBOList != null) {
            for (DataConfigParamsVO paramsBO : paramsBOList) {
                // Parameters of type adminorg pass this check and are counted in the signature
                // even though the converter dispatch skips them.
                if (paramsBO != null && paramsBO.getParamName() != null
                        && !filterEmptyValues(paramsBO.getSelectedValue()).isEmpty()) {
                    keySet.put(paramsBO.getParamName(), null);
                }
            }
        }
        List<CardDataSetDrillBO> drillBOList = req.getCacheCtx().getDrillBOList();
        if (drillBOList != null) {
            for (CardDataSetDrillBO drillBO : drillBOList) {
                // A drill is counted only when its dimension key is non-null.
                if (drillBO != null && drillBO.getDimension() != null && drillBO.getDimension().getKey() != null) {
                    keySet.put(drillBO.getDimension().getKey(), null);
                }
            }
        }
        Map<String, CardDataSetAdminOrgFilterBO> adminOrgFilterMap = req.getAdminOrgFilterMap();
        if (adminOrgFilterMap != null) {
            for (Map.Entry<String, CardDataSetAdminOrgFilterBO> entry : adminOrgFilterMap.entrySet()) {
                // An org entry needs both a non-null key and a non-null value to be counted.
                if (entry.getKey() != null && entry.getValue() != null) {
                    keySet.put(entry.getKey(), null);
                }
            }
        }
        // With no keys, the fixed marker is used, so requests without parameters still write and
        // match a definite value.
        if (keySet.isEmpty()) {
            return PARAMS_SIG_NO_PARAMS;
        }
        // Example: keys "region", "age", "dept" give "age;dept;region". Order does not depend on
        // the order keys arrived in.
        StringBuilder sb = new StringBuilder();
        for (String k : keySet.keySet()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(k);
        }
        return sb.toString();
    }

    // ==================== 内部：PropertyValue 按参数类型分派到各转换器填充 ====================

    /**
     * 按参数类型分派给对应的快照转换器。
     */
    private static void addPropertyValues(List<EsPropertyValue> result, DataConfigParamsVO paramsBO,
                                           List<Object> selected) {
        // A null dataType is allowed; HashMap.get(null) returns null here, so it ends in the
        // unknown-type warning.
        String dataType = paramsBO.getDataType();
        if ("adminorg".equals(dataType)) {
            // adminorg 由 adminOrgFilterMap 单独处理
            return;
        }
        EsSnapshotParamConverter converter = SNAPSHOT_CONVERTERS.get(dataType);
        if (converter == null) {
            LOG.warn("QFilterSnapshotBuilder.addPropertyValues unknown dataType:{}, paramName:{}",
                    dataType, paramsBO.getParamName());
            return;
        }
        // The converter appends this parameter's fields straight into the shared result list.
        converter.appendPropertyValues(result, paramsBO, selected);
    }

    // ==================== 内部：FilterField 按参数类型分派到各转换器填充 ====================

    /**
     * 按参数类型分派给对应的快照转换器。
     */
    private static void addFilterFields(List<EsFilterField> result, DataConfigParamsVO paramsBO,
                                         List<Object> selected) {
        String dataType = paramsBO.getDataType();
        if ("adminorg".equals(dataType)) {
            return;
        }
        EsSnapshotParamConverter converter = SNAPSHOT_CONVERTERS.get(dataType);
        if (converter == null) {
            LOG.warn("QFilterSnapshotBuilder.addFilterFields unknown dataType:{}, paramName:{}",
                    dataType, paramsBO.getParamName());
            return;
        }
        // The converter appends this parameter's "=" conditions to the shared result list.
        converter.appendFilterFields(result, paramsBO, selected);
    }

    /**
     * 根据维度数据类型委托至对应转换器写入下钻参数。
     */
    private static void addDrillPropertyValue(List<EsPropertyValue> result, CardDataSetDrillBO drillBO) {
        // Drills have no adminorg special case; any type without a converter is only logged and
        // skipped.
        String dataType = drillBO.getDimension().getDataType();
        EsSnapshotParamConverter converter = SNAPSHOT_CONVERTERS.get(dataType);
        if (converter != null) {
            converter.appendDrillPropertyValue(result, drillBO);
        } else {
            LOG.warn("QFilterSnapshotBuilder.addDrillPropertyValue unknown dataType:{}, key:{}",
                    dataType, drillBO.getDimension().getKey());
        }
    }

    /**
     * Query-side twin of addDrillPropertyValue, dispatching on the same dimension data type.
     */
    private static void addDrillFilterField(List<EsFilterField> result, CardDataSetDrillBO drillBO) {
        String dataType = drillBO.getDimension().getDataType();
        EsSnapshotParamConverter converter = SNAPSHOT_CONVERTERS.get(dataType);
        if (converter != null) {
            converter.appendDrillFilterField(result, drillBO);
        } else {
            LOG.warn("QFilterSnapshotBuilder.addDrillFilterField unknown dataType:{}, key:{}",
                    dataType, drillBO.getDimension().getKey());
        }
    }

    // ==================== 内部：工具 ====================

    /**
     * 过滤空值（null / 空字符串 / "null" 字面量）。
     */
    private static List<Object> filterEmptyValues(List<Object> values) {
        // A null list becomes an immutable empty list; callers only read and size-check it.
        if (values == null) {
            return Collections.emptyList();
        }
        List<Object> filtered = new ArrayList<>(values.size());
        for (Object v : values) {
            if (v == null) {
                continue;
            }
            // Values are judged by toString(), so 0 and false are kept while the literal text
            // "null" is dropped.
            String str = v.toString();
            if (str.isEmpty() || "null".equals(str)) {
                continue;
            }
            filtered.add(v);
        }
        return filtered;
    }

    /**
     * 构建排序后的组织 ID 逗号拼接串（保证 {2,1} 与 {1,2} 产生相同结果）。
     */
    private static String buildSortedOrgIdStr(CardDataSetAdminOrgFilterBO orgFilter) {
        List<Long> orgIdList = orgFilter.getAdminOrgIdList();
        if (orgIdList == null || orgIdList.isEmpty()) {
            // No IDs give an empty string, which is still written and matched as a value.
            return "";
        }
        // Sorting a copy leaves the BO's own list unchanged. Duplicates are kept: [2, 2, 1] gives
        // "1,2,2", which differs from [1, 2].
        List<Long> sortedIds = new ArrayList<>(orgIdList);
        Collections.sort(sortedIds);
        return sortedIds.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
