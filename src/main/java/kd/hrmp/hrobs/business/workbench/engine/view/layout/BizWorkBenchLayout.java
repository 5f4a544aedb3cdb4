/*
 * Loads, permission-filters and saves the layout of an HR workbench page. Loading picks a page set
 * id through matchWbSolution, reads that page engine record's stored layout JSON, attaches page
 * info and global parameters, then rebuilds the card list from the engine's entry rows and sets
 * each card's hasPermission flag. loadDataFromCache and loadPreData reuse the card and permission
 * steps for cached and preset layouts. Saving runs in one transaction guarded by a per-pageId lock
 * in a static map. It writes the engine record, background pictures, card records and card entry
 * rows, updates the page set, clears dataset caches asynchronously and writes an operation log.
 * The engine record takes the page set's id, so the id WorkbenchKit.getWbPageId derives from a
 * page id addresses both records.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.layout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HREventServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.bo.CardBO;
import kd.hr.hbp.common.workbench.engine.bo.ComponentBO;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.bo.PageInfoBO;
import kd.hr.hbp.common.workbench.engine.bo.SchemaBO;
import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;
import kd.hr.hbp.common.workbench.engine.bo.WbGlobalParamBo;
import kd.hr.hbp.common.workbench.engine.bo.WorkbenchBO;
import kd.hr.hbp.common.workbench.engine.constants.enums.PageStatusEnum;
import kd.hr.hbp.common.workbench.engine.utils.WorkbenchUtils;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.view.page.ResolveGlobalParamsContext;
import kd.hr.hbp.common.workbench.engine.view.schema.PortalPluginInfo;
import kd.hr.hbp.common.workbench.engine.view.schema.WbGlobalParamDefineBO;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.builder.PageInfoBOBuilder;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.EsDataSetCacheCleaner;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.repository.WbFieldTypeRepository;
import kd.hrmp.hrobs.business.workbench.engine.helper.ImageUploadHelper;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbPermissionHelper;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbBelongPortalRepository;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbCardRepository;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbPageEngineHisRepository;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbPageEngineRepository;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbPageSetRepository;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbPageSolutionRepository;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbSchemaMultiRepository;
import kd.hrmp.hrobs.business.workbench.engine.service.impl.CardDataSetConfigDomainServiceImpl;
import kd.hrmp.hrobs.business.workbench.engine.service.impl.WbPortalPluginDomainServiceImpl;
import kd.hrmp.hrobs.business.workbench.engine.utils.CorrelationCardProcessor;
import kd.hrmp.hrobs.business.workbench.engine.utils.JumpSettingRefresher;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;
import kd.hrmp.hrobs.business.workbench.engine.view.BizWorkBenchFactory;
import kd.hrmp.hrobs.business.workbench.engine.view.control.AbstractBizWorkBenchControl;

import org.apache.commons.collections.MapUtils;

/**
 * 功能描述: 布局元素数据处理器 业务实现层
 *
 */
public class BizWorkBenchLayout implements Serializable {

    private static final long serialVersionUID = -2821994827076256112L;

    private static final Log LOG = LogFactory.getLog(BizWorkBenchLayout.class);

    /**
     * Page ids with a save in progress. The putIfAbsent call in saveData admits one save per
     * pageId at a time, and its finally block removes the key again. Being static, the map is
     * shared by every instance in the same JVM.
     */
    private static final ConcurrentHashMap<String, Boolean> SAVE_LOCK_MAP = new ConcurrentHashMap<>();

    /**
     * Only set and returned through the constructor, setter and getter; no method here reads it.
     */
    private String layoutType;

    public BizWorkBenchLayout() {
    }

