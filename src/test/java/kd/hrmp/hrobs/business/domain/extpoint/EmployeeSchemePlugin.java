package kd.hrmp.hrobs.business.domain.extpoint;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hbp.business.extpoint.hssc.IPortalSchemeExtPlugin;
import kd.sdk.hr.hbp.business.extpoint.hssc.PortalSchemeEventArgs;

/** A portal scheme plugin for the seeds: the scheme numbered "S-" + the employee id, when there is one. */
public class EmployeeSchemePlugin implements IPortalSchemeExtPlugin {

    @Override
    public void beforeMatchPortalSchemeId(PortalSchemeEventArgs args) {
        DynamicObject scheme = new HRBaseServiceHelper("hrobs_portalscheme")
                .loadDynamicObject(new QFilter("number", "=", "S-" + args.getPersonModelId().get("employeeId")));
        if (scheme != null) {
            args.setResult(scheme.getLong("id"));
        }
    }
}
