// Stand-in for the host platform: data access bound to one entity (full records and plain rows).
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Queries;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class HRBaseServiceHelper {
    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    private static QFilter[] byId(Object pk) {
        return new QFilter[]{new QFilter("id", "=", pk)};
    }

    private static QFilter[] byIds(Object[] pks) {
        return new QFilter[]{new QFilter("id", "in", pks)};
    }

    public DynamicObject generateEmptyDynamicObject() {
        return Store.create(entityName);
    }

    // ---- full records

    public DynamicObject queryOne(Object pk) {
        return loadDynamicObject(pk);
    }

    /**
     * selectProperties is ignored in this stub, which always loads the whole record by id, unlike
     * the platform, which loads only the listed properties.
     */
    public DynamicObject queryOne(String selectProperties, Object pk) {
        return loadDynamicObject(pk);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return queryOne(selectProperties, filters, null);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters, String orderBy) {
        DynamicObject[] recs = Queries.load(entityName, filters, orderBy, 1);
        return recs.length == 0 ? null : recs[0];
    }

    public DynamicObject[] query(QFilter[] filters) {
        return Queries.load(entityName, filters, null, -1);
    }

    /**
     * As in the other full-record queries and loads here, selectProperties is ignored in this stub
     * and every property is loaded, unlike the platform, which fills only the listed ones.
     */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return Queries.load(entityName, filters, null, -1);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return Queries.load(entityName, filters, orderBy, -1);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy, int top) {
        return Queries.load(entityName, filters, orderBy, top);
    }

    public DynamicObject[] query(String selectProperties, Object[] pks) {
        return Queries.load(entityName, byIds(pks), null, -1);
    }

    public DynamicObject[] load(String selectProperties, QFilter[] filters) {
        return Queries.load(entityName, filters, null, -1);
    }

    public DynamicObject[] load(String selectProperties, QFilter[] filters, String orderBy, int top) {
        return Queries.load(entityName, filters, orderBy, top);
    }

    public DynamicObject loadOne(String selectProperties, QFilter[] filters) {
        return loadOne(selectProperties, filters, null);
    }

    public DynamicObject loadOne(String selectProperties, QFilter[] filters, String orderBy) {
        DynamicObject[] recs = Queries.load(entityName, filters, orderBy, 1);
        return recs.length == 0 ? null : recs[0];
    }

    public DynamicObject loadDynamicObject(Object pk) {
        DynamicObject[] recs = Queries.load(entityName, byId(pk), null, 1);
        return recs.length == 0 ? null : recs[0];
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] recs = Queries.load(entityName, filters, null, 1);
        return recs.length == 0 ? null : recs[0];
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Queries.load(entityName, filters, null, -1);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter filter) {
        return loadDynamicObjectArray(new QFilter[]{filter});
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters, String orderBy) {
        return Queries.load(entityName, filters, orderBy, -1);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return Queries.load(entityName, byIds(pks), null, -1);
    }

    // ---- plain rows

    public DynamicObject queryOriginalOne(String selectProperties, Object pk) {
        return QueryServiceHelper.queryOne(entityName, selectProperties, byId(pk));
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.queryOne(entityName, selectProperties, filters);
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, selectProperties, filters, orderBy);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.query(entityName, selectProperties, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.query(entityName, selectProperties, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.query(entityName, selectProperties, filters);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.query(entityName, selectProperties, filters, orderBy);
    }

    public DataSet queryDataSet(String algoKey, String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, selectProperties, filters, null);
    }

    public DataSet queryDataSet(String algoKey, String selectProperties, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, selectProperties, filters, orderBy);
    }

    public boolean isExists(Object pk) {
        return Store.find(entityName, pk) != null;
    }

    public boolean isExists(QFilter[] filters) {
        return !Store.query(entityName, filters).isEmpty();
    }

    public int count(String entity, QFilter[] filters) {
        return Store.query(entity, filters).size();
    }

    // ---- writes

    public Object[] save(DynamicObject[] objs) {
        SaveServiceHelper.save(objs);
        List<Object> pks = new ArrayList<>();
        for (DynamicObject o : objs) {
            pks.add(o.getPkValue());
        }
        return pks.toArray();
    }

    public void update(DynamicObject[] objs) {
        SaveServiceHelper.save(objs);
    }

    public void updateOne(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
    }

    public void delete(Object pk) {
        Store.delete(entityName, pk);
    }

    public void delete(Object[] pks) {
        for (Object pk : pks) {
            Store.delete(entityName, pk);
        }
    }

    public int delete(QFilter[] filters) {
        return DeleteServiceHelper.delete(entityName, filters);
    }

    public int deleteByFilter(QFilter[] filters) {
        return DeleteServiceHelper.delete(entityName, filters);
    }
}
