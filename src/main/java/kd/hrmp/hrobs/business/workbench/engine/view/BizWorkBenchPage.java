/*
 * Drives a workbench design page: each instruction (load, save, preview, preset, dialog, dialog
 * close, file upload or delete) arrives in a BizWbInstructContext and is answered with a ResultVO.
 * Loading picks one of three sources, parses it into a WorkbenchBO, takes the first node of its
 * component tree and has BizWorkBenchFactory build a layout that does the real work. The three
 * sources are a source page's preview cache, this page's own preview cache, or the message
 * content. The page cache entry keyed by page id plus "preview" is the shared state: save and
 * preview write it, later loads read it, and a preview tab reads its source page's copy through
 * sourceId. Save relies on a layout left by an earlier load.
 */
package kd.hrmp.hrobs.business.workbench.engine.view;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.workbench.engine.bo.ActionIdParam;
import kd.hr.hbp.common.workbench.engine.bo.CardBO;
import kd.hr.hbp.common.workbench.engine.bo.ComponentBO;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.bo.PageInfoBO;
import kd.hr.hbp.common.workbench.engine.bo.SchemaBO;
import kd.hr.hbp.common.workbench.engine.bo.WorkbenchBO;
import kd.hr.hbp.common.workbench.engine.utils.WorkbenchUtils;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.builder.PageInfoBOBuilder;
import kd.hrmp.hrobs.business.workbench.engine.helper.ImageUploadHelper;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbPermissionHelper;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbCardRepository;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbPageSetRepository;
import kd.hrmp.hrobs.business.workbench.engine.utils.ValidationOptimizer;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;
import kd.hrmp.hrobs.business.workbench.engine.view.control.AbstractBizWorkBenchControl;
import kd.hrmp.hrobs.business.workbench.engine.view.control.showform.BizWorkBenchShowFormFactory;
import kd.hrmp.hrobs.business.workbench.engine.view.layout.BizWorkBenchLayout;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Serializable is declared, so the layout held in the field must be serializable too for an
 * instance to be serialized.
 */
public class BizWorkBenchPage implements IBizWorkBenchPage, Serializable {
    private static final Log LOG = LogFactory.getLog(BizWorkBenchPage.class);
    private static final long serialVersionUID = -4767928206588594833L;

    /**
     * Only stored and returned by the accessors; the loading methods take page ids from the view
     * instead.
     */
    private String pageId;

    /**
     * Replaced by every load path and lazily created by getOrCreateControl; save calls saveData on
     * it directly, so save expects a load to have run on this instance first.
     */
    private BizWorkBenchLayout layout;

    /**
     * Sources are tried in priority order: a preview tab flagged by its source page renders from
     * the source page's cache; otherwise a non-empty own preview cache, left by an earlier save or
     * preview, wins; only then is the message content used.
     */
    @Override
    public ResultVO loadData(BizWbInstructContext context) {
        IFormView view = context.getViewNoPlugin();
        // getPreviewInstType also removes a desktop preview's one-shot flag, so reloading such a
        // tab falls through to the later checks.
        String previewInstType = getPreviewInstType(view);
        LOG.info("workbench loadData previewInstType: {}", previewInstType);
        if (StringUtils.equalsIgnoreCase("loadPreviewData",
            previewInstType)) {// 源页面在预览数据，由源页面的控件来渲染数据
            return loadPreviewDataFromCache(context);
        }
        IPageCache pageCache = view.getPageCache();
        String previewComponentCacheStr = pageCache.get(view.getPageId() + "preview");
        LOG.info("workbench loadData previewComponentCacheStr: {}", previewComponentCacheStr);
        if (StringUtils.isNotEmpty(previewComponentCacheStr)) {// 从缓存加载数据
            return loadDataFromCache(context);
        } else {// 从db加载数据
            return loadDataFromDb(context);
        }
    }

