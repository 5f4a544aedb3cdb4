package kd.hrmp.hrobs.business.workbench.engine.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 卡片数据集类型领域服务接口
 */
public interface ICardDataSetTypeDomainService {

    /**
     * 根据ID查询卡片数据集类型
     *
     * @param id               类型ID
     * @param selectProperties 要查询的字段
     * @return 卡片数据集类型
     */
    DynamicObject findById(Long id, String selectProperties);

    /**
     * 根据ID和所属组查询卡片数据集类型
     *
     * @param id               类型ID
     * @param wbGroupId        所属组ID
     * @param selectProperties 要查询的字段
     * @return 卡片数据集类型
     */
    DynamicObject findByIdAndWbGroupId(Long id, Long wbGroupId, String selectProperties);
}
