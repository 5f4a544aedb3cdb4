/*
 * Builds query filters and display data for HR workbench cards and list pages, based on the
 * current user's permissions. One group of helpers reads current rows of the admin-org structure
 * entity and widens a set of orgs to all their descendants by matching long-number prefixes. The
 * permission path starts at getPermFilter. It reads a permissObject (a JSON object or array) and,
 * for each object, turns the user's admin-org limits and data rule into per-field filters. It
 * renames those filters to workbench field names and merges their values into one "id in" filter.
 * Other helpers turn permission dimension mappings into UniversalBO labels for entities and
 * reports.
 */
package kd.hrmp.hrobs.business.workbench.hr.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.bo.PageInfoBO;
import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbPermissionHelper;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;
import kd.sdk.hr.hbp.business.helper.permission.HRPermissionServiceHelper;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * HR权限工具类
 *
 */
public class HRWorkbenchKit {

    private static final Log LOG = LogFactory.getLog(HRWorkbenchKit.class);

    /**
     * 当前版本下管理组织
     *
     * @return List<Long>
     */
    public static List<Long> getCurrentVersionAdminOrg(QFilter allPermOrgs) {
        // Rows come back sorted by id ascending, so distinct() keeps each boid at its first
        // position in that order. A failed query yields an empty array, which gives an empty list
        // here.
        DynamicObject[] adminOrgIds = getAdminOrgs(allPermOrgs);
        return Arrays.stream(adminOrgIds).map(org -> org.getLong("adminorg.boid")).distinct().collect(Collectors.toList());
    }

    public static DynamicObject[] getAdminOrgs(QFilter allPermOrgs) {
        try {
            // The caller's filter and this current-data filter go in as separate array elements,
            // so both must hold. The row also has to belong to structure project 1010L.
            QFilter statusFilter = new QFilter("iscurrentdata", "=", Boolean.TRUE)
                    .and("structproject", "=", 1010L);
            return BusinessDataServiceHelper.load(
                    "haos_adminorgstruct",
                    "name,number,structlongnumber,adminorg.boid",
                    new QFilter[]{allPermOrgs, statusFilter}, "id asc");
        } catch (Exception e) {
            // The exception is only logged by message and then falls through to the empty result.
            // Callers therefore see a failed query the same way as a query with no rows.
            LOG.error("WBPermissionHelper.getCurrentVersionAdminOrg-error mappingfield:{}",
                    e.getMessage());
        }
        return new DynamicObject[0];
    }

    /**
     * 当前版本下管理组织
     *
     * @return DynamicObjectCollection
     */
    public static DynamicObjectCollection getAdminOrgsByQuery(QFilter allPermOrgs) {
        // Uses the same conditions as getAdminOrgs, but goes through the query service and returns
        // plain rows with only structlongnumber and adminorg. Callers read adminorg with getLong.
        try {
            QFilter statusFilter = new QFilter("iscurrentdata", "=", Boolean.TRUE)
                    .and("structproject", "=", 1010L);
            return QueryServiceHelper.query("haos_adminorgstruct",
                    "structlongnumber,adminorg",
                    new QFilter[]{allPermOrgs, statusFilter}, "id asc");
        } catch (Exception e) {
            LOG.error("WBPermissionHelper.getCurrentVersionAdminOrg-error mappingfield:{}",
                    e.getMessage());
        }
        return new DynamicObjectCollection();
    }

