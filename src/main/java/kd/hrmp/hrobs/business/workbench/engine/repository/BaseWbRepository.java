/*
 * Base for workbench repositories, each bound to one entity name that is given at construction and
 * used by every query and delete. The query helpers return plain row collections, optionally
 * ordered. loadDynamicObjectArray loads in two steps: it first collects matching primary keys
 * through a DataSet, then loads full objects by those keys. deleteByFilter removes rows of the
 * same entity.
 */
package kd.hrmp.hrobs.business.workbench.engine.repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public abstract class BaseWbRepository {

    /**
     * Mutable through setEntityName, so changing it redirects every later query, load and delete
     * made by this instance.
     */
    private String entityName;

    public BaseWbRepository(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return this.entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return QueryServiceHelper.query(getEntityName(), selectFields, filters);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBys) {
        return QueryServiceHelper.query(getEntityName(), selectFields, filters, orderBys);
    }

    /**
     * 先通过DataSet查询出满足条件的主键Id，再按主键加载数据
     *
     * @param filters 过滤条件
     * @return DynamicObject[]
     */
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        DataSet ds = null;
        List<Object> listIds = new ArrayList<>();
        try {
            // Only the id column is selected. The finally block closes the DataSet even when row
            // processing throws, so its open result is always released.
            ds = QueryServiceHelper.queryDataSet("BusinessDataServiceHelper.LoadFromCache", this.getEntityName(), "id", filters, null);
            ds.forEach(row -> processRow(row, listIds));
        } finally {
            if (ds != null) {
                ds.close();
            }
        }
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(this.getEntityName());
        return BusinessDataServiceHelper.load(listIds.toArray(new Object[0]), type);
    }

    /**
     * Overridable hook; the default takes column 0, which is the id selected in
     * loadDynamicObjectArray.
     */
    protected void processRow(Row row, List<Object> listIds) {
        listIds.add(row.get(0));
    }

    public void deleteByFilter(QFilter[] filters) {
        DeleteServiceHelper.delete(getEntityName(), filters);
    }
}
