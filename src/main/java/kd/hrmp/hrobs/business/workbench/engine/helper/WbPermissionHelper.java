/*
 * Decides whether the current user may view or act on a workbench entity, and turns the user's
 * permitted organizations into query filters. The checkPermission overloads resolve an app id from
 * the view's show parameter, the page's apply app or the entity's own app, ask
 * PermissionServiceHelper, and retry with a fallback app when the first check fails. getPermFilter
 * and getPermFilters read a permission object from the instruction message, build organization
 * filters through getPermQFilters and rewrap the matching one as an id filter. The other methods
 * build status, extra and model-type filters and load id, name and number rows.
 */
package kd.hrmp.hrobs.business.workbench.engine.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.bo.PageInfoBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;
import kd.hrmp.hrobs.business.workbench.engine.view.control.BizIFrameControl;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * <pre>
 *    权限相关操作辅助类
 * </pre>
 *
 **/
public class WbPermissionHelper {

    private static final Log LOG = LogFactory.getLog(WbPermissionHelper.class);

    /**
     * 工作台预览应用编码
     */
    public static final String PREVIEW = "1C8UBNOYX9F0";

    /**
     * 判断是否有实体查看权限
     *
     * @param view 页面
     * @return 是否有权限
     */
    public static boolean checkPermission(IFormView view) {

        // List views are checked against the bill form behind the list, not the list's own entity
        // id.
        String entityId = view.getEntityId();
        if (view instanceof IListView) {
            entityId = ((IListView) view).getBillFormId();
        }
        String appId = getAppId(view, entityId);
        long userId = RequestContext.get().getCurrUserId();
        boolean hasViewPermission = PermissionServiceHelper.hasViewPermission(userId, appId, entityId);
        // A failed check against the view's app is retried once against the entity's own app, so a
        // page opened under another app still passes when the user holds the right in the entity's
        // home app.
        if (!hasViewPermission) {
            String originalAppId = getOriginalAppId(entityId);
            hasViewPermission = PermissionServiceHelper.hasViewPermission(userId, originalAppId, entityId);
        }
        LOG.info("WbPermissionHelper.checkPermission userId:{},entityId:{},hasViewPermission:{}", userId, entityId, hasViewPermission);
        return hasViewPermission;
    }

    /**
     * Checks a specific permission item rather than view permission; the entityId argument is
     * replaced for list views, and the retry passes a null app id instead of the entity's original
     * app.
     */
    public static boolean checkPermission(IFormView view, String entityId, String permItem) {
        if (view instanceof IListView) {
            entityId = ((IListView) view).getBillFormId();
        }
        String appId = getAppId(view, entityId);
        long userId = RequestContext.get().getCurrUserId();
        boolean hasPermission = PermissionServiceHelper.checkPermission(userId, appId, entityId, permItem);
        if (!hasPermission) {
            hasPermission = PermissionServiceHelper.checkPermission(userId, null, entityId, permItem);
        }
        LOG.info("WbPermissionHelper.checkPermission-2 appId:{} userId:{},entityId:{},permItem:{},hasPermission:{}",
                appId, userId, entityId, permItem, hasPermission);
        return hasPermission;
    }


    /**
     * Prefers the show parameter's check-right app and falls back to its plain app number only
     * when that is empty. If the app lookup throws, the entity's own app id is used. A
     * whitespace-only check-right app is not empty but is blank, so it returns null without trying
     * the plain app number; the permission calls then receive null as the app id.
     */
    public static String getAppId(IFormView view, String entityId) {

        FormShowParameter showParameter = view.getFormShowParameter();
        String appNumber = showParameter.getCheckRightAppId();
        if (HRStringUtils.isEmpty(appNumber)) {
            appNumber = showParameter.getAppId();
        }
        String appId = null;
        if (!HRStringUtils.isBlank(appNumber)) {
            try {
                appId = AppMetadataCache.getAppInfo(appNumber).getId();
            } catch (Exception ex) {
                appId = getOriginalAppId(entityId);
            }
        }
        return appId;
    }

