/*
 * Handles the instructions a workbench card sends through a BizWbInstructContext: it opens F7
 * selection dialogs, builds jump targets, runs fuzzy lookups and turns the rows a user picks into
 * UniversalBO data plus the filter metadata of the chosen target page. Most entry points read the
 * message content map, resolve an entity id from its "f7" flag through getEntityId, load rows, and
 * wrap UniversalBO objects or result maps in a ResultVO. When a target page is selected, the
 * fuzzy-search and close callbacks both feed processPermOrJumpEntity or
 * parseWorkbenchCardFilterMeta. State is shared through the page cache of the plugin-less view:
 * showForm stores a default selected value there, and closedCallBack reads it back when the dialog
 * returns nothing, so showForm must run first for a default to exist. genWBCard and updateWBCard
 * turn a CardBO into a card DynamicObject without saving it.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import static kd.hrmp.hrobs.business.workbench.engine.view.control.showform.BizWorkBenchShowFormFactory.setListFilterParameter;
import static kd.hrmp.hrobs.business.workbench.engine.view.control.showform.BizWorkBenchShowFormFactory.setSelectedListData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.workbench.engine.carddataset.converter.WorkBenchConfigConverter;
import kd.hr.hbp.business.workbench.engine.view.control.IBizWorkBenchControl;
import kd.hr.hbp.common.workbench.engine.bo.ActionIdParam;
import kd.hr.hbp.common.workbench.engine.bo.CardBO;
import kd.hr.hbp.common.workbench.engine.bo.CardFilterMetaBO;
import kd.hr.hbp.common.workbench.engine.bo.CorrelationCardBO;
import kd.hr.hbp.common.workbench.engine.bo.FieldMetaBO;
import kd.hr.hbp.common.workbench.engine.bo.JumpParamBO;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.bo.SchemaBO;
import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;
import kd.hr.hbp.common.workbench.engine.bo.WorkbenchBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hr.hbp.common.workbench.model.WorkBenchCfgResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchConfigInfo;
import kd.hrmp.hrobs.business.workbench.engine.helper.ImageUploadHelper;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbPermissionHelper;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbCardRepository;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbControlTypeRepository;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbPageEngineRepository;
import kd.hrmp.hrobs.business.workbench.engine.utils.ShowFormUtils;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;
import kd.hrmp.hrobs.business.workbench.engine.view.control.showform.BizWorkBenchShowFormFactory;
import kd.hrmp.hrobs.business.workbench.engine.view.control.showform.BizWorkBenchShowFormFactory.FormBuilder;
import kd.hrmp.hrobs.business.workbench.engine.view.control.showform.BizWorkBenchShowFormFactory.ListFormBuilder;

import org.apache.commons.collections.MapUtils;

/**
 * 业务组件，作为工作台控件时的方法具体实现（预留）
 **/
public abstract class AbstractBizWorkBenchControl implements IBizWorkBenchControl, Serializable {

    private static final long serialVersionUID = -1505355221325640576L;

    private static final Log LOG = LogFactory.getLog(AbstractBizWorkBenchControl.class);

    /**
     * 业务组件名称
     */
    private String componentName;

