/*
 * Serves the list of processes the user started, delegating to the message-center service.
 * countStatistics asks the service for the user's applied-process count. listsStatistics requests
 * the newest page-size rows and reshapes each one through genListElement. One shared instance is
 * exposed through getRepository, which the factory registers under its process-type id.
 */
package kd.hrmp.hrobs.business.workbench.engine.msgcenter.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.util.StringUtils;
import kd.bos.workflow.engine.task.MessageCenterParams;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.workbench.engine.msgcenter.bo.MsgCenterStatisticsBO;

import org.apache.commons.collections.MapUtils;

/**
 * @Description 我的申请列表
 */
public class WbWorkFlowAppliedRepository extends AbstractWBWorkFlowBaseRepository {

    private static final Log LOG = LogFactory.getLog(WbWorkFlowAppliedRepository.class);

    /**
     * Single instance shared by all callers. The class keeps no per-call state, so one object can
     * serve concurrent requests.
     */
    private static final WbWorkFlowAppliedRepository REPOSITORY = new WbWorkFlowAppliedRepository();

    public static WbWorkFlowAppliedRepository getRepository() {
        return REPOSITORY;
    }

    @Override
    public Long countStatistics(MsgCenterStatisticsBO msgCenterStatisticsBO) {
        long userId = msgCenterStatisticsBO.getUserId();
        LOG.info("[Applied_countStatistics]parameter parse exception, userId:{}", userId);
        MessageCenterParams messageCenterParams = new MessageCenterParams();
        messageCenterParams.setUserId(userId);
        return MessageCenterServiceHelper.getApplyedProcessCount(messageCenterParams);
    }

    @Override
    public List<Map<String, Object>> listsStatistics(MsgCenterStatisticsBO msgCenterStatisticsBO) {
        LOG.info("[Applied_listStatistics]parameter parse exception, msgCenterStatisticsBO:{}", msgCenterStatisticsBO);
        long userId = msgCenterStatisticsBO.getUserId();
        // The BO's page size becomes the limit and start is fixed at 0, so only the first page is
        // fetched, newest created first. A page size of 10 returns at most ten rows.
        int top = msgCenterStatisticsBO.getPageSize();
        MessageCenterParams messageCenterParams = new MessageCenterParams();
        messageCenterParams.setStart(0);
        messageCenterParams.setLimit(top);
        messageCenterParams.setListFields(Arrays.asList("id", "entrabillnameshow", "subjectshow", "createdate"));
        messageCenterParams.setUserId(userId);
        Map<String, String> orderByMap = HRMapUtils.newHashMap();
        orderByMap.put("createdate", "desc");
        messageCenterParams.setOrderByFields(orderByMap);
        Map<String, Object> applyedProcess = MessageCenterServiceHelper.getApplyedProcess(messageCenterParams);

        // A non-empty message in the response signals a service failure. It is rethrown as a
        // business error instead of returning partial data.
        String message = MapUtils.getString(applyedProcess, "message");
        if (StringUtils.isNotEmpty(message)) {
            LOG.warn("[Applied_listStatistics], message:{}", message);
            throw new KDBizException(message);
        }
        // A response without data yields an empty list rather than null. Each row passes null as
        // the starter, because no starter field is requested. The id is read as a Long and
        // unboxed, so every row must carry one, and createdate must be a Date for the cast.
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) MapUtils.getObject(applyedProcess, "data");
        List<Map<String, Object>> result = new ArrayList<>(2);
        if (dataList != null) {
            result = dataList.stream()
                    .map(topDy -> genListElement(MapUtils.getLong(topDy, "id"),
                            MapUtils.getString(topDy, "entrabillnameshow"),
                            MapUtils.getString(topDy, "subjectshow"),
                            null,
                            (Date) MapUtils.getObject(topDy, "createdate")))
                    .collect(Collectors.toList());
        }
        return result;
    }
}
