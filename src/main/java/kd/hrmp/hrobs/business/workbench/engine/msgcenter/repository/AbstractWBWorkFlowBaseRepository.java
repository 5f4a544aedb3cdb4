/*
 * Shared base for the message-center workflow lists. Subclasses supply the count and the top-N
 * rows; this class turns a clicked item or a "more" request into the page to open. showDetail
 * reads taskId, msgProcessId and source from the request map, maps the process-type id to a type
 * string, and loads the task with that type. It then either builds a PC approval tab or hands off
 * to showDetailMobile. showMore builds the full-list page for the same ids, and genListElement is
 * the common row builder the subclasses use.
 */
package kd.hrmp.hrobs.business.workbench.engine.msgcenter.repository;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.util.StringUtils;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntityImpl;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.task.TaskModelExternalService;
import kd.bos.workflow.task.utils.TaskModelUtils;
import kd.hr.hbp.common.workbench.engine.msgcenter.bo.MsgCenterStatisticsBO;
import kd.hr.hbp.common.workbench.engine.msgcenter.constants.WbMsgCenterConstants;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkFlowUtils;
import kd.hrmp.hrobs.common.utils.ObjectUtils;

import org.apache.commons.collections.MapUtils;

/**
 * @Description 事项流程 仓库基类
 */
public abstract class AbstractWBWorkFlowBaseRepository implements WbMsgCenterConstants {

    private static final Log LOG = LogFactory.getLog(AbstractWBWorkFlowBaseRepository.class);

    /**
     * Returns how many items of this list type belong to the user in the BO.
     */
    public abstract Long countStatistics(MsgCenterStatisticsBO msgCenterStatisticsBO);

    /**
     * Returns the first page of rows for the BO's user, at most the BO's page size, each shaped by
     * genListElement.
     */
    public abstract List<Map<String, Object>> listsStatistics(MsgCenterStatisticsBO msgCenterStatisticsBO);

    public Object showDetail(Map<String, Object> paramsMap) {
        String parentPageId;
        Long taskId;
        long processTypeId;
        // Any parse failure surfaces as a business error carrying the original message, for
        // example a non-numeric taskId. A missing msgProcessId gives a null Long, and unboxing it
        // into processTypeId also lands in this catch. A missing taskId stays null.
        try {
            parentPageId = MapUtils.getString(paramsMap, "parentPageId");
            taskId = MapUtils.getLong(paramsMap, "taskId");
            processTypeId = MapUtils.getLong(paramsMap, "msgProcessId");
        } catch (Exception ex) {
            LOG.warn("[flowCardRepo_showDetail]parameter parse exception, ex:", ex);
            throw new KDBizException(ResManager.loadKDString("参数解析异常：%1$s", "AbstractWBWorkFlowBaseRepository_1", "hrmp-hrobs-business", new Object[]{ex.getMessage()}));
        }
        // An id the type mapping does not know yields an empty type string, which is passed to the
        // task lookup as is.
        String type = getType(processTypeId);
        TaskInfo taskInfo = ServiceFactory.getService(WorkflowService.class).getTaskService()
                .findTaskByIdAndType(taskId, type);
        // A null task means nothing matches this id and type any more. The user is told the data
        // changed instead of being shown an empty form.
        if (taskInfo == null) {
            LOG.info("taskInfo==null");
            throw new KDBizException(ResManager.loadKDString("数据可能已变更，正在刷新，请稍候。", "WorkflowUtils_0", "hrmp-hrobs-business",
                    new Object[0]));
        }
        String source = MapUtils.getString(paramsMap, "source");
        // Only a source equal to "mobile", ignoring case, takes the mobile path. A null, empty or
        // other value opens the PC form.
        boolean ifMobile = ObjectUtils.isNotEmpty(source) && "mobile".equalsIgnoreCase(source);
        if (ifMobile) {
            // A task whose end type is "pc", or whose mobile form key is empty, cannot be handled
            // on mobile. The method then returns null and leaves the explanation under errMsg in
            // the caller's map, so a caller receiving null must read errMsg from that map.
            if ((taskInfo instanceof TaskEntityImpl && "pc".equals(((TaskEntityImpl) taskInfo).getEndType())) || "".equals(taskInfo.getMobileFormKey())) {
                paramsMap.put("errMsg", ResManager.loadKDString("当前单据不支持移动端处理，请前往PC端处理。",
                        "AbstractWBWorkFlowBaseRepository_4", "hrmp-hrobs-business", new Object[0]));
                return null;
            }
            return showDetailMobile(paramsMap, taskInfo, type);
        } else {
            FormShowParameter parameter = WorkFlowUtils.getApprovalParameter(taskId, taskInfo, type);
            // The page id is the parent page id followed by the task id. For example, parent "p1"
            // and task 42 give "p142", so reopening the same task from the same parent reuses one
            // page id.
            String pageId = parentPageId + taskId;
            parameter.setPageId(pageId);
            //表单打开方式，设置为新页签
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            return parameter;
        }
    }

