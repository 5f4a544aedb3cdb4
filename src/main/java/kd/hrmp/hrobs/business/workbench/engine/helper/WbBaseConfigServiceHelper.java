/*
 * Reads a single value from the hrobs_wbbaseconfig entity by config number, taking only records
 * with status C and enable 1. The two methods run the same query and differ only in how they
 * return the value.
 */
package kd.hrmp.hrobs.business.workbench.engine.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class WbBaseConfigServiceHelper {

    private static final String ENTITY_NAME = "hrobs_wbbaseconfig";

    /**
     * 根据配置编码获取配置值
     */
    public static String getConfigVal(String configNumber) {
        // queryOne yields null when no record passes all three filters, and the method then
        // returns null.
        DynamicObject configDy = QueryServiceHelper.queryOne(ENTITY_NAME,
                "id,configval",
                new QFilter[]{
                        new QFilter("number", "=", configNumber),
                        new QFilter("status", "=", "C"),
                        new QFilter("enable", "=", "1")});
        if (configDy == null) {
            return null;
        }
        return configDy.getString("configval");
    }

    /**
     * 根据配置编码获取boolean值
     */
    public static boolean getBooleanConfigVal(String configNumber) {
        DynamicObject configDy = QueryServiceHelper.queryOne(ENTITY_NAME,
                "id,configval",
                new QFilter[]{
                        new QFilter("number", "=", configNumber),
                        new QFilter("status", "=", "C"),
                        new QFilter("enable", "=", "1")});
        if (configDy == null) {
            return false;
        }
        // Boolean.parseBoolean is true only for 'true' in any case, so a missing record, a null
        // value or any other text all read as false.
        return Boolean.parseBoolean(configDy.getString("configval"));
    }
}
