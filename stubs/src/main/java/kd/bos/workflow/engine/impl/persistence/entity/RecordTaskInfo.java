// Stand-in for the host platform: a workflow task read from its store record.
package kd.bos.workflow.engine.impl.persistence.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.impl.WfRecords;
import kd.bos.workflow.engine.task.TaskInfo;

/**
 * Each getter reads the record property of the same name in lower case (captionpc, captionmob,
 * biztask, ...). A process instance record (wf_execution, wf_hiprocinst) is its own process
 * instance when it has no processinstanceid.
 */
public abstract class RecordTaskInfo implements TaskInfo {

    private final DynamicObject record;

    protected RecordTaskInfo(DynamicObject record) {
        this.record = record;
    }

    protected DynamicObject record() {
        return record;
    }

    @Override
    public Long getId() {
        return WfRecords.idOrNull(record, "id");
    }

    @Override
    public Long getProcessInstanceId() {
        Long processInstanceId = WfRecords.idOrNull(record, "processinstanceid");
        String entity = record.getDataEntityType().getName();
        if (processInstanceId == null && (WfRecords.EXECUTION.equals(entity) || WfRecords.HI_PROCESS.equals(entity))) {
            return getId();
        }
        return processInstanceId;
    }

    @Override
    public Long getProcessDefinitionId() {
        return WfRecords.idOrNull(record, "processdefinitionid");
    }

    @Override
    public Long getExecutionId() {
        return WfRecords.idOrNull(record, "executionid");
    }

    @Override
    public String getTaskDefinitionKey() {
        return WfRecords.text(record, "taskdefinitionkey");
    }

    @Override
    public String getCategory() {
        return WfRecords.text(record, "category");
    }

    @Override
    public String getProcessType() {
        return WfRecords.text(record, "processtype");
    }

    @Override
    public boolean isBizTask() {
        return Boolean.TRUE.equals(WfRecords.bool(record, "biztask"));
    }

    @Override
    public Boolean isActive() {
        return WfRecords.bool(record, "active");
    }

    @Override
    public String getEntityNumber() {
        return WfRecords.text(record, "entitynumber");
    }

    @Override
    public String getBusinessKey() {
        return WfRecords.text(record, "businesskey");
    }

    @Override
    public ILocaleString getEntityName() {
        return locale(record.containsProperty("entityname") ? "entityname" : "entrabillname");
    }

    @Override
    public String getStartName() {
        return WfRecords.text(record, "startname");
    }

    @Override
    public ILocaleString getCaptionPC() {
        return locale("captionpc");
    }

    @Override
    public ILocaleString getCaptionMob() {
        return locale("captionmob");
    }

    @Override
    public String getProcessingPage() {
        return WfRecords.text(record, "processingpage");
    }

    @Override
    public String getProcessingMobilePage() {
        return WfRecords.text(record, "processingmobilepage");
    }

    @Override
    public String getMobileFormKey() {
        return WfRecords.text(record, "mobileformkey");
    }

    @Override
    public String getControl() {
        return WfRecords.text(record, "control");
    }

    @Override
    public String getHandleState() {
        return WfRecords.text(record, "handlestate");
    }

    private ILocaleString locale(String property) {
        Object value = WfRecords.value(record, property);
        if (value == null || value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return WfMultiLangUtils.getMultiLangValue(WfRecords.text(record, property));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + getId() + ", processInstanceId=" + getProcessInstanceId()
                + ", category=" + getCategory() + ", entityNumber=" + getEntityNumber() + "}";
    }
}