    /**
     * 卡片标识
     */
    private String cardId;


    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    @Override
    public String getComponentName() {
        return componentName;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardId() {
        return cardId;
    }

    /**
     * Returns plain null, not ResultVO.returnNull() as drillDown does, so a caller of this base
     * version gets no ResultVO at all; subclasses override it to supply card configuration.
     */
    public ResultVO getConfigs(BizWbInstructContext context) {
        // 业务组件可重写该方法
        return null;
    }

    /**
     * Like getConfigs, the base version returns plain null, and a subclass must override it to do
     * any update.
     */
    public ResultVO updateData(BizWbInstructContext context) {
        // 业务组件可重写该方法
        return null;
    }

    /**
     * Builds the dialog parameter through the factory's chain of matchF7Flag branches, each of
     * which supplies a builder for one flag value, and wraps the outcome in a ResultVO. The flag
     * strings handled here ("pictureselector", "permission", "entity", "jumpEntity", "domain",
     * "sourceRef") must stay in step with the flags that getEntityId maps to entity ids, because
     * fuzzySearch and closedCallBack later load the selected rows from that entity.
     */
    public ResultVO showForm(BizWbInstructContext context) {
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        // The default value is cached only when the content carries a "multiSelect" key, and
        // getBooleanValue reads a missing or unconvertible value as false. Caching happens before
        // the dialog is built, so closedCallBack can return the default when the dialog closes
        // with no return data.
        if (content.containsKey("multiSelect")) {
            cacheDefaultSelectedVal(context, MapUtils.getBooleanValue(content, "multiSelect"));
        }
        // The terminal falls back to "pc" when absent, and it is used only by the model-type
        // filter of the non-workbench jumpEntity branch.
        String terminal = MapUtils.getString(content, "terminal", "pc");
        FormShowParameter showParameter = BizWorkBenchShowFormFactory.create(messageBO)
                // 图片选择表单
                .matchF7Flag("pictureselector", () ->
                        new FormBuilder("ide_pictureselector")
                                .setOpenStyle(BizWorkBenchShowFormFactory::commDialogParameter)
                                .setParamAttr(parameter -> parameter.setHasRight(true))
                                .enableCloseCallBack(messageBO)
                )
                // 权限实体、单据
                .matchF7Flags(Lists.newArrayList("permission", "entity"), () ->
                        new ListFormBuilder()
                                .setFormId("bos_treelistf7")
                                .setBillFormId("bos_entityobject")
                                .setOpenStyle(BizWorkBenchShowFormFactory::commDialogParameter)
                                .setParamAttr(BizWorkBenchShowFormFactory::commF7Parameter)
                                .setParamAttr(formShowParameter -> setSelectedListData((ListShowParameter) formShowParameter, messageBO))
                                .enableCloseCallBack(messageBO)
                )
                // 跳转页面
                .matchF7Flag("jumpEntity", () -> {
                    // 卡片所属页面类型 pageType: normal:业务页面 workbench:工作台页面
                    String pageType = MapUtils.getString(content, "pageType");
                    // A workbench target is picked from the hrobs_wbpageset list, restricted to
                    // records whose enable field equals "1". Any other page type, including a null
                    // one, falls through to the form-metadata tree list below.
                    if (isWorkbenchPageType(pageType)) {
                        // 跳转到工作台类型的页面，选择已启用的工作台页面
                        return new ListFormBuilder()
                                .setFormId("bos_listf7")
                                .setBillFormId("hrobs_wbpageset")
                                .setOpenStyle(BizWorkBenchShowFormFactory::commDialogParameter)
                                .setParamAttr(BizWorkBenchShowFormFactory::commF7Parameter)
                                .setParamAttr(formShowParameter -> formShowParameter.setCaption(ResManager.loadKDString("工作台页面", "BizWorkBenchControl_2",
                                        "hrmp-hrobs-business", new Object[0])))
                                .setParamAttr(formShowParameter -> setSelectedListData((ListShowParameter) formShowParameter, messageBO))
                                .setParamAttr(formShowParameter -> setListFilterParameter((ListShowParameter) formShowParameter, new QFilter("enable", "=", "1")))
                                .enableCloseCallBack(messageBO);
                    } else {
                        // Form metadata is offered in a tree rooted at the message's app id
                        // (custom param "nodeid"). The list is filtered by the model types that
                        // WbPermissionHelper allows for this terminal, F7 flag and component name,
                        // so a mobile card and a PC card can be offered different forms.
                        return new ListFormBuilder()
                                .setFormId("hrobs_bos_formtreelistf7")
                                .setBillFormId("bos_formmeta")
                                .setOpenStyle(BizWorkBenchShowFormFactory::commDialogParameter)
                                .setParamAttr(BizWorkBenchShowFormFactory::commF7Parameter)
                                .setParamAttr(formShowParameter -> formShowParameter.setCustomParam("onlyvisible", Boolean.FALSE))
                                .setParamAttr(formShowParameter -> formShowParameter.setCustomParam("onlydeployed", Boolean.FALSE))
                                .setParamAttr(formShowParameter -> formShowParameter.setCustomParam("nodeid", messageBO.getAppId()))
                                .setParamAttr(formShowParameter -> formShowParameter.setCaption(ResManager.loadKDString("跳转页面", "BizWorkBenchControl_0",
                                        "hrmp-hrobs-business", new Object[0])))
                                .setParamAttr(formShowParameter -> setSelectedListData((ListShowParameter) formShowParameter, messageBO))
                                .setParamAttr(formShowParameter -> setListFilterParameter((ListShowParameter) formShowParameter, WbPermissionHelper.getModelTypeFilter(terminal, BizWorkBenchShowFormFactory.getF7Flag(messageBO), MapUtils.getString(content, "componentName"))))
                                .enableCloseCallBack(messageBO);
                    }
                })
                // 业务领域
                .matchF7Flag("domain", () ->
                        new ListFormBuilder()
                                .setFormId("bos_listf7")
                                .setBillFormId("hrobs_wbgroup")
                                .setOpenStyle(BizWorkBenchShowFormFactory::commDialogParameter)
                                .setParamAttr(BizWorkBenchShowFormFactory::commF7Parameter)
                                .setParamAttr(formShowParameter -> setListFilterParameter((ListShowParameter) formShowParameter, WbPermissionHelper.getStatusFilter("hrobs_wbgroup")))
                                .setParamAttr(formShowParameter -> setSelectedListData((ListShowParameter) formShowParameter, messageBO))
                                .enableCloseCallBack(messageBO)
                )
                // 关联单据
                .matchF7Flag("sourceRef", () ->
                        new ListFormBuilder()
                                .setFormId("bos_treelistf7")
                                .setBillFormId("bos_entityobject")
                                .setOpenStyle(BizWorkBenchShowFormFactory::commDialogParameter)
                                .setParamAttr(BizWorkBenchShowFormFactory::commF7Parameter)
                                // 过滤只能选择业务单据类型
                                .setParamAttr(formShowParameter -> setListFilterParameter((ListShowParameter) formShowParameter, new QFilter("modeltype", "=", "BaseFormModel")))
                                .setParamAttr(formShowParameter -> setSelectedListData((ListShowParameter) formShowParameter, messageBO))
                                .enableCloseCallBack(messageBO)
                )
                .build();
        // build() gives null when no branch produced a parameter, for example an unrecognised
        // flag, and the caller then receives ResultVO.returnNull() instead of a success wrapping
        // null.
        if (showParameter != null) {
            return ResultVO.success(showParameter);
        }
        return ResultVO.returnNull();
    }

    /**
     * The content must carry "jumpParam" as a JSONObject, because it is cast and serialised before
     * any check. The raw JSONObject is kept alongside the parsed JumpParamBO because the BO is
     * rewritten below while the original values are still needed.
     */
    public ResultVO jumpPage(BizWbInstructContext context) {
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        // 获取跳转参数
        JSONObject jumpParam = (JSONObject) content.get("jumpParam");
        JumpParamBO jumpParamBO = JSON.parseObject(jumpParam.toJSONString(), JumpParamBO.class);
        // 获取跳转方式
        String jumpMode = jumpParamBO.getJumpMode();
        // Only the mode "inner" opens a form; any other value, including null, is treated as an
        // external link and returns a URL string instead of a show parameter.
        if (StringUtils.equals("inner", jumpMode)) {
            // 内部跳转
            // 如果跳转到工作台页面，替换摸板改成工作台页面模板
            if (isWorkbenchPageType(jumpParamBO.getPageType())) {
                // Workbench pages are always opened through a fixed host form, so the model type
                // and jump page on the BO are replaced. "mob" (case-insensitive) gets the mobile
                // host, and every other terminal gets the desktop one. The selected page id
                // survives only in the raw jumpParam, which is read again further down.
                String terminal = messageBO.getTerminal();
                if ("mob".equalsIgnoreCase(terminal)) {
                    jumpParamBO.setModelType("MobileFormModel");
                    jumpParamBO.setJumpPage("hrobs_mob_workbenchpage");
                } else {
                    jumpParamBO.setModelType("DynamicFormModel");
                    jumpParamBO.setJumpPage("hrobs_workbenchpage");
                }
            }

            // createShowParameter may yield null. In that case none of the setup below runs and
            // the method still returns ResultVO.success(null).
            FormShowParameter showParameter = ShowFormUtils.createShowParameter(context, jumpParamBO);
            if (showParameter != null) {
                showParameter.setParentPageId(context.getPageId());
                String modelType = jumpParamBO.getModelType();
                String entityId = jumpParamBO.getJumpPage();
                // The form id is derived from the possibly replaced jump page and model type, so
                // for a workbench page it refers to the host form. It is used for the permission
                // check and for the app id that is attached below.
                String formId = WorkbenchKit.getFormId(entityId, modelType);
                // Workbench targets skip the permission check. The original page id is passed as
                // custom param "workbench" so the host form knows which page to render. When the
                // page is empty, only that param is set and the caption stays as
                // createShowParameter left it.
                if (isWorkbenchPageType(jumpParamBO.getPageType())) {
                    // 工作台页面的一定有权限
                    showParameter.setHasRight(true);
                    String originalJumpPage = jumpParam.getString("jumpPage");
                    showParameter.setCustomParam("workbench", originalJumpPage);
                    if (StringUtils.isNotEmpty(originalJumpPage)) {
                        WbPageEngineRepository pageEngineRepository = new WbPageEngineRepository();
                        // The original jumpPage must be a numeric page id, since Long.valueOf
                        // throws on anything else. The caption is replaced by the page's name only
                        // when the page exists, loads and has a non-empty name.
                        Long pageId = Long.valueOf(originalJumpPage);
                        if (pageEngineRepository.isExists(pageId)) {
                            DynamicObject pageObj = pageEngineRepository.queryOne(pageId);
                            if (pageObj != null) {
                                String name = pageObj.getString("name");
                                if (StringUtils.isNotEmpty(name)) {
                                    showParameter.setCaption(name);
                                }
                            }
                        }
                    }
                    // Related cards configured on the jump are parsed into CorrelationCardBO
                    // objects and handed to the page as "workbenchParam". A missing or empty array
                    // leaves that param unset.
                    JSONArray correlationCardArray = jumpParam.getJSONArray("correlationCard");
                    if (correlationCardArray != null && !correlationCardArray.isEmpty()) {
                        List<CorrelationCardBO> correlationCardList = JSON.parseArray(correlationCardArray.toJSONString(), CorrelationCardBO.class);
                        if (!CollectionUtils.isEmpty(correlationCardList)) {
                            showParameter.setCustomParam("workbenchParam", correlationCardList);
                        }
                    }
                } else {
                    // Every non-workbench target has its right computed against the derived form
                    // id within the current page info.
                    showParameter.setHasRight(WbPermissionHelper.checkPermission(context.getPageInfoBO(), formId));
                }
                // 设置自定义参数 APPID
                showParameter.setCustomParam("gbs_wb_apply_app", WbPermissionHelper.getCheckPermAppId(context.getPageInfoBO(), formId));
                // Runs for every non-null parameter, before the list-specific plugins below are
                // added.
                WorkbenchKit.addCustomPluginFirst(showParameter);

                // 如果是列表，添加自定义监听事件
                if (showParameter instanceof MobileListShowParameter) {
                    // The mobile list gets only its own list plugin. The "jumpPageFlag" page-cache
                    // marker is written only in the PC list branch, and only when a plugin-less
                    // view is present.
                    showParameter.addCustPlugin("kd.hr.hbp.formplugin.web.workbench.design.WbMobCommonListPlugin");
                } else if (showParameter instanceof ListShowParameter) {
                    showParameter.addCustPlugin("kd.hr.hbp.formplugin.web.workbench.design.WbCommonListPlugin");

                    // 设置参数标识
                    IFormView viewNoPlugin = context.getViewNoPlugin();
                    if (null != viewNoPlugin) {
                        viewNoPlugin.getPageCache().put("jumpPageFlag", "jumpPageFlag");
                    }
                }
            }
            return ResultVO.success(showParameter);
        } else {
            // 外部url跳转
            String outerURL = ShowFormUtils.createOuterURL(jumpParamBO);
            // The external URL string itself becomes the result data, so callers must tell a
            // String result apart from a FormShowParameter.
            return ResultVO.success(outerURL);
        }
    }

    /**
     * Unlike getConfigs and updateData, the base version returns ResultVO.returnNull() rather than
     * plain null.
     */
    public ResultVO drillDown(BizWbInstructContext context) {
        // 业务组件可重写该方法
        return ResultVO.returnNull();
    }

    /**
     * Matches the typed text anywhere inside a record's number or name and returns at most ten
     * UniversalBO items. The key is built by string concatenation, so a missing "fuzzyKey"
     * produces the pattern "%null%". For example, typing "sal" searches number like "%sal%" or
     * name like "%sal%".
     */
    public ResultVO fuzzySearch(BizWbInstructContext context) {
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        String terminal = MapUtils.getString(content, "terminal", "pc");
        String f7 = MapUtils.getString(content, "f7");
        String componentName = MapUtils.getString(content, "componentName");
        String fuzzyKey = "%" + content.get("fuzzyKey") + "%";
        String entityId = getEntityId(context);
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityId);
        String nameProp = "name";
        String numberProp = "number";
        // Basedata entities can declare their own name and number properties; every other entity
        // type keeps the defaults "name" and "number".
        if (dataEntityType instanceof BasedataEntityType) {
            BasedataEntityType basedataEntityType = (BasedataEntityType) dataEntityType;
            nameProp = basedataEntityType.getNameProperty();
            numberProp = basedataEntityType.getNumberProperty();
        }
        String selectFields = "id,{0},{1}";
        // With the defaults this formats to "id,name,number". The same properties are read back
        // when each UniversalBO is built, so the select list and the property reads must stay in
        // step.
        selectFields = MessageFormat.format(selectFields, nameProp, numberProp);

        ResultVO resultVO = new ResultVO();

        // 附加过滤器
        QFilter extraFilter = WbPermissionHelper.getExtraFilter(terminal, componentName, entityId);

        // The OR between number and name is built first, and the model-type filter is then
        // attached to that filter with and().
        QFilter qFilter = new QFilter(numberProp, "like", fuzzyKey);
        qFilter.or(nameProp, "like", fuzzyKey);
        // 卡片所属页面类型 pageType: normal:业务页面 workbench:工作台页面
        String pageType = MapUtils.getString(content, "pageType");
        // 表单模板分类过滤器
        if (!isWorkbenchPageType(pageType)) {
            // Model-type restriction applies only when the card is not on a workbench page, and
            // only when the helper returns a filter.
            QFilter modelTypeFilter = WbPermissionHelper.getModelTypeFilter(terminal, f7, componentName);
            if (null != modelTypeFilter) {
                qFilter.and(modelTypeFilter);
            }
        }
        // The extra filter is appended only when the helper returns one. The empty string means no
        // ordering, and 10 caps the rows returned.
        DynamicObject[] fuzzyCollection = BusinessDataServiceHelper.load(entityId, selectFields,
                extraFilter == null ? new QFilter[]{qFilter}
                        : new QFilter[]{qFilter, extraFilter}, "", 10);

        // 有 id 属性时返回 id，否则返回编码
        List<UniversalBO> fuzzyList = new ArrayList<>(fuzzyCollection.length);
        for (DynamicObject fuzzy : fuzzyCollection) {
            // The UniversalBO value is the id when the loaded object has an "id" property and
            // falls back to the number otherwise. The name is passed as the raw property value,
            // which keeps multilingual values.
            UniversalBO universalBO = new UniversalBO(fuzzy.containsProperty("id") ?
                    fuzzy.getString("id") : fuzzy.getString(numberProp),
                    fuzzy.get(nameProp), fuzzy.getString(numberProp));
            fuzzyList.add(universalBO);
        }
        resultVO.setData(fuzzyList);
        return resultVO;
    }

