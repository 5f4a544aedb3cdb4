// Stand-in for the host platform: a running workflow task (store entity wf_task).
package kd.bos.workflow.engine.impl.persistence.entity.task;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.impl.WfRecords;
import kd.bos.workflow.engine.impl.persistence.entity.RecordTaskInfo;

public class TaskEntityImpl extends RecordTaskInfo {

    public TaskEntityImpl(DynamicObject record) {
        super(record);
    }

    /**
     * The only terminal the task may be handled on ("pc" or "mobile"), or empty for both.
     */
    public String getEndType() {
        return WfRecords.text(record(), "endtype");
    }
}
