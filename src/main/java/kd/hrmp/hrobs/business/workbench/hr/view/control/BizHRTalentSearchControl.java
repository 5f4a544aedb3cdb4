/*
 * Backs the workbench talent search card by forwarding each request to the ITalentSearchService of
 * tdc/tdcs through DispatchServiceHelper and translating its map replies. getConfigs first calls
 * initSearch with the app number resolved from the page's permission app. It then uses the sceneId
 * from that reply to fetch history records, so the two calls must run in that order. updateData
 * routes later card messages by instructType to the history, annotation and search helpers. Each
 * reply is read as a map with "success", "msg" and "data" keys, which isSuccess and fail inspect
 * for every call.
 */
package kd.hrmp.hrobs.business.workbench.hr.view.control;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchKeyLogicEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchTargetTypeEnum;
import kd.hr.hbp.common.model.smartsearch.scene.SearchRangFieldBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchRangeBo;
import kd.hr.hbp.common.workbench.engine.bo.PageInfoBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbPermissionHelper;
import kd.hrmp.hrobs.business.workbench.engine.view.control.AbstractBizWorkBenchControl;

import org.apache.commons.collections.MapUtils;

public class BizHRTalentSearchControl extends AbstractBizWorkBenchControl {

    private static final Log LOG = LogFactory.getLog(BizHRTalentSearchControl.class);
    private static final long serialVersionUID = 3144198617150122233L;

    @Override
    public ResultVO getConfigs(BizWbInstructContext context) {
        // 构造获取initSearch参数
        Map<String, Object> paramMap = new HashMap<>(1);
        // The app number comes from the page's permission app for tdcs_talentsearch. search later
        // uses the same lookup for its appNum parameter.
        String appNumber = getCheckRightAppNumber(context);
        paramMap.put("appNumber", appNumber);
        Map<String, Object> initSearchResp = (Map<String, Object>) DispatchServiceHelper.invokeBizService("tdc", "tdcs",
            "ITalentSearchService", "initSearch",new Object[]{paramMap});
        if (!isSuccess(initSearchResp)) {
            return fail(initSearchResp);
        }
        // This data map carries the sceneId needed for the history request below, and
        // convertInitSearchMap later flattens it.
        Map<String, Object> initSearchMap = (Map<String, Object>) initSearchResp.get("data");
        // 构造获取历史记录参数
        String sceneId = MapUtils.getString(initSearchMap, "sceneId");
        Map<String, Object> hisRecordsMap = new HashMap<>(1);
        hisRecordsMap.put("sceneId", sceneId);
        Map<String, Object> hisRecordsResp = (Map<String, Object>) DispatchServiceHelper.invokeBizService("tdc", "tdcs",
                "ITalentSearchService", "getHisRecords", new Object[]{hisRecordsMap});
        if (!isSuccess(hisRecordsResp)) {
            return fail(hisRecordsResp);
        }
        // The card receives both parts together: the converted init data under initSearch and the
        // unconverted history list under hisRecords.
        List<Map<String, Object>> hisRecordsResMapList = (List<Map<String, Object>>) hisRecordsResp.get("data");
        Map<String, Object> resultMap = new HashMap<>(2);
        resultMap.put("initSearch",convertInitSearchMap(initSearchMap));
        resultMap.put("hisRecords",hisRecordsResMapList);
        return ResultVO.success(resultMap);
    }

    /**
     * Looks up the permission app id of the talent search entity for the current page and maps it
     * to an app number. The apply app, app id and app number are all logged so the resolution can
     * be traced.
     */
    private String getCheckRightAppNumber(BizWbInstructContext context) {
        PageInfoBO pageInfoBO = context.getPageInfoBO();
        String checkPermAppId = WbPermissionHelper.getCheckPermAppId(pageInfoBO, "tdcs_talentsearch");
        String appNumber = BizAppServiceHelp.getAppNumByAppId(checkPermAppId);
        LOG.info("BizHRTalentSearchControl#getConfigs,getApplyApp:{}, checkPermAppId: {}, checkAppNumber:{},"
                , pageInfoBO.getApplyApp(), checkPermAppId, appNumber);
        return appNumber;
    }

