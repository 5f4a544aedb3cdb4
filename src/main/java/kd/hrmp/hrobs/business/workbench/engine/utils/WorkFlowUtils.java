/*
 * Builds the form parameters that open a workflow task's processing page from the workbench.
 * getApprovalParameter first rejects a missing task, a deleted business bill or a frozen task. It
 * then picks the form id and fills a map of custom parameters with task, process and caption data.
 * Next it calls packageParameterForNoCodeFlow, which can add user-task keys and overwrite
 * entityNumber and businessKey. Last, it sets a fresh random page id and the tab style.
 */
package kd.hrmp.hrobs.business.workbench.engine.utils;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTaskInstanceEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 工作流工具类
 */
public class WorkFlowUtils {
  private static final Log LOG = LogFactory.getLog(WorkFlowUtils.class);

  public static FormShowParameter getApprovalParameter(
      Long id, TaskInfo entity, String type) throws KDBizException {
    FormShowParameter parameter = new FormShowParameter();
    if (entity == null) {
      throw new KDBizException(
          ResManager.loadKDString(
              "数据可能已变更，正在刷新，请稍候。",
              "WorkflowUtils_0",
              "hrmp-hrobs-business"));
    } else {
      String entityNumber = entity.getEntityNumber();
      String businessKey = entity.getBusinessKey();
      if (WfUtils.isNotEmpty(entityNumber) && WfUtils.isNotEmpty(businessKey)) {
        boolean isBillExist = true;
        try {
          // If the existence check itself throws, the bill is treated as missing, so the same
          // not-exist error is raised. The check is skipped when either the entity number or the
          // business key is empty.
          isBillExist = WfUtils.exist(entity.getEntityNumber(), entity.getBusinessKey());
        } catch (Exception ex) {
          isBillExist = false;
        }
        if (!isBillExist) {
          throw new KDBizException(WFMultiLangConstants.getBillNotExistTip());
        }
      }

      Boolean active = entity.isActive();
      // Rejects the task only when it reports itself as inactive.
      if ((StringUtils.isNotBlank(active)) && (!active)) {
        throw new KDBizException(ResManager.loadKDString(
            "该任务已被冻结，不能处理。",
            "WorkflowUtils_1",
            "hrmp-hrobs-business"));
      }

      String processingpage = entity.getProcessingPage();
      // An empty page and the default approval page both map to wf_approvalpage_bac. That value is
      // never botp_convertop, so the conversion branch below sees only explicitly configured
      // pages.
      if (WfUtils.isEmpty(processingpage) || "wf_approvalpage".equals(processingpage)) {
        processingpage = "wf_approvalpage_bac";
      }

      HashMap<String, Object> customParams = new HashMap(16);
      customParams.put("taskId", id);
      customParams.put("type", type);
      customParams.put("billExist", Boolean.TRUE);
      ILocaleString captain = entity.getCaptionPC();
      // With no PC caption, a caption is composed from the starter's name and the entity name. The
      // entity name falls back to an empty multi-language value.
      if (null == captain || WfUtils.isEmpty(captain)) {
        ILocaleString entityNameLocal = entity.getEntityName();
        ILocaleString entityName = WfUtils.isNotEmpty(entityNameLocal) ? entityNameLocal : WfUtils.getMultiLangValue("");
        captain = WfMultiLangUtils.getMultiLangValueCaption(entity.getStartName(), entityName);
      }

      // pCaption is added only when the caption has a non-empty value for the current locale.
      // Otherwise the key is absent.
      if (captain != null && !WfUtils.isEmpty(captain.getLocaleValue())) {
        customParams.put("pCaption", captain.getLocaleValue());
      }

      // Every type except toHandle opens read-only. For example, "handled" or "toApply" gets
      // onlyView true.
      if (!"toHandle".equals(type)) {
        customParams.put("onlyView", Boolean.TRUE);
      }

      // For conversion pages, toApply and applyed open wf_approvalbill and every other type opens
      // wf_approvalpage_bac. The page is read-only here even for toHandle.
      if ("botp_convertop".equals(processingpage)) {
        if ("toApply".equals(type) || "applyed".equals(type)) {
          processingpage = "wf_approvalbill";
        } else {
          processingpage = "wf_approvalpage_bac";
        }

        customParams.put("onlyView", Boolean.TRUE);
      }

      if ((entity.getControl()) != null) {
        customParams.put("control", entity.getControl());
      }

      if ((entity.getEntityNumber()) != null) {
        customParams.put("entityNumber", entity.getEntityNumber());
      }

      if ((entity.getBusinessKey()) != null) {
        customParams.put("businessKey", entity.getBusinessKey());
      }

      if ((entity.getProcessInstanceId()) != null) {
        customParams.put("procInstId", entity.getProcessInstanceId());
      }

      // These four keys are put even when their values are null, unlike the guarded keys above.
      customParams.put("processDefinitionId", entity.getProcessDefinitionId());
      customParams.put("processInstanceId", entity.getProcessInstanceId());
      customParams.put("category", entity.getCategory());
      customParams.put("taskdefinitionkey", entity.getTaskDefinitionKey());
      // Must run after entityNumber and businessKey are put, because for no-code flows it may
      // replace them with the values bound to the process instance.
      packageParameterForNoCodeFlow(entity, customParams);
      parameter.setPageId(getPageId());
      // In tile-menu mode the page opens as a new main tab. Otherwise it opens as a new tab inside
      // the _submaintab_ container.
      if (WfUtils.isTileMenuModel()) {
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
      } else {
        parameter.getOpenStyle().setTargetKey("_submaintab_");
        parameter.getOpenStyle().setShowType(ShowType.NewTabPage);
      }

      parameter.setCustomParams(customParams);
      parameter.setFormId(processingpage);
      // Registers by class name a plugin that runs on the page when it closes.
      parameter.addCustPlugin("kd.bos.workflow.autogonext.plugin.ApprovalBeforeClosedPlugin");
      return parameter;
    }
  }

