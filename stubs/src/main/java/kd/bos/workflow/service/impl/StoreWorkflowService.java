// Stand-in for the host platform: the workflow services, answering from the task and process records in the store.
package kd.bos.workflow.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.workflow.engine.HistoryService;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.impl.WfRecords;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTaskInstanceEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntityImpl;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.service.WorkflowService;

/**
 * Entities read: see WfRecords.
 */
public class StoreWorkflowService implements WorkflowService, TaskService, RuntimeService, HistoryService {

    @Override
    public TaskService getTaskService() {
        return this;
    }

    @Override
    public RuntimeService getRuntimeService() {
        return this;
    }

    @Override
    public HistoryService getHistoryService() {
        return this;
    }

    /**
     * toHandle: the running task with that id; handled: the historic task with that id. toApply and
     * applyed name a process instance (running, resp. in history): the answer is its newest task
     * (running, resp. historic), or the process record itself when it has no task. Any other type,
     * or an id that matches nothing, gives null.
     */
    @Override
    public TaskInfo findTaskByIdAndType(Long id, String type) {
        if (id == null || type == null) {
            return null;
        }
        switch (type) {
            case "toHandle": {
                DynamicObject task = Store.find(WfRecords.TASK, id);
                return task == null ? null : new TaskEntityImpl(task);
            }
            case "handled": {
                DynamicObject task = Store.find(WfRecords.HI_TASK, id);
                return task == null ? null : new HistoricTaskInstanceEntityImpl(task);
            }
            case "toApply": {
                DynamicObject process = Store.find(WfRecords.EXECUTION, id);
                if (process == null) {
                    return null;
                }
                DynamicObject task = WfRecords.newestOfProcess(WfRecords.TASK, id);
                return new TaskEntityImpl(task == null ? process : task);
            }
            case "applyed": {
                DynamicObject process = Store.find(WfRecords.HI_PROCESS, id);
                if (process == null) {
                    return null;
                }
                DynamicObject task = WfRecords.newestOfProcess(WfRecords.HI_TASK, id);
                return new HistoricTaskInstanceEntityImpl(task == null ? process : task);
            }
            default:
                return null;
        }
    }

    /**
     * The participant records of the task; a record without type is a participant.
     */
    @Override
    public List<IdentityLinkEntity> getIdentityLinksByTaskId(Long taskId) {
        List<IdentityLinkEntity> links = new ArrayList<>();
        if (taskId == null) {
            return links;
        }
        for (DynamicObject record : Store.list(WfRecords.PARTICIPANT)) {
            if (WfRecords.id(record, "taskid") == taskId) {
                String type = WfRecords.text(record, "type");
                links.add(new IdentityLinkEntity(WfRecords.id(record, "userid"),
                        type == null || type.isEmpty() ? "participant" : type));
            }
        }
        return links;
    }

    /**
     * The process instance from history, or, while it still runs and has no history record, from
     * the running process records.
     */
    @Override
    public HistoricProcessInstanceEntity getHistoricProcessInstance(Long processInstanceId) {
        if (processInstanceId == null) {
            return null;
        }
        DynamicObject process = Store.find(WfRecords.HI_PROCESS, processInstanceId);
        if (process == null) {
            process = Store.find(WfRecords.EXECUTION, processInstanceId);
        }
        if (process == null) {
            return null;
        }
        return new HistoricProcessInstanceEntity(WfRecords.text(process, "entitynumber"),
                WfRecords.text(process, "businesskey"));
    }
}