    /**
     * Decides what the mobile client opens for a task. It returns a link string when the task is a
     * business task opened in a browser tab, a floating form parameter when the task has a mobile
     * processing page, and null otherwise. The type argument is the string produced by getType.
     */
    public Object showDetailMobile(Map<String, Object> paramsMap, TaskInfo taskInfo, String type) {
        String formId = taskInfo.getProcessingMobilePage();
        LOG.info("formId:{}", formId);

        String category = taskInfo.getCategory();
        boolean isBizTask = taskInfo.isBizTask();

        // This check runs before the form id check, so a browser-tab task returns its link even
        // when it also has a mobile page.
        if (TaskModelUtils.isBizTaskOpenByBrowserTab(isBizTask, category)) {
            TaskModelExternalService taskModelService = TaskModelExternalService.create();
            String trdSsoUrl = taskModelService.getFormServiceLink(taskInfo, false);
            LOG.info("trdSsoUrl:{}", trdSsoUrl);
            return trdSsoUrl;
        }
        if (ObjectUtils.isNotEmpty(formId)) {
            Map<String, Object> customParams = new HashMap<>(16);
            // The two apply-list types open a fixed approval page, and taskId carries the process
            // instance id there. The two handle-list types open the task's own mobile page with
            // the real task id.
            if ("toApply".equals(type) || "applyed".equals(type)) {
                customParams.put("formId", "wf_approvalpagemobile_bac");
                customParams.put("billformid", "wf_approvalpagemobile_bac");//单据id
                customParams.put("initFormId", "wf_approvalpagemobile_bac");
                customParams.put("taskId", taskInfo.getProcessInstanceId());
                customParams.put("number", "wf_mobilelist_mob");
                customParams.put("modelType", "MobileBillFormModel");
            } else {
                customParams.put("formId", formId);
                customParams.put("taskId", taskInfo.getId());//任务id
            }
            customParams.put("executionid", taskInfo.getExecutionId());//指定活动id
            customParams.put("type", type);//列表类型
            customParams.put("billExist", Boolean.TRUE);
            // With no mobile caption, one is composed from the starter's name and the entity name.
            // An empty entity name is replaced by an empty multilingual value first, so the
            // composition always receives a value.
            ILocaleString captain = taskInfo.getCaptionMob();
            if (ObjectUtils.isEmpty(captain)) {
                ILocaleString entityNameLocal = taskInfo.getEntityName();
                ILocaleString entityName = WfUtils.isNotEmpty(entityNameLocal) ? entityNameLocal : WfMultiLangUtils.getMultiLangValue("");
                captain = WfMultiLangUtils.getMultiLangValueCaption(taskInfo.getStartName(), entityName);
            }
            // pCaption is added only when the caption has a non-empty value for the current
            // locale.
            if (!WfUtils.isEmpty(captain.getLocaleValue())) {
                customParams.put("pCaption", captain.getLocaleValue()); //设置单据标题
            }
            // These optional task attributes are put only when present, so the opened form sees an
            // absent key rather than a null value.
            if (taskInfo.getControl() != null) {
                customParams.put("control", taskInfo.getControl());
            }
            if (taskInfo.getEntityNumber() != null) {
                customParams.put("entityNumber", taskInfo.getEntityNumber());
            }
            if (taskInfo.getBusinessKey() != null) {
                customParams.put("businessKey", taskInfo.getBusinessKey());
            }
            if (taskInfo.getProcessInstanceId() != null) {
                customParams.put("procInstId", taskInfo.getProcessInstanceId());
            }
            customParams.put("processDefinitionId", taskInfo.getProcessDefinitionId());
            customParams.put("processInstanceId", taskInfo.getProcessInstanceId());
            customParams.put("category", taskInfo.getCategory());
            customParams.put("taskdefinitionkey", taskInfo.getTaskDefinitionKey());
            // customParams supplies the target form id, which is why no separate setFormId call is
            // made on this path.
            FormShowParameter formShowParameter = FormShowParameter.createFormShowParameter(customParams);
            //移动端以浮层方式打开
            formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
            return formShowParameter;
        }
        return null;
    }

