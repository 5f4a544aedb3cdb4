/*
 * Builds the organisation filter for a workbench parameter from the current user's organisation
 * permissions. On an edit page it skips the permission lookup and delegates to
 * buildNoPermOrgFilterMap. Otherwise it asks PermissionServiceHelper for the user's permitted
 * organisations, loads them through WbPermissionHelper unless the user has all-organisation
 * permission, and passes the id-keyed map and that flag to the inherited buildOrgFilterMap. Any
 * failure is logged and yields an empty map.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.converter;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbPermissionHelper;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;

public class OrgParameterConverter extends AbstractPermParameterConverter {
    private static final Log LOG = LogFactory.getLog(OrgParameterConverter.class);

    @Override
    public Map<String, QFilter> convert(BizWbInstructContext context, DataConfigParamsVO paramsBO) {
        try {
            if (WorkbenchKit.checkEditPage(context)) {
                return buildNoPermOrgFilterMap(context, paramsBO);
            }

            long userId = RequestContext.get().getCurrUserId();
            HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(userId, false);
            LOG.info("OrgParameterConverter - PermissionServiceHelper.getUserHasPermOrgs: {}", result);

            // This stays empty when the user has all-organisation permission, so buildOrgFilterMap
            // then gets the flag and an empty map.
            Map<Long, DynamicObject> groupedByOrgId = new LinkedHashMap<>(16);
            boolean hasAllOrgPerm = result.hasAllOrgPerm();
            if (!hasAllOrgPerm) {
                List<Long> hasPermOrgIds = result.getHasPermOrgs();
                DynamicObject[] orgs = WbPermissionHelper.getOrgs(hasPermOrgIds);
                // Keys follow the order in which getOrgs returns the organisations. A repeated id
                // keeps its first object, where a plain toMap would throw.
                groupedByOrgId = Arrays.stream(orgs)
                        .collect(Collectors.toMap(
                                dym -> dym.getLong("id"),
                                value -> value,
                                (existing, replacement) -> existing,
                                LinkedHashMap::new
                        ));
            }
            return buildOrgFilterMap(context, paramsBO, groupedByOrgId, hasAllOrgPerm);
        } catch (Exception e) {
            LOG.error("OrgParameterConverter.convert failed", e);
            return Collections.emptyMap();
        }
    }

    @Override
    public void setPermissionOrgEchoData(BizWbInstructContext context, List<DynamicObject> orgs, String
            paramName, boolean multiSelect) {
        // The inherited generic routine builds the echo data, mapping each organisation's id,
        // number and name to the UniversalBO id, value and label.
        setPermissionOrgEchoDataGeneric(context, orgs, paramName, multiSelect, this::convertOrgToUniversalBO);
    }

    private UniversalBO convertOrgToUniversalBO(DynamicObject org) {
        UniversalBO universalBO = new UniversalBO();
        universalBO.setId(org.getString("id"));
        universalBO.setValue(org.getString("number"));
        universalBO.setLabel(org.get("name"));
        return universalBO;
    }
}
