/*
 * Turns a workbench "adminorg" parameter into the admin-org filter of a card data set request. The
 * selected admin orgs are narrowed to the ones the user's permission object lets through (no
 * permission object: all orgs), as OrgParameterConverter does for business units; on an edit page
 * no permission applies. The filter keeps the ids, the structure long numbers of their current
 * structure rows (for include-sub queries) and the include-sub flag.
 */
package kd.hrmp.hrobs.business.workbench.hr.converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetAdminOrgFilterBO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hrmp.hrobs.business.workbench.engine.filter.converter.AbstractPermParameterConverter;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;
import kd.hrmp.hrobs.business.workbench.hr.utils.HRWorkbenchKit;

public class AdminOrgParameterConverter extends AbstractPermParameterConverter {
    private static final Log LOG = LogFactory.getLog(AdminOrgParameterConverter.class);

    /**
     * Returns the parameter's filters keyed by name, built by buildOrgFilterMap from the permitted
     * orgs; any exception is logged and yields an empty map, so callers get no filters rather than
     * an exception.
     */
    @Override
    public Map<String, QFilter> convert(BizWbInstructContext context, DataConfigParamsVO paramsBO) {
        try {
            // Checked first, so on an edit page no permission lookup or org query is made.
            if (WorkbenchKit.checkEditPage(context)) {
                return buildNoPermOrgFilterMap(context, paramsBO);
            }
            // 权限对象过滤出的行政组织；无权限对象时为全部行政组织
            QFilter permFilter = HRWorkbenchKit.getPermFilter(context, paramsBO);
            // A null permission filter stands for access to every admin org; permOrgMap then stays
            // empty and the flag is passed on in its place.
            boolean hasAllOrgPerm = permFilter == null;
            Map<Long, DynamicObject> permOrgMap = new LinkedHashMap<>(16);
            if (!hasAllOrgPerm) {
                Object permIds = permFilter.getValue();
                // The permission filter's value may be a collection of ids or one id; a single id
                // is wrapped so both go into the same in-query.
                Collection<?> ids = permIds instanceof Collection ? (Collection<?>) permIds : Collections.singletonList(permIds);
                for (DynamicObject org : HRWorkbenchKit.getAdminOrgs(new QFilter("adminorg", "in", ids))) {
                    // Rows are keyed by adminorg.boid and putIfAbsent keeps the first row of each
                    // boid, so several rows of one org give one entry, in query order.
                    permOrgMap.putIfAbsent(org.getLong("adminorg.boid"), org);
                }
            }
            return buildOrgFilterMap(context, paramsBO, permOrgMap, hasAllOrgPerm);
        } catch (Exception e) {
            LOG.error("AdminOrgParameterConverter.convert failed", e);
            return Collections.emptyMap();
        }
    }

    /**
     * 行政组织过滤参数
     */
    public CardDataSetAdminOrgFilterBO buildAdminOrgFilterBO(BizWbInstructContext context, DataConfigParamsVO paramsBO) {
        // Reuses convert, so the ids are the selected orgs after the permission check; each filter
        // value must be a collection of Long for the casts below.
        CardDataSetAdminOrgFilterBO filterBO = new CardDataSetAdminOrgFilterBO();
        filterBO.setFilterKey(WorkbenchKit.getHrReportParamName(context, paramsBO));
        filterBO.setFilterFullKey(paramsBO.getParamName());
        // Only an explicit TRUE turns on include-sub; null counts as false.
        filterBO.setIncludeChildren(Boolean.TRUE.equals(paramsBO.getIncludeSub()));
        List<Long> adminOrgIds = new ArrayList<>(10);
        for (QFilter qFilter : convert(context, paramsBO).values()) {
            for (Object id : (Collection<?>) qFilter.getValue()) {
                adminOrgIds.add((Long) id);
            }
        }
        filterBO.setAdminOrgIdList(adminOrgIds);
        // With no ids the struct number list is left unset and the org query is skipped.
        if (!adminOrgIds.isEmpty()) {
            DynamicObject[] orgs = HRWorkbenchKit.getAdminOrgs(new QFilter("adminorg", "in", adminOrgIds));
            // Null struct long numbers are dropped and repeats removed, so two rows sharing one
            // long number give one entry.
            filterBO.setAdminOrgStructNumberList(Arrays.stream(orgs)
                    .map(org -> org.getString("structlongnumber"))
                    .filter(Objects::nonNull)
                    .distinct()
                    .collect(Collectors.toList()));
        }
        return filterBO;
    }

    /**
     * Echoes the permitted orgs back to the parameter through the shared generic routine, turning
     * each org row into a UniversalBO.
     */
    @Override
    public void setPermissionOrgEchoData(BizWbInstructContext context, List<DynamicObject> orgs, String paramName,
            boolean multiSelect) {
        setPermissionOrgEchoDataGeneric(context, orgs, paramName, multiSelect, this::convertOrgToUniversalBO);
    }

    /**
     * The id is the org's boid, the same key permOrgMap uses, so echoed values match the selected
     * ids; the label is the name field as stored.
     */
    private UniversalBO convertOrgToUniversalBO(DynamicObject org) {
        UniversalBO universalBO = new UniversalBO();
        universalBO.setId(org.getString("adminorg.boid"));
        universalBO.setValue(org.getString("number"));
        universalBO.setLabel(org.get("name"));
        return universalBO;
    }
}
