/*
 * Caches workbench card data-set results in a search index named after the data-set id, so a later
 * request with the same user, page, card, locale and filter snapshot can be answered from the
 * index. A caller first calls queryCache; a null return means a miss, and the caller then computes
 * the result and passes it to writeCacheAsync. The write captures user, locale, page, card, trace
 * id and TTL on the calling thread. A worker thread then takes a non-blocking distributed lock,
 * deletes matching earlier documents and batch-saves one document per row built by
 * EsDataSetDocBuilder. Query and delete both build their filters in buildBaseFilters, so a write
 * replaces exactly the documents a read with the same keys would match.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dlock.DLock;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.ext.hr.thread.IHRUnifiedTaskType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.query.es.EsBatchValue;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.business.service.query.es.storage.EsResultVo;
import kd.hr.hbp.business.service.query.es.storage.EsStorage;
import kd.hr.hbp.business.service.query.es.storage.EsStorageFactory;
import kd.hr.hbp.business.service.query.es.storage.SortField;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbBaseConfigServiceHelper;
import kd.hrmp.hrobs.common.thread.HrobsThreadTaskTypeEnum;

/**
 * 维度化大屏 ES 缓存服务（统一接入类）。
 * 职责：
 *   1. 查缓存（queryCache）：检索 ES，命中则返回 CardDataSetResult；未命中返回 null
 *   2. 写缓存（writeCacheAsync）：异步写入 ES，写前先删除旧数据，加分布式锁防并发冲突
 *   3. 索引检查（isIndexExist）：判断缓存索引是否存在
 *
 * 并发安全：同 cardDataSetId + userId + pageId + cardId 的写入加分布式锁，
 *           获取锁失败时跳过本次写入。
 *
 * 失败隔离：writeCacheAsync 在异步任务中执行，异常只记录日志，不阻塞主流程。
 */
public class EsDataSetCacheService {

    private static final Log LOG = LogFactory.getLog(EsDataSetCacheService.class);

    // ES 索引配置
    public static final String INDEX_PREFIX = "hrobs_ds_cache_";
    /**
     * Region passed to EsStorageFactory.getStorage by every method here; index names are
     * INDEX_PREFIX plus the data-set id, e.g. "ds1" gives "hrobs_ds_cache_ds1".
     */
    public static final String ES_REGION = "hr";
    /**
     * Document type used by batchSave when the new rows are written.
     */
    public static final String ES_TYPE = "t_data";
    /**
     * Filter field for the language; both the stored value and the filter value are the request
     * language's toString.
     */
    public static final String LOCALE_FIELD = "locale";

    // 分布式锁 key 前缀，格式：hrobs_ds_cache_write:{cardDataSetId}:{userId}:{pageId}:{cardId}
    private static final String LOCK_KEY_PREFIX = "hrobs_ds_cache_write";

    /**
     * 判断指定大屏是否已有 ES 缓存索引。
     *
     * @param cardDataSetId 大屏ID
     * @return true=索引存在；false=索引不存在或检查异常
     */
    public boolean isIndexExist(String cardDataSetId) {
        try {
            EsStorage esStorage = EsStorageFactory.getStorage(ES_REGION);
            String indexName = INDEX_PREFIX + cardDataSetId;
            Boolean exist = esStorage.isIndexExist(indexName);
            // Boolean.TRUE.equals turns a null answer from the storage layer into false instead of
            // failing on unboxing.
            return Boolean.TRUE.equals(exist);
        } catch (Exception e) {
            LOG.error(String.format("EsDataSetCacheService.isIndexExist error, cardDataSetId:%s", cardDataSetId), e);
            // 异常时按索引不存在处理
            return false;
        }
    }

