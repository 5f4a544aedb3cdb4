/*
 * Serves the list of tasks the user has already handled, in two ways. Mobile requests query the
 * wf_hitaskinst entity directly with filters from buildFilters, while other requests go through
 * the message-center service. countStatistics and listsStatistics both branch on the BO's ifMobile
 * flag, so a count and its list always come from the same source. Every row is shaped by
 * genListElement, and one shared instance is exposed through getRepository for the factory.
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
 * @Description 已处理待办列表
 */
public class WbWorkFlowHandledTaskRepository extends AbstractWBWorkFlowBaseRepository {

    private static final Log LOG = LogFactory.getLog(WbWorkFlowHandledTaskRepository.class);

    private static final WbWorkFlowHandledTaskRepository REPOSITORY = new WbWorkFlowHandledTaskRepository();

    public static WbWorkFlowHandledTaskRepository getRepository() {
        return REPOSITORY;
    }

    @Override
    public Long countStatistics(MsgCenterStatisticsBO msgCenterStatisticsBO) {
        long userId = msgCenterStatisticsBO.getUserId();
        LOG.info("[Handled_countStatistics], msgCenterStatisticsBO:{}", msgCenterStatisticsBO);
        // The mobile count uses the same filters as the mobile list, so the number shown matches
        // the rows a user can open. The int count is widened to long.
        if (msgCenterStatisticsBO.ifMobile()) {
            QFilter[] qFilters = buildFilters(userId, TerminalEnum.MOBILE);
            HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("wf_hitaskinst");
            return (long) taskHelper.count("wf_hitaskinst", qFilters);
        } else {
            MessageCenterParams messageCenterParams = new MessageCenterParams();
            messageCenterParams.setUserId(userId);
            return MessageCenterServiceHelper.getHandledTaskCount(messageCenterParams);
        }
    }

    /**
     * Builds the handled-task filters for one terminal. A null userId falls back to the current
     * request user; the callers shown here always pass the BO's user id.
     */
    public QFilter[] buildFilters(Long userId, TerminalEnum terminal) {
        // 未传用户ID时从上下文中获取
        if (userId == null) {
            userId = RequestContext.get().getCurrUserId();
        }
        // For MOBILE, the endtype filter drops tasks that must end on "pc". For any other terminal
        // it drops those that must end on "mobile", matching the check showDetail makes before
        // opening a task on mobile.
        return new QFilter[]{
                new QFilter("assigneeid", "=", userId),
                // 结束时间不为空就是已处理的
                QFilter.isNotNull("endtime"),
                // 在页面显示才显示
                new QFilter("display", "=", "1"),
                // 排除只能在另一终端处理的任务
                new QFilter("endtype", "!=", terminal == TerminalEnum.MOBILE ? "pc" : "mobile"),
                // 过滤掉自动执行的任务
                new QFilter("executiontype", "!=", "byAuto")
        };
    }

    @Override
    public List<Map<String, Object>> listsStatistics(MsgCenterStatisticsBO msgCenterStatisticsBO) {
        LOG.info("[Handled_listStatistics]， msgCenterStatisticsBO:{}", msgCenterStatisticsBO);
        long userId = msgCenterStatisticsBO.getUserId();
        int top = msgCenterStatisticsBO.getPageSize();
        // The mobile branch loads at most top rows, newest first, directly from wf_hitaskinst.
        // When nothing matches, it returns an immutable empty list, which callers must not add to.
        if (msgCenterStatisticsBO.ifMobile()) {
            QFilter[] qFilters = buildFilters(userId, TerminalEnum.MOBILE);
            HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("wf_hitaskinst");

            DynamicObject[] taskDys = taskHelper.load("id,entityname,subject,startname,createdate",
                    qFilters, "createdate desc", top);
            if (ObjectUtils.isEmpty(taskDys)) {
                return Collections.emptyList();
            }
            return Stream.of(taskDys)
                    .map(dy -> genListElement(dy.getLong("id"),
                            dy.getString("entityname"),
                            dy.getString("subject"),
                            dy.getString("startname"),
                            dy.getDate("createdate")))
                    .collect(Collectors.toList());
        }
        // The PC branch asks the message-center service for the same five fields, starting at 0
        // with the same limit. The service therefore applies its own notion of handled tasks
        // rather than buildFilters.
        MessageCenterParams messageCenterParams = new MessageCenterParams();
        messageCenterParams.setStart(0);
        messageCenterParams.setLimit(top);
        messageCenterParams.setListFields(Arrays.asList("id", "entityname", "subject", "startname", "createdate"));
        messageCenterParams.setUserId(userId);
        Map<String, Object> toApplyProcess = MessageCenterServiceHelper.getHandledTasks(messageCenterParams);

        // The service reports failures as a message in the response map. A non-empty message
        // becomes a business error rather than an empty list.
        String message = MapUtils.getString(toApplyProcess, "message");
        if (StringUtils.isNotEmpty(message)) {
            LOG.warn("[Handled_listStatistics] query exceptions ex：{}", message);
            throw new KDBizException(message);
        }
        // Missing data yields an empty list. Each row must carry an id, because it is unboxed to
        // long, and a Date createdate, because of the cast. Otherwise the conversion fails for the
        // whole list.
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) MapUtils.getObject(toApplyProcess, "data");
        List<Map<String, Object>> result = new ArrayList<>(16);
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
