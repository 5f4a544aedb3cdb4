/*
 * Looks up workbench field types in the hrobs_wbfieldtype entity, and every method loads full
 * objects limited to the same property list. The by-number lookups pair a number filter with one
 * flag filter (global filter, group, statistic or parameter). A number therefore yields an object
 * only if that field type carries the matching flag. The list methods instead keep enabled rows.
 * Callers share one instance from getInstance.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 工作台-数据集-字段类型dao
 *
 */
public class WbFieldTypeRepository {

    /**
     * Lazy holder: the JVM builds INSTANCE once, when getInstance is first called.
     */
    private static class InstanceHolder {
        private final static WbFieldTypeRepository INSTANCE = new WbFieldTypeRepository();
    }

    public static WbFieldTypeRepository getInstance() {
        return WbFieldTypeRepository.InstanceHolder.INSTANCE;
    }


    /**
     * 根据编码和全局筛选类型查询全局筛选字段
     *
     * @param number 编码
     * @return 全局筛选字段
     */
    public DynamicObject queryGlobalFilterByNumber(String number) {
        String selectProperties =
            "id,number,name,globalfiltertype,grouptype,statistictype,paramtype,index,enable,status,issyspreset";
        QFilter numberFilter = new QFilter("number", QCP.equals, number);
        // Both filters must match: the row must have this number and its globalfiltertype must
        // equal the character '1'. A number that exists without this flag is not found.
        QFilter globalfilterFilter = new QFilter("globalfiltertype", QCP.equals, '1');
        return BusinessDataServiceHelper.loadSingle("hrobs_wbfieldtype", selectProperties,
            new QFilter[] {numberFilter, globalfilterFilter});
    }

    public DynamicObject[] queryGlobalFilterType() {
        String selectProperties =
            "id,number,name,globalfiltertype,grouptype,statistictype,paramtype,index,enable,status,issyspreset";
        QFilter globalfilterFilter = new QFilter("globalfiltertype", QCP.equals, '1');
        // Returns every enabled field type flagged as a global filter, as an array, with no
        // restriction on number.
        QFilter enableFilter = new QFilter("enable", QCP.equals, true);
        return BusinessDataServiceHelper.load("hrobs_wbfieldtype", selectProperties,
            new QFilter[] {globalfilterFilter, enableFilter});
    }

    /**
     * 根据编码和分组类型查询分组字段
     *
     * @param number 编码
     * @return 分组字段
     */
    public DynamicObject queryGroupByNumber(String number) {
        String selectProperties =
            "id,number,name,globalfiltertype,grouptype,statistictype,paramtype,index,enable,status,issyspreset";
        QFilter numberFilter = new QFilter("number", QCP.equals, number);
        // Works like queryGlobalFilterByNumber but tests grouptype instead. The statistic and
        // parameter lookups below differ only in the flag field they test.
        QFilter groupFilter = new QFilter("grouptype", QCP.equals, '1');
        return BusinessDataServiceHelper.loadSingle("hrobs_wbfieldtype", selectProperties,
            new QFilter[] {numberFilter, groupFilter});
    }

    /**
     * 根据编码和统计类型查询统计字段
     *
     * @param number 编码
     * @return 统计字段
     */
    public DynamicObject queryStatisticByNumber(String number) {
        String selectProperties =
            "id,number,name,globalfiltertype,grouptype,statistictype,paramtype,index,enable,status,issyspreset";
        QFilter numberFilter = new QFilter("number", QCP.equals, number);
        QFilter statisticFilter = new QFilter("statistictype", QCP.equals, '1');
        return BusinessDataServiceHelper.loadSingle("hrobs_wbfieldtype", selectProperties,
            new QFilter[] {numberFilter, statisticFilter});
    }

    /**
     * 根据编码和入参类型查询入参字段
     *
     * @param number 编码
     * @return 入参字段
     */
    public DynamicObject queryParamByNumber(String number) {
        String selectProperties =
            "id,number,name,globalfiltertype,grouptype,statistictype,paramtype,index,enable,status,issyspreset";
        QFilter numberFilter = new QFilter("number", QCP.equals, number);
        QFilter paramFilter = new QFilter("paramtype", QCP.equals, '1');
        return BusinessDataServiceHelper.loadSingle("hrobs_wbfieldtype", selectProperties,
            new QFilter[] {numberFilter, paramFilter});
    }

    /**
     * 根据编码查询字段类型
     *
     * @param number 编码
     * @return 字段类型
     */
    public DynamicObject queryBaseByNumber(String number) {
        String selectProperties =
            "id,number,name,globalfiltertype,grouptype,statistictype,paramtype,index,enable,status,issyspreset";
        // Only the number filter applies, so any field type with this number matches regardless of
        // its flags or enable state.
        QFilter numberFilter = new QFilter("number", QCP.equals, number);
        return BusinessDataServiceHelper.loadSingle("hrobs_wbfieldtype", selectProperties,
            new QFilter[] {numberFilter});
    }

    public DynamicObject[] queryAllType() {
        String selectProperties = "id,number,name,globalfiltertype,grouptype,statistictype,paramtype,index,enable,status,issyspreset";
        // Keeps every enabled field type. Boolean.valueOf(true) compares the same as the plain
        // true used in the other enable filters.
        return BusinessDataServiceHelper.load("hrobs_wbfieldtype", selectProperties, new QFilter[] {
            new QFilter("enable", QCP.equals, Boolean.valueOf(true))});
    }

    public DynamicObject[] queryGlobalParamType() {
        // The only method that also selects globalparamtype; it filters on that flag together with
        // enable.
        String selectProperties =
            "id,number,name,globalparamtype,globalfiltertype,grouptype,statistictype,paramtype,index,enable,status,issyspreset";
        QFilter globalfilterFilter = new QFilter("globalparamtype", QCP.equals, '1');
        QFilter enableFilter = new QFilter("enable", QCP.equals, true);
        return BusinessDataServiceHelper.load("hrobs_wbfieldtype", selectProperties,
            new QFilter[] {globalfilterFilter, enableFilter});
    }
}
