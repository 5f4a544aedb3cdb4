/*
 * Serves the workbench app card. Its config and data requests are answered by
 * MyUsedAppDomainServiceImpl with the app groups and the person's own app groups. showForm opens
 * either an app's own page or the often-used-app picker in a modal. When the picker closes,
 * closedCallBack returns the refreshed often-used apps. When the card is saved, updateWBCard
 * rebuilds the wbappcardinfo entry from the apps flagged as frequently used in the card props.
 * savePersonCommonUseApp saves the person's choice and then answers with the same payload as
 * updateData, so the front end can redraw right away.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.workbench.engine.view.instruct.IBizWbAppControlInstruct;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.bo.CardBO;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.appinfo.service.impl.MyUsedAppDomainServiceImpl;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbCardRepository;
import kd.hrmp.hrobs.business.workbench.engine.view.control.showform.BizWorkBenchShowFormFactory;

import org.apache.commons.collections.MapUtils;

/**
 * 应用组件控制类
 *
 */
public class BizAppControl extends AbstractBizWorkBenchControl implements IBizWbAppControlInstruct {

    private static final Log LOGGER = LogFactory.getLog(BizAppControl.class);
    private static final long serialVersionUID = -4847418027201862289L;

    /**
     * Answers the config request with the full app group info built from the context.
     */
    @Override
    public ResultVO getConfigs(BizWbInstructContext context) {
        Map<String, Object> config = MyUsedAppDomainServiceImpl.getInstance().getAppGroupInfo(context);
        return ResultVO.success(config);
    }

    /**
     * Data refresh returns the app groups of the current person, unlike getConfigs, which returns
     * the general group info.
     */
    @Override
    public ResultVO updateData(BizWbInstructContext context) {
        Map<String, Object> updateDataRes = MyUsedAppDomainServiceImpl.getInstance().getPersonAppGroupInfo(context);
        return ResultVO.success(updateDataRes);
    }

    @Override
    public ResultVO showForm(BizWbInstructContext context) {
        IFormView view = context.getViewNoPlugin();
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        // The f7 flag in the message content chooses which page to open. A missing flag gives
        // null, which matches neither branch here and falls through to the factory and then to
        // super.
        String f7Flag = MapUtils.getString(messageBO.getContent(), "f7");
        if ("showAppInfoPage".equals(f7Flag)) {
            return showAppInfoPage(context);
        }
        // The factory builds a parameter only when f7 is "showAppMorePage": the hrobs_oftenuseapp
        // form, modal, with hasRight set and a close callback so closedCallBack runs afterwards.
        // For any other flag build() is expected to give null.
        FormShowParameter showParameter = BizWorkBenchShowFormFactory.create(messageBO)
                .matchF7Flag("showAppMorePage", () -> new BizWorkBenchShowFormFactory.FormBuilder().setFormId("hrobs_oftenuseapp")
                        .setOpenStyle(openStyle -> openStyle.setShowType(ShowType.Modal))
                        .setParamAttr(parameter -> parameter.setHasRight(true)).enableCloseCallBack(messageBO)).build();

        if (showParameter != null) {
            // The componentId is kept both in the page cache and in the custom params. The opened
            // form gets the card number and the current app and group selection, and this view can
            // still find the card later.
            String cardNumber = MapUtils.getString(content, "componentId");
            view.getPageCache().put("componentId", cardNumber);
            Map<String, Object> custParams = new HashMap<>(16);
            custParams.put("componentId", cardNumber);
            custParams.put("selAppIds", content.get("selAppIds"));
            custParams.put("selAppGroupId", content.get("selAppGroupId"));
            showParameter.setCustomParams(custParams);
            return ResultVO.success(showParameter);
        }
        // Flags not handled here are left to the shared control.
        return super.showForm(context);
    }

    /**
     * The domain service decides how an app opens. A FormShowParameter under "ShowParameter" wins;
     * otherwise the "url" string is returned, which may be null if the map has neither.
     */
    private static ResultVO showAppInfoPage(BizWbInstructContext context) {
        Map<String, Object> resultMap = MyUsedAppDomainServiceImpl.getInstance().getAppInfoReturnType(context);
        FormShowParameter fsp = (FormShowParameter) resultMap.get("ShowParameter");
        if (fsp != null) {
            return ResultVO.success(fsp);
        }
        String url = MapUtils.getString(resultMap, "url");
        return ResultVO.success(url);
    }


