/*
 * Drives the message-center card of the workbench: it serves the card's message type settings, its
 * per-type figures and its drill-down pages. getConfigs reads the enabled message type records and
 * flattens each into a map keyed by msgProcessId, the same key updateData writes into each figure
 * entry and showForm reads from the content, so the client can match configs, figures and
 * drill-downs by that id. For each id, WBWorkFlowRepositoryFactory picks the repository that does
 * the real counting, listing and form building. The class keeps no state beyond constants; each
 * call works only from the context it is given.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.msgcenter.bo.MsgCenterStatisticsBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.msgcenter.WBWorkFlowRepositoryFactory;
import kd.hrmp.hrobs.business.workbench.engine.msgcenter.repository.AbstractWBWorkFlowBaseRepository;
import kd.hrmp.hrobs.business.workbench.engine.view.control.showform.BizWorkBenchShowFormFactory;
import kd.hrmp.hrobs.common.utils.ObjectUtils;

import org.apache.commons.collections.MapUtils;

/**
 * 消息中心卡片控制器
 *
 */
public class BizMsgCenterControl extends AbstractBizWorkBenchControl {

    private static final long serialVersionUID = -5422304388073132086L;
    private static final Log LOG = LogFactory.getLog(BizMsgCenterControl.class);
    private static final String MSG_PROCESS_ID_LIST = "msgProcessIdList";
    private static final String COMPONENT_ID = "componentId";
    private static final String PARAM_SHOW_TYPE = "showType";
    private static final String PARAM_PAGE_SIZE = "pageSize";
    private static final String SHOW_TYPE_LIST = "1";

    private static final String KEY_COUNT = "count";
    private static final String KEY_DATA = "data";
    /**
     * Page size used when the request omits pageSize or sends zero or a negative value.
     */
    private static final int DEFAULT_COUNT= 10;

    /**
     * Public key shared by the config maps, the figure entries and the showForm content; it
     * carries the message type id as a string.
     */
    public static final String PARAM_MSG_PROCESS_ID = "msgProcessId";


    @Override
    public ResultVO getConfigs(BizWbInstructContext context) {
        List<Map<String, Object>> msgTypeConfigs = getMsgTypeConfigs();
        ResultVO resultVO = new ResultVO();
        resultVO.setData(msgTypeConfigs);
        return resultVO;
    }

    /**
     * Loads only records whose enable is "1" and status is "C", ordered by number so the card
     * lists types in a stable order; no matching record gives an empty list, not null.
     */
    private List<Map<String, Object>> getMsgTypeConfigs() {
        QFilter[] qFilters = new QFilter[]{
                new QFilter("enable", "=", "1"),
                new QFilter("status", "=", "C")
        };
        String selectFields = "id,name,number,isshow,bgcolor,icon";
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("hrobs_wbmsgtypeconfig", selectFields, qFilters, "number");
        return Arrays.stream(dynamicObjects).map(this::convertToMap).collect(Collectors.toList());
    }

    private Map<String, Object> convertToMap(DynamicObject typeConfigDyn) {
        Map<String, Object> mp = new HashMap<>(10);
        mp.put(PARAM_MSG_PROCESS_ID, typeConfigDyn.getString("id"));
        mp.put("name", typeConfigDyn.getLocaleString("name"));
        mp.put("number", typeConfigDyn.getString("number"));
        mp.put("isshow", typeConfigDyn.getBoolean("isshow"));
        mp.put("bgcolor", typeConfigDyn.getString("bgcolor"));
        String icon = typeConfigDyn.getString("icon");
        // The icon key is set only when the stored icon is non-empty, so the client must treat a
        // missing icon key as no icon.
        if (StringUtils.isNotEmpty(icon)) {
            // 去掉开头的/
            if (icon.startsWith("/")) {
                // Only one slash is removed, so "//a.png" becomes "/a.png".
                icon = icon.substring(1);
            }
            mp.put("icon", icon);
        }
        return mp;
    }

