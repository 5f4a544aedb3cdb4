/*
 * Static helpers for the HR workbench engine that read page context, build field metadata for
 * cards and turn request and user settings into maps the engine can use. Field metadata is built
 * in two steps. getFieldMeta, getListFieldMeta and getFilterFieldMeta first collect FieldMetaBO
 * entries from entity, list or filter layouts. setFieldType then resolves each entry's type by
 * walking its dotted field path through the entity chosen by getFormId. The only state shared
 * across calls is the "bindpage" entry in a view's page cache, written by getPageAndAppRel. The
 * other methods either query platform services and repositories directly or just reshape strings
 * and maps.
 */
package kd.hrmp.hrobs.business.workbench.engine.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.CommonDateFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterGridView;
import kd.bos.filter.SchemeBaseDataFilterColumn;
import kd.bos.filter.SchemeFilterView;
import kd.bos.filter.mcontrol.MobCommonBaseDataFilterColumn;
import kd.bos.filter.mcontrol.MobCommonDateFilterColumn;
import kd.bos.filter.mcontrol.MobCommonFilterColumn;
import kd.bos.filter.mcontrol.MobFilterSort;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.inte.api.EnabledLang;
import kd.bos.lang.Lang;
import kd.bos.list.AbstractListColumn;
import kd.bos.list.BillList;
import kd.bos.list.ListGridView;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.workbench.engine.carddataset.helper.WbFieldTypeServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.bo.FieldMetaBO;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.bo.PageInfoBO;
import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.WbFieldType;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.constants.enums.DataSetTypeEnum;
import kd.hr.hbp.common.workbench.engine.constants.enums.PageStatusEnum;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hrmp.hrobs.business.workbench.engine.builder.PageInfoBOBuilder;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbBelongPortalRepository;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbColorSchemeRepository;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbControlTypeRepository;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbPageSetRepository;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Has no instance state: every member is static, so the helpers can be called from any plugin or
 * service without setup.
 */
public class WorkbenchKit {

    /**
     * Used by setFieldType and getFieldMeta, to record a failed entity type lookup before that
     * field is skipped or an empty list is returned.
     */
    private static final Log LOG = LogFactory.getLog(WorkbenchKit.class);

    /**
     * 获取页面归属信息
     *
     * @param view
     * @return
     */
    public static Map<String, String> getPageAndAppRel(IFormView view) {
        Map<String, String> map;
        // The page cache holds the binding map as JSON under "bindpage", so only the first call
        // per view reaches the repository and later calls just parse the cached string.
        String bindPageMapStr = view.getPageCache().get("bindpage");
        if (StringUtils.isNotEmpty(bindPageMapStr)) {
            // The anonymous TypeReference keeps the generic type, so fastjson yields a Map of
            // String to String rather than a raw JSONObject.
            map = JSON.parseObject(bindPageMapStr, new TypeReference<Map<String, String>>() {
            });

        } else {
            // The domain id is read from the parent view's show parameter, so this branch relies
            // on the view having been opened from a parent that set "paramDomain".
            String domainId = (String) view.getParentView().getFormShowParameter().getCustomParam("paramDomain");
            map = new WbBelongPortalRepository().getPageAndAppRel(domainId);
            // Once stored, the cached map is reused for the life of the page cache even if the
            // parent's domain later changes.
            view.getPageCache().put("bindpage", JSON.toJSONString(map));
        }
        return map;
    }

    /**
     * Keeps at most the first 255 characters: a 300-character text returns its first 255, while
     * null, empty or shorter text comes back unchanged.
     */
    public static String subLargeTextLimit(String largeText) {
        // 内容超过255个字符时进行截断
        if (StringUtils.isNotEmpty(largeText) && largeText.length() > 255) {
            largeText = largeText.substring(0, 255);
        }
        return largeText;
    }

    /**
     * Returns the number written before the first "pageset" marker, so "123pageset456" gives 123,
     * and text without the marker gives 0. The part before the marker must be a decimal long,
     * otherwise parseLong throws NumberFormatException, for example with "pageset1", whose first
     * part is empty.
     */
    public static Long getWbPageId(String pageId) {
        if (StringUtils.isNotEmpty(pageId) && pageId.contains("pageset")) {
            String[] split = pageId.split("pageset");
            String wbPageId = split[0];
            return Long.parseLong(wbPageId);
        }
        return 0L;
    }