    /**
     * 根据行政组织获得属于他下边的行政组织
     */
    public static List<Long> expandAdminOrgWithSub(List<Long> adminOrgIds) {
        // Null or empty input returns before any query runs.
        if (CollectionUtils.isEmpty(adminOrgIds)) {
            return new ArrayList<>(0);
        }
//        拿行政组织对应的长编码
        QFilter idFilter = new QFilter("adminorg", "in", adminOrgIds);
        // The first query only collects the structure long numbers of the given orgs. Rows without
        // a long number are dropped and duplicate long numbers are removed.
        DynamicObject[] adminOrgs = getAdminOrgs(idFilter);
        List<String> longNumberIds = Arrays.stream(adminOrgs)
                .filter(adminOrg -> adminOrg.getString("structlongnumber") != null)
                .map(adminOrg -> adminOrg.getString("structlongnumber"))
                .distinct()
                .collect(Collectors.toList());
        if (longNumberIds.isEmpty()) {
            return new ArrayList<>(0);
        }
//        根据行政组织长编码查找所有的后代组织
        // An org matches on its own long number or on one that continues it after the "!"
        // separator, so a sibling whose long number merely starts with the same text stays out.
        QFilter longNumberFilter = QFilter.like("structlongnumber", longNumberIds.get(0) + "!%")
                .or("structlongnumber", "=", longNumberIds.get(0));
        for (int i = 1; i < longNumberIds.size(); i++) {
            longNumberFilter = longNumberFilter.or(
                    QFilter.like("structlongnumber", longNumberIds.get(i) + "!%"))
                    .or("structlongnumber", "=", longNumberIds.get(i));
        }
        DynamicObjectCollection newAdminOrgs = getAdminOrgsByQuery(longNumberFilter);
        // The second query returns rows for every matched org. Rows with a null adminorg are
        // skipped, and the ids are de-duplicated.
        return (List<Long>) newAdminOrgs.stream()
                .filter(adminOrg -> adminOrg.getString("adminorg") != null)
                .map(adminOrg -> adminOrg.getLong("adminorg"))
                .distinct()
                .collect(Collectors.toList());
    }

    public static void setListPermOrgFilterParameter(ListShowParameter parameter, QFilter qFilter,
            BizWbInstructContext context) {
        // A null filter leaves the list filters and the custom params untouched, but the mobile
        // settings below are still applied.
        if (null != qFilter) {
            MessageBO messageBO = context.getMessageBO();
            Map<String, Object> content = messageBO.getContent();
            String linkSrc = MapUtils.getString(content, "linkSrc");
            // For the haos_adminorghrf7 link source, the same compare operator and value are also
            // pointed at the "adminorg" field and stored, serialized, under bizQFilterKey. The
            // original filter is still added to the list filters.
            if (HRStringUtils.equals(linkSrc, "haos_adminorghrf7")) {
                QFilter adminOrgFilter = new QFilter("adminorg", qFilter.getCP(),
                        qFilter.getValue());
                parameter.setCustomParam("bizQFilterKey",
                        adminOrgFilter.toSerializedString());
            }
            parameter.getListFilterParameter().getQFilters().add(qFilter);
        }
        // Every mobile list parameter gets queryDate "1" and returnType "boid", whether or not a
        // filter was given.
        if (parameter instanceof MobileListShowParameter) {
            MobileListShowParameter mobileParameter = (MobileListShowParameter) parameter;
            mobileParameter.setCustomParam("queryDate", "1");
            mobileParameter.setCustomParam("returnType", "boid");
        }
    }

    public static QFilter getStatusFilter(String linkSrc) {
        // The base conditions are enable "1" and status "C". The haos_adminorghrf7 source adds
        // conditions on datastatus and iscurrentversion.
        QFilter qFilter = new QFilter("enable", "=", "1");
        qFilter.and(new QFilter("status", "=", "C"));
        if (HRStringUtils.equals(linkSrc, "haos_adminorghrf7")) {
            qFilter.and(new QFilter("datastatus", "=", "1"));
            qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        }
        return qFilter;
    }