  // 封装无代码流程任务的自定义参数
  private static void packageParameterForNoCodeFlow(TaskInfo entity, HashMap<String, Object> customParams) {
    // 判断该任务是不是无代码流程的任务
    if (entity != null && ModelType.NoCodeFlow.name().equalsIgnoreCase(entity.getProcessType())
        && "UserTask".equalsIgnoreCase(entity.getCategory())) {
      // Reads back the type that getApprovalParameter stored, so "type" must be in the map before
      // this call. Only tasks whose process type is NoCodeFlow and whose category is UserTask
      // (both case-insensitive) reach here.
      Object type = customParams.get("type");
      if ("toHandle".equals(type)) {
        // 待办
        if (entity.getTaskDefinitionKey() != null) {
          customParams.put("userTaskActivityId", entity.getTaskDefinitionKey());
        }
        if (entity.getBusinessKey() != null) {
          customParams.put("userTaskBusinessKey", entity.getBusinessKey());
        }
          if (entity.getEntityNumber() != null) {
          customParams.put("userTaskEntityNumber", entity.getEntityNumber());
        }
        // For a to-do task, the current users are the participant identity links joined by commas.
        // For example, participants 11 and 12 give "11,12", and no participants give "". If no
        // runtime service is returned, the key is not set at all.
        RuntimeService runtimeService =
            ((WorkflowService)ServiceFactory.getService(WorkflowService.class)).getRuntimeService();
        LOG.info("packageParameterForNoCodeFlow runtimeService : {}", runtimeService);
        if (runtimeService != null) {
          List<IdentityLinkEntity> identityLinkEntities = runtimeService.getIdentityLinksByTaskId(entity.getId());
          StringBuilder userIds = new StringBuilder();
          String userIdsStr = "";
          for (IdentityLinkEntity identityLinkEntity : identityLinkEntities) {
            if("participant".equals(identityLinkEntity.getType())){
              userIds.append(identityLinkEntity.getUserId()).append(',');
            }
          }
          // 去掉最后一个逗号
          if (WfUtils.isNotEmptyString(userIds)) {
            userIdsStr = userIds.toString();
            // Drops the trailing comma that the loop appends after each id.
            userIdsStr = userIdsStr.length() != 0 ? userIdsStr.substring(0, userIdsStr.length() - 1) : "";
          }
          customParams.put("userTaskCurrentUserId", userIdsStr);
        }
      } else if ("handled".equals(type)) {
        // 已办
        if (entity.getTaskDefinitionKey() != null) {
          customParams.put("userTaskActivityId", entity.getTaskDefinitionKey());
        }
        if (entity.getBusinessKey() != null) {
          customParams.put("userTaskBusinessKey", entity.getBusinessKey());
        }
          if (entity.getEntityNumber() != null) {
          customParams.put("userTaskEntityNumber", entity.getEntityNumber());
        }
        // For a handled task, the assignee id is set only when the task is a historic task
        // instance. Otherwise the key stays absent and the log below prints null.
        if (entity instanceof HistoricTaskInstanceEntityImpl) {
            LOG.debug("packageParameterForNoCodeFlow not todo");
          customParams.put("userTaskCurrentUserId", ((HistoricTaskInstanceEntityImpl)entity).getAssigneeId());
        }
      }
      LOG.info("packageParameterForNoCodeFlow userTaskCurrentUserId : {}", customParams.get("userTaskCurrentUserId"));
      if (entity.getHandleState() != null) {
        customParams.put("handleState", entity.getHandleState());
      }

      // 根据流程实例ID查询历史实例，获取绑定的entityNumber/businessKey
      if (entity.getExecutionId() != null) {
        // When the task has an execution, the historic process instance is loaded by process
        // instance id. Its entity number and business key replace the ones taken from the task,
        // even if they are null.
        HistoricProcessInstanceEntity processInstance = (
            (WorkflowService)ServiceFactory.getService(WorkflowService.class))
            .getHistoryService()
            .getHistoricProcessInstance(entity.getProcessInstanceId());
        if(processInstance != null){
          customParams.put("entityNumber", processInstance.getEntitynumber());
          customParams.put("businessKey", processInstance.getBusinessKey());
        }
      }
    }
  }

  /**
   * Returns a new random UUID on every call, so each opened page gets a distinct id.
   */
  public static String getPageId() {
    return UUID.randomUUID().toString();
  }
}
