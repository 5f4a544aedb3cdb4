/*
 * Deletes cached data set documents from the "hr" Elasticsearch storage. Each data set has its own
 * index, named hrobs_ds_cache_ followed by the data set id, and its documents of type t_data carry
 * the dataset_id, user_id, wbpage_id, wbcard_id and expire_at fields. The broad cleanups list
 * every index with that prefix and run one delete-by-query per index, counting how many succeed.
 * The targeted cleanups build the index name from a data set id and confirm the index exists
 * first. Most failures are logged and swallowed. Only cleanAllCache also catches an exception from
 * EsStorageFactory.getStorage; in the other methods that exception propagates.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.business.service.query.es.storage.EsStorage;
import kd.hr.hbp.business.service.query.es.storage.EsStorageFactory;

import org.elasticsearch.cluster.metadata.AliasMetaData;

public class EsDataSetCacheCleaner {

    private static final Log LOG = LogFactory.getLog(EsDataSetCacheCleaner.class);

    private EsDataSetCacheCleaner() {
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches InstanceHolder. JVM
     * class initialization guarantees it is created only once.
     */
    private static class InstanceHolder {
        private static final EsDataSetCacheCleaner INSTANCE = new EsDataSetCacheCleaner();
    }

    public static EsDataSetCacheCleaner getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Everything sits in one try block, so even a failure to get the storage is only logged.
     */
    public void cleanAllCache() {
        try {
            EsStorage esStorage = EsStorageFactory.getStorage("hr");
            List<String> targetIndexes = loadCacheIndexNames(esStorage);
            if (targetIndexes.isEmpty()) {
                LOG.info("EsDataSetCacheCleaner.cleanAllCache no cache indexes found");
                return;
            }
            // dataset_id 不为空即匹配全部缓存文档
            List<EsFilterField> filters = Collections.singletonList(
                    new EsFilterField(null, "dataset_id", "!=", new Object[]{""})
            );
            // successCount counts the indexes whose delete returned without an exception, not the
            // documents deleted.
            int successCount = deleteFromIndexes(esStorage, targetIndexes, filters);
            LOG.info("EsDataSetCacheCleaner.cleanAllCache done, totalIndexes:{}, successCount:{}",
                    targetIndexes.size(), successCount);
        } catch (Exception e) {
            LOG.error("EsDataSetCacheCleaner.cleanAllCache error", e);
        }
    }

    /**
     * Removes one user's cached documents from every cache index. A null userId is skipped with a
     * warning.
     */
    public void cleanByUserId(Long userId) {
        if (userId == null) {
            LOG.warn("EsDataSetCacheCleaner.cleanByUserId skip, userId is null");
            return;
        }
        EsStorage esStorage = EsStorageFactory.getStorage("hr");
        List<String> targetIndexes = loadCacheIndexNames(esStorage);
        if (targetIndexes.isEmpty()) {
            LOG.info("EsDataSetCacheCleaner.cleanByUserId no cache indexes found, userId:{}", userId);
            return;
        }
        // The id is sent as its decimal string to match the user_id field, so 1001 becomes "1001".
        List<EsFilterField> filters = Collections.singletonList(
                new EsFilterField(null, "user_id", "=", new Object[]{String.valueOf(userId)})
        );
        int successCount = deleteFromIndexes(esStorage, targetIndexes, filters);
        LOG.info("EsDataSetCacheCleaner.cleanByUserId done, userId:{}, totalIndexes:{}, successCount:{}",
                userId, targetIndexes.size(), successCount);
    }

    /**
     * Targets the single index of one data set, so unlike cleanByUserId it does not list all
     * indexes.
     */
    public void cleanByDetail(Long userId, String wbPageId, String cardId, String dataSetId) {
        // userId 和 dataSetId 必填
        if (userId == null || dataSetId == null || dataSetId.isEmpty()) {
            LOG.warn("EsDataSetCacheCleaner.cleanByDetail skip, invalid params, userId:{}, dataSetId:{}",
                    userId, dataSetId);
            return;
        }
        EsStorage esStorage = EsStorageFactory.getStorage("hr");
        // 通过 dataSetId 定位唯一索引
        String indexName = "hrobs_ds_cache_" + dataSetId;
        try {
            // Boolean.TRUE.equals treats a null answer as "missing", so the delete runs only when
            // existence is confirmed. A failing check ends the method after logging.
            if (!Boolean.TRUE.equals(esStorage.isIndexExist(indexName))) {
                LOG.info("EsDataSetCacheCleaner.cleanByDetail index not exist, indexName:{}", indexName);
                return;
            }
        } catch (Exception e) {
            LOG.error(String.format("EsDataSetCacheCleaner.cleanByDetail check index error, indexName:%s", indexName), e);
            return;
        }
        // 构建查询条件：user_id + dataSetId + 可选的 wbPageId + cardId
        List<EsFilterField> filters = new ArrayList<>(5);
        filters.add(new EsFilterField(null, "user_id", "=", new Object[]{String.valueOf(userId)}));
        if (wbPageId != null && !wbPageId.isEmpty()) {
            filters.add(new EsFilterField(null, "wbpage_id", "=", new Object[]{wbPageId}));
        }
        if (cardId != null && !cardId.isEmpty()) {
            filters.add(new EsFilterField(null, "wbcard_id", "=", new Object[]{cardId}));
        }
        filters.add(new EsFilterField(null, "dataset_id", "=", new Object[]{dataSetId}));
        try {
            esStorage.deleteByQuery(indexName, "t_data", filters);
            LOG.info("EsDataSetCacheCleaner.cleanByDetail done, userId:{}, wbPageId:{}, cardId:{}, dataSetId:{}",
                    userId, wbPageId, cardId, dataSetId);
        } catch (Exception e) {
            LOG.error(String.format("EsDataSetCacheCleaner.cleanByDetail error, userId:%s, wbPageId:%s, cardId:%s, dataSetId:%s",
                    userId, wbPageId, cardId, dataSetId), e);
        }
    }

    /**
     * Clears one page's cached documents across several data sets, one index per id. It needs a
     * non-empty page id and a non-empty id list.
     */
    public void cleanByPageAndDataSets(String wbPageId, List<Long> dataSetIds) {
        if (wbPageId == null || wbPageId.isEmpty() || dataSetIds == null || dataSetIds.isEmpty()) {
            LOG.warn("EsDataSetCacheCleaner.cleanByPageAndDataSets skip, invalid params, wbPageId:{}, dataSetIds:{}",
                    wbPageId, dataSetIds);
            return;
        }
        EsStorage esStorage = EsStorageFactory.getStorage("hr");
        int successCount = 0;
        // Null ids and indexes that do not exist are skipped without being counted. A failure on
        // one index is logged and the loop goes on. Example: ids [1, null, 2] with no index for 2
        // give successCount 1 if index 1 deletes cleanly.
        for (Long dataSetId : dataSetIds) {
            if (dataSetId == null) {
                continue;
            }
            String indexName = "hrobs_ds_cache_" + dataSetId;
            try {
                if (!Boolean.TRUE.equals(esStorage.isIndexExist(indexName))) {
                    LOG.info("EsDataSetCacheCleaner.cleanByPageAndDataSets index not exist, indexName:{}", indexName);
                    continue;
                }
                List<EsFilterField> filters = new ArrayList<>(2);
                filters.add(new EsFilterField(null, "wbpage_id", "=", new Object[]{wbPageId}));
                filters.add(new EsFilterField(null, "dataset_id", "=", new Object[]{String.valueOf(dataSetId)}));
                esStorage.deleteByQuery(indexName, "t_data", filters);
                successCount++;
            } catch (Exception e) {
                LOG.error(String.format("EsDataSetCacheCleaner.cleanByPageAndDataSets error, indexName:%s", indexName), e);
            }
        }
        LOG.info("EsDataSetCacheCleaner.cleanByPageAndDataSets done, wbPageId:{}, dataSetIds:{}, successCount:{}",
                wbPageId, dataSetIds, successCount);
    }

    /**
     * Removes documents whose expire_at is earlier than now, across all cache indexes.
     */
    public void cleanExpiredDocuments() {
        EsStorage esStorage = EsStorageFactory.getStorage("hr");
        List<String> targetIndexes = loadCacheIndexNames(esStorage);
        if (targetIndexes.isEmpty()) {
            LOG.info("EsDataSetCacheCleaner.cleanExpiredDocuments no cache indexes found");
            return;
        }
        // The current time is read once, so every index is cleaned against the same cutoff.
        List<EsFilterField> filters = Collections.singletonList(
                new EsFilterField(null, "expire_at", "<", new Object[]{new Date()})
        );
        int successCount = deleteFromIndexes(esStorage, targetIndexes, filters);
        LOG.info("EsDataSetCacheCleaner.cleanExpiredDocuments done, totalIndexes:{}, successCount:{}",
                targetIndexes.size(), successCount);
    }

    /**
     * A failure on one index is logged and the loop moves on. The return value is the number of
     * indexes whose delete did not throw.
     */
    private int deleteFromIndexes(EsStorage esStorage, List<String> indexNames, List<EsFilterField> filters) {
        int successCount = 0;
        for (String indexName : indexNames) {
            try {
                esStorage.deleteByQuery(indexName, "t_data", filters);
                successCount++;
            } catch (Exception e) {
                LOG.error("EsDataSetCacheCleaner.deleteFromIndexes error, indexName:{}", indexName, e);
            }
        }
        return successCount;
    }

    /**
     * Lists every index name that starts with hrobs_ds_cache_. An error and an absence of indexes
     * both return an empty list, so callers cannot tell a lookup failure from having no cache
     * indexes; both lead to their "no cache indexes found" log.
     */
    private List<String> loadCacheIndexNames(EsStorage esStorage) {
        try {
            Map<String, Set<AliasMetaData>> allIndexes = esStorage.getAllIndex();
            if (allIndexes == null || allIndexes.isEmpty()) {
                return Collections.emptyList();
            }
            List<String> result = new ArrayList<>();
            for (String indexName : allIndexes.keySet()) {
                if (indexName != null && indexName.startsWith("hrobs_ds_cache_")) {
                    result.add(indexName);
                }
            }
            return result;
        } catch (Exception e) {
            LOG.error("EsDataSetCacheCleaner.loadCacheIndexNames error", e);
            return Collections.emptyList();
        }
    }
}
