// Stand-in for the host platform: the workflow task service.
package kd.bos.workflow.engine;

import kd.bos.workflow.engine.task.TaskInfo;

public interface TaskService {

    /**
     * The task behind a message-center list item. type is the list: toHandle, handled (id of a
     * task) or toApply, applyed (id of a process instance).
     */
    TaskInfo findTaskByIdAndType(Long id, String type);
}
