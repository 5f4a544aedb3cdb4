// Stand-in for the host platform: a process instance as kept in history (store entity wf_hiprocinst).
package kd.bos.workflow.engine.impl.persistence.entity.history;

public class HistoricProcessInstanceEntity {

    private final String entitynumber;
    private final String businessKey;

    public HistoricProcessInstanceEntity(String entitynumber, String businessKey) {
        this.entitynumber = entitynumber;
        this.businessKey = businessKey;
    }

    public String getEntitynumber() {
        return entitynumber;
    }

    public String getBusinessKey() {
        return businessKey;
    }
}
