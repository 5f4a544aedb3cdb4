/*
 * Checks the card data sets 911 to 916 against the seed file's records, with and without an
 * admin-org parameter or a permission filter. Each test builds a CardDataSetReq with the static
 * helpers, which chain by returning the request they change. CardDataSetServiceHelper.getData
 * answers the request, and rows turns its data body into JSON text so that a whole result is
 * compared as one string. The monthly test also saves person-flow records, dated from today,
 * before it queries.
 */
package kd.hrmp.hrobs.business.workbench.hrcore.carddataset;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetAdminOrgFilterBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetServiceHelper;
import kd.hrmp.hrobs.testkit.Host;

/** The HR core data sets through their Java plug-in type, with and without the admin-org filter. */
public class HrCoreDataSetJobTest {

    /**
     * Runs before every test method, loading the same seed file each time.
     */
    @Before
    public void seed() throws Exception {
        Host.seed("src/test/resources/hrcore/hrcore-seed.json");
    }

    /**
     * A null dim adds no dimension, so the result is one row of totals, as in [[5]] below. The
     * statistic "unit" is typed string and every other key number. The filter map is a new
     * HashMap, so june2024 can add to it.
     */
    static CardDataSetReq req(String dim, String dimType, String... stats) {
        List<CardDataSetDimensionBO> dims = new ArrayList<>();
        if (dim != null) {
            CardDataSetDimensionBO d = new CardDataSetDimensionBO();
            d.setKey(dim);
            d.setDataType(dimType);
            dims.add(d);
        }
        List<CardDataSetStatisticBO> list = new ArrayList<>();
        for (String s : stats) {
            CardDataSetStatisticBO b = new CardDataSetStatisticBO();
            b.setKey(s);
            b.setDataType("unit".equals(s) ? "string" : "number");
            list.add(b);
        }
        return new CardDataSetReq().setDimensionKeyList(dims).setStatisticsKeyList(list).setFilter(new HashMap<>());
    }

    /** The admin-org parameter as the HR interceptor hands it over: ids, structure numbers, include-sub flag. */
    static CardDataSetReq org(CardDataSetReq r, boolean sub, long id, String structNumber) {
        // The key "adminorg" is both the BO's filter key and its map key. Each list holds one id
        // and one structure number in a new ArrayList, so it can still be added to.
        CardDataSetAdminOrgFilterBO bo = new CardDataSetAdminOrgFilterBO();
        bo.setFilterKey("adminorg");
        bo.setIncludeChildren(sub);
        bo.setAdminOrgIdList(new ArrayList<>(Collections.singletonList(id)));
        bo.setAdminOrgStructNumberList(new ArrayList<>(Collections.singletonList(structNumber)));
        Map<String, CardDataSetAdminOrgFilterBO> m = new HashMap<>();
        m.put("adminorg", bo);
        return r.setAdminOrgFilterMap(m);
    }

    /**
     * Sets only a permission filter, "adminorg in [orgId]", and leaves the admin-org filter map
     * unset.
     */
    static CardDataSetReq perm(CardDataSetReq r, Long orgId) {
        Map<String, QFilter> m = new HashMap<>();
        m.put("adminorg", new QFilter("adminorg", "in", Arrays.asList(orgId)));
        return r.setPermissionFilter(m);
    }

