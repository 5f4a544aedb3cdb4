/*
 * Picks and configures the parameters for opening a form or list page from a workbench message,
 * and carries the message's routing data into the close callback and back out. A factory reads the
 * message's f7 flag once in create. Chained matchF7Flag or matchF7Flags calls then supply a
 * Builder only when their flag matches, and build or showForm produce the parameter object from
 * it. FormBuilder and ListFormBuilder wrap a parameter and apply each setter to it in place. The
 * static helpers fill in dialog styles, lookup settings, filters and selected rows. getActionId
 * packs message data into an action id, and getMessageBOByClosedCallBackEvent parses such an id
 * back into a new message.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control.showform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.bo.ActionIdParam;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;

import org.apache.commons.collections.MapUtils;

public class BizWorkBenchShowFormFactory {

    /**
     * Flag read from the message by getF7Flag at creation; every match call compares against it.
     */
    private String f7Flag;
    /**
     * Builder from the last matching call; null when no call matched.
     */
    private Builder builder;

    /**
     * 创建打开页面弹出参数对象工厂
     *
     * @param messageBO 消息对象
     */
    public static BizWorkBenchShowFormFactory create(MessageBO messageBO) {
        BizWorkBenchShowFormFactory factory = new BizWorkBenchShowFormFactory();
        String f7Flag = getF7Flag(messageBO);
        factory.f7Flag = f7Flag;
        return factory;
    }

    /**
     * 匹配f7标志
     *
     * @param f7Flag           f7标志
     * @param builderSupplier 生产者
     */
    public BizWorkBenchShowFormFactory matchF7Flag(String f7Flag, Supplier<Builder> builderSupplier) {
        // A later matching call replaces the builder picked by an earlier one, so when several
        // calls match, the last one wins. The supplier is called only on a match, so builders for
        // other flags are never created.
        if (StringUtils.equals(this.f7Flag, f7Flag)) {
            this.builder = builderSupplier.get();
        }
        return this;
    }

    /**
     * 匹配f7标志
     *
     * @param f7FlagList       f7标志
     * @param builderSupplier 生产者
     */
    public BizWorkBenchShowFormFactory matchF7Flags(List<String> f7FlagList, Supplier<Builder> builderSupplier) {
        // Works like matchF7Flag but accepts any flag in the list, with the same rule that the
        // last match wins.
        if (f7FlagList.contains(this.f7Flag)) {
            this.builder = builderSupplier.get();
        }
        return this;
    }

    public <T> T build() {
        // Null when no match call selected a builder. The cast to T is unchecked, so a wrong
        // target type fails only where the caller uses the result.
        return builder == null ? null : builder.build();
    }

    /**
     * 执行构建方法
     *
     * @param function 构建方法
     */
    public Boolean showForm(Function<FormShowParameter, Boolean> function) {
        // Returns false without calling the function when no builder matched or the builder
        // produced null; otherwise it returns the function's own answer.
        if (builder == null) {
            return false;
        }
        FormShowParameter build = builder.build();
        return build != null && function.apply(build);
    }


    /**
     * Base builder: every setter ignores its argument and returns this, and build returns null, so
     * a plain Builder makes showForm return false. Subclasses override the setters they support,
     * and fluent chains still compile on any builder.
     */
    public static class Builder {
        protected <T> T build() {
            return null;
        }

        public Builder setFormId(String formId) {
            return this;
        }

        public Builder setBillFormId(String billEntityId) {
            return this;
        }

        public Builder setPkId(Object pkId) {
            return this;
        }

        public Builder setOpenStyle(Consumer<OpenStyle> consumer) {
            return this;
        }

        public <T extends FormShowParameter> Builder setParamAttr(Consumer<T> consumer) {
            return this;
        }

        public Builder setCustomParams(Function<Builder, Map<String, Object>> consumer) {
            return this;
        }

        public Builder setCloseCallBack(Function<Builder, CloseCallBack> function) {
            return this;
        }

        public Builder enableCloseCallBack(MessageBO messageBO) {
            return this;
        }

        public CloseCallBack commCloseCallBack(MessageBO messageBO) {
            // The callback names the message's plugin and an action id built from the message.
            // Building that id also rewrites the message's detail entry.
            return new CloseCallBack(messageBO.getPluginName(), getActionId(messageBO));
        }

    }

    public static class FormBuilder extends Builder {

        /**
         * Held as Object so any parameter type can be wrapped. Each setter applies only when the
         * instance has the type it needs and otherwise does nothing.
         */
        private final Object parameter;

        public FormBuilder() {
            this.parameter = new FormShowParameter();
        }

        public FormBuilder(String formId) {
            // Reads the form's metadata to pick the parameter type. A list model gets a
            // ListShowParameter with the form id as bill form id; any other model gets a
            // FormShowParameter created from a map that holds formId.
            FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
            String modelType = formConfig.getModelType();
            if ("list".equals(modelType)) {
                ListShowParameter parameter = new ListShowParameter();
                parameter.setBillFormId(formId);
                this.parameter = parameter;
            } else {
                Map<String, Object> para = new HashMap<>(2);
                para.put("formId", formId);
                this.parameter = FormShowParameter.createFormShowParameter(para);
            }
        }

        public FormBuilder(Object parameter) {
            this.parameter = parameter;
        }

        @Override
        public Builder setFormId(String formId) {
            if (parameter instanceof FormShowParameter) {
                ((FormShowParameter) this.parameter).setFormId(formId);
            }
            return this;
        }

        @Override
        public Builder setPkId(Object pkId) {
            // Only BaseShowParameter carries a primary key; for other parameter types the id is
            // dropped.
            if (parameter instanceof BaseShowParameter) {
                ((BaseShowParameter) this.parameter).setPkId(pkId);
            }
            return this;
        }

        @Override
        public Builder setOpenStyle(Consumer<OpenStyle> consumer) {
            if (parameter instanceof FormShowParameter) {
                consumer.accept(((FormShowParameter) this.parameter).getOpenStyle());
            }
            return this;
        }

        @Override
        public <T extends FormShowParameter> Builder setParamAttr(Consumer<T> consumer) {
            // Unchecked cast: a consumer typed for a subtype that the wrapped parameter is not
            // fails with ClassCastException on accept.
            consumer.accept((T) this.parameter);
            return this;
        }

        @Override
        public Builder setCustomParams(Function<Builder, Map<String, Object>> function) {
            // The function receives this builder and runs even when the wrapped object is not a
            // FormShowParameter, in which case its map is discarded.
            Map<String, Object> custParams = function.apply(this);
            if (parameter instanceof FormShowParameter) {
                ((FormShowParameter) this.parameter).setCustomParams(custParams);
            }
            return this;
        }

        @Override
        public Builder setCloseCallBack(Function<Builder, CloseCallBack> function) {
            // Same rule as setCustomParams: the callback is computed in every case but stored only
            // on a FormShowParameter.
            CloseCallBack closeCallBack = function.apply(this);
            if (parameter instanceof FormShowParameter) {
                ((FormShowParameter) this.parameter).setCloseCallBack(closeCallBack);
            }
            return this;
        }

        public Builder enableCloseCallBack(MessageBO messageBO) {
            CloseCallBack closeCallBack = commCloseCallBack(messageBO);
            if (parameter instanceof FormShowParameter) {
                ((FormShowParameter) this.parameter).setCloseCallBack(closeCallBack);
            }
            return this;
        }

        @Override
        protected <T> T build() {
            return (T) this.parameter;
        }
    }

    public static class ListFormBuilder extends Builder {
        /**
         * Always a ListShowParameter or its mobile subclass, so the setters apply without type
         * checks.
         */
        private final ListShowParameter parameter;

        public ListFormBuilder() {
            this.parameter = new ListShowParameter();
            // With no terminal given, the desktop list form bos_listf7 is used.
            this.parameter.setFormId("bos_listf7");
        }

        public ListFormBuilder(String terminal) {
            // The terminal value mob selects a MobileListShowParameter on bos_moblisttabf7. Any
            // other value, including null, selects the desktop list on bos_listf7.
            if ("mob".equals(terminal)) {
                this.parameter = new MobileListShowParameter();
                this.parameter.setFormId("bos_moblisttabf7");
            } else {
                this.parameter = new ListShowParameter();
                this.parameter.setFormId("bos_listf7");
            }
        }

        /**
         * Wraps a caller-supplied parameter as it is, leaving its form id unchanged.
         */
        public ListFormBuilder(ListShowParameter parameter) {
            this.parameter = parameter;
        }

        @Override
        public Builder setFormId(String formId) {
            this.parameter.setFormId(formId);
            return this;
        }

        @Override
        public Builder setBillFormId(String billEntityId) {
            this.parameter.setBillFormId(billEntityId);
            return this;
        }

        @Override
        public Builder setOpenStyle(Consumer<OpenStyle> consumer) {
            consumer.accept(this.parameter.getOpenStyle());
            return this;
        }

        @Override
        public <T extends FormShowParameter> Builder setParamAttr(Consumer<T> consumer) {
            consumer.accept((T) parameter);
            return this;
        }

        @Override
        public Builder setCustomParams(Function<Builder, Map<String, Object>> function) {
            Map<String, Object> custParams = function.apply(this);
            this.parameter.setCustomParams(custParams);
            return this;
        }

        @Override
        public Builder setCloseCallBack(Function<Builder, CloseCallBack> function) {
            CloseCallBack closeCallBack = function.apply(this);
            this.parameter.setCloseCallBack(closeCallBack);
            return this;
        }

        @Override
        public Builder enableCloseCallBack(MessageBO messageBO) {
            CloseCallBack closeCallBack = commCloseCallBack(messageBO);
            this.parameter.setCloseCallBack(closeCallBack);
            return this;
        }

        @Override
        protected <T> T build() {
            return (T) this.parameter;
        }
    }


    /**
     * Prefers the f7 entry. When that is missing or empty, modifyType is used instead, and the
     * result is null if both are absent.
     */
    public static String getF7Flag(MessageBO messageBO) {
        Map<String, Object> content = messageBO.getContent();
        String f7Flag = MapUtils.getString(content, "f7");
        if (StringUtils.isEmpty(f7Flag)) {
            f7Flag = MapUtils.getString(content, "modifyType");
        }
        return f7Flag;
    }

    public static String getSource(MessageBO messageBO) {
        Map<String, Object> content = messageBO.getContent();
        return MapUtils.getString(content, "source");
    }

    public static void commDialogParameterWithExtParam(OpenStyle openStyle, String terminal) {
        // The mob terminal gets a floating page with no size set; other terminals get the standard
        // modal.
        if (HRStringUtils.equals("mob", terminal)) {
            openStyle.setShowType(ShowType.Floating);
        } else {
            commDialogParameter(openStyle);
        }
    }

    public static void commDialogParameter(OpenStyle openStyle) {
        // Fixed modal 960 wide by 580 high, with sizes given as strings.
        StyleCss styleCss = new StyleCss();
        styleCss.setHeight("580");
        styleCss.setWidth("960");
        openStyle.setInlineStyleCss(styleCss);
        openStyle.setShowType(ShowType.Modal);
    }

    /**
     * Single-select lookup with rights applied, no title and no org isolation.
     * commF7ParameterWithExtParam sets the same flags but takes multiSelect from its argument.
     */
    public static void commF7Parameter(ListShowParameter parameter) {
        parameter.setLookUp(true);
        parameter.setMultiSelect(false);
        parameter.setHasRight(true);
        parameter.setShowTitle(false);
        parameter.setIsolationOrg(false);
    }

    public static void commF7ParameterWithExtParam(ListShowParameter parameter, boolean multiSelect) {
        parameter.setLookUp(true);
        parameter.setMultiSelect(multiSelect);
        parameter.setHasRight(true);
        parameter.setShowTitle(false);
        parameter.setIsolationOrg(false);
    }

    public static void setListFilterParameter(ListShowParameter parameter, QFilter qFilter) {
        // A null filter is skipped; a non-null one is appended to the filters already on the list.
        if (null != qFilter) {
            parameter.getListFilterParameter().getQFilters().add(qFilter);
        }
    }

    public static void setListPermOrgFilterParameter(ListShowParameter parameter, QFilter qFilter, BizWbInstructContext context) {
        if (null != qFilter) {
            parameter.getListFilterParameter().getQFilters().add(qFilter);
        }
    }

    public static void setSelectedListData(ListShowParameter parameter, MessageBO messageBO) {
        List<Object> selectedData = getSelectedData(messageBO);
        // A null or empty selection leaves the current selected rows untouched.
        if (selectedData != null && !selectedData.isEmpty()) {
            parameter.setSelectedRows(selectedData.toArray());
        }
    }

    public static void setOrgTypeView(ListShowParameter parameter, MessageBO messageBO) {
        Map<String, Object> content = messageBO.getContent();
        String linkSrc = MapUtils.getString(content, "linkSrc");
        String orgViewType = MapUtils.getString(content, "orgViewType");
        // Applies only when linkSrc is bos_org, and then both custom params receive the same
        // orgViewType value.
        if ("bos_org".equals(linkSrc)) {
            parameter.setCustomParam("orgFuncId", orgViewType);
            parameter.setCustomParam("orgViewSchemeNumber", orgViewType);
        }
    }

    public static List<Object> getSelectedData(MessageBO messageBO) {
        Map<String, Object> content = messageBO.getContent();
        // defaultSelectedVal must be a JSONArray, or the cast throws ClassCastException.
        if (!content.isEmpty() && content.get("defaultSelectedVal") != null) {
            JSONArray selectedVal = (JSONArray) content.get("defaultSelectedVal");
            String f7Flag = MapUtils.getString(content, "f7");
            if (!selectedVal.isEmpty()) {
                // Keeps JSONObject elements that have a non-empty id. Ids become Long unless the
                // f7 flag is permission or entity, or the id is not numeric. With any other f7 and
                // [{id:"12"},{id:"ab"},{name:"x"}] the result is [12L, "ab"]; with f7 permission
                // it is ["12", "ab"].
                return selectedVal.stream().filter(obj -> obj instanceof JSONObject).map(obj -> ((JSONObject) obj)).map(jsonObj -> jsonObj.getString("id")).filter(StringUtils::isNotEmpty).map(id -> {
                    if (Lists.newArrayList("permission", "entity").contains(f7Flag)) {
                        return id;
                    }
                    try {
                        return Long.parseLong(id);
                    } catch (NumberFormatException e) {
                        return id;
                    }
                }).filter(Objects::nonNull).collect(Collectors.toList());
            }
        }
        // Null when the key is absent or the array is empty. A non-empty array whose elements all
        // drop out yields an empty list instead.
        return null;
    }

    public static ActionIdParam buildActionIdParam(MessageBO messageBO) {
        String msgType = messageBO.getMsgType();
        String f7Flag = getF7Flag(messageBO);
        Map<String, Object> content = messageBO.getContent();
        // Gathers the message type, f7 flag and unique key, plus the content's componentName,
        // pageType and terminal, into the id parameter.
        ActionIdParam param = ActionIdParam.builder().msgType(msgType).f7Flag(f7Flag).uniqueKey(messageBO.getUniqueKey()).componentName(MapUtils.getString(content, "componentName")).pageType(MapUtils.getString(content, "pageType")).terminal(MapUtils.getString(content, "terminal"));
        param.getComponentName();
        // A missing detail defaults to "false", and the content entry is overwritten with its
        // Boolean form. Calling this or getActionId therefore changes the message: a string "TRUE"
        // becomes Boolean.TRUE, and "yes" becomes Boolean.FALSE.
        String metricsDetail = MapUtils.getString(content, "detail", "false");
        content.put("detail", Boolean.valueOf(metricsDetail));
        param.detail(metricsDetail);
        return param;
    }

    /**
     * 构建actionId
     *
     * @param messageBO 消息对象
     */
    public static String getActionId(MessageBO messageBO) {
        return buildActionIdParam(messageBO).toActionId();
    }

    /**
     * 将弹出页面关闭事件参数，解析转换为消息
     *
     * @param closedCallBackEventMap CloseCallBackEventMap
     * @return MessageBO
     */
    public static MessageBO getMessageBOByClosedCallBackEvent(Map<String, Object> closedCallBackEventMap) {
        // The close event supplies the actionId string and the page's returnData; the string is
        // parsed back by ActionIdParam.fromActionId.
        String actionIdStr = MapUtils.getString(closedCallBackEventMap, "actionId");
        Object returnData = closedCallBackEventMap.get("returnData");

        MessageBO messageBO = new MessageBO();
        ActionIdParam param = ActionIdParam.fromActionId(actionIdStr);
        // The rebuilt content restores f7, componentName, terminal and detail from the parsed id.
        // It also adds sourceMsgType for the earlier message type, the parsed parameter itself and
        // the returned data.
        Map<String, Object> content = new HashMap<>(16);
        content.put("f7", param.getF7Flag());
        content.put("sourceMsgType", param.getMsgType());
        content.put("componentName", param.getComponentName());
        content.put("terminal", param.getTerminal());
        content.put("actionIdParam", param);
        content.put("returnData", returnData);
        content.put("detail", param.isDetail());

        // linkSrc is restored only for the sourceRefDefaultValue flag, and only when the parsed id
        // carries one.
        if ("sourceRefDefaultValue".equals(param.getF7Flag()) && param.getLinkSrc() != null) {
            content.put("linkSrc", param.getLinkSrc());
        }
        // The new message always has type closedCallBack, and its unique key is the one carried in
        // the action id.
        messageBO.setMsgType("closedCallBack");
        messageBO.setContent(content);
        messageBO.setUniqueKey(param.getUniqueKey());
        return messageBO;
    }
}
