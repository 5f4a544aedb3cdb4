/*
 * Reads portal app configuration from the hrobs_cardlayoutapp, hrobs_appconfig and hrobs_card
 * entities and flattens it into maps for one terminal. getCardLayoutApps is the main path: it
 * loads the layout rows of a card layout and gathers the referenced app ids. It then reloads those
 * apps, filtered by enable flag and terminal, builds one map per displayable app and sorts the
 * maps by layout index. The single-app lookups return null when the app, its entry for the
 * terminal or the requested data is missing. getHrAppIds translates HR cloud apps into
 * developer-portal business app ids.
 */
package kd.hrmp.hrobs.business.domain.service.portal.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hrmp.hrobs.business.domain.repository.AppConfigRepository;
import kd.hrmp.hrobs.business.domain.service.portal.IAppConfigService;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;

public class AppConfigServiceImpl implements IAppConfigService {

    private static final Log LOGGER = LogFactory.getLog(AppConfigServiceImpl.class);
    private static final String APP = "app";
    private static final String INDEX = "index";
    private static final String CARDLAYOUTID = "cardlayoutid";
    private static final String APP_ID = "app.id";

    @Override
    public List<Map<String, Object>> getCardLayoutApps(String terminal, Long cardId, Long cardLayoutId) {
        DynamicObject[] hrobsCardLayoutApp = getHrobsCardLayoutApp(cardLayoutId);
        // This order only affects the id list that is logged and queried. The comparison uses the
        // index's string form, so 10 sorts before 2; the returned list is re-sorted at the end
        // anyway.
        List<DynamicObject> cardLayoutApps = Arrays.stream(hrobsCardLayoutApp)
                .sorted(Comparator.comparing(e -> e.get(INDEX).toString())) // 排序，根据 index 升序
                .collect(Collectors.toList());
        List<DynamicObject> appConfigs = cardLayoutApps.stream().filter(Objects::nonNull)
                .map(entity -> entity.getDynamicObject(APP))
                .collect(Collectors.toList());
        // Layout rows whose app reference was empty became nulls in the previous step and are
        // dropped here, so such a row yields nothing.
        List<Long> appConfigIds = appConfigs.stream().filter(Objects::nonNull)
                .map(entity -> entity.getLong("id"))
                .collect(Collectors.toList());
        LOGGER.info("getCardLayoutApps.appConfigIds: {}", appConfigIds);
        DynamicObject[] appConfigsByIds = getAppConfigsByIds(appConfigIds, terminal);
        // The cast passes the array as one log argument instead of spreading it over the varargs
        // placeholders.
        LOGGER.info("getCardLayoutApps.appConfigsByIds: {}", (Object) appConfigsByIds);
        List<Map<String, Object>> appConfigMapList = new ArrayList<>();
        for (DynamicObject appConfig : appConfigsByIds) {
            Map<String, Object> appConfigMap = new HashMap<>(16);
            // Matches the loaded app back to its layout row by id to recover its index. An app
            // found in no row gets index 0.
            Optional<DynamicObject> layOutApp = Arrays.stream(hrobsCardLayoutApp).filter(Objects::nonNull)
                    .filter(a -> a.getDynamicObject(APP) != null && a.getDynamicObject(APP).get("id").equals(appConfig.get("id")))
                    .findFirst();
            if (layOutApp.isPresent()) {
                appConfigMap.put(INDEX, layOutApp.get().get(INDEX));
            } else {
                appConfigMap.put(INDEX, 0);
            }
            appConfigMap.put("number", appConfig.get("number"));
            appConfigMap.put("id", appConfig.get("id"));
            appConfigMap.put("name", appConfig.get("name"));
            appConfigMap.put("appsource", appConfig.get("appsource"));
            appConfigMap.put("systemicon", appConfig.get("systemicon"));

            // An app with no entry row for this terminal is left out of the result entirely.
            Optional<DynamicObject> optional = appConfig.getDynamicObjectCollection("entryentity")
                    .stream().filter(entity -> StringUtils.equals(entity.getString("terminal"), terminal))
                    .findFirst();
            if (optional.isPresent()) {
                DynamicObject entryentity = optional.get();
                // An empty business object type is reported as the string "0".
                if (StringUtils.isEmpty(entryentity.getString("businessobjecttype"))) {
                    appConfigMap.put("businessobjecttype", "0");
                } else {
                    appConfigMap.put("businessobjecttype", entryentity.getString("businessobjecttype"));
                }
                DynamicObject form = (DynamicObject) entryentity.get("form");
                // Without a form, the app is kept only when appsource is "1" and the entry has a
                // non-blank url, and the app's own number then serves as formId. For example, an
                // app numbered "x" gets formId "x". Any other form-less app is dropped.
                if (ObjectUtils.isEmpty(form)) {
                    LOGGER.info("form is null ,appInfo:{}", appConfigMap);
                    // 此处只能处理URL地址
                    if (appConfig.get("appsource").equals("1") && StringUtils.isNotBlank(entryentity.getString("url"))) {
                        appConfigMap.put("formId", appConfig.get("number")); // 类型下拉框选择URL时，将number作为前端跳转的参数
                        appConfigMapList.add(appConfigMap);
                    }
                } else {
                    // With a form, formId is the form's number, and the terminal entry's
                    // params_tag and the form's modeltype are carried along.
                    appConfigMap.put("formId", form.get("number"));
                    appConfigMap.put("entryentity.params_tag", entryentity.get("params_tag"));
                    String modelType = form.getString("modeltype");
                    appConfigMap.put("modeltype", modelType);
                    appConfigMapList.add(appConfigMap);
                }
            }
        }
        LOGGER.warn("getCardLayoutApps.hrobsAppList: {}", appConfigMapList);
        // Sorts by the index value's own compareTo, so all index values must share one comparable
        // type. For example, apps with index 2 and 1 come out as the index-1 app first.
        return appConfigMapList.stream()
                .sorted(Comparator.comparing(appConfigMap -> (Comparable<Object>) appConfigMap.get(INDEX)))
                .collect(Collectors.toList());
    }

