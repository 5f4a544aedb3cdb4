/*
 * Converts between a card data-set result and search-index documents, one document per body row.
 * buildBatchValues puts fixed context fields, a dim_ or ind_ column for each head entry, and the
 * shared filter snapshot into each row's document. restoreFromHits walks the hits in order and
 * rebuilds each row by looking up the same column names, derived from the request's head list.
 * Both directions use sanitizeKey and the same dataType checks, so names and value encodings agree
 * as long as write and read use the same keys and types. Base-data objects among base-data style
 * dimension values are stored as JSON strings; plain strings are stored and read back unchanged.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.query.es.EsBatchValue;
import kd.hr.hbp.business.service.query.es.EsDataType;
import kd.hr.hbp.business.service.query.es.EsPropertyValue;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetBaseData;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;

/**
 * ES 缓存文档构建器。
 * 负责将 CardDataSetResult（body 二维数组）拆分为多个 EsBatchValue（每行一个 ES Doc），
 * 并在读缓存时将 ES Doc 列表还原为 CardDataSetResult。
 *
 * 字段命名约定：
 *   - 基础字段：doc_id, dataset_id, wbpage_id, wbcard_id, user_id, created_at, expire_at, row_seq, locale, ds_total
 *   - QFilter 参数快照（由 QFilterSnapshotBuilder 产出）
 *   - 维度字段：dim_{key}（key 中的 "." 替换为 "__"）
 *   - 指标字段：ind_{key}
 *   - 过期时间：expire_at（Date 类型，epoch ms，用于查询过滤）
 *   - 整型用 ds_total（CardDataSetResult.total 对应字段）
 *
 * 维度和指标 key 规范：ES DSL 字段名以 "." 分隔路径，原始 key 含 "." 会被误解析为嵌套路径，
 * 因此写入/查询时需将 "." 替换为 "__"。
 */
public class EsDataSetDocBuilder {

    private static final Log LOG = LogFactory.getLog(EsDataSetDocBuilder.class);

    /** key 分隔符替换：将原始 . 替换为 __（存储和查询时统一使用） */
    private static final String KEY_DOT_REPLACEMENT = "__";

    /** 维度字段前缀 */
    static final String DIM_PREFIX = "dim_";
    /** 指标字段前缀 */
    static final String IND_PREFIX = "ind_";

    /**
     * The class holds only static methods; the private constructor blocks instantiation.
     */
    private EsDataSetDocBuilder() {
    }

    /**
     * 将字段名 key 中的 "." 替换为 "__"，用于 ES DSL 安全访问。
     *
     * @param key 原始维度/指标 key，如 "dept.name"
     * @return 安全的 ES 字段名，如 "dept__name"
     */
    public static String sanitizeKey(String key) {
        // A null key comes back as null, so when it is concatenated the field name becomes
        // "dim_null" or "ind_null".
        if (key == null) {
            return null;
        }
        // Every dot is replaced, e.g. "dept.org.name" becomes "dept__org__name".
        return key.replace(".", KEY_DOT_REPLACEMENT);
    }