    /**
     * 根据标记为常用的应用重建应用明细
     *
     * @param wbCard 组件服务器端数据实体DynamicObject
     * @param card   组件前端上传CardBO
     */
    @Override
    public DynamicObject updateWBCard(DynamicObject wbCard, CardBO card) {
        // The parent's updated card comes first, so the app entry is built on the entity that is
        // returned.
        DynamicObject carousel = super.updateWBCard(wbCard, card);
        // One wbappcardinfo row is appended per frequently used app id, in the order of
        // appcardsSetter.
        DynamicObjectCollection newCardImgEntry = new WbCardRepository().getCardEntry(carousel, "wbappcardinfo");

        List<Long> itemList = getItemList(card);
        if (CollectionUtils.isNotEmpty(itemList)) {
            for (Long appId : itemList) {
                DynamicObject entry = newCardImgEntry.addNew();
                entry.set("wbapp", appId);
            }
        }
        // The entry is written back even when no app is flagged, so the card keeps whatever rows
        // getCardEntry returned.
        carousel.set("wbappcardinfo", newCardImgEntry);
        return carousel;
    }

    @Override
    public ResultVO closedCallBack(BizWbInstructContext context) {
        Map<String, Object> content = context.getMessageBO().getContent();
        String f7 = MapUtils.getString(content, "f7");
        // The "domain" flag is handed to the shared callback. Every other close, including the
        // often-used-app picker, answers with fresh often-used app info.
        if (StringUtils.equals(f7, "domain")) {
            return super.closedCallBack(context);
        } else {
            return ResultVO.success(MyUsedAppDomainServiceImpl.getInstance().getOftenUseAppInfo(context));
        }
    }

    /**
     * Reads props.infoSettingGroup.appcardsSetter and keeps the ids of items marked as frequently
     * used.
     */
    private List<Long> getItemList(CardBO card) {
        List<Long> cardIdLst = new ArrayList<>(16);
        JSONObject propJson = card.getProps();
        JSONObject infoSettingGroupJson = propJson.getJSONObject("infoSettingGroup");
        JSONArray appcardsSetterArr = infoSettingGroupJson.getJSONArray("appcardsSetter");
        for (int index = 0; index < appcardsSetterArr.size(); index++) {
            JSONObject appInfoJSON = appcardsSetterArr.getJSONObject(index);
            Long id = appInfoJSON.getLong("id");
            Object frequentlyUse = appInfoJSON.get("frequentlyUse");
            // String.valueOf lets both a Boolean true and the string "true" pass. Items without an
            // id are dropped, so
            // [{id:5,frequentlyUse:true},{id:6,frequentlyUse:"false"},{frequentlyUse:true}] gives
            // [5].
            if (Boolean.TRUE.toString().equals(String.valueOf(frequentlyUse)) && id != null) {
                cardIdLst.add(id);
            }
        }
        return cardIdLst;
    }

    /**
     * 保存用户常用应用
     */
    public ResultVO savePersonCommonUseApp(BizWbInstructContext context) {

        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        LOGGER.info("savePersonCommonUseApp content: {}", content);
        Map<String, Object> paramsMap = MapUtils.getMap(content, "paramsMap");
        String cardNumber = MapUtils.getString(content, "componentId");
        // The terminal is written into the message content as "1" for mobile and "0" for
        // everything else before the save.
        if (HRStringUtils.equals("mob", messageBO.getTerminal())) {
            content.put("terminal", "1");
        } else {
            content.put("terminal", "0");
        }
        // Any save failure is turned into a failed ResultVO carrying the exception message. In
        // that case the groups are not read again.
        try {
            MyUsedAppDomainServiceImpl.getInstance().savePersonCommonUseApp(paramsMap, cardNumber);
        } catch (Exception ex) {
            return ResultVO.fail(ex.getMessage());
        }
        // After a successful save the card gets the same payload as updateData, so the new
        // selection shows without a second request.
        Map<String, Object> updateDataRes = MyUsedAppDomainServiceImpl.getInstance().getPersonAppGroupInfo(context);
        return ResultVO.success(updateDataRes);
    }
}