    /**
     * The result's data is always the same map, even on failure, so callers can read it without a
     * null check; empty or missing content returns that empty map and leaves the success flag
     * untouched.
     */
    @Override
    public ResultVO updateData(BizWbInstructContext context) {
        Map<String, Object> content = context.getMessageBO().getContent();
        String terminal = context.getMessageBO().getTerminal();
        // Only the exact terminal "mob" counts as mobile; any other or null terminal is treated as
        // PC.
        boolean ifMobile = HRStringUtils.equals("mob", terminal);
        ResultVO resultVO = new ResultVO();
        Map<String, Object> resMap = new HashMap<>(8);
        resultVO.setData(resMap);
        if (content == null || content.isEmpty()) {
            return resultVO;
        }
        Long userId = null;
        List<Long> msgProcessIdList;
        String showType;
        Integer top;
        try {
            RequestContext requestContext = RequestContext.get();
            if (requestContext != null) {
                userId = requestContext.getCurrUserId();
            }
            // Without a current user nothing can be counted, so the call fails early with a
            // localized message instead of querying.
            if (userId == null) {
                BizMsgCenterControl.LOG.warn("queryData userId not found");
                resultVO.setSuccess(false);
                resultVO.setMsg(ResManager.loadKDString("未获取登录人信息。", "BizMsgCenterControl_0", "hrmp-hrobs-business", new Object[0]));
                return resultVO;
            }
            // A missing msgProcessIdList or a non-numeric id throws here and lands in the catch
            // below, which turns it into a failed result carrying the exception message; no
            // partial list is built.
            List<String> msgProcessIdStrList = (List<String>)content.get("msgProcessIdList");
            msgProcessIdList = msgProcessIdStrList.stream().map(Long::parseLong).collect(Collectors.toList());
            showType = MapUtils.getString(content, "showType");
            top = MapUtils.getInteger(content, "pageSize");
            if (top == null || top <= 0) {
                top = DEFAULT_COUNT;
            }
            // componentId is echoed back unchanged so the client can route the response to the
            // card that asked.
            resMap.put("componentId",content.get("componentId"));
        } catch (Exception e) {
            BizMsgCenterControl.LOG.warn("[flowCard_loadData] parameter parse exception, ex:", e);
            resultVO.setSuccess(false);
            resultVO.setMsg(ResManager.loadKDString("参数解析异常：%1$s", "BizMsgCenterControl_1", "hrmp-hrobs-business", new Object[]{e.getMessage()}));
            return resultVO;
        }
        // An empty id list leaves taskList out of the result entirely rather than setting an empty
        // list.
        if(CollectionUtils.isNotEmpty(msgProcessIdList)){
            List<Map<String, Object>> resList = new ArrayList<>(msgProcessIdList.size());
            for (long msgProcessId : msgProcessIdList) {
                // Ids with no repository are skipped silently, so taskList can be shorter than the
                // id list: ids 1, 2, 3 with no repository for 2 give two entries.
                AbstractWBWorkFlowBaseRepository repo = WBWorkFlowRepositoryFactory.getWorkFlowRepository(msgProcessId);
                if (repo == null) {
                    continue;
                }
                Map<String, Object> statisticsMap = new HashMap<>(10);
                MsgCenterStatisticsBO msgCenterStatisticsBO = new MsgCenterStatisticsBO();
                msgCenterStatisticsBO.setUserId(userId);
                msgCenterStatisticsBO.setIfMobile(ifMobile);
                // Any showType other than "1", null included, selects count mode, where the count
                // is sent as a string (5 becomes "5"); "1" selects list mode and passes top as the
                // page size to the repository.
                if (!SHOW_TYPE_LIST.equals(showType)) {
                    Long count = repo.countStatistics(msgCenterStatisticsBO);
                    statisticsMap.put(KEY_COUNT, String.valueOf(count));
                } else {
                    msgCenterStatisticsBO.setUserId(userId);
                    msgCenterStatisticsBO.setPageSize(top);
                    List<Map<String, Object>> dataList = repo.listsStatistics(msgCenterStatisticsBO);
                    statisticsMap.put(KEY_DATA, dataList);
                }
                // Each entry carries its id as a string so the client can match it to the config
                // map with the same msgProcessId.
                statisticsMap.put(PARAM_MSG_PROCESS_ID, String.valueOf(msgProcessId));
                resList.add(statisticsMap);
            }
            resMap.put("taskList",resList);
        }
        return resultVO;
    }


