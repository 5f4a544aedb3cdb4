// Stand-in for the host platform: the workflow history service.
package kd.bos.workflow.engine;

import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;

public interface HistoryService {

    HistoricProcessInstanceEntity getHistoricProcessInstance(Long processInstanceId);
}