    public static List<UniversalBO> getHREntityCtrlDimension(String entityId) {
//        业务实体获得管控维度
        Map<String, Map<String, Object>> resultMap = HRPermissionServiceHelper.getPropDimensionMappingByEntity(
                entityId);
        LOG.info("WBPermissionHelper.getHREntityCtrlDimension getCtrlDimension: {}",
                resultMap);
        // Mapping keys may be dotted, such as "dept.number". groupData splits them into a
        // top-level field plus its sub-field names, so they can be matched against the entity's
        // fields.
        Map<String, List<String>> props = groupData(resultMap.keySet());
        Map<String, IDataEntityProperty> allFields = EntityMetadataCache.getDataEntityType(
                entityId).getAllFields();
        // Only entity fields named in the mapping are kept. Mapping keys with no matching field
        // produce nothing. Each kept field becomes one or more UniversalBOs.
        return allFields.entrySet()
                .stream()
                .filter(entry -> props.containsKey(entry.getKey()))
                .flatMap(entry -> {
                    String key = entry.getKey();
                    IDataEntityProperty value = entry.getValue();
                    List<String> keys = props.get(key);
                    // A basedata field with sub-keys expands into one entry per named sub-field of
                    // the referenced entity. For example, a mapping key "dept.number" gives the id
                    // "dept.number". Its label is built from the referenced entity's display name
                    // and the sub-field's display name.
                    if (value instanceof BasedataProp
                            && CollectionUtils.isNotEmpty(keys)) {
                        String baseEntityId = ((BasedataProp) value).getBaseEntityId();
                        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(
                                baseEntityId);
                        LocaleString baseDataPropName = dataEntityType.getDisplayName();
                        Map<String, IDataEntityProperty> baseDataFields = dataEntityType.getAllFields();
                        return baseDataFields.entrySet()
                                .stream()
                                .filter(baseDataEntry -> keys.contains(
                                        baseDataEntry.getKey()))
                                .map(baseDataEntry -> {
                                    // New language maps are built for every sub-field, so each
                                    // UniversalBO gets its own name map rather than a shared one.
                                    Map<String, String> newEnabledLangMap = WorkbenchKit.getEnabledLangMap(
                                            "");
                                    Map<String, String> dotEnabledLangMap = WorkbenchKit.getEnabledLangMap(
                                            ".");
                                    WorkbenchKit.mergeMultipleMaps(newEnabledLangMap,
                                            baseDataPropName,
                                            dotEnabledLangMap,
                                            baseDataEntry.getValue()
                                                    .getDisplayName());
                                    return new UniversalBO(key + "." + baseDataEntry.getKey(),
                                            newEnabledLangMap);
                                });
                    } else {
                        // A plain field, or a basedata field mapped only by its bare name (null
                        // sub-keys), gives a single entry. It uses the display name and falls back
                        // to the field name when that is empty.
                        UniversalBO bo = new UniversalBO(key,
                                ObjectUtils.isNotEmpty(value.getDisplayName())
                                        ? value.getDisplayName() : value.getName());
                        return Stream.of(bo);
                    }
                })
                .collect(Collectors.toList());
    }

    /**
     * Unlike the entity version, this matches mapping keys exactly against the configured propkey
     * rows. It takes labels from the configured propname, not from metadata.
     */
    public static List<UniversalBO> getHRReportCtrlDimension(String entityId) {
//        业务实体获得管控维度
        Map<String, Map<String, Object>> resultMap = HRPermissionServiceHelper.getPropDimensionMappingByEntity(
                entityId);
        LOG.info("WBPermissionHelper.getHRReportCtrlDimension getCtrlDimension: {}",
                resultMap);
        QFilter entityType = new QFilter("entitytype", "=", entityId);
        DynamicObject dynaformctrl = BusinessDataServiceHelper.loadSingleFromCache(
                "hrcs_dynaformctrl", new QFilter[]{entityType});
        List<UniversalBO> dimensionList = new ArrayList<>(resultMap.size());
        // If the entity has no hrcs_dynaformctrl config, or the config has no entry rows, the
        // result is an empty list.
        if (null != dynaformctrl) {
            DynamicObjectCollection dynamicObjectCollection = dynaformctrl.getDynamicObjectCollection(
                    "entryentity");
            if (dynamicObjectCollection == null || dynamicObjectCollection.isEmpty()) {
                return dimensionList;
            }
            // Entries keep the order of the config rows. Rows whose propkey is not in the
            // dimension mapping are skipped.
            for (DynamicObject ctrl : dynamicObjectCollection) {
                String propkey = ctrl.getString("propkey");
                if (resultMap.containsKey(propkey)) {
                    ILocaleString propname = ctrl.getLocaleString("propname");
                    UniversalBO universalBO = new UniversalBO(propkey, propname, propkey);
                    dimensionList.add(universalBO);
                }
            }
        }
        return dimensionList;
    }

