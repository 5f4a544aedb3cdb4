/*
 * Runs the employee info service and the assignment, employment relation and review result lookups
 * beneath it, each as a seeded user. asUser reloads the seed with the context's user id
 * overridden, so every call after it reads that user. In the seed, user 1001 is a hired employee,
 * 1002 a resigned one and 1003 a user with no employee.
 */
package kd.hrmp.hrobs.business.domain.service.portal.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Seed;
import kd.hrmp.hrobs.business.domain.assignment.service.IAssignmentDomainService;
import kd.hrmp.hrobs.business.domain.employee.service.IEmpEntRelDomainService;
import kd.hrmp.hrobs.business.domain.reviewresult.service.IReviewResultService;
import kd.hrmp.hrobs.business.domain.service.portal.IEmpInfoService;
import kd.hrmp.hrobs.testkit.Host;

/** The portal's employee info of the current user and the lookups beneath it. */
public class EmpInfoJobTest {

    private static void asUser(long userId) {
        // The override JSON replaces only the context user id; the rest comes from the seed file.
        Seed.load("src/test/resources/portal-seed.json", "{\"context\":{\"userId\":" + userId + "}}");
    }

    @Test
    public void personInfoOfHiredEmployee() throws Exception {
        asUser(1001);
        Map<String, Object> info = Host.call(IEmpInfoService.class, "getPersonInfo");
        assertEquals("Li Na", info.get("name"));
        assertEquals("Human resources", info.get("adminorg"));
        assertEquals("HR BP", info.get("position"));
        // empValidate reports success under the key "boolean".
        assertEquals(Boolean.TRUE, ((Map<?, ?>) Host.call(IEmpInfoService.class, "empValidate")).get("boolean"));
        Map<String, Long> ids = Host.call(IEmpInfoService.class, "getPersonModelId");
        assertEquals(Long.valueOf(5001), ids.get("employeeId"));
        assertEquals(Long.valueOf(6001), ids.get("assignmentId"));
    }

    @Test
    public void userWithoutEmployeeAndResignedOneFailValidation() throws Exception {
        asUser(1003);
        Map<String, Object> noEmp = Host.call(IEmpInfoService.class, "empValidate");
        // A user with no employee gets the non-HR message and a null person card, and
        // getPersonModelId gives 0 rather than null as the assignment id.
        assertEquals("当前用户为“非HR人员”，无法正常使用HR自助服务。", noEmp.get("errMsg"));
        assertNull(Host.call(IEmpInfoService.class, "getPersonInfo"));
        assertEquals(Long.valueOf(0), ((Map<?, ?>) Host.call(IEmpInfoService.class, "getPersonModelId")).get("assignmentId"));
        asUser(1002);
        Map<String, Object> resigned = Host.call(IEmpInfoService.class, "empValidate");
        // A resigned user fails with FALSE under "boolean" and the resigned message under
        // "errMsg".
        assertEquals(Boolean.FALSE, resigned.get("boolean"));
        assertEquals("当前用户已离职，无法正常使用HR自助服务。", resigned.get("errMsg"));
    }

    @Test
    public void assignmentEntryRelationAndReviewResultLookups() throws Exception {
        asUser(1001);
        DynamicObject primary = Host.call(IAssignmentDomainService.class, "getPrimaryAssignmentDy", 5001L);
        assertEquals(6001L, primary.getLong("id"));
        // Row 8003 is the employment relation of employee 5003, found through the lookup.
        DynamicObject entRel = Host.call(IEmpEntRelDomainService.class, "queryEmpEntRel", 5003L, "entrydate");
        assertEquals(8003L, entRel.getLong("id"));
        // the default result whose activity finished last; without orgs every org counts
        DynamicObject latest = Host.call(IReviewResultService.class, "queryDefaultMapLatestReviewResult",
                Collections.singletonList(110L), null);
        assertEquals("m-2024", latest.getString("mapkey"));
        // With org 110 only that org's result for the map key matches; an empty org list drops the
        // org condition, so both seeded results for activity 32 count.
        DynamicObject[] inOrg = Host.call(IReviewResultService.class, "queryReviewResults", Arrays.asList(110L), 32L, "m-2024");
        DynamicObject[] all = Host.call(IReviewResultService.class, "queryReviewResults", Collections.emptyList(), 32L, "m-2024");
        assertEquals(1, inOrg.length);
        assertEquals(2, all.length);
    }
}
