/*
 * Creates, loads, checks and saves hrobs_wbpageengine records. generatePageEngine serializes a
 * WorkbenchBO to JSON and stores it in two fields, then attaches an empty card entry built by
 * getCardEntry. getCardEntry resolves the entry type by name from the object's main entity type
 * and binds a new collection to that object. The remaining methods pass the entity name to the
 * platform query, load and save helpers.
 */
package kd.hrmp.hrobs.business.workbench.engine.repository;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.workbench.engine.bo.WorkbenchBO;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;

public class WbPageEngineRepository extends BaseWbRepository {

    public WbPageEngineRepository() {
        super("hrobs_wbpageengine");
    }

    public DynamicObject generatePageEngine(WorkbenchBO workbenchBO) {
        DynamicObject pageEngine = generateEmptyDynamicObject();
        // layoutconfig receives the JSON after WorkbenchKit.subLargeTextLimit, while
        // layoutconfig_tag on the next line holds the full string; the two values come from
        // separate serializations of the same object.
        pageEngine.set("layoutconfig", WorkbenchKit.subLargeTextLimit(JSON.toJSONString(workbenchBO)));
        pageEngine.set("layoutconfig_tag", JSON.toJSONString(workbenchBO));
        pageEngine.set("enable", "1");
        pageEngine.set("status", "C");
        DynamicObjectCollection cardEntry = getCardEntry(pageEngine);
        pageEngine.set("entryentity", cardEntry);
        return pageEngine;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return BusinessDataServiceHelper.newDynamicObject(getEntityName());
    }

    public DynamicObjectCollection getCardEntry(DynamicObject pageEngine) {
        return getCardEntry(pageEngine, "entryentity");
    }

    /**
     * entryName is looked up in getAllEntities of the object's main entity type; the new
     * collection starts empty and is owned by pageEngine.
     */
    public DynamicObjectCollection getCardEntry(DynamicObject pageEngine, String entryName) {
        MainEntityType mainType = (MainEntityType) pageEngine.getDataEntityType();
        EntityType type = (EntityType) mainType.getAllEntities().get(entryName);
        return new DynamicObjectCollection(type, pageEngine);
    }

    public DynamicObject loadDynamicObject(QFilter engineFilter) {
        DynamicObject[] dobjs = loadDynamicObjectArray(
                new QFilter[]{engineFilter});
        // Returns null when no record matches the filter; otherwise only the first match is
        // returned.
        return dobjs.length > 0 ? dobjs[0] : null;
    }

    public boolean isExists(Long pk) {
        return QueryServiceHelper.exists(getEntityName(), pk);
    }

    public DynamicObject queryOne(Long pk) {
        return BusinessDataServiceHelper.loadSingle(pk, getEntityName());
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.load(getEntityName(), selectProperties, filters);
    }

    public Object[] save(DynamicObject[] pageEngines) {
        return SaveServiceHelper.save(pageEngines);
    }
}
