/*
 * Builds platform show parameters for workbench jump targets (form, list, bill, report, HR report
 * and mobile variants) and assembles outer URLs with encoded query strings. createShowParameter is
 * the main path. It validates a JumpParamBO, switches the model type to HrReportModel when the
 * page is an HR report, turns the numeric open style into a ShowType and parses the filter
 * mappings into a map. It then hands all of these to createShowParameterByJumpParam, which
 * dispatches to a builder for each model type. The builders share one pattern: set the form id, an
 * optional status, the target key and a default show type. Afterwards the modal or drawer style is
 * applied and custom jump params are merged in, and the class keeps no mutable state.
 */
package kd.hrmp.hrobs.business.workbench.engine.utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FloatingDirection;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.bo.JumpCustomParamBO;
import kd.hr.hbp.common.workbench.engine.bo.JumpFilterConditionMappingBO;
import kd.hr.hbp.common.workbench.engine.bo.JumpParamBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hrmp.hrobs.business.workbench.engine.filter.WorkbenchFilterBuilder;

import org.apache.commons.lang3.StringUtils;

public class ShowFormUtils {

    /**
     * Target key given to every desktop and dispatched workbench jump built here; the mobile
     * *Model helpers near the end pass null instead.
     */
    private static final String SUB_MAIN_TAB = "_submaintab_";

    private static final Log LOG = LogFactory.getLog(ShowFormUtils.class);

