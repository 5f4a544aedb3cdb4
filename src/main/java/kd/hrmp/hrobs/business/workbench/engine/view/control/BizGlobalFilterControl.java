/*
 * Builds the global filter card's two settings: the dialog for picking a filter value, and the
 * list of filter types that can be offered. showForm reads "multiSelect" and "linkSrc" from the
 * message content and asks the show-form factory for a list F7 tied to the "sourceRefDefaultValue"
 * flag. That F7 gets the selection mode, a status filter and a permission filter, the current
 * selection, the org view and a close callback. When no parameter is built, the parent handles the
 * call. getConfigs turns every queried global filter type into a filter parameter and converts the
 * list into config VOs.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFilterParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.WbFieldType;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.repository.WbFieldTypeRepository;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbPermissionHelper;
import kd.hrmp.hrobs.business.workbench.engine.view.control.showform.BizWorkBenchShowFormFactory;

import org.apache.commons.collections.MapUtils;

/**
 * @description: 卡片筛选器tab
 */
public class BizGlobalFilterControl extends AbstractBizWorkBenchControl {

    private static final long serialVersionUID = -6244073669327832502L;


    /**
     * 全局过滤器的选择弹窗，这里可以设置组织单选多选
     *
     * @param context 平台操作上下文
     * @return ResultVO 结果VO
     */
    @Override
    public ResultVO showForm(BizWbInstructContext context) {
        MessageBO globalFilterMessageBO = context.getMessageBO();
        Map<String, Object> content = globalFilterMessageBO.getContent();
        // 多选单选
        if (content.containsKey("multiSelect")) {
            // 默认选择弹窗的值
            this.cacheDefaultSelectedVal(context, MapUtils.getBooleanValue(content, "multiSelect"));
        }
        // linkSrc drives the F7 form choice, the bill form listed, the status filter and the close
        // action id, so the same value must reach all of them.
        String linkSrc = MapUtils.getString(content, "linkSrc");
        FormShowParameter showParameter = BizWorkBenchShowFormFactory.create(globalFilterMessageBO)
            // 匹配F7标识
            .matchF7Flag("sourceRefDefaultValue", () -> {
                return new BizWorkBenchShowFormFactory.ListFormBuilder(globalFilterMessageBO.getTerminal())
                    .setFormId(HRStringUtils.equals("mob", globalFilterMessageBO.getTerminal())?"bos_moblisttabf7":HRStringUtils.equals("bos_org",linkSrc)?"bos_orgtreelistf7":"bos_listf7")
                    .setBillFormId(linkSrc)
                    .setOpenStyle(openStyle -> BizWorkBenchShowFormFactory.commDialogParameterWithExtParam(openStyle, globalFilterMessageBO.getTerminal()))
                    // 多选单选设置
                    .setParamAttr(formShowParameter -> BizWorkBenchShowFormFactory.commF7ParameterWithExtParam((ListShowParameter) formShowParameter, MapUtils.getBooleanValue(content, "multiSelect")))
                    // 数据过滤
                    .setParamAttr(formShowParameter -> BizWorkBenchShowFormFactory.setListFilterParameter((ListShowParameter) formShowParameter, WbPermissionHelper.getStatusFilter(linkSrc)))
                    // 数据权限过滤
                    .setParamAttr(formShowParameter -> BizWorkBenchShowFormFactory.setListPermOrgFilterParameter((ListShowParameter) formShowParameter, WbPermissionHelper.getPermFilters(context), context))
                    .setParamAttr(formShowParameter -> BizWorkBenchShowFormFactory.setSelectedListData((ListShowParameter) formShowParameter, globalFilterMessageBO))
                    .setParamAttr(formShowParameter -> BizWorkBenchShowFormFactory.setOrgTypeView((ListShowParameter) formShowParameter, globalFilterMessageBO))
                    .setCloseCallBack(builder -> {
                        // Here multiSelect is read as a string, not a boolean, so the raw content
                        // value is encoded into the action id together with linkSrc. This lets the
                        // callback tell which selection mode and source the closed dialog used.
                        String multiSelect = MapUtils.getString(content, "multiSelect");
                        String actionId = BizWorkBenchShowFormFactory.buildActionIdParam(globalFilterMessageBO)
                            .multiSelect(multiSelect)
                            .linkSrc(linkSrc)
                            .toActionId();
                        return new CloseCallBack(globalFilterMessageBO.getPluginName(), actionId);
                    });
            }).build();
        // A null parameter means the factory built no dialog for this message, so the parent's
        // showForm decides the result.
        if (showParameter != null) {
            return ResultVO.success(showParameter);
        }
        return super.showForm(context);
    }

    @Override
    public ResultVO getConfigs(BizWbInstructContext context) {
        WbFieldTypeRepository repository = new WbFieldTypeRepository();
        DynamicObject[] globalFilterType =repository.queryGlobalFilterType();
        // The list is presized to the number of queried types, since exactly one parameter is
        // added per type.
        List<CardDataSetFilterParam> cardDataSetFilterParamList = new ArrayList<>(globalFilterType.length);
        for (DynamicObject type : globalFilterType) {
            WbFieldType wbFieldType = WbFieldType.dynTransfer(type);
            CardDataSetFilterParam cardDataSetFilterParam = new CardDataSetFilterParam(wbFieldType.getNumber(),wbFieldType.getName(),WbFieldType.dynTransfer(type));
            cardDataSetFilterParam.setParamShowName(wbFieldType.getName());
            // Only the type numbered "org" is bound to "bos_org", the same value showForm checks
            // on linkSrc to open the org tree F7.
            if ("org".equals(wbFieldType.getNumber())){
                cardDataSetFilterParam.setParamBDField("bos_org");
            }
            // No setter follows, so the flag is kept only if getOther returns the parameter's own
            // map.
            Map<String, Object> other = cardDataSetFilterParam.getOther();
            other.put("isGlobalFilterType", true);
            cardDataSetFilterParamList.add(cardDataSetFilterParam);
        }
        List<DataConfigParamsVO> transfer = DataConfigParamsVO.transfer(cardDataSetFilterParamList);
        return ResultVO.success(transfer);
    }

}