    /**
     * Maps the entity's metadata to its app number and then to that app's id; any exception along
     * the way yields an empty string, not null.
     */
    public static String getOriginalAppId(String entityId) {
        try {
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityId);
            return AppMetadataCache.getAppInfo(mainEntityType.getAppId()).getId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uses the page's apply app only when it is one of the apps checked for this entity. For
     * example, with checked apps [A, B], apply app B is returned, while apply app C or an empty
     * list falls through to the entity's own app.
     */
    public static String getCheckPermAppId(PageInfoBO pageInfoBO, String entityId) {

        List<String> allCheckPermAppIds = PermCommonUtil.getAllCheckPermAppIds(entityId);
        String applyAppId = pageInfoBO.getApplyApp();
        if (!allCheckPermAppIds.isEmpty() && allCheckPermAppIds.contains(applyAppId)) {
            return applyAppId;
        }
        //兜底实体对应主应用
        return getOriginalAppId(entityId);
    }

    /**
     * Same two-step view check as the form-view overload, but the app comes from the page info and
     * the retry passes a null app.
     */
    public static boolean checkPermission(PageInfoBO pageInfoBO, String entityId) {
        String appId = getCheckPermAppId(pageInfoBO, entityId);
        long userId = RequestContext.get().getCurrUserId();
        boolean hasViewPermission = PermissionServiceHelper.hasViewPermission(userId, appId, entityId);
        if (!hasViewPermission) {
            hasViewPermission = PermissionServiceHelper.hasViewPermission(userId, null, entityId);
        }
        LOG.info("WbPermissionHelper.checkPermission-2 userId:{},entityId:{},pageId:{},hasPermission:{}",
                userId, entityId, pageInfoBO.getId(), hasViewPermission);
        return hasViewPermission;
    }

    /**
     * Single view check against the entity's own app, with no fallback retry.
     */
    public static boolean checkPermission(String entityId) {
        String appId = getOriginalAppId(entityId);
        long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.hasViewPermission(userId, appId, entityId);
    }

    /**
     * 获取权限过滤条件
     *
     * @param context    指令上下文
     * @param permObject 权限对象
     * @return 权限过滤条件
     */
    public static Map<String, QFilter> getPermQFilters(BizWbInstructContext context, JSONObject permObject) {

        // An empty map means no organization restriction; callers then find no filter for their
        // param name.
        Map<String, QFilter> matchQFilter = new HashMap<>(16);
        if (checkEmptyObject(permObject)) {
            return matchQFilter;
        }
        String permEntity = permObject.getString("permEntity");
        long userId = RequestContext.get().getCurrUserId();
        HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(userId, false);
        LOG.info("PermissionServiceHelper.getUserHasPermOrgs: {}", result);
        // Users holding permission on all organizations get an empty map. Otherwise the filter is
        // keyed by the entity's permission-dimension field name, which is what getPermFilter
        // matches against the message's paramName; without such a field the restriction is dropped
        // with only a warning.
        if (!result.hasAllOrgPerm()) {
            String checkPermDimObjFieldKey = PermCommonUtil.getCheckPermDimObjFieldKey(permEntity);
            if (HRStringUtils.isNotBlank(checkPermDimObjFieldKey)) {
                matchQFilter.put(checkPermDimObjFieldKey, new QFilter(checkPermDimObjFieldKey, "in", result.getHasPermOrgs()));
            } else {
                LOG.warn("WBPermissionHelper.getPermQFilters-error : checkPermDimObjFieldKey is empty");
            }
        }
        return matchQFilter;
    }

    /**
     * Loads the given org ids together with the status filter from getStatusFilter, ordered by id.
     * A load failure is logged and returns an empty array, so callers cannot tell a failure from
     * no matches.
     */
    public static DynamicObject[] getOrgs(List<Long> hasPermOrgs) {
        try {
            QFilter idFilter = new QFilter("id", "in", hasPermOrgs);
            return BusinessDataServiceHelper.load("bos_org", "id,name,number", new QFilter[]{idFilter, getStatusFilter("bos_org")}, "id asc");
        } catch (Exception e) {
            LOG.error("WBPermissionHelper.getOrgs-error :", e);
            return new DynamicObject[0];
        }
    }

    /**
     * Same load and failure handling as getOrgs, for any entity.
     */
    public static DynamicObject[] getBaseDatas(List<Long> allKeys, String entityId) {
        try {
            QFilter idFilter = new QFilter("id", "in", allKeys);
            return BusinessDataServiceHelper.load(entityId, "id,name,number", new QFilter[]{idFilter, getStatusFilter(entityId)}, "id asc");
        } catch (Exception e) {
            LOG.error("WBPermissionHelper.getBaseDatas-error :", e);
            return new DynamicObject[0];
        }
    }

    /**
     * 获取权限对象jsonObject
     *
     * @param context 指令上下文
     * @return 权限对象jsonObject
     */
    public static JSONObject getPermObject(BizWbInstructContext context) {
        Map<String, Object> content = context.getMessageBO().getContent();
        // Returns null when the content is empty or its permissObject is missing or empty.
        if (content.isEmpty() || ObjectUtils.isEmpty(content.get("permissObject"))) {
            return null;
        }
        return (JSONObject) content.get("permissObject");
    }

    /**
     * True when the object is null or its permEntity is missing, null or empty; getPermQFilters
     * then returns no filters.
     */
    private static boolean checkEmptyObject(JSONObject permObject) {
        return null == permObject
                || !permObject.containsKey("permEntity")
                || null == permObject.getString("permEntity")
                || permObject.getString("permEntity").isEmpty();
    }

    /**
     * Starts from an always-true 1=1 filter and ANDs enable = '1' and status = 'C' only for those
     * fields that exist and are stored in the database, that is, not dbIgnore. An entity with
     * neither field gets just 1=1, and an entity without metadata returns null.
     */
    public static QFilter getStatusFilter(String entityId) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityId);
        if (dataEntityType == null) {
            return null;
        }
        Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        boolean containsKeyEnable = allFields.containsKey("enable");
        boolean containsKeyStatus = allFields.containsKey("status");
        QFilter qFilter = QFilter.of("1=1");