    /**
     * 预览态情况，由原页面的控件来加载数据
     * 
     * @param context context
     * @return loadData 后的ResultVO对象
     */
    private ResultVO loadPreviewDataFromCache(BizWbInstructContext context) {
        IFormView view = context.getViewNoPlugin();
        // 设计页面加载数据
        String sourceId = (String)view.getFormShowParameter().getCustomParam("sourceId");
        IFormView parentView = view.getViewNoPlugin(sourceId);
        // The designer view is gone once its page is closed, so there is no cache left to read and
        // a failure message is returned.
        if (parentView == null) {
            return ResultVO.fail(ResManager.loadKDString("工作台设计页面已被关闭。", "BizWorkBenchPage_0", "hrmp-hrobs-business"));
        }
        IPageCache pageCache = parentView.getPageCache();
        // 获取缓存中预览数据
        String dataStr = pageCache.get(parentView.getPageId() + "preview");
        WorkbenchBO workbenchBO = JSONObject.parseObject(dataStr, WorkbenchBO.class);
        ComponentBO componentBO = workbenchBO.getSchema();
        // 设置模板信息
        setPageInfo(context, componentBO);
        // 获取模板组件树
        SchemaBO schemaBO = componentBO.getComponentsTree()[0];
        // 创建布局
        this.layout = BizWorkBenchFactory.createBizWorkBenchLayout(schemaBO);
        return this.layout.loadDataFromCache(context, workbenchBO);
    }

    /**
     * Identity fields (id, name, applyApp, preview status) are copied from the cached schema only
     * when the context has no id and the schema has one, so an id already on the context is never
     * overwritten. Available controls are refreshed on both objects on every call.
     */
    private void setPageInfo(BizWbInstructContext context, ComponentBO componentBO) {
        PageInfoBO contextPageInfo = context.getPageInfoBO();
        PageInfoBO componentBOPageInfo = componentBO.getPageInfo();
        if (StringUtils.isEmpty(contextPageInfo.getId())
            && StringUtils.isNotEmpty(componentBOPageInfo.getId())) {
            String checkPreview = WorkbenchKit.checkPreview(context.getViewNoPlugin());
            contextPageInfo.setPageStatus(checkPreview);
            componentBOPageInfo.setPageStatus(checkPreview);
            // context模板信息为空，同步componentBO的模板信息
            contextPageInfo.setId(componentBOPageInfo.getId());
            contextPageInfo.setName(componentBOPageInfo.getName());
            contextPageInfo.setApplyApp(componentBOPageInfo.getApplyApp());
        }
        // 设置可用控件
        List<String> availableControls = WorkbenchKit.getAvailableControls();
        contextPageInfo.setAvailableControls(availableControls);
        componentBOPageInfo.setAvailableControls(availableControls);
    }

    /**
     * 从缓存中加载数据
     * 
     * @param context context
     * @return loadData 后的ResultVO对象
     */
    private ResultVO loadDataFromCache(BizWbInstructContext context) {
        // Same steps as loadPreviewDataFromCache but on this view's own cache entry, which
        // loadData has just found non-empty.
        IFormView view = context.getViewNoPlugin();
        String pageId = view.getPageId();
        String dataStr = view.getPageCache().get(pageId + "preview");
        WorkbenchBO workbenchBO = JSONObject.parseObject(dataStr, WorkbenchBO.class);
        ComponentBO componentBO = workbenchBO.getSchema();
        // 设置模板信息
        setPageInfo(context, componentBO);
        // 获取模板组件树
        SchemaBO schemaBO = componentBO.getComponentsTree()[0];
        // 创建布局
        this.layout = BizWorkBenchFactory.createBizWorkBenchLayout(schemaBO);
        return this.layout.loadDataFromCache(context, workbenchBO);
    }

