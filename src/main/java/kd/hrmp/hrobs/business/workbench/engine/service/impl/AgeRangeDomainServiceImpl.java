/*
 * Supplies the default age range record, a plain load of the record flagged as default, and batch
 * saving for hrobs_agerange. queryDefaultRange first queries ids only and then loads the full
 * record by the chosen id, while loadDataByIsDefault loads directly by the flag. The methods keep
 * no state and are reached through the one instance from getInstance.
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
import kd.hrmp.hrobs.business.workbench.engine.service.IAgeRangeDomainService;

/**
 * 年龄区间领域服务
 * <p>
 */
public class AgeRangeDomainServiceImpl implements IAgeRangeDomainService {

    private static final Log LOG = LogFactory.getLog(AgeRangeDomainServiceImpl.class);

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily, and JVM class initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        // 使用静态内部类进行单例模式初始化
        private static final AgeRangeDomainServiceImpl INSTANCE = new AgeRangeDomainServiceImpl();
    }

    /**
     * 获取实例
     */
    public static AgeRangeDomainServiceImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 按默认标识优先，否则按创建时间降序取第一条有效年龄区间
     *
     * @return 年龄区间数据包
     */
    @Override
    public DynamicObject queryDefaultRange() {
        // 先按默认值查询，查询结果不为空，则获取到第一个默认数据id；否则再按创建时间降序查询第一个
        long queryAgeId = 0L;
        // No sort order is given, so if several enabled records carry the default flag, which one
        // comes first is left to the query; only that first id is used.
        DynamicObjectCollection ageRangeIdDyColl = QueryServiceHelper.query("hrobs_agerange", "id", new QFilter[]{new QFilter("isdefault", "=", "1"), new QFilter("enable", "=", "1")}, null);
        if(ageRangeIdDyColl.isEmpty()) {
            // Sorting by createtime descending puts the newest enabled record at index 0, so it is
            // picked when no enabled record is flagged default.
            ageRangeIdDyColl = QueryServiceHelper.query("hrobs_agerange", "id", new QFilter[]{new QFilter("enable", "=", "1")}, "createtime desc");
        }
        if(!ageRangeIdDyColl.isEmpty()) {
            queryAgeId = ageRangeIdDyColl.get(0).getLong("id");
        }
        // If no enabled record exists, the id passed here stays 0 and the outcome depends on what
        // load returns for it; an empty array yields null.
        DynamicObject[] ageRangeDyArr = BusinessDataServiceHelper.load(new Object[]{queryAgeId}, MetadataServiceHelper.getDataEntityType("hrobs_agerange"));
        return ArrayUtils.isNotEmpty(ageRangeDyArr) ? ageRangeDyArr[0] : null;
    }

    @Override
    public DynamicObject loadDataByIsDefault() {
        // Unlike queryDefaultRange, this filters only on the default flag, not on enable, and has
        // no fallback to the newest record.
        QFilter qFilter = new QFilter("isdefault", "=", "1");
        DynamicObject dyObject = BusinessDataServiceHelper.loadSingle("hrobs_agerange", new QFilter[]{qFilter});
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