    /**
     * Maps the F7 flag in the message content to the entity that fuzzySearch and getSelectedData
     * query. All comparisons ignore case. For example, "jumpEntity" with pageType "workbench"
     * gives "hrobs_wbpageset", "jumpEntity" with any other page type gives "bos_formmeta", and
     * "sourceRefDefaultValue" takes the entity from the content's "linkSrc".
     */
    private String getEntityId(BizWbInstructContext context) {
        String entityId;
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        String f7 = MapUtils.getString(content, "f7");
        String pageType = MapUtils.getString(content, "pageType");
        // "permission", "entity" and "sourceRef" all select from entity objects, so they share
        // "bos_entityobject".
        if (!StringUtils.equalsIgnoreCase(f7, "permission") && !StringUtils.equalsIgnoreCase(f7, "entity")
                && !StringUtils.equalsIgnoreCase(f7, "sourceRef")) {
            if (StringUtils.equalsIgnoreCase(f7, "jumpEntity")) {
                // 最后一步：选择跳转页面
                if ("workbench".equalsIgnoreCase(pageType)) {
                    // 正在选择跳转页面，且要跳转的页面是工作台类型的
                    entityId = "hrobs_wbpageset";
                } else {
                    entityId = "bos_formmeta";
                }
            } else if (StringUtils.equalsIgnoreCase(f7, "domain")) {
                entityId = "hrobs_wbgroup";
            } else if (StringUtils.equalsIgnoreCase(f7, "dataset")) {
                entityId = "hrobs_carddatasetconfig";
            } else if (StringUtils.equalsIgnoreCase(f7, "sourceRefDefaultValue")) {
                // 关联字段或者是工作台交互组件的关联字段
                entityId = MapUtils.getString(content, "linkSrc");
            } else {
                // Any other flag is used directly as the entity id, so a null flag yields a null
                // entity id.
                entityId = f7;
            }
        } else {
            entityId = "bos_entityobject";
        }
        return entityId;
    }

