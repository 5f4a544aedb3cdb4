/*
 * Walks every card in a workbench's component tree, finds each jumpSetting array anywhere inside
 * card props, and rewrites the entries that jump to another workbench so that their page label,
 * filter list and correlation mappings match that target's current layout. The public entry point
 * walks the root pages into refreshCards, which recurses through children and hands props to
 * scanAndRefreshJumpSettings, which then calls refreshSingleJumpSetting on each entry. Target
 * pages come through loadPageInfo, which caches one result per pageId for the whole call, so each
 * target is queried at most once. A loaded target becomes a PageInfo whose ordered CardMeta map
 * drives both the rebuilt filter arrays and the pruning of correlation entries. A missing target
 * yields the DELETED_PAGE sentinel, which makes callers blank that side's settings.
 */
package kd.hrmp.hrobs.business.workbench.engine.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.workbench.engine.bo.CardBO;
import kd.hr.hbp.common.workbench.engine.bo.ComponentBO;
import kd.hr.hbp.common.workbench.engine.bo.SchemaBO;
import kd.hr.hbp.common.workbench.engine.bo.WorkbenchBO;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbPageEngineRepository;

/**
 * 跳转设置字段刷新器
 * <p>递归扫描整棵组件树中所有 jumpSetting 节点，
 * 刷新每个跳转设置中的工作台字段（pc端、移动端），并联动 jumpPageMob/isJumpMob：<br/>
 * 1. 刷新工作台标题：同步 jumpPage.label/value（pc端 + 移动端）；<br/>
 * 2. 刷新筛选字段：重新生成 jumpPageFilter/jumpPageFilterMob（pc端 + 移动端）；<br/>
 * 3. 清理过滤字段：重新生成后，清理 correlationCard/correlationCardMob 中
 * 已不属于目标工作台字段的条件映射项，保留其余映射项；<br/>
 * 4. 联动移动端：若 jumpPage 与 jumpPageMob id 相同且 isJumpMob=true，
 * 同步 PC 端结果到移动端，否则移动端独立刷新。</p>
 */
public class JumpSettingRefresher {

    /**
     * Written to only by parsePageInfo, which logs the failing pageId together with the exception.
     */
    private static final Log LOG = LogFactory.getLog(JumpSettingRefresher.class);

    /**
     * JSON keys read from and written into one jumpSetting entry; each Mob key addresses the
     * mobile half of the same entry, so the PC and mobile updates differ only in which key triple
     * is passed to refreshDevice or clearDeviceConfig.
     */
    private static final String KEY_JUMP_SETTING = "jumpSetting";
    private static final String KEY_JUMP_TYPE = "jumpType";
    private static final String KEY_JUMP_TYPE_MOB = "jumpTypeMob";
    private static final String KEY_IS_JUMP_MOB = "isJumpMob";
    private static final String KEY_JUMP_PAGE = "jumpPage";
    private static final String KEY_JUMP_PAGE_MOB = "jumpPageMob";
    private static final String KEY_JUMP_PAGE_FILTER = "jumpPageFilter";
    private static final String KEY_JUMP_PAGE_FILTER_MOB = "jumpPageFilterMob";
    private static final String KEY_CORRELATION_CARD = "correlationCard";
    private static final String KEY_CORRELATION_CARD_MOB = "correlationCardMob";
    /**
     * Array nested inside each correlationCard element; its targetConditionFieldName must equal a
     * paramName of the referenced card for the mapping to survive cleanCorrelationCard.
     */
    private static final String KEY_CONDITION_MAPPING = "conditionMapping";
    private static final String KEY_CARD_ID = "cardId";
    private static final String KEY_TARGET_CONDITION_FIELD_NAME = "targetConditionFieldName";
    private static final String KEY_COMPONENT_ID = "componentId";
    private static final String KEY_COMPONENT_NAME = "componentName";
    private static final String KEY_FILTER_META = "filterMeta";
    private static final String KEY_CARD_TITLE = "cardTitle";
    private static final String KEY_FIELD_NAME = "fieldName";
    private static final String KEY_FIELD_TYPE = "fieldType";
    private static final String KEY_ENTITY_ID = "entityId";
    private static final String KEY_CAPTION = "caption";
    private static final String KEY_ID = "id";