    /**
     * 从数据库中加载数据
     * 
     * @param context context
     * @return loadData 后的ResultVO对象
     */
    private ResultVO loadDataFromDb(BizWbInstructContext context) {
        MessageBO messageBO = context.getMessageBO();
        // 提取数据库中的lins数据
        Map<String, Object> content = messageBO.getContent();
        // Starting from an empty object lets null content still produce a layout.
        WorkbenchBO workbenchBO = new WorkbenchBO();
        if (content != null) {
            // The round trip through a JSON string turns the raw map into the typed WorkbenchBO.
            workbenchBO = JSONObject.parseObject(JSON.toJSONString(content), WorkbenchBO.class);
        }
        ComponentBO componentBO = workbenchBO.getSchema();
        // With no schema or no component tree, a layout is still built, from an empty SchemaBO.
        SchemaBO schemaBO = (componentBO == null || componentBO.getComponentsTree() == null) ? new SchemaBO()
            : componentBO.getComponentsTree()[0];
        this.layout = BizWorkBenchFactory.createBizWorkBenchLayout(schemaBO);
        // Keeps the new layout on this instance, which later save calls use.
        return this.layout.loadData(context);
    }

    /**
     * Steps run in a fixed order: permission check, cache write, required-field validation, then
     * the layout save.
     */
    @Override
    public ResultVO save(BizWbInstructContext context) {
        IFormView view = context.getViewNoPlugin();
        MessageBO messageBO = context.getMessageBO();
        // Needs the given permission item on hrobs_wbpageset; without it the user sees the entity
        // and item names, and returnNull comes back before the cache is touched.
        boolean hasPermission = WbPermissionHelper.checkPermission(view, "hrobs_wbpageset",
            "4715a0df000000ac");
        if (!hasPermission) {
            String entityName = FormHelper.getFormName("hrobs_wbpageset");
            String permItemName = PermItemHelper.getPermItemNameById("4715a0df000000ac");
            String noPermissionTips = getNoPermissionTips(entityName, permItemName);
            view.showErrorNotification(noPermissionTips);
            return ResultVO.returnNull();
        }
        // The cache is written before validation, so content that fails the required check still
        // replaces the preview cache and is what the next loadData here shows.
        setComponentDataInPageCache(view, messageBO);
        WorkbenchBO workbenchBO = JSONObject.parseObject(JSON.toJSONString(messageBO.getContent()),
            WorkbenchBO.class);
        // 保存前校验
        String validateTips = ValidationOptimizer.validateRequired(workbenchBO);
        if (StringUtils.isNotEmpty(validateTips)) {
            // The tip stays for 6000 milliseconds and the save stops with returnNull.
            view.showTipNotification(validateTips, 6000);
            return ResultVO.returnNull();
        }
        LOG.info("workbench save layout: {}", this.layout);
        // Uses the layout from the last load on this instance.
        return this.layout.saveData(context, workbenchBO);
    }

    @Override
    public ResultVO preview(BizWbInstructContext context) {
        LOG.info("BizWorkBenchPage.preview 开始");
        MessageBO messageBO = context.getMessageBO();
        IFormView view = context.getViewNoPlugin();
        // A different permission item from save guards preview on the same entity.
        boolean hasPermission = WbPermissionHelper.checkPermission(view, "hrobs_wbpageset",
            "1C8UBNOYX9F0");
        if (!hasPermission) {
            String entityName = FormHelper.getFormName("hrobs_wbpageset");
            String permItemName = PermItemHelper.getPermItemNameById("1C8UBNOYX9F0");
            String noPermissionTips = getNoPermissionTips(entityName, permItemName);
            view.showErrorNotification(noPermissionTips);
            return ResultVO.returnNull();
        }
        setComponentDataInPageCache(view, messageBO);
        Map<String, Object> content = messageBO.getContent();
        // WriteMapNullValue keeps null-valued keys in the JSON, unlike the plain serialization in
        // save.
        WorkbenchBO workbenchBO = JSONObject.parseObject(
            JSON.toJSONString(messageBO.getContent(), SerializerFeature.WriteMapNullValue),
            WorkbenchBO.class);
        // 预览前校验
        String validateTips = ValidationOptimizer.validateRequired(workbenchBO);
        if (StringUtils.isNotEmpty(validateTips)) {
            view.showTipNotification(validateTips, 6000);
            return ResultVO.returnNull();
        }
        // 展示预览页面
        showPreviewPage(view, MapUtils.getString(content, "terminal"));
        LOG.info("BizWorkBenchPage.preview 结束");
        return new ResultVO();
    }

