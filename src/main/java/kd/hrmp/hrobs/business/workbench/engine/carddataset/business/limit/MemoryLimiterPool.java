/*
 * Caps how many tasks for one card data set may run at once in this process, per tenant. The
 * constructor reads the permit count and acquire timeout from workbench configuration and keeps
 * the defaults where none is valid. submit looks up a fair semaphore in a static map shared by all
 * instances, waits up to the timeout for a permit, runs the supplier and releases the permit. A
 * second static map records the permit count each semaphore was built with, so a later instance
 * that reads a different count swaps in a new semaphore.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.business.limit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.constants.enums.WorkbenchErrorCodeEnum;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbBaseConfigServiceHelper;

/**
 * MemoryLimiterPool
 */
public class MemoryLimiterPool implements ILimitPool {

    private static final Log LOG = LogFactory.getLog(MemoryLimiterPool.class);
    // 默认并发数
    private int limit = Runtime.getRuntime().availableProcessors() + 1;
    // 获取信号量超时时间（默认10秒）
    private int tryAcquireTimeout = 10;
    private TimeUnit timeUnit = TimeUnit.SECONDS;
    /**
     * Shared by every instance, so concurrent requests for the same tenant and data set compete
     * for the same permits.
     */
    private static final Map<String, Semaphore> MEMORY_LIMIT_SEM = new ConcurrentHashMap<>();
    /**
     * Same keys as MEMORY_LIMIT_SEM; getSemaphore compares the stored count with this instance's
     * limit to notice a changed setting.
     */
    private static final Map<String, Integer> MEMORY_LIMIT_INIT = new ConcurrentHashMap<>();
    private final Long cardDataSetId;
    private final String cardDataSetNumber;
    private final CardDataSetReq cardDataSetReq;

    public MemoryLimiterPool(Long cardDataSetId, String cardDataSetNumber, CardDataSetReq cardDataSetReq) {
        this.cardDataSetId = cardDataSetId;
        this.cardDataSetNumber = cardDataSetNumber;
        this.cardDataSetReq = cardDataSetReq;
        initLimitConfig();
    }

