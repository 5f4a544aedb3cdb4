package kd.hrmp.hrobs.common.thread;

import kd.bos.ext.hr.thread.IHRUnifiedTaskType;

/**
 * Task types under which the module submits work to the unified HR thread pool.
 */
public enum HrobsThreadTaskTypeEnum {
    CARDDATASET_AGERANGE_TASKTYPE,
    CARDDATASET_SERVICEYRERRANGE_TASKTYPE,
    CARDDATASET_EMPSTATISTICS_TASKTYPE,
    CARDDATASET_PERSONTRANSER_TASKTYPE,
    CARDDATASET_ES_CACHE_WRITE_TASKTYPE,
    CARDDATASET_CACHE_PREHEAT_TASKTYPE,
    CAREBLESS_SENDMMAIL_TASKTYPE;

    public IHRUnifiedTaskType getTaskType() {
        return () -> "hrobs_" + name().toLowerCase();
    }
}
