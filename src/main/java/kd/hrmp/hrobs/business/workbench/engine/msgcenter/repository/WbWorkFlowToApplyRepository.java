/*
 * Backs the message center's "my applications" view by delegating to the workflow message center
 * service. countStatistics sends only the user id and returns the service's count of processes the
 * user applied for. listsStatistics asks for the first pageSize rows with a fixed field list. It
 * turns a non-empty "message" entry of the reply into a business exception and maps each returned
 * row to a list element through the inherited genListElement. getRepository hands out one shared
 * instance, and the class keeps no mutable state.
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
import kd.hr.hbp.common.workbench.engine.msgcenter.bo.MsgCenterStatisticsBO;

import org.apache.commons.collections.MapUtils;

/**
 * @Description 消息中心-我的申请
 */
public class WbWorkFlowToApplyRepository extends AbstractWBWorkFlowBaseRepository {

    private static final Log LOG = LogFactory.getLog(WbWorkFlowToApplyRepository.class);
    /**
     * Created eagerly; the class has no per-call fields, so this one instance is returned to every
     * caller of getRepository.
     */
    private static final WbWorkFlowToApplyRepository REPOSITORY = new WbWorkFlowToApplyRepository();

    public static WbWorkFlowToApplyRepository getRepository() {
        return REPOSITORY;
    }

    @Override
    public Long countStatistics(MsgCenterStatisticsBO msgCenterStatisticsBO) {
        long userId = msgCenterStatisticsBO.getUserId();
        LOG.info("[ToApply_countStatistics]， userId:{}", userId);
        MessageCenterParams messageCenterParams = new MessageCenterParams();
        messageCenterParams.setUserId(userId);
        return MessageCenterServiceHelper.getToApplyProcessCount(messageCenterParams);
    }

    @Override
    public List<Map<String, Object>> listsStatistics(MsgCenterStatisticsBO msgCenterStatisticsBO) {
        LOG.info("[ToApply_listStatistics], msgCenterStatisticsBO:{}", msgCenterStatisticsBO);
        long userId = msgCenterStatisticsBO.getUserId();
        int top = msgCenterStatisticsBO.getPageSize();
        List<String> selectProps = Arrays.asList("id", "entrabillnameshow", "subjectshow",
                "presentassignee", "createdate");
        MessageCenterParams messageCenterParams = new MessageCenterParams();
        // Always starts at offset 0, so only the first page is fetched and pageSize acts as a
        // top-N limit; e.g. pageSize 5 asks for at most five processes.
        messageCenterParams.setStart(0);
        messageCenterParams.setLimit(top);
        messageCenterParams.setListFields(selectProps);
        messageCenterParams.setUserId(userId);
        Map<String, Object> toApplyProcess = MessageCenterServiceHelper.getToApplyProcess(messageCenterParams);
        // A non-empty "message" entry in the reply is treated as a failed query and aborts the
        // call with that text; a missing key gives null and lets processing continue.
        String message = MapUtils.getString(toApplyProcess, "message");
        if (StringUtils.isNotEmpty(message)) {
            LOG.warn("[ToApply_listStatistics] query exceptions.ex:{}", message);
            throw new KDBizException(message);
        }
        // A null or absent "data" entry leaves the empty list in place. The fourth genListElement
        // argument is always null in this view, and createdate is cast straight to Date.
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) MapUtils.getObject(toApplyProcess, "data");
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
