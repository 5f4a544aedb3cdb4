/*
 * Runs as a scheduled job that triggers the "donothing_sync" operation on hrobs_processconfig. It
 * passes one empty process-config object together with options that grant the right, skip
 * data-permission checks and set enable to "1". The sync and enable work itself is done by
 * whatever handles that operation, not by this class.
 */
package kd.hrmp.hrobs.business.domain.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hrmp.hrobs.business.domain.repository.ProcessConfigRepository;

/**
 *  synchronization process configuration and enable
 */
public class HrobsConfigSyncAndEnableTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(HrobsConfigSyncAndEnableTask.class);
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("kd.hrmp.hrobs.business.domain.task.HrobsConfigSyncAndEnableTask beging");
        // The unsaved empty object is the only data passed, so the operation receives no real
        // configuration rows.
        DynamicObject dynamicObject = ProcessConfigRepository.getRepository().generateEmptyDynamicObject();
        OperateOption operateOption = OperateOption.create();
        // These variables are string flags that the operation's handlers can read.
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        operateOption.setVariableValue("enable", "1");
        OperationResult operationResult = OperationServiceHelper.executeOperate("donothing_sync", "hrobs_processconfig", new DynamicObject[] {dynamicObject}, operateOption);
        if (operationResult == null || !operationResult.isSuccess()) {
            String message = operationResult == null ? "no operation result" : operationResult.getMessage();
            LOGGER.error("kd.hrmp.hrobs.business.domain.task.HrobsConfigSyncAndEnableTask sync failed: " + message);
            throw new KDBizException("HrobsConfigSyncAndEnableTask sync failed: " + message);
        }
        LOGGER.info("kd.hrmp.hrobs.business.domain.task.HrobsConfigSyncAndEnableTask sync success");
    }
}