    /**
     * 目标工作台中单个卡片组件的字段元数据
     */
    private static final class CardMeta {
        /** 组件 ID (componentId / cardId) */
        private final String componentId;
        /** 组件名称 (cardBO.getComponentName()) */
        private final String componentName;
        /** 卡片标题 (LocalizedText，从 props 中获取) */
        private final JSONObject cardTitle;
        /** 筛选字段元数据列表 (与 buildJumpPageFilter 输出结构一致) */
        private final List<JSONObject> filterMetaList;
        /** 筛选字段名集合，用于快速判断字段是否存在 */
        private final Set<String> filterFieldNames;

        /**
         * Stores both collections as given; filterFieldNames holds only the non-empty names found
         * in filterMetaList, so a filter with a blank paramName still appears in jumpPageFilter
         * but can never keep a condition mapping.
         */
        CardMeta(String componentId, String componentName, JSONObject cardTitle,
                 List<JSONObject> filterMetaList, Set<String> filterFieldNames) {
            this.componentId = componentId;
            this.componentName = componentName;
            this.cardTitle = cardTitle;
            this.filterMetaList = filterMetaList;
            this.filterFieldNames = filterFieldNames;
        }
    }

    /**
     * 解析后的工作台信息 —— 包含工作台名称、编码及组件元数据
     */
    private static final class PageInfo {
        /** 工作台名称（国际化文本对象） */
        private final JSONObject name;
        /** 工作台编码 (number) */
        private final String number;
        /** componentId → CardMeta 有序映射 */
        private final LinkedHashMap<String, CardMeta> cardMetaMap;

        /**
         * cardMetaMap is null only in the DELETED_PAGE sentinel; every PageInfo built by
         * parsePageInfo carries a map, possibly empty.
         */
        PageInfo(JSONObject name, String number, LinkedHashMap<String, CardMeta> cardMetaMap) {
            this.name = name;
            this.number = number;
            this.cardMetaMap = cardMetaMap;
        }
    }

    /**
     * 工作台已被删除的哨兵标记。
     * <p>{@link #loadPageInfo(String, Map)} 命中此哨兵表示目标工作台已不存在，
     * 调用方应当做"自动重置"（清空 jumpPage、置空关联字段），而非跳过处理。</p>
     */
    private static final PageInfo DELETED_PAGE = new PageInfo(null, null, null);

    /**
     * Holds only static helpers and is never instantiated.
     */
    private JumpSettingRefresher() {
    }

    /**
     * 对工作台及其所有页面执行跳转设置刷新
     * <p>保证 jumpPageFilter / jumpPageFilterMob / correlationCard /
     * correlationCardMob 引用目标工作台的真实字段。</p>
     *
     * @param workbenchBO 工作台聚合，方法内就地修改
     */
    public static void refreshJumpSettings(WorkbenchBO workbenchBO) {
        // A null aggregate is left untouched rather than rejected.
        if (workbenchBO == null) {
            return;
        }

        // A schema with a missing or empty components tree has no cards, so there are no jump
        // settings to refresh.
        ComponentBO componentBO = workbenchBO.getSchema();
        if (componentBO == null || componentBO.getComponentsTree() == null
                || componentBO.getComponentsTree().length == 0) {
            return;
        }

        // 缓存目标工作台查询结果，避免同一次刷新内对同一 pageId 重复查询
        Map<String, PageInfo> pageMetaCache = new HashMap<>();

        // 起始仅遍历根页面列表；refreshCards 会对每个 card 递归处理自身及其全部 children，
        // 因此根列表下的所有卡片（含嵌套子卡）都会被覆盖
        for (SchemaBO schemaBO : componentBO.getComponentsTree()) {
            // Null root pages and pages without cards are skipped one by one, so one empty page
            // does not stop the others.
            if (schemaBO == null) {
                continue;
            }
            List<CardBO> cardBOList = schemaBO.getChildren();
            if (CollectionUtils.isEmpty(cardBOList)) {
                continue;
            }
            // All pages share the same cache, so a target referenced from several pages is loaded
            // once.
            refreshCards(cardBOList, pageMetaCache);
        }
    }