    /**
     * Step 1：查缓存。
     * 构造过滤条件（含 expire_at 过期过滤），在 ES 中检索命中数据。
     * 命中则还原 CardDataSetResult 返回；未命中返回 null。
     *
     * @param cardDataSetId 大屏ID（索引后缀）
     * @param req           请求对象（带维度/指标/过滤参数）
     * @return 命中时返回结果；未命中返回 null
     */
    public CardDataSetResult queryCache(String cardDataSetId, CardDataSetReq req) {
        EsStorage esStorage = EsStorageFactory.getStorage(ES_REGION);
        String indexName = INDEX_PREFIX + cardDataSetId;

        // 1. 构建查询过滤条件（含 expire_at 过期过滤）
        List<EsFilterField> filters = buildQueryFilters(req);
        // Sorting on row_seq, the body row index the builder stores, lets restoreFromHits rebuild
        // the rows in their stored order.
        SortField[] sortFields = new SortField[]{new SortField("row_seq", true)};
        // Fetches only ds_total plus the requested dim_ and ind_ columns, which are the only
        // fields restoreFromHits reads.
        String[] selectFields = buildSelectFields(req);

        // 2. 查 ES，按 row_seq 排序，最多取 10000 条
        EsResultVo esResult = esStorage.query(indexName, null, selectFields, filters,
                sortFields, false, 0, 10000);

        // 3. 未命中判断
        List<Map<String, Object>> hits = esResult.getResultData();
        // A null or empty hit list counts as a miss; restoreFromHits reads hits.get(0), so it must
        // never receive an empty list.
        if (hits == null || hits.isEmpty()) {
            return null;
        }

        // 4. 命中，还原 CardDataSetResult
        LOG.info("EsDataSetCacheService.queryCache hit, cardDataSetId:{}, hitCount:{}",
                cardDataSetId, hits.size());
        return EsDataSetDocBuilder.restoreFromHits(hits, req);
    }

    /**
     * Step 2：异步写缓存。
     * 提交异步任务写入 ES：先删除该用户+缓存上下文+QFilter快照的旧缓存数据，
     * 再批量插入新缓存（含 expire_at 字段）。
     *
     * 异常处理：异常只写日志，不影响主流程返回结果。
     *
     * @param cardDataSetId     大屏ID
     * @param req               请求对象（同 queryCache 中的 req）
     * @param result            已查询完成的大屏数据结果
     */
    public void writeCacheAsync(String cardDataSetId, CardDataSetReq req,
                                                   CardDataSetResult result) {
        // result 为空或 dataBodyList 为空，跳过写缓存
        if (result == null || result.getDataBodyList() == null || result.getDataBodyList().isEmpty()) {
            // An empty result writes nothing, so a later queryCache for the same request keeps
            // missing until a non-empty result is written.
            LOG.info("EsDataSetCacheService.writeCacheAsync skip, result empty, cardDataSetId:{}",
                    cardDataSetId);
            return;
        }
        // These lookups run on the calling thread; the task below sees only the captured values
        // and the contexts handed to the executor.
        RequestContext requestContext = RequestContext.get();
        OperationContext operationContext = OperationContext.get();
        // 在提交异步任务前，捕获当前请求上下文中的关键参数，用于异步线程中的 ES 操作和日志追踪
        String userId = String.valueOf(requestContext.getCurrUserId());
        // The stored locale must equal the one queryCache later filters on, which also comes from
        // getLang().toString().
        String locale = requestContext.getLang().toString();

        // 从 req 中提取 pageId、cardId 传给异步线程
        String pageId = extractPageId(req);
        String cardId = extractCardId(req);
        String traceId = requestContext.getTraceId();

        // 从基础设置中读取缓存 TTL，默认 24 小时（86400 秒），转换为毫秒传给异步线程
        long ttlMillis = loadTtlMillis();

        // 获取缓存写操作的异步任务类型
        IHRUnifiedTaskType taskType = HrobsThreadTaskTypeEnum.CARDDATASET_ES_CACHE_WRITE_TASKTYPE.getTaskType();
        // 提交异步任务，同时传入 RequestContext/OperationContext
        HRThreadExecutorService.execute(() -> {
            // The lambda holds references to req and result, not copies, so their contents are
            // read when the task runs, not when it is submitted.
            try {
                LOG.info("EsDataSetCacheService.writeCacheAsync start, cardDataSetId:{}, traceid:{}",
                        cardDataSetId, traceId);
                doWriteCache(cardDataSetId, userId, pageId, cardId, locale, traceId, req, result, ttlMillis);
            } catch (Exception e) {
                // 写缓存失败不影响主流程，只记录日志
                LOG.error(String.format("EsDataSetCacheService.writeCacheAsync doWriteCache error, cardDataSetId:%s", cardDataSetId), e);
            }
        }, taskType, requestContext, operationContext);
    }