    private void initLimitConfig() {
        // 初始化配置
        setLimitFromConfig("wb_ds_limiter_" + cardDataSetNumber, this::setLimit);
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
     * Reads one setting and hands the parsed value to setter. An empty per-data-set value falls
     * back to the global wb_ds_limiter_permits key; for example, an empty wb_ds_limiter_ABC lets
     * the global count apply. An empty or unparseable value leaves the current default in place,
     * and a parse failure is only logged.
     */
    private <T> void setLimitFromConfig(String configKey, Consumer<T> setter) {
        String configVal = WbBaseConfigServiceHelper.getConfigVal(configKey);
        String matchConfigKey = "wb_ds_limiter_" + cardDataSetNumber;
        if (HRStringUtils.isEmpty(configVal) && HRStringUtils.equals(configKey, matchConfigKey)) {
            configKey = "wb_ds_limiter_permits";
            configVal = WbBaseConfigServiceHelper.getConfigVal(configKey);
        }
        if (StringUtils.isNotEmpty(configVal)) {
            try {
                // The per-data-set key is not a constant, so it reaches default and is matched
                // there; any other key is ignored.
                switch (configKey) {
                    case "wb_ds_limiter_permits":
                    case "wb_ds_limiter_timout_seconds":
                        setter.accept((T) Integer.valueOf(configVal));
                        break;
                    case "wb_ds_limiter_timout_unit":
                        // TimeUnit.valueOf accepts only an exact constant name such as SECONDS;
                        // anything else throws and is logged below.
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

    /**
     * The tenant prefix keeps tenants from sharing permits for the same data set id.
     */
    private String buildSemaphoreKey() {
        String tenantId = RequestContext.get().getTenantId();
        return tenantId + ":" + cardDataSetId;
    }

    private Semaphore getSemaphore() {
        String semaphoreKey = buildSemaphoreKey();
        // With no recorded count the default equals limit, so the branch below is skipped and
        // computeIfAbsent creates the semaphore.
        Integer initLimit = MEMORY_LIMIT_INIT.getOrDefault(semaphoreKey, limit);
        // initLimit is unboxed, so values are compared. Example: built with 9 permits (8 cores
        // plus one), configuration now says 4, so 9 != 4 and a fair semaphore of 4 replaces the
        // old one; tasks still holding the old one release to it.
        if (initLimit != limit) {
            // 新配置更新，重新创建信号量
            String mainTraceId = (String) cardDataSetReq.getParam("mainTraceId");
            LOG.info("workbench carddatasetId:{}, mainTraceId:{}, replace semaphore done. old:{}, new:{}", cardDataSetId, mainTraceId, initLimit, limit);
            return MEMORY_LIMIT_SEM.computeIfPresent(semaphoreKey, (k, v) -> {
                MEMORY_LIMIT_INIT.put(k, limit);
                return new Semaphore((int) limit, true);
            });
        }
        // Creation is atomic per key, so concurrent first callers share one semaphore.
        return MEMORY_LIMIT_SEM.computeIfAbsent(semaphoreKey, k -> {
            MEMORY_LIMIT_INIT.put(k, limit);
            return new Semaphore((int) limit, true);
        });
    }

    @Override
    public <T> T submit(Supplier<T> supplier) {
        // Kept in a local, so finally returns the permit to the semaphore it came from even if the
        // map entry is replaced meanwhile.
        Semaphore semaphore = getSemaphore();
        String mainTraceId = (String) cardDataSetReq.getParam("mainTraceId");
        LOG.info("workbench carddatasetId:{}, mainTraceId:{}, limit:{}, semaphore.availablePermits:{}", cardDataSetId, mainTraceId, limit, semaphore.availablePermits());
        long startTime = System.currentTimeMillis();
        // A timeout or interrupt takes no permit, so this flag keeps finally from releasing one
        // that was never acquired.
        boolean isAcquired = false;
        try {
            try {
                isAcquired = semaphore.tryAcquire(tryAcquireTimeout, timeUnit);
                if (!isAcquired) {
                    // 获取不上，直接报错
                    throw new KDBizException(new ErrorCode(WorkbenchErrorCodeEnum.DS_DATA_TIMEOUT.getErrorCode(), ResManager.loadKDString("数据请求超时，请刷新重试。", "MemoryLimitPool_0", "hrmp-hrobs-business", new Object[0])));
                }
            } catch (InterruptedException e) {
                LOG.warn("workbench carddatasetId:{}, mainTraceId:{}, semaphore.tryAcquire timeout. use time:{} ms.", cardDataSetId, mainTraceId, System.currentTimeMillis() - startTime);
                // 重置中断标志位
                Thread.currentThread().interrupt();
                throw new KDBizException(new ErrorCode(WorkbenchErrorCodeEnum.DS_DATA_TIMEOUT.getErrorCode(), ResManager.loadKDString("数据请求超时，请刷新重试。", "MemoryLimitPool_0", "hrmp-hrobs-business", new Object[0])));
            }
            LOG.info("workbench carddatasetId:{}, mainTraceId:{}, semaphore.tryAcquire done. use time:{} ms.", cardDataSetId, mainTraceId, System.currentTimeMillis() - startTime);
            // Exceptions from the supplier propagate unchanged, and finally still releases the
            // permit.
            return supplier.get();
        } finally {
            if (isAcquired) {
                semaphore.release();
            }
            LOG.info("workbench carddatasetId:{}, mainTraceId:{}, submit done. use time:{} ms.", cardDataSetId, mainTraceId, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public CardDataSetReq getCardDataSetReq() {
        return cardDataSetReq;
    }

    @Override
    public Long getCardDataSetId() {
        return cardDataSetId;
    }
}
