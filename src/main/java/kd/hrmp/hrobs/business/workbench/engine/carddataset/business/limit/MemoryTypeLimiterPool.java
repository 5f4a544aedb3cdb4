/*
 * Caps how many card data set runs of one data set group may be in flight in this process, then
 * hands each task to the wrapped per-data-set pool. A task holds the group permit while it waits
 * for and runs inside the inner pool, so the group count covers both waiting and running. Total
 * wait can reach two timeouts, for example 10 seconds here plus 10 inside. Settings and semaphore
 * replacement work as in the inner pool, but semaphores are keyed by group id alone, not by
 * tenant.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.business.limit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.constants.enums.WorkbenchErrorCodeEnum;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbBaseConfigServiceHelper;

/**
 * MemoryTypeLimiterPool
 */
public class MemoryTypeLimiterPool implements ILimitPool {

    private static final Log LOG = LogFactory.getLog(MemoryTypeLimiterPool.class);
    // 默认并发数
    private int limit = 10000;
    // 获取信号量超时时间（默认10秒）
    private int tryAcquireTimeout = 10;
    private TimeUnit timeUnit = TimeUnit.SECONDS;
    /**
     * Keyed by group id only, so all tenants in this JVM share one semaphore per group.
     */
    private static final Map<Long, Semaphore> MEMORY_LIMIT_SEM = new ConcurrentHashMap<>();
    private static final Map<Long, Integer> MEMORY_LIMIT_INIT = new ConcurrentHashMap<>();
    private final Long dsTypeId;
    private final String dsTypeNumber;
    /**
     * Inner pool that enforces the per-data-set limit and supplies the data set id and request
     * used in logging.
     */
    private final ILimitPool limitPool;

    public MemoryTypeLimiterPool(Long dsTypeId, String dsTypeNumber, ILimitPool limitPool) {
        this.dsTypeId = dsTypeId;
        this.dsTypeNumber = dsTypeNumber;
        this.limitPool = limitPool;
        initLimitConfig();
    }

