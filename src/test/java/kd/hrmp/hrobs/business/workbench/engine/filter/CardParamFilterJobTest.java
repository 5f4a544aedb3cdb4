/*
 * Feeds card parameter JSON through WorkbenchFilterBuilder.buildFilter, one parameter per call. It
 * checks the QFilter that comes back by its map key and its text, using the shared filters seed
 * for permitted and enabled orgs. context sets the page status and an optional data set type,
 * which steer the org and base data branches. filter renders the map as "[keys] filter", or as an
 * empty string when nothing is built. Dynamic-date expectations come from
 * DynamicDateHandlerFactory itself, so they hold on any day. Drill-down BOs use the overload that
 * writes into the caller's map.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.Tuple;
import kd.bos.host.Seed;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.bo.PageInfoBO;
import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDrillBO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.DynamicDateHandlerFactory;
import kd.hrmp.hrobs.testkit.Host;

/** Card parameter filters through WorkbenchFilterBuilder.buildFilter, each converter. */
public class CardParamFilterJobTest {
    /**
     * This is the seed loaded before each test; the permission tests reload it with overrides
     * through Seed.load.
     */
    static final String SEED = "src/test/resources/filters/seed.json";

    @Before
    public void seed() {
        Host.seed(SEED);
    }

    /**
     * dataSetType is put only when non-null, so the default context carries no data set type at
     * all.
     */
    static BizWbInstructContext context(String pageStatus, String dataSetType) {
        MessageBO msg = new MessageBO();
        Map<String, Object> content = new HashMap<>();
        if (dataSetType != null) {
            content.put("dataSetType", dataSetType);
        }
        msg.setContent(content);
        PageInfoBO page = new PageInfoBO();
        page.setPageStatus(pageStatus);
        return new BizWbInstructContext("p1", msg, page);
    }

    /**
     * Prints the whole key set but only the first filter value.
     */
    private static String filter(BizWbInstructContext ctx, String params) throws Exception {
        Map<String, QFilter> map = Host.call(WorkbenchFilterBuilder.class, "buildFilter", ctx,
                JSON.parseObject(params, DataConfigParamsVO.class));
        return map.isEmpty() ? "" : map.keySet() + " " + map.values().iterator().next();
    }

    private static String filter(String params) throws Exception {
        return filter(context("VIEW", null), params);
    }

    /**
     * Builds the expected text from the handler's own range with the same formatter, so dynamic
     * keys compare equal whatever today is.
     */
    private static String range(String key) {
        Tuple<Date, Date> r = DynamicDateHandlerFactory.getHandler(key).calculateDateRange();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return "[d] ((d >= '" + f.format(r.item1) + "') AND (d <= '" + f.format(r.item2) + "'))";
    }

    @Test
    public void eachConverterGivesItsFilter() throws Exception {
        // A single date widens to the whole day, from 00:00:00 to 23:59:59.
        assertEquals("[d] ((d >= '2024-05-01 00:00:00') AND (d <= '2024-05-01 23:59:59'))",
                filter("{paramName:'d',dataType:'date',dataMethods:'singleDate',selectedValue:['2024-05-01']}"));
        // An exact range runs from the start of its first day to the end of its last day.
        assertEquals("[d] ((d >= '2024-05-01 00:00:00') AND (d <= '2024-05-10 23:59:59'))",
                filter("{paramName:'d',dataType:'date',dataMethods:'RangeDate',showMethods:'range',"
                        + "dataDefaultType:'exactDate',selectedValue:['2024-05-01','2024-05-10']}"));
        assertEquals(range("lastMonth"), filter("{paramName:'d',dataType:'date',dataMethods:'singleDate',"
                + "dataDefaultType:'dynamicDate',selectedValue:['lastMonth']}"));
        // With showMethods "quick", the key comes from dateValue with a "quick_" prefix, and the
        // selected value 'x' plays no part.
        assertEquals(range("quick_future7Days"), filter("{paramName:'d',dataType:'date',showMethods:'quick',"
                + "dateValue:'future7Days',selectedValue:['x']}"));
        assertEquals("[age] age < 30", filter(number("lessThan", "30", null)));
        // Base data values become ids: the text '11' and the number 12 both count, and the
        // non-numeric 'x' is dropped.
        assertEquals("[position.name] position.name in (11,12)",
                filter("{paramName:'position.name',dataType:'basedata',selectedValue:['11','x',12]}"));
        assertEquals("[adminorg] adminorg in (101)", filter(ORG));
        // Enum values are quoted, and the empty string is dropped.
        assertEquals("[gender] gender in ('1','2')", filter("{paramName:'gender',dataType:'enum',selectedValue:['1','','2']}"));
        // A boolean "true" becomes '1'.
        assertEquals("[probation] probation = '1'", filter("{paramName:'probation',dataType:'boolean',selectedValue:['true']}"));
        // Only empty or "null" enum values leave the map empty, so no filter applies.
        assertEquals("", filter("{paramName:'gender',dataType:'enum',selectedValue:['','null']}"));

        Map<String, QFilter> drill = new HashMap<>();
        // For an org drill, the key loses its δ suffix, and the filter is on the id field with the
        // value's id.
        CardDataSetDrillBO drillBO = JSON.parseObject("{dimension:{key:'adminorg.nameδ1',dataType:'org'},value:{id:'102'}}",
                CardDataSetDrillBO.class);
        WorkbenchFilterBuilder.buildFilter(drill, context("VIEW", null), drillBO);
        assertEquals("{adminorg.name=adminorg.id = 102}", drill.toString());
    }