    /**
     * 将 CardDataSetResult（含 N 行 body）拆分为 EsBatchValue 列表（每行一个 Doc）。
     * 每个 Doc 包含：基础字段 + 维度字段 + 指标字段 + QFilter 参数快照。
     *
     * @param cardDataSetId 大屏ID（dataset_id）
     * @param userId        用户ID（user_id）
     * @param pageId        缓存上下文 wbpage_id
     * @param cardId        缓存上下文 wbcard_id
     * @param locale        语言（locale）
     * @param req           原始请求（用于提取参数快照）
     * @param result        已查询完成的大屏数据结果
     * @param ttlMillis     缓存有效毫秒数
     * @return EsBatchValue 数组
     */
    public static EsBatchValue[] buildBatchValues(String cardDataSetId, String userId, String pageId,
                                                   String cardId, String locale, CardDataSetReq req,
                                                   CardDataSetResult result, long ttlMillis) {

        List<List<Object>> dataBodyList = result.getDataBodyList();
        List<Object> dataHeadList = result.getDataHeadList();
        // One timestamp serves the whole batch: every document shares created_at, expire_at and
        // the time suffix of doc_id. Example: now 1,000 and a TTL of 86,400,000 give expire_at
        // 86,401,000.
        long now = System.currentTimeMillis();
        long expireAt = now + ttlMillis;

        // 预构建 QFilter 参数快照字段（所有 Doc 共用同一份）
        List<EsPropertyValue> paramSnapshot = QFilterSnapshotBuilder.buildParamPropertyValues(req);

        List<EsBatchValue> batchValues = new ArrayList<>(dataBodyList.size());

        for (int rowIdx = 0; rowIdx < dataBodyList.size(); rowIdx++) {
            List<Object> row = dataBodyList.get(rowIdx);
            List<EsPropertyValue> propValues = new ArrayList<>(dataHeadList.size() + paramSnapshot.size() + 8);

            // 基础字段：dataset_id, wbpage_id, wbcard_id, user_id, created_at, expire_at, row_seq, locale, ds_total
            propValues.add(new EsPropertyValue("dataset_id", EsDataType.KEYWORD, cardDataSetId));
            propValues.add(new EsPropertyValue("wbpage_id", EsDataType.KEYWORD, pageId));
            propValues.add(new EsPropertyValue("wbcard_id", EsDataType.KEYWORD, cardId));
            propValues.add(new EsPropertyValue("user_id", EsDataType.KEYWORD, userId));
            propValues.add(new EsPropertyValue("created_at", EsDataType.DATE, now));
            propValues.add(new EsPropertyValue("expire_at", EsDataType.DATE, expireAt));
            // The 0-based body index that queryCache sorts on.
            propValues.add(new EsPropertyValue("row_seq", EsDataType.INTEGER, rowIdx));
            propValues.add(new EsPropertyValue("locale", EsDataType.KEYWORD, locale));
            // ds_total 对应 CardDataSetResult.total 字段
            propValues.add(new EsPropertyValue("ds_total", EsDataType.INTEGER, result.getTotal()));

            // 维度字段与指标字段（由 head 绑定对应列）
            for (int colIdx = 0; colIdx < dataHeadList.size(); colIdx++) {
                Object head = dataHeadList.get(colIdx);
                // A null row, or one shorter than the head list, yields null for the missing
                // columns instead of an index error.
                Object cellValue = (row != null && colIdx < row.size()) ? row.get(colIdx) : null;
                // Head entries that are neither dimensions nor statistics get no field, and
                // restoreFromHits skips them as well, so they never appear in restored rows.
                if (head instanceof CardDataSetDimensionBO) {
                    CardDataSetDimensionBO dim = (CardDataSetDimensionBO) head;
                    EsDataType esDataType = toEsDataType(dim.getDataType());
                    // key 中的 "." 替换为 "__"，防止 ES DSL 路径解析错误；BaseData 类维度值序列化为 JSON
                    propValues.add(new EsPropertyValue(DIM_PREFIX + sanitizeKey(dim.getKey()), esDataType,
                            toEsValue(cellValue, dim.getDataType())));
                } else if (head instanceof CardDataSetStatisticBO) {
                    CardDataSetStatisticBO stat = (CardDataSetStatisticBO) head;
                    EsDataType indDataType = toEsDataType(stat.getDataType());
                    // Statistic cells are stored as they are; only dimension values go through
                    // toEsValue.
                    propValues.add(new EsPropertyValue(IND_PREFIX + sanitizeKey(stat.getKey()), indDataType, cellValue));
                }
            }

            // QFilter 参数快照，加入每个 Doc 保证每行均可过滤
            propValues.addAll(paramSnapshot);

            // doc_id 由 datasetId + userId + cardId + rowIdx + now_mills 组成
            String docId = cardDataSetId + "_" + userId + "_" + cardId + "_" + rowIdx + "_" + now;
            // Inserting at index 0 puts doc_id first, and the same id becomes the batch entry's
            // document id. Example: "ds1", user "100", card "c1", row 2, now 5000 give
            // "ds1_100_c1_2_5000"; two cards of one data set written in the same millisecond keep
            // their own documents.
            propValues.add(0, new EsPropertyValue("doc_id", EsDataType.KEYWORD, docId));

            batchValues.add(new EsBatchValue(docId, propValues.toArray(new EsPropertyValue[0])));
        }

        LOG.info("EsDataSetDocBuilder.buildBatchValues, cardDataSetId:{}, docCount:{}", cardDataSetId, batchValues.size());
        return batchValues.toArray(new EsBatchValue[0]);
    }