    public static Map<String, List<String>> groupData(Set<String> dataList) {
        // Groups each key by its text before the first dot and collects the text after the dot.
        // For example, {"dept.number", "dept.name", "org"} gives {dept: [number, name], org:
        // null}.
        return dataList.stream()
                .collect(Collectors.groupingBy(string -> {
                    int index = string.indexOf('.');
                    return index == -1 ? string : string.substring(0, index);
                }, Collectors.collectingAndThen(
                        Collectors.mapping(string -> {
                            int index = string.indexOf('.');
                            return index == -1 ? null : string.substring(index + 1);
                        }, Collectors.toList()),
                        list -> (list.size() == 1 && list.get(0) == null) ? null : list
                )));
    }

    /**
     * 获取权限过滤对象
     */
    public static QFilter getPermFilter(BizWbInstructContext context, String paramName) {
        // Uses only the permissObject found in the message content. The result is null when
        // nothing can be built.
        Object permissObject = getPermissObjectFromContext(context);
        return buildQFilter(context, permissObject, paramName);
    }

    /**
     * 获取权限过滤对象
     */
    public static QFilter getPermFilter(BizWbInstructContext context, DataConfigParamsVO paramsBO) {
        Object permissObject = getPermissObjectFromContext(context);
        // The permissObject in the message content takes priority. The config params are only a
        // fallback, and a null is returned when neither source has one.
        if (ObjectUtils.isEmpty(permissObject) && paramsBO != null) {
            permissObject = paramsBO.getPermissObject();
        }
        if (ObjectUtils.isEmpty(permissObject)) {
            return null;
        }
        String paramName = null;
        if (paramsBO != null) {
            paramName = paramsBO.getParamName();
        }
        return buildQFilter(context, permissObject, paramName);
    }

    /**
     * Expects both the MessageBO and its content map to be present.
     */
    public static Object getPermissObjectFromContext(BizWbInstructContext context) {
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        return content.get("permissObject");
    }

    private static QFilter buildQFilter(BizWbInstructContext context, Object permissObject,
            String paramName) {
        // Values from all permission objects are collected into one set. When an object denies
        // access it clears the set, so values collected before it are discarded.
        Set<Object> allFilterValue = new HashSet<>(16);

        // Any other type, or null, adds nothing, so the method returns null.
        if (permissObject instanceof JSONArray) {
            handlePermissionArray(context, (JSONArray) permissObject, paramName, allFilterValue);
        } else if (permissObject instanceof JSONObject) {
            processPermObject(context, (JSONObject) permissObject, paramName, allFilterValue);
        }

        // The filter always targets "id", whatever paramName the values were picked for.
        return allFilterValue.isEmpty()
                ? null
                : new QFilter("id", "in", allFilterValue);
    }

    private static void handlePermissionArray(BizWbInstructContext context,
            JSONArray permObjectArray, String paramName, Set<Object> filterValues) {
        // Array elements that are not JSON objects are skipped.
        for (Object permObject : permObjectArray) {
            if (permObject instanceof JSONObject) {
                processPermObject(context, (JSONObject) permObject, paramName, filterValues);
            }
        }
    }

