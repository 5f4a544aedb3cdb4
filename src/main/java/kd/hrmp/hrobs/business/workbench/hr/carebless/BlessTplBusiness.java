/*
 * Looks up blessing templates in the hrobs_blesstpl entity through one shared instance. It returns
 * the templates of a given care type whose status is "C", excluding one template id. The result is
 * either fully loaded or limited to the requested properties.
 */
package kd.hrmp.hrobs.business.workbench.hr.carebless;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.workbench.hr.carebless.constants.BlessTplConstants;

/**
 * 祝福话术模板信息
 */
public class BlessTplBusiness implements BlessTplConstants {
    private static final BlessTplBusiness REPO = new BlessTplBusiness();
    // 祝福话术模板实体标识
    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrobs_blesstpl");

    public static BlessTplBusiness getInstance() {
        return REPO;
    }

    /**
     * 查询有效的祝福话术模板
     *
     * @param id                祝福话术模板id
     * @param careBlessTypeId   关爱祝福类型id
     * @param userOrgId         用户行政组织id
     * @param selectProps       查询属性集合
     * @return 有效的祝福话术模板
     */
    public DynamicObject[] queryValidDyns(long id, long careBlessTypeId, long userOrgId, String selectProps) {
        // A zero care type id returns an empty array without running any query.
        if (careBlessTypeId == 0L) {
            return new DynamicObject[0];
        }
        // Templates of the same care type are matched, and the passed-in id is left out of the
        // result.
        QFilter[] qFilter = new QFilter[]{new QFilter("empcaretype.id", "=", careBlessTypeId).and("id", "!=", id).and("status", "=", "C")};
        // With no property list the full objects are loaded; otherwise only the named properties
        // are queried.
        if (StringUtils.isEmpty(selectProps)) {
            return this.serviceHelper.loadDynamicObjectArray(qFilter);
        }
        return this.serviceHelper.queryOriginalArray(selectProps, qFilter);
    }
}