    /**
     * Builds the full-list page for a process type. Unlike showDetail, a missing msgProcessId
     * reads as 0 rather than failing. Since 0 matches no id, the type stays empty.
     */
    public FormShowParameter showMore(Map<String, Object> paramsMap) {
        long processTypeId = MapUtils.getLongValue(paramsMap, "msgProcessId");
        String source = MapUtils.getString(paramsMap, "source");

        FormShowParameter formShowParameter;
        Map<String, Object> customParamMap = new HashMap<>(4);
        if (ObjectUtils.isNotEmpty(source) && "mobile".equalsIgnoreCase(source)) {
            formShowParameter = new MobileFormShowParameter();
            formShowParameter.setFormId("wf_mobilelist_mob");
            //移动列表以浮层方式打开
            formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
            // The mobile list uses its own list-type names. An id outside the four leaves listType
            // out of the custom params.
            String type = "";
            if (2144385454265347072L == processTypeId) {
                type = "mywaiting";
            } else if (2144385585328958464L == processTypeId) {
                type = "mydone";
            } else if (2144385050412592128L == processTypeId) {
                type = "watingtask";
            } else if (2144385230750886912L == processTypeId) {
                type = "donetask";
            }
            if (StringUtils.isNotEmpty(type)) {
                customParamMap.put("listType", type);
            }

        } else {
            formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
            formShowParameter.setFormId("wf_msg_center");

            //自定义参数
            customParamMap.put("tabType", 1);
            String type = getType(processTypeId);
            if (StringUtils.isNotEmpty(type)) {
                customParamMap.put("openPage", type);
                customParamMap.put("billFormId", getEntityNumber(processTypeId));
            }
        }
        formShowParameter.setCustomParams(customParamMap);
        return formShowParameter;
    }

    private String getTypeMobile(long processTypeId) {
        String type = "";
        if (2144385454265347072L == processTypeId) {
            type = "watingtask";
        } else if (2144385585328958464L == processTypeId) {
            type = "donetask";
        } else if (2144385050412592128L == processTypeId) {
            type = "mywaiting";
        } else if (2144385230750886912L == processTypeId) {
            type = "mydone";
        }
        return type;
    }

    /**
     * Maps a process-type id to the list type used both for the task lookup and for the PC message
     * center's openPage. Any other id gives an empty string.
     */
    private String getType(long processTypeId) {
        String type = "";
        if (2144385454265347072L == processTypeId) {
            type = "toApply";
        } else if (2144385585328958464L == processTypeId) {
            type = "applyed";
        } else if (2144385050412592128L == processTypeId) {
            type = "toHandle";
        } else if (2144385230750886912L == processTypeId) {
            type = "handled";
        }
        return type;
    }

    /**
     * Returns the workflow entity behind each list, paired id for id with getType. Unknown ids
     * give an empty string.
     */
    private String getEntityNumber(long processTypeId) {
        String type = "";
        if (2144385454265347072L == processTypeId) {
            type = "wf_execution";
        } else if (2144385585328958464L == processTypeId) {
            type = "wf_hiprocinst";
        } else if (2144385050412592128L == processTypeId) {
            type = "wf_task";
        } else if (2144385230750886912L == processTypeId) {
            type = "wf_hitaskinst";
        }
        return type;
    }

    /**
     * 组装 列表元素
     *
     * @param id             id
     * @param entryBillName  单据类型
     * @param subject        单据标题
     * @param startName      发起人
     * @param createDate     创建日期
     * @return 结果
     */
    protected Map<String, Object> genListElement(long id, String entryBillName, String subject, String startName, Date createDate) {
        // Rows always carry id, subject and startname. startname may be null, as the applied list
        // passes null.
        Map<String, Object> objMap = new HashMap<>(8);
        // The id is stored as its decimal string, so 1024 becomes "1024".
        objMap.put("id", String.valueOf(id));
        objMap.put("subject", subject);
        objMap.put("startname", startName);
        // A null date leaves the createdate key out of the row entirely rather than storing null.
        if (createDate != null) {
            String createDateStr;
            Date now = new Date();
            //当天显示为"今天"
            if (DateUtils.isSameDay(now, createDate)) {
                createDateStr = ResManager.loadKDString("今天", "AbstractWBWorkFlowBaseRepository_3", "hrmp-hrobs-business", new Object[0]);
            } else {
                // Other days use the current user's preferred date format. It falls back to
                // yyyy-MM-dd when there is no request context, the user id is 0, or the user has
                // no format.
                RequestContext requestContext = RequestContext.get();
                String format = "yyyy-MM-dd";
                if (requestContext != null && requestContext.getCurrUserId() != 0) {
                    String dateFormat = InteServiceHelper.getDateFormat(requestContext.getCurrUserId());
                    if (StringUtils.isNotEmpty(dateFormat)) {
                        format = dateFormat;
                    }
                }
                // A fresh formatter is built per call because SimpleDateFormat is not thread-safe
                // and each repository is a shared singleton.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
                createDateStr = simpleDateFormat.format(createDate);
            }
            objMap.put("createdate", createDateStr);
        }
        return objMap;
    }
}
