/*
 * Supplies one shared repository for hrobs_processconfig records. It adds no queries of its own
 * and relies on the methods inherited from HRBaseServiceHelper.
 */
package kd.hrmp.hrobs.business.domain.repository;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc ProcessConfig 仓储对象类
 */
public class ProcessConfigRepository extends HRBaseServiceHelper {

    private static final ProcessConfigRepository REPOSITORY = new ProcessConfigRepository("hrobs_processconfig");

    public ProcessConfigRepository(String entityName) {
        super(entityName);
    }

    public static ProcessConfigRepository getRepository() {
        return REPOSITORY;
    }
}