    /**
     * <p>将单纯json解析的map转一层成标准的结构map
     * <p>内部对象使用枚举对象，直接用枚举对象对外输出有问题
     */
    private Map<String, Object> convertInitSearchMap(Map<String, Object> initSearchMap) {
        // Starts from a shallow copy of the reply, so keys that need no conversion pass through
        // unchanged and only the entries handled below are replaced.
        Map<String, Object> resultMap = new HashMap<>(initSearchMap);
        // 默认的搜索范围
        Object defCategory = initSearchMap.get("defCategory");
        // The instanceof checks leave the entry as copied when the value is absent or not an enum,
        // so a null defCategory stays null.
        if (defCategory instanceof SearchCategoryEnum){
            resultMap.put("defCategory", ((SearchCategoryEnum)defCategory).getValue());
        }
        // 默认关键词连接方式
        Object defSearchKeyLogic = initSearchMap.get("defSearchKeyLogic");
        if (defSearchKeyLogic instanceof SearchKeyLogicEnum){
            resultMap.put("defSearchKeyLogic", ((SearchKeyLogicEnum)defSearchKeyLogic).getValue());
        }
        // 授权范围列表
        List<SearchRangeBo> searchRangeList = (List<SearchRangeBo>) initSearchMap.get("searchRangeList");
        List<Map<String, Object>> searchRangeListMap = new ArrayList<>(searchRangeList.size());
        for (SearchRangeBo searchRangeBo : searchRangeList) {
            Map<String, Object> searchRangMap = JSONObject.parseObject(JSONObject.toJSONString(searchRangeBo),
                    new TypeReference<Map<String, Object>>() {
                    }, new Feature[0]);
            // primaryKey is stored as its string form, so the card receives text rather than a
            // number; a key of 1234 goes out as "1234".
            searchRangMap.put("primaryKey", String.valueOf(searchRangeBo.getPrimaryKey()));
            SearchTargetTypeEnum searchTargetType = searchRangeBo.getSearchTargetType();
            // The target type enum is replaced by its value, in the same way as the top-level
            // enums.
            searchRangMap.put("searchTargetType", searchTargetType.getValue());
            // 授权指定字段列表
            List<SearchRangFieldBo> searchRangFieldList = searchRangeBo.getSearchRangFieldList();
            List<Map<String, Object>> searchRangFieldListMap = new ArrayList<>(searchRangeList.size());
            for (SearchRangFieldBo searchRangFieldBo : searchRangFieldList) {
                Map<String, Object> searchRangFieldMap = JSONObject.parseObject(JSONObject.toJSONString(searchRangFieldBo),
                        new TypeReference<Map<String, Object>>() {
                        }, new Feature[0]);
                // Each field map likewise swaps its search mode enum for that enum's value before
                // being added to the range's field list.
                searchRangFieldMap.put("searchMode", searchRangFieldBo.getSearchMode().getValue());
                searchRangFieldListMap.add(searchRangFieldMap);
            }
            searchRangMap.put("searchRangFieldList", searchRangFieldListMap);
            searchRangeListMap.add(searchRangMap);
        }
        // The converted list replaces the original list of range objects in the copied map.
        resultMap.put("searchRangeList", searchRangeListMap);
        return resultMap;
    }

    @Override
    public ResultVO updateData(BizWbInstructContext context) {
        Map<String, Object> content = context.getMessageBO().getContent();
        // Dispatches on the instructType sent by the card. Any type not listed yields
        // ResultVO.returnNull() rather than an error.
        String instructType = MapUtils.getString(content, "instructType");
        switch (instructType) {
            case ("searchAnnotation"):{
                return searchAnnotation(context);
            }
            case ("getHisRecords"):{
                return getHisRecords(context);
            }
            case ("deleteHisRecord"):{
                return deleteHisRecord(context);
            }
            case ("clearHisRecords"):{
                return clearHisRecords(context);
            }
            case ("search"):{
                return search(context);
            }
            default: {
                return ResultVO.returnNull();
            }
        }
    }

    /**
     * The card's requestParam is passed to the service as it is, without the sceneId lookup that
     * getConfigs performs, and only the reply's data list is returned.
     */
    private ResultVO getHisRecords(BizWbInstructContext context) {
        Map<String, Object> content = context.getMessageBO().getContent();
        Map<String, Object> requestParam = (Map)content.get("requestParam");
        Map<String, Object> hisRecordsResp = (Map<String, Object>) DispatchServiceHelper.invokeBizService("tdc", "tdcs",
                "ITalentSearchService", "getHisRecords", new Object[]{requestParam});
        if (!isSuccess(hisRecordsResp)) {
            return fail(hisRecordsResp);
        }
        List<Map<String, Object>> hisRecordsResMapList = (List<Map<String, Object>>) hisRecordsResp.get("data");
        return ResultVO.success(hisRecordsResMapList);
    }

