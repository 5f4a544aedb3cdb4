/*
 * Exercises TeamEmpHelper on the portal seed: team member lookups, admin-org view permission,
 * department heads cached in a page cache, the detail form to open and service year labels. Each
 * test reloads the seed and opens a fresh view whose page id carries System.nanoTime, so no test
 * reads another's page cache. Values cached in one call are read back by later calls on the same
 * view.
 */
package kd.hrmp.hrobs.business.team;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.StandInFormView;
import kd.bos.host.Seed;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hrmp.hrobs.testkit.Host;

/** Team member queries, permissions, department heads, detail forms and seniority labels. */
public class TeamEmpJobTest {

    /**
     * Supplies the page cache the helper reads and writes, and the view getDepManagerIdList reads
     * from.
     */
    private StandInFormView view;

    @Before
    public void seed() {
        Seed.load("src/test/resources/portal-seed.json");
        FormShowParameter p = new FormShowParameter();
        p.setPageId("team-" + System.nanoTime());
        view = StandInFormView.open(p);
    }

    /**
     * Builds the parameter map opEmpDetail reads: relation id, employee id and employee name.
     */
    private static Map<String, Object> detailParams(long relId, long empId, String name) {
        Map<String, Object> m = new HashMap<>();
        m.put("empposorgrelId", relId);
        m.put("employeeId", empId);
        m.put("employeeName", name);
        return m;
    }

    @Test
    public void teamQueriesPermissionsHeadsFormsAndLabels() throws Exception {
        // Employee 5003's relation 7003 sits in org 110, the org the user may view.
        Map<String, Object> member = Host.call(TeamEmpHelper.class, "queryTeamEmpInfoWithAdminOrg", "hrpi_employee", 5003L);
        assertEquals(7003L, member.get("empposorgrelId"));
        assertEquals(110L, member.get("adminorgId"));
        // the resigned member is not in the team
        assertTrue(((Map<?, ?>) Host.call(TeamEmpHelper.class, "queryTeamEmpInfo", "hrpi_employee", 5002L, "id")).isEmpty());

        // Permission follows the user's authorised orgs: 110 is granted, 120 is not.
        assertTrue(TeamEmpHelper.checkAdminOrgViewPermission("hrobs", 110L));
        assertFalse(TeamEmpHelper.checkAdminOrgViewPermission("hrobs", 120L));

        // the head of org 110 now; the one whose term ended is left out
        List<Map<String, Object>> heads = TeamEmpHelper.queryAndCacheDepManagerList(7003L, view.getPageCache());
        assertEquals(1, heads.size());
        // The id list is read back from the page cache that queryAndCacheDepManagerList filled.
        assertEquals(Collections.singletonList(5004L), TeamEmpHelper.getDepManagerIdList(view));

        // For another employee the team detail form opens, captioned with the name and given the
        // page id root plus the relation id, here root_7003.
        FormShowParameter other = TeamEmpHelper.opEmpDetail(detailParams(7003L, 5003L, "Zhao Lei"), "root", "hrobs");
        assertEquals("hrobs_teamempdetailpage", other.getFormId());
        assertEquals("员工详情-Zhao Lei", other.getCaption());
        assertEquals("root_7003", other.getPageId());
        // Opening the user's own record, employee 5001, with app hspm gives that app's own form
        // and its app id.
        FormShowParameter self = TeamEmpHelper.opEmpDetail(detailParams(7001L, 5001L, "Li Na"), "root", "hspm");
        assertEquals("hspm_myermanfilereform", self.getFormId());
        assertEquals("hspm", self.getAppId());

        DynamicObject serLen = TeamEmpHelper.queryPerSerLen(6003L, "comserviceyear,socialworkage");
        // The second label is null where the seed gives no social work age; 3.5 years keeps its
        // fraction while 4 prints with no decimal.
        assertArrayEquals(new String[]{"司龄3.5年", null}, TeamEmpHelper.formatServiceYearLabels(serLen));
        assertArrayEquals(new String[]{"司龄4年", "工龄12年"},
                TeamEmpHelper.formatServiceYearLabels(TeamEmpHelper.queryPerSerLen(6001L, "comserviceyear,socialworkage")));
    }

    @Test
    public void adminOrgsAreCachedPerUserAndApp() {
        IPageCache cache = view.getPageCache();
        // The first call stores the authorised orgs in the page cache; later calls with the same
        // cache return that stored result.
        AuthorizedOrgResult first = TeamEmpHelper.getUserAdminOrgs("hrobs", cache);
        assertEquals(Collections.singletonList(110L), first.getHasPermOrgs());
        // a changed permission is not seen while the page keeps its cached answer
        Seed.section("perm").getJSONObject("users").getJSONObject("1001").put("allOrgs", true);
        // The cached answer still lacks the all-org flag, while checkAdminOrgViewPermission, which
        // takes no page cache, already sees the change and allows org 120.
        assertFalse(TeamEmpHelper.getUserAdminOrgs("hrobs", cache).isHasAllOrgPerm());
        assertTrue(TeamEmpHelper.checkAdminOrgViewPermission("hrobs", 120L));
    }

    @Test
    public void noRelationOrNoHeadClearsTheCachedHeads() {
        IPageCache cache = view.getPageCache();
        // Fills the cache first, so the next call shows the cached list being removed.
        TeamEmpHelper.queryAndCacheDepManagerList(7003L, cache);
        // org 120 has no head: the list of the earlier call does not remain
        assertTrue(TeamEmpHelper.queryAndCacheDepManagerList(7004L, cache).isEmpty());
        assertNull(cache.get("depManagerList"));
        TeamEmpHelper.queryAndCacheDepManagerList(7003L, cache);
        // An unknown relation id clears the cache as well, so getDepManagerIdList finds no ids
        // afterwards.
        assertTrue(TeamEmpHelper.queryAndCacheDepManagerList(9999L, cache).isEmpty());
        assertTrue(TeamEmpHelper.getDepManagerIdList(view).isEmpty());
    }
}
