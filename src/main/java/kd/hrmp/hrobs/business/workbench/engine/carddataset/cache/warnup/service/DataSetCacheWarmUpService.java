/*
 * Warms per-user card dataset caches by running each card's data fetch ahead of time as selected
 * users. warmUpCache reads the configured role numbers, expands them into a capped list of
 * distinct user ids, loads every published page id, and submits one pool task per user; all tasks
 * share a CountDownLatch that the scheduling thread awaits. Each task installs a RequestContext
 * for its user and walks the pages. For each page it picks one solution and that solution's page
 * engine, then parses the layout and loads the cards. It builds the global filter and global
 * parameter inputs once, then, for every card in each card tree, clears the cached entry and calls
 * the card control's updateData. Failures are logged and contained per user, per page and per
 * card, so one failure never stops the whole run.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.ext.hr.thread.IHRUnifiedTaskType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HREventServiceHelper;
import kd.hr.hbp.common.workbench.engine.bo.CardBO;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.bo.SchemaBO;
import kd.hr.hbp.common.workbench.engine.bo.WbGlobalParamBo;
import kd.hr.hbp.common.workbench.engine.bo.WorkbenchBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.view.page.ResolveGlobalParamDefaultsContext;
import kd.hr.hbp.common.workbench.engine.view.schema.GlobalFilterConfigBO;
import kd.hr.hbp.common.workbench.engine.view.schema.PortalPluginInfo;
import kd.hr.hbp.common.workbench.engine.view.schema.WbGlobalParamDefineBO;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.domain.utils.HROMSystemParamUtil;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.EsDataSetCacheCleaner;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.strategy.CardPropsParseStrategy;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.strategy.CardPropsParseStrategyFactory;
import kd.hrmp.hrobs.business.workbench.engine.extpoint.WorkBenchExtPluginHelper;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbBaseConfigServiceHelper;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbPermissionHelper;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbCardRepository;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbPageEngineRepository;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbPageSolutionRepository;
import kd.hrmp.hrobs.business.workbench.engine.service.IWbPortalPluginDomainService;
import kd.hrmp.hrobs.business.workbench.engine.service.impl.WbPortalPluginDomainServiceImpl;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;
import kd.hrmp.hrobs.business.workbench.engine.view.BizWorkBenchFactory;
import kd.hrmp.hrobs.business.workbench.engine.view.control.AbstractBizWorkBenchControl;
import kd.hrmp.hrobs.business.workbench.engine.view.instruct.interceptor.BizWorkBenchInstructInterceptorHandle;
import kd.hrmp.hrobs.business.workbench.hr.service.HRSolutionRulesMatchService;
import kd.hrmp.hrobs.common.thread.HrobsThreadTaskTypeEnum;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 卡片取数缓存预热服务，实现数据集缓存预热：
 * 1.getCachePreheatRoleNumList：读取系统参数配置的角色编号
 * 2.根据角色编号获取所有用户信息，遍历每一个用户
 * 3.根据用户id获取用户在每个工作台页面中的方案信息
 * 4.获取用户匹配的方案信息，然后获取数据集配置信息，调用缓存刷新
 */
public class DataSetCacheWarmUpService {

    private static final Log LOG = LogFactory.getLog(DataSetCacheWarmUpService.class);

    /**
     * These fields are shared by every worker task that warmUpCache submits, so they are used from
     * many threads at once; the cleaner and the plugin service come from getInstance rather than
     * being created here.
     */
    private final WbPageSolutionRepository solutionRepository = new WbPageSolutionRepository();
    private final WbPageEngineRepository engineRepository = new WbPageEngineRepository();
    private final WbCardRepository cardRepository = new WbCardRepository();
    private final EsDataSetCacheCleaner cacheCleaner = EsDataSetCacheCleaner.getInstance();
    private final IWbPortalPluginDomainService portalPluginDomainService = WbPortalPluginDomainServiceImpl.getInstance();

