/*
 * Looks up hrobs_dsmserviceinfo records by primary key for workbench card data sources, through
 * one shared instance created lazily by the holder class. findById is a read-only query that
 * returns only the fields listed in selectFields.
 */
package kd.hrmp.hrobs.business.workbench.engine.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hrmp.hrobs.business.workbench.engine.service.IDsMserviceInfoDomainService;

/**
 * 工作台卡片数据源信息领域 serviceImpl 层
 * 提供数据源信息的查询服务
 * <p>
 */
public class DsMserviceInfoDomainServiceImpl implements IDsMserviceInfoDomainService {

    private static final Log LOG = LogFactory.getLog(DsMserviceInfoDomainServiceImpl.class);
    /**
     * Entity key used by the id lookup.
     */
    private static final String ENTITY_NAME = "hrobs_dsmserviceinfo";

    private static class InstanceHolder {

        private static final DsMserviceInfoDomainServiceImpl INSTANCE = new DsMserviceInfoDomainServiceImpl();
    }

    /**
     * 单例
     * @return 数据源信息服务实例
     */
    public static DsMserviceInfoDomainServiceImpl getInstance() {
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
        // Filtering on the primary key means at most one row matches, and the result carries only
        // the selected fields rather than the full entity.
        return QueryServiceHelper.queryOne(ENTITY_NAME, selectFields,
            new QFilter[] {new QFilter("id", "=", id)});
    }
}
