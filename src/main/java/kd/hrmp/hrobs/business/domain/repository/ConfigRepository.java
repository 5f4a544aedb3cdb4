/*
 * Supplies one shared repository for hrobs_config records (a config number with its value in
 * confval). It relies on the methods inherited from HRBaseServiceHelper.
 */
package kd.hrmp.hrobs.business.domain.repository;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc Config 仓储对象类
 */
public class ConfigRepository extends HRBaseServiceHelper {

    private static final ConfigRepository REPOSITORY = new ConfigRepository("hrobs_config");

    public ConfigRepository(String entityName) {
        super(entityName);
    }

    public static ConfigRepository getRepository() {
        return REPOSITORY;
    }
}