    @Override
    public ResultVO showForm(BizWbInstructContext context) {
        // The factory runs only the builder whose name matches the message's f7 flag; showMore and
        // showDetail each resolve a repository from msgProcessId in the content.
        IFormView view = context.getViewNoPlugin();
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        String f7Flag = BizWorkBenchShowFormFactory.getF7Flag(messageBO);
        String source = BizWorkBenchShowFormFactory.getSource(messageBO);
        // Mobile here means a message source equal to "mobile" in any letter case, a different
        // test from the "mob" terminal check in updateData.
        boolean ifMobile = ObjectUtils.isNotEmpty(source) && "mobile".equalsIgnoreCase(source);
        Object showParameter = BizWorkBenchShowFormFactory.create(messageBO)
                .matchF7Flag("showMore", () -> new BizWorkBenchShowFormFactory.FormBuilder(showMore(content)))
                .matchF7Flag("showDetail", () -> new BizWorkBenchShowFormFactory.FormBuilder(showDetail(content)))
                .build();
        // errMsg is read only after the builders have run, so any errMsg present in content at
        // that point fails the call with that text and the built parameter is dropped.
        String errMsg = ObjectUtils.getStringValOfObject(content.get("errMsg"));
        if (ObjectUtils.isNotEmpty(errMsg)) {
            return ResultVO.fail(errMsg);
        }
        if (showParameter != null) {
            if(StringUtils.equals("showMore",f7Flag)) {
                // On mobile the parameter goes back to the client to open; on PC a
                // FormShowParameter is not returned but its custom params are handed to the wftask
                // app opened under the wf_msg_center main number, and the call returns a null
                // result.
                if (ifMobile) {
                    return ResultVO.success(showParameter);
                }
                if (showParameter instanceof FormShowParameter) {
                    Map<String, Object> map = new HashMap<>(4);
                    map.put("view", view);
                    map.put("appmainnumber", "wf_msg_center");
                    map.put("appname", AppMetadataCache.getAppInfo("wftask").getName());
                    Map<String, Object> customparameters = ((FormShowParameter) showParameter).getCustomParams();
                    map.put("customparameters", customparameters);
                    OpenPageUtils.openApp("wftask", null, map, view);
                    return ResultVO.returnNull();
                }
            }else if (StringUtils.equals("showDetail",f7Flag)) {
                return ResultVO.success(showParameter);
            }
        }
        // Reached when nothing was built, the flag matched neither branch, or a PC showMore result
        // was not a FormShowParameter.
        return super.showForm(context);
    }



    /**
     * Both helpers hand the whole content map to the repository, so it receives every request
     * parameter, not only the id.
     */
    private Object showDetail(Map<String, Object> paramsMap){
        Long processTypeId = MapUtils.getLong(paramsMap, PARAM_MSG_PROCESS_ID);
        AbstractWBWorkFlowBaseRepository workFlowRepository = processTypeId == null ? null : WBWorkFlowRepositoryFactory.getWorkFlowRepository(processTypeId);
        return workFlowRepository == null ? null : workFlowRepository.showDetail(paramsMap);
    }

    private FormShowParameter showMore(final Map<String, Object> paramsMap){
        Long processTypeId = MapUtils.getLong(paramsMap, PARAM_MSG_PROCESS_ID);
        AbstractWBWorkFlowBaseRepository workFlowRepository = processTypeId == null ? null : WBWorkFlowRepositoryFactory.getWorkFlowRepository(processTypeId);
        return workFlowRepository == null ? null : workFlowRepository.showMore(paramsMap);
    }
}