    /**
     * 预热缓存
     */
    public void warmUpCache() {
        LOG.info("DataSetCacheWarmUpService.warmUpCache start");
        try {
            // The role list may be null; a null list and an empty list both end the run before any
            // user lookup, and only the count is logged.
            List<String> roleNumList = HROMSystemParamUtil.getCachePreheatRoleNumList();
            LOG.info("DataSetCacheWarmUpService.warmUpCache roleCount:{}", roleNumList == null ? 0 : roleNumList.size());
            if (roleNumList == null || roleNumList.isEmpty()) {
                return;
            }
            // Each role number is expanded into its users, and roles with no users are dropped.
            // distinct keeps the first occurrence, so the cap below keeps users of the earlier
            // roles first; for example, roles A→[1,2] and B→[2,3] give [1,2,3].
            List<Long> userIds = roleNumList.stream()
                    .map(PermissionServiceHelper::getUsersByRoleNum)
                    .filter(list -> list != null && !list.isEmpty())
                    .flatMap(Collection::stream)
                    .distinct()
                    .collect(Collectors.toList());
            // resolveMaxUserIdCount always returns a positive value, so the cap never empties a
            // list that had users.
            int maxUserIdCount = this.resolveMaxUserIdCount();
            // Example: with a cap of 15000 and 16000 users, the ids at positions 15000 to 15999
            // are logged as discarded and the first 15000 are kept. Both slices are copied into
            // new lists rather than kept as subList views.
            if (userIds.size() > maxUserIdCount) {
                List<Long> discardedUserIds = new ArrayList<>(userIds.subList(maxUserIdCount, userIds.size()));
                LOG.warn("DataSetCacheWarmUpService.warmUpCache userCount:{} exceeds maxUserIdCount:{}, discardedUserIds:{}",
                        userIds.size(), maxUserIdCount, discardedUserIds);
                userIds = new ArrayList<>(userIds.subList(0, maxUserIdCount));
            }
            LOG.info("DataSetCacheWarmUpService.warmUpCache userCount:{}", userIds.size());
            // The list can only be empty here when no configured role has any user.
            if (userIds.isEmpty()) {
                return;
            }
            // The published page ids are loaded once and handed to every task; the tasks only read
            // this list.
            List<String> formIds = solutionRepository.queryAllPublishedBindPageIds();
            LOG.info("DataSetCacheWarmUpService.warmUpCache formIdCount:{}", formIds.size());
            if (formIds.isEmpty()) {
                return;
            }

            // The scheduling thread's contexts are captured here because the worker threads need
            // the tenant, account and language to build each per-user context, and the executor is
            // given these contexts for every task.
            RequestContext scheduleCtx = RequestContext.get();
            OperationContext scheduleOpCtx = OperationContext.get();
            IHRUnifiedTaskType taskType = HrobsThreadTaskTypeEnum.CARDDATASET_CACHE_PREHEAT_TASKTYPE.getTaskType();
            // The latch counts one per user. Each task calls countDown in its finally block, so
            // await returns only after every submitted task has ended, whether it succeeded or
            // failed.
            CountDownLatch latch = new CountDownLatch(userIds.size());
            for (Long userId : userIds) {
                // One task is submitted per user id; the lambda captures that id together with the
                // shared page list, the scheduling context and the latch.
                HRThreadExecutorService.execute(
                        () -> warmUpCacheForUserInThread(userId, formIds, scheduleCtx, latch),
                        taskType,
                        scheduleCtx,
                        scheduleOpCtx);
            }

            // An InterruptedException from await lands in the catch below. In every case the end
            // line is still logged, because it sits after the try block.
            latch.await();
        } catch (Exception e) {
            // Every exception is logged and swallowed here, so the caller of warmUpCache never
            // sees a failure.
            LOG.error("DataSetCacheWarmUpService.warmUpCache error", e);
        }
        LOG.info("DataSetCacheWarmUpService.warmUpCache end");
    }

    /**
     * 解析最大用户数配置，不合法时兜底15000
     * @return 最大用户数
     */
    private int resolveMaxUserIdCount() {
        String configVal;
        try {
            // The cap is read from base config key wb_cachewarmup_useridmax. If the lookup itself
            // throws, the error is logged and the default 15000 is used.
            configVal = WbBaseConfigServiceHelper.getConfigVal("wb_cachewarmup_useridmax");
        } catch (Exception ex) {
            LOG.error(String.format("DataSetCacheWarmUpService.resolveMaxUserIdCount load config:%s error", "wb_cachewarmup_useridmax"), ex);
            return 15000;
        }
        // A null, empty or all-blank value also falls back to 15000.
        if (configVal == null || configVal.trim().isEmpty()) {
            return 15000;
        }
        try {
            // The value is trimmed before parsing, so " 200 " gives 200. A value of "0" or "-5"
            // gives 15000, and a non-numeric value such as "abc" is logged and gives 15000.
            int parsed = Integer.parseInt(configVal.trim());
            return parsed > 0 ? parsed : 15000;
        } catch (NumberFormatException ex) {
            LOG.warn("DataSetCacheWarmUpService.resolveMaxUserIdCount illegal configVal:{}", configVal);
            return 15000;
        }
    }