    /**
     * Builds "rc-upload-" followed by the current epoch milliseconds, a dash and a number from 1
     * to 10. Math.random() is in [0,1), so 1 + r*10 is in [1,11) and the int cast gives 1..10. For
     * example, r = 0.95 gives 10.5 and then 10.
     */
    public static StringBuilder getUid() {
        StringBuilder uid = new StringBuilder("rc-upload-");
        uid.append(new Date().getTime());
        uid.append("-");
        int index = (int) (1 + Math.random() * (10));
        uid.append(index);
        return uid;
    }

    /**
     * Maps every enabled language number to the same value and adds the "GLang" key as well. This
     * gives a multi-language value in which all languages show the same text.
     */
    public static Map<String, String> getEnabledLangMap(String val) {
        List<EnabledLang> multiLangEnabledLang = InteServiceHelper.getMultiLangEnabledLang();
        // The merge function keeps the later value when two languages share a number, so toMap
        // does not throw IllegalStateException on duplicate keys.
        Map<String, String> enableLangMap = multiLangEnabledLang.stream().collect(Collectors.toMap(EnabledLang::getNumber, value -> val, (oldValue, newValue) -> newValue));
        enableLangMap.put("GLang", val);
        return enableLangMap;
    }

    @SafeVarargs
    public static void mergeMultipleMaps(Map<String, String> mergedMap, Map<String, String>... maps) {
        for (Map<String, String> map : maps) {
            // Calling put on a key that already exists only replaces its value, so changing
            // mergedMap while iterating its entry set makes no structural change.
            for (Map.Entry<String, String> entry : mergedMap.entrySet()) {
                String key = entry.getKey();
                String value = map.get(key);
                if (StringUtils.isEmpty(value)) {
                    value = getNoNullValue(map);
                }
                if (!mergedMap.containsKey(key)) {
                    mergedMap.put(key, value);
                } else {
                    String value1 = mergedMap.get(key);
                    mergedMap.put(key, value1 + value);
                }

            }
        }
    }

