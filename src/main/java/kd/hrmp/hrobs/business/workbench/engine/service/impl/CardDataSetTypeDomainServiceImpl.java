/*
 * Queries the hrobs_datasettype entity by id, optionally limited to types visible to one workbench
 * group. Both methods run read-only queries that return only the fields in selectFields. The class
 * is used through the single instance that the holder class creates lazily.
 */
package kd.hrmp.hrobs.business.workbench.engine.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hrmp.hrobs.business.workbench.engine.service.ICardDataSetTypeDomainService;

/**
 * 工作台常用数据集类型领域 serviceImpl 层
 * 提供卡片数据集类型的查询服务
 * <p>
 */
public class CardDataSetTypeDomainServiceImpl implements ICardDataSetTypeDomainService {

    private static final Log LOG = LogFactory.getLog(CardDataSetTypeDomainServiceImpl.class);
    private static final String ENTITY_NAME = "hrobs_datasettype";

    private static class InstanceHolder {

        private static final CardDataSetTypeDomainServiceImpl INSTANCE = new CardDataSetTypeDomainServiceImpl();
    }

    /**
     * 单例
     * @return 数据集类型服务实例
     */
    public static CardDataSetTypeDomainServiceImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 根据id和传入字段查询原始对象
     *
     * @param id 主键
     * @param selectFields 查询字段集合
     * @return 实体对象
     */
    @Override
    public DynamicObject findById(Long id, String selectFields) {
        return QueryServiceHelper.queryOne(ENTITY_NAME, selectFields,
            new QFilter[] {new QFilter("id", "=", id)});
    }

    /**
     * 根据id、工作台分组id查询数据集类型
     * @param id 数据集类型id
     * @param wbGroupId 工作台分组id
     * @param selectFields 查询字段集合
     * @return 数据集类型
     */
    @Override
    public DynamicObject findByIdAndWbGroupId(Long id, Long wbGroupId, String selectFields) {
        // Builds the visibility condition: a type matches if it is marked common, or if any row of
        // its entryentity lists the given group.
        QFilter wbGroupFilter = new QFilter("commontype", "=", "1");
        wbGroupFilter.or(new QFilter("entryentity.wbgroup", "=", wbGroupId));
        // The id filter and the visibility condition must both hold; e.g. type 3, not common and
        // listing only group 8 in its entries, matches for wbGroupId 8 and returns nothing for
        // group 9.
        return QueryServiceHelper.queryOne(ENTITY_NAME, selectFields,
            new QFilter[] {new QFilter("id", "=", id), wbGroupFilter});
    }
}
