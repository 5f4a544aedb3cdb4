/*
 * Reads and saves hrobs_wbpageset records, offering a cached load by id alongside a direct query.
 */
package kd.hrmp.hrobs.business.workbench.engine.repository;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class WbPageSetRepository extends BaseWbRepository {

    public WbPageSetRepository() {

        super("hrobs_wbpageset");
    }

    public DynamicObject queryOne(String selectProperties, Long pk) {
        QFilter filter = new QFilter("id", "=", pk);
        // loadFromCache returns a map keyed by primary key, so the lookup below uses pk itself as
        // the key and yields null when that id is absent from the map.
        Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataServiceHelper.loadFromCache(
                getEntityName(),
                selectProperties,
                new QFilter[]{filter});
        return objectDynamicObjectMap.get(pk);
    }

    public Object updateOne(DynamicObject wbPageSet) {
        Object[] pks = SaveServiceHelper.save(new DynamicObject[]{wbPageSet});
        // Saves a single object and returns the first, and only, primary key from the array the
        // save helper gives back.
        return pks[0];
    }

    public boolean isExists(long pk) {
        return QueryServiceHelper.exists(getEntityName(), pk);
    }

    /**
     * 查询原始值，不走缓存
     */
    public DynamicObject queryOriginalOne(String selectFields, long pk) {
        QFilter filter = new QFilter("id", "=", pk);
        return QueryServiceHelper.queryOne(getEntityName(), selectFields, new QFilter[]{filter});
    }
}