    /**
     * Same pass-through shape as getHisRecords, applied to the searchAnnotation call.
     */
    private ResultVO searchAnnotation(BizWbInstructContext context) {
        Map<String, Object> content = context.getMessageBO().getContent();
        Map<String, Object> requestParam = (Map)content.get("requestParam");
        Map<String, Object> searchAnnotationResp = (Map<String, Object>) DispatchServiceHelper.invokeBizService("tdc", "tdcs",
                "ITalentSearchService", "searchAnnotation", new Object[]{requestParam});
        if (!isSuccess(searchAnnotationResp)) {
            return fail(searchAnnotationResp);
        }
        List<Map<String, Object>> searchAnnotationDataList = (List<Map<String, Object>>) searchAnnotationResp.get("data");
        return ResultVO.success(searchAnnotationDataList);
    }

    /**
     * The service reply is checked, and a failed reply is returned as a failure carrying its msg.
     */
    private ResultVO deleteHisRecord(BizWbInstructContext context) {
        Map<String, Object> content = context.getMessageBO().getContent();
        Map<String, Object> requestParam = (Map)content.get("requestParam");
        Map<String, Object> deleteResp = (Map<String, Object>) DispatchServiceHelper.invokeBizService("tdc", "tdcs",
                "ITalentSearchService", "deleteHisRecord", new Object[]{requestParam});
        if (!isSuccess(deleteResp)) {
            return fail(deleteResp);
        }
        return ResultVO.success();
    }

    /**
     * As with deleteHisRecord, the reply is checked and a failed reply is returned as a failure.
     */
    private ResultVO clearHisRecords(BizWbInstructContext context) {
        Map<String, Object> content = context.getMessageBO().getContent();
        Map<String, Object> requestParam = (Map)content.get("requestParam");
        Map<String, Object> clearResp = (Map<String, Object>) DispatchServiceHelper.invokeBizService("tdc", "tdcs",
                "ITalentSearchService", "clearHisRecords", new Object[]{requestParam});
        if (!isSuccess(clearResp)) {
            return fail(clearResp);
        }
        return ResultVO.success();
    }

    private ResultVO search(BizWbInstructContext context) {
        Map<String, Object> content = context.getMessageBO().getContent();
        Map<String, Object> requestParam = (Map)content.get("requestParam");
        // The fallback runs only when value is empty. value is first reset to an empty string so
        // it is never left null, and each later non-empty source then overwrites it. For example,
        // inputName "Li" with associationText "Li Ming" gives "Li Ming", and a non-empty
        // hisRecordText would replace both.
        if (StringUtils.isEmpty(MapUtils.getString(requestParam, "value"))){
            // 依次用输入文本、联想文本、历史记录文本填充查询条件，后者优先
            requestParam.put("value","");
            if (StringUtils.isNotEmpty(MapUtils.getString(requestParam, "inputName"))){
                requestParam.put("value",requestParam.get("inputName"));
            }
            if (StringUtils.isNotEmpty(MapUtils.getString(requestParam, "associationText"))){
                requestParam.put("value",requestParam.get("associationText"));
            }
            if (StringUtils.isNotEmpty(MapUtils.getString(requestParam, "hisRecordText"))){
                requestParam.put("value",requestParam.get("hisRecordText"));
            }
        }
        if (StringUtils.isEmpty(MapUtils.getString(requestParam, "primaryKey"))){
            // 空的primaryKey不传给服务
            requestParam.remove("primaryKey");
        }
        // requestParam is the map taken from the message content, so these edits change that
        // content too. appNum comes from the same permission app lookup that getConfigs uses.
        requestParam.put("appNum", getCheckRightAppNumber(context));
        // 查询实现
        Map<String, Object> searchResp = (Map<String, Object>) DispatchServiceHelper.invokeBizService("tdc", "tdcs",
                "ITalentSearchService", "search", new Object[]{requestParam});
        if (!isSuccess(searchResp)) {
            return fail(searchResp);
        }
        // On success the data is a FormShowParameter. It is tagged with the detail page to open
        // and shown through the view here, so the card itself gets only an empty success.
        FormShowParameter formShowParameter = (FormShowParameter)searchResp.get("data");
        formShowParameter.setCustomParam("showDetail", "hrobs_teamempdetailpage");
        context.getViewNoPlugin().showForm(formShowParameter);
        return ResultVO.success();
    }

    /**
     * Reads the reply's success flag, which every caller checks before touching the data.
     */
    private Boolean isSuccess (Map<String, Object> result) {
        return MapUtils.getBoolean(result, "success");
    }

    /**
     * Turns a failed reply into a failed ResultVO carrying the service's msg text.
     */
    private ResultVO fail (Map<String, Object> result) {
        return ResultVO.fail(MapUtils.getString(result, "msg"));
    }
}