    private void initLimitConfig() {
        // 初始化配置
        setLimitFromConfig("wb_ds_type_limiter_" + dsTypeNumber, this::setLimit);
        setLimitFromConfig("wb_ds_limiter_timout_seconds", this::setTryAcquireTimeout);
        setLimitFromConfig("wb_ds_limiter_timout_unit", this::setTimeUnit);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    public void setTryAcquireTimeout(int tryAcquireTimeout) {
        this.tryAcquireTimeout = tryAcquireTimeout;
    }

    /**
     * Same lookup as the inner pool. An empty per-group value falls back to
     * wb_ds_type_limiter_permits, and an empty or unparseable value keeps the default of 10000
     * permits.
     */
    private <T> void setLimitFromConfig(String configKey, Consumer<T> setter) {
        String configVal = WbBaseConfigServiceHelper.getConfigVal(configKey);
        String matchConfigKey = "wb_ds_type_limiter_" + dsTypeNumber;
        if (HRStringUtils.isEmpty(configVal) && HRStringUtils.equals(configKey, matchConfigKey)) {
            configKey = "wb_ds_type_limiter_permits";
            configVal = WbBaseConfigServiceHelper.getConfigVal(configKey);
        }
        if (HRStringUtils.isNotEmpty(configVal)) {
            try {
                switch (configKey) {
                    case "wb_ds_type_limiter_permits":
                    case "wb_ds_limiter_timout_seconds":
                        setter.accept((T) Integer.valueOf(configVal));
                        break;
                    case "wb_ds_limiter_timout_unit":
                        setter.accept((T) TimeUnit.valueOf(configVal));
                        break;
                    default:
                        if (HRStringUtils.equals(configKey, matchConfigKey)) {
                            setter.accept((T) Integer.valueOf(configVal));
                        }
                        break;
                }
            } catch (Exception e) {
                LOG.warn("workbench Config [{}] value [{}] parse failed.", configKey, configVal, e);
            }
        }
    }

    private Semaphore getSemaphore() {
        // With no recorded count the default equals limit, so the semaphore is created by
        // computeIfAbsent below.
        Integer initLimit = MEMORY_LIMIT_INIT.getOrDefault(dsTypeId, limit);
        // Example: the group was first built with 10000 permits and configuration now gives 50, so
        // a fair semaphore of 50 replaces it; tasks holding the old one release to it.
        if (initLimit != limit) {
            // 新配置更新，重新创建信号量
            String mainTraceId = (String) getCardDataSetReq().getParam("mainTraceId");
            LOG.info("workbench dsTypeId:{}, carddatasetId:{}, mainTraceId:{}, replace semaphore done. old:{}, new:{}", dsTypeId, getCardDataSetId(), mainTraceId, initLimit, limit);
            return MEMORY_LIMIT_SEM.computeIfPresent(dsTypeId, (k, v) -> {
                MEMORY_LIMIT_INIT.put(k, limit);
                return new Semaphore((int) limit, true);
            });
        }
        return MEMORY_LIMIT_SEM.computeIfAbsent(dsTypeId, k -> {
            MEMORY_LIMIT_INIT.put(k, limit);
            return new Semaphore((int) limit, true);
        });
    }

    @Override
    public <T> T submit(Supplier<T> supplier) {
        // Kept in a local so the permit goes back to the same semaphore even if it is replaced
        // meanwhile.
        Semaphore semaphore = getSemaphore();
        String mainTraceId = (String) getCardDataSetReq().getParam("mainTraceId");
        LOG.info("workbench dsTypeId:{}, carddatasetId:{}, mainTraceId:{}, limit:{}, semaphore.availablePermits:{}", dsTypeId, getCardDataSetId(), mainTraceId, limit, semaphore.availablePermits());
        long startTime = System.currentTimeMillis();
        // Set true only after a successful acquire, so finally never releases a permit that was
        // not taken.
        boolean isAcquired = false;
        try {
            try {
                isAcquired = semaphore.tryAcquire(tryAcquireTimeout, timeUnit);
                if (!isAcquired) {
                    // 获取不上，直接报错
                    throw new KDBizException(new ErrorCode(WorkbenchErrorCodeEnum.DS_DATA_TIMEOUT.getErrorCode(), ResManager.loadKDString("数据请求超时，请刷新重试。", "MemoryLimitPool_0", "hrmp-hrobs-business", new Object[0])));
                }
            } catch (InterruptedException e) {
                LOG.warn("workbench dsTypeId:{}, carddatasetId:{}, mainTraceId:{}, semaphore.tryAcquire timeout. use time:{} ms.", dsTypeId, getCardDataSetId(), mainTraceId, System.currentTimeMillis() - startTime);
                // 重置中断标志位
                Thread.currentThread().interrupt();
                // Thrown after the interrupt flag is restored, so callers can still see the
                // interrupt.
                throw new KDBizException(new ErrorCode(WorkbenchErrorCodeEnum.DS_DATA_TIMEOUT.getErrorCode(), ResManager.loadKDString("数据请求超时，请刷新重试。", "MemoryLimitPool_0", "hrmp-hrobs-business", new Object[0])));
            }
            LOG.info("workbench dsTypeId:{}, carddatasetId:{}, mainTraceId:{}, semaphore.tryAcquire done. use time:{} ms.", dsTypeId, getCardDataSetId(), mainTraceId, System.currentTimeMillis() - startTime);
            // The inner pool may time out and throw here; the finally below still returns the
            // group permit.
            return limitPool.submit(supplier);
        } finally {
            if (isAcquired) {
                semaphore.release();
            }
            LOG.info("workbench dsTypeId:{}, carddatasetId:{}, mainTraceId:{}, submit done. use time:{} ms.", dsTypeId, getCardDataSetId(), mainTraceId, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public Long getCardDataSetId() {
        // Delegated, so the data set id and request always come from the wrapped pool.
        return limitPool.getCardDataSetId();
    }

    @Override
    public CardDataSetReq getCardDataSetReq() {
        return limitPool.getCardDataSetReq();
    }
}
