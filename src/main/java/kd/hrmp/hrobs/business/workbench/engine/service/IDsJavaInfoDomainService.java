package kd.hrmp.hrobs.business.workbench.engine.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description Java数据集信息领域服务接口
 */
public interface IDsJavaInfoDomainService {

    /**
     * 根据ID查询Java数据集信息
     *
     * @param id               信息ID
     * @param selectProperties 要查询的字段
     * @return Java数据集信息
     */
    DynamicObject findById(Long id, String selectProperties);
}
