/*
 * Serves the workbench app card: it loads app groups from hrobs_wbappgroup and app records from
 * hrobs_wbappinfo, filters them by terminal and, when asked, by form permission, and turns them
 * into plain maps for the front end. Each user's common-app choices are read from and written to
 * hrobs_personapp, matched by user and card number. getAppInfoReturnType resolves one app into
 * either a FormShowParameter, built by createShowParameter and then embellishFormShowParameter, or
 * a checked URL. The query paths share the helpers getPermissionDys, getAppInfoMapList,
 * getAppGroupsMapList and getAppInfoMap. No state is kept between calls, and callers reach the
 * class through a single holder-based instance.
 */
package kd.hrmp.hrobs.business.workbench.engine.appinfo.service.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.UrlUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hrmp.hrobs.business.workbench.engine.appinfo.service.IMyUsedAppDomainService;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbPermissionHelper;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbCardRepository;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbPageSetRepository;
import kd.hrmp.hrobs.business.workbench.engine.utils.ShowFormUtils;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Has no instance fields, so the one instance returned by getInstance carries nothing from one
 * call to the next; every result is built from fresh database reads.
 */
public class MyUsedAppDomainServiceImpl implements IMyUsedAppDomainService {

    private static final Log LOG = LogFactory.getLog(MyUsedAppDomainServiceImpl.class);

    /**
     * Lower-case model type keys that createShowParameter matches after lower-casing the form's
     * modeltype; any type not listed in a switch falls to that switch's default builder.
     */
    private static final String BILL_FORM_MODEL = "billformmodel";
    private static final String BASE_FORM_MODEL = "baseformmodel";
    private static final String MOBILE_FORM_MODEL = "mobileformmodel";
    private static final String MOBILE_BILL_FORMMODEL = "mobilebillformmodel";
    private static final String REPORT_FORM_MODEL = "reportformmodel";
    private static final String QUERY_LIST_MODEL = "querylistmodel";

    /**
     * Holder idiom: the JVM creates INSTANCE once, the first time getInstance touches this nested
     * class, so no explicit locking is needed.
     */
    private static class InstanceHolder {
        private static final MyUsedAppDomainServiceImpl INSTANCE = new MyUsedAppDomainServiceImpl();
    }

    public static MyUsedAppDomainServiceImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Builds the full group and app catalogue for the business app of a page set. The result holds
     * the key appInfos, filtered by terminal and optionally by permission, and the key
     * appInfoGroups. If the page set id is not numeric or no page set is found, the result is an
     * empty map.
     */
    @Override
    public Map<String, Object> getAppGroupInfo(BizWbInstructContext context) {
        IFormView formView = context.getViewNoPlugin();
        // 优先取自定义参数的 pageSetId
        String wbPageSetId = (String)formView.getFormShowParameter().getCustomParam("pageSetId");
        // 如果自定义参数的 pageSetId 为空，根据 originPageId 获取
        if (StringUtils.isBlank(wbPageSetId)) {
            // Falls back to the page id derived from originPageId; if that does not give a numeric
            // string, the isCreatable check below skips every query and the result stays empty.
            wbPageSetId = String.valueOf(WorkbenchKit.getWbPageId((String)formView.getFormShowParameter().getCustomParam(
                "originPageId")));
        }
        Map<String, Object> content = context.getMessageBO().getContent();
        LOG.debug("getAppGroupInfo content:{}", JSON.toJSONString(content));
        // Writes the resolved id into the caller's message content, so anything that reads this
        // content after the call sees the resolved page set id rather than the one sent.
        content.put("pageSetId", wbPageSetId);
        // 获取未授权时隐藏入口参数
        Boolean unAuthHide = false;
        if (MapUtils.getBoolean(content, "unauthHideEntry") != null) {
            unAuthHide = MapUtils.getBoolean(content, "unauthHideEntry");
        }
        // 获取终端类型
        String terminal = MapUtils.getString(content, "terminal");

        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(16);
        String wbPageSetIdStr = MapUtils.getString(content, "pageSetId");
        String searchValue = MapUtils.getString(content, "searchValue");
        // A blank or non-numeric id skips all queries and returns the empty resultMap.
        if (NumberUtils.isCreatable(wbPageSetIdStr)) {
            long pageSetId = Long.parseLong(wbPageSetIdStr);
            WbPageSetRepository pageSetRepository = new WbPageSetRepository();
            // Only bizapp.id is read from the page set, and that business app decides which groups
            // apply.
            DynamicObject wbPageSetDy =
                pageSetRepository.queryOriginalOne("bizapp.id", pageSetId);
            if (wbPageSetDy != null) {
                String bizAppId = wbPageSetDy.getString("bizapp.id");
                // Groups must be enabled, in status C, and list bizAppId among their suitable apps
                // (a multi-value field, hence fbasedataid_id).
                QFilter groupQFilter = new QFilter("enable", "=", Boolean.TRUE);
                groupQFilter.and(new QFilter("status", "=", "C"));
                groupQFilter.and(new QFilter("suitableapp.fbasedataid_id", "=", bizAppId));
                // 获取应用分组信息
                DynamicObject[] wbAppGroupsArr =
                    BusinessDataServiceHelper.load("hrobs_wbappgroup",
                        "id,number,name,index,suitableapp,description", new QFilter[] {groupQFilter});
                List<DynamicObject> wbAppGroups =
                    Arrays.stream(wbAppGroupsArr).collect(Collectors.toList());
                QFilter qFilter = new QFilter("enable", "=", Boolean.TRUE);
                // A null search leaves names unfiltered; an empty string gives the pattern "%%",
                // which also matches every name.
                if (searchValue != null) {
                    qFilter.and(new QFilter("name", "like", "%" + searchValue + "%"));
                }
                qFilter.and(new QFilter("status", "=", "C"));
                // Apps are limited to the groups loaded just above, so an app in a group for
                // another business app never appears.
                qFilter.and(
                    new QFilter("appgroup.id", "in", wbAppGroups.stream().map(dy -> dy.getLong("id"))
                        .collect(Collectors.toList())));
                // 获取应用信息
                DynamicObject[] wbAppInfos =
                    BusinessDataServiceHelper.load("hrobs_wbappinfo",
                        "id,number,appgroup,appgroup.name,appgroup.number,appgroup.suitableapp,name,appsource,systemicon,"
                            + "customicon,description,entryentity,entryentity.form,entryentity.terminal,entryentity.controlobject,"
                            + "entryentity.params_tag,entryentity.businessobjecttype,entryentity.url",
                        new QFilter[] {qFilter});

                // Keeps only apps that have an entry row for this terminal and, when unAuthHide is
                // true, pass checkPermission for that row.
                List<DynamicObject> permissionDys = getPermissionDys(formView, unAuthHide, terminal, wbAppInfos);

                // Also drops an app whose row for this terminal has no form. For example, with
                // terminal "1" and rows [{terminal 0, form X}, {terminal 1, form empty}], the
                // second row rejects the app. With an empty terminal the first row returns true at
                // once.
                permissionDys = permissionDys.stream().filter(wbAppInfo -> {
                    DynamicObjectCollection entryDys =
                        wbAppInfo.getDynamicObjectCollection("entryentity");
                    for (DynamicObject entryDy : entryDys) {
                        if (StringUtils.isEmpty(terminal)) {
                            return true;
                        }
                        if (terminal.equals(entryDy.getString("terminal"))
                            && ObjectUtils.isEmpty(entryDy.get("form"))) {
                            return false;
                        }
                    }
                    return true;
                }).collect(Collectors.toList());

                // With a null id list every app keeps load order, and every app gets frequentlyUse
                // true, because getAppInfoMapList then builds its id set from all the loaded apps.
                List<Map<String, Object>> cardAppInfos = getAppInfoMapList(permissionDys, null);
                resultMap.put("appInfos", cardAppInfos);

                // A null id list returns every loaded group, sorted by ascending index.
                List<Map<String, Object>> cardAppGroups = getAppGroupsMapList(wbAppGroups, null);
                resultMap.put("appInfoGroups", cardAppGroups);
                // The guard keeps the whole result from being serialised to JSON when debug
                // logging is off.
                if (LOG.isDebugEnabled()) {
                    LOG.debug("resultMap getAppGroupInfo:{}", JSON.toJSONString(resultMap));
                }
            }

        }
        return resultMap;
    }

