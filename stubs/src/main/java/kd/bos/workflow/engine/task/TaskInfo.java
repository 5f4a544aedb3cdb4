// Stand-in for the host platform: what a workflow task tells about itself.
package kd.bos.workflow.engine.task;

import kd.bos.dataentity.entity.ILocaleString;

public interface TaskInfo {

    Long getId();

    Long getProcessInstanceId();

    Long getProcessDefinitionId();

    Long getExecutionId();

    String getTaskDefinitionKey();

    String getCategory();

    String getProcessType();

    boolean isBizTask();

    Boolean isActive();

    String getEntityNumber();

    String getBusinessKey();

    ILocaleString getEntityName();

    String getStartName();

    ILocaleString getCaptionPC();

    ILocaleString getCaptionMob();

    String getProcessingPage();

    String getProcessingMobilePage();

    String getMobileFormKey();

    String getControl();

    String getHandleState();
}
