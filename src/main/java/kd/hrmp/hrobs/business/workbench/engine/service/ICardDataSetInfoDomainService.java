package kd.hrmp.hrobs.business.workbench.engine.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 卡片数据集信息领域服务接口
 */
public interface ICardDataSetInfoDomainService {

    /**
     * 根据ID查询卡片数据集信息
     *
     * @param id               信息ID
     * @param selectProperties 要查询的字段
     * @return 卡片数据集信息
     */
    DynamicObject findById(Long id, String selectProperties);
}