    /**
     * 在当前线程中以指定用户身份预热，结束后恢复调度线程请求上下文
     * @param userId 用户id
     * @param formIds 表单id集合
     * @param scheduleCtx 调度线程请求上下文
     * @param latch 同步计数器
     */
    private void warmUpCacheForUser(Long userId, List<String> formIds, RequestContext scheduleCtx, CountDownLatch latch) {
        try {
            RequestContext userCtx = RequestContext.create();
            userCtx.setTenantId(scheduleCtx.getTenantId());
            userCtx.setAccountId(scheduleCtx.getAccountId());
            userCtx.setUserId(String.valueOf(userId));
            userCtx.setLang(scheduleCtx.getLang());
            RequestContext.set(userCtx);

            LOG.info("DataSetCacheWarmUpService.warmUpCacheForUserInThread start, userId:{}, formIds:{}, mainTraceid:{}",
                    userId, formIds, scheduleCtx.getTraceId());

            warmUpCacheForUser(userId, formIds);
        } catch (Exception e) {
            LOG.error(String.format("DataSetCacheWarmUpService.warmUpCacheForUserInThread userId:%s error", userId), e);
        } finally {
            latch.countDown();
            RequestContext.set(scheduleCtx);
        }
    }

    /**
     * 多线程遍历用户预热数据集卡片缓存
     * @param userId 当前用户id
     * @param formIds 所有已发布的工作台页面id列表
     * @param scheduleCtx 调度线程请求上下文
     * @param latch 同步计数器
     */
    private void warmUpCacheForUserInThread(Long userId, List<String> formIds, RequestContext scheduleCtx, CountDownLatch latch) {
        try {
            // A fresh context is created for each task. It copies tenant, account and language
            // from the scheduling context and sets only the user id, so solution matching,
            // permission checks and data fetches below run with this user's id.
            RequestContext userCtx = RequestContext.create();
            userCtx.setTenantId(scheduleCtx.getTenantId());
            userCtx.setAccountId(scheduleCtx.getAccountId());
            userCtx.setUserId(String.valueOf(userId));
            userCtx.setLang(scheduleCtx.getLang());
            // The per-user context is bound to the current worker thread; it has to be set before
            // warmUpCacheForUser is called.
            RequestContext.set(userCtx);

            LOG.info("DataSetCacheWarmUpService.warmUpCacheForUserInThread start, userId:{}, formIds:{}, mainTraceid:{}",
                    userId, formIds, scheduleCtx.getTraceId());

            warmUpCacheForUser(userId, formIds);
        } catch (Exception e) {
            // Any exception while building the context or warming this user is logged with the
            // user id and goes no further than this task.
            LOG.error(String.format("DataSetCacheWarmUpService.warmUpCacheForUserInThread userId:%s error", userId), e);
        } finally {
            // countDown sits in finally, so a failing task still releases its slot and
            // warmUpCache's await cannot miss it.
            latch.countDown();
        }
    }

    /**
     * 单个用户遍历应用
     * @param userId 当前用户id
     * @param formIds 所有已发布的工作台页面id列表
     */
    private void warmUpCacheForUser(Long userId, List<String> formIds) {
        LOG.info("DataSetCacheWarmUpService.warmUpCacheForUser start, userId={}, formIdCount={}", userId, formIds.size());

        // Each page is warmed on its own. An exception from one page, including one thrown by a
        // card's cache cleaning or by global parameter parsing, is logged with the page id and the
        // loop moves to the next page.
        for (String formId : formIds) {
            try {
                this.warmUpCacheForUserAndFormId(userId, formId);
            } catch (Exception e) {
                LOG.error(String.format("DataSetCacheWarmUpService.warmUpCacheForUser formId:%s error", formId), e);
            }
        }

        LOG.info("DataSetCacheWarmUpService.warmUpCacheForUser end, userId={}", userId);
    }