        if (containsKeyEnable) {
            IDataEntityProperty prop = allFields.get("enable");
            if (!prop.isDbIgnore()) {
                qFilter.and(new QFilter("enable", "=", "1"));
            }
        }
        if (containsKeyStatus) {
            IDataEntityProperty prop = allFields.get("status");
            if (!prop.isDbIgnore()) {
                qFilter.and(new QFilter("status", "=", "C"));
            }
        }
        return qFilter;
    }

    /**
     * 获取扩展过滤条件
     *
     * @param terminal      使用端 pc or mob
     * @param componentName 组件类型 pcList \pcChart
     * @param entityId      f7 查询实体
     */
    public static QFilter getExtraFilter(String terminal, String componentName, String entityId) {

        // A BizIframe component choosing from bos_entityobject is limited to the numbers
        // BizIFrameControl lists for the terminal. bos_formmeta is limited to rows whose masterid
        // is null or a single space. Any other entity except bos_entityobject gets its own status
        // filter, and bos_entityobject outside BizIframe gets no filter.
        if (HRStringUtils.equals("BizIframe", componentName)
                && HRStringUtils.equals("bos_entityobject", entityId)) {
            List<String> inheritIds = new BizIFrameControl().getIFrameInheritIds(terminal);
            return new QFilter("number", "in", inheritIds);
        } else if (HRStringUtils.equals("bos_formmeta", entityId)) {
            QFilter mstNotNUll = new QFilter("masterid", "is null", true);
            mstNotNUll.or("masterid", "=", " ");
            return mstNotNUll;
        } else if (!HRStringUtils.equals("bos_entityobject", entityId)) {
            return getStatusFilter(entityId);
        } else {
            return null;
        }
    }

    /**
     * 获取单据适配器过滤条件
     *
     * @param terminal      使用端 pc or mob
     * @param f7            f7类型
     * @param componentName 组件类型 pcList \pcChart
     */
    public static QFilter getModelTypeFilter(String terminal, String f7, String componentName) {

        // 若f7是跳转实体，支持切换模型过滤处理
        if (HRStringUtils.equals(f7, "jumpEntity")) {

            // Mobile terminals, matched as "mob" in any case, may jump only to mobile form, bill
            // and list models or base form models.
            if ("mob".equalsIgnoreCase(terminal)) {
                return new QFilter("modelType", "in", Arrays.asList(new String[]
                        {"MobileFormModel", "MobileBillFormModel", "MobileListModel", "BaseFormModel"}));
            }
            // Other terminals exclude the mobile models, and components whose name ends in Chart
            // also exclude DynamicFormModel.
            QFilter qFilter = new QFilter("modelType", "not in", Arrays.asList(new String[]
                    {"MobileFormModel", "MobileBillFormModel", "MobileListModel"}));
            if (componentName.endsWith("Chart")) {
                qFilter.and("modelType", "not in", "DynamicFormModel");
            }
            return qFilter;
        }

        // Any f7 other than jumpEntity gets no model-type filter.
        return null;
    }

    /**
     * 获取权限过滤条件
     *
     * @param context 指令上下文
     * @return 权限过滤条件
     */
    public static QFilter getPermFilter(BizWbInstructContext context) {

        // Edit pages, as decided by WorkbenchKit.checkEditPage, are never filtered.
        if (WorkbenchKit.checkEditPage(context)) {
            return null;
        }
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        Object permissObject = content.get("permissObject");
        // 权限对象不为空
        if (ObjectUtils.isNotEmpty(permissObject) && permissObject instanceof JSONObject) {
            JSONObject permObject = (JSONObject) permissObject;
            Map<String, QFilter> permQFilters = getPermQFilters(context, permObject);
            // 精确到paramName，实际情况如果不需要精确，可以不指定
            String paramName = MapUtils.getString(content, "paramName");
            // Only the filter keyed by the message's paramName is used; a missing paramName or no
            // match returns null, which leaves the query unrestricted.
            QFilter permQFilter = permQFilters.get(paramName);
            LOG.info("BizWorkBenchControl.getPermFilter：{}", permQFilters);
            if (null != permQFilter) {
                // The permitted organization ids are applied to the id field of the queried
                // entity.
                return new QFilter("id", "in", permQFilter.getValue());
            }
        }
        return null;
    }


    /**
     * Array form of getPermFilter. Each JSONObject element yields its own organization filter for
     * the same paramName, and the union of their values becomes one id filter; elements that are
     * not objects are skipped.
     */
    public static QFilter getPermFilters(BizWbInstructContext context) {

        if (WorkbenchKit.checkEditPage(context)) {
            return null;
        }
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();

        Object permissObject = content.get("permissObject");
        // 权限对象不为空
        if (ObjectUtils.isNotEmpty(permissObject)) {

            JSONArray permObjectArray = (JSONArray) permissObject;

            // The set removes ids shared by several elements; for example, {1,2} and {2,3} give id
            // in {1,2,3}.
            Set<Object> allFilterValue = new HashSet<>(16);
            boolean hasPermQFilter = false;
            for (Object permObject : permObjectArray) {

                if (permObject instanceof JSONObject) {
                    Map<String, QFilter> permQFilters = getPermQFilters(context, (JSONObject) permObject);
                    // 精确到paramName，实际情况如果不需要精确，可以不指定
                    String paramName = MapUtils.getString(content, "paramName");
                    QFilter permQFilter = permQFilters.get(paramName);
                    LOG.info("BizWorkBenchControl.getPermFilter：{}", permQFilters);
                    if (null != permQFilter) {
                        hasPermQFilter = true;
                        allFilterValue.addAll((Collection<?>) permQFilter.getValue());
                    }
                }
            }
            // When no element yields a filter, null is returned, which leaves the query
            // unfiltered.
            if (hasPermQFilter) {

                return new QFilter("id", "in", allFilterValue);
            }

        }
        return null;
    }
}
