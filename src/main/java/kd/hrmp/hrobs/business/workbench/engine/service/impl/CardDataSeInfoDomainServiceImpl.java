/*
 * Looks up hrobs_carddatasetinfo rows by primary key, through one shared instance created lazily
 * by the holder class. findById runs a read-only query that returns only the fields named in
 * selectFields.
 */
package kd.hrmp.hrobs.business.workbench.engine.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hrmp.hrobs.business.workbench.engine.service.ICardDataSetInfoDomainService;

/**
 * 工作台卡片信息领域 serviceImpl 层
 * <p>
 */
public class CardDataSeInfoDomainServiceImpl implements ICardDataSetInfoDomainService {

    private static final Log LOG = LogFactory.getLog(CardDataSeInfoDomainServiceImpl.class);

    private static class InstanceHolder {

        private static final CardDataSeInfoDomainServiceImpl INSTANCE = new CardDataSeInfoDomainServiceImpl();
    }

    /**
     * 单例
     */
    public static CardDataSeInfoDomainServiceImpl getInstance() {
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
        // The filter is on the primary key, so at most one row can match, and the returned object
        // holds only the selected fields, not the full entity.
        return QueryServiceHelper.queryOne("hrobs_carddatasetinfo", selectFields,
            new QFilter[] {new QFilter("id", "=", id)});
    }

}
