/*
 * Looks up workbench control types in hrobs_wbcontroltype: a single type by its number, or the
 * numbers of all enabled types.
 */
package kd.hrmp.hrobs.business.workbench.engine.repository;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class WbControlTypeRepository extends BaseWbRepository{

    public WbControlTypeRepository() {
        super("hrobs_wbcontroltype");
    }

    public DynamicObject getWbCtrlType(String componentName) {
        // The component name is matched against number. enable is not checked here, so a disabled
        // type is still returned.
        QFilter qFilter = new QFilter("number", "=", componentName);
        return QueryServiceHelper.queryOne(this.getEntityName(), "id,number,class", new QFilter[] {qFilter});
    }
    public List<String> getAvailableControls() {
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        // No order is given, so the numbers come back in whatever order the query yields.
        DynamicObjectCollection collection = this.queryOriginalCollection("id,number", new QFilter[] {enableFilter});
        return collection.stream().map(dym -> dym.getString("number")).collect(Collectors.toList());
    }

}