    /**
     * The content must carry "selectedData" as a JSONObject. For a workbench page type the chosen
     * page's card filters are returned. Otherwise the row with the selected id is loaded, and its
     * "value" field (for jumpEntity) or its "id" field is passed on as the entity id for the
     * filter-metadata lookup.
     */
    public ResultVO fuzzySearchCallBack(BizWbInstructContext context) {
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        String f7 = MapUtils.getString(content, "f7");
        JSONObject selectedData = (JSONObject) content.get("selectedData");
        // 卡片所属页面类型 pageType: normal:业务页面 workbench:工作台页面
        String pageType = MapUtils.getString(content, "pageType");

        // 如果选择工作台类型的页面，需要精确查询工作台配置的过滤条件，根据页面 pageSet 的主键 id 查询工作台配置
        if (isWorkbenchPageType(pageType)) {
            return processWorkbenchPageResult(selectedData.get("id"), content);
        }

        List<Object> pkIds = Collections.singletonList(selectedData.get("id"));
        List<UniversalBO> selectedBOs = getSelectedData(context, pkIds);
        return processPermOrJumpEntity(content, StringUtils.equalsIgnoreCase(f7, "jumpEntity") ? selectedData.getString("value") : selectedData.getString("id"), selectedBOs, context.getViewNoPlugin());
    }