    /**
     * @param context
     * @param permObject
     * @param paramName  被过滤的字段名
     * @param allFilterValue
     */
    public static void processPermObject(BizWbInstructContext context, JSONObject permObject,
            String paramName, Set<Object> allFilterValue) {
        // Looks for mapping entries whose dataPermiss equals paramName. The object is only applied
        // when such an entry exists, so objects that don't map this field are ignored.
        JSONArray mappingPermField = permObject.getJSONArray("mappingPermField");
        if (mappingPermField == null) {
            return;
        }
        List<JSONObject> isExists = mappingPermField
                .stream()
                .filter(Objects::nonNull)
                .map(obj -> (JSONObject) obj)
                .filter(item -> HRStringUtils.equals(paramName, item.getString("dataPermiss")))
                .collect(Collectors.toList());
//        过滤的字段存在才进行权限
        if (!isExists.isEmpty()) {
            // Computes filters for every mapped field and then picks the one stored under
            // paramName.
            Map<String, QFilter> permQFilters = getPermQFilters(context, permObject);
            QFilter permQFilter = permQFilters.get(paramName);
            LOG.info("BizWorkBenchControl.getPermFilter：{}", permQFilters);
            if (permQFilter != null && permQFilter.getValue() != null) {
                // A collection value is added element by element and a single value is added as it
                // is, so the set only ever holds plain ids.
                if (permQFilter.getValue() instanceof Collection) {
                    allFilterValue.addAll((Collection<?>) permQFilter.getValue());
                } else {
                    allFilterValue.add(permQFilter.getValue());
                }
            }
            // When some filters exist but none usable was found for paramName, the set is replaced
            // with the single value -1L. That covers an empty collection value, an empty non-null
            // value, or no filter at all. For example, filters {dept: in [1,2]} with paramName
            // "org" leave {-1}. The final "id in" filter is then non-empty but can match only id
            // -1. An empty filter map leaves the set unchanged.
            if (!permQFilters.isEmpty()) {
                if (permQFilter != null && permQFilter.getValue() instanceof Collection
                        && ((Collection<?>) permQFilter.getValue()).isEmpty()) {
                    allFilterValue.clear();
                    allFilterValue.add(-1L);
                } else if (permQFilter != null && permQFilter.getValue() != null
                        && ObjectUtils.isEmpty(permQFilter.getValue())) {
                    allFilterValue.clear();
                    allFilterValue.add(-1L);
                } else if (permQFilter == null) {
                    allFilterValue.clear();
                    allFilterValue.add(-1L);
                }
            }
        }
    }

    /**
     * 获取QFilters
     */
    public static Map<String, QFilter> getPermQFilters(BizWbInstructContext context,
            JSONObject permObject) {
        Map<String, QFilter> matchQFilter = new HashMap<>(16);

        // An incomplete permission object, as judged by checkEmptyObject, gives an empty map.
        if (checkEmptyObject(permObject)) {
            return matchQFilter;
        }

//        数据权限的规则
        QFilter dataRuleQFilter = getDataRuleQFilter(context, permObject);
        // The combined rule is flattened into one filter per property. processMappingPermField
        // then renames and merges these under the workbench field names.
        Map<String, QFilter> dataRuleMap = buildDataRuleMap(dataRuleQFilter);

//        拉单字段和字段关系
        JSONArray mappingPermField = permObject.getJSONArray("mappingPermField");
        matchQFilter = processMappingPermField(mappingPermField, dataRuleMap);

        return matchQFilter;
    }