    /**
     * Returns enabled apps whose id is in the list and that have an entry for the terminal. The
     * order is whatever the load gives, which is why getCardLayoutApps re-sorts afterwards.
     */
    private DynamicObject[] getAppConfigsByIds(List<Long> appConfigIds, String terminal) {
        // 当前服务的实体
        String entityName = "hrobs_appconfig";
        String selectProperties = String.join(",",
                "entryentity.params_tag",
                "number",
                "name",
                "appsource",
                "systemicon",
                "form",
                "terminal",
                "businessobjecttype",
                "entryentity.url");
        QFilter eFilter = new QFilter("enable", "=", "1");
        QFilter iFilter = new QFilter("id", "in", appConfigIds);
        QFilter tFilter = new QFilter("entryentity.terminal", "=", terminal);
        return BusinessDataServiceHelper.load(entityName, selectProperties, new QFilter[]{eFilter, tFilter, iFilter});
    }

    /**
     * Loads every layout row of the given layout, matching the id in its string form. cardLayoutId
     * must be non-null because it is converted with toString before the query.
     */
    private DynamicObject[] getHrobsCardLayoutApp(Long cardLayoutId) {
        String selectProperties = String.join(",",
                CARDLAYOUTID,
                APP, // hrobs_appconfig
                INDEX
        );
        String entityName = "hrobs_cardlayoutapp";
        QFilter filter = new QFilter(CARDLAYOUTID, "=", cardLayoutId.toString());
        return BusinessDataServiceHelper.load(entityName, selectProperties, new QFilter[]{filter});
    }

    @Override
    public String getCardTitle(Long cardId) {
        // 当前服务的实体
        String entityName = "hrobs_card";
        String selectProperties = String.join(",",
                "name"
        );
        // The card must exist and have a name, since the first loaded row's name is read without
        // checks.
        QFilter filter = new QFilter("id", "=", cardId);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(entityName, selectProperties, new QFilter[]{filter});
        return dynamicObjects[0].get("name").toString();
    }

    @Override
    public Map<String, Object> getCustomParams(Long appConfigId, String terminal) {
        // 当前服务的实体
        String entityName = "hrobs_appconfig";
        String selectProperties = String.join(",",
                "entryentity.params_tag",
                "number",
                "entryentity.terminal"
        );
        // There is no enable filter here, unlike getAppConfigById, so a disabled app still yields
        // its parameters. Null comes back when the app is missing, has no entry for the terminal,
        // or has an empty params_tag. Otherwise the params_tag JSON is converted into a map.
        QFilter nFilter = new QFilter("id", "=", appConfigId);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(entityName, selectProperties, new QFilter[]{nFilter});
        if (ObjectUtils.isNotEmpty(dynamicObject)) {
            Optional<DynamicObject> entryentityOptional = dynamicObject.getDynamicObjectCollection("entryentity")
                    .stream()
                    .filter(entity -> StringUtils.equals(entity.getString("terminal"), terminal))
                    .findFirst();
            if (!entryentityOptional.isPresent()) {
                return null;
            }
            DynamicObject entryentity = entryentityOptional.get();
            if (ObjectUtils.isNotEmpty(entryentity.get("params_tag"))) {
                return HRJSONUtils.convertJSONObjectToMap(entryentity.get("params_tag"));
            }
        }
        return null;
    }

