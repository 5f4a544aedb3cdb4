/*
 * Drives a custom-page card that shows another form inside an iframe. showForm opens a tree list
 * F7 over entity objects, limited to the form numbers that getIFrameInheritIds finds for the
 * terminal. updateData runs the parent's update first, then stores the message's filter parameters
 * in the page cache and returns the iframe URL. The cache entry and the URL share the message's
 * unique key, so the embedded page can look up the parameters with the key it is given.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.view.control.showform.BizWorkBenchShowFormFactory;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * @description: 自定义页面控制器
 */
public class BizIFrameControl extends AbstractBizWorkBenchControl {
    private static final Log LOG = LogFactory.getLog(BizIFrameControl.class);

    private static final long serialVersionUID = -6416966725388737249L;

    /**
     * 资源库卡片模板
     */
    private static final String BOS_CARD_TEMPLATE_NEW_ID = "/910EZ6ZX680";

    /**
     * 移动端卡片自定义模板ID
     */
    private static final String HROBS_MOB_WBCARD_TEMPLATE_ID = "5J55AH2BM7=P";

    /**
     * 显示选择自定义iframe单据的弹窗
     *
     * @param context 平台操作上下文
     * @return ResultVO 结果VO
     */
    @Override
    public ResultVO showForm(BizWbInstructContext context) {
        MessageBO iFrameMessageBO = context.getMessageBO();
        Map<String, Object> content = iFrameMessageBO.getContent();
        // When content has no "terminal", "pc" is used. Unlike buildIFrameSrcUrl, this reads the
        // terminal from content rather than from messageBO.getTerminal().
        String terminal = MapUtils.getString(content, "terminal", "pc");
        // The metadata query runs before the factory checks the F7 flag, so it runs even when no
        // dialog is built.
        List<String> inheritIds = getIFrameInheritIds(terminal);
        FormShowParameter showParameter = BizWorkBenchShowFormFactory.create(iFrameMessageBO)
            // 匹配F7标识
            .matchF7Flag("entity", () -> {
                return new BizWorkBenchShowFormFactory.ListFormBuilder()
                    .setFormId("bos_treelistf7")
                    .setBillFormId("bos_entityobject")
                    // 弹出窗口的模式
                    .setOpenStyle(BizWorkBenchShowFormFactory::commDialogParameter)
                    // 多选单选设置
                    .setParamAttr(BizWorkBenchShowFormFactory::commF7Parameter)
                    // 默认选择弹窗的值
                    .setParamAttr(formShowParameter -> BizWorkBenchShowFormFactory.setSelectedListData((ListShowParameter) formShowParameter, iFrameMessageBO))
                    // 数据过滤
                    .setParamAttr(formShowParameter -> BizWorkBenchShowFormFactory.setListFilterParameter((ListShowParameter) formShowParameter, new QFilter("number", "in", inheritIds)))
                    // 设置弹窗关闭回调
                    .enableCloseCallBack(iFrameMessageBO);
            }).build();

        if (showParameter != null) {
            return ResultVO.success(showParameter);
        }
        return super.showForm(context);
    }

    /**
     * 取自定义页面继承ID
     *
     * @param terminal 终端
     * @return {@link List }<{@link String }>
     */
    public List<String> getIFrameInheritIds(String terminal) {
        // "1=1" is a neutral base that the terminal-specific conditions are chained onto with and.
        QFilter qFilter = QFilter.of("1=1");
        // The comparison ignores case, so "MOB" also picks the mobile template; any other value,
        // including null, takes the PC branch.
        if ("mob".equalsIgnoreCase(terminal)) {
            qFilter.and("inheritpath", "match", HROBS_MOB_WBCARD_TEMPLATE_ID);
            // The mobile template's own number is excluded, so only forms whose inherit path
            // matches it remain; the PC branch excludes its two template numbers the same way.
            qFilter.and("number", "not in", Collections.singletonList("hrobs_mob_wbcard_template"));
        } else {
            qFilter.and("inheritpath", "match", BOS_CARD_TEMPLATE_NEW_ID);
            qFilter.and("number", "not in", Arrays.asList("hbp_wbcard_template", "hrobs_wbcard_template"));
        }
        DynamicObjectCollection collection = QueryServiceHelper.query("bos_formmeta", "name,number", new QFilter[]{qFilter});
        // Returns only the form numbers, with an empty list when nothing matches; showForm uses
        // this list as the "number in" filter of the F7.
        return collection.stream().map(dym -> dym.getString("number")).collect(Collectors.toList());
    }

