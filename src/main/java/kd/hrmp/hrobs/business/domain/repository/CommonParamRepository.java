/*
 * Gives access to hrobs_commonparam records through one shared repository instance and finds a
 * parameter record by its number.
 */
package kd.hrmp.hrobs.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc CommonParam 仓储对象类
 */
public class CommonParamRepository extends HRBaseServiceHelper {

    /**
     * Static instance bound to hrobs_commonparam; getRepository returns it, so callers need not
     * build their own helper.
     */
    private static final CommonParamRepository REPOSITORY = new CommonParamRepository("hrobs_commonparam");

    /**
     * The constructor is public and accepts any entity name, so instances created here need not
     * point at hrobs_commonparam.
     */
    public CommonParamRepository(String entityName) {
        super(entityName);
    }

    public static CommonParamRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 按编码查询 CommonParam
     *
     * @param number 编码
     * @return DynamicObject CommonParam 单据
     */
    public DynamicObject queryByNumber(String number) {

        // 构造 Number 过滤器
        QFilter numberFilter = new QFilter("number", "=", number);
        // 按编码查询 CommonParam
        return loadDynamicObject(new QFilter[]{numberFilter});

    }



}