    @Override
    public Map<String, Object> getAppConfigById(Long appConfigId, String terminal) {
        // 当前服务的实体
        String entityName = "hrobs_appconfig";
        String selectProperties = String.join(",",
                "entryentity",
                "entryentity.params_tag",
                "number",
                "name",
                "appsource",
                "systemicon",
                "entryentity.url",
                "terminal",
                "url"
        );
        // These filters only choose the app. The entry for the terminal is picked from the loaded
        // collection below, with null returned if none matches.
        QFilter eFilter = new QFilter("enable", "=", "1");
        QFilter tFilter = new QFilter("entryentity.terminal", "=", terminal);
        QFilter nFilter = new QFilter("id", "=", appConfigId);
        DynamicObject appConfigDy = BusinessDataServiceHelper.loadSingle(entityName, selectProperties, new QFilter[]{eFilter, tFilter, nFilter});
        if (appConfigDy == null) {
            return null;
        }
        Optional<DynamicObject> optional = appConfigDy.getDynamicObjectCollection("entryentity")
                .stream().filter(entity -> StringUtils.equals(entity.getString("terminal"), terminal))
                .findFirst();
        if (!optional.isPresent()) {
            return null;
        }
        DynamicObject appConfigDynamicObject = optional.get();
        Map<String, Object> appConfigMap = new HashMap<>(16);
        // The url and params come from the terminal entry; number, name, appsource and systemicon
        // come from the app header.
        appConfigMap.put("entryentity.url", appConfigDynamicObject.get("url"));
        appConfigMap.put("entryentity.params_tag", appConfigDynamicObject.get("params_tag"));
        appConfigMap.put("number", appConfigDy.get("number"));
        appConfigMap.put("name", appConfigDy.get("name"));
        appConfigMap.put("appsource", appConfigDy.get("appsource"));
        appConfigMap.put("systemicon", appConfigDy.get("systemicon"));
        return appConfigMap;
    }

    @Override
    public DynamicObject[] getAppConfigByIds(List<Long> ids) {
        return AppConfigRepository.getRepository().query(ids);
    }

    /**
     * 获取HR云应用对应的业务应用id
     *
     * @return 业务应用id列表
     */
    @Override
    public List<String> getHrAppIds() {

        HRBaseServiceHelper appServiceHelper = new HRBaseServiceHelper("hbss_cloud_app");
        // Loads all hbss_cloud_app rows with no filter. An empty table gives an empty list
        // straight away.
        DynamicObject[] apps = appServiceHelper.loadDynamicObjectArray(new QFilter[0]);
        if (apps.length == 0) {
            LOGGER.info("apps is empty");
            return new ArrayList<>(0);
        }

        // Only rows with a non-empty app.id count, and each id is taken in its string form.
        List<String> bizAppIds = Arrays.stream(apps).filter(app -> ObjectUtils.isNotEmpty(app.get(APP_ID))).map(e -> String.valueOf(e.get(APP_ID))).collect(Collectors.toList());
        LOGGER.info("appIds:{}", bizAppIds);

        if (!CollectionUtils.isEmpty(bizAppIds)) {
            // 转换为bizAppId
            HRBaseServiceHelper bizAppServiceHelper = new HRBaseServiceHelper("bos_devportal_bizapp");
            // A business app row qualifies when either its masterid or its own id is one of the
            // collected ids. For example, ids ["A"] match the row with id A and any row whose
            // masterid is A, and the result holds all their ids.
            DynamicObject[] bizApps = bizAppServiceHelper.query("id", new QFilter[]{
                    new QFilter("masterid", "in", bizAppIds)
                            .or(new QFilter("id", "in", bizAppIds))
            });
            bizAppIds = Arrays.stream(bizApps).map(e ->
                    String.valueOf(e.get("id"))).collect(Collectors.toList());

            LOGGER.info("bizAppIds:{}", bizAppIds);
        }

        // If no cloud app had an app.id, the empty filtered list is returned without the second
        // query.
        return bizAppIds;
    }
}
