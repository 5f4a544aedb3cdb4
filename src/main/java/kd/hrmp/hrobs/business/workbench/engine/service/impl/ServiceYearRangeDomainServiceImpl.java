/*
 * Supplies the default service-year range record, a plain load of the record flagged as default,
 * and batch saving for the service-year range entity. queryDefaultRange first queries ids only and
 * then loads the full record by the chosen id, while loadDataByIsDefault loads directly by the
 * flag. The methods keep no state and are reached through the one instance from getInstance.
 */
package kd.hrmp.hrobs.business.workbench.engine.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hrmp.hrobs.business.workbench.engine.service.IServiceYearRangeDomainService;

/**
 * 年资区间领域服务
 * <p>
 */
public class ServiceYearRangeDomainServiceImpl implements IServiceYearRangeDomainService {

    private static final Log LOG = LogFactory.getLog(ServiceYearRangeDomainServiceImpl.class);

    /**
     * Entity key shared by the default lookup, the flag load and the metadata lookup used for
     * loading.
     */
    private static final String ENTITY_NAME = "hrobs_serviceyearsrange";

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily and only once.
     */
    private static class InstanceHolder {
        // 使用静态内部类进行单例模式初始化
        private static final ServiceYearRangeDomainServiceImpl INSTANCE = new ServiceYearRangeDomainServiceImpl();
    }

    /**
     * 获取实例
     */
    public static ServiceYearRangeDomainServiceImpl getInstance() {
        return ServiceYearRangeDomainServiceImpl.InstanceHolder.INSTANCE;
    }

    /**
     * 按默认标识优先，否则按创建时间降序取第一条有效年资区间
     *
     * @return 年资区间数据包
     */
    @Override
    public DynamicObject queryDefaultRange() {
        // 先按默认值查询，查询结果不为空，则获取到第一个默认数据id；否则再按创建时间降序查询第一个
        long queryId = 0L;
        // No sort order is given, so when several enabled records carry the default flag, which
        // one comes first is left to the query; only that first id is used.
        DynamicObjectCollection rangeIdDyColl = QueryServiceHelper.query(ENTITY_NAME, "id",
                new QFilter[]{new QFilter("isdefault", "=", "1"), new QFilter("enable", "=", "1")}, null);
        if(rangeIdDyColl.isEmpty()) {
            // Sorting by createtime descending puts the newest enabled record first, so it is
            // picked when no enabled record is flagged default.
            rangeIdDyColl = QueryServiceHelper.query(ENTITY_NAME, "id",
                    new QFilter[]{new QFilter("enable", "=", "1")}, "createtime desc");
        }
        if(!rangeIdDyColl.isEmpty()) {
            queryId = rangeIdDyColl.get(0).getLong("id");
        }
        // If no enabled record exists, the id stays 0 and the outcome depends on what load returns
        // for it; an empty array yields null.
        DynamicObject[] rangeDyArr = BusinessDataServiceHelper.load(new Object[]{queryId}, MetadataServiceHelper.getDataEntityType(ENTITY_NAME));
        return ArrayUtils.isNotEmpty(rangeDyArr) ? rangeDyArr[0] : null;
    }

    @Override
    public DynamicObject loadDataByIsDefault() {
        // Unlike queryDefaultRange, this ignores the enable flag and has no fallback to the newest
        // record.
        QFilter qFilter = new QFilter("isdefault", "=", "1");
        DynamicObject dyObject = BusinessDataServiceHelper.loadSingle(ENTITY_NAME, new QFilter[]{qFilter});
        return dyObject;
    }

    /**
     * 批量保存实体数据
     *
     * @param datas 动态对象数组
     * @return 保存结果
     */
    @Override
    public Object[] update(DynamicObject[] datas) {
        return SaveServiceHelper.save(datas);
    }
}