    /**
     * 实际写缓存逻辑（在异步任务中执行）。
     * 使用分布式锁使同上下文串行写入。
     * 写前删除旧数据，再批量插入新数据（含 expire_at 字段）。
     */
    protected void doWriteCache(String cardDataSetId, String userId, String pageId, String cardId,
                                String locale, String traceId, CardDataSetReq req, CardDataSetResult result, long ttlMillis) {
        // 锁 key 由 大屏ID + userId + pageId + cardId 组成
        String lockKey = buildLockKey(cardDataSetId, userId, pageId, cardId);
        // try-with-resources closes the lock when the block ends, including the early return and
        // any exception from the delete or the save.
        try (DLock dLock = DLock.create(lockKey).fastMode()) {
            // 尝试加锁：获取失败说明同上下文已有写入在进行，跳过本次写入（不阻塞等待）
            if (!dLock.tryLock()) {
                LOG.info("EsDataSetCacheService.doWriteCache skip, lock acquisition failed, lockKey:{}, traceId:{}",
                        lockKey, traceId);
                return;
            }

            EsStorage esStorage = EsStorageFactory.getStorage(ES_REGION);
            String indexName = INDEX_PREFIX + cardDataSetId;

            // 删除该用户+缓存上下文+QFilter快照下的旧数据
            List<EsFilterField> deleteFilters = buildDeleteFilters(cardDataSetId, userId, req);
            // Removes earlier documents for the same user, page, card, locale, filter snapshot and
            // data set first, so the new rows and their fresh row_seq values are not mixed with
            // rows from an older result.
            esStorage.deleteByQuery(indexName, "t_data", deleteFilters);

            // 构建 EsBatchValue 列表（含 expire_at 字段）并批量写入
            EsBatchValue[] batchValues = EsDataSetDocBuilder.buildBatchValues(
                    cardDataSetId, userId, pageId, cardId, locale, req, result, ttlMillis);
            // Guards the case where the builder yields no documents; writeCacheAsync already
            // returned early for an empty body.
            if (batchValues.length > 0) {
                esStorage.batchSave(indexName, ES_TYPE, batchValues);
            }
            LOG.info("EsDataSetCacheService.doWriteCache success, cardDataSetId:{}, pageId:{}, cardId:{}, traceId:{}, " +
                            "docCount:{}", cardDataSetId, pageId, cardId, traceId, batchValues.length);

        }
    }

    /**
     * 构建分布式锁 key。
     * 相同入参产生相同 key，实现按缓存上下文的细粒度互斥。
     * 不含 QFilter：不同筛选快照共享同一把锁。
     */
    private static String buildLockKey(String cardDataSetId, String userId, String pageId, String cardId) {
        // Example: data set "ds1", user "100", a null page (turned into ""), card "c1" give
        // "hrobs_ds_cache_write:ds1:100::c1". Concurrent writes for different filter snapshots of
        // the same card share this key, so whichever tries second is skipped.
        return LOCK_KEY_PREFIX + ":" + cardDataSetId + ":" + userId + ":" + pageId + ":" + cardId;
    }

    // ==================== 工具方法 ====================

    /**
     * 构建查询 select_fields 列表（只返回需要的字段）。
     * 固定字段：ds_total；维度字段：dim_{key}；指标字段：ind_{key}。
     */
    private String[] buildSelectFields(CardDataSetReq req) {
        List<CardDataSetDimensionBO> dimensionList = req.getDimensionKeyList();
        List<CardDataSetStatisticBO> statisticList = req.getStatisticsKeyList();

        // Null lists count as zero, so the capacity covers ds_total plus every key.
        int dimSize = (dimensionList != null) ? dimensionList.size() : 0;
        int statSize = (statisticList != null) ? statisticList.size() : 0;
        List<String> fields = new ArrayList<>(dimSize + statSize + 1);

        fields.add("ds_total");

        if (dimensionList != null) {
            // Null entries and null keys are skipped. Example: dimension "dept.name" and statistic
            // "headcount" give ["ds_total", "dim_dept__name", "ind_headcount"].
            for (CardDataSetDimensionBO dim : dimensionList) {
                if (dim != null && dim.getKey() != null) {
                    fields.add(EsDataSetDocBuilder.DIM_PREFIX + EsDataSetDocBuilder.sanitizeKey(dim.getKey()));
                }
            }
        }
        if (statisticList != null) {
            for (CardDataSetStatisticBO stat : statisticList) {
                if (stat != null && stat.getKey() != null) {
                    fields.add(EsDataSetDocBuilder.IND_PREFIX + EsDataSetDocBuilder.sanitizeKey(stat.getKey()));
                }
            }
        }
        return fields.toArray(new String[0]);
    }

