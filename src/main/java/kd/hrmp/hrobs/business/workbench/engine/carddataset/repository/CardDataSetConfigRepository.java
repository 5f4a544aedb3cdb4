/*
 * Reads and deletes records of the hrobs_carddatasetconfig entity through the platform query, load
 * and delete helpers, and callers share one instance from getInstance. The query methods return
 * lightweight rows with a fixed property list. The load methods return full entity objects built
 * from the entity's metadata. deleteByIds removes rows by primary key.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 数据集-数据集配置实体dao
 *
 */
public class CardDataSetConfigRepository {

    private static final String ENTITY_NAME = "hrobs_carddatasetconfig";

    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches this class, with
     * no explicit locking.
     */
    private static class InstanceHolder {
        private final static CardDataSetConfigRepository INSTANCE =
            new CardDataSetConfigRepository();
    }

    public static CardDataSetConfigRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 根据主键Id获取数据集配置实体基础dao
     *
     * @param id 主键id
     * @return 数据集配置实体基础dao
     */
    public DynamicObject queryBaseOne(Long id) {
        String selectProperties = "id,number,name,wbgroup,dstype,binddatainfo,enable,status,issyspreset";
        QFilter qFilter = new QFilter("id", QCP.equals, id);
        return QueryServiceHelper.queryOne(ENTITY_NAME, selectProperties, new QFilter[] {qFilter});
    }

    /**
     * 根据绑定数据信息查询数据集配置实体基础dao
     *
     * @param bindDataInfo 绑定数据信息
     * @return 数据集配置实体基础dao数组
     */
    public DynamicObjectCollection queryBaseOneByBindDataInfo(String bindDataInfo) {
        // Unlike queryBaseOne, this list also selects autocreated. It returns every row whose
        // binddatainfo equals the argument, so despite its name the result may hold zero, one or
        // several rows.
        String selectProperties =
            "id,number,name,wbgroup,dstype,binddatainfo,enable,status,issyspreset,autocreated";
        QFilter qFilter = new QFilter("binddatainfo", QCP.equals, bindDataInfo);
        return QueryServiceHelper.query(ENTITY_NAME, selectProperties, new QFilter[] {qFilter});
    }

    public DynamicObject getNumberAndDsTypeById(Long id) {
        String selectProperties = "id,number,dstype";
        // Loads only the three listed properties rather than the whole entity.
        return BusinessDataServiceHelper.loadSingle(id, ENTITY_NAME, selectProperties);
    }

    /**
     * 加载数据集-数据集配置实体id
     *
     * @param id 数据集-数据集配置实体id
     * @return 数据集-数据集配置实体
     */
    public DynamicObject loadDynamicObject(Long id) {
        return BusinessDataServiceHelper.loadSingle(id, ENTITY_NAME);
    }

    /**
     * 级联加载数据集-数据集配置实体id
     *
     * @param ids 数据集-数据集配置实体id数组
     * @return 数据集-数据集配置实体
     */
    public DynamicObject[] loadDynamicObjectArray(List<Long> ids) {
        // 查询数据，加载数据包
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(ENTITY_NAME);
        // The Long ids are copied into an Object array, as the load call expects. The entity type
        // comes from the metadata cache, so the returned objects carry the entity's full
        // structure.
        return BusinessDataServiceHelper.load(ids.toArray(new Object[ids.size()]), type);
    }

    /**
     * 根据主键列表删除数据
     *
     * @param pks 主键列表
     * @return 删除成功的数量
     */
    public int deleteByIds(List<Long> pks) {
        QFilter[] qFilters = new QFilter[] {new QFilter("id", QCP.in, pks)};
        return DeleteServiceHelper.delete(ENTITY_NAME, qFilters);
    }

}
