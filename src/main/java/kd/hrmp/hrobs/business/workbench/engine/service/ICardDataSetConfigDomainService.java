package kd.hrmp.hrobs.business.workbench.engine.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 卡片数据集配置领域服务接口
 */
public interface ICardDataSetConfigDomainService {

    /**
     * 根据ID查询卡片数据集配置
     *
     * @param id               配置ID
     * @param selectProperties 要查询的字段
     * @return 卡片数据集配置
     */
    DynamicObject findById(Long id, String selectProperties);

    /**
     * 根据ID获取卡片数据集配置
     *
     * @param id               配置ID
     * @param selectProperties 要查询的字段
     * @return 卡片数据集配置
     */
    DynamicObject getById(Long id, String selectProperties);

    /**
     * 查询引用指定页面集的数据集配置ID列表
     */
    List<Long> queryDsConfigIdsByPageSetId(Object pageSetId);
}
