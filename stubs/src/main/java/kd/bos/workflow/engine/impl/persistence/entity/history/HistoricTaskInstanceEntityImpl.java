// Stand-in for the host platform: a historic workflow task (store entity wf_hitaskinst).
package kd.bos.workflow.engine.impl.persistence.entity.history;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.impl.WfRecords;
import kd.bos.workflow.engine.impl.persistence.entity.RecordTaskInfo;

public class HistoricTaskInstanceEntityImpl extends RecordTaskInfo {

    public HistoricTaskInstanceEntityImpl(DynamicObject record) {
        super(record);
    }

    public Long getAssigneeId() {
        return WfRecords.idOrNull(record(), "assigneeid");
    }
}
