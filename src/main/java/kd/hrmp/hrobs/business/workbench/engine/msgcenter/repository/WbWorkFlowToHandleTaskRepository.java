/*
 * Backs the message center's pending-task view, with two data paths chosen by the request's
 * terminal. For mobile requests, buildFilters narrows the hrobs_tohandletask entity to the user's
 * own displayed tasks with compositetaskid 0 and no PC-only end type. Both the count and a
 * newest-first top-N list are then read from that entity directly. Otherwise the workflow message
 * center service supplies the count and the first page, and a non-empty "message" in its reply is
 * raised as a business exception. Both list paths map rows through the inherited genListElement
 * with the same five fields, and getRepository exposes a single stateless instance.
 */
package kd.hrmp.hrobs.business.workbench.engine.msgcenter.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.util.StringUtils;
import kd.bos.workflow.engine.task.MessageCenterParams;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.workbench.engine.msgcenter.bo.MsgCenterStatisticsBO;
import kd.hrmp.hrobs.common.enums.TerminalEnum;
import kd.hrmp.hrobs.common.utils.ObjectUtils;

import org.apache.commons.collections.MapUtils;

/**
 * @Description 消息中心-待办任务
 */
public class WbWorkFlowToHandleTaskRepository extends AbstractWBWorkFlowBaseRepository {

    private static final Log LOG = LogFactory.getLog(WbWorkFlowToHandleTaskRepository.class);
    private static final WbWorkFlowToHandleTaskRepository REPOSITORY = new WbWorkFlowToHandleTaskRepository();

    public static WbWorkFlowToHandleTaskRepository getRepository() {
        return REPOSITORY;
    }

    @Override
    public Long countStatistics(MsgCenterStatisticsBO msgCenterStatisticsBO) {
        long userId = msgCenterStatisticsBO.getUserId();
        LOG.info("[ToHandle_countStatistics] msgCenterStatisticsBO:{}", msgCenterStatisticsBO);
        // Only the mobile branch applies buildFilters; the desktop count is whatever the workflow
        // service returns for the user id alone.
        if (msgCenterStatisticsBO.ifMobile()) {
            QFilter[] qFilters = buildFilters(userId, TerminalEnum.MOBILE);
            HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("hrobs_tohandletask");
            // count returns an int, which is widened here to fit the Long return type.
            return (long) taskHelper.count("hrobs_tohandletask", qFilters);
        }
        MessageCenterParams messageCenterParams = new MessageCenterParams();
        messageCenterParams.setUserId(userId);
        return MessageCenterServiceHelper.getToHandleTaskCount(messageCenterParams);
    }

    /**
     * 构建消息中心待办任务的查询条件
     *
     * @param userId 用户id
     * @param terminal 终端：电脑端 or 移动端
     * @return 查询条件
     */
    public QFilter[] buildFilters(Long userId, TerminalEnum terminal) {
        // A null id falls back to the current request's user. countStatistics and listsStatistics
        // pass a boxed primitive long, which is never null, so this branch serves only other
        // callers.
        if (userId == null) {
            userId = RequestContext.get().getCurrUserId();
        }
        // All four conditions must hold: the user is a participant, compositetaskid is 0, and
        // display is "1". endtype excludes the opposite terminal: MOBILE keeps rows whose endtype
        // is not "pc", and any other terminal keeps rows whose endtype is not "mobile".
        return new QFilter[] {
                new QFilter("wf_participant.userid", "=", userId),
                new QFilter("wf_participant.compositetaskid", "=", 0L),
                new QFilter("display", "=", "1"),
                new QFilter("endtype", "!=", terminal == TerminalEnum.MOBILE ? "pc" : "mobile")
        };
    }

    @Override
    public List<Map<String, Object>> listsStatistics(MsgCenterStatisticsBO msgCenterStatisticsBO) {
        LOG.info("[ToHandle_listStatistics] msgCenterStatisticsBO:{}", msgCenterStatisticsBO);
        long userId = msgCenterStatisticsBO.getUserId();
        int top = msgCenterStatisticsBO.getPageSize();
        if (msgCenterStatisticsBO.ifMobile()) {
            QFilter[] qFilters = buildFilters(userId, TerminalEnum.MOBILE);
            HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("hrobs_tohandletask");
            // Loads at most pageSize rows sorted by createdate descending, so the newest tasks
            // come first; no rows gives an immutable empty list.
            DynamicObject[] taskDys = taskHelper.load("id,entityname,subject,startname,createdate", qFilters, "createdate desc", top);
            if (ObjectUtils.isEmpty(taskDys)) {
                return Collections.emptyList();
            }
            return Stream.of(taskDys)
                    .map(dy -> genListElement(dy.getLong("id"), dy.getString("entityname"), dy.getString("subject"),
                            dy.getString("startname"), dy.getDate("createdate")))
                    .collect(Collectors.toList());
        }
        MessageCenterParams messageCenterParams = new MessageCenterParams();
        // The desktop path also fetches only the first page from offset 0, with pageSize as the
        // limit.
        messageCenterParams.setStart(0);
        messageCenterParams.setLimit(top);
        messageCenterParams.setListFields(Arrays.asList("id", "entityname", "subject", "startname", "createdate"));
        messageCenterParams.setUserId(userId);
        Map<String, Object> toHandleTasks = MessageCenterServiceHelper.getToHandleTasks(messageCenterParams);
        // A non-empty "message" entry marks a failed query and is rethrown as KDBizException. If
        // "data" is absent after that, the result is simply an empty list.
        String message = MapUtils.getString(toHandleTasks, "message");
        if (StringUtils.isNotEmpty(message)) {
            LOG.warn("[ToHandle_listStatistics] query exceptions.ex:{}", message);
            throw new KDBizException(message);
        }
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) MapUtils.getObject(toHandleTasks, "data");
        List<Map<String, Object>> result = new ArrayList<>(2);
        if (dataList != null) {
            result = dataList.stream()
                    .map(topDy -> genListElement(MapUtils.getLong(topDy, "id"),
                            MapUtils.getString(topDy, "entityname"),
                            MapUtils.getString(topDy, "subject"),
                            MapUtils.getString(topDy, "startname"),
                            (Date) MapUtils.getObject(topDy, "createdate")))
                    .collect(Collectors.toList());
        }
        return result;

    }

}