    /**
     * 缓存筛选参数并返回iframe的src地址
     *
     * @param context BizWbInstructContext
     * @return ResultVO 结果VO
     */
    @Override
    public ResultVO updateData(BizWbInstructContext context) {
        // The parent update runs first; its result is dropped and a new ResultVO is returned
        // instead.
        super.updateData(context);
        ResultVO resultVO = new ResultVO();
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();

        //1.缓存筛选参数
        cacheFilterParams(context);

        //2.构造iframe的src参数地址
        Map<String, String> dataResult = buildIFrameSrcUrl(messageBO, content);
        resultVO.setData(dataResult);
        return resultVO;
    }

    /**
     * 缓存查询筛选参数：cache_key为参数统一key，内容为筛选参数Json信息。
     *
     * @param context 平台操作上下文
     */
    private void cacheFilterParams(BizWbInstructContext context) {
        IFormView formView = context.getViewNoPlugin();
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        // This unique key is also written into the iframe URL as cacheKey, which is how the page
        // cache entry and the URL are tied together.
        String cacheKey = messageBO.getUniqueKey();
        Map<String, Object> result = new HashMap<>(16);
        Object params = content.get("params");
        // When params is empty, "{}" is still cached, which overwrites any earlier entry under the
        // same key.
        if (ObjectUtils.isNotEmpty(params)) {
            //缓存查询参数
            List<DataConfigParamsVO> paramsBOS = JSONObject.parseArray(JSON.toJSONString(params), DataConfigParamsVO.class);
            for (DataConfigParamsVO paramsBO : paramsBOS) {
                // Entries are keyed by parameter name, so if a name repeats, the later entry's
                // selected value replaces the earlier one.
                result.put(paramsBO.getParamName(), paramsBO.getSelectedValue());
            }
        }
        formView.getPageCache().put(cacheKey, JSONObject.toJSONString(result));
    }

    /**
     * 构建iframe的src参数地址
     *
     * @param messageBO BO
     * @param content   操作内容
     * @return {@link Map}<{@link String}, {@link String}>
     */
    private Map<String, String> buildIFrameSrcUrl(MessageBO messageBO, Map<String, Object> content) {
        String terminal = messageBO.getTerminal();
        StringBuilder builder = new StringBuilder();
        // The URL starts from the domain context URL. With context C, linkSrc X and key K, mobile
        // gives C/mobile.html?form=X&cacheKey=K&time=T, and PC gives
        // C?formId=X&showTrayMenu=false&custom_hide_scene=task&cacheKey=K&time=T.
        builder.append(UrlService.getDomainContextUrl());
        if ("mob".equalsIgnoreCase(terminal)) {
            builder.append("/mobile.html")
                .append("?form=")
                .append(content.get("linkSrc"));
        } else {
            builder.append("?formId=")
                .append(content.get("linkSrc"))
                .append("&showTrayMenu=false")
                .append("&custom_hide_scene=task");
        }
        // The first parameter is added in each branch with "?", so the shared tail can always
        // start with "&".
        builder.append("&cacheKey=")
            .append(messageBO.getUniqueKey())
            .append("&time=")
            .append(System.currentTimeMillis());
        Map<String, String> dataResult = Maps.newHashMapWithExpectedSize(1);
        dataResult.put("linkSrc", builder.toString());
        return dataResult;
    }
}
