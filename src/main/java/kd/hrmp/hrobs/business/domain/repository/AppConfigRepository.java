/*
 * Gives access to hrobs_appconfig records through one shared repository instance and loads app
 * configurations by their ids.
 */
package kd.hrmp.hrobs.business.domain.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc AppConfig 仓储对象类
 */
public class AppConfigRepository extends HRBaseServiceHelper {

    private static final AppConfigRepository REPOSITORY = new AppConfigRepository("hrobs_appconfig");

    public AppConfigRepository(String entityName) {
        super(entityName);
    }

    public static AppConfigRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 按id查询 AppConfig
     *
     * @param ids id列表
     * @return AppConfig 数组
     */
    public DynamicObject[] query(List<Long> ids) {
        return loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
    }
}
