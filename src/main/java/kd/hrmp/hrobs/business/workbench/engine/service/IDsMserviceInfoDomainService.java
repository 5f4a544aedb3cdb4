package kd.hrmp.hrobs.business.workbench.engine.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description M服务数据集信息领域服务接口
 */
public interface IDsMserviceInfoDomainService {

    /**
     * 根据ID查询M服务数据集信息
     *
     * @param id               信息ID
     * @param selectProperties 要查询的字段
     * @return M服务数据集信息
     */
    DynamicObject findById(Long id, String selectProperties);
}