    /**
     * 构建查询过滤条件（含 expire_at 未过期过滤）。
     * 包含：user_id + wbpage_id + wbcard_id + locale + QFilter 参数快照 + expire_at > now。
     */
    protected List<EsFilterField> buildQueryFilters(CardDataSetReq req) {
        // On the read path this is the current request's user, which must match the user_id
        // captured when the cache was written.
        RequestContext requestContext = RequestContext.get();
        String userId = String.valueOf(requestContext.getCurrUserId());

        List<EsFilterField> filters = buildBaseFilters(userId, req);
        // expire_at > now：只返回未过期的缓存
        filters.add(new EsFilterField(null, "expire_at", ">", new Object[]{"now"}));
        return filters;
    }

    /**
     * 构建删除过滤条件（不含 expire_at，删除时无需过滤过期时间）。
     */
    protected List<EsFilterField> buildDeleteFilters(String cardDataSetId, String userId, CardDataSetReq req) {
        List<EsFilterField> filters = buildBaseFilters(userId, req);
        // Deletes also match dataset_id; reads rely on the per-data-set index name alone.
        filters.add(new EsFilterField(null, "dataset_id", "=", new Object[]{cardDataSetId}));
        return filters;
    }

    /**
     * 构建基础过滤条件：user_id + wbpage_id + wbcard_id + locale + QFilter 参数快照。
     */
    private List<EsFilterField> buildBaseFilters(String userId, CardDataSetReq req) {
        List<EsFilterField> filters = new ArrayList<>(16);
        filters.add(new EsFilterField(null, "user_id", "=", new Object[]{userId}));

        // 缓存上下文：wbpage_id
        String pageId = extractPageId(req);
        filters.add(new EsFilterField(null, "wbpage_id", "=", new Object[]{pageId}));

        // 缓存上下文：wbcard_id
        String cardId = extractCardId(req);
        filters.add(new EsFilterField(null, "wbcard_id", "=", new Object[]{cardId}));

        // locale：从请求上下文取语言环境
        String locale = RequestContext.get().getLang().toString();
        filters.add(new EsFilterField(null, LOCALE_FIELD, "=", new Object[]{locale}));

        // QFilter 参数快照
        List<EsFilterField> paramFilters = QFilterSnapshotBuilder.buildParamFilterFields(req);
        filters.addAll(paramFilters);

        return filters;
    }

    /**
     * 从 CardDataSetReq 中提取 pageId（wbPageId）。
     */
    private String extractPageId(CardDataSetReq req) {
        // 从 cacheCtx 的 wbPageId 取值
        String pageId = req.getCacheCtx().getWbPageId();
        // pageId 为 null 时用空字符串代替
        return pageId != null ? pageId : "";
    }

    /**
     * 从 CardDataSetReq 中提取 cardId（wbCardId），为 null 时用空字符串代替。
     */
    private String extractCardId(CardDataSetReq req) {
        // getCacheCtx() is used without a null check in both extractors, so req must carry a cache
        // context.
        String cardId = req.getCacheCtx().getWbCardId();
        return cardId != null ? cardId : "";
    }

    /**
     * 从基础设置读取缓存 TTL（毫秒）。
     * 默认 24 小时（86400 秒）。
     *
     * @return TTL 毫秒值
     */
    private long loadTtlMillis() {
        // 从基础设置中读取缓存TTL配置（秒），默认 86400 秒（24小时）
        String ttlStr = WbBaseConfigServiceHelper.getConfigVal("wb_ds_cache_timout_seconds");
        // Example: "3600" gives 3,600,000 ms; null, "" or "abc" give the default of 86,400,000 ms
        // (24 hours).
        if (ttlStr == null || ttlStr.isEmpty()) {
            // 配置项不存在或为空，使用默认值
            return 86400000L;
        }
        try {
            // 解析 TTL 配置值（秒），转换为毫秒
            return Long.parseLong(ttlStr) * 1000L;
        } catch (NumberFormatException e) {
            // 配置值格式非法，记录警告并使用默认值
            LOG.warn("EsDataSetCacheService.loadTtlMillis parse error, ttlStr:{}, use default", ttlStr);
            return 86400000L;
        }
    }
}
