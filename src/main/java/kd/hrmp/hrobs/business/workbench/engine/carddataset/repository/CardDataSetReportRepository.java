/*
 * Reads and deletes records of the hrobs_carddatasetreport entity, following the same pattern as
 * the configuration repository. Several lookups are keyed by lists of binddatainfo values, so
 * callers can find the reports bound to many configurations in one call. Query methods return rows
 * with the fixed base property list, while loadDynamicObjectArray and queryReportRelDyn return
 * full entity objects. Callers share one instance from getInstance.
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
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 数据集-数据集报表实体
 *
 */
public class CardDataSetReportRepository {

    private static final String ENTITY_NAME = "hrobs_carddatasetreport";

    /**
     * Created once, by JVM class initialization, on the first getInstance call.
     */
    private static class InstanceHolder {
        private final static CardDataSetReportRepository INSTANCE =
            new CardDataSetReportRepository();
    }

    public static CardDataSetReportRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 根据主键Id获取数据集报表实体基础dao
     *
     * @param id 主键id
     * @return 数据集报表实体基础dao
     */
    public DynamicObject queryBaseOne(Long id) {
        String selectProperties = "id,number,name,wbgroup,dstype,binddatainfo,enable,status,issyspreset";
        QFilter qFilter = new QFilter("id", QCP.equals, id);
        return QueryServiceHelper.queryOne(ENTITY_NAME, selectProperties, new QFilter[] {qFilter});
    }

    /**
     * 加载数据集-数据集报表实体id
     *
     * @param id 数据集-数据集报表实体id
     * @return 数据集-数据集报表实体
     */
    public DynamicObject loadDynamicObject(Long id) {
        return BusinessDataServiceHelper.loadSingle(id, ENTITY_NAME);
    }

    /**
     * 级联加载数据集-数据集报表实体id
     *
     * @param ids 数据集-数据集报表实体id数组
     * @return 数据集-数据集报表实体
     */
    public DynamicObject[] loadDynamicObjectArray(List<Long> ids) {
        // 查询数据，加载数据包
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(ENTITY_NAME);
        return BusinessDataServiceHelper.load(ids.toArray(new Object[ids.size()]), type);
    }

    /**
     * 根据绑定数据信息集合查询自动创建的报表
     *
     * @param bindDataInfos 数据集-数据集配置实体id数组
     * @return 数据集-数据集报表实体
     */
    public DynamicObjectCollection queryAutoCreatedBaseInfo(List<String> bindDataInfos) {
        String selectProperties = "id,number,name,wbgroup,dstype,binddatainfo,enable,status,issyspreset";
        QFilter bindDataInfoFilter = new QFilter("binddatainfo", QCP.in,bindDataInfos);
        // Both filters apply together, so only rows whose binddatainfo is in the list and whose
        // autocreated equals the character '1' are returned. Reports with the same binding but
        // another autocreated value are left out.
        QFilter autoCreatedFilter = new QFilter("autocreated", QCP.equals,'1');
        return QueryServiceHelper.query(ENTITY_NAME, selectProperties, new QFilter[] {bindDataInfoFilter,autoCreatedFilter});
    }

    /**
     * 根据绑定数据信息查询数据集报表实体关系
     *
     * @param bindDataInfos 数据集-数据集配置实体id数组
     * @return 数据集-数据集报表实体关系数据
     */
    public DynamicObject[] queryReportRelDyn(List<String> bindDataInfos) {
        QFilter qFilter = new QFilter("binddatainfo", QCP.in, bindDataInfos);
        // Unlike queryAutoCreatedBaseInfo, this loads full objects for every report bound to the
        // given values, whatever their autocreated value. The helper is created for this entity on
        // each call.
        HRBaseServiceHelper hrBaseServiceHelper = HRBaseServiceHelper.create(ENTITY_NAME);
        return hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[] {qFilter});
    }

    /**
     * 根据主键列表删除数据
     *
     * @param pks 主键列表
     * @return 删除成功的数量
     */
    public int deleteByIds(List<Long> pks) {
        // Deletes by primary key with an in filter and returns the count the delete helper
        // reports.
        QFilter[] qFilters = new QFilter[] {new QFilter("id", QCP.in, pks)};
        return DeleteServiceHelper.delete(ENTITY_NAME, qFilters);
    }
}