    /**
     * 递归处理卡片及其 children
     */
    private static void refreshCards(List<CardBO> cardBOList, Map<String, PageInfo> pageMetaCache) {
        // Depth-first: a card's own props are refreshed before any of its children, and null cards
        // are skipped without descending.
        for (CardBO cardBO : cardBOList) {
            if (cardBO == null) {
                continue;
            }
            // Cards without props still have their children visited.
            JSONObject props = cardBO.getProps();
            if (props != null) {
                scanAndRefreshJumpSettings(props, pageMetaCache);
            }
            List<CardBO> children = cardBO.getChildren();
            if (CollectionUtils.isNotEmpty(children)) {
                refreshCards(children, pageMetaCache);
            }
        }
    }

    /**
     * 递归扫描 props 中所有 jumpSetting 数组并逐条刷新
     */
    private static void scanAndRefreshJumpSettings(Object obj, Map<String, PageInfo> pageMetaCache) {
        // Recurses through objects and arrays to any depth, so a jumpSetting array nested inside
        // other props objects is still found; scalars end the recursion.
        if (obj instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) obj;
            for (Map.Entry<String, Object> entry : jsonObj.entrySet()) {
                // A jumpSetting key whose value is not an array falls into the else branch and is
                // scanned like any other value; a matched array is not itself scanned further, so
                // jump settings nested inside jump settings are not visited.
                if (KEY_JUMP_SETTING.equals(entry.getKey()) && entry.getValue() instanceof JSONArray) {
                    JSONArray jumpSettings = (JSONArray) entry.getValue();
                    for (int i = 0; i < jumpSettings.size(); i++) {
                        JSONObject jumpSetting = jumpSettings.getJSONObject(i);
                        if (jumpSetting != null) {
                            // The refresh writes only into the element object, never into jsonObj,
                            // so the ongoing entrySet iteration is not disturbed.
                            refreshSingleJumpSetting(jumpSetting, pageMetaCache);
                        }
                    }
                } else {
                    scanAndRefreshJumpSettings(entry.getValue(), pageMetaCache);
                }
            }
        } else if (obj instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) obj;
            for (int i = 0; i < jsonArray.size(); i++) {
                scanAndRefreshJumpSettings(jsonArray.get(i), pageMetaCache);
            }
        }
    }

    /**
     * 刷新单条跳转设置
     * <p>流程：</p>
     * <ol>
     *   <li>若 PC 端 jumpType 为工作台，按 jumpPage.id 加载目标工作台并刷新 PC 端
     *       (jumpPage / jumpPageFilter / correlationCard)；</li>
     *   <li>若 isJumpMob 开启，按与 PC 端的关联关系决定 mob 侧处理：
     *       复用 PC 端结果 / 同步清空 / 独立加载刷新。</li>
     * </ol>
     * <p>目标工作台已删除时统一调用 {@link #clearDeviceConfig}。</p>
     */
    private static void refreshSingleJumpSetting(JSONObject jumpSetting, Map<String, PageInfo> pageMetaCache) {
        // 1. PC 端跳转配置的工作台 → 刷新 PC 端
        PageInfo pcPageInfo = null;
        // pcPageInfo stays null when the PC side does not jump to a workbench, which later routes
        // the mobile side to its own refresh.
        if (isWorkbench(jumpSetting.getString(KEY_JUMP_TYPE))) {
            pcPageInfo = refreshDevice(jumpSetting, KEY_JUMP_PAGE,
                    KEY_JUMP_PAGE_FILTER, KEY_CORRELATION_CARD, pageMetaCache);
        }

        // Only an explicit true continues to the mobile side; false or a missing flag ends here
        // after the PC refresh.
        if (!Boolean.TRUE.equals(jumpSetting.getBoolean(KEY_IS_JUMP_MOB))) {
            return;
        }

        // These ids are read after the PC refresh, so a PC target found deleted has already had
        // jumpPage replaced by an empty object and pcPageId is null.
        String pcPageId = extractPageId(jumpSetting.getJSONObject(KEY_JUMP_PAGE));
        JSONObject jumpPageMob = jumpSetting.getJSONObject(KEY_JUMP_PAGE_MOB);
        String mobPageId = extractPageId(jumpPageMob);
        // Example: jumpPage.id 1001 and jumpPageMob.id "1001" both extract to "1001", so
        // sameTarget is true; a missing mobile id gives false. When the targets differ or the PC
        // side is not a workbench, the mobile side is refreshed independently through
        // refreshDevice, but only if jumpTypeMob is workbench and a mobile id exists.
        boolean sameTarget = pcPageId != null && pcPageId.equals(mobPageId);

        // 2. 移动端跳转配置的工作台 → 联动 PC 端
        if (sameTarget && isWorkbench(jumpSetting.getString(KEY_JUMP_TYPE))) {
            // PC 端目标工作台已被删除 → mob 侧同步清空
            if (pcPageInfo == DELETED_PAGE) {
                // Mirrors the PC outcome so that both sides of the same target end up blank
                // together.
                clearDeviceConfig(jumpSetting, KEY_JUMP_PAGE_MOB,
                        KEY_JUMP_PAGE_FILTER_MOB, KEY_CORRELATION_CARD_MOB);
            } else if (pcPageInfo != null) {
                // Reuses the PC PageInfo instead of loading again; when pcPageInfo is null because
                // the load failed, the mobile side is left as it was.
                refreshJumpPageLabel(jumpPageMob, pcPageInfo);
                // Built from the same card map, so the mobile filter list matches the PC list
                // entry for entry.
                jumpSetting.put(KEY_JUMP_PAGE_FILTER_MOB, buildJumpPageFilter(pcPageInfo.cardMetaMap));
                // The PC correlation array has already been pruned by refreshDevice, so the mobile
                // side receives the cleaned version.
                JSONArray pcCorrelation = jumpSetting.getJSONArray(KEY_CORRELATION_CARD);
                // A JSON round trip produces new objects, so later edits to one side's correlation
                // do not change the other; any earlier mobile-only correlation is discarded.
                jumpSetting.put(KEY_CORRELATION_CARD_MOB,
                        pcCorrelation == null ? new JSONArray() : JSON.parseArray(pcCorrelation.toJSONString()));
            }
        } else if (isWorkbench(jumpSetting.getString(KEY_JUMP_TYPE_MOB))
                && StringUtils.isNotEmpty(mobPageId)) {
            // 目标与 PC 端不同或 PC 端非工作台 → mob 侧独立刷新
            refreshDevice(jumpSetting, KEY_JUMP_PAGE_MOB,
                    KEY_JUMP_PAGE_FILTER_MOB, KEY_CORRELATION_CARD_MOB, pageMetaCache);
        }
    }

    /**
     * 刷新单端（PC/Mobile）跳转设置
     * <p>加载目标工作台后，刷新 {@code jumpPage} 标签、写入 {@code jumpPageFilter}，
     * 并清理 {@code correlationCard} 中过期的条件映射项。工作台已删除时，
     * 调用 {@link #clearDeviceConfig} 清空该端全部字段。</p>
     *
     * @return {@link PageInfo} —— 命中删除时返回 {@link #DELETED_PAGE} 哨兵；
     * 入参缺失或加载异常时返回 null；正常命中返回工作台元数据
     */
    private static PageInfo refreshDevice(JSONObject jumpSetting, String pageKey, String filterKey,
                                          String correlationKey, Map<String, PageInfo> pageMetaCache) {
        // The same method serves PC and mobile, chosen only by the three keys passed in.
        JSONObject jumpPage = jumpSetting.getJSONObject(pageKey);
        // A missing or empty id gives a null PageInfo, so nothing is changed and null is returned.
        PageInfo pageInfo = loadPageInfo(extractPageId(jumpPage), pageMetaCache);
        if (pageInfo == DELETED_PAGE) {
            // Deletion blanks the page, the filter and the correlation of this side at once.
            clearDeviceConfig(jumpSetting, pageKey, filterKey, correlationKey);
        } else if (pageInfo != null) {
            // The label is updated before the filter array is replaced and the correlation entries
            // are pruned against the same card map.
            refreshJumpPageLabel(jumpPage, pageInfo);
            // The filter array is replaced wholesale; earlier content is not merged.
            jumpSetting.put(filterKey, buildJumpPageFilter(pageInfo.cardMetaMap));
            // Unlike the filter, the correlation array is edited in place, keeping the entries
            // that still match.
            cleanCorrelationCard(jumpSetting, correlationKey, pageInfo.cardMetaMap);
        }
        // The caller compares this result by identity with DELETED_PAGE, so the sentinel must be
        // returned unchanged.
        return pageInfo;
    }

    /**
     * 清空单端跳转配置（工作台被删除时调用）
     * <p>三件套一次性清空：{@code jumpPage} 改为空 {@link JSONObject}（让 {@code id}
     * 为 {@code null} 而不是悬空 id），{@code filter}/{@code correlation} 由调用方传入。</p>
     */
    private static void clearDeviceConfig(JSONObject jumpSetting, String pageKey,
                                          String filterKey, String correlationKey) {
        // The keys are overwritten with empty containers rather than removed, so readers still
        // find an object and two arrays.
        jumpSetting.put(pageKey, new JSONObject());
        jumpSetting.put(filterKey, new JSONArray());
        jumpSetting.put(correlationKey, new JSONArray());
    }

    /**
     * 仅刷新指定端 jumpPage 的标签显示（不动 filter/correlation 数组）
     * <p>目标工作台已删除时把 jumpPage 清空。</p>
     */
    private static void refreshJumpPageLabelOnly(JSONObject jumpSetting, String pageKey,
                                                 Map<String, PageInfo> pageMetaCache) {
        JSONObject jumpPage = jumpSetting.getJSONObject(pageKey);
        String pageId = extractPageId(jumpPage);
        if (StringUtils.isEmpty(pageId)) {
            return;
        }
        PageInfo pageInfo = loadPageInfo(pageId, pageMetaCache);
        if (pageInfo == DELETED_PAGE) {
            jumpSetting.put(pageKey, new JSONObject());
        } else {
            refreshJumpPageLabel(jumpPage, pageInfo);
        }
    }

    /**
     * 判断跳转类型是否为"工作台"
     */
    private static boolean isWorkbench(String jumpType) {
        // Case-insensitive; a null type gives false.
        return "workbench".equalsIgnoreCase(jumpType);
    }

    /**
     * 刷新 jumpPage 的工作台名称(label)与编码(value)
     */
    private static void refreshJumpPageLabel(JSONObject jumpPage, PageInfo pageInfo) {
        // Only fields that the target provides are overwritten: a null name keeps the old label
        // and an empty number keeps the old value.
        if (jumpPage == null || pageInfo == null) {
            return;
        }
        if (pageInfo.name != null) {
            jumpPage.put("label", pageInfo.name);
        }
        if (StringUtils.isNotEmpty(pageInfo.number)) {
            jumpPage.put("value", pageInfo.number);
        }
    }

    /**
     * 从 jumpPage JSON 中提取工作台 pageId
     */
    private static String extractPageId(JSONObject jumpPage) {
        if (jumpPage == null) {
            return null;
        }
        // The id may be stored as a number or as a string; String.valueOf turns 1001 into "1001"
        // either way.
        Object idObj = jumpPage.get(KEY_ID);
        if (idObj == null) {
            return null;
        }
        String pageId = String.valueOf(idObj);
        // An empty id counts as absent, so loadPageInfo skips it.
        return StringUtils.isEmpty(pageId) ? null : pageId;
    }

    /**
     * 按 pageId 加载目标工作台（带缓存）
     * <p>返回值三态：</p>
     * <ul>
     *     <li>{@code null} —— pageId 为空、查询异常等无法判定的情况；调用方应跳过处理；</li>
     *     <li>{@link #DELETED_PAGE} —— 目标工作台已删除；调用方应触发自动重置；</li>
     *     <li>其它 {@code PageInfo} —— 命中工作台；含组件元数据（即使 layoutconfig 为空亦非 null）。</li>
     * </ul>
     */
    private static PageInfo loadPageInfo(String pageId, Map<String, PageInfo> pageMetaCache) {
        // Empty ids are neither queried nor cached.
        if (StringUtils.isEmpty(pageId)) {
            return null;
        }
        // containsKey is needed because a failed load is cached as null; checking get for null
        // would query the same page again.
        if (pageMetaCache.containsKey(pageId)) {
            return pageMetaCache.get(pageId);
        }
        // The parse result, including null or DELETED_PAGE, is cached as is.
        PageInfo pageInfo = parsePageInfo(pageId);
        // 即便解析失败也写缓存（写入 null 表示同次刷新内不再重试）
        pageMetaCache.put(pageId, pageInfo);
        return pageInfo;
    }

    /**
     * 通过 WbPageEngineRepository 解析目标工作台信息
     * <p>优先使用 layoutconfig_tag，其次 layoutconfig</p>
     */
    private static PageInfo parsePageInfo(String pageId) {
        // Every failure inside, including Long.valueOf on a non-numeric id such as "abc", is
        // caught below and turned into null, which callers treat as "leave unchanged".
        try {
            WbPageEngineRepository repository = new WbPageEngineRepository();
            Long pk = Long.valueOf(pageId);
            // 删除判定：先用 exists 探测，命中则 queryOne 取字段；
            // queryOne 返回 null 同样视为已删除
            if (!repository.isExists(pk)) {
                return DELETED_PAGE;
            }
            DynamicObject pageEngine = repository.queryOne(pk);
            if (pageEngine == null) {
                return DELETED_PAGE;
            }

            // Name and number are read before the layout, so even a page without a usable layout
            // refreshes the jumpPage label and value.
            JSONObject pageName = resolveLocaleField(pageEngine, "name");
            String pageNumber = pageEngine.getString("number");

            // The tagged layout wins whenever it is non-empty; the plain layout is used only as a
            // fallback.
            String layoutConfig = pageEngine.getString("layoutconfig_tag");
            if (StringUtils.isEmpty(layoutConfig)) {
                layoutConfig = pageEngine.getString("layoutconfig");
            }
            if (StringUtils.isEmpty(layoutConfig)) {
                // A page that exists but has no layout yields an empty card map, which produces an
                // empty filter array and removes every correlation card.
                return new PageInfo(pageName, pageNumber, new LinkedHashMap<>());
            }

            // The stored layout is parsed into the same WorkbenchBO shape as the workbench being
            // refreshed.
            WorkbenchBO targetWorkbench = JSON.parseObject(layoutConfig, WorkbenchBO.class);
            if (targetWorkbench == null || targetWorkbench.getSchema() == null) {
                return new PageInfo(pageName, pageNumber, new LinkedHashMap<>());
            }

            SchemaBO[] componentsTree = targetWorkbench.getSchema().getComponentsTree();
            if (componentsTree == null || componentsTree.length == 0) {
                return new PageInfo(pageName, pageNumber, new LinkedHashMap<>());
            }

            LinkedHashMap<String, CardMeta> metaMap = new LinkedHashMap<>();
            // All root pages of the target feed one map, so a component id is looked up across the
            // whole target workbench.
            for (SchemaBO schemaBO : componentsTree) {
                List<CardBO> children = schemaBO.getChildren();
                if (children != null) {
                    buildCardMetaRecursive(children, metaMap);
                }
            }
            // The map order follows the depth-first walk, which sets the order of jumpPageFilter
            // entries.
            return new PageInfo(pageName, pageNumber, metaMap);
        } catch (Exception e) {
            // The cause is logged and null is returned, so one broken target does not stop the
            // refresh of other settings.
            LOG.error("JumpSettingRefresher.parsePageInfo error, pageId={}", pageId, e);
            return null;
        }
    }

    /**
     * 解析 DynamicObject 中的多语言字段为 JSONObject
     */
    private static JSONObject resolveLocaleField(DynamicObject dynamicObject, String fieldName) {
        // A null or empty result keeps the existing label, because refreshJumpPageLabel ignores a
        // null name.
        Object value = dynamicObject.get(fieldName);
        if (value == null) {
            return null;
        }
        // A map value is copied with string keys and values, dropping null keys and values; if
        // nothing remains, null is returned.
        if (value instanceof Map) {
            JSONObject result = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    result.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
            return result.isEmpty() ? null : result;
        }
        // Any other value becomes a single GLang entry, for example "Sales" becomes
        // {"GLang":"Sales"}.
        String strValue = String.valueOf(value);
        if (StringUtils.isEmpty(strValue)) {
            return null;
        }
        JSONObject result = new JSONObject();
        result.put("GLang", strValue);
        return result;
    }

    /**
     * 递归遍历工作台卡片树，构建 componentId → CardMeta 映射
     */
    private static void buildCardMetaRecursive(List<CardBO> cardBOList, LinkedHashMap<String, CardMeta> metaMap) {
        // Pre-order walk: each card is recorded before its children.
        for (CardBO cardBO : cardBOList) {
            CardMeta meta = buildCardMeta(cardBO);
            if (meta != null) {
                // A repeated componentId replaces the earlier meta but keeps the position of the
                // first insertion, as LinkedHashMap does.
                metaMap.put(meta.componentId, meta);
            }
            // Children of a card without props are still visited, even though that card itself
            // gets no meta.
            if (cardBO != null && CollectionUtils.isNotEmpty(cardBO.getChildren())) {
                buildCardMetaRecursive(cardBO.getChildren(), metaMap);
            }
        }
    }

    /**
     * 根据 CardBO 构建卡片元数据
     */
    private static CardMeta buildCardMeta(CardBO cardBO) {
        // A card with no props produces no meta, so correlation entries that point at it are
        // removed later.
        if (cardBO == null) {
            return null;
        }
        JSONObject props = cardBO.getProps();
        if (props == null) {
            return null;
        }

        // 卡片标题（兼容字符串 / LocalizedText）
        JSONObject cardTitle = null;
        // The title may be stored either as a localized object or as a plain string; the string
        // form is wrapped as GLang.
        Object cardTitleObj = props.get(KEY_CARD_TITLE);
        if (cardTitleObj instanceof JSONObject) {
            cardTitle = (JSONObject) cardTitleObj;
        } else if (cardTitleObj instanceof String) {
            cardTitle = new JSONObject();
            cardTitle.put("GLang", cardTitleObj);
        }

        // globalFilter 兼容 globalFilterConfig
        JSONArray filterArray;
        // Global filter cards keep their fields under globalFilterConfig; every other card uses
        // filter.
        if ("GlobalFilter".equalsIgnoreCase(cardBO.getComponentName())) {
            filterArray = props.getJSONArray("globalFilterConfig");
        } else {
            filterArray = props.getJSONArray("filter");
        }

        List<JSONObject> filterMetaList = new ArrayList<>();
        Set<String> filterFieldNames = new HashSet<>(16);
        if (filterArray != null) {
            for (int i = 0; i < filterArray.size(); i++) {
                JSONObject filterItem = filterArray.getJSONObject(i);
                if (filterItem == null) {
                    continue;
                }
                // Each filter item is rewritten into the shape that jumpPageFilter expects, for
                // example {"paramName":"org","dataType":"basedata","sourceRef":{"id":"e1"}}
                // becomes {"fieldName":"org","fieldType":"basedata","entityId":"e1"}; alias is
                // copied as caption only when present.
                JSONObject fieldMeta = new JSONObject();
                String fieldName = filterItem.getString("paramName");
                fieldMeta.put(KEY_FIELD_NAME, fieldName);
                fieldMeta.put(KEY_FIELD_TYPE, filterItem.getString("dataType"));
                JSONObject alias = filterItem.getJSONObject("alias");
                if (alias != null) {
                    fieldMeta.put(KEY_CAPTION, alias);
                }
                JSONObject sourceRef = filterItem.getJSONObject("sourceRef");
                if (sourceRef != null) {
                    fieldMeta.put(KEY_ENTITY_ID, sourceRef.getString("id"));
                }
                filterMetaList.add(fieldMeta);
                // Only non-empty names enter the lookup set used for pruning the mappings.
                if (StringUtils.isNotEmpty(fieldName)) {
                    filterFieldNames.add(fieldName);
                }
            }
        }

        // The card id becomes the componentId, which is the key matched against
        // correlationCard.cardId.
        return new CardMeta(cardBO.getId(), cardBO.getComponentName(), cardTitle, filterMetaList, filterFieldNames);
    }

    /**
     * 构建 jumpPageFilter 数据
     */
    private static JSONArray buildJumpPageFilter(LinkedHashMap<String, CardMeta> metaMap) {
        // A null or empty map yields an empty array, so a target without cards leaves an empty
        // filter list rather than stale fields.
        JSONArray result = new JSONArray();
        if (metaMap == null || metaMap.isEmpty()) {
            return result;
        }
        for (CardMeta meta : metaMap.values()) {
            JSONObject item = new JSONObject();
            item.put(KEY_COMPONENT_ID, meta.componentId);
            item.put(KEY_COMPONENT_NAME, meta.componentName);
            item.put(KEY_CARD_TITLE, meta.cardTitle);
            JSONArray filterMetaArray = new JSONArray();
            // Each entry lists the card's filters in the order they appear in its props.
            filterMetaArray.addAll(meta.filterMetaList);
            item.put(KEY_FILTER_META, filterMetaArray);
            result.add(item);
        }
        return result;
    }

    /**
     * 清理 correlationCard 中已不属于目标工作台的条件映射项
     * <p>清理规则：</p>
     * <ul>
     *     <li>correlationCard.cardId 在目标工作台中不存在 → 关联卡片整条移除；</li>
     *     <li>conditionMapping.targetConditionFieldName 为空或不在该卡片筛选字段中 → 移除该条件映射；conditionMapping 为空的关联卡保留；</li>
     *     <li>其余条件映射项原样保留。</li>
     * </ul>
     */
    private static void cleanCorrelationCard(JSONObject jumpSetting, String correlationCardKey,
                                             LinkedHashMap<String, CardMeta> metaMap) {
        // A missing or empty correlation array is left exactly as it is.
        JSONArray correlationCards = jumpSetting.getJSONArray(correlationCardKey);
        if (correlationCards == null || correlationCards.isEmpty()) {
            return;
        }

        // Removing through the iterators edits the array held in jumpSetting, so no write-back is
        // needed.
        Iterator<Object> cardIt = correlationCards.iterator();
        while (cardIt.hasNext()) {
            Object obj = cardIt.next();
            // Elements that are not objects are kept untouched.
            if (!(obj instanceof JSONObject)) {
                continue;
            }
            JSONObject correlation = (JSONObject) obj;
            String cardId = correlation.getString(KEY_CARD_ID);
            // Example: a cardId "c9" that is absent from the target map, or an empty cardId,
            // removes the whole correlation entry.
            CardMeta meta = StringUtils.isEmpty(cardId) ? null : metaMap.get(cardId);
            if (meta == null) {
                // 关联的卡片已从目标工作台删除 → 移除整条关联
                cardIt.remove();
                continue;
            }
            // 仅清理目标字段已不存在的 conditionMapping
            JSONArray mappings = correlation.getJSONArray(KEY_CONDITION_MAPPING);
            // A correlation card that has no mappings is kept as long as its card still exists.
            if (mappings == null || mappings.isEmpty()) {
                continue;
            }
            Iterator<Object> mappingIt = mappings.iterator();
            while (mappingIt.hasNext()) {
                Object mappingObj = mappingIt.next();
                if (!(mappingObj instanceof JSONObject)) {
                    continue;
                }
                String targetField = ((JSONObject) mappingObj).getString(KEY_TARGET_CONDITION_FIELD_NAME);
                // Example: with card filters {org, period}, mappings that target "org", "dept" and
                // "" leave only the "org" mapping.
                if (StringUtils.isEmpty(targetField) || !meta.filterFieldNames.contains(targetField)) {
                    mappingIt.remove();
                }
            }
        }
    }
}