    /**
     * 将 ES 查询结果（多条 Hit，每条对应一行 body）还原为 CardDataSetResult。
     * 按 CardDataSetResult(req) 产生的 dataHeadList 顺序重建每行 body。
     *
     * @param hits ES 查询返回的 Hit 列表（每条是字段 Map），不能为空
     * @param req  原始请求（用于重建 dataHeadList / dataBodyList 结构）
     * @return 还原后的 CardDataSetResult
     */
    public static CardDataSetResult restoreFromHits(List<Map<String, Object>> hits, CardDataSetReq req) {
        // The heads come from a new CardDataSetResult built from req, so restoring depends on the
        // request listing the same dimension and statistic keys, with the same data types, as the
        // request that wrote the cache.
        CardDataSetResult result = new CardDataSetResult(req);
        List<Object> dataHeadList = result.getDataHeadList();

        List<List<Object>> dataBodyList = new ArrayList<>(hits.size());
        for (Map<String, Object> hit : hits) {
            List<Object> row = new ArrayList<>(dataHeadList.size());
            for (Object head : dataHeadList) {
                if (head instanceof CardDataSetDimensionBO) {
                    CardDataSetDimensionBO dim = (CardDataSetDimensionBO) head;
                    // A field missing from the hit map gives null, so a missing column becomes a
                    // null cell.
                    Object rawVal = hit.get(DIM_PREFIX + sanitizeKey(dim.getKey()));
                    row.add(fromEsValue(rawVal, dim.getDataType()));
                } else if (head instanceof CardDataSetStatisticBO) {
                    CardDataSetStatisticBO ind = (CardDataSetStatisticBO) head;
                    row.add(hit.get(IND_PREFIX + sanitizeKey(ind.getKey())));
                }
            }
            dataBodyList.add(row);
        }
        result.setDataBodyList(dataBodyList);

        // 从第一条 hit 获取 ds_total（所有记录 ds_total 相同），取不到时用命中条数
        int total = hits.size();
        // hits.get(0) needs a non-empty list; queryCache returns before calling this when there
        // are no hits. Example: 3 hits carrying ds_total 250 give a total of 250; if ds_total is
        // not a number, the total is 3.
        Object dsTotalVal = hits.get(0).get("ds_total");
        if (dsTotalVal instanceof Number) {
            total = ((Number) dsTotalVal).intValue();
        }
        result.setTotal(total);

        LOG.info("EsDataSetDocBuilder.restoreFromHits, dataHeadList:{}", dataHeadList);
        LOG.info("EsDataSetDocBuilder.restoreFromHits, rowCount:{}", hits.size());
        return result;
    }

    // ==================== 工具方法 ====================

    /**
     * 将业务值转换为 ES 可存储的值。
     * BaseData 类型的维度值用 fastjson 序列化为 JSON 字符串。
     *
     * @param value      业务值（可能是 CardDataSetBaseData）
     * @param dataType   BO 的 dataType 字段（"basedata" 等 BaseData 类型需 JSON 序列化）
     * @return ES 可存储对象
     */
    static Object toEsValue(Object value, String dataType) {
        // Both checks must pass. A CardDataSetBaseData under "basedata", "adminorg" or "org"
        // becomes a JSON string, while a plain String under "basedata" is stored unchanged.
        if (isBasedataType(dataType) && value instanceof CardDataSetBaseData) {
            return JSON.toJSONString(value);
        }
        return value;
    }

    /**
     * 从 ES 原始值还原为业务值。
     * BaseData 字段从 JSON 字符串反序列化为 CardDataSetBaseData，空字符串还原为 null。
     *
     * @param rawVal    hit 中取出的原始值
     * @param dataType  BO 的 dataType 字段（"basedata" 等 BaseData 类型需 JSON 反序列化）
     * @return 还原后的业务值
     */
    static Object fromEsValue(Object rawVal, String dataType) {
        // Only strings holding a JSON object are parsed, and an empty string becomes null; any
        // other value, including a plain string that toEsValue stored unchanged, is returned as it is.
        if (isBasedataType(dataType) && rawVal instanceof String) {
            String json = (String) rawVal;
            if (json.isEmpty()) {
                return null;
            }
            return JSON.isValidObject(json) ? JSON.parseObject(json, CardDataSetBaseData.class) : json;
        }
        return rawVal;
    }

    /**
     * 判断 dataType 是否为需 JSON 存储的 BaseData 类型。
     *
     * @param dataType 字段类型标识
     * @return true（需 JSON 序列化/反序列化）
     */
    private static boolean isBasedataType(String dataType) {
        // The same three types map to KEYWORD in toEsDataType, which matches their being stored as
        // JSON strings.
        return "basedata".equals(dataType)
                || "adminorg".equals(dataType)
                || "org".equals(dataType);
    }

    /**
     * 将维度/指标的 dataType 字段值转为 EsDataType。
     */
    static EsDataType toEsDataType(String dataType) {
        // Null, unknown and all listed text-like types map to KEYWORD; only "number" becomes
        // DOUBLE and "boolean" becomes BOOLEAN, so "date" values are stored as keywords.
        if (dataType == null) {
            return EsDataType.KEYWORD;
        }
        switch (dataType) {
            case "number":
                return EsDataType.DOUBLE;
            case "boolean":
                return EsDataType.BOOLEAN;
            case "string":
            case "basedata":
            case "date":
            case "adminorg":
            case "org":
            default:
                return EsDataType.KEYWORD;
        }
    }
}