    public static QFilter getDataRuleQFilter(BizWbInstructContext context, JSONObject permObject) {
        // Returns null for incomplete objects. Otherwise the result always starts from the
        // always-true 1=1 filter.
        if (checkEmptyObject(permObject)) {
            return null;
        }
        String permEntity = permObject.getString("permEntity");
        PageInfoBO pageInfoBO = context.getPageInfoBO();
        String appId = getCheckPermAppId(pageInfoBO, permEntity);
        long userId = RequestContext.get().getCurrUserId();

        QFilter qFilter = QFilter.of("1=1");
        HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(userId,
                false);
        LOG.info("HRWorkbenchKit.getPermQFilters PermissionServiceHelper.getUserHasPermOrgs: {}", result);
        // A user with permission on every org gets the 1=1 filter unchanged. No admin-org or
        // data-rule conditions are added.
        if (!result.hasAllOrgPerm()) {
            JSONArray mappingPermField = permObject.getJSONArray("mappingPermField");
            // Only mapping entries typed "adminorg" are looked up. A return inside the lambda
            // skips only the current entry.
            mappingPermField.stream()
                    .map(obj -> (JSONObject) obj)
                    .filter(item -> "adminorg".equals(item.getString("dataPermissType")))
                    .forEach(permField -> {
                        String bizPermiss = permField.getString("bizPermiss");
                        String dataPermiss = permField.getString("dataPermiss");
                        // The same fixed id string is passed here and to getDataRule below.
                        AuthorizedOrgResult userAdminOrgsF7 = HRPermissionServiceHelper.getUserAdminOrgsF7(
                                userId, appId, permEntity, "47150e89000000ac",
                                bizPermiss, new HashMap<>(16));
                        LOG.info("HRWorkbenchKit.getPermQFilters appId: {}, permEntity:{}, HRPermissionServiceHelper.getUserAdminOrgsF7: {}",
                                appId, permEntity, userAdminOrgsF7.toString());
                        // An all-org result for an entry adds no condition. An empty org list also
                        // adds none, and nothing is stored in the content.
                        if (!userAdminOrgsF7.isHasAllOrgPerm()) {
                            List<Long> hasPermOrgs = userAdminOrgsF7.getHasPermOrgs();
                            if (hasPermOrgs == null || hasPermOrgs.isEmpty()) {
                                return;
                            }
                            qFilter.and(bizPermiss, "in", userAdminOrgsF7.getHasPermOrgs());

                            Map<String, Object> content = context.getMessageBO().getContent();
                            if (content == null || content.isEmpty()) {
                                return;
                            }
                            // The org list is also stored in the message content under dataPermiss
                            // as "userAdminOrgsF7". When several admin-org entries run, the last
                            // one overwrites the earlier ones.
                            content.put("userAdminOrgsF7",
                                    new QFilter(dataPermiss, "in",
                                            userAdminOrgsF7.getHasPermOrgs()));
                        }
                    });
            // The user's data rule for the chosen app and entity is ANDed on after the org
            // conditions. This happens only for users without all-org permission.
            QFilter dataRule = PermissionServiceHelper.getDataRule(
                    RequestContext.get().getCurrUserId(), appId, permEntity,
                    "47150e89000000ac");
            qFilter.and(dataRule);
        }
        return qFilter;
    }

    /**
     * 获取校验权限的应用
     */
    public static String getCheckPermAppId(PageInfoBO pageInfoBO, String entityId) {
        List<String> allCheckPermAppIds = PermCommonUtil.getAllCheckPermAppIds(entityId);
        // When no app checks permission for the entity, the result is null and the callers pass
        // that null app id on.
        if (allCheckPermAppIds.isEmpty()) {
            return null;
        }
        long userId = RequestContext.get().getCurrUserId();
        List<String> userBizApps = PermissionServiceHelper.getUserBizApps(userId);
        // Keeps only the candidate apps the user holds, in the candidate order.
        List<String> userPermAppIds = allCheckPermAppIds.stream()
                .filter(userBizApps::contains)
                .collect(Collectors.toList());

        String originalAppId = WbPermissionHelper.getOriginalAppId(entityId);
        // Removing the entity's original app means it is chosen only as a fallback. For example,
        // candidates [appA, appB] held by the user with original appB leave [appA]. An applyApp of
        // appA picks appA, and any other applyApp still gives appA, as the first one.
        userPermAppIds.remove(originalAppId);
        String checkPermAppId;
        if (userPermAppIds.isEmpty()) {
            checkPermAppId = originalAppId;
        } else {
            // pageInfoBO is dereferenced only here, when another held app remains.
            String applyApp = pageInfoBO.getApplyApp();
            if (applyApp != null && userPermAppIds.contains(applyApp)) {
                checkPermAppId = applyApp;
            } else {
                checkPermAppId = userPermAppIds.get(0);
            }
        }
        LOG.info("HRWorkbenchKit.getCheckPermAppId entityId:{}, checkPermAppId: {}", entityId,
                checkPermAppId);
        return checkPermAppId;
    }