    /**
     * 根据用户id和工作台id，进行数据集卡片缓存预热
     * @param userId 当前用户id
     * @param formId 工作台页面id
     */
    private void warmUpCacheForUserAndFormId(Long userId, String formId) {
        LOG.info("DataSetCacheWarmUpService.warmUpCacheForUserAndFormId start, userId={}, formId={}", userId, formId);
        // 自定义条件规则
        Map<String, Object> extRuleEngineParams = WorkBenchExtPluginHelper.getExtRuleEngineParams(formId);
        // 方案匹配
        List<Long> matchedSolutionIds = new HRSolutionRulesMatchService().solutionMatch(formId, userId, extRuleEngineParams);
        // All solutions of the page are loaded once and then used both to choose the engine and to
        // choose the solution that is logged.
        DynamicObjectCollection solutions = solutionRepository.getSolutions(formId);
        LOG.info("DataSetCacheWarmUpService.warmUpCacheForUserAndFormId solutionMatch done, userId={}, formId={}, matchedCount={}",
                userId, formId, matchedSolutionIds == null ? 0 : matchedSolutionIds.size());
        // An engine id of 0 means there are no solutions, or there is no match and no default;
        // such a page is skipped for this user.
        long pageEngineId = this.resolvePageEngineId(solutions, matchedSolutionIds);
        if (pageEngineId <= 0) {
            LOG.info("DataSetCacheWarmUpService.warmUpCacheForUserAndFormId pageEngineId unresolved, userId={}, formId={}", userId, formId);
            return;
        }

        // 匹配的方案(可能为默认方案)
        DynamicObject matchedSolution = this.resolveMatchedSolution(solutions, matchedSolutionIds);
        QFilter engineFilter = new QFilter("id", "=", pageEngineId);
        DynamicObject engine = engineRepository.loadDynamicObject(engineFilter);
        if (engine == null) {
            LOG.warn("DataSetCacheWarmUpService.warmUpCacheForUserAndFormId engine not found, userId={}, formId={}, pageEngineId={}",
                    userId, formId, pageEngineId);
            return;
        }
        // 布局配置
        String layoutConfig = engine.getString("layoutconfig_tag");
        if (layoutConfig == null || layoutConfig.isEmpty()) {
            LOG.warn("DataSetCacheWarmUpService.warmUpCacheForUserAndFormId layoutConfig empty, userId={}, formId={}", userId, formId);
            return;
        }
        WorkbenchBO workbenchBO = JSON.parseObject(layoutConfig, WorkbenchBO.class);
        if (workbenchBO == null || workbenchBO.getSchema() == null) {
            LOG.warn("DataSetCacheWarmUpService.warmUpCacheForUserAndFormId schema empty, userId={}, formId={}", userId, formId);
            return;
        }
        // 卡片配置
        List<CardBO> cardBOList = this.loadCardsFromEngine(engine);
        if (CollectionUtils.isEmpty(cardBOList)) {
            LOG.info("DataSetCacheWarmUpService.warmUpCacheForUserAndFormId no cards, userId={}, formId={}", userId, formId);
            return;
        }
        LOG.info("DataSetCacheWarmUpService.warmUpCacheForUserAndFormId cards loaded, userId={}, formId={}, solutionId={}, solutionNumber={}, pageId={}, pageNumber={}, cardCount={}",
                userId, formId, matchedSolution != null ? matchedSolution.getLong("id") : "", matchedSolution != null ? matchedSolution.getString("number") : "",
                pageEngineId, matchedSolution != null ? matchedSolution.getString("number") : "", cardBOList.size());
        // 全局筛选配置
        Map<String, GlobalFilterConfigBO> globalFilterConfigMap = this.buildGlobalFilterConfigMap(cardBOList);
        // 全局参数
        GlobalParamContext globalParamContext = this.resolveGlobalParamContext(userId, workbenchBO, pageEngineId);
        // The engine id in string form is the page id used for cache cleaning and in the built
        // message.
        String wbPageId = String.valueOf(pageEngineId);
        int warmUpCardCount = 0;
        for (CardBO card : cardBOList) {
            this.warmUpDataSetCard(userId, wbPageId, card, globalFilterConfigMap, globalParamContext);
            // The count covers the top-level cards visited, including those with no dataset and
            // those that failed or lacked permission.
            warmUpCardCount++;
        }
        LOG.info("DataSetCacheWarmUpService.warmUpCacheForUserAndFormId done, userId={}, formId={}, warmUpCardCount={}", userId, formId, warmUpCardCount);
    }

