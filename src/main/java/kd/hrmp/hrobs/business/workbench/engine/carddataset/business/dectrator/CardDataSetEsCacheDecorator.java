/*
 * Adds an Elasticsearch-backed result cache in front of CardDataSetBusinessServiceDectorator, and
 * only for runtime data. Design config, preview and runtime config pass straight to the inner
 * decorator. getData uses the cache only when the system parameter enables it and the request asks
 * for page 1. It checks that the data set's index exists, reads the cache unless a refresh is
 * forced, and on a miss calls the inner decorator and then writes its result to the cache
 * asynchronously.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.business.dectrator;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hrmp.hrobs.business.domain.utils.HROMSystemParamUtil;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.business.ICardDataSetBusinessService;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.EsDataSetCacheService;

/**
 * @desc 卡片数据集ES缓存增强装饰器
 *       在 CardDataSetBusinessServiceDectorator 外层增加ES缓存能力
 *       缓存命中时直接返回，未命中时调用真实服务
 *
 */
public class CardDataSetEsCacheDecorator implements ICardDataSetBusinessService {

    private static final Log LOG = LogFactory.getLog(CardDataSetEsCacheDecorator.class);

    /**
     * Paging, validation and the limit pool all run inside this decorator, so a cached result is
     * one that has already passed through them.
     */
    private final CardDataSetBusinessServiceDectorator innerDecorator;
    private final EsDataSetCacheService cacheService;

    /**
     * Building the inner decorator resolves the data set type immediately, so an unknown id fails
     * here rather than on the first call.
     */
    public CardDataSetEsCacheDecorator(Long cardDataSetId) {
        this.innerDecorator = new CardDataSetBusinessServiceDectorator(cardDataSetId);
        this.cacheService = new EsDataSetCacheService();
    }

    /**
     * 设计器不使用缓存，直接透传
     */
    @Override
    public CardDataSetConfig getDesignConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        return innerDecorator.getDesignConfig(cardDataSetId, cardDataSetReq);
    }

    /**
     * 预览不使用缓存，直接透传
     */
    @Override
    public CardDataSetResult getPreviewData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        return innerDecorator.getPreviewData(cardDataSetId, cardDataSetReq);
    }

    /**
     * 运行时配置不使用缓存，直接透传
     */
    @Override
    public CardDataSetConfig getRuntimeConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        return innerDecorator.getRuntimeConfig(cardDataSetId, cardDataSetReq);
    }

    /**
     * 获取数据 - 增加ES缓存逻辑
     * 1. 仅开启缓存配置时生效
     * 2. 仅非分页调用使用缓存（pageNum <= 1，未设置页码即第一页）
     * 3. 缓存命中则直接返回
     * 4. 未命中或强制刷新则调用真实服务，并异步写入缓存；缓存查询异常则直接调用真实服务
     */
    @Override
    public CardDataSetResult getData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        // 仅非分页调用且开启缓存配置时使用缓存
        if (HROMSystemParamUtil.getDsCardCacheEnabled() && cardDataSetReq.getPageNum() <= 1) {
            // The cache index and entries are keyed by the data set id as a string.
            String cardDataSetIdStr = String.valueOf(cardDataSetId);
            // getCacheCtx must not return null on a request that reaches this point.
            boolean forceRefresh = cardDataSetReq.getCacheCtx().isForceRefresh();
            //索引不存在直接调用真实服务，不检查缓存
            if (!cacheService.isIndexExist(cardDataSetIdStr)) {
                LOG.info("EsCacheDecorator cardDataSetId:{} index not exist, passthrough", cardDataSetId);
                // Without an index, the real result is returned and nothing is written to the
                // cache.
                return innerDecorator.getData(cardDataSetId, cardDataSetReq);
            } 
            //先尝试查询缓存
            if (!forceRefresh) {
                try {
                    CardDataSetResult cachedResult = cacheService.queryCache(cardDataSetIdStr, cardDataSetReq);
                    // A null result from queryCache counts as a miss and falls through to the real
                    // call.
                    if (cachedResult != null) {
                        LOG.info("EsCacheDecorator cardDataSetId:{} cache hit", cardDataSetId);
                        return cachedResult;
                    }
                } catch (Exception e) {
                    // 缓存查询异常不影响正常业务，继续走真实服务
                    LOG.error("EsCacheDecorator queryCache error, cardDataSetId:{}, fallback to real service",
                            cardDataSetId, e);
                    // After a cache read error, the real result is returned directly and is not
                    // written back to the cache.
                    return innerDecorator.getData(cardDataSetId, cardDataSetReq);
                }
            }
            //强制刷新或缓存未命中
            LOG.info("EsCacheDecorator cardDataSetId:{} {}, call real service", cardDataSetId,
                    forceRefresh ? "force refresh" : "cache miss");
            // The result is already cut to page 1 by the inner decorator, so the page-1 slice is
            // what gets cached.
            CardDataSetResult realResult = innerDecorator.getData(cardDataSetId, cardDataSetReq);
            //异步写入缓存，不阻塞当前请求
            try {
                // Only a failure to start the write is caught here; the real result is returned
                // either way.
                cacheService.writeCacheAsync(cardDataSetIdStr, cardDataSetReq, realResult);
            } catch (Exception e) {
                // 写缓存异常不影响返回结果
                LOG.error("EsCacheDecorator writeCacheAsync error, cardDataSetId:{}", cardDataSetId, e);
            }
            return realResult;
        }
        // Reached when caching is disabled or the page is not 1, with no cache read or write.
        LOG.info("EsCacheDecorator cardDataSetId:{} not use cache", cardDataSetId);
        return innerDecorator.getData(cardDataSetId, cardDataSetReq);
    }
}