    /**
     * Adds an inclusive range from 1 to 30 June 2024 under key. SimpleDateFormat parses both ends
     * as midnight in the default time zone. The method declares throws Exception because parse can
     * throw ParseException.
     */
    static CardDataSetReq june2024(CardDataSetReq r, String key) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        r.getFilter().put(key, new QFilter(key, ">=", f.parse("2024-06-01")).and(new QFilter(key, "<=", f.parse("2024-06-30"))));
        return r;
    }

    /**
     * Each row serialises as an array: the dimension value first, if any, then the statistics in
     * request order.
     */
    static String rows(long dataSetId, CardDataSetReq r) {
        return JSON.toJSONString(CardDataSetServiceHelper.getData(dataSetId, r).getDataBodyList());
    }

    @Test
    public void rangesAndLevelsFollowTheAdminOrgAndPermission() {
        // The three age ranges total 2+1+2 = 5, the same as the undimensioned total checked next.
        assertEquals("[[\"to 30\",2],[\"31-40\",1],[\"over 40\",2]]", rows(911, req("ageRange", "string", "ageCount")));
        // Org 12 alone gives 1+0+1 = 2. With its children it gives 3, so child 13 adds the one in
        // "31-40".
        assertEquals("[[\"to 30\",1],[\"31-40\",0],[\"over 40\",1]]", rows(911, org(req("ageRange", "string", "ageCount"), false, 12, "0011!0012")));
        // include-sub adds the child org 13 by its structure number
        assertEquals("[[\"to 30\",1],[\"31-40\",1],[\"over 40\",1]]", rows(911, org(req("ageRange", "string", "ageCount"), true, 12, "0011!0012")));
        assertEquals("[[5]]", rows(911, req(null, null, "ageCount")));
        // As with age, the service-year ranges total 5.
        assertEquals("[[\"0-1\",1],[\"1-3\",2],[\"over 3\",2]]", rows(912, req("serviceYearRange", "string", "serviceYearCount")));
        assertEquals("[[\"0-1\",1],[\"1-3\",2],[\"over 3\",0]]", rows(912, org(req("serviceYearRange", "string", "serviceYearCount"), true, 12, "0011!0012")));
        // inactive level 34 drops out; the two levels named P2 are told apart by number
        assertEquals("[[{\"id\":31,\"value\":\"P1\"},2],[{\"id\":32,\"value\":\"P2(L2a)\"},1],[{\"id\":33,\"value\":\"P2(L2b)\"},1]]",
                rows(913, req("jobLevelRange", "basedata", "jobLevelCount")));
        // A string range with no one in it stays as a 0 row, as "31-40" above. Here the jobLevel
        // rows 32 and "P2(L2a)" do not appear for org 11.
        assertEquals("[[{\"id\":31,\"value\":\"P1\"},1],[{\"id\":33,\"value\":\"P2(L2b)\"},1]]",
                rows(913, org(req("jobLevelRange", "basedata", "jobLevelCount"), false, 11, "0011")));
        // a permission filter without an admin-org parameter still finds the org relation it filters on
        assertEquals("[[\"to 30\",1],[\"31-40\",0],[\"over 40\",1]]", rows(911, perm(req("ageRange", "string", "ageCount"), 11L)));
        // Permission on org 11 gives 2 heads, as the age check above it does.
        assertEquals("[[\"0-1\",0],[\"1-3\",0],[\"over 3\",2]]", rows(912, perm(req("serviceYearRange", "string", "serviceYearCount"), 11L)));
        assertEquals("[[{\"id\":31,\"value\":\"P1\"},1]]", rows(913, perm(req("jobLevelRange", "basedata", "jobLevelCount"), 12L)));
    }

    /**
     * The order of these keys is the column order of each expected row.
     */
    private static final String[] NINE = {"employeesCount", "employeesPercentageDecimal", "probationaryEmpCount", "hirerEmpCount",
        "internEmpCount", "empInCount", "empOutCount", "empEntryCount", "empResignCount"};

    @Test
    public void employeeStatisticsGiveTheNineFigures() throws Exception {
        // 30 June 2024: five heads, four at the end of May (one joined on 10 June)
        assertEquals("[[5,0.25,2,3,2,2,2,1,1]]", rows(914, june2024(req(null, null, NINE), "date")));
        // The percentages agree with (heads − heads at end of May) / heads at end of May. For the
        // whole set, (5−4)/4 = 0.25. For org 12 with children, (3−2)/2 = 0.5. For org 12 alone, 2
        // heads give 1, so 1 head at end of May.
        assertEquals("[[2,1,1,0,2,1,1,1,0]]", rows(914, org(june2024(req(null, null, NINE), "date"), false, 12, "0011!0012")));
        assertEquals("[[3,0.5,2,1,2,2,1,1,0]]", rows(914, org(june2024(req(null, null, NINE), "date"), true, 12, "0011!0012")));
        // Org 11 (2 heads) plus org 12 with children (3 heads) makes the 5 heads of the whole set.
        assertEquals("[[2,0,0,2,0,2,2,1,1]]", rows(914, perm(june2024(req(null, null, NINE), "date"), 11L)));
    }

    /**
     * Uses data status "1", the status the counts include.
     */
    private static void flow(long org, String type, long category, LocalDate day) {
        flow(org, type, category, day, "1");
    }

    private static void flow(long org, String type, long category, LocalDate day, String status) {
        // Builds the record as JSON text. flowtime is LocalDate's ISO form, and flowyear and
        // flowmonth come from the same day, so they always agree with it.
        Store.save(Store.fromJson("hpfs_personflow", JSONObject.parseObject("{\"adminorg\":" + org + ",\"flowtype\":\"" + type
                + "\",\"chgcategory\":" + category + ",\"flowtime\":\"" + day + "\",\"datastatus\":\"" + status + "\",\"flowyear\":" + day.getYear()
                + ",\"flowmonth\":" + day.getMonthValue() + "}")));
    }

    @Test
    public void monthlyEntriesAndResignationsFollowTheAdminOrg() {
        // Dates are relative to the first day of the current month, so the expected row indices
        // stay fixed whenever the test runs.
        LocalDate month = LocalDate.now().withDayOfMonth(1);
        flow(12, "1", 81, month.minusMonths(1));
        flow(11, "1", 81, month.minusMonths(1));
        flow(12, "2", 82, month.minusMonths(3));
        // Row 8 expects (0, 1), so this type "1" record with category 83 is not counted as an
        // entry, unlike those with category 81.
        flow(12, "1", 83, month.minusMonths(3));
        // a record of another data status counts in neither path
        flow(12, "1", 81, month.minusMonths(1), "0");
        // The month dimension gives 12 rows. Row 10 is last month and row 8 is three months back,
        // so row index = 11 − months back. substring(0, 7) turns the date into "yyyy-MM".
        List<List<Object>> rows = CardDataSetServiceHelper.getData(915L, req("month", "date", "enteyEmpCount", "resignEmpCount")).getDataBodyList();
        assertEquals(12, rows.size());
        assertEquals(Arrays.asList(month.minusMonths(1).toString().substring(0, 7), 2, 0), rows.get(10));
        assertEquals(Arrays.asList(month.minusMonths(3).toString().substring(0, 7), 0, 1), rows.get(8));
        // Totals are 2 entries (orgs 12 and 11) and 1 resignation. The status "0" record is not in
        // them.
        assertEquals("[[2,1]]", rows(915, req(null, null, "enteyEmpCount", "resignEmpCount")));
        // the admin-org parameter arrives in the admin-org filter map
        assertEquals("[[1,1]]", rows(915, org(req(null, null, "enteyEmpCount", "resignEmpCount"), false, 12, "0011!0012")));
        // The org 12 and org 11 figures add up to the totals above.
        assertEquals("[[1,0]]", rows(915, org(req(null, null, "enteyEmpCount", "resignEmpCount"), false, 11, "0011")));
    }

    @Test
    public void enteringRegularisedAndResigningCounts() throws Exception {
        String[] stats = {"enteringEmpCount", "beRegularEmpCount", "resigningEmpCount"};
        // The org 12 and org 11 rows do not add up to this total. Org 12 is asked for without its
        // children.
        assertEquals("[[2,2,2]]", rows(916, june2024(req(null, null, stats), "date")));
        assertEquals("[[1,1,1]]", rows(916, org(june2024(req(null, null, stats), "date"), false, 12, "0011!0012")));
        assertEquals("[[1,0,1]]", rows(916, org(june2024(req(null, null, stats), "date"), false, 11, "0011")));
    }
}