    /**
     * 预热数据集卡片缓存
     * @param userId 当前用户id
     * @param wbPageId 工作台引擎id
     * @param card 卡片信息
     * @param globalFilterConfigMap 筛选卡片信息
     * @param globalParamContext 全局取数参数
     */
    private void warmUpDataSetCard(Long userId,
                                   String wbPageId,
                                   CardBO card,
                                   Map<String, GlobalFilterConfigBO> globalFilterConfigMap,
                                   GlobalParamContext globalParamContext) {
        LOG.info("DataSetCacheWarmUpService.warmUpDataSetCard enter, userId={}, cardId={}, componentName={}", userId, card.getId(), card.getComponentName());
        // Children are handled first and recursively, so every nested card at any depth is visited
        // before its parent's own dataset, even if the parent has none.
        List<CardBO> children = card.getChildren();
        if (children != null) {
            for (CardBO child : children) {
                this.warmUpDataSetCard(userId, wbPageId, child, globalFilterConfigMap, globalParamContext);
            }
        }

        JSONObject props = card.getProps();
        if (props == null) {
            return;
        }
        // A card is warmed only if its props hold a dataSetConfig object with a non-empty id; any
        // other card is skipped after its children.
        JSONObject dataSetConfig = props.getJSONObject("dataSetConfig");
        if (dataSetConfig == null) {
            return;
        }
        String dataSetId = dataSetConfig.getString("id");
        if (dataSetId == null || dataSetId.isEmpty()) {
            return;
        }
        LOG.info("DataSetCacheWarmUpService.warmUpDataSetCard dataset confirmed, userId={}, cardId={}, dataSetId={}", userId, card.getId(), dataSetId);

        // The entry keyed by user, page, card and dataset is cleared before the fetch. This call
        // sits outside the try block, so an exception from it ends this card and all later cards
        // of the page, and warmUpCacheForUser's catch logs it.
        this.cacheCleaner.cleanByDetail(userId, wbPageId, card.getId(), dataSetId);

        try {
            String componentName = card.getComponentName();
            // The strategy is chosen by component name. It turns the card props, the global filter
            // map and both global parameter values into the message that a live card request would
            // carry.
            CardPropsParseStrategy strategy = CardPropsParseStrategyFactory.getStrategy(componentName);
            MessageBO messageBO = strategy.buildMessageBO(card, wbPageId, globalFilterConfigMap,
                    globalParamContext.getBindedParamValueMap(), globalParamContext.getWbGlobalParamBo());
            LOG.info("DataSetCacheWarmUpService.warmUpDataSetCard content, userId={}, cardId={}, dataSetId={}, content={}",
                    userId, card.getId(), dataSetId, messageBO.getContent());
            BizWbInstructContext context = new BizWbInstructContext("", messageBO, WorkbenchKit.getPageInfo(messageBO));
            // Permission is checked only when the card's props name a permission entity; a card
            // without one is fetched without a check.
            String permEntityId = this.getPermEntityId(card);
            if (permEntityId != null && !permEntityId.isEmpty()) {
                // The check uses the page info derived from the message. A denied card is logged
                // and skipped without fetching, and its cleared cache entry is not refilled by
                // this method.
                boolean hasPermission = WbPermissionHelper.checkPermission(context.getPageInfoBO(), permEntityId);
                if (!hasPermission) {
                    LOG.info("DataSetCacheWarmUpService.warmUpDataSetCard no permission, userId={}, cardId={}, dataSetId={}, permEntityId={}",
                            userId, card.getId(), dataSetId, permEntityId);
                    return;
                }
            }
            // A control is created for each card. updateData runs with the built context, and the
            // interceptor post-handling then runs on its result; the ResultVO is not kept after
            // that.
            AbstractBizWorkBenchControl control = BizWorkBenchFactory.createBizWorkBenchControl(card);
            ResultVO resultVO = control.updateData(context);
            new BizWorkBenchInstructInterceptorHandle(control).applyPostHandle(context, resultVO);
            LOG.info("DataSetCacheWarmUpService.warmUpDataSetCard success, userId={}, cardId={}, dataSetId={}", userId, card.getId(), dataSetId);
        } catch (Exception e) {
            // Failures in building the message, checking permission or fetching are logged with
            // the user, card and dataset ids; only this card is skipped, and its siblings and
            // parent carry on.
            LOG.error(String.format("DataSetCacheWarmUpService.warmUpDataSetCard failed, userId=%s, cardId=%s, dataSetId=%s", userId, card.getId(), dataSetId), e);
        }
    }

    /**
     * 获取卡片配置的权限实体ID
     * @param card 卡片配置
     * @return 权限实体ID
     */
    private String getPermEntityId(CardBO card) {
        JSONObject props = card.getProps();
        if (props == null) {
            return null;
        }
        // When "permission" is present it must be a JSON object, or the cast throws. That happens
        // inside warmUpDataSetCard's try block, so only that card is logged and skipped.
        JSONObject permObj = (JSONObject) props.get("permission");
        if (permObj == null) {
            return null;
        }
        return permObj.getString("id");
    }