    /**
     * 构建数据规则映射
     */
    public static Map<String, QFilter> buildDataRuleMap(QFilter dataRuleFilter) {
        Map<String, QFilter> dataRuleMap = new HashMap<>(16);
        if (dataRuleFilter != null) {
            LOG.info("HRWorkbenchKit.buildDataRuleMap getDataRule: {}",
                    dataRuleFilter.toString());
            // The top-level condition and every nested one (getNests(true)) are each stored by
            // property. The AND/OR structure between them is not kept, only property, operator and
            // value.
            rebuildQFilter(dataRuleMap, dataRuleFilter);
            List<QFilter.QFilterNest> nests = dataRuleFilter.getNests(true);
            for (QFilter.QFilterNest nest : nests) {
                rebuildQFilter(dataRuleMap, nest.getFilter());
            }
            LOG.info("HRWorkbenchKit.buildDataRuleMap rebuildQFilter: {}", dataRuleMap);
            return dataRuleMap;
        }
        return dataRuleMap;
    }

    public static Map<String, QFilter> processMappingPermField(JSONArray mappingPermField,
            Map<String, QFilter> dataRuleMap) {
        // Each mapping entry is checked against each data-rule property, so a rule can land under
        // several workbench field names.
        Map<String, QFilter> matchQFilter = new HashMap<>(16);

        mappingPermField.stream()
                .map(obj -> (JSONObject) obj)
                .forEach(permField -> {
                    String bizPermiss = permField.getString("bizPermiss");
                    String dataPermiss = permField.getString("dataPermiss");

                    dataRuleMap.forEach((key, qFilter) -> {
                        // The test is substring containment, so the rule key "org" matches a
                        // bizPermiss such as "org" and also any longer name that contains it.
                        if (bizPermiss.contains(key)) {
                            // This changes the property on the filter stored in dataRuleMap. Later
                            // entries see the renamed filter, although its map key stays the same.
                            replaceToFieldAlias(qFilter, dataPermiss);
                            if (matchQFilter.containsKey(dataPermiss)) {
//                                取两个QFilter的值的交集
                                QFilter oldQFilter = matchQFilter.get(dataPermiss);
                                Object oldQFilterValue = oldQFilter.getValue();
                                Object newQFilterValue = qFilter.getValue();
                                Object intersectionValue = isInclusiveCp(qFilter.getCP())
                                        ? getIntersection(oldQFilterValue, newQFilterValue)
                                        : Collections.emptyList();
                                QFilter intersection = new QFilter(dataPermiss,
                                        "in", intersectionValue);
                                matchQFilter.put(dataPermiss, intersection);
                            } else {
//                                添加到过滤条件中
                                Object newQFilterValue = qFilter.getValue();
                                // Intersecting a value with itself turns it into a list: a single
                                // value becomes a one-element list, and a collection is copied as
                                // a list. The stored filter is therefore always an "in" filter.
                                Object intersectionValue = isInclusiveCp(qFilter.getCP())
                                        ? getIntersection(newQFilterValue, newQFilterValue)
                                        : Collections.emptyList();
                                QFilter intersection = new QFilter(dataPermiss,
                                        "in", intersectionValue);
                                matchQFilter.put(dataPermiss, intersection);
                            }
                        } else {
                            // Rules whose property matches no bizPermiss are kept under their
                            // original property name and filter.
                            matchQFilter.put(key, qFilter);
                        }
                    });
                });
        return matchQFilter;
    }