    /**
     * Selects three orgs; the seed keeps only 101 for user 7, as the org tests below rely on.
     */
    static final String ORG = "{paramName:'adminorg',dataType:'org',multiSelect:true,selectedValue:['101','103','104']}";

    private static String number(String symbol, String v1, String v2) {
        JSONObject value = new JSONObject();
        value.put("symbol", symbol);
        value.put("numberValue1", v1);
        value.put("numberValue2", v2);
        return "{paramName:'age',dataType:'number',selectedValue:[" + value + "]}";
    }

    @Test
    public void numberSymbolsAndMissingBounds() throws Exception {
        // Each symbol gets bounds 30 and 40; only isBetween uses the second bound.
        String[][] cases = {{"greaterThan", "age > 30"}, {"equal", "age = 30"}, {"notEqual", "age != 30"},
            {"greaterThanOrEqual", "age >= 30"}, {"lessThanOrEqual", "age <= 30"},
            {"isBetween", "((age >= 30) AND (age <= 40))"}};
        for (String[] c : cases) {
            assertEquals(c[0], "[age] " + c[1], filter(number(c[0], "30", "40")));
        }
        // A blank lower bound reduces isBetween to its upper bound alone.
        assertEquals("[age] age <= 40", filter(number("isBetween", " ", "40")));
        // A missing first bound or an unknown symbol yields no filter.
        assertEquals("", filter(number("equal", null, "40")));
        assertEquals("", filter(number("about", "30", null)));
    }

    @Test
    public void orgSelectionIsNarrowedToPermittedEnabledOrgsWithEchoData() {
        BizWbInstructContext ctx = context("VIEW", null);
        Map<String, QFilter> map = WorkbenchFilterBuilder.buildFilter(ctx, JSON.parseObject(ORG, DataConfigParamsVO.class));
        // 103 is permitted but disabled, 104 is not permitted
        assertEquals("adminorg in (101)", map.get("adminorg").toString());
        // Besides narrowing, the builder writes the kept orgs into the message content as
        // UniversalBO echo data, keyed by parameter name.
        Map<?, ?> echo = (Map<?, ?>) ctx.getMessageBO().getContent().get("permissionOrgEchoData");
        List<?> orgs = (List<?>) echo.get("adminorg");
        assertEquals(1, orgs.size());
        assertEquals("HQ", ((UniversalBO) orgs.get(0)).getValue());
    }

    @Test
    public void orgPermissionBranches() throws Exception {
        // An empty selection becomes all permitted enabled orgs, here 101 and 102.
        assertEquals("[adminorg] adminorg in (101,102)",
                filter("{paramName:'adminorg',dataType:'org',selectedValue:[]}"));
        // A selection holding only non-permitted orgs becomes in (-1), which matches no row.
        assertEquals("[adminorg] adminorg in (-1)",
                filter("{paramName:'adminorg',dataType:'org',selectedValue:['104']}"));
        // With page status EDIT and data set type hrreport, 104 passes without narrowing, and the
        // .name field is filtered on .id.
        assertEquals("[adminorg.id] adminorg.id in (104)",
                filter(context("EDIT", "hrreport"), "{paramName:'adminorg.name',dataType:'org',selectedValue:['104']}"));

        // A user with every org keeps the full selection, and no echo data is written.
        Seed.load(SEED, "{\"perm\":{\"users\":{\"7\":{\"allOrgs\":true}}}}");
        BizWbInstructContext ctx = context("VIEW", null);
        assertEquals("adminorg in (101,103,104)",
                WorkbenchFilterBuilder.buildFilter(ctx, JSON.parseObject(ORG, DataConfigParamsVO.class)).get("adminorg").toString());
        assertNull(ctx.getMessageBO().getContent().get("permissionOrgEchoData"));

        // A user with an empty org list gets in (-1).
        Seed.load(SEED, "{\"perm\":{\"users\":{\"7\":{\"orgs\":[]}}}}");
        assertEquals("[adminorg] adminorg in (-1)", filter(ORG));
    }

    @Test
    public void hrReportDataSetsFilterBaseDataById() throws Exception {
        // On an HR report data set, a base data parameter named by .name is filtered by .id, even
        // in VIEW.
        assertEquals("[position.id] position.id in (11)", filter(context("VIEW", "hrreport"),
                "{paramName:'position.name',dataType:'basedata',selectedValue:['11']}"));
    }

    @Test
    public void drillDownKeepsTheKeyWithoutSuffixForEachType() throws Exception {
        Map<String, QFilter> drill = new HashMap<>();
        // Three drill-downs go into one map: a date with a suffix, an enum without one, and an
        // enum with an empty key.
        for (String json : Arrays.asList("{dimension:{key:'entrydateδ2',dataType:'date'},value:{name:'2024-05-07'}}",
                "{dimension:{key:'gender',dataType:'enum'},value:{name:'1'}}",
                "{dimension:{key:'',dataType:'enum'},value:{name:'2'}}")) {
            WorkbenchFilterBuilder.buildFilter(drill, context("VIEW", null), JSON.parseObject(json, CardDataSetDrillBO.class));
        }
        // The empty key adds no entry, so only two remain.
        assertEquals(2, drill.size());
        // A date drill is an equality at midnight, not a whole-day range.
        assertEquals("entrydate = '2024-05-07 00:00:00'", drill.get("entrydate").toString());
        assertEquals("gender = '1'", drill.get("gender").toString());
        // A string parameter has no converter here, so no filter is built.
        assertTrue(filter("{paramName:'x',dataType:'string',selectedValue:['1']}").isEmpty());
    }
}