    /**
     * Picks a display value in this priority order: "GLang", then the zh_CN entry, then the first
     * non-null value in the map's iteration order. When the result is null or empty, a single
     * space is returned, so callers such as mergeMultipleMaps never concatenate "null". An empty
     * map gives " ".
     */
    public static String getNoNullValue(Map<String, String> map) {
        String value = map.get("GLang");
        if (StringUtils.isEmpty(value)) {
            value = map.get(Lang.zh_CN.toString());
            if (StringUtils.isEmpty(value)) {
                // Only null is skipped here, so an empty string found first stops the loop and the
                // method then falls through to " ".
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (entry.getValue() != null) {
                        value = entry.getValue();
                        break;
                    }
                }
            }
        }
        return StringUtils.isEmpty(value) ? " " : value;
    }

    /**
     * Decides the page status in a fixed order, and the first rule that matches wins. A page id
     * containing "child" is a card preview. Next comes an explicit "pageStatus" custom parameter.
     * Otherwise the Boolean "preview" parameter decides: true gives VIEW and false gives EDIT.
     * When that parameter is missing or is not a Boolean, the result is VIEW.
     */
    public static String checkPreview(IFormView formView) {
        String pageId = formView.getPageId();
        if (StringUtils.isNotEmpty(pageId) && pageId.contains("child")) {
            // 卡片预览场景
            return PageStatusEnum.PREVIEW.getStatus();
        }
        String pageStatus = (String) formView.getFormShowParameter().getCustomParam("pageStatus");
        if (StringUtils.isNotEmpty(pageStatus)) {
            return pageStatus;
        }

        String status = PageStatusEnum.VIEW.getStatus();
        Object preview = formView.getFormShowParameter().getCustomParam("preview");
        if (preview instanceof Boolean) {
            status = ((Boolean) preview) ? PageStatusEnum.VIEW.getStatus() : PageStatusEnum.EDIT.getStatus();
        }
        return status;
    }

    public static PageInfoBO getPageInfo(MessageBO messageBO) {
        return getPageInfo(messageBO.getWbPageId(), messageBO.getPageStatus());
    }

    /**
     * Starts from the builder's defaults and fills in id, status and the owning app only when a
     * page id is given. With an empty id, the supplied status is ignored. A non-empty id must
     * parse as a long.
     */
    public static PageInfoBO getPageInfo(String wbPageId, String pageStatus) {
        PageInfoBO pageInfoBO = PageInfoBOBuilder.createWithDefaults();
        if (StringUtils.isNotEmpty(wbPageId)) {
            WbPageSetRepository pageSetRepository = new WbPageSetRepository();
            // The page set is looked up by the numeric page id. When no record is found, applyApp
            // keeps its default value, while id and status are still set.
            DynamicObject pageSet = pageSetRepository.queryOriginalOne("bizapp.id", Long.parseLong(wbPageId));
            pageInfoBO.setId(wbPageId);
            pageInfoBO.setPageStatus(pageStatus);
            if (null != pageSet) {
                pageInfoBO.setApplyApp(pageSet.getString("bizapp.id"));
            }
        }
        return pageInfoBO;
    }

    /**
     * 获取字段的元数据
     *
     * @param formId
     * @return
     */
    public static List<FieldMetaBO> getFieldMeta(String formId, String modelType) {
        List<FieldMetaBO> filterMetas = new ArrayList<>();
        formId = getFormId(formId, modelType);
        if ("QueryListModel".equals(modelType)) {
            EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(formId, MetaCategory.Entity), MetaCategory.Entity);
            // Only the first item of the query entity metadata is read, so it is expected to be
            // the QueryEntity holding the select fields.
            QueryEntity queryEntity = (QueryEntity) entityMetadata.getItems().get(0);
            List<QuerySelectField> selectFields = queryEntity.getSelectFields();
            for (QuerySelectField selectField : selectFields) {
                FieldMetaBO filterMeta = new FieldMetaBO();
                filterMeta.setFieldName(selectField.getAlias());
                filterMeta.setCaption(selectField.getLocaleDisplayName());
                filterMetas.add(filterMeta);
            }
            setFieldType(formId, filterMetas);
        } else {
            try {
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(formId);
                Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
                for (Map.Entry<String, IDataEntityProperty> entry : allFields.entrySet()) {
                    String fieldName = entry.getKey();
                    IDataEntityProperty property = entry.getValue();
                    FieldMetaBO fieldMetaBO = new FieldMetaBO();
                    fieldMetaBO.setFieldName(fieldName);
                    fieldMetaBO.setCaption(property.getDisplayName());
                    if (property instanceof BasedataProp) {
                        String baseEntityId = ((BasedataProp) property).getBaseEntityId();
                        fieldMetaBO.setEntityId(baseEntityId);
                        //判断基础资料类型字段
                        fieldMetaBO.setFieldType("basedata");
                        if (StringUtils.equals(baseEntityId, "bos_org")) {
                            fieldMetaBO.setFieldType("org");
                        }
                    } else if (property instanceof DateTimeProp) {
                        //日期类型
                        fieldMetaBO.setFieldType("date");
                    } else if (property instanceof DecimalProp) {
                        // 数值类型
                        fieldMetaBO.setFieldType("number");
                    } else {
                        fieldMetaBO.setFieldType("string");
                    }
                    filterMetas.add(fieldMetaBO);
                }
            } catch (Exception e) {
                LOG.error("getFieldMeta-getDataEntityType error", e);
                return Collections.emptyList();
            }
        }
        return filterMetas;
    }

    /**
     * 获取元数据id
     *
     * @param formId
     * @param modelType
     * @return
     */
    public static String getFormId(String formId, String modelType) {
        // For query-list and mobile bill models the given id names a form layout, so it is
        // replaced with the entity type id from that form's config. For all other models the id is
        // returned as given.
        if (HRStringUtils.equals("QueryListModel", modelType) || HRStringUtils.equals("MobileBillFormModel", modelType)) {
            FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
            formId = formConfig.getEntityTypeId();
        }
        return formId;
    }

    /**
     * 获取列表字段元数据
     *
     * @param formId
     * @return
     */
    public static List<FieldMetaBO> getListFieldMeta(String formId, String modelType) {
        // The list layout is read with the id as given, while types are resolved against the
        // entity id returned by getFormId, so the two lookups must stay in this order.
        List<FieldMetaBO> listMetas = getListMeta(formId);
        formId = getFormId(formId, modelType);
        setFieldType(formId, listMetas);
        return listMetas;
    }

    /**
     * 获取过滤字段元数据
     *
     * @param formId
     * @return
     */
    public static List<FieldMetaBO> getFilterFieldMeta(String formId, String modelType) {
        // Same pattern as getListFieldMeta: the filter layout is keyed by the given form id, and
        // setFieldType runs against the translated entity id.
        List<FieldMetaBO> filterMetas = getFilterMeta(formId, modelType);
        formId = getFormId(formId, modelType);
        setFieldType(formId, filterMetas);
        return filterMetas;
    }

    /**
     * 获取过滤字段的元数据
     *
     * @param formId
     * @return
     */
    public static List<FieldMetaBO> getFilterMeta(String formId, String modelType) {
        // Collects filter columns from either the mobile FilterSort layout or the PC filter
        // container. Base-data and date columns are typed here. Other columns leave the type empty
        // for setFieldType to resolve.
        List<FieldMetaBO> filterMetas = new ArrayList<>();
        // Starts as an empty map, so the containsKey check below is still safe when the mobile
        // service returns blank text.
        Map<String, Object> meta = new HashMap<>(16);
        if (Arrays.asList("MobileFormModel", "MobileBillFormModel", "MobileListModel").contains(modelType)) {
            // 移动端元数据获取方式，适用于Mobile表单
            MetadataService metadataService = (MetadataService) ServiceFactory.getService(MetadataService.class);
            // Mobile forms keep their filter panel in the MobList runtime metadata under
            // "FilterSort", which is why the metadata service is used instead of
            // FormMetadataCache.
            String str = metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.MobList.getValue(), "FilterSort");
            if (!StringUtils.isBlank(str)) {
                meta = SerializationUtils.fromJsonString(str, Map.class);
            }
            // Deserialization can produce null, so the null check guards before the map is used.
            if (meta != null && meta.containsKey(MobFilterSort.class.getSimpleName())) {
                String strFilterContainer = (String) meta.get(MobFilterSort.class.getSimpleName());
                MobFilterSort mobFilterSort = ControlTypes.fromJsonString(strFilterContainer);
                List<Control> items = mobFilterSort.getItems();
                if (items != null && !items.isEmpty()) {
                    // Base-data and date columns are checked before the general common column, so
                    // they get their specific type. Any other control hits the early return, which
                    // inside forEach only skips that item.
                    items.forEach(item -> {
                        FieldMetaBO fieldMetaBO = new FieldMetaBO();
                        if (item instanceof MobCommonBaseDataFilterColumn) {
                            MobCommonBaseDataFilterColumn baseDataFilterColumn = (MobCommonBaseDataFilterColumn) item;
                            fieldMetaBO.setCaption(baseDataFilterColumn.getCaption());
                            fieldMetaBO.setFieldName(baseDataFilterColumn.getFieldName());
                            fieldMetaBO.setFieldType("basedata");
                        } else if (item instanceof MobCommonDateFilterColumn) {
                            MobCommonDateFilterColumn dateFilterColumn = (MobCommonDateFilterColumn) item;
                            fieldMetaBO.setCaption(dateFilterColumn.getCaption());
                            fieldMetaBO.setFieldName(dateFilterColumn.getFieldName());
                            fieldMetaBO.setFieldType("date");
                        } else if (item instanceof MobCommonFilterColumn) {
                            MobCommonFilterColumn commonFilterColumn = (MobCommonFilterColumn) item;
                            fieldMetaBO.setCaption(commonFilterColumn.getCaption());
                            fieldMetaBO.setFieldName(commonFilterColumn.getFieldName());
                        } else {
                            return;
                        }
                        filterMetas.add(fieldMetaBO);
                    });
                }
            }
        } else {
            // PC forms: the FilterContainer can hold a common FilterGridView and a
            // SchemeFilterView, and both contribute columns.
            meta = FormMetadataCache.getFilterMeta(formId);
            if (meta != null && meta.containsKey(FilterContainer.class.getSimpleName())) {
                // 高级过滤面板
                String filterContainerStr = (String) meta.get(FilterContainer.class.getSimpleName());
                FilterContainer filterContainer = ControlTypes.fromJsonString(filterContainerStr);
                // Collects common column names so scheme columns with the same field name are not
                // added twice. This works only because items are visited in container order and
                // common names are recorded before a later scheme view is read.
                Set<String> commonFilterColumnFieldNames = new HashSet<>(16);
                filterContainer.getItems().forEach(item -> {
                    if (item instanceof FilterGridView) {
                        //通用类型。查询面板字段的元数据信息
                        FilterGridView filterGridView = (FilterGridView) item;
                        List<FilterColumn> commonFilterColumns = filterGridView.getFilterColumns();
                        commonFilterColumns.forEach(column -> {
                            FieldMetaBO fieldMetaBO = new FieldMetaBO();
                            // 基础资料设置类型
                            if (column instanceof CommonBaseDataFilterColumn) {
                                fieldMetaBO.setFieldType("basedata");
                            } else if (column instanceof CommonDateFilterColumn) {
                                fieldMetaBO.setFieldType("date");
                            }
                            String fieldName = column.getFieldName();
                            commonFilterColumnFieldNames.add(fieldName);
                            fieldMetaBO.setFieldName(fieldName);
                            fieldMetaBO.setCaption(column.getCaption());
                            filterMetas.add(fieldMetaBO);
                        });
                    }

                    if (item instanceof SchemeFilterView) {
                        //解决方案类型。查询面板字段的元数据信息
                        SchemeFilterView schemeFilterView = (SchemeFilterView) item;
                        List<FilterColumn> schemeFilterColumns = schemeFilterView.getFilterColumns();
                        schemeFilterColumns.forEach(column -> {
                            //通用类型和解决方案类型可能存在值一样的情况，需去重
                            if (!commonFilterColumnFieldNames.contains(column.getFieldName())) {
                                FieldMetaBO fieldMetaBO = new FieldMetaBO();
                                // 基础资料设置类型
                                if (column instanceof SchemeBaseDataFilterColumn) {
                                    fieldMetaBO.setFieldType("basedata");
                                }
                                fieldMetaBO.setFieldName(column.getFieldName());
                                fieldMetaBO.setCaption(column.getCaption());
                                filterMetas.add(fieldMetaBO);
                            }
                        });
                    }
                });
            }
        }


        return filterMetas;
    }

    /**
     * 获取列表字段的元数据
     *
     * @param formId
     * @return
     */
    public static List<FieldMetaBO> getListMeta(String formId) {
        // Reads the BillList layout and emits one entry per list column in grid order, named by
        // the list field key, which may be a dotted path such as a base-data field's property. No
        // type is set here; callers run setFieldType afterwards.
        List<FieldMetaBO> filterMetas = new ArrayList<>();
        Map<String, Object> meta = FormMetadataCache.getListMeta(formId);
        if (meta != null && meta.containsKey(BillList.class.getSimpleName())) {
            String billListStr = (String) meta.get(BillList.class.getSimpleName());
            BillList billList = ControlTypes.fromJsonString(billListStr);
            billList.getItems().forEach(item -> {
                if (item instanceof ListGridView) {
                    ListGridView listGridView = (ListGridView) item;
                    List<Control> items = listGridView.getItems();
                    items.forEach(column -> {
                        if (column instanceof AbstractListColumn) {
                            AbstractListColumn listColumn = (AbstractListColumn) column;
                            FieldMetaBO fieldMetaBO = new FieldMetaBO();
                            fieldMetaBO.setFieldName(listColumn.getListFieldKey());
                            fieldMetaBO.setCaption(listColumn.getCaption());
                            filterMetas.add(fieldMetaBO);
                        }
                    });
                }
            });
        }
        return filterMetas;
    }

    /**
     * 设置字段类型值
     *
     * @param formId
     * @param filterMetas
     */
    protected static void setFieldType(String formId, List<FieldMetaBO> filterMetas) {
        filterMetas.forEach(fieldMetaBO -> {
            // 根据路径获取数据实体
            String fieldName = fieldMetaBO.getFieldName();
            String[] fieldParts = fieldName.split("\\.");
            String currentFieldName = fieldParts[0];

            // 获取最终路径字段信息
            Map<String, IDataEntityProperty> allFields = null;
            // The entity type is fetched again for every entry. If the fetch fails, the error is
            // logged and only that entry is skipped, leaving its type as it was.
            try {
                allFields = EntityMetadataCache.getDataEntityType(formId).getAllFields();
            } catch (Exception e) {
                LOG.error("setFieldType-getDataEntityType error", e);
                return;
            }
            IDataEntityProperty dataEntityProperty = allFields.get(currentFieldName);
            // When the first segment is not a field of the entity, the entry falls back to
            // "string".
            if (dataEntityProperty == null) {
                fieldMetaBO.setFieldType("string");
                return;
            }
            String baseEntityId = null;
            IDataEntityProperty lastBasedataProp = null;
            // The loop runs only for paths with more than one segment. It stops at the first
            // non-base-data property or the first missing field, and remembers the last base
            // entity that was entered.
            for (int i = 1; i < fieldParts.length; i++) {
                if (dataEntityProperty instanceof BasedataProp) {
                    BasedataProp dataEntity = (BasedataProp) dataEntityProperty;
                    baseEntityId = dataEntity.getBaseEntityId();
                    lastBasedataProp = dataEntityProperty;
                    // This lookup is outside the try above, so a failure for a base entity
                    // propagates out of forEach and ends processing of the whole list.
                    allFields = EntityMetadataCache.getDataEntityType(baseEntityId).getAllFields();
                    currentFieldName = fieldParts[i];
                    dataEntityProperty = allFields.get(currentFieldName);
                    if (dataEntityProperty instanceof DateTimeProp) { // 基础资料下的日期字段
                        // A date field under base data sets "date" only when no type exists yet,
                        // so a type assigned earlier, such as by getFilterMeta, is preserved.
                        if (HRStringUtils.isEmpty(fieldMetaBO.getFieldType())) {
                            fieldMetaBO.setFieldType("date");
                        }
                    }
                    if (dataEntityProperty == null) {
                        break;
                    }
                } else {
                    break;
                }
            }
            // Any base-data hop makes the entry point at the last base entity. bos_org always
            // forces "org", even over an existing type.
            if (lastBasedataProp != null && baseEntityId != null) {
                //判断基础资料类型字段
                if (HRStringUtils.isEmpty(fieldMetaBO.getFieldType())) {
                    fieldMetaBO.setFieldType("basedata");
                }
                fieldMetaBO.setEntityId(baseEntityId);
                if (HRStringUtils.equals(baseEntityId, "bos_org")) {
                    fieldMetaBO.setFieldType("org");
                }
            } else if (dataEntityProperty instanceof MainOrgProp) { // 处理主组织字段
                DynamicObjectType propertyType = ((MainOrgProp) dataEntityProperty).getDynamicComplexPropertyType();
                String name = propertyType.getName();
                fieldMetaBO.setEntityId(name);
                if ("bos_org".equals(name)) {
                    fieldMetaBO.setEntityId("bos_org");
                    fieldMetaBO.setFieldType("org");
                }
            } else if (dataEntityProperty instanceof DateTimeProp) {
                if (HRStringUtils.isEmpty(fieldMetaBO.getFieldType())) {
                    fieldMetaBO.setFieldType("date");
                }
            } else if (dataEntityProperty instanceof DecimalProp) {
                // 数值类型
                fieldMetaBO.setFieldType("number");
            } else {
                fieldMetaBO.setFieldType("string");
            }
        });
    }

    public static List<String> getColorScheme() {
        WbColorSchemeRepository colorSchemeRepository = new WbColorSchemeRepository();
        return colorSchemeRepository.getColorSchemeList();
    }

    /**
     * 返回组织形态
     *
     * @return
     */
    public static List<UniversalBO> getOrgViewType() {
        // Loads enabled, visible base organisation view types whose category is "1", plus the
        // entry with id 1 whatever its category, sorted by fnumber. Each becomes a UniversalBO
        // holding the padded id and the fname value.
        QFilter baseFilter = new QFilter("isbasetype", "=", Boolean.TRUE);
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        QFilter visiableFilter = new QFilter("visiable", "=", Boolean.TRUE);
        QFilter categoryFilter = new QFilter("category", "=", "1").or(new QFilter("id", "=", 1L));
        QFilter[] filters = new QFilter[]{baseFilter, enableFilter, visiableFilter, categoryFilter};
        Map<Object, DynamicObject> bizMap = BusinessDataServiceHelper.loadFromCache("bos_org_biz", "id,fnumber,fname", filters, "fnumber");
        List<UniversalBO> orgViewTypes = new ArrayList<>(bizMap.size());
        bizMap.forEach((key, value) -> {
            /*
             * 判断组织形态Id是否小于10，若小于10，则在左边添加0。
             */
            String viewTypeId = formatViewTypeId(key);
            UniversalBO universalBO = new UniversalBO(viewTypeId, value.get("fname"));
            orgViewTypes.add(universalBO);
        });
        return orgViewTypes;
    }

    /**
     * Zero-pads Long keys below 10 to two characters, so 7 becomes "07", while 15 stays "15" and
     * non-Long keys are printed as they are.
     */
    private static String formatViewTypeId(Object key) {
        if (key instanceof Long && (Long) key < 10) {

            return String.format("0%s", key);

        }
        return String.valueOf(key);
    }

    /**
     * 获取字段类型
     *
     * @return list
     */
    public static List<UniversalBO> getWbFieldTypes() {
        // Turns each workbench field type into a UniversalBO of its id as a string, its name and
        // its number, in the order the helper returns them.
        List<WbFieldType> wbFieldTypes = WbFieldTypeServiceHelper.queryAllType();
        return wbFieldTypes.stream().map(wbFieldType -> new UniversalBO(String.valueOf(wbFieldType.getId()), wbFieldType.getName(), wbFieldType.getNumber())).collect(Collectors.toList());
    }

    public static List<String> getAvailableControls() {
        WbControlTypeRepository controlTypeRepository = new WbControlTypeRepository();
        return controlTypeRepository.getAvailableControls();
    }


    /**
     * 添加日志
     *
     * @param appId
     * @param bizObjId
     * @param bizObjNumber
     * @param opName
     * @param opDesc
     */
    public static void addOpLog(String appId, String bizObjId, String bizObjNumber, String opName, String opDesc, String status) {
        // Records an operation log from the current request context: the user, client type, login
        // IP and org come from the request, and the operation time is the current time. This
        // requires an active RequestContext. The status text is passed through as given.
        RequestContext requestContext = RequestContext.get();
        OpLogAppInfo appLogInfo = new OpLogAppInfo();
        appLogInfo.setUserID(requestContext.getCurrUserId());
        appLogInfo.setBizAppID(appId);
        appLogInfo.setBizObjID(bizObjId);
        appLogInfo.setKeyWord(bizObjNumber);
        appLogInfo.setOpName(opName);
        appLogInfo.setOpDescription(opDesc);
        appLogInfo.setClientType(requestContext.getClient());
        appLogInfo.setClientIP(requestContext.getLoginIP());
        appLogInfo.setOrgID(requestContext.getOrgId());
        appLogInfo.setOpTime(new Date());
        appLogInfo.setStatus(status);
        ILogService logService = ServiceFactory.getService(ILogService.class);
        logService.addLog(appLogInfo);
    }

    /**
     * 兼容处理hr报表的过滤参数
     * 处理规则:如果字段以.name或.number结尾,统一取其中的id作为过滤参数
     *
     * @param filterParamName
     * @return
     */
    public static String getHrReportFieldName(String filterParamName) {
        // Needs a dot after the first character. The part from the last dot onward is lower-cased
        // and checked with startsWith, so "org.Number" and "a.b.name" become "org.id" and
        // "a.b.id". Because of startsWith, "org.namex" also becomes "org.id". "name" and ".name"
        // stay unchanged.
        String newFilterParamName = filterParamName;
        // 获取后缀
        int lastDotIndex = filterParamName.lastIndexOf(".");
        if (lastDotIndex > 0) {
            String suffix = filterParamName.substring(lastDotIndex).toLowerCase();
            if (HRStringUtils.isNotEmpty(suffix) && !suffix.isEmpty() && (suffix.startsWith(".name") || suffix.startsWith(".number"))) {
                newFilterParamName = filterParamName.substring(0, lastDotIndex) + ".id";
            }
        }
        return newFilterParamName;
    }

    /**
     * 获取hr报表的参数名
     *
     * @param context
     * @param paramsBO
     * @return
     */
    public static String getHrReportParamName(BizWbInstructContext context, DataConfigParamsVO paramsBO) {
        // Unlike getHrReportFieldName, this replaces whatever the last segment is with "id", for
        // example "dept.fullname" to "dept.id". It does so only when the message content's
        // dataSetType is the HR report type and the name has a dot after its first character. The
        // message content is expected to be non-null.
        String paramName = paramsBO.getParamName();
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        Object dataSetType = content.get("dataSetType");
        if (ObjectUtils.isNotEmpty(dataSetType) && DataSetTypeEnum.HRREPORT.getType().equals(dataSetType) && paramName.lastIndexOf('.') > 0) {
            paramName = paramName.substring(0, paramName.lastIndexOf('.')) + ".id";
        }
        return paramName;
    }

    /**
     * Edit and add-new count as editable. A missing page info counts as not editable.
     */
    public static boolean checkEditPage(BizWbInstructContext context) {
        PageInfoBO pageInfoBO = context.getPageInfoBO();
        if (pageInfoBO == null) {
            return false;
        }
        String pageStatus = pageInfoBO.getPageStatus();
        return Objects.equals(pageStatus, PageStatusEnum.EDIT.getStatus()) || Objects.equals(pageStatus, PageStatusEnum.ADDNEW.getStatus());
    }

    /**
     * 判断是否hr报表表单
     *
     * @param entityId
     * @return
     */
    public static boolean checkHrReport(String entityId) {
        // True only when a form with this number exists whose inheritance path matches the fixed
        // value in the filter.
        QFilter qFilter = new QFilter("inheritpath", "match", "4MFTGM2NOIB5");
        QFilter numberQFilter = new QFilter("number", "=", entityId);
        return QueryServiceHelper.exists("bos_formmeta", new QFilter[]{qFilter, numberQFilter});
    }

    /**
     * 获取hr报表动态对象
     *
     * @param entityId
     * @return
     */
    public static DynamicObject getHrReport(String entityId) {
        // Returns the id and name of the report management record whose number equals the entity
        // id.
        QFilter numberQFilter = new QFilter("number", "=", entityId);
        return QueryServiceHelper.queryOne("hrptmc_reportmanage", "id,name", new QFilter[]{numberQFilter});
    }

    /**
     * 返回用户默认主题及自定义配置
     *
     * @return user theme config map
     */
    public static Map<String, Object> getUserTheme() {
        // Starts from the user's theme number and version map and, only when the user has a
        // params-config row with table settings enabled, nests a "userConfig" map inside it.
        Long userId = RequestContext.get().getCurrUserId();

        Map<String, Object> userThemeNumAndVerNew = UserServiceHelper.getUserThemeNumAndVerNew(userId);
        String selectProperties = "id,tableallenable,tableisgridstriped,tablevertical,tabledisplaymode,tablerowhigh,config";
        QFilter filter = new QFilter("userid", "=", userId);

        DynamicObject userConfig = QueryServiceHelper.queryOne("bos_user_params_config", selectProperties, new QFilter[]{filter});
        if (userConfig != null) {
            boolean tableAllEnable = userConfig.getBoolean("tableallenable");
            if (tableAllEnable) {
                Map<String, Object> userConfigMap = new HashMap<>(16);
                String config = userConfig.getString("config");
                if (!StringUtils.isEmpty(config)) {
                    Map<String, String> configMap = SerializationUtils.fromJsonString(config, Map.class);
                    // The JSON config entries go in first, so the explicit table columns written
                    // next override any config entries with the same keys.
                    userConfigMap.putAll(configMap);
                }
                boolean tableIsGridStriped = userConfig.getBoolean("tableisgridstriped");
                userConfigMap.put("tableisgridstriped", tableIsGridStriped);
                boolean tableVertical = userConfig.getBoolean("tablevertical");
                userConfigMap.put("tablevertical", tableVertical);
                String tableRowHigh = userConfig.getString("tablerowhigh");
                userConfigMap.put("tablerowhigh", tableRowHigh);
                String tableDisplayMode = userConfig.getString("tabledisplaymode");
                userConfigMap.put("tabledisplaymode", tableDisplayMode);
                // Adds to the map returned by the user service, so that map must allow put.
                userThemeNumAndVerNew.put("userConfig", userConfigMap);
            }
        }
        return userThemeNumAndVerNew;
    }

    /**
     * 优先添加自定义表单插件
     *
     * @param showParameter 表单模型参数
     */
    public static void addCustomPluginFirst(FormShowParameter showParameter) {
        // Makes sure a form config exists before its plugin list is read, because getFormConfig
        // would otherwise return the null seen here.
        FormConfig formConfig = showParameter.getFormConfig();
        if (formConfig == null) {
            showParameter.initFormConfig();
        }
        List<Plugin> plugins = showParameter.getFormConfig().getPlugins();
        if (plugins != null) {
            Plugin plugin = new Plugin();
            plugin.setDynamicPlugin(true);
            plugin.setClassName("kd.hr.hbp.formplugin.web.workbench.design.WbCommonFormPlugin");
            // Inserting at index 0 puts the workbench common plugin ahead of every plugin already
            // registered on the form. The fallback addCustPlugin does not control this position.
            plugins.add(0, plugin);
        } else {
            showParameter.addCustPlugin("kd.hr.hbp.formplugin.web.workbench.design.WbCommonFormPlugin");
        }
    }

    public static String getDirectionByLang() {
        // Looks up text direction for the current request language only, falling back to "ltr"
        // when the service has no entry for it.
        String lang = RequestContext.get().getLang().toString();
        Map<String, String> stringStringMap = InteServiceHelper.batchQueryDirectionByLang(Collections.singleton(lang));
        String direction = MapUtils.getString(stringStringMap, lang);
        if (HRStringUtils.isEmpty(direction)) {
            //默认从左到右
            return "ltr";
        }
        return direction;
    }

    /**
     * 过滤 selectedValue 列表中的空值和无效值
     * <p>
     * 该方法用于过滤输入列表中的无效值，包括 null、空字符串和字符串 "null"
     *
     * @param selectedValue 待过滤的列表
     * @return 返回过滤后的列表，其中不包含 null、空字符串和字符串 "null"
     */
    public static List<Object> filterEmptyValues(List<Object> selectedValue) {
        // A null input gives a new empty list. For example, [" a ", "NULL", "", 3, null] gives ["
        // a ", 3]: blank and "null" strings are tested after trimming, but the strings that are
        // kept are added untrimmed, and non-string values are kept as they are.
        if (selectedValue == null) {
            return new ArrayList<>(1);
        }
        List<Object> filteredList = new ArrayList<>(selectedValue.size());
        for (Object obj : selectedValue) {
            if (obj == null) {
                continue;
            }
            if (obj instanceof String) {
                String str = ((String) obj).trim();
                if (str.isEmpty() || "null".equalsIgnoreCase(str)) {
                    continue;
                }
            }
            filteredList.add(obj);
        }
        return filteredList;
    }
}