    /**
     * 处理权限或跳转实体的结果
     * 此方法根据给定的参数，处理并返回权限或跳转实体的结果
     * 它主要根据实体ID、选中的数据以及提供的内容信息进行处理，以确定最终的结果
     *
     * @param content      提供的内容信息，包含了处理过程中所需的各种参数
     * @param entityId     实体ID，用于获取相关实体的信息
     * @param selectedBOs  选中的数据列表，这些数据是处理过程中所需关注的对象
     * @param viewNoPlugin 视图接口无插件对象，用于处理与视图相关的操作
     * @return 返回处理后的结果对象，包含了权限或跳转实体的相关信息
     */
    private ResultVO processPermOrJumpEntity(Map<String, Object> content, String entityId, List<UniversalBO> selectedBOs, IFormView viewNoPlugin) {
        // An empty selection yields an empty result map. Filter and field metadata are computed
        // only when a jumpEntity selection is made for a component other than BizLink,
        // BizBasicInfo or BizCarousel and "detail" is false; every other case returns just
        // "selectedData". The model type read below is set only for "bos_formmeta" rows in
        // getSelectedData, and is null otherwise.
        ResultVO data = new ResultVO();
        HashMap<String, Object> resultMap = Maps.newHashMapWithExpectedSize(2);
        // 当选择权限、单据时，不筛选相应类型的单据
        if (!selectedBOs.isEmpty()) {
            UniversalBO universalBO = selectedBOs.get(0);
            resultMap.put("selectedData", universalBO);
            // 最后一步，设置筛选条件替换的字段
            String f7 = MapUtils.getString(content, "f7");
            String componentName = MapUtils.getString(content, "componentName");
            // detail工作台单据页面字段
            boolean isDetail = MapUtils.getBoolean(content, "detail", false);
            // 链接、基本信息、图片轮播等组件
            if (!StringUtils.equalsIgnoreCase(f7, "jumpEntity") || isDetail ||
                    "BizLink".equalsIgnoreCase(componentName) ||
                    "BizBasicInfo".equalsIgnoreCase(componentName) ||
                    "BizCarousel".equalsIgnoreCase(componentName)) {
                data.setData(resultMap);
                return data;
            }
            String modelType = universalBO.getModelType();

            List<FieldMetaBO> filterMeta = new ArrayList<>(10);
            // 查询组件筛选维度、栏目、汇总
            List<FieldMetaBO> listMeta = new ArrayList<>(10);

            // For an HR report the configuration comes from a remote service called with the
            // report id and 0L, and it is used only when the reply is a WorkBenchCfgResultInfo.
            // Dimensions and then statistic columns fill the field metadata, and filter parameters
            // fill the filter metadata. Every other entity gets filter metadata from WorkbenchKit
            // and leaves the field list empty.
            boolean isHrReport = WorkbenchKit.checkHrReport(entityId);
            if (isHrReport) {
                // HR报表，通过报表服务获取工作台配置
                DynamicObject report =  WorkbenchKit.getHrReport(entityId);
                if (null != report) {
                    Object configInfo = DispatchServiceHelper.invokeBizService("hrmp", "hrptmc", "IHRPTMCWorkBenchService", "getWorkBenchConfigInfo",
                            new Object[]{report.getLong("id"), 0L});
                    if (configInfo instanceof WorkBenchCfgResultInfo) {
                        // 转换服务
                        WorkBenchConfigInfo workBenchConfigInfo = ((WorkBenchCfgResultInfo) configInfo).getData();
                        CardDataSetConfig cardDataSetConfig = WorkBenchConfigConverter.convert(workBenchConfigInfo);
                        // 获取数据集数据维度
                        List<FieldMetaBO> dimensionListBOs = cardDataSetConfig.getDimensionList().stream().map(config -> {
                            FieldMetaBO fieldMetaBO = new FieldMetaBO();
                            fieldMetaBO.setCaption(config.getGroupShowName());
                            fieldMetaBO.setFieldName(config.getGroupKey());
                            fieldMetaBO.setEntityId(config.getGroupBDField());
                            fieldMetaBO.setFieldType(config.getGroupFieldType().getNumber());
                            return fieldMetaBO;
                        }).collect(Collectors.toList());

                        // 统计列
                        List<FieldMetaBO> statisticListBOs = cardDataSetConfig.getStatisticList().stream().map(config -> {
                            FieldMetaBO fieldMetaBO = new FieldMetaBO();
                            fieldMetaBO.setCaption(config.getStatisticShowName());
                            fieldMetaBO.setFieldName(config.getStatisticKey());
                            fieldMetaBO.setFieldType(config.getStatisticFieldType().getNumber());
                            return fieldMetaBO;
                        }).collect(Collectors.toList());
                        listMeta.addAll(dimensionListBOs);
                        listMeta.addAll(statisticListBOs);
                        // 获取数据集筛选配置
                        filterMeta = cardDataSetConfig.getFilterParamList().stream().map(config -> {
                            FieldMetaBO fieldMetaBO = new FieldMetaBO();
                            fieldMetaBO.setCaption(config.getParamName());
                            fieldMetaBO.setFieldName(config.getParamKey());
                            fieldMetaBO.setEntityId(config.getParamBDField());
                            fieldMetaBO.setFieldType(config.getParamFieldType().getNumber());
                            return fieldMetaBO;
                        }).collect(Collectors.toList());
                    }
                }
            } else {
                filterMeta = WorkbenchKit.getFilterFieldMeta(entityId, modelType);
            }

            // A report needs both lists to be non-empty; any other target needs only filter
            // metadata. For example, a report that has dimensions but no filter parameters still
            // shows the tip. The view is used without a null check, so it must be present whenever
            // the tip fires.
            boolean shouldShowTip = false;
            if (isHrReport) {
                shouldShowTip = filterMeta.isEmpty() || listMeta.isEmpty();
            } else {
                shouldShowTip = filterMeta.isEmpty();
            }

            // 添加提示
            if (shouldShowTip) {
                String tips = ResManager.loadKDString("当前数据筛选条件与跳转页面之间无匹配的条件。", "BizWorkBenchControl_1",
                        "hrmp-hrobs-business", new Object[0]);
                viewNoPlugin.showTipNotification(tips);
            }
            // Both keys are always present on this path, even with empty lists, so the client can
            // rely on them.
            resultMap.put("filterMeta", filterMeta);
            resultMap.put("fieldMeta", listMeta);
        }
        data.setData(resultMap);
        return data;
    }