    /**
     * The entity name fills %1$s and the permission item name fills %2$s.
     */
    private String getNoPermissionTips(String entityName, String permItemName) {
        return ResManager
            .loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。", "BizWorkBenchPage_1",
                "hrmp-hrobs-business", entityName, permItemName);
    }

    /**
     * 取外部数据，组装workbenchBO落入到pageCache中
     *
     * @param view 视图
     * @param messageBO @kd.hr.hbp.common.workbench.engine.bo.MessageBO
     */
    public void setComponentDataInPageCache(IFormView view, MessageBO messageBO) {
        // The page info rebuilt from the message by WorkbenchKit.getPageInfo replaces whatever the
        // content carried, so the cached schema always holds it.
        WorkbenchBO workbenchBO =
            JSONObject.parseObject(JSON.toJSONString(messageBO.getContent()), WorkbenchBO.class);
        ComponentBO schema = workbenchBO.getSchema();
        schema.setPageInfo(WorkbenchKit.getPageInfo(messageBO));
        // Same key that loadDataFromCache reads here and that a preview tab reads on this view as
        // its source page.
        view.getPageCache().put(view.getPageId() + "preview", JSONObject.toJSONString(workbenchBO));
    }

    /**
     * 展示页面
     *
     * @param view view
     * @param terminal 终端
     */
    private void showPreviewPage(IFormView view, String terminal) {
        FormShowParameter parameter = view.getFormShowParameter();
        FormShowParameter newParameter = new FormShowParameter();
        String previewPageId = parameter.getPageId();
        // The "mob" placed into the mobile id is what getPreviewInstType later detects to keep the
        // preview flag.
        if ("mob".equalsIgnoreCase(terminal)) {
            // 移动端跳转到hrobs_mobilepreview页面
            newParameter.setFormId("hrobs_mobilepreview");
            // The timestamp makes each preview id distinct: base id "abc" becomes "abcmobchild"
            // followed by the current millis, so every preview opens a new tab.
            previewPageId = previewPageId + "mob" + "child" + System.currentTimeMillis();
        } else {
            newParameter.setCaption(parameter.getCaption());
            newParameter.setFormId(parameter.getFormId());
            previewPageId = previewPageId + "child" + System.currentTimeMillis();
        }
        newParameter.setPageId(previewPageId);
        // Opened as a new main tab rather than a modal, leaving the designer page open as the data
        // source.
        newParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Lets the opened page find this designer view and its cache through getViewNoPlugin.
        newParameter.setCustomParam("sourceId", view.getPageId());
        newParameter.setCustomParam("pageStatus", parameter.getCustomParam("pageStatus"));
        // Must run before showForm, since the new page looks for the flag on load; it is stored in
        // this source page's cache under the new page id.
        setPreviewInstType(view, previewPageId);
        view.showForm(newParameter);
    }

    private void setPreviewInstType(IFormView view, String previewPageId) {
        view.getPageCache().put(previewPageId + "loadPreviewData",// 源页面在预览数据
            "loadPreviewData");
    }

    /**
     * Yields "loadPreviewData" when the flag is present, null when the source page exists but
     * holds no flag, and an empty string when there is no source page; only the first makes
     * loadData take the preview branch.
     */
    private String getPreviewInstType(IFormView view) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        String sourceId = (String)formShowParameter.getCustomParam("sourceId");
        // 子预览页面刷新时，originPageId为源页面地址
        boolean mobilePreview = false;
        // The mobilePreview custom param is parsed from a string; when true, the flag is looked up
        // under originPageId instead of this view's page id.
        if (formShowParameter.getCustomParams()
            .containsKey("mobilePreview")) {
            mobilePreview = Boolean.parseBoolean(
                (String)formShowParameter.getCustomParam("mobilePreview"));
        }
        IFormView parentView = view.getViewNoPlugin(sourceId);
        if (parentView != null) {
            String pageId = view.getPageId();
            if (mobilePreview) {
                pageId = (String)formShowParameter.getCustomParam("originPageId");
            }
            // 端上预览刷新时，不清除标识
            boolean isMobPreview = pageId.contains("mob");
            String previewInstType = parentView.getPageCache().get(pageId + "loadPreviewData");
            if (!isMobPreview) {
                parentView.getPageCache()
                    .remove(pageId + "loadPreviewData");
            }
            return previewInstType;
        }
        return "";
    }

    /**
     * The layout stays in a local variable, so this.layout is left as the last load set it.
     */
    @Override
    public ResultVO preset(BizWbInstructContext context) {
        // 提取数据库中的lins数据
        MessageBO messageBO = context.getMessageBO();
        WorkbenchBO workbenchBO = JSONObject.parseObject(JSON.toJSONString(messageBO.getContent()),
            WorkbenchBO.class);
        ComponentBO componentBO = workbenchBO.getSchema();
        SchemaBO schemaBO;
        if (null != componentBO && componentBO.getComponentsTree() != null) {
            schemaBO = componentBO.getComponentsTree()[0];
        } else {
            schemaBO = new SchemaBO();
        }
        BizWorkBenchLayout layout = BizWorkBenchFactory.createBizWorkBenchLayout(schemaBO);
        return layout.loadPreData(context);
    }

    @Override
    public ResultVO showDialog(BizWbInstructContext context) {
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        // Storing modifyType under "f7" before the factory is created lets one value pick the
        // dialog; closedCallBack branches on the same two values, "pageModify" and "addWBCard".
        String modifyType = MapUtils.getString(content, "modifyType");
        content.put("f7", modifyType);
        // For "pageModify", the form named by linkSrc opens modally in edit mode for the record
        // id; its close action id carries that id as extId, which closedCallBack parses back as a
        // Long.
        FormShowParameter showParameter = BizWorkBenchShowFormFactory.create(messageBO)
            .matchF7Flag("pageModify",
                () -> new BizWorkBenchShowFormFactory.FormBuilder(MapUtils.getString(content, "linkSrc"))
                    .setPkId(content.get("id"))
                    .setParamAttr(parameter -> parameter.setStatus(OperationStatus.EDIT))
                    .setParamAttr(parameter -> parameter.setHasRight(true))
                    .setOpenStyle(openStyle -> openStyle.setShowType(ShowType.Modal))
                    .setCustomParams(builder -> {
                        Map<String, Object> customParams = new HashMap<>(16);
                        customParams.put("modifyType", content.get("modifyType"));
                        return customParams;
                    })
                    .setCloseCallBack(builder -> {
                        String actionId = BizWorkBenchShowFormFactory.buildActionIdParam(messageBO)
                            .extId(MapUtils.getString(content, "id"))
                            .componentName("Page")
                            .toActionId();
                        return new CloseCallBack(messageBO.getPluginName(), actionId);
                    }))
            .matchF7Flag("addWBCard",
                () -> new BizWorkBenchShowFormFactory.ListFormBuilder()
                    .setFormId("bos_listf7")
                    .setBillFormId("hrobs_wbcard")
                    .setOpenStyle(BizWorkBenchShowFormFactory::commDialogParameter)
                    .setParamAttr(formShowParameter -> BizWorkBenchShowFormFactory
                        .commF7ParameterWithExtParam((ListShowParameter)formShowParameter, true))
                    .setParamAttr(formShowParameter -> BizWorkBenchShowFormFactory
                        .setSelectedListData((ListShowParameter)formShowParameter, messageBO))
                    .setCloseCallBack(builder -> {
                        String actionId = BizWorkBenchShowFormFactory.buildActionIdParam(messageBO)
                            .modifyType(modifyType)
                            .componentName("Page")
                            .toActionId();
                        return new CloseCallBack(messageBO.getPluginName(), actionId);
                    }))
            .build();
        // A null parameter is answered with returnNull instead of success.
        if (showParameter != null) {
            return ResultVO.success(showParameter);
        }
        return ResultVO.returnNull();
    }

    /**
     * An unknown f7 value, or a branch with nothing to return, yields an empty ResultVO with no
     * data.
     */
    @Override
    public ResultVO closedCallBack(BizWbInstructContext context) {
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        ResultVO bo = new ResultVO();
        Object returnData = content.get("returnData");
        String f7Flag = MapUtils.getString(content, "f7");
        ActionIdParam actionIdParam = (ActionIdParam)content.get("actionIdParam");
        if ("pageModify".equalsIgnoreCase(f7Flag)) {
            WbPageSetRepository pageSetRepository = new WbPageSetRepository();
            // Without an extId no page is queried and the result carries no data.
            if (actionIdParam != null && actionIdParam.getExtId() != null) {
                Long id = Long.parseLong(actionIdParam.getExtId());
                DynamicObject page = pageSetRepository.queryOne("id,name", id);
                // Starts from builder defaults, then takes the saved record's id, its name in the
                // current locale and the preview status of this view.
                PageInfoBO pageInfoBO = PageInfoBOBuilder.createWithDefaults();
                pageInfoBO.setId(page.getString("id"));
                pageInfoBO.setPageStatus(WorkbenchKit.checkPreview(context.getViewNoPlugin()));
                pageInfoBO.setName(WorkbenchUtils.getLocaleString(page.get("name")));
                bo.setData(pageInfoBO);
            }
        } else if ("addWBCard".equalsIgnoreCase(f7Flag)) {
            ListSelectedRowCollection selectedRow = (ListSelectedRowCollection)returnData;
            if (CollectionUtils.isNotEmpty(selectedRow)) {
                // More than 20 selected cards is rejected with a message and returnNull; exactly
                // 20 passes.
                if (selectedRow.size() > 20) {
                    String overMaxLimitCountTips =
                        ResManager.loadKDString("引入数量已超上限", "BizWorkBenchPage_3", "hrmp-hrobs-business") + "\r\n"
                            + ResManager.loadKDString("单次最多可引入20张卡片，请按需调整。", "BizWorkBenchPage_4",
                                "hrmp-hrobs-business");
                    context.getViewNoPlugin().showMessage(overMaxLimitCountTips);
                    return ResultVO.returnNull();
                }
                List<Long> cardIds =
                    Arrays.stream(selectedRow.getPrimaryKeyValues()).map(id -> {
                        if (id instanceof Long) {
                            return (Long)id;
                        }
                        return null;
                    }).filter(Objects::nonNull).collect(Collectors.toList());
                WbCardRepository cardRepository = new WbCardRepository();
                // The fetched card schemes become the result data for the workbench to add.
                List<CardBO> cardSchemes = cardRepository.getCardSchemes(cardIds);
                bo.setData(cardSchemes);
            }
        }
        return bo;
    }

    /**
     * Upload and delete are handled entirely by ImageUploadHelper.
     */
    @Override
    public ResultVO uploadFile(BizWbInstructContext context) {
        return ImageUploadHelper.uploadFile(context);
    }

    @Override
    public ResultVO deleteFile(BizWbInstructContext context) {
        return ImageUploadHelper.deleteFile(context);
    }

    @Override
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public String getPageId() {
        return this.pageId;
    }

    public void setLayout(BizWorkBenchLayout layout) {
        this.layout = layout;
    }

    public BizWorkBenchLayout getLayout() {
        return this.layout;
    }

    public AbstractBizWorkBenchControl getOrCreateControl(String componentName) {
        // With no load yet, a layout is created from a null schema and kept on this instance, so
        // controls can be requested before loadData.
        if (this.layout == null) {
            this.layout = BizWorkBenchFactory.createBizWorkBenchLayout(null);
        }
        return this.layout.getOrCreateControl(componentName);
    }

}