    /**
     * 根据引擎分录加载卡片配置
     * @param engine 引擎配置
     * @return 卡片配置列表
     */
    private List<CardBO> loadCardsFromEngine(DynamicObject engine) {
        DynamicObjectCollection cardEntry = engine.getDynamicObjectCollection("entryentity");
        if (cardEntry == null || cardEntry.isEmpty()) {
            return Collections.emptyList();
        }
        // One card id is taken per entry row, in row order; ids are not deduplicated before the
        // repository lookup.
        List<Long> cardIds = cardEntry.stream()
                .map(card -> card.getLong("wbcard.id"))
                .collect(Collectors.toList());
        if (cardIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<CardBO> cardBOList = cardRepository.getCardSchemes(cardIds);
        // A null result from the repository is turned into an empty list, so callers only need the
        // isEmpty check.
        return cardBOList != null ? cardBOList : Collections.emptyList();
    }

    /**
     * 构建全局筛选参数
     * @param cardBOList 卡片配置列表
     * @return 全局筛选参数
     */
    private Map<String, GlobalFilterConfigBO> buildGlobalFilterConfigMap(List<CardBO> cardBOList) {
        Map<String, GlobalFilterConfigBO> globalFilterConfigMap = new HashMap<>();
        if (cardBOList == null) {
            return globalFilterConfigMap;
        }
        // Only cards whose component name is exactly "GlobalFilter" add entries. Their
        // globalFilterConfig array items that are JSON objects are converted to
        // GlobalFilterConfigBO by serialising and parsing them again.
        for (CardBO card : cardBOList) {
            if ("GlobalFilter".equals(card.getComponentName())) {
                if (card.getProps() == null) {
                    continue;
                }
                JSONArray globalFilterConfig = card.getProps().getJSONArray("globalFilterConfig");
                if (globalFilterConfig == null) {
                    continue;
                }
                for (Object item : globalFilterConfig) {
                    if (item instanceof JSONObject) {
                        GlobalFilterConfigBO config = JSON.parseObject(((JSONObject) item).toJSONString(), GlobalFilterConfigBO.class);
                        if (config != null && config.getId() != null) {
                            // Entries are keyed by config id, and an entry without an id is
                            // dropped. If two items share an id, the later one replaces the
                            // earlier.
                            globalFilterConfigMap.put(config.getId(), config);
                        }
                    }
                }
            }
        }
        return globalFilterConfigMap;
    }

    /**
     * 返回用户匹配的方案：无匹配时取默认方案，多个匹配时取优先级值最小的方案
     * @param solutions 表单方案数据库列表
     * @param matchedSolutionIds 与当前用户匹配的方案id
     * @return 匹配的方案
     */
    private DynamicObject resolveMatchedSolution(DynamicObjectCollection solutions, List<Long> matchedSolutionIds) {
        // No solutions gives null, which the caller only uses in logging.
        if (solutions == null || solutions.isEmpty()) {
            return null;
        }
        if (CollectionUtils.isEmpty(matchedSolutionIds)) {
            return solutions.stream().filter(dym -> dym.getBoolean("isdefault")).findFirst().orElse(null);
        }
        // Matched ids that are not among this page's solutions are ignored. If none remain, the
        // first solution flagged isdefault is used, the same as when there is no match at all.
        List<DynamicObject> matchSolutions = solutions.stream().filter(dym -> matchedSolutionIds.contains(dym.getLong("id"))).collect(Collectors.toList());
        if (matchSolutions.isEmpty()) {
            return solutions.stream().filter(dym -> dym.getBoolean("isdefault")).findFirst().orElse(null);
        }
        if (matchSolutions.size() == 1) {
            return matchSolutions.get(0);
        }
        // With several matches, the lowest priority value wins. Example: matches 5 (priority 3)
        // and 7 (priority 1) give solution 7.
        return matchSolutions.stream().min(Comparator.comparing(dym -> dym.getInt("priority"))).orElse(matchSolutions.get(0));
    }

    /**
     * 返回用户匹配方案的引擎id：无匹配时取默认方案，多个匹配时取优先级值最小的方案
     * @param solutions 表单方案数据库列表
     * @param matchedSolutionIds 与当前用户匹配的方案id
     * @return 引擎id，无方案时为0
     */
    private long resolvePageEngineId(DynamicObjectCollection solutions, List<Long> matchedSolutionIds) {
        // These rules must stay the same as in resolveMatchedSolution, so that the logged solution
        // is the one whose engine is warmed.
        if (solutions == null || solutions.isEmpty()) {
            return 0L;
        }
        if (CollectionUtils.isEmpty(matchedSolutionIds)) {
            return this.getDefaultPageEngineId(solutions);
        }
        List<DynamicObject> matchSolutions = solutions.stream().filter(dym -> matchedSolutionIds.contains(dym.getLong("id"))).collect(Collectors.toList());
        if (matchSolutions.isEmpty()) {
            return this.getDefaultPageEngineId(solutions);
        }
        if (matchSolutions.size() == 1) {
            return matchSolutions.get(0).getLong("wbpageset.id");
        }
        // The engine comes from the chosen solution's wbpageset.id field; for example, several
        // matches resolve to the lowest priority solution's wbpageset.id.
        return matchSolutions.stream().min(Comparator.comparing(dym -> dym.getInt("priority"))).orElse(matchSolutions.get(0)).getLong("wbpageset.id");
    }

    /**
     * 默认引擎id
     * @param solutions 表单方案数据库列表
     * @return 默认引擎id
     */
    private long getDefaultPageEngineId(DynamicObjectCollection solutions) {
        // Only the first solution flagged isdefault counts. If there is none, the result is 0,
        // which warmUpCacheForUserAndFormId treats as unresolved.
        return solutions.stream()
                .filter(dym -> dym.getBoolean("isdefault"))
                .findFirst()
                .map(dym -> dym.getLong("wbpageset.id"))
                .orElse(0L);
    }

    /**
     * 全局取数参数
     */
    public static class GlobalParamContext {
        /**
         * KEY:group#items，VALUE:WbGlobalParamDefineBO
         */
        private final Map<String, WbGlobalParamDefineBO> bindedParamValueMap;
        /**
         * This is null when the page has no page props or global fields, when no portal plugin is
         * found, or when the plugin call fails. It is handed to each card strategy as it is.
         */
        private final WbGlobalParamBo wbGlobalParamBo;

        /**
         * Both references are stored as given; the map is either a new HashMap or the immutable
         * empty map.
         */
        public GlobalParamContext(Map<String, WbGlobalParamDefineBO> bindedParamValueMap, WbGlobalParamBo wbGlobalParamBo) {
            this.bindedParamValueMap = bindedParamValueMap;
            this.wbGlobalParamBo = wbGlobalParamBo;
        }

        public Map<String, WbGlobalParamDefineBO> getBindedParamValueMap() {
            return bindedParamValueMap;
        }

        public WbGlobalParamBo getWbGlobalParamBo() {
            return wbGlobalParamBo;
        }
    }

    /**
     * 构建全局取数参数
     * @param userId 当前用户id
     * @param workbenchBO 卡片布局样式配置
     * @param pageSetId 当前引擎id
     * @return 全局取数参数
     */
    private GlobalParamContext resolveGlobalParamContext(Long userId, WorkbenchBO workbenchBO, long pageSetId) {
        // If the first schema node is not a Page or has no props, the result is an empty map with
        // a null parameter object, and no plugin is called.
        Optional<LinkedHashMap<String, Object>> pagePropsOpt = this.resolvePageProps(workbenchBO);
        if (!pagePropsOpt.isPresent()) {
            return new GlobalParamContext(Collections.emptyMap(), null);
        }
        LinkedHashMap<String, Object> pageProps = pagePropsOpt.get();
        List<WbGlobalParamDefineBO> globalParamDefs = this.extractGlobalParamDefs(pageProps);
        // 无全局字段时直接返回，不进 resolveGlobalParamBo
        if (globalParamDefs.isEmpty()) {
            return new GlobalParamContext(Collections.emptyMap(), null);
        }
        // The plugin is called only when at least one global field is defined, so pages without
        // global fields never resolve a portal plugin.
        WbGlobalParamBo wbGlobalParamBo = this.resolveGlobalParamBo(userId, globalParamDefs, pageSetId);
        // The bind map is built even when the plugin gives null, so strategies may get bindings
        // without resolved defaults.
        Map<String, WbGlobalParamDefineBO> bindedParamValueMap = this.buildBindedParamValueMap(globalParamDefs);
        return new GlobalParamContext(bindedParamValueMap, wbGlobalParamBo);
    }

    /**
     * 解析全局取数参数
     * @param pageProps 页面配置参数
     * @return 全局取数参数
     */
    @SuppressWarnings("unchecked")
    private List<WbGlobalParamDefineBO> extractGlobalParamDefs(LinkedHashMap<String, Object> pageProps) {
        // The key is read exactly as "globleFields". When present, the value must be a JSONArray;
        // any other type makes the cast throw, and warmUpCacheForUser's catch then skips the whole
        // page.
        Object globleFieldsObj = pageProps.get("globleFields");
        if (globleFieldsObj == null) {
            return Collections.emptyList();
        }
        JSONArray globleFields = (JSONArray) globleFieldsObj;
        // The array is serialised and parsed again to turn its JSON items into typed definitions;
        // a null parse result becomes an empty list.
        List<WbGlobalParamDefineBO> globalParamDefs = JSON.parseArray(
                globleFields.toJSONString(), WbGlobalParamDefineBO.class);
        return globalParamDefs != null ? globalParamDefs : Collections.emptyList();
    }

    private WbGlobalParamBo resolveGlobalParamBo(Long userId,
                                                 List<WbGlobalParamDefineBO> globalParamDefs,
                                                 long pageSetId) {
        // The portal plugin is resolved by the page engine id. If there is none, the parameter
        // object is null and the cards still warm with the bind map only.
        PortalPluginInfo pluginInfo = portalPluginDomainService.resolvePortalPlugin(pageSetId);
        if (pluginInfo == null) {
            LOG.info("DataSetCacheWarmUpService.resolveGlobalParamBo no portalPlugin resolved, userId={}, pageSetId={}",
                    userId, pageSetId);
            return null;
        }
        String pagePlugin = pluginInfo.getPagePlugin();
        String pagePluginAppId = pluginInfo.getPagePluginAppId();
        try {
            ResolveGlobalParamDefaultsContext context =
                    new ResolveGlobalParamDefaultsContext(userId, pageSetId, globalParamDefs);
            // The plugin's resolveGlobalParamDefaults method is called by app id and plugin name,
            // with a context holding the user, page engine and definitions. The result is cast to
            // WbGlobalParamBo.
            WbGlobalParamBo wbGlobalParamBo = (WbGlobalParamBo) HREventServiceHelper.invokeBizPlugin(
                    pagePluginAppId, pagePlugin, "resolveGlobalParamDefaults",
                    new Object[]{context});
            LOG.info("DataSetCacheWarmUpService.resolveGlobalParamBo returned, userId={}, resultType={}",
                    userId, wbGlobalParamBo == null ? "null" : wbGlobalParamBo.getClass().getSimpleName());
            return wbGlobalParamBo;
        } catch (Exception e) {
            LOG.error(String.format("DataSetCacheWarmUpService.resolveGlobalParamBo failed, userId=%s", userId), e);
            return null;
        }
    }

    /**
     * 构建全局取数参数
     * @param globalParamDefs 全局参数定义
     * @return 全局取数参数
     */
    private Map<String, WbGlobalParamDefineBO> buildBindedParamValueMap(List<WbGlobalParamDefineBO> globalParamDefs) {
        Map<String, WbGlobalParamDefineBO> bindedParamValueMap = new HashMap<>();
        if (globalParamDefs == null || globalParamDefs.isEmpty()) {
            return bindedParamValueMap;
        }
        for (WbGlobalParamDefineBO paramDef : globalParamDefs) {
            // A definition without a page query key or without correlations adds no binding.
            String pageQueryKey = paramDef.getPageQueryKey();
            if (pageQueryKey == null) {
                continue;
            }
            List<WbGlobalParamDefineBO.CorrelationItem> correlation = paramDef.getPageQuerycorrelation();
            if (correlation == null) {
                continue;
            }
            for (WbGlobalParamDefineBO.CorrelationItem corr : correlation) {
                String group = corr.getGroup();
                String items = corr.getItems();
                // A correlation missing its group or its items is skipped.
                if (group == null || items == null) {
                    continue;
                }
                // Example: group "g1" with items "f2" gives key "g1#f2". One definition may appear
                // under several keys, and if two definitions produce the same key, the later one
                // wins.
                String bindKey = group + "#" + items;
                bindedParamValueMap.put(bindKey, paramDef);
            }
        }
        return bindedParamValueMap;
    }

    /**
     * 解析并获取模版主页面的 props
     *
     * @param workbenchBO 工作台业务单元
     * @return 主页面 SchemaBO#props
     */
    private Optional<LinkedHashMap<String, Object>> resolvePageProps(WorkbenchBO workbenchBO) {
        if (workbenchBO == null || workbenchBO.getSchema() == null) {
            return Optional.empty();
        }
        // Only the first node of the components tree is checked. Its props are used only if its
        // component name is exactly "Page".
        SchemaBO[] componentsTree = workbenchBO.getSchema().getComponentsTree();
        if (componentsTree == null || componentsTree.length == 0) {
            return Optional.empty();
        }
        SchemaBO pageSchema = componentsTree[0];
        if (pageSchema == null || !"Page".equals(pageSchema.getComponentName())) {
            return Optional.empty();
        }
        LinkedHashMap<String, Object> pageProps = pageSchema.getProps();
        // A Page node whose props are null is treated the same as a missing page, so the caller
        // falls back to empty global parameters.
        return pageProps != null ? Optional.of(pageProps) : Optional.empty();
    }
}