    /**
     * Decides per app by scanning its entry rows in order. With a blank terminal, any app that has
     * at least one row is kept. Otherwise the first row whose terminal matches decides: when
     * unAuthHide is true, checkPermission for that row decides, and otherwise the app is kept. An
     * app with no matching row, or with no rows at all, is dropped. unAuthHide must be non-null.
     */
    private List<DynamicObject> getPermissionDys(IFormView formView, Boolean unAuthHide, String terminal,
        DynamicObject[] wbAppInfos) {
        List<DynamicObject> permissionDys = Arrays.stream(wbAppInfos).filter(wbAppInfo -> {
            DynamicObjectCollection entryDys =
                wbAppInfo.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryDy : entryDys) {
                if (StringUtils.isEmpty(terminal)) {
                    return true;
                }
                if (terminal.equals(entryDy.getString("terminal"))) {
                    if (unAuthHide) {
                        return checkPermission(entryDy, wbAppInfo.getString("appsource"), formView);
                    }
                    return true;
                }
            }
            return false;
        }).collect(Collectors.toList());
        return permissionDys;
    }

    /**
     * Same group and app queries as the context-based variant, driven only by pageSetId and
     * searchValue in paramsMap. There is no terminal or permission filtering, so every enabled app
     * in status C in the matching groups is returned, each flagged frequentlyUse true.
     */
    @Override
    public Map<String, Object> getAppGroupInfo(Map<String, Object> paramsMap) {
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(16);
        String wbPageSetIdStr = MapUtils.getString(paramsMap, "pageSetId");
        String searchValue = MapUtils.getString(paramsMap, "searchValue");
        if (NumberUtils.isCreatable(wbPageSetIdStr)) {
            long pageSetId = Long.parseLong(wbPageSetIdStr);
            WbPageSetRepository pageSetRepository = new WbPageSetRepository();
            DynamicObject wbPageSetDy =
                pageSetRepository.queryOriginalOne("bizapp.id", pageSetId);
            if (wbPageSetDy != null) {
                String bizAppId = wbPageSetDy.getString("bizapp.id");
                QFilter groupQFilter = new QFilter("enable", "=", Boolean.TRUE);
                groupQFilter.and(new QFilter("status", "=", "C"));
                groupQFilter.and(new QFilter("suitableapp.fbasedataid_id", "=", bizAppId));
                // 获取应用分组信息
                DynamicObject[] wbAppGroupsArr =
                    BusinessDataServiceHelper.load("hrobs_wbappgroup",
                        "id,number,name,index,suitableapp,description", new QFilter[] {groupQFilter});
                List<DynamicObject> wbAppGroups =
                    Arrays.stream(wbAppGroupsArr).collect(Collectors.toList());
                QFilter qFilter = new QFilter("enable", "=", Boolean.TRUE);
                if (searchValue != null) {
                    qFilter.and(new QFilter("name", "like", "%" + searchValue + "%"));
                }
                qFilter.and(new QFilter("status", "=", "C"));
                qFilter.and(
                    new QFilter("appgroup.id", "in", wbAppGroups.stream().map(dy -> dy.getLong("id"))
                        .collect(Collectors.toList())));
                // 获取应用信息
                DynamicObject[] wbAppInfos =
                    BusinessDataServiceHelper.load("hrobs_wbappinfo",
                        "id,number,appgroup,appgroup.name,appgroup.number,appgroup.suitableapp,name,appsource,systemicon,"
                            + "customicon,description,entryentity,entryentity.form,entryentity.terminal,entryentity.controlobject,"
                            + "entryentity.params_tag,entryentity.businessobjecttype,entryentity.url",
                        new QFilter[] {qFilter});

                List<Map<String, Object>> cardAppInfos =
                    getAppInfoMapList(Arrays.asList(wbAppInfos), null);
                resultMap.put("appInfos", cardAppInfos);

                List<Map<String, Object>> cardAppGroups = getAppGroupsMapList(wbAppGroups, null);
                resultMap.put("appInfoGroups", cardAppGroups);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("resultMap getAppGroupInfo:{}", JSON.toJSONString(resultMap));
                }
            }
        }
        return resultMap;
    }

    /**
     * Builds one card's contents for the current user. cardAppInfos lists the common apps first,
     * each with frequentlyUse true, then the apps of each group sent in cardAppGroups, with
     * frequentlyUse false. cardAppGroups lists those groups in the order they were sent.
     */
    @Override
    public Map<String, Object> getPersonAppGroupInfo(BizWbInstructContext context) {
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, Object> content = context.getMessageBO().getContent();
        String cardNumber = MapUtils.getString(content, "componentId");
        //获取未授权时隐藏入口参数
        Boolean unAuthHide = false;
        if (MapUtils.getBoolean(content, "unauthHideEntry") != null) {
            unAuthHide = MapUtils.getBoolean(content, "unauthHideEntry");
        }
        //获取终端类型
        String terminal = MapUtils.getString(content, "terminal", "0");

        IFormView formView = context.getViewNoPlugin();

        // Each element is expected to carry an id and a cardAppInfoIds list of id strings.
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> paramCardAppGroups =
            (List<Map<String, Object>>)content.getOrDefault("cardAppGroups", new ArrayList<>(0));

        // The client-sent common app ids are used only when the user has no stored record with
        // entry rows.
        @SuppressWarnings("unchecked")
        List<String> commonAppInfoIdStrLst =
            (List<String>)content.getOrDefault("commonAppIds", new ArrayList<>(0));

        LinkedList<Long> wbAppGroupIds = new LinkedList<>();
        // Non-numeric id strings are silently dropped before parsing.
        List<Long> wbCommonAppIds = commonAppInfoIdStrLst.stream().filter(NumberUtils::isCreatable)
            .map(Long::parseLong).collect(Collectors.toList());

        // 查询用户常用应用
        QFilter wbPersonQFilter = new QFilter("user.id", "=", RequestContext.get().getCurrUserId());
        // The stored record is matched by both the current user and this card's number, so each
        // card keeps its own common-app list.
        wbPersonQFilter.and(new QFilter("wbcard.number", "=", cardNumber));
        DynamicObject[] personDyArr =
            BusinessDataServiceHelper.load("hrobs_personapp",
                "user,entryentity,entryentity.wbapp,entryentity.wbapp.id,entryentity.iscommon",
                new QFilter[] {wbPersonQFilter});
        // Only the first matching record is read. If it has entry rows, the ids flagged iscommon
        // replace the client-sent list entirely; a record with no rows leaves the client ids in
        // place.
        if (ArrayUtils.isNotEmpty(personDyArr)) {
            DynamicObject personDy = personDyArr[0];
            DynamicObjectCollection entryentity = personDy.getDynamicObjectCollection("entryentity");
            if (null != entryentity && !entryentity.isEmpty()) {
                wbCommonAppIds = entryentity.stream().filter(persondy -> persondy.getBoolean("iscommon"))
                    .map(persondy -> persondy.getLong("wbapp.id"))
                    .collect(Collectors.toList());
            }
        }

        // Common ids come first and group ids are appended. An id in both lists appears twice,
        // which the "in" filter tolerates.
        List<Long> wbAppIds = new ArrayList<>(wbCommonAppIds);
        List<Long> groupAppIds = new ArrayList<>(10);
        for (Map<String, Object> paramCardAppGroup : paramCardAppGroups) {
            String groupId = MapUtils.getString(paramCardAppGroup, "id");
            if (NumberUtils.isCreatable(groupId)) {
                wbAppGroupIds.add(Long.parseLong(groupId));
                // Precondition: every group map with a numeric id must carry a cardAppInfoIds
                // list, because a missing list makes the stream call below throw.
                @SuppressWarnings("unchecked")
                List<String> cardAppInfoIds =
                    (List<String>)MapUtils.getObject(paramCardAppGroup, "cardAppInfoIds");
                List<Long> appIdList = cardAppInfoIds.stream().filter(NumberUtils::isCreatable)
                    .map(Long::parseLong).collect(Collectors.toList());
                groupAppIds.addAll(appIdList);
            }
        }
        wbAppIds.addAll(groupAppIds);
        //查询应用信息
        QFilter qFilter = new QFilter("enable", "=", Boolean.TRUE).and("id", "in", wbAppIds)
            .and(new QFilter("status", "=", "C"))
            .and("entryentity.terminal", "=", terminal)
            .and(QFilter.isNotNull("entryentity.form"));
        DynamicObject[] wbAppInfoDys =
            BusinessDataServiceHelper.load("hrobs_wbappinfo",
                "id,number,appgroup,appgroup.name,appgroup.number,appgroup.suitableapp,name,appsource,systemicon,customicon,"
                    + "description,entryentity,entryentity.form,entryentity.terminal,entryentity.controlobject,entryentity.params_tag,"
                    + "entryentity.businessobjecttype,entryentity.url",
                new QFilter[] {qFilter});

        List<DynamicObject> permissionDys = getPermissionDys(formView, unAuthHide, terminal, wbAppInfoDys);

        // Every app map is built once against this set, so an app is flagged frequentlyUse true
        // exactly when its id is among the common ids.
        Set<Long> commonAppIdSet = new HashSet<>(wbCommonAppIds);
        // Repeats the empty-form check by terminal and indexes the surviving maps by app id; the
        // merge function keeps the first map if an id repeats.
        Map<Long, Map<String, Object>> appInfoIdMap = permissionDys.stream().
            filter(wbAppInfo -> {
                DynamicObjectCollection entryDys =
                    wbAppInfo.getDynamicObjectCollection("entryentity");
                for (DynamicObject entryDy : entryDys) {
                    if (terminal.equals(entryDy.getString("terminal"))
                        && ObjectUtils.isEmpty(entryDy.get("form"))) {
                        return false;
                    }
                }
                return true;
            }).collect(Collectors.toMap(appInfo -> appInfo.getLong("id"),
                appInfo -> getAppInfoMap(appInfo, commonAppIdSet), (app1, app2) -> app1));

        // Common apps follow the stored or sent order. Ids that were not loaded or failed the
        // filters (disabled, no permission, no form) are skipped without error.
        List<Map<String, Object>> cardAppInfos = wbCommonAppIds.stream()
            .map(appInfoIdMap::get).filter(Objects::nonNull).collect(Collectors.toList());

        // Each group app is copied before frequentlyUse is set to false, so the shared map in
        // appInfoIdMap, already placed in the common list, keeps true. For example, app 7 that is
        // both common and in a group appears twice: first with true, then with false.
        cardAppInfos.addAll(groupAppIds.stream().map(appInfoId -> {
            Map<String, Object> appInfo = MapUtils.getMap(appInfoIdMap, appInfoId);
            if (appInfo != null) {
                appInfo = new HashMap<>(appInfo);
                appInfo.put("frequentlyUse", Boolean.FALSE);
            }
            return appInfo;
        }).filter(Objects::nonNull).collect(Collectors.toList()));
        resultMap.put("cardAppInfos", cardAppInfos);

        // Groups are loaded by id alone, with no enable or status condition, and only those ids
        // sent in cardAppGroups are loaded.
        QFilter groupQFilter = new QFilter("id", "in", wbAppGroupIds);

        DynamicObject[] wbAppGroupsArr = BusinessDataServiceHelper.load("hrobs_wbappgroup",
                "id,number,name,index,suitableapp,description", new QFilter[]{groupQFilter});
        List<DynamicObject> wbAppGroups = Arrays.stream(wbAppGroupsArr).collect(Collectors.toList());
        // Passing the id list makes the groups come back in the order the client sent them.
        List<Map<String, Object>> cardAppGroups = getAppGroupsMapList(wbAppGroups, wbAppGroupIds);
        resultMap.put("cardAppGroups", cardAppGroups);
        if (LOG.isDebugEnabled()) {
            LOG.debug("resultMap getPersonAppGroupInfo:{}", JSON.toJSONString(resultMap));
        }
        return resultMap;
    }

    /**
     * Returns the current user's common apps for the card whose number is held in the page cache
     * under componentId. If the user has no stored record, the card's default apps are used
     * instead. Every app is always permission-checked, whatever unauthHideEntry says.
     */
    @Override
    public List<Map<String, Object>> getOftenUseAppInfo(BizWbInstructContext context) {
        Map<String, Object> content = context.getMessageBO().getContent();
        IFormView formView = context.getViewNoPlugin();
        String cardNumber = formView.getPageCache().get("componentId");
        // Defaults to "0" (PC) when the content has no terminal key.
        String terminal = MapUtils.getString(content, "terminal", "0");
        if (terminal == null) {
            terminal = "0";
        }
        long userId = RequestContext.get().getCurrUserId();
        // 查询用户常用应用
        QFilter wbPersonQFilter = new QFilter("user.id", "=", userId);
        wbPersonQFilter.and(new QFilter("wbcard.number", "=", cardNumber));
        DynamicObject[] personDyArr =
            BusinessDataServiceHelper.load("hrobs_personapp",
                "user,entryentity,entryentity.wbapp,entryentity.wbapp.id,entryentity.iscommon",
                new QFilter[] {wbPersonQFilter});
        List<Long> wbCommonAppIds;
        // A stored record is decisive: its iscommon rows define the list, even when they differ
        // from the card's defaults.
        if (ArrayUtils.isNotEmpty(personDyArr)) {
            DynamicObject personDy = personDyArr[0];
            DynamicObjectCollection entryentity = personDy.getDynamicObjectCollection("entryentity");
            wbCommonAppIds = entryentity.stream().filter(persondy -> persondy.getBoolean("iscommon"))
                .map(persondy -> persondy.getLong("wbapp.id")).collect(Collectors.toList());
        } else {
            // 查询不到个性化设置信息，直接查询对应卡片的标准默认应用
            WbCardRepository wbCardRepository = new WbCardRepository();
            // A card number that matches no card yields an empty list rather than an error.
            DynamicObject cardDy = wbCardRepository
                .loadDynamicObject(new QFilter[] {new QFilter("number", "=", cardNumber)});
            if (cardDy == null) {
                return new ArrayList<>(0);
            }
            // The card's wbappcardinfo rows, in their stored order, give the default app ids and
            // their order.
            DynamicObjectCollection appCardInfoEntry = cardDy.getDynamicObjectCollection("wbappcardinfo");
            wbCommonAppIds = appCardInfoEntry.stream().map(persondy -> persondy.getLong("wbapp.id"))
                .collect(Collectors.toList());
        }

        // No terminal condition is added to the query; terminal matching happens in the permission
        // filter below.
        QFilter qFilter = new QFilter("enable", "=", Boolean.TRUE).and("id", "in", wbCommonAppIds)
            .and(new QFilter("status", "=", "C"));
        DynamicObject[] wbAppInfoDys =
            BusinessDataServiceHelper.load("hrobs_wbappinfo",
                "id,number,appgroup,appgroup.name,appgroup.number,appgroup.suitableapp,name,appsource,systemicon,customicon,description,"
                    + "entryentity,entryentity.form,entryentity.terminal,entryentity.controlobject,entryentity.params_tag,"
                    + "entryentity.businessobjecttype,entryentity.url",
                new QFilter[] {qFilter});

        // 鉴权去除无权限的应用
        String finalTerminal = terminal;
        // The first entry row whose terminal matches decides, through checkPermission; an app with
        // no row for this terminal is dropped.
        List<DynamicObject> permissionDys = Arrays.stream(wbAppInfoDys).filter(wbAppInfo -> {
            DynamicObjectCollection entryDys =
                wbAppInfo.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryDy : entryDys) {
                if (finalTerminal.equals(entryDy.getString("terminal"))) {
                    return checkPermission(entryDy, wbAppInfo.getString("appsource"), formView);
                }
            }
            return false;
        }).collect(Collectors.toList());
        // The order follows wbCommonAppIds, and every returned app is flagged frequentlyUse true
        // because the flag set is the same id list.
        return getAppInfoMapList(permissionDys, wbCommonAppIds);
    }

    /**
     * Overwrites the user's common-app rows with paramsMap.data, a list of single-entry maps of
     * app id to isCommon, in list order. The existing record is matched on user and card number,
     * as the reads match it, so each card keeps its own list; a new record is created when the
     * user has none for this card.
     */
    @Override
    public void savePersonCommonUseApp(Map<String, Object> paramsMap, String cardNumber) {
        @SuppressWarnings("unchecked")
        List<Map<Long, Boolean>> dataList =
            (List<Map<Long, Boolean>>)MapUtils.getObject(paramsMap, "data");
        Long useId = RequestContext.get().getCurrUserId();
        QFilter qFilter = new QFilter("user", "=", useId);
        qFilter.and(new QFilter("wbcard.number", "=", cardNumber));
        DynamicObject[] personDyArr =
            BusinessDataServiceHelper.load("hrobs_personapp",
                "id,user,wbcard,entryentity,entryentity.wbapp,entryentity.iscommon",
                new QFilter[] {qFilter});
        WbCardRepository wbCardRepository = new WbCardRepository();
        // An unknown card number leaves wbcard untouched on an existing record and unset on a new
        // one.
        DynamicObject cardDy = wbCardRepository.queryOne("id", new QFilter[] {new QFilter("number", "=", cardNumber)});

        if (ArrayUtils.isNotEmpty(personDyArr)) {
            DynamicObject wbPersonDy = personDyArr[0];
            wbPersonDy.set("user", useId);
            if (cardDy != null) {
                long cardId = cardDy.getLong("id");
                wbPersonDy.set("wbcard", cardId);
            }
            DynamicObjectCollection personAppEntity = wbPersonDy.getDynamicObjectCollection("entryentity");
            // Clearing before refilling makes this a full replace: any app left out of dataList
            // loses its row, and row order becomes the order of dataList.
            personAppEntity.clear();
            getPersonEntryentity(dataList, personAppEntity);
            wbPersonDy.set("entryentity", personAppEntity);
            SaveServiceHelper.save(new DynamicObject[] {wbPersonDy});
        } else {
            // A new record is created enabled ("1") and in status C, the values the read paths
            // filter for on app records.
            DynamicObject wbPersonDy = BusinessDataServiceHelper.newDynamicObject("hrobs_personapp");
            wbPersonDy.set("user", useId);
            wbPersonDy.set("enable", "1");
            wbPersonDy.set("status", "C");
            if (cardDy != null) {
                long cardId = cardDy.getLong("id");
                wbPersonDy.set("wbcard", cardId);
            }
            DynamicObjectCollection personAppEntity = wbPersonDy.getDynamicObjectCollection("entryentity");

            getPersonEntryentity(dataList, personAppEntity);

            wbPersonDy.set("entryentity", personAppEntity);
            SaveServiceHelper.save(new DynamicObject[] {wbPersonDy});
        }
    }

    /**
     * Adds one new row per map in dataList. For example, [{101:true},{205:false}] gives two rows.
     * If one map holds several entries, each overwrites the same row, so only the last entry
     * survives; an empty map adds a row with no app.
     */
    private void getPersonEntryentity(List<Map<Long, Boolean>> dataList,
        DynamicObjectCollection dynamicObjects) {
        for (Map<Long, Boolean> dataMap : dataList) {
            DynamicObject dynamicObject = dynamicObjects.addNew();
            for (Entry<Long, Boolean> data : dataMap.entrySet()) {
                dynamicObject.set("wbapp", data.getKey());
                dynamicObject.set("iscommon", data.getValue());
            }
        }
    }

    /**
     * Resolves a clicked app into what the client should open. For a metadata app (appsource "0")
     * this is a FormShowParameter under ShowParameter; otherwise it is a checked url. In both
     * cases appsource is returned too. A missing app, missing form metadata or an unusable URL
     * raises KDBizException.
     */
    @Override
    public Map<String, Object> getAppInfoReturnType(BizWbInstructContext context) {
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        // A missing appInfoId reads as 0, which matches no record and leads to the not-found
        // exception.
        long appInfoId = MapUtils.getLongValue(content, "appInfoId");
        // getOrDefault substitutes "0" only when the key is absent; the value is cast, so it must
        // be a String.
        String terminal = (String)content.getOrDefault("terminal", "0");
        IFormView viewNoPlugin = context.getViewNoPlugin();
        QFilter qFilter =
            new QFilter("id", "=", appInfoId).and("entryentity.terminal", "=", terminal);
        // Fetches the app as flat query data narrowed to the requested terminal; entry fields such
        // as entryentity.form are read as plain properties of the returned row.
        DynamicObject appInfo = QueryServiceHelper.queryOne("hrobs_wbappinfo",
            "id,number,appgroup,appgroup.name,appgroup.number,appgroup.suitableapp,name,appsource,systemicon,customicon,description,"
                + "entryentity,entryentity.form,entryentity.terminal,entryentity.controlobject,entryentity.params_tag,"
                + "entryentity.businessobjecttype,entryentity.url",
            new QFilter[] {qFilter});
        if (appInfo == null) {
            throw new KDBizException(ResManager
                    .loadKDString("未找到应用页面信息，请检查应用配置。", "MyUsedAppDomainServiceImpl_0", "hrmp-hrobs-business"));
        }

        String appsource = appInfo.getString("appsource");
        String wbappinfoName = appInfo.getString("name");
        String appInfoFormId = appInfo.getString("entryentity.form");
        LOG.info("appInfoFormId:{} ", appInfoFormId);

        // The control object, or the form itself when no control object is set, and the form are
        // looked up together in bos_formmeta with one query.
        List<String> entityIds = new ArrayList<>(4);
        String controlObjectId = appInfo.getString("entryentity.controlobject");
        if (StringUtils.isEmpty(controlObjectId)) {
            controlObjectId = appInfoFormId;
        }
        entityIds.add(controlObjectId);
        entityIds.add(appInfoFormId);

        DynamicObjectCollection entityInfoDys = QueryServiceHelper.query("bos_formmeta",
            "id,name,number,modeltype", new QFilter[] {new QFilter("id", "in", entityIds)});
        // Indexes metadata by form id; the merge function handles the case where the control
        // object and the form are the same id.
        Map<String, DynamicObject> entityMap = entityInfoDys.stream()
            .collect(Collectors.toMap(entityInfoDy1 -> entityInfoDy1.getString("id"),
                entityInfoDy1 -> entityInfoDy1, (v1, v2) -> v1));

        Map<String, Object> resulMap = Maps.newHashMapWithExpectedSize(16);

        resulMap.put("appsource", appsource);
        LOG.info("appsource:{} ", appsource);

        if ("0".equals(appsource)) {
            DynamicObject entityInfoDy = entityMap.get(controlObjectId);
            if (entityInfoDy == null) {
                throw new KDBizException(ResManager
                        .loadKDString("未找到应用页面信息，请检查应用配置。", "MyUsedAppDomainServiceImpl_0", "hrmp-hrobs-business"));
            }
            String modelType = entityInfoDy.getString("modeltype");
            boolean hasRight =
                WbPermissionHelper.checkPermission(context.getPageInfoBO(),
                    WorkbenchKit.getFormId(entityInfoDy.getString("number"), modelType));
            if (!hasRight) {
                LOG.info("no permission");
            }

            String businessobjecttype = appInfo.getString("entryentity.businessobjecttype");
            String paramsTag = appInfo.getString("entryentity.params_tag");
            DynamicObject form = entityMap.get(appInfoFormId);
            if (form == null) {
                throw new KDBizException(ResManager
                        .loadKDString("未找到应用页面信息，请检查应用配置。", "MyUsedAppDomainServiceImpl_0", "hrmp-hrobs-business"));
            }
            // params_tag holds a JSON object whose entries become custom parameters of the opened
            // form; a blank tag adds nothing.
            Map<String, String> params = StringUtils.isEmpty(paramsTag) ? new HashMap<>(0)
                : SerializationUtils.fromJsonString(paramsTag, Map.class);

            // createShowParameter returns null for terminals other than "0" and "1"; embellishment
            // and the block below then do nothing, and ShowParameter is stored as null.
            FormShowParameter showParameter = createShowParameter(form, businessobjecttype, terminal);
            embellishFormShowParameter(context, showParameter, params, form, terminal);

            resulMap.put("ShowParameter", showParameter);

            if (viewNoPlugin != null && showParameter != null) {
                showParameter.setAppId("hraia");

                // The page id is cached under "appInfoId" plus the app id (for example
                // "appInfoId42"). The first open stores the generated page id, and later opens
                // from the same view reuse it so they target the same page.
                String appPageId = viewNoPlugin.getPageCache().get("appInfoId" + appInfoId);
                if (HRStringUtils.isNotEmpty(appPageId)) {
                    showParameter.setPageId(appPageId);
                } else {
                    viewNoPlugin.getPageCache().put("appInfoId" + appInfoId, showParameter.getPageId());
                }
            }
        } else {
            String url = appInfo.getString("entryentity.url");
            // A URL that UrlUtil.checkUrl rejects raises a business exception instead of being
            // returned.
            if (UrlUtil.checkUrl(url)) {
                resulMap.put("url", url);
            } else {
                throw new KDBizException(ResManager
                    .loadKDString("应用访问路径解析失败，请检查应用配置。", "MyUsedAppDomainServiceImpl_2", "hrmp-hrobs-business"));
            }
        }
        return resulMap;
    }

    /**
     * Completes a show parameter built by createShowParameter. The params_tag entries are merged
     * into its custom params, replacing any keys with the same name. hasRight and the
     * gbs_wb_apply_app custom param are set from permission checks on the form number. A custom
     * plugin is added first, and on PC the form opens in a new main tab. A null parameter is
     * ignored.
     */
    private void embellishFormShowParameter(BizWbInstructContext context,
        FormShowParameter formShowParameter, Map<String, String> params, DynamicObject form,
        String terminal) {
        if (formShowParameter != null) {
            Map<String, Object> customParams = formShowParameter.getCustomParams();
            customParams.putAll(params);
            String formId = form.getString("number");
            formShowParameter.setHasRight(
                WbPermissionHelper.checkPermission(context.getPageInfoBO(), formId));
            formShowParameter.setCustomParam("gbs_wb_apply_app",
                WbPermissionHelper.getCheckPermAppId(context.getPageInfoBO(), formId));

            WorkbenchKit.addCustomPluginFirst(formShowParameter);

            //PC 都新开标签页
            if ("0".equals(terminal)) {
                OpenStyle openStyle = new OpenStyle();
                openStyle.setShowType(ShowType.MainNewTabPage);
                formShowParameter.setOpenStyle(openStyle);
            }
        }
    }

    /**
     * Loads enabled apps in status C by id and returns them in the order of wbAppIds, each flagged
     * frequentlyUse true. An empty or null list returns an empty list with no query.
     */
    @Override
    public List<Map<String, Object>> getAppInfoById(List<Long> wbAppIds) {
        if (CollectionUtils.isEmpty(wbAppIds)) {
            return new ArrayList<>(0);
        }
        QFilter qFilter = new QFilter("enable", "=", Boolean.TRUE);
        qFilter.and(new QFilter("status", "=", "C"));
        qFilter.and(new QFilter("id", "in", wbAppIds));
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("hrobs_wbappinfo",
            "id,number,appgroup,appgroup.name,appgroup.number,appgroup.suitableapp,name,appsource,systemicon,customicon,description,"
                + "entryentity,entryentity.form,entryentity.terminal,entryentity.controlobject,entryentity.params_tag,"
                + "entryentity.businessobjecttype,entryentity.url",
            new QFilter[] {qFilter});
        return getAppInfoMapList(Arrays.asList(dynamicObjects), wbAppIds);
    }

    // 获取应用分组Map列表
    private List<Map<String, Object>> getAppGroupsMapList(List<DynamicObject> dynamicObjects,
        LinkedList<Long> appGroupIds) {

        // With appGroupIds null, every group comes back sorted by ascending index. Otherwise only
        // the groups listed are returned, in list order, and a duplicated id repeats its group.
        // For example, groups A (index 3) and B (index 1) give [B, A] with null ids, but [A, B]
        // with ids [A, B].
        List<Map<String, Object>> resList = Lists.newArrayListWithCapacity(dynamicObjects.size());
        // 查询的键值对，按 index 排序
        Map<String, Map<String, Object>> appGroupMap = dynamicObjects.stream()
            .filter(dy -> appGroupIds == null || appGroupIds.contains(dy.getLong("id")))
            .collect(
                Collectors.toMap(appGroupDy -> appGroupDy.getString("id"), appGroupDy -> {
                    // The index is stored as a boxed int from getInt, so the sort comparator's
                    // cast to Integer never meets null.
                    Map<String, Object> appGroup = Maps.newHashMapWithExpectedSize(16);
                    appGroup.put("id", appGroupDy.getString("id"));
                    appGroup.put("number", appGroupDy.getString("number"));
                    appGroup.put("name", appGroupDy.get("name"));
                    appGroup.put("index", appGroupDy.getInt("index"));
                    appGroup.put("description", appGroupDy.get("description"));
                    return appGroup;
                }, (d1, d2) -> d1)).entrySet().stream()
            .sorted(Entry.comparingByValue(Comparator.comparing(dy -> (Integer)dy.get("index"))))
            .collect(Collectors.toMap(Entry::getKey, Entry::getValue,
                (oldValue, newValue) -> oldValue, LinkedHashMap::new));
        // 按传入的 ids 顺序返回
        if (appGroupIds != null) {
            for (Long appGroupId : appGroupIds) {
                // Ids are turned into strings because the group map is keyed by the string form of
                // the id; an id with no loaded group is skipped.
                Map<String, Object> appGroup = appGroupMap.get(String.valueOf(appGroupId));
                if (appGroup != null) {
                    resList.add(appGroup);
                }
            }
        } else {
            resList.addAll(appGroupMap.values());
        }
        return resList;
    }

    // 构建应用信息列表，有 idList 时按其顺序返回并标记常用
    private List<Map<String, Object>> getAppInfoMapList(List<DynamicObject> dynamicObjects,
        List<Long> wbCardIds) {
        // With an empty or null id list, every loaded app is returned in load order, and all are
        // flagged frequentlyUse true because the flag set is built from those same ids. With a
        // list, its order rules, its duplicates collapse in the LinkedHashSet, and unloaded ids
        // are skipped. For example, ids [5,3,5] with loaded {3,5,9} give [5,3], with 9 omitted.
        Set<Long> appIdSet;
        if (CollectionUtils.isEmpty(wbCardIds)) {
            appIdSet = dynamicObjects.stream().map(appDy -> appDy.getLong("id"))
                .collect(Collectors.toCollection(LinkedHashSet::new));
        } else {
            appIdSet = new LinkedHashSet<>(wbCardIds);
        }
        List<Map<String, Object>> appInfoList = Lists.newArrayListWithExpectedSize(appIdSet.size());
        Map<Long, DynamicObject> appDyMap =
            dynamicObjects.stream().collect(Collectors.toMap(appinfo -> appinfo.getLong("id"),
                appinfo -> appinfo, (info0, info1) -> info0));
        for (Long wbCardId : appIdSet) {
            DynamicObject appInfo = appDyMap.get(wbCardId);
            if (appInfo != null) {
                appInfoList.add(getAppInfoMap(appInfo, appIdSet));
            }
        }
        return appInfoList;
    }

    // 获取应用信息map
    private Map<String, Object> getAppInfoMap(DynamicObject appinfo, Set<Long> wbCardIds) {
        // Flattens one app record into the front-end map. frequentlyUse is true only when the
        // app's id is in the given set, and false when the set is null.
        Map<String, Object> appinfoMap = Maps.newHashMapWithExpectedSize(16);
        appinfoMap.put("id", appinfo.getString("id"));
        appinfoMap.put("number", appinfo.getString("number"));
        appinfoMap.put("name", appinfo.get("name"));
        appinfoMap.put("description", appinfo.get("description"));
        appinfoMap.put("appGroupId", appinfo.getString("appgroup.id"));
        appinfoMap.put("appGroupName", appinfo.get("appgroup.name"));
        appinfoMap.put("appGroupsNumber", appinfo.getString("appgroup.number"));
        String systemicon = appinfo.getString("systemicon");
        // Strips a single leading slash, so "/icons/a.png" becomes "icons/a.png"; other values
        // pass through unchanged.
        if (StringUtils.isNotEmpty(systemicon) && systemicon.startsWith("/")) {
            systemicon = systemicon.substring(1);
        }
        appinfoMap.put("systemicon", systemicon);
        appinfoMap.put("customicon", appinfo.getString("customicon"));

        if (wbCardIds != null && wbCardIds.contains(appinfo.getLong("id"))) {
            appinfoMap.put("frequentlyUse", Boolean.TRUE);
        } else {
            appinfoMap.put("frequentlyUse", Boolean.FALSE);
        }
        return appinfoMap;
    }

    // form 应用页面元数据
    // showType 应用类型(列表,卡片)
    // terminal 终端类型:PC,Mobile
    private FormShowParameter createShowParameter(DynamicObject form, String showType,
        String terminal) {
        // Lower-cased so the value matches the lower-case model type constants in the switches
        // below.
        String modelType = form.getString("modeltype");
        modelType = modelType.toLowerCase();// 大写转小写
        String formId = form.getString("number");
        LOG.info("create formShowParameter, formId:{}, showType:{}, terminal:{}, modelType:{}",
            formId, showType, terminal, modelType);
        FormShowParameter formShowParameter = null;
        // Terminal "0" selects the PC builders and "1" the mobile builders; any other terminal
        // leaves the result null.
        if ("0".equals(terminal)) {
            switch (modelType) {
                case BASE_FORM_MODEL:
                    formShowParameter = ShowFormUtils.buildBaseModel(showType, formId);
                    break;
                case BILL_FORM_MODEL:
                    formShowParameter = ShowFormUtils.buildBillModel(showType, formId);
                    break;
                case QUERY_LIST_MODEL:
                    formShowParameter = ShowFormUtils.buildQueryListFormModel(formId);
                    break;
                case REPORT_FORM_MODEL:
                    formShowParameter = ShowFormUtils.buildReportFormModel(formId);
                    break;
                default:
                    formShowParameter = ShowFormUtils.buildDynamicModel(formId);
                    break;
            }
        }
        if ("1".equals(terminal)) {
            switch (modelType) {
                // On mobile, the base and bill models use their mobile-specific builders, and any
                // unlisted model type falls to buildMobileFormModel.
                case BASE_FORM_MODEL:
                    formShowParameter = ShowFormUtils.buildBaseFormMobModel(showType, formId);
                    break;
                case "dynamicformmodel":
                    formShowParameter = ShowFormUtils.buildDynamicModel(formId);
                    break;
                case BILL_FORM_MODEL:
                    formShowParameter = ShowFormUtils.buildBillFormModel(showType, formId);
                    break;
                case QUERY_LIST_MODEL:
                    formShowParameter = ShowFormUtils.buildQueryListFormModel(formId);
                    break;
                case MOBILE_BILL_FORMMODEL:
                    formShowParameter = ShowFormUtils.buildMobileBillFormModel(showType, formId);
                    break;
                default:
                    formShowParameter = ShowFormUtils.buildMobileFormModel(formId);
                    break;
            }
        }
        return formShowParameter;
    }

    @Override
    public boolean checkPermission(DynamicObject appConfigEntryDy, String appSource,
        IFormView view) {
        String permission = "47150e89000000ac";
        // 0 表示元数据应用
        if ("0".equals(appSource)) {
            // The control object's number is preferred, and the form's number is used when the
            // control object is blank; when neither is set, the entry is denied.
            String formId = appConfigEntryDy.getString("controlobject.number");
            if (StringUtils.isEmpty(formId)) {
                formId = appConfigEntryDy.getString("form.number");
            }
            if (StringUtils.isEmpty(formId)) {
                return false;
            }
            return WbPermissionHelper.checkPermission(view, formId, permission);
        }
        return true;
    }
}