    public BizWorkBenchLayout(String layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * Delegates to BizWorkBenchFactory on every call; this instance keeps no controls between
     * calls.
     */
    public AbstractBizWorkBenchControl getOrCreateControl(String componentName) {
        return BizWorkBenchFactory.createBizWorkBenchControl(componentName);
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public ResultVO loadData(BizWbInstructContext context){
        // The copy check reads copySourceForm from the custom parameters before matchWbSolution
        // removes that key, so this call must stay ahead of the match.
        boolean copyOperate = this.isCopyOperate(context);
        // 0 here means no page could be matched.
        Long pageEngineId = this.matchWbSolution(context);
        WbPageEngineRepository engineRepository = new WbPageEngineRepository();
        QFilter engineFilter = new QFilter("id", "=", pageEngineId);
        DynamicObject engine = engineRepository.loadDynamicObject(engineFilter);
        // When there is no stored layout and a page was matched, the result carries only page info
        // in ADDNEW status built by getPageEngineBO. When the id is 0, an empty ResultVO is
        // returned.
        if (engine == null) {
            ResultVO resultVO = new ResultVO();
            if (pageEngineId != 0) {
                PageInfoBO pageInfoBO = this.getPageEngineBO(pageEngineId);
                ComponentBO componentBO = new ComponentBO();
                componentBO.setPageInfo(pageInfoBO);
                WorkbenchBO workbenchBO = new WorkbenchBO();
                workbenchBO.setSchema(componentBO);
                resultVO.setData(workbenchBO);
            }
            return resultVO;
        }
        // layoutconfig_tag holds the whole WorkbenchBO as JSON; on the existing-record path,
        // getOrCreatePageEngine writes it with JSON.toJSONString.
        String layoutConfig = engine.getString("layoutconfig_tag");
        WorkbenchBO workbenchBO = JSON.parseObject(layoutConfig, WorkbenchBO.class);
        if (workbenchBO == null) {
            LOG.warn("BizWorkBenchLayout.loadData: layoutConfig parse result is null, pageEngineId={}", pageEngineId);
            return new ResultVO();
        }
        ComponentBO componentBO = workbenchBO.getSchema();
        // A missing schema is replaced by an empty ComponentBO, so page info can still be attached
        // to it.
        if (componentBO == null) {
            LOG.warn("BizWorkBenchLayout.loadData: schema is null, pageEngineId={}", pageEngineId);
            componentBO = new ComponentBO();
            workbenchBO.setSchema(componentBO);
        }
        if (copyOperate) {
            //模板复制
            String pageId = context.getViewNoPlugin().getFormShowParameter().getPageId();
            PageInfoBO engineBO = this.getPageEngineBO(WorkbenchKit.getWbPageId(pageId));
            componentBO.setPageInfo(engineBO);
        } else {
            // On a normal open, page info comes from the engine record, and the status comes from
            // WorkbenchKit.checkPreview on the view.
            PageInfoBO pageInfoBO = PageInfoBOBuilder.createWithDefaults();
            pageInfoBO.setId(engine.getString("id"));
            pageInfoBO.setPageStatus(WorkbenchKit.checkPreview(context.getViewNoPlugin()));
            pageInfoBO.setName(WorkbenchUtils.getLocaleString(engine.get("name")));
            componentBO.setPageInfo(pageInfoBO);
            // 处理全局自定义参数
            pageInfoBO.setGlobalCustomParams(resolveGlobalCustomParams(context, workbenchBO, pageEngineId));
            // Every global parameter field type record is passed on as an id, name and number
            // triple.
            DynamicObject[] globalParamTypeDys = WbFieldTypeRepository.getInstance().queryGlobalParamType();
            List<UniversalBO> globalParamFields = Stream.of(globalParamTypeDys)
                    .map(dy -> new UniversalBO(dy.getString("id"), dy.getString("name"), dy.getString("number"))).collect(Collectors.toList());
            pageInfoBO.setWbGlobalParamFieldTypes(globalParamFields);
        }
        // Replaces the first schema node's children with the cards listed in the engine's entry
        // rows, ordered by seq and carrying hasPermission.
        this.getCards(engine, workbenchBO, context);
        WbSchemaMultiRepository schemaMultiRepository = new WbSchemaMultiRepository();
        // Hands the assembled workbenchBO and page id to WbSchemaMultiRepository, the counterpart
        // of the save call in saveData.
        schemaMultiRepository.loadDynamicObjectArray(workbenchBO,pageEngineId);
        JumpSettingRefresher.refreshJumpSettings(workbenchBO);
        // 处理关联卡片
        CorrelationCardProcessor.processCorrelationCard(context.getViewNoPlugin(), workbenchBO);
        return ResultVO.success(workbenchBO);
    }

    /**
     * Builds default page info for a page set id. The id and localized name are copied only if the
     * page set record exists, and the status is always ADDNEW.
     */
    private PageInfoBO getPageEngineBO(Long pageEngineId) {
        DynamicObject page = this.getPageDynmicObject(pageEngineId);
        PageInfoBO pageInfoBO = PageInfoBOBuilder.createWithDefaults();
        if (null != page) {
            pageInfoBO.setId(page.getString("id"));
            pageInfoBO.setName(WorkbenchUtils.getLocaleString(page.get("name")));
        }
        pageInfoBO.setPageStatus(PageStatusEnum.ADDNEW.getStatus());
        return pageInfoBO;
    }

    /**
     * 优先从缓存获取全局自定义参数，缓存不存在时，通过插件解析
     */
    private Object resolveGlobalCustomParams(BizWbInstructContext context, WorkbenchBO workbenchBO, Long pageEngineId) {
        // The view's page cache takes precedence: the JSON object stored under
        // WB_GlobalCustomParams is returned as is. The plugin runs only when that parse yields
        // null.
        Map<String, String> viewPageCacheMap = context.getMessageBO().getViewPageCacheMap();
        Object globalCustomParams = JSONObject.parseObject(viewPageCacheMap.get("WB_GlobalCustomParams"));
        if (globalCustomParams == null) {
            List<WbGlobalParamDefineBO> globalParamDefs = extractGlobalParamDefs(workbenchBO);
            globalCustomParams = resolveGlobalParamsFromPlugin(context, pageEngineId, globalParamDefs);
        }
        return globalCustomParams;
    }

    /**
     * 通过页面插件扩展点解析全局自定义参数
     */
    private Map<String, Object> resolveGlobalParamsFromPlugin(BizWbInstructContext context, Long pageEngineId,
                                                             List<WbGlobalParamDefineBO> globalParamDefs) {
        try {
            // The plugin is resolved per page engine id; with none configured, the page gets no
            // global values.
            PortalPluginInfo pluginInfo = WbPortalPluginDomainServiceImpl.getInstance().resolvePortalPlugin(pageEngineId);
            if (pluginInfo == null) {
                LOG.warn("BizWorkBenchLayout.resolveGlobalParamsFromPlugin: pluginInfo is null, pageEngineId={}", pageEngineId);
                return null;
            }
            String pageId = context.getPageId();
            ResolveGlobalParamsContext pluginContext = new ResolveGlobalParamsContext(pageId, pageEngineId, globalParamDefs);
            // Calls the plugin's resolveGlobalParams through HREventServiceHelper with a context
            // of page id, engine id and the parameter definitions read from the schema. The cast
            // requires the plugin to return a WbGlobalParamBo.
            WbGlobalParamBo wbGlobalParamBo = (WbGlobalParamBo) HREventServiceHelper.invokeBizPlugin(
                    pluginInfo.getPagePluginAppId(), pluginInfo.getPagePlugin(),
                    "resolveGlobalParams", new Object[]{pluginContext});
            // A null result, a null map and an empty map all count as no values, so callers only
            // ever receive null or a non-empty map.
            if (wbGlobalParamBo == null || wbGlobalParamBo.getParamMap() == null || wbGlobalParamBo.getParamMap().isEmpty()) {
                return null;
            }
            return wbGlobalParamBo.getParamMap();
        } catch (Exception e) {
            LOG.error(String.format("BizWorkBenchLayout.resolveGlobalParamsFromPlugin failed, pageEngineId=%s", pageEngineId), e);
            return null;
        }
    }

    /**
     * 从工作台Schema中提取全局字段定义
     *
     * @param workbenchBO 工作台配置
     * @return 全局字段定义列表
     */
    private List<WbGlobalParamDefineBO> extractGlobalParamDefs(WorkbenchBO workbenchBO) {
        // Every missing level on the path schema, componentsTree[0], props, globleFields yields an
        // empty list rather than null.
        if (workbenchBO == null || workbenchBO.getSchema() == null) {
            return Collections.emptyList();
        }
        ComponentBO schema = workbenchBO.getSchema();
        SchemaBO[] componentsTree = schema.getComponentsTree();
        if (componentsTree == null || componentsTree.length == 0) {
            return Collections.emptyList();
        }
        // The first tree node is the page root; its globleFields prop holds the global parameter
        // definitions.
        SchemaBO pageSchema = componentsTree[0];
        if (pageSchema == null || pageSchema.getProps() == null) {
            return Collections.emptyList();
        }
        Object globleFieldsObj = pageSchema.getProps().get("globleFields");
        if (globleFieldsObj == null) {
            return Collections.emptyList();
        }
        JSONArray globleFields = (JSONArray) globleFieldsObj;
        // Reserializing the JSONArray lets fastjson bind each element to WbGlobalParamDefineBO.
        List<WbGlobalParamDefineBO> globalParamDefs = JSON.parseArray(globleFields.toJSONString(), WbGlobalParamDefineBO.class);
        return globalParamDefs != null ? globalParamDefs : Collections.emptyList();
    }

    private DynamicObject getPageDynmicObject(Long pageEngineId){
        WbPageSetRepository pageSetRepository = new WbPageSetRepository();
        // Only id, name and issyspreset are loaded; getPageEngineBO uses id and name.
        DynamicObject page = pageSetRepository.queryOne("id,name,issyspreset", pageEngineId);
        return page;
    }

    /**
     * Returns true when the open parameters carry a non-empty copySourceForm page id. It gives a
     * reliable answer only before matchWbSolution removes that key.
     */
    private boolean isCopyOperate(BizWbInstructContext context){
        IFormView view = context.getViewNoPlugin();
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        String copySourceFormPageId = MapUtils.getString(customParams, "copySourceForm");
        return StringUtils.isNotEmpty(copySourceFormPageId);
    }

    /**
     * 匹配规则:
     * 1、打开参数 customParams 中指定了 workbench 时直接使用该页面；指定了 copySourceForm 时使用复制来源页面
     * 2、页面标识包含 pageset 时直接取对应页面
     * 3、如果是mob单据则通过mob找PC 没找到仍旧用mob直接匹配
     * 4、优先级：优先级越小越优先匹配；未匹配到时取默认方案
     *
     * @param context
     */
   private Long matchWbSolution(BizWbInstructContext context) {
       // Stays 0 when nothing matches; loadData treats 0 as no page.
       long pageEngineId = 0L;
       IFormView view = context.getViewNoPlugin();
       FormShowParameter formShowParameter = view.getFormShowParameter();
       String formId = formShowParameter.getFormId();
       Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
       // Both keys are removed as they are read, so they steer only this one match. A non-numeric
       // workbench value makes Long.parseLong throw NumberFormatException.
       String openSourceFormWorkbenchPage = (String)customParams.remove("workbench");
       String copySourceFormPageId = (String)customParams.remove("copySourceForm");
       if (StringUtils.isNotEmpty(openSourceFormWorkbenchPage)) {
           return Long.parseLong(openSourceFormWorkbenchPage);
       } else if (StringUtils.isNotEmpty(copySourceFormPageId)) {
           return WorkbenchKit.getWbPageId(copySourceFormPageId);
       } else {
           String pageId = view.getPageId();
           // A mobile preview opens under a different page id, so when both markers are present,
           // the page id from originPageId is used instead.
           if (customParams.containsKey("mobilePreview") && customParams.containsKey("originPageId")) {
               pageId = (String)customParams.get("originPageId");
           }

           // A page id containing pageset already names a page set, so its id is taken directly
           // and no solutions are consulted.
           if (pageId.contains("pageset")) {
               return WorkbenchKit.getWbPageId(pageId);
           } else {
               // A mobile form looks up its PC page form, first by its own form id and then by its
               // parent form id. Solutions are matched against the PC form when one is found,
               // otherwise against the mobile form id.
               if (view instanceof IMobileView) {
                   WbBelongPortalRepository belongPortalRepository = new WbBelongPortalRepository();
                   String pcPageForm = belongPortalRepository.queryPCPageForm(formId);
                   if (HRStringUtils.isEmpty(pcPageForm)) {
                       String parentFormId = formShowParameter.getParentFormId();
                       pcPageForm = belongPortalRepository.queryPCPageForm(parentFormId);
                   }

                   if (HRStringUtils.isNotEmpty(pcPageForm)) {
                       formId = pcPageForm;
                   }
               }

               WbPageSolutionRepository solutionRepository = new WbPageSolutionRepository();
               DynamicObjectCollection solutions = solutionRepository.getSolutions(formId);
               // With no solution collection the result is 0, and no tip is shown.
               if (null == solutions) {
                   return pageEngineId;
               } else {
                   // solutionIds in the open parameters lists candidate solution ids; without it,
                   // the default solution is used.
                   List<Long> matchSolutionIds = (List)formShowParameter.getCustomParam("solutionIds");
                   String viewDefId;
                   // With no candidates, the method falls back to the isdefault solution and shows
                   // a tip when even that is missing.
                   if (CollectionUtils.isEmpty(matchSolutionIds)) {
                       pageEngineId = getDefaultSolution(solutions);
                       if (pageEngineId == 0L) {
                           viewDefId = ResManager.loadKDString("没有为您匹配到合适的页面，请联系管理员为您调整。", "BizWorkBenchLayout_0", "hrmp-hrobs-business", new Object[0]);
                           view.showTipNotification(viewDefId);
                       }
                   } else {
                       // Keeps only solutions whose id is among the candidates, preserving the
                       // collection's order.
                       List<DynamicObject> matchSolutions = (List)solutions.stream().filter((dym) -> {
                           return matchSolutionIds.contains(dym.getLong("id"));
                       }).collect(Collectors.toList());
                       DynamicObject minPrioritySolution;
                       if (matchSolutions.isEmpty()) {
                           pageEngineId = getDefaultSolution(solutions);
                           if (pageEngineId == 0L) {
                               viewDefId = ResManager.loadKDString("没有为您匹配到合适的页面，请联系管理员为您调整。", "BizWorkBenchLayout_0", "hrmp-hrobs-business", new Object[0]);
                               view.showTipNotification(viewDefId);
                           }
                       } else if (matchSolutions.size() == 1) {
                           pageEngineId = (Long)((DynamicObject)matchSolutions.get(0)).getLong("wbpageset.id");
                       } else {
                           // With several candidates, the lowest priority number wins; e.g.
                           // priorities 3 and 1 pick the solution with priority 1.
                           minPrioritySolution = (DynamicObject)matchSolutions.stream().min(Comparator.comparing((dym) -> {
                               return Integer.valueOf(dym.getInt("priority"));
                           })).orElseGet(() -> {
                               return (DynamicObject)matchSolutions.get(0);
                           });
                           pageEngineId = minPrioritySolution.getLong("wbpageset.id");
                       }
                   }

                   // On mobile, the chosen page set id is written into the show parameter as
                   // pageSetId, and the parameter is cached on the view.
                   if (pageEngineId != 0L && view instanceof IMobileView) {
                       view.getFormShowParameter().setCustomParam("pageSetId", String.valueOf(pageEngineId));
                       view.cacheFormShowParameter();
                   }

                   return pageEngineId;
               }
           }
       }
   }

    /**
     * Returns the wbpageset.id of the first solution flagged isdefault in collection order, or 0
     * when none is flagged.
     */
    private long getDefaultSolution(DynamicObjectCollection solutions) {
        long pageEngineId = 0L;
        Optional<DynamicObject> isDefaultOptional = solutions.stream().filter((dym) -> {
            return dym.getBoolean("isdefault");
        }).findFirst();
        if (isDefaultOptional.isPresent()) {
            pageEngineId = isDefaultOptional.get().getLong("wbpageset.id");
        }

        return pageEngineId;
    }

    /**
     * Rebuilds the children of the first schema node from the entry rows of engine, which can be a
     * page engine or a history record. Requires a componentsTree with at least one node.
     */
    private void getCards(DynamicObject engine,WorkbenchBO workbenchBO,BizWbInstructContext context){
        DynamicObjectCollection cardEntry = engine.getDynamicObjectCollection("entryentity");
        // Card records are fetched by wbcard.id, but the ordering below is keyed by cardnodeid,
        // which must equal the CardBO id for a card to be placed.
        List<Long> cardIds = cardEntry.stream().map((card) -> {return card.getLong("wbcard.id");}).collect(Collectors.toList());
        // A TreeMap sorts card node ids by ascending seq. Rows without seq are skipped, and for a
        // duplicate seq the first row wins. Example: rows (seq 2, B), (seq 0, A), (seq 2, C) give
        // A then B.
        Map<Integer, String> seqMap = cardEntry.stream().filter((entry) -> {
            return entry.get("seq") != null;
        }).collect(Collectors.toMap((entry) -> {
            return entry.getInt("seq");
        }, (entry) -> {
            return entry.getString("cardnodeid");
        }, (existing, replacement) -> {
            return existing;
        }, TreeMap::new));
        WbCardRepository cardRepository = new WbCardRepository();
        List<CardBO> cardBOList = cardRepository.getCardSchemes(cardIds);
        // Permissions are marked before ordering, so every card placed carries hasPermission.
        if (CollectionUtils.isNotEmpty(cardBOList)) {
            this.checkPermission(cardBOList, context);
        }

        // For duplicate CardBO ids, the first card is kept.
        Map<String, CardBO> cardBOMap = cardBOList.stream().collect(Collectors.toMap(CardBO::getId, (card) -> {return card;}, (existing, replacement) -> {
            return existing;
        }));
        List<CardBO> newCardBOList = new LinkedList();
        // With exactly one ordered row, the repository's list is used unchanged. Otherwise only
        // cards whose id matches a node id are kept, in seq order, so with no seq at all the list
        // is empty.
        if (seqMap.size() == 1) {
            newCardBOList = cardBOList;
        } else {
            Iterator cardNodeIdIterator = seqMap.values().iterator();

            while(cardNodeIdIterator.hasNext()) {
                String cardNodeId = (String)cardNodeIdIterator.next();
                CardBO cardBO = (CardBO)cardBOMap.get(cardNodeId);
                if (cardBO != null) {
                    ((List)newCardBOList).add(cardBO);
                }
            }
        }

        ComponentBO componentBO = workbenchBO.getSchema();
        SchemaBO schemaBO = componentBO.getComponentsTree()[0];
        // The ordered cards replace whatever children the stored layout JSON held.
        schemaBO.setChildren((List)newCardBOList);
    }

    /**
     * Sets props.hasPermission on every card and, recursively, on its children. A card whose
     * permission prop names an entity id is checked against that entity through the page info.
     * Otherwise the view's own permission is checked, but only in VIEW status; in any other status
     * the card stays permitted. In VIEW and PREVIEW status, BizLink cards are also passed to
     * unAuthHideEntry.
     */
    private void checkPermission(List<CardBO> cardBOList, BizWbInstructContext context) {
        String pageStatus = context.getPageInfoBO().getPageStatus();
        Iterator cardIterator = cardBOList.iterator();

        while(cardIterator.hasNext()) {
            CardBO cardBO = (CardBO)cardIterator.next();
            JSONObject props = cardBO.getProps();
            boolean hasPermission = true;
            // The permission prop counts only when it is a JSON object; any other value falls to
            // the VIEW-only check below.
            if (props.containsKey("permission") && props.get("permission") instanceof JSONObject) {
                JSONObject permission = (JSONObject)props.get("permission");
                String permissionEntity = permission.getString("id");
                if (StringUtils.isNotEmpty(permissionEntity)) {
                    hasPermission = WbPermissionHelper.checkPermission(context.getPageInfoBO(), permissionEntity);
                } else if (PageStatusEnum.VIEW.getStatus().equals(pageStatus)) {
                    //独立权限标识为空按原有数据权限进行校验
                    hasPermission = WbPermissionHelper.checkPermission(context.getViewNoPlugin());
                }
            } else if (PageStatusEnum.VIEW.getStatus().equals(pageStatus)) {
                hasPermission = WbPermissionHelper.checkPermission(context.getViewNoPlugin());
            }

            props.put("hasPermission", hasPermission);
            if (Objects.equals(pageStatus, PageStatusEnum.VIEW.getStatus()) || Objects.equals(pageStatus, PageStatusEnum.PREVIEW.getStatus())) {
                MessageBO messageBO = context.getMessageBO();
                // A missing MessageBO leaves the terminal null, which unAuthHideEntry handles like
                // any non-mob terminal, using the PC keys.
                String terminal = messageBO != null ? messageBO.getTerminal() : null;
                this.unAuthHideEntry(context.getPageInfoBO(), cardBO, terminal);
            }

            // Nested cards are checked with the same context, so a child's flag is computed on its
            // own and not inherited from its parent.
            List<CardBO> children = cardBO.getChildren();
            if (CollectionUtils.isNotEmpty(children)) {
                this.checkPermission(children, context);
            }
        }

    }

    /**
     * Filters linkConfig of BizLink cards whose unauthHideEntry prop is true. A link is dropped
     * only when it jumps inner to a page whose form id fails WbPermissionHelper.checkPermission.
     * Non-object entries, other jump modes, and links without a jump page or form id are kept.
     */
    private void unAuthHideEntry(PageInfoBO pageInfoBO, CardBO cardBO, String terminal) {
        String componentName = cardBO.getComponentName();
        if ("BizLink".equalsIgnoreCase(componentName)) {
            JSONObject props = cardBO.getProps();
            Boolean unAuthHideEntry = props.getBoolean("unauthHideEntry");
            if (unAuthHideEntry != null && unAuthHideEntry) {
                JSONArray linkConfig = props.getJSONArray("linkConfig");
                if (linkConfig == null || linkConfig.isEmpty()) {
                    return;
                }

                // The mob terminal selects the mobile jump keys, so a link can be kept on PC and
                // dropped on mobile. Example: jumpMode outer with jumpModeMob inner to a denied
                // page is hidden only for mob.
                boolean isMob = "mob".equalsIgnoreCase(terminal);
                String jumpModeKey = isMob ? "jumpModeMob" : "jumpMode";
                String jumpPageKey = isMob ? "jumpPageMob" : "jumpPage";
                JSONArray newLinkConfig = new JSONArray();
                Iterator linkIterator = linkConfig.iterator();

                // The labeled loops walk linkConfig once, appending each kept link in order. When
                // the iterator is exhausted, the filtered array replaces linkConfig and the outer
                // loop exits.
                linkLoop:
                while(true) {
                    while(true) {
                        if (!linkIterator.hasNext()) {
                            props.put("linkConfig", newLinkConfig);
                            break linkLoop;
                        }

                        Object link = linkIterator.next();
                        if (!(link instanceof JSONObject)) {
                            newLinkConfig.add(link);
                        } else {
                            JSONObject linkObject = (JSONObject)link;
                            String jumpMode = linkObject.getString(jumpModeKey);
                            if (!"inner".equalsIgnoreCase(jumpMode)) {
                                newLinkConfig.add(linkObject);
                            } else {
                                JSONObject jumpPage = linkObject.getJSONObject(jumpPageKey);
                                if (jumpPage == null) {
                                    newLinkConfig.add(linkObject);
                                } else {
                                    String jumpPageFormId = jumpPage.getString("value");
                                    if (StringUtils.isEmpty(jumpPageFormId)) {
                                        newLinkConfig.add(linkObject);
                                    } else {
                                        boolean permission = WbPermissionHelper.checkPermission(pageInfoBO, jumpPageFormId);
                                        if (permission) {
                                            newLinkConfig.add(linkObject);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 从缓存读取数据 拼装到前端供渲染
     *
     */
    public ResultVO loadDataFromCache(BizWbInstructContext context, WorkbenchBO previewWorkbenchBO) {
        // Unlike loadData, the cached layout is neither re-matched nor re-read. Only jump settings
        // and card permissions are refreshed on the object passed in, which is changed in place
        // and returned.
        LOG.info("BizWorkBenchLayout.loadDataFromCache 开始");
        //刷新跳转配置
        JumpSettingRefresher.refreshJumpSettings(previewWorkbenchBO);
        // 校验卡片权限
        ComponentBO previewComponentBO = previewWorkbenchBO.getSchema();
        // Only the first tree node's children enter checkPermission, which recurses into nested
        // cards; an empty tree skips the check.
        SchemaBO[] componentsTree = previewComponentBO.getComponentsTree();
        if (componentsTree != null && componentsTree.length > 0) {
            SchemaBO schemaBO = componentsTree[0];
            List<CardBO> cardBOS = schemaBO.getChildren();
            if (CollectionUtils.isNotEmpty(cardBOS)) {
                checkPermission(cardBOS, context);
            }
        }
        LOG.info("BizWorkBenchLayout.loadDataFromCache 结束");
        return ResultVO.success(previewWorkbenchBO);
    }

    /**
     * Persists a designer layout for the message's page id. Everything inside the try runs in one
     * required transaction, so any exception there rolls back the engine, card and page set writes
     * together and turns the result into a failure. The lock key is released in finally either
     * way, and cache cleanup and the operation log follow for both outcomes.
     */
    public ResultVO saveData(BizWbInstructContext context, WorkbenchBO workbenchBO){
        LOG.info("BizWorkBenchLayout.saveData 开始");
        ComponentBO componentBO = workbenchBO.getSchema();
        // 并发控制：同一 pageId 同时只允许一个保存请求
        String pageId = context.getMessageBO().getPageId();
        // A second save for the same pageId while one is running returns a failure tip at once
        // instead of waiting.
        if (SAVE_LOCK_MAP.putIfAbsent(pageId, Boolean.TRUE) != null) {
            LOG.warn("BizWorkBenchLayout.saveData 重复请求被拦截, pageId={}", pageId);
            String repeatTips = ResManager.loadKDString("保存中，请稍后再试。",
                    "BizWorkBenchLayout_4", "hrmp-hrobs-business", new Object[0]);
            return ResultVO.fail(repeatTips);
        }
        String opName = ResManager.loadKDString("保存", "BizWorkBenchLayout_1",
                "hrmp-hrobs-business", new Object[0]);
        String opBizObjNumber = "";
        // This is the operation log status: 1 for success, switched to 0 in the catch.
        String status = "1";
        String successTips = ResManager
                .loadKDString("保存成功。", "BizWorkBenchLayout_2", "hrmp-hrobs-business", new Object[0]);
        String opDesc = successTips;
        ResultVO resultVO = ResultVO.simpleSuccess(successTips);
        DynamicObjectCollection removedPics = new DynamicObjectCollection();
        TXHandle txhandle = TX.required();
        try {
            // 构建存储结构
            SchemaBO schemaBO = componentBO.getComponentsTree()[0];
            Long id = WorkbenchKit.getWbPageId(pageId);
            Date updateDate = new Date();

            // 提前加载 wbPageSet
            WbPageSetRepository wbPageSetRepository = new WbPageSetRepository();
            // The page set is loaded first so its number can feed the operation log and its name
            // and number can seed a new engine record. If queryOne returns null, the getString
            // call throws and the catch rolls the save back.
            DynamicObject wbPageSet = wbPageSetRepository.queryOne(
                    "id,name,number,wbpage,modifier,modifytime", id);
            opBizObjNumber = wbPageSet.getString("number");

            WbPageEngineRepository engineRepository = new WbPageEngineRepository();
            DynamicObject pageEngine = getOrCreatePageEngine(engineRepository, id, wbPageSet, workbenchBO);

            // Runs before saveCards, so the picture entries are already on pageEngine whenever it
            // is saved.
            removedPics = processBgImages(schemaBO, pageEngine, engineRepository);

            List<CardBO> childrenList = schemaBO.getChildren();
            // saveCards saves pageEngine itself when there are no cards; for a non-empty list the
            // save follows here, after the entry rows were rebuilt.
            resultVO = saveCards(childrenList, pageEngine, engineRepository, id, updateDate, resultVO);

            if (CollectionUtils.isNotEmpty(childrenList)) {
                engineRepository.save(new DynamicObject[]{pageEngine});
            }

            // 存工作台布局信息
            WbSchemaMultiRepository schemaMultiRepository = new WbSchemaMultiRepository();
            // The whole workbenchBO is also stored through WbSchemaMultiRepository, which loadData
            // reads back.
            schemaMultiRepository.save(workbenchBO,id);

            // 更新修改时间和修改人
            wbPageSet.set("modifier", UserServiceHelper.getCurrentUserId());
            wbPageSet.set("modifytime", updateDate);
            // wbpage is set to the same id, linking the page set to its engine record.
            wbPageSet.set("wbpage", id);
            wbPageSetRepository.updateOne(wbPageSet);

        } catch (Exception e) {
            LOG.error("BizWorkbenchLayout.saveData fail:", e);
            String failTips = ResManager
                    .loadKDString("保存失败。", "BizWorkBenchLayout_3", "hrmp-hrobs-business", new Object[0]);
            resultVO = ResultVO.fail(failTips);
            opDesc = failTips;
            status = "0";
            // Marking rollback discards every write made within this transaction, including card
            // deletions.
            txhandle.markRollback();
        } finally {
            txhandle.close();
            // 无论成功失败都释放并发锁
            SAVE_LOCK_MAP.remove(pageId);
        }
        // 删除文件系统中的图片文件
        if ("1".equals(status)) {
            ImageUploadHelper.deleteImage(removedPics, "picture");
        }
        // Cache cleanup runs asynchronously after the transaction closed, following both success
        // and failure. It finds the dataset config ids bound to the page set and passes them to
        // EsDataSetCacheCleaner for this page; any error is only logged.
        final String wbPageIdStr = String.valueOf(WorkbenchKit.getWbPageId(pageId));
        CompletableFuture.runAsync(() -> {
            try {
                List<Long> dsConfigIds = CardDataSetConfigDomainServiceImpl.getInstance()
                        .queryDsConfigIdsByPageSetId(Long.valueOf(wbPageIdStr));
                if (CollectionUtils.isNotEmpty(dsConfigIds)) {
                    EsDataSetCacheCleaner.getInstance().cleanByPageAndDataSets(wbPageIdStr, dsConfigIds);
                }
            } catch (Exception e) {
                LOG.error("BizWorkBenchLayout.saveData async cleanCache fail, wbPageId:{}", wbPageIdStr, e);
            }
        });
        LOG.info("BizWorkBenchLayout.saveData 结束");
        // The operation log uses the app id derived from the view's form id. It records the page
        // set number, which stays empty if loading the page set failed.
        WorkbenchKit.addOpLog(
                WbPermissionHelper.getOriginalAppId(context.getViewNoPlugin().getFormShowParameter().getFormId()),
                "hrobs_wbpageset", opBizObjNumber, opName, opDesc, status);
        return resultVO;
    }

    /**
     * 查询或创建工作台配置布局 DynamicObject
     * 新建时 id,number,name 取自 hrobs_wbpageset
     */
    DynamicObject getOrCreatePageEngine(WbPageEngineRepository engineRepository,
                                        Long id, DynamicObject wbPageSet, WorkbenchBO workbenchBO) {
        // An existing record gets the new layout JSON and status C. A new one is generated from
        // the BO and takes name, number and id from the page set, so the engine record always has
        // the page set's id.
        boolean exists = engineRepository.isExists(id);
        DynamicObject pageEngine;
        if (exists) {
            pageEngine = engineRepository.queryOne(id);
            pageEngine.set("layoutconfig_tag", JSON.toJSONString(workbenchBO));
            pageEngine.set("status", "C");
        } else {
            pageEngine = engineRepository.generatePageEngine(workbenchBO);
            pageEngine.set("name", wbPageSet.get("name"));
            pageEngine.set("number", wbPageSet.get("number"));
            pageEngine.set("id", id);
        }
        return pageEngine;
    }

    /**
     * 处理背景图：schema 中的 bgImg 与已有 pictureentry 比对，
     * 已有的图片保留，删除已移除的图片条目并返回，新增的图片写入 pictureentry。
     */
    DynamicObjectCollection processBgImages(SchemaBO schemaBO, DynamicObject pageEngine,
                         WbPageEngineRepository engineRepository) {
        // Existing picture rows are matched by URL against layoutStyle.bgImg. Matched rows move
        // into the rebuilt collection, new URLs get new rows, and rows left in the old collection
        // are dropped and returned, so the caller deletes their images after commit. Example:
        // stored a and b with bgImg b and c keeps b, adds c and returns a.
        DynamicObjectCollection picEntryColl = pageEngine.getDynamicObjectCollection("pictureentry");
        DynamicObjectCollection newPicEntry = engineRepository.getCardEntry(pageEngine, "pictureentry");
        DynamicObjectCollection isExistPicCollection = new DynamicObjectCollection();
        LinkedHashMap<String, Object> props = schemaBO.getProps();
        Object layoutStyle = props.get("layoutStyle");
        // Without a layoutStyle object, the method returns before
        // touching the stored pictures, so none are deleted.
        if (!(layoutStyle instanceof JSONObject)) {
            return new DynamicObjectCollection();
        }
        JSONArray bgImgArr = ((JSONObject)layoutStyle).getJSONArray("bgImg");
        if (picEntryColl == null || newPicEntry == null) {
            return new DynamicObjectCollection();
        }
        Set<String> existingPictures = new HashSet<>(16);
        for (DynamicObject picEntry : picEntryColl) {
            String picture = picEntry.getString("picture");
            if (StringUtils.isNotEmpty(picture)) {
                existingPictures.add(picture);
            }
        }
        // bgImg order decides the order of rows in the rebuilt collection.
        for (int i = 0; bgImgArr != null && i < bgImgArr.size(); i++) {
            JSONObject bgImg = bgImgArr.getJSONObject(i);
            if (bgImg == null) {
                continue;
            }
            String imageUrl = bgImg.getString("imageUrl");
            if (StringUtils.isEmpty(imageUrl)) {
                continue;
            }
            if (!existingPictures.contains(imageUrl)) {
                //新增图片
                DynamicObject imgCardEntry = newPicEntry.addNew();
                imgCardEntry.set("picture", imageUrl);
            } else {
                // 已存在的图片，加入新集合并从旧集合中删除
                for (DynamicObject picEntry : picEntryColl) {
                    if (imageUrl.equals(picEntry.getString("picture"))) {
                        isExistPicCollection.add(picEntry);
                        newPicEntry.add(picEntry);
                        break;
                    }
                }
            }
        }
        //差异集 删除
        picEntryColl.removeAll(isExistPicCollection);
        // The rebuilt collection replaces pictureentry; the record itself is saved later by the
        // caller.
        pageEngine.set("pictureentry", newPicEntry);
        return picEntryColl;
    }

    /**
     * 保存卡片节点：无卡片时清空关联数据，有卡片时批量保存并同步工作台-卡片关系。
     */
    ResultVO saveCards(List<CardBO> childrenList, DynamicObject pageEngine,
                       WbPageEngineRepository engineRepository,
                       Long id, Date updateDate, ResultVO resultVO) {
        // Existing entry rows, keyed by cardnodeid with the first row winning, link each CardBO id
        // to its stored wbcard id.
        DynamicObjectCollection pageEngineCardEntryEntityColl = pageEngine.getDynamicObjectCollection("entryentity");
        Map<String, DynamicObject> pageEngineCardEntryEntityMap = pageEngineCardEntryEntityColl.stream().collect(Collectors.toMap((entry) -> {
            return entry.getString("cardnodeid");
        }, (entry) -> {
            return entry;
        }, (k1, k2) -> {
            return k1;
        }));
        // An empty card list clears all entry rows, saves the engine and deletes every card record
        // whose sourcewbschlayout equals this layout id.
        if (CollectionUtils.isEmpty(childrenList)) {
            pageEngineCardEntryEntityColl.clear();
            engineRepository.save(new DynamicObject[]{pageEngine});
            QFilter deleteCardFilter = new QFilter("sourcewbschlayout", "=", id);
            WbCardRepository wbCard = new WbCardRepository();
            wbCard.deleteByFilter(new QFilter[]{deleteCardFilter});
            return resultVO;
        }
        // 保存卡片 hrobs_wbcard
        Map<String, Long> cardIdsMap = new HashMap(16);
        // Cards never saved have no entry row and map to 0, which later selects the create path.
        // Example: children X (entry with wbcard 11) and Y (no entry) give {X=11, Y=0}, and only
        // 11 is loaded.
        for (CardBO children : childrenList) {
            String cardId = children.getId();
            DynamicObject pageEngineCardEntryEntity = pageEngineCardEntryEntityMap.get(cardId);
            // 未保存卡片可能找不到
            cardIdsMap.put(cardId, pageEngineCardEntryEntity != null ? pageEngineCardEntryEntity.getLong("wbcard.id") : 0L);
        }
        Long[] wbCardIdArr = cardIdsMap.values().stream().filter((cardId) -> {
            return cardId != 0L;
        }).toArray(Long[]::new);
        WbCardRepository wbCard = new WbCardRepository();
        DynamicObject[] cards = wbCard.loadDynamicObjectArray(wbCardIdArr);
        // Loaded records are keyed by id. A stored id whose record no longer loads finds nothing
        // here and also takes the create path.
        Map<Long, DynamicObject> cardMap = Arrays.stream(cards).collect(Collectors.toMap((entry) -> {
            return entry.getLong("id");
        }, (entry) -> {
            return entry;
        }, (k1, k2) -> {
            return k1;
        }));
        List<DynamicObject> cardCollection = new ArrayList(10);
        for (CardBO children : childrenList) {
            Long wbCardId = cardIdsMap.get(children.getId());
            DynamicObject cardDy = cardMap.get(wbCardId);
            // The control the factory returns for each card's component name builds its record.
            // Updated records keep their createtime; new ones get createtime and
            // sourcewbschlayout, which the deletions by layout rely on.
            AbstractBizWorkBenchControl control = BizWorkBenchFactory.createBizWorkBenchControl(children.getComponentName());
            if (cardDy != null) {
                DynamicObject genWBCard = control.updateWBCard(cardDy, children);
                genWBCard.set("modifytime", updateDate);
                genWBCard.set("modifier", UserServiceHelper.getCurrentUserId());
                cardCollection.add(genWBCard);
            } else {
                DynamicObject genWBCard = control.genWBCard(children);
                genWBCard.set("createtime", updateDate);
                genWBCard.set("modifytime", updateDate);
                genWBCard.set("modifier", UserServiceHelper.getCurrentUserId());
                genWBCard.set("sourcewbschlayout", id);
                cardCollection.add(genWBCard);
            }
        }
        // The ids of the returned records drive the deletion and the entry rebuild below.
        DynamicObject[] savedCards = (DynamicObject[]) wbCard.save((DynamicObject[])cardCollection.toArray(new DynamicObject[0]));
        List<Long> savedCardIds = Arrays.stream(savedCards).map((dym) -> {
            return dym.getLong("id");
        }).collect(Collectors.toList());
        // 删除本布局下已不存在的卡片
        QFilter deleteCardFilter = new QFilter("id", "not in", savedCardIds);
        deleteCardFilter.and("sourcewbschlayout", "=", id);
        wbCard.deleteByFilter(new QFilter[]{deleteCardFilter});
        updateCardEntries(pageEngine, pageEngineCardEntryEntityColl, engineRepository, savedCards, childrenList);
        return resultVO;
    }

    /**
     * 用保存后的卡片数据更新 pageEngine 的 entryentity 子表：
     * 创建新的卡片关联条目，并同步卡片顺序序号 seq。
     */
    void updateCardEntries(DynamicObject pageEngine, DynamicObjectCollection pageEngineCardEntryEntityColl,
                           WbPageEngineRepository engineRepository, DynamicObject[] savedCards,
                           List<CardBO> childrenList) {
        // Old rows, keyed by wbcard.id with the first row winning, are reused for saved cards that
        // already had one and keep their cardnodeid. Other saved cards get a new row whose
        // cardnodeid is the card number.
        Map<Long, DynamicObject> pageEngineCardMap = pageEngineCardEntryEntityColl.stream()
                .collect(Collectors.toMap((entry) -> {
                    return entry.getLong("wbcard.id");
                }, (entry) -> {
                    return entry;
                }, (k1, k2) -> {
                    return k1;
                }));
        // The collection the repository supplies for pageEngine receives the rows and finally
        // replaces entryentity.
        DynamicObjectCollection cardEntry = engineRepository.getCardEntry(pageEngine);
        for (DynamicObject savedCard : savedCards) {
            long cardId = savedCard.getLong("id");
            DynamicObject pageEngineCard = pageEngineCardMap.get(cardId);
            if (pageEngineCard != null) {
                cardEntry.add(pageEngineCard);
            } else {
                DynamicObject newCard = cardEntry.addNew();
                newCard.set("wbcard", savedCard);
                newCard.set("cardnodeid", savedCard.getString("number"));
            }
        }
        // seq is the card's index in childrenList, matched through cardnodeid; e.g. children [Y,
        // X] give Y seq 0 and X seq 1, which getCards later sorts on. A new row whose card number
        // differs from the CardBO id gets no seq.
        if(CollectionUtils.isNotEmpty(childrenList) && CollectionUtils.isNotEmpty(cardEntry)) {
            Map<String, DynamicObject> cardEntryMap = cardEntry.stream()
                    .collect(Collectors.toMap((entry)->entry.getString("cardnodeid"), (entry)->entry, (existing, replacement) -> existing));
            for (int i = 0; i < childrenList.size(); i++) {
                final DynamicObject entry = cardEntryMap.get(childrenList.get(i).getId());
                if (entry != null) {
                    entry.set("seq", i);
                }
            }
        }
        pageEngine.set("entryentity", cardEntry);
    }

    /**
     * 加载预置数据
     * @param context 实例化请求上下文实体
     */
    public ResultVO loadPreData(BizWbInstructContext context) {
        // Loads the system preset layout kept in the history table for this page, matched by boid
        // and issyspreset. When there is no preset, an empty ResultVO is returned.
        String pageId = context.getMessageBO().getPageId();
        Long pageEngineId = WorkbenchKit.getWbPageId(pageId);
        // 工作台历史表中的系统预置模板
        WbPageEngineHisRepository engineHisRepository = new WbPageEngineHisRepository();
        QFilter filter = new QFilter("boid","=",pageEngineId);
        filter.and("issyspreset","=",Boolean.TRUE);
        DynamicObject engineHis = engineHisRepository.loadDynamicObject(filter);
        if(engineHis == null){
            return new ResultVO();
        }
        String layoutConfig = engineHis.getString("layoutconfig_tag");
        // Unlike loadData, no page info, global parameters or jump settings are added; only the
        // cards and the multi-repository data are filled.
        WorkbenchBO workbenchBO = JSON.parseObject(layoutConfig, WorkbenchBO.class);

        this.getCards(engineHis, workbenchBO,context);
        WbSchemaMultiRepository schemaMultiRepository = new WbSchemaMultiRepository();
        schemaMultiRepository.loadDynamicObjectArray(workbenchBO,pageEngineId);
        return ResultVO.success(workbenchBO);
    }
}