    /**
     * 根据主键获取选定的数据
     *
     * @param context 上下文对象，包含请求的上下文信息
     * @param pkIds   主键列表，用于查询数据
     * @return 返回一个UniversalBO对象列表，包含查询到的数据
     * <p>
     * 此方法根据提供的主键ID列表，从业务数据库中检索相应的数据，并将其封装为UniversalBO对象返回
     * 它首先确定实体类型，然后根据实体类型构建查询条件和字段，最后执行查询并处理结果
     */
    public List<UniversalBO> getSelectedData(BizWbInstructContext context, List<Object> pkIds) {
        // Loads the rows for the given primary keys from the entity resolved by getEntityId and
        // converts each one to a UniversalBO whose value is the stringified id. Only
        // "bos_formmeta" rows also carry their model type, which processPermOrJumpEntity uses
        // later to look up filter fields.
        String entityId = getEntityId(context);
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityId);
        String nameProp = "name";
        String numberProp = "number";
        if (dataEntityType instanceof BasedataEntityType) {
            BasedataEntityType basedataEntityType = (BasedataEntityType) dataEntityType;
            nameProp = basedataEntityType.getNameProperty();
            numberProp = basedataEntityType.getNumberProperty();
        }
        QFilter qFilter = new QFilter("id", "in", pkIds);
        String selectProperties = "id,{0},{1}";
        selectProperties = MessageFormat.format(selectProperties, nameProp, numberProp);
        boolean entityCheck = StringUtils.equals(entityId, "bos_formmeta");
        if (entityCheck) {
            selectProperties = "id,{0},{1},modeltype";
            selectProperties = MessageFormat.format(selectProperties, nameProp, numberProp);
        }
        // The result is keyed by primary key, and ids with no matching row are simply absent, so
        // the list can be shorter than pkIds or empty.
        Map<Object, DynamicObject> rows = BusinessDataServiceHelper.loadFromCache(entityId, selectProperties, new QFilter[]{qFilter});
        List<UniversalBO> selectedDataList = new ArrayList<>(rows.size());
        if (!rows.isEmpty()) {
            for (DynamicObject row : rows.values()) {
                // 数据类型转换（DynamicObject -> UniversalBO）
                UniversalBO selectedData = new UniversalBO(String.valueOf(row.get("id")), row.get(nameProp), row.getString(numberProp));
                if (entityCheck) {
                    selectedData.setModelType(row.getString("modeltype"));
                }
                selectedDataList.add(selectedData);
            }
        }
        return selectedDataList;
    }

    /**
     * Turns the data a closed dialog returns into a ResultVO. With no return data, the default
     * cached by showForm is returned, or null when nothing was cached. For "jumpEntity",
     * returnData is cast to ListSelectedRowCollection before any type check, so that flag requires
     * that type. A Map is passed through unchanged. Other row collections are loaded and returned
     * either as a list or as their first item. An empty collection or any other type leaves the
     * result data unset.
     */
    public ResultVO closedCallBack(BizWbInstructContext context) {
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        Object returnData = content.get("returnData");
        String f7Flag = MapUtils.getString(content, "f7");
        ActionIdParam actionIdParam = (ActionIdParam) content.get("actionIdParam");
        ResultVO data = new ResultVO();
        // 判断当前是否是多选（默认值获取）
        boolean multiSelect = getMultiSelect(actionIdParam);
        if (null == returnData) {
            // 判断是否有默认值变量, 如果有缓存的默认值，直接返回
            data.setData(getDefaultSelectedValCache(context, multiSelect));
            return data;
        } else if (Lists.newArrayList("jumpEntity").contains(f7Flag) &&
                CollectionUtils.isNotEmpty((ListSelectedRowCollection) returnData)) {
            // 跳转页面选中一条，直接获取数据返回
            ListSelectedRow selectedRow = ((ListSelectedRowCollection) returnData).get(0);
            // 卡片所属页面类型 pageType: normal:业务页面 workbench:工作台页面
            String pageType = getPageType(actionIdParam);
            // 如果选择工作台类型的页面，需要精确查询工作台配置的过滤条件，根据页面 pageSet 的主键 id 查询工作台配置
            if (isWorkbenchPageType(pageType)) {
                return processWorkbenchPageResult(selectedRow.getPrimaryKeyValue(), content);
            }
            List<UniversalBO> selectedBOs = getSelectedData(context, Collections.singletonList(selectedRow.getPrimaryKeyValue()));
            // For a jump page the row's number, not its primary key, is passed on as the entity id
            // for the filter-metadata lookup.
            String entityId = selectedRow.getNumber();
            return processPermOrJumpEntity(content, entityId, selectedBOs, context.getViewNoPlugin());
        } else if (returnData instanceof Map) {
            data.setData(returnData);
        } else if (returnData instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection) returnData;
            if (!rows.isEmpty()) {
                List<Object> pkIds = rows.stream().map(ListSelectedRow::getPrimaryKeyValue)
                        .collect(Collectors.toList());
                List<UniversalBO> universalBOS = getSelectedData(context, pkIds);
                // With a single selection only the first converted item is returned, or null when
                // no row loaded.
                if (multiSelect) {
                    data.setData(universalBOS);
                } else {
                    data.setData(CollectionUtils.isNotEmpty(universalBOS) ? universalBOS.get(0) : null);
                }
            }
        }
        return data;
    }

    /**
     * 获取当前是否多选（默认值获取，后续如有其余场景再调整）
     *
     * @return boolean
     */
    protected boolean getMultiSelect(ActionIdParam actionIdParam) {
        // Multi-select is reported only for the "sourceRefDefaultValue" flag with an explicit
        // multi-select value. For example, that flag with multiSelect true gives true, while any
        // other flag, or a null multiSelect, gives false.
        if (null == actionIdParam) {
            return false;
        }
        String f7Flag = actionIdParam.getF7Flag();
        if (!StringUtils.equals("sourceRefDefaultValue", f7Flag) || actionIdParam.getMultiSelect() == null) {
            return false;
        }
        // 获取是否多选标识
        return actionIdParam.isMultiSelect();
    }

    /**
     * 获取当前卡片的页面类型（默认值获取，后续如有其余场景再调整）
     *
     * @return String
     */
    protected String getPageType(ActionIdParam actionIdParam) {
        // A missing parameter or page type gives an empty string, which isWorkbenchPageType treats
        // as not a workbench page.
        if (null == actionIdParam || actionIdParam.getPageType() == null) {
            return "";
        }
        // 获取页面类型
        return actionIdParam.getPageType();
    }

    /**
     * 判断是否为工作台页面
     *
     * @param pageType 页面类型
     * @return 是否为工作台页面
     */
    protected boolean isWorkbenchPageType(String pageType) {
        // The match ignores case, and a null type is never a workbench page.
        return "workbench".equalsIgnoreCase(pageType);
    }

    /**
     * 将i18n结构的json对象转为多语对象
     *
     * @param jsonObj json对象
     * @return 多语对象
     */
    private LocaleString toLocaleString(JSONObject jsonObj) {
        // Each language entry is converted with String.valueOf, so a null value becomes the text
        // "null". A null object yields an empty LocaleString. For example, {"en_US":"Sales"}
        // becomes a LocaleString with one en_US entry.
        if (jsonObj == null) {
            return new LocaleString("");
        }
        Map<String, String> map = new HashMap<>(jsonObj.size());
        for (Map.Entry<String, Object> entry : jsonObj.entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return LocaleString.fromMap(map);
    }

    /**
     * 处理工作台页面结果
     *
     * @param pageSetPk 页面设置ID
     * @param content   消息内容
     * @return 处理结果
     */
    protected ResultVO processWorkbenchPageResult(Object pageSetPk, Map<String, Object> content) {
        // The map from parseWorkbenchCardFilterMeta is wrapped unchanged, so the result always
        // contains a "filterMeta" list.
        ResultVO data = new ResultVO();
        // 如果选择工作台类型的页面，需要精确查询工作台配置的过滤条件，根据页面 pageSet 的主键 id 查询工作台配置
        HashMap<String, Object> resultMap = parseWorkbenchCardFilterMeta(pageSetPk, content);
        data.setData(resultMap);
        return data;
    }

    /**
     * 解析工作台卡片过滤元数据
     *
     * @param pageSetPk 页面设置ID
     * @param content   消息内容
     * @return 解析后的结果映射
     */
    protected HashMap<String, Object> parseWorkbenchCardFilterMeta(Object pageSetPk, Map<String, Object> content) {
        // Reads the page's saved layout and returns, for each card on it, its title, id, component
        // name and filter fields. "filterMeta" is always set, empty on every early exit, and
        // "selectedData" is set only once the page has been found. The key must be numeric text,
        // because it goes through Long.valueOf.
        HashMap<String, Object> resultMap = Maps.newHashMapWithExpectedSize(3);
        List<CardFilterMetaBO> cardFilterMetaList = new ArrayList<>();

        if (pageSetPk == null) {
            resultMap.put("filterMeta", cardFilterMetaList);
            return resultMap;
        }
        WbPageEngineRepository repository = new WbPageEngineRepository();
        DynamicObject pageEngine = repository.queryOne(Long.valueOf(pageSetPk.toString()));
        if (pageEngine == null) {
            resultMap.put("filterMeta", cardFilterMetaList);
            return resultMap;
        }
        UniversalBO universalBO = new UniversalBO(String.valueOf(pageEngine.get("id")),
                pageEngine.get("name"), pageEngine.getString("number"));
        resultMap.put("selectedData", universalBO);

        // 当选择权限、单据时，不筛选相应类型的单据
        String f7 = MapUtils.getString(content, "f7");
        String componentName = MapUtils.getString(content, "componentName");
        // detail工作台单据页面字段
        boolean isDetail = MapUtils.getBoolean(content, "detail", false);
        // 链接、基本信息、图片轮播等组件
        if (!StringUtils.equalsIgnoreCase(f7, "jumpEntity") || isDetail ||
                "BizLink".equalsIgnoreCase(componentName) ||
                "BizBasicInfo".equalsIgnoreCase(componentName) ||
                "BizCarousel".equalsIgnoreCase(componentName)) {
            resultMap.put("filterMeta", cardFilterMetaList);
            return resultMap;
        }

        // The tag field is read first, and the plain field is used only when the tag is empty.
        // When both are empty there are no cards to describe.
        String layoutConfig = pageEngine.getString("layoutconfig_tag");
        if (StringUtils.isEmpty(layoutConfig)) {
            layoutConfig = pageEngine.getString("layoutconfig");
        }
        if (StringUtils.isEmpty(layoutConfig)) {
            resultMap.put("filterMeta", cardFilterMetaList);
            return resultMap;
        }

        // A layout that parses to nothing, or that has no schema or an empty components tree,
        // gives an empty filter list rather than an error.
        WorkbenchBO workbenchBO = JSON.parseObject(layoutConfig, WorkbenchBO.class);
        if (workbenchBO == null || workbenchBO.getSchema() == null) {
            resultMap.put("filterMeta", cardFilterMetaList);
            return resultMap;
        }
        SchemaBO[] componentsTree = workbenchBO.getSchema().getComponentsTree();
        if (componentsTree == null || componentsTree.length == 0) {
            resultMap.put("filterMeta", cardFilterMetaList);
            return resultMap;
        }
        String contentTerminal = MapUtils.getString(content, "terminal");
        // On mobile, only cards whose "device" prop is "both" are kept, so a card without that
        // prop is skipped. Every other terminal keeps all cards. Only the direct children of each
        // top-level schema node are visited.
        boolean isMobTerminal = "mob".equalsIgnoreCase(contentTerminal);
        for (SchemaBO schemaBO : componentsTree) {
            List<CardBO> children = schemaBO.getChildren();
            if (children != null) {
                for (CardBO cardBO : children) {
                    JSONObject props = cardBO.getProps();
                    if (props == null) {
                        continue;
                    }
                    if (isMobTerminal) {
                        String device = props.getString("device");
                        if (!"both".equalsIgnoreCase(device)) {
                            continue;
                        }
                    }
                    // The title can be stored as a multilingual JSON object or as plain text. Any
                    // other form, including a missing title, becomes an empty LocaleString.
                    Object cardTitleObj = props.get("cardTitle");
                    LocaleString cardTitle;
                    if (cardTitleObj instanceof JSONObject) {
                        cardTitle = toLocaleString((JSONObject) cardTitleObj);
                    } else if (cardTitleObj instanceof String) {
                        cardTitle = new LocaleString((String) cardTitleObj);
                    } else {
                        cardTitle = new LocaleString("");
                    }
                    List<FieldMetaBO> filterMetaList = new ArrayList<>();

                    JSONArray filterArray;
                    // Global filter cards keep their fields under "globalFilterConfig" and every
                    // other card under "filter". When the array is missing, the card is still
                    // listed with no fields.
                    if ("GlobalFilter".equalsIgnoreCase(cardBO.getComponentName())) {
                        filterArray = props.getJSONArray("globalFilterConfig");
                    } else {
                        filterArray = props.getJSONArray("filter");
                    }
                    if (filterArray != null) {
                        for (int i = 0; i < filterArray.size(); i++) {
                            // Each filter item maps dataType to the field type and paramName to
                            // the field name. When present, alias becomes the caption and
                            // sourceRef.id becomes the entity id.
                            JSONObject filterItem = filterArray.getJSONObject(i);
                            FieldMetaBO fieldMetaBO = new FieldMetaBO();
                            fieldMetaBO.setFieldType(filterItem.getString("dataType"));
                            fieldMetaBO.setFieldName(filterItem.getString("paramName"));

                            JSONObject alias = filterItem.getJSONObject("alias");
                            if (alias != null) {
                                fieldMetaBO.setCaption(toLocaleString(alias));
                            }

                            JSONObject sourceRef = filterItem.getJSONObject("sourceRef");
                            if (sourceRef != null) {
                                fieldMetaBO.setEntityId(sourceRef.getString("id"));
                            }
                            filterMetaList.add(fieldMetaBO);
                        }
                    }

                    // An entry is added for every kept card, even one without filter fields, so
                    // the client sees every eligible card.
                    CardFilterMetaBO cardFilterMetaBO = new CardFilterMetaBO();
                    cardFilterMetaBO.setCardTitle(cardTitle);
                    cardFilterMetaBO.setComponentId(cardBO.getId());
                    cardFilterMetaBO.setComponentName(cardBO.getComponentName());
                    cardFilterMetaBO.setFilterMeta(filterMetaList);
                    cardFilterMetaList.add(cardFilterMetaBO);
                }
            }
        }
        resultMap.put("filterMeta", cardFilterMetaList);
        return resultMap;
    }

    /**
     * 缓存默认选择的值
     *
     * @param context     上下文对象
     * @param multiSelect 是否多选
     */
    protected void cacheDefaultSelectedVal(BizWbInstructContext context, boolean multiSelect) {
        // The value is stored in the page cache of the plugin-less view under the message's unique
        // key followed by the F7 flag, for example "k1" plus "sourceRefDefaultValue". A missing or
        // empty default array stores nothing and leaves any earlier entry under that key in place.
        // The view must not be null.
        IFormView view = context.getViewNoPlugin();
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        String f7Flag = MapUtils.getString(content, "f7");
        JSONArray defaultSelectedVal = (JSONArray) content.get("defaultSelectedVal");
        if (null == defaultSelectedVal || defaultSelectedVal.isEmpty()) {
            return;
        }
        // 将默认选择的值缓存起来，多选时缓存整个数组，单选时只缓存第一个值
        String defaultSelectedValStr = "";
        // Multi-select caches the whole array as JSON, and single select caches only the first
        // element.
        if (multiSelect) {
            defaultSelectedValStr = JSONArray.toJSONString(defaultSelectedVal);
        } else {
            defaultSelectedValStr = JSONObject.toJSONString(defaultSelectedVal.getJSONObject(0));
        }
        view.getPageCache().put(messageBO.getUniqueKey() + f7Flag, defaultSelectedValStr);
    }

    /**
     * 获取默认选择的缓存值
     *
     * @param context     上下文对象
     * @param multiSelect 是否多选
     * @return Object
     */
    protected Object getDefaultSelectedValCache(BizWbInstructContext context, boolean multiSelect) {
        // Reads the entry written by cacheDefaultSelectedVal under the same unique key plus F7
        // flag. A missing entry gives null, multi-select gives a List of UniversalBO, and single
        // select gives one UniversalBO.
        IFormView view = context.getViewNoPlugin();
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        String f7Flag = MapUtils.getString(content, "f7");
        String defaultSelectedValStr = view.getPageCache().get(messageBO.getUniqueKey() + f7Flag);
        if (StringUtils.isEmpty(defaultSelectedValStr)) {
            return null;
        }
        if (multiSelect) {
            return JSON.parseObject(defaultSelectedValStr, new TypeReference<List<UniversalBO>>() {
                // 匿名子类用于保留泛型类型信息
            });
        }
        return JSONObject.parseObject(defaultSelectedValStr, UniversalBO.class);
    }

    /**
     * Upload and delete delegate entirely to ImageUploadHelper with the same context.
     */
    public ResultVO uploadFile(BizWbInstructContext context) {
        return ImageUploadHelper.uploadFile(context);
    }

    public ResultVO deleteFile(BizWbInstructContext context) {
        return ImageUploadHelper.deleteFile(context);
    }

    /**
     * 构造工作台卡片
     *
     * @param card 卡片
     * @return 工作台卡片
     */
    public DynamicObject genWBCard(CardBO card) {
        // Creates a new card record stamped with the current user as creator, the control-type id
        // looked up by component name, and the card id as its number. updateWBCard then fills in
        // the remaining fields. No save call is made here, and the caller receives the populated
        // object.
        WbCardRepository cardRepository = new WbCardRepository();
        DynamicObject wbCard = cardRepository.generateEmptyDynamicObject();
        wbCard.set("creator", UserServiceHelper.getCurrentUserId());
        wbCard.set("wbcontroltype", this.getWbCtrlTypeId(card.getComponentName()));
        wbCard.set("number", card.getId());
        return this.updateWBCard(wbCard, card);
    }

    /**
     * 获取卡片类型
     *
     * @param componentName 卡片类型编码
     * @return 卡片类型id
     */
    public Long getWbCtrlTypeId(String componentName) {
        // The component name must match an existing control type, because getLong is called on the
        // lookup result without a null check.
        WbControlTypeRepository controlTypeRepository = new WbControlTypeRepository();
        DynamicObject wbCtrlType = controlTypeRepository.getWbCtrlType(componentName);
        return wbCtrlType.getLong("id");
    }

    /**
     * 更新工作台卡片，同步对应卡片的相关属性
     *
     * @param wbCard 工作台卡片动态对象
     * @param card   卡片对象
     * @return 更新后的卡片对象
     */
    public DynamicObject updateWBCard(DynamicObject wbCard, CardBO card) {
        // The name is copied from the raw "cardTitle" prop, which can be JSON or text. The card is
        // forced to enabled, not preset, with status "C". cardscheme holds the JSON cut down by
        // subLargeTextLimit, while cardscheme_tag holds the full JSON. The props must be non-null
        // because the helpers below read them.
        wbCard.set("name", card.getProps().get("cardTitle"));
        wbCard.set("enable", "1");
        wbCard.set("issyspreset", "0");
        wbCard.set("status", "C");
        wbCard.set("domain", this.getDomain(card));
        wbCard.set("permentity", this.getPermEntity(card));
        wbCard.set("terminal", this.getTerminal(card.getTerminal()));
        wbCard.set("cardscheme", WorkbenchKit.subLargeTextLimit(JSON.toJSONString(card)));
        wbCard.set("cardscheme_tag",JSON.toJSONString(card));
        return wbCard;
    }

    /**
     * The "permission" prop must be a JSONObject when present. Its "id" becomes the permission
     * entity, and a missing prop gives an empty string.
     */
    private String getPermEntity(CardBO card) {
        String permEntity = "";
        JSONObject props = card.getProps();
        JSONObject permEntityObj = (JSONObject) props.get("permission");
        if (permEntityObj != null) {
            permEntity = permEntityObj.getString("id");
        }
        return permEntity;
    }

    /**
     * A missing "domain" prop gives 0, but a domain object without an "id" makes getLong return
     * null, so the result can be null.
     */
    private Long getDomain(CardBO card) {
        Long domainId = 0L;
        JSONObject props = card.getProps();
        JSONObject domainObj = (JSONObject) props.get("domain");
        if (domainObj != null) {
            domainId = domainObj.getLong("id");
        }
        return domainId;
    }

    /**
     * An empty or null terminal means the card targets both terminals, stored as "pc,mob".
     */
    public String getTerminal(String terminal) {
        if (StringUtils.isEmpty(terminal)) {
            terminal = "pc,mob";
        }
        return terminal;
    }
}
