// Stand-in for the host platform: the workflow service and its parts.
package kd.bos.workflow.service;

import kd.bos.workflow.engine.HistoryService;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.TaskService;

public interface WorkflowService {

    TaskService getTaskService();

    RuntimeService getRuntimeService();

    HistoryService getHistoryService();
}