    private static boolean isInclusiveCp(String cp) {
        return "=".equals(cp) || "in".equalsIgnoreCase(cp);
    }

    public static boolean checkEmptyObject(JSONObject permObject) {
//        权限实体为空
        if (permObject == null || !permObject.containsKey("permEntity")
                || permObject.getString("permEntity") == null
                || permObject.getString("permEntity").isEmpty()) {
            return true;
        }
//        没有权限配置信息
        if (!permObject.containsKey("mappingPermField")) {
            return true;
        }
//        权限配置信息为空对象
        JSONArray mappingPermField = permObject.getJSONArray("mappingPermField");
        if (mappingPermField == null || mappingPermField.isEmpty()) {
            return true;
        }
        // One mapping entry missing bizPermiss or dataPermiss is enough to treat the whole object
        // as empty, even if other entries are complete.
        return IntStream.range(0, mappingPermField.size())
                .mapToObj(mappingPermField::getJSONObject)
                .anyMatch(permField -> {
                    String bizPermField = permField.getString("bizPermiss");
                    String dataPermField = permField.getString("dataPermiss");
                    return StringUtils.isEmpty(bizPermField) || StringUtils.isEmpty(dataPermField);
                });
    }

    public static void rebuildQFilter(Map<String, QFilter> dataRuleMap, QFilter dataRuleFilter) {
        String property = dataRuleFilter.getProperty();
        // Copies only the property, compare operator and value into a new filter, dropping any
        // nested conditions the source held.
        QFilter qFilter = new QFilter(property, dataRuleFilter.getCP(),
                dataRuleFilter.getValue());
        // The first filter seen for a property wins and later ones are ignored. Filters whose
        // property is "1", such as a 1=1 seed, are never stored.
        if (!dataRuleMap.containsKey(property) && !"1".equals(property)) {
            dataRuleMap.put(dataRuleFilter.getProperty(), qFilter);
        }
    }

    /**
     * Renames the filter's property in place. A null alias leaves it unchanged.
     */
    public static void replaceToFieldAlias(QFilter qFilter, String dataPermiss) {
        if (dataPermiss != null) {
            qFilter.__setProperty(dataPermiss);
        }
    }

    /**
     * 取两个过滤值的交集
     */
    public static Object getIntersection(Object oldValue, Object newValue) {
        // Always returns a List. Two collections keep old's elements that are also in new, in
        // old's order and with old's duplicates, so [1,2,2,3] and [2,3] give [2,2,3].
        if (oldValue instanceof Collection && newValue instanceof Collection) {
            Collection<?> oldCollection = (Collection<?>) oldValue;
            Collection<?> newCollection = (Collection<?>) newValue;
            return oldCollection.stream()
                    .filter(newCollection::contains)
                    .collect(Collectors.toList());
        }
        // A collection against a single value keeps the matching elements, so [1,2] and 2 give
        // [2].
        if (oldValue instanceof Collection) {
            Collection<?> oldCollection = (Collection<?>) oldValue;
            return oldCollection.stream()
                    .filter(val -> val.equals(newValue))
                    .collect(Collectors.toList());
        }
        if (newValue instanceof Collection) {
            Collection<?> newCollection = (Collection<?>) newValue;
            return newCollection.stream()
                    .filter(val -> val.equals(oldValue))
                    .collect(Collectors.toList());
        }
        // Two single values give a one-element list when they are equal and an empty list when
        // they differ, so 5 and 6 give [].
        if (Objects.equals(oldValue, newValue)) {
            return Collections.singletonList(oldValue);
        } else {
            return Collections.emptyList();
        }
    }
}