    /**
     * Status is set only when non-null, so the parameter's own default stays otherwise, and a null
     * showType falls back to MainNewTabPage, the default shared by the desktop builders below.
     */
    public static FormShowParameter buildFormShowParameter(String targetKey, String formId, ShowType showType, OperationStatus status) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        if (status != null) {
            formShowParameter.setStatus(status);
        }
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setTargetKey(targetKey);
        openStyle.setShowType(showType != null ? showType : ShowType.MainNewTabPage);
        return formShowParameter;
    }

    /**
     * Only the bill form id is set here, while buildBillListShowParameter also sets the list form
     * to bos_list; this variant serves base data lists and QueryListModel jumps.
     */
    public static ListShowParameter buildListShowParameter(String targetKey, String formId, ShowType showType, OperationStatus status) {
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setBillFormId(formId);
        if (status != null) {
            formShowParameter.setStatus(status);
        }
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setTargetKey(targetKey);
        openStyle.setShowType(showType != null ? showType : ShowType.MainNewTabPage);
        return formShowParameter;
    }

    /**
     * 构建单据详情页
     * @param targetKey 链接的key
     * @param formId 需要跳转的页面
     * @param showType 打开方式 比如在主tab页打开
     * @param status 单据页打开操作
     * @return 单据详情页
     */
    public static BillShowParameter buildBillShowParameter(String targetKey, String formId, ShowType showType, OperationStatus status) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        if (status != null) {
            showParameter.setStatus(status);
        }
        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setTargetKey(targetKey);
        openStyle.setShowType(showType != null ? showType : ShowType.MainNewTabPage);
        // Sets the client param requestBeforeClose to true; buildBillListShowParameter and
        // buildMobListShowParameter set the same flag, and the other builders do not.
        showParameter.setClientParam("requestBeforeClose", Boolean.TRUE);
        return showParameter;
    }

    /**
     * 构建单据列表页
     * @param targetKey 链接的key
     * @param formId 需要跳转的页面
     * @param showType 打开方式 比如在主tab页打开
     * @param status 单据页打开操作
     * @return 单据列表页
     */
    public static ListShowParameter buildBillListShowParameter(String targetKey, String formId, ShowType showType, OperationStatus status) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(formId);
        // The page opened is the bos_list form, and the bill form id set above names the bill
        // whose rows it lists.
        listShowParameter.setFormId("bos_list");
        if (status != null) {
            listShowParameter.setStatus(status);
        }
        OpenStyle openStyle = listShowParameter.getOpenStyle();
        openStyle.setTargetKey(targetKey);
        openStyle.setShowType(showType != null ? showType : ShowType.MainNewTabPage);
        listShowParameter.setClientParam("requestBeforeClose", Boolean.TRUE);
        return listShowParameter;
    }

    public static FormShowParameter buildBaseFormShowParameter(String targetKey, String formId, ShowType showType, OperationStatus status) {
        // The concrete type is BaseShowParameter, but it is returned as FormShowParameter, so
        // callers see only the common API.
        FormShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.setFormId(formId);
        if (status != null) {
            formShowParameter.setStatus(status);
        }
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setTargetKey(targetKey);
        openStyle.setShowType(showType != null ? showType : ShowType.MainNewTabPage);
        return formShowParameter;
    }

    public static ReportShowParameter buildReportFormShowParameter(String targetKey, String formId, ShowType showType, OperationStatus status) {
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId(formId);
        if (status != null) {
            reportShowParameter.setStatus(status);
        }
        // An empty FilterInfo inside a new ReportQueryParam is attached up front, so the
        // ReportFormModel branch can call getReportQueryParam().setCustomFilter on an existing
        // query param.
        FilterInfo filterInfo = new FilterInfo();
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        OpenStyle openStyle = reportShowParameter.getOpenStyle();
        openStyle.setTargetKey(targetKey);
        openStyle.setShowType(showType != null ? showType : ShowType.MainNewTabPage);
        return reportShowParameter;
    }

    /**
     * Only the exact jumpPageType "form" opens a mobile form. Any other value, including null,
     * opens a mobile list whose QFilters come from the list values of matchQFilter. Both use
     * SUB_MAIN_TAB and pass no status.
     */
    public static FormShowParameter handleMobFormModel(String jumpPageType, String jumpPage, ShowType showType, Map<String, Object> matchQFilter) {
        if (Objects.equals(jumpPageType, "form")) {
            return buildMobileFormShowParameter(SUB_MAIN_TAB, jumpPage, showType, null);
        }
        MobileListShowParameter listShowParameter = buildMobListShowParameter(SUB_MAIN_TAB, jumpPage, showType, null);
        extractQFiltersFromMap(matchQFilter, listShowParameter.getListFilterParameter().getQFilters());
        return listShowParameter;
    }

    public static MobileFormShowParameter buildMobileFormShowParameter(String targetKey, String formId, ShowType showType, OperationStatus status) {
        MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
        formShowParameter.setFormId(formId);
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setTargetKey(targetKey);
        // The mobile default is InContainer rather than the MainNewTabPage used by the desktop
        // builders.
        openStyle.setShowType(showType != null ? showType : ShowType.InContainer);
        return formShowParameter;
    }

    /**
     * 构建移动端详情页面 Customized 已经包含后缀_mob
     * @param targetKey 跳转互动标识
     * @param formId 业务页面id
     * @param showType 展示类型
     * @param status 操作状态
     * @return 表单结果
     */
    public static FormShowParameter buildMobileBillFormShowParameter(String targetKey, String formId, ShowType showType, OperationStatus status) {
        // The suffix is appended unconditionally, so a formId of "x" opens the form "x_mob".
        formId = String.format("%s_mob", formId);
        MobileBillShowParameter formShowParameter = new MobileBillShowParameter();
        formShowParameter.setFormId(formId);
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setTargetKey(targetKey);
        openStyle.setShowType(showType != null ? showType : ShowType.InContainer);
        return formShowParameter;
    }

    public static MobileListShowParameter buildMobListShowParameter(String targetKey, String formId, ShowType showType, OperationStatus status) {
        MobileListShowParameter listShowParameter = new MobileListShowParameter();
        listShowParameter.setBillFormId(formId);
        // bos_moblist is the mobile list form, and the bill form id set above selects the bill
        // being listed. Unlike the other mobile form builders, it falls back to MainNewTabPage
        // when showType is null.
        listShowParameter.setFormId("bos_moblist");
        OpenStyle openStyle = listShowParameter.getOpenStyle();
        openStyle.setTargetKey(targetKey);
        openStyle.setShowType(showType != null ? showType : ShowType.MainNewTabPage);
        listShowParameter.setClientParam("requestBeforeClose", Boolean.TRUE);
        return listShowParameter;
    }

    public static FormShowParameter buildDynamicModel(String formId) {
        // Opens the form floating inside SUB_MAIN_TAB with no status.
        return buildFormShowParameter(SUB_MAIN_TAB, formId, ShowType.Floating,null);
    }

    /**
     * showType is a string code here. "0" opens a base data detail and "1" its list, both in a new
     * main tab; any other value, including null, returns null, which the caller must handle.
     */
    public static FormShowParameter buildBaseModel(String showType, String formId) {
        if (Objects.equals(showType, "0")) {
            return buildBaseFormShowParameter(SUB_MAIN_TAB, formId, ShowType.MainNewTabPage, null);
        } else if (Objects.equals(showType, "1")) {
            return buildListShowParameter(SUB_MAIN_TAB, formId, ShowType.MainNewTabPage, null);
        } else {
            return null;
        }
    }

    /**
     * Uses the same "0"/"1" codes as buildBaseModel, but for bills: "0" gives a bill detail and
     * "1" a bos_list bill list, while other codes return null.
     */
    public static FormShowParameter buildBillModel(String showType, String formId) {
        if (Objects.equals(showType, "0")) {
            return buildBillShowParameter(SUB_MAIN_TAB, formId, ShowType.MainNewTabPage, null);
        } else if (Objects.equals(showType, "1")) {
            return buildBillListShowParameter(SUB_MAIN_TAB, formId, ShowType.MainNewTabPage, null);
        } else {
            return null;
        }
    }

    public static FormShowParameter buildQueryListFormModel(String formId) {
        return buildListShowParameter(SUB_MAIN_TAB, formId, ShowType.Floating,null);
    }

    /**
     * Sets only the form id and an empty report query param; target key and show type stay as a
     * new ReportShowParameter has them.
     */
    public static FormShowParameter buildReportFormModel(String formId) {
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId(formId);
        FilterInfo filterInfo = new FilterInfo();
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        return reportShowParameter;
    }

    /**
     * 创建外部链接
     *
     * @param jumpParamBO 跳转参数业务对象，包含外部URL和跳转参数
     * @return 返回构建好的外部URL字符串
     * @throws IllegalArgumentException 如果jumpParamBO为null，则抛出异常
     */
    public static String createOuterURL(JumpParamBO jumpParamBO) {
        // 参数校验
        if (jumpParamBO == null) {
            throw new IllegalArgumentException("jumpParamBO cannot be null.");
        }

        // 获取外部URL和跳转参数
        String outerUrl = jumpParamBO.getOuterUrl();
        List<JumpCustomParamBO> jumpParams = jumpParamBO.getJumpParams();

        // 将跳转参数转换为映射表，并编码为URL参数字符串
        Map<String, Object> jumpParamsMap = WorkbenchFilterBuilder.parseJumpCustomParamBOS(jumpParams);
        // Example: params {k: "a b"} become "k=a+b", so an outer URL "base" yields "base?k=a+b".
        // When the map is empty or every key is null, the string is empty and the outer URL comes
        // back unchanged.
        String urlParamString = mapToURLParamStringWithEncoding(jumpParamsMap);

        // 如果URL参数字符串为空，则直接返回外部URL
        if (StringUtils.isEmpty(urlParamString)) {
            return outerUrl;
        }

        // 返回构建好的外部URL字符串
        return String.format("%1$s%2$s%3$s", outerUrl, StringUtils.contains(outerUrl, "?") ? "&" : "?", urlParamString);
    }

    /**
     * 将给定的参数映射转换为编码后的URL参数字符串。
     *
     * @param params 包含要转换为URL参数的键值对的映射。键为字符串，值可以是任意类型。
     *               如果值为null，则编码为空字符串。
     * @return 返回编码后的URL参数字符串。如果参数映射为空或为null，则返回空字符串。
     */
    public static String mapToURLParamStringWithEncoding(Map<String, Object> params) {
        // 检查params是否为null或空映射，如果是则返回空字符串
        if (params == null || params.isEmpty()) return "";

        // Entries are emitted in the map's iteration order. An array or collection value repeats
        // its key once per element, so {"a": [1, 2], "b": null} gives "a=1&a=2&b=".
        StringBuilder queryString = new StringBuilder();
        boolean firstParam = true;

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // 获取键并检查是否为null
            String key = entry.getKey();
            if (key == null) {
                continue; // 跳过null键
            }
            Object value = entry.getValue();

            if (value == null) {
                // 如果值为null，编码为空字符串
                firstParam = appendParam(queryString, firstParam, key, "");
                continue;
            }

            // An empty array or collection emits nothing for its key, whereas a null value still
            // emits "key=".
            if (value.getClass().isArray()) {
                // 处理数组类型（支持原始数组和对象数组）
                Object[] array = toObjectArray(value);
                // An int[] {1, 2} is boxed by toObjectArray into Integers, so it encodes like a
                // list: "k=1&k=2".
                for (Object element : array) {
                    // A null element still produces "key=", because appendParam writes no value
                    // for null.
                    String strValue = element != null ? element.toString() : null;
                    firstParam = appendParam(queryString, firstParam, key, strValue);
                }
            } else if (value instanceof Collection) {
                // 处理集合类型
                Collection<?> collection = (Collection<?>) value;
                for (Object element : collection) {
                    String strValue = element != null ? element.toString() : null;
                    firstParam = appendParam(queryString, firstParam, key, strValue);
                }
            } else {
                // 处理单个值
                String strValue = value.toString();
                firstParam = appendParam(queryString, firstParam, key, strValue);
            }
        }
        return queryString.toString();
    }

    /**
     * 追加URL参数到查询字符串中。
     *
     * @param queryString 查询字符串构建器，用于拼接最终的URL参数。
     * @param isFirst 标记是否为第一个参数，如果为true，则不在参数前添加分隔符"&"。
     * @param key 参数的键。
     * @param value 参数的值，可以为null。
     * @return 返回更新后的isFirst状态，如果参数不是第一个，则返回false。
     */
    private static boolean appendParam(StringBuilder queryString, boolean isFirst, String key, String value) {
        // 如果不是第一个参数，添加分隔符"&"
        if (!isFirst) {
            // The flag returned by the previous call decides the separator, so callers must pass
            // firstParam through every append for the string to start without "&".
            queryString.append("&");
        }
        // 编码键并添加参数名
        queryString.append(encode(key)).append("=");
        // 如果值不为null，编码值并添加到查询字符串中
        if (value != null) {
            queryString.append(encode(value));
        } else {
            // 如果值为null，用空字符串代替
            queryString.append("");
        }
        // 返回更新后的isFirst状态，表示不是第一个参数了
        return false;
    }

    /**
     * 对字符串进行URL编码，使用UTF-8字符集。
     *
     * @param value 需要编码的字符串值。
     * @return 编码后的字符串。如果编码失败，则返回空字符串。
     */
    private static String encode(String value) {
        // URLEncoder applies form encoding: a space becomes "+", and "&" or "=" inside a key or
        // value become %26 and %3D, so the pairs stay unambiguous.
        try {
            // 尝试使用UTF-8字符集对字符串进行URL编码
            return URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            // 捕获UnsupportedEncodingException异常，不应该发生，因为UTF-8是标准字符集之一。
            // 如果发生，返回空字符串。
            return "";
        }
    }

    /**
     * 将给定的对象转换为Object数组。
     * 如果对象本身已经是Object数组，则直接返回。
     * 如果对象是数组但不是Object数组，则通过反射获取数组长度，并复制每个元素到新的Object数组中。
     *
     * @param array 输入的对象，可以是数组或任意类型的对象。
     * @return 返回一个Object数组，包含输入对象的所有元素的副本。
     */
    private static Object[] toObjectArray(Object array) {
        // Any reference-typed array, such as String[], is returned as the same instance without
        // copying; only primitive arrays go through the reflective loop below.
        if (array instanceof Object[]) {
            return (Object[]) array;
        }
        int length = Array.getLength(array);
        Object[] result = new Object[length];
        for (int i = 0; i < length; i++) {
            // Array.get boxes primitives, so a long[] yields Long objects whose toString gives the
            // plain number.
            result[i] = Array.get(array, i);
        }
        return result;
    }

    /**
     * 根据传入的业务指令上下文和跳转参数对象创建并返回一个表单显示参数对象。
     * 此方法首先对传入的跳转参数对象进行基础校验，然后根据跳转参数对象中的信息来构建表单显示参数对象。
     * 构建过程中的逻辑处理包括但不限于判断是否为HR报表、设置打开样式、构建过滤条件、处理自定义参数等。
     *
     * @param context 业务指令上下文，用于传递构造表单显示参数所需的上下文数据。
     * @param jumpParamBO 跳转参数对象，包含了构建表单显示参数所需的核心数据。
     * @return FormShowParameter 返回构建好的表单显示参数对象。
     * @throws IllegalArgumentException 如果传入的jumpParamBO为null，则抛出IllegalArgumentException异常。
     */
    public static FormShowParameter createShowParameter(BizWbInstructContext context, JumpParamBO jumpParamBO) {
        // 基础校验：检查jumpParamBO是否为null，如果为null则抛出IllegalArgumentException
        if (jumpParamBO == null) {
            throw new IllegalArgumentException("jumpParamBO cannot be null.");
        }
        // 获取 modelType, jumpPageType, jumpPage
        String modelType = jumpParamBO.getModelType();
        String jumpPageType = jumpParamBO.getJumpPageType();
        String jumpPage = jumpParamBO.getJumpPage();
        // 校验是否为空
        if (HRStringUtils.isEmpty(modelType) || HRStringUtils.isEmpty(jumpPage)) {
            // A missing modelType or jumpPage is logged and returns null, so callers must check
            // for null before opening. An empty jumpPageType is allowed and selects the list
            // branch in the handlers.
            LOG.warn("modelType or jumpPage cannot be empty.");
            return null;
        }

        // ✅ 判断报表是否为一体化模型
        boolean isHrReport = WorkbenchKit.checkHrReport(jumpPage);
        if (isHrReport) {
            modelType = "HrReportModel";
        }

        // 获取openStyle 和 构建过滤条件
        ShowType showType = getShowType(jumpParamBO.getOpenStyle());
        List<JumpFilterConditionMappingBO> filterConditionMappingBOs = jumpParamBO.getFilterConditionMapping();
        // For ordinary models, the map's list values holding QFilters are flattened into list or
        // report filters. For HR reports, createShowParameterByJumpParam reads the keys
        // whereFilters, rptQFilterInfo and jumpQFilters instead.
        Map<String, Object> matchQFilter = WorkbenchFilterBuilder.parseFilterCondition(context, isHrReport, filterConditionMappingBOs);

        // 构建完成表单显示参数
        FormShowParameter formShowParameter = createShowParameterByJumpParam(modelType, jumpPageType, jumpPage, showType, matchQFilter);

        // 按需定制 模态 modal + PageDrawer
        if (ShowType.Modal.equals(showType)) {
            // Modal size comes from form or list metadata, depending on jumpPageType. The new
            // OpenStyle replaces the one the builder set and carries only the inline size and the
            // Modal show type.
            OpenStyle commModalOpenStyle = commModalOpenStyle(jumpPageType, jumpPage);
            formShowParameter.setOpenStyle(commModalOpenStyle);
        }
        // 处理抽屉模式需要额外配置 使用PageDrawer 预置方式在页面组件中配置要分层 放在打开之前
        else if (ShowType.PageDrawer.equals(showType)) {
            // 原始配置到 formShowParameters
            OpenStyle drawerOpenStyle = formShowParameter.getOpenStyle();
            // 下面开始在 formShowParameters 中配置
            formShowParameter.getOpenStyle().setPlaceholder(false);
            // The drawer opens from the right centre with a mask layer and no placeholder.
            formShowParameter.getOpenStyle().setMaskLayer(true);
            formShowParameter.getOpenStyle().setFloatingDirection(FloatingDirection.RightCenter);
            drawerOpenStyle.setShowType(ShowType.PageDrawer);
            String drawerWidth = jumpParamBO.getDrawerWidth();
            // A width is applied only when configured, as a CSS width string such as "600px";
            // otherwise no inline style is set here.
            if (HRStringUtils.isNotEmpty(drawerWidth)) {
                StyleCss StyleCss = new StyleCss();
                StyleCss.setWidth(drawerWidth);
                drawerOpenStyle.setInlineStyleCss(StyleCss);
            }
        }
        // 处理自定义参数
        List<JumpCustomParamBO> jumpCustomParamBOS = jumpParamBO.getJumpParams();
        Map<String, Object> jumpParamsMap = WorkbenchFilterBuilder.parseJumpCustomParamBOS(jumpCustomParamBOS);
        // Custom jump params are merged after the params specific to each model have been set, for
        // every model type; an empty map leaves the custom params untouched.
        if (!jumpParamsMap.isEmpty()) {
            Map<String, Object> customParams = formShowParameter.getCustomParams();
            customParams.putAll(jumpParamsMap);
        }
        return formShowParameter;
    }

    /**
     * 根据跳转参数创建表单显示参数。
     *
     * @param modelType 模型类型。
     * @param jumpPageType 跳转页面类型。
     * @param jumpPage 跳转页面的标识或URL。
     * @param showType 显示类型，指定表单是以弹窗还是其他形式显示。
     * @param matchQFilter 匹配查询过滤器，用于过滤数据。
     * @return 返回根据跳转参数构建的表单显示参数实例。
     */
    public static FormShowParameter createShowParameterByJumpParam(String modelType, String jumpPageType, String jumpPage, ShowType showType, Map<String, Object> matchQFilter) {
        FormShowParameter formShowParameter;
        // modelType must not be null, because switching on a null String throws
        // NullPointerException; createShowParameter guarantees a non-empty value. Unknown names
        // fall through to a plain FormShowParameter.
        switch (modelType) {
            case "BaseFormModel":
                formShowParameter = handleBaseFormModel(jumpPageType, jumpPage, showType, matchQFilter);
                break;
            case "BillFormModel":
                formShowParameter = handleBillFormModel(jumpPageType, jumpPage, showType, matchQFilter);
                break;
            case "QueryListModel":
                ListShowParameter listShowParameter =
                        buildListShowParameter(SUB_MAIN_TAB, jumpPage, showType, null);
                extractQFiltersFromMap(matchQFilter, listShowParameter.getListFilterParameter().getQFilters());
                formShowParameter = listShowParameter;
                break;
            case "ReportFormModel":
                ReportShowParameter reportShowParameter = buildReportFormShowParameter(
                        SUB_MAIN_TAB, jumpPage, showType, null);
                // Report filters are collected into a fresh list and set as the query's custom
                // filter, instead of going into the list filter parameter that the list models
                // use.
                List<QFilter> flatFilters = new ArrayList<>(10);
                extractQFiltersFromMap(matchQFilter, flatFilters);
                reportShowParameter.getReportQueryParam().setCustomFilter(flatFilters);
                formShowParameter = reportShowParameter;
                break;
            case "HrReportModel":
                formShowParameter = buildHrReportFormShowParameter(SUB_MAIN_TAB, jumpPage, showType, matchQFilter);
                break;
            case "MobileFormModel":
                // Mobile models always open floating and ignore the showType that came from the
                // open style.
                formShowParameter = buildMobileFormShowParameter(SUB_MAIN_TAB, jumpPage, ShowType.Floating,
                        OperationStatus.VIEW);
                break;
            case "MobileBillFormModel":
                // MobileBillFormModel goes through handleMobFormModel, so jumpPageType "form"
                // gives a mobile form and anything else a filtered mobile list.
                formShowParameter = handleMobFormModel(jumpPageType, jumpPage, ShowType.Floating, matchQFilter);
                break;
            case "MobileListModel":
                MobileListShowParameter mobileListShowParameter = buildMobListShowParameter(SUB_MAIN_TAB,
                        jumpPage, ShowType.Floating, OperationStatus.VIEW);
                extractQFiltersFromMap(matchQFilter, mobileListShowParameter.getListFilterParameter().getQFilters());
                formShowParameter = mobileListShowParameter;
                break;
            default:
                // 处理所有其他情况
                formShowParameter = buildFormShowParameter(SUB_MAIN_TAB, jumpPage, showType, null);
                break;
        }
        return formShowParameter;
    }

    public static void extractQFiltersFromMap(Map<?, Object> sourceMap, Collection<QFilter> targetCollection) {
        // A null target is tolerated and nothing is added, but sourceMap must be non-null.
        // Non-list values, including a lone QFilter, are skipped, as are list items that are not
        // QFilters, so {a: [q1, "x"], b: q2} adds only q1.
        if (targetCollection == null) {
            // 直接返回，不修改目标集合
            return;
        }
        sourceMap.values().stream()
                .filter(value -> value instanceof List)
                .flatMap(list -> ((List<?>) list).stream())
                .filter(item -> item instanceof QFilter)
                .map(item -> (QFilter) item)
                .forEach(targetCollection::add);
    }

    /**
     * 构建HR报表工作台表单显示参数
     *
     * @param targetKey  目标关键字
     * @param jumpPage   跳转页面的标识
     * @param showType   显示类型
     * @param matchQFilter 匹配的查询过滤器
     * @return 返回表单显示参数
     *
     * 本方法旨在根据给定的参数构建一个表单显示参数对象，用于在报表系统中跳转到指定报表的详细信息页面
     */
    public static FormShowParameter buildHrReportFormShowParameter(String targetKey, String jumpPage,
        ShowType showType, Map<String, Object> matchQFilter) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(jumpPage);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        // showType is set as given, without the MainNewTabPage fallback the other builders use; on
        // the createShowParameter path it is always non-null, because getShowType throws instead
        // of returning null.
        showParameter.getOpenStyle().setShowType(showType);
        // 详情页跳转标识
        showParameter.setCustomParam("mark_is_report_jump_view", "true");
        // 设置 reportId 和 reportName
        DynamicObject hrReport = WorkbenchKit.getHrReport(jumpPage);
        // reportId, reportName and the caption are set only when an HR report record is found for
        // jumpPage; otherwise only the jump mark and the filters are passed on.
        if (hrReport != null) {
            showParameter.setCustomParam("reportId", hrReport.getLong("id"));
            String reportName = hrReport.getString("name");
            showParameter.setCustomParam("reportName", reportName);
            showParameter.setCaption(reportName);
        }
        // 设置 reportWhereFilters
        List<QFilter> whereFilters = (List<QFilter>)matchQFilter.get("whereFilters");
        LOG.info("ShowFormUtils.buildHrReportFormShowParameter whereFilters:{}", whereFilters);
        if (!CollectionUtils.isEmpty(whereFilters)) {
            // customParam 设置一体化条件（序列化为字符串）
            List<String> stringWhereFilters = getFilters(whereFilters);
            showParameter.setCustomParam("reportWhereFilters", stringWhereFilters);
        }
        // 设置 rptQFilterInfo（直接存对象，无需反序列化）
        Object rptQFilterInfo = matchQFilter.get("rptQFilterInfo");
        // Unlike the filter lists, this value is neither checked nor serialized, so a null is
        // passed through as well.
        showParameter.setCustomParam("rptQFilterInfo", rptQFilterInfo);
        // 设置 jumpQFilters
        List<QFilter> jumpFilters = (List<QFilter>)matchQFilter.get("jumpQFilters");
        LOG.info("ShowFormUtils.buildHrReportFormShowParameter jumpFilters:{}", jumpFilters);
        if (!CollectionUtils.isEmpty(jumpFilters)) {
            // customParam 设置一体化条件（序列化为字符串）
            List<String> jumpQFilters = getFilters(jumpFilters);
            showParameter.setCustomParam("jumpQFilters", jumpQFilters);
        }
        return showParameter;
    }

    private static List<String> getFilters(List<QFilter> qFilters) {
        // Each QFilter is converted with toSerializedString, keeping the list order.
        return qFilters.stream()
                .map(QFilter::toSerializedString)
                .collect(Collectors.toList());
    }

    public static FormShowParameter handleBaseFormModel(String jumpPageType,
                                                        String jumpPage,
                                                        ShowType showType,
                                                        Map<String, Object> matchQFilter) {
        // 首先根据 jumpPageType 构建表单显示参数
        if (Objects.equals(jumpPageType, "form")) {
            // Same rule as handleMobFormModel: "form" gives a base data detail, and any other type
            // gives a base list filtered by the QFilters in matchQFilter's list values.
            return buildBaseFormShowParameter(SUB_MAIN_TAB, jumpPage, showType, null);
        }
        // 其次 -> List Model
        ListShowParameter listShowParameter = buildListShowParameter(SUB_MAIN_TAB, jumpPage, showType, null);
        extractQFiltersFromMap(matchQFilter, listShowParameter.getListFilterParameter().getQFilters());
        return listShowParameter;
    }

    public static FormShowParameter handleBillFormModel(String jumpPageType,
                                                        String jumpPage,
                                                        ShowType showType,
                                                        Map<String, Object> matchQFilter) {
        // 首先根据 jumpPageType 构建表单显示参数
        if (Objects.equals(jumpPageType, "form")) {
            // For bills, "form" gives a bill detail carrying requestBeforeClose, and other types
            // give a bos_list list filtered the same way.
            return buildBillShowParameter(SUB_MAIN_TAB, jumpPage, showType, null);
        }
        // 其次 -> List Model
        ListShowParameter listShowParameter = buildBillListShowParameter(SUB_MAIN_TAB, jumpPage, showType, null);
        extractQFiltersFromMap(matchQFilter, listShowParameter.getListFilterParameter().getQFilters());
        return listShowParameter;
    }

    public static FormConfig getFormConfig(String jumpPageType, String jumpPage) {
        // Form metadata is used for "form" and list metadata for every other jumpPageType,
        // matching how the handlers choose between detail and list.
        if (Objects.equals(jumpPageType, "form")) {
            return FormMetadataCache.getFormConfig(jumpPage);
        } else {
            return FormMetadataCache.getListFormConfig(jumpPage);
        }
    }

    public static ShowType getShowType(int openStyle) {
        // forValue maps the stored integer to a ShowType; an unmapped code comes back as null and
        // is turned into IllegalArgumentException here.
        ShowType showType = ShowType.forValue(openStyle);
        if (showType == null) {
            throw new IllegalArgumentException("Unsupported ShowType value: " + openStyle);
        }
        return showType;
    }

    public static OpenStyle commModalOpenStyle(String jumpPageType, String formId){
        FormConfig formConfig = getFormConfig(jumpPageType, formId);
        OpenStyle openStyle = new OpenStyle();
        StyleCss styleCss = new StyleCss();
        if (formConfig != null) {
            LocaleString width = formConfig.getWidth();
            LocaleString height = formConfig.getHeight();
            // Each dimension falls back on its own. A config with width "800px" and an empty
            // height gives 800px by 596px, and no config at all gives 960px by 596px.
            styleCss.setHeight(height != null && StringUtils.isNotEmpty(height.getLocaleValue()) ? height.getLocaleValue() : "596px");
            styleCss.setWidth(width != null && StringUtils.isNotEmpty(width.getLocaleValue()) ? width.getLocaleValue() : "960px");
        } else {
            styleCss.setHeight("596px");
            styleCss.setWidth("960px");
        }
        openStyle.setInlineStyleCss(styleCss);
        openStyle.setShowType(ShowType.Modal);
        return openStyle;
    }

    public static FormShowParameter buildBaseFormMobModel(String showType, String formId) {
        if (Objects.equals(showType, "0")) {
            // "0" opens the mobile variant "formId_mob" as a floating form, "1" lists formId
            // itself without the suffix, and other codes return null. The target key is null in
            // every case.
            formId = String.format("%s_mob", formId);
            return buildMobileFormShowParameter(null, formId, ShowType.Floating,null);
        } else if (Objects.equals(showType, "1")) {
            return buildMobListShowParameter(null, formId, ShowType.Floating,null);
        } else {
            return null;
        }
    }

    public static FormShowParameter buildBillFormModel(String showType, String formId) {
        if (Objects.equals(showType, "0")) {
            formId = String.format("%s_mob", formId);
            // The suffix is added here, so buildMobileBillShowParameter receives "x_mob" for the
            // input "x"; buildMobileBillFormModel below passes formId without adding it.
            return buildMobileBillShowParameter(null, formId, ShowType.Floating,null);
        } else if (Objects.equals(showType, "1")) {
            return buildMobListShowParameter(null, formId, ShowType.Floating,null);
        } else {
            return null;
        }
    }

    public static FormShowParameter buildMobileFormModel(String formId) {
        return buildMobileFormShowParameter(null, formId, ShowType.Floating,null);
    }

    public static MobileBillShowParameter buildMobileBillShowParameter(String targetKey, String formId, ShowType showType, OperationStatus status) {
        MobileBillShowParameter showParameter = new MobileBillShowParameter();
        showParameter.setFormId(formId);
        // showType is set without a fallback, so a null show type is passed through unchanged.
        showParameter.getOpenStyle().setShowType(showType);
        if (status != null) {
            showParameter.setStatus(status);
        }
        showParameter.setClientParam("requestBeforeClose", Boolean.TRUE);
        return showParameter;
    }

    public static FormShowParameter buildMobileBillFormModel(String showType, String formId) {
        if (Objects.equals(showType, "0")) {
            // Unlike buildBillFormModel, "0" passes formId unchanged, so the caller must supply
            // the mobile form id itself.
            return buildMobileBillShowParameter(null, formId, ShowType.Floating,null);
        } else if (Objects.equals(showType, "1")) {
            return buildMobListShowParameter(null, formId, ShowType.Floating,null);
        } else {
            return null;
        }
    }
}
