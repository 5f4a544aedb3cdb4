/*
 * Drives the HR and attendance instruction interceptors through workbench events on Wb and checks
 * what each event posts or opens. The tests cover org parameters and drill paths filtering chart
 * data, the org, permission and period pickers, jump filters, page load and narrowing to permitted
 * orgs. fire builds a message with pageStatus VIEW and an optional terminal and returns the
 * event's journal; data, close and form pull the posted data or the first opened form out of it,
 * and values joins each item's value. One test calls HRWorkbenchKit.getPermQFilters directly, over
 * a seed with extra permissions.
 */
package kd.hrmp.hrobs.business.workbench.hr.view.instruct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Seed;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hrmp.hrobs.business.workbench.hr.utils.HRWorkbenchKit;
import kd.hrmp.hrobs.testkit.Host;
import kd.hrmp.hrobs.testkit.Wb;

/**
 * The HR and attendance instruction interceptors through workbench events (hr/instruct-seed.json: orgs 11 > 12 > 13
 * and 11 > 14, 15, orgs 12 and 14 both named Research, 15's long number starting with 12's; user 7 is employee 501).
 */
public class InstructInterceptorJobTest {
    /**
     * Left open inside the first params object, so each caller appends includeSub and the closing
     * brackets; replacing ["12"] swaps the picked orgs.
     */
    private static final String AGES = "\"componentName\":\"ColumnChart\",\"dataSetId\":961,\"dimension\":[{\"key\":\"ageRange\",\"dataType\":\"string\"}],"
            + "\"indicator\":[{\"key\":\"ageCount\",\"dataType\":\"number\"}],\"params\":[{\"paramName\":\"adminorg\",\"dataType\":\"adminorg\",\"selectedValue\":[\"12\"]";
    /**
     * Leaves jumpParam open, so each caller appends the jump page, its model type and the closing
     * braces; its condition picks org 12 with sub-orgs.
     */
    private static final String JUMP = "{\"componentName\":\"ColumnChart\",\"jumpParam\":{\"jumpMode\":\"inner\",\"openStyle\":1,\"filterConditionMapping\":[{"
            + "\"targetConditionFieldName\":\"adminorg\",\"filterConditionField\":{\"dataType\":\"adminorg\",\"includeSub\":true,\"value\":[\"12\"]}}],";
    /**
     * JUnit makes a new test instance per method, so each test gets its own Wb.
     */
    private final Wb wb = new Wb();

    private InstructInterceptorJobTest seed(String file) {
        Host.seed("src/test/resources/" + file);
        return this;
    }

    /** Fires the event on the page; gives the journal of the event. */
    private JSONObject fire(String page, String msgType, String terminal, String content) throws Exception {
        // The message type and page type go in first; pageStatus and terminal are set on top, a
        // null terminal standing for PC.
        JSONObject msg = Wb.message(msgType, "wb", JSON.parseObject(content));
        msg.put("pageStatus", "VIEW");
        msg.put("terminal", terminal);
        return wb.fire(page, msg);
    }

    /**
     * Fires on page P1 with no terminal and returns only the posted data text.
     */
    private String data(String msgType, String content) throws Exception {
        return data(fire("P1", msgType, null, content));
    }

    /**
     * Answers the picker opened by the last showForm on this Wb.
     */
    private String close(String returnData) throws Exception {
        return data(wb.close(JSON.parse(returnData)));
    }

    private static String data(JSONObject journal) {
        return Wb.posted(journal).getString("data");
    }

    private JSONObject form(String terminal, String content) throws Exception {
        return fire("P1", "showForm", terminal, content).getJSONArray("form").getJSONObject(0);
    }

    /**
     * Joins the value field of each array item with single spaces, as in "RD RD2".
     */
    private static String values(String data) {
        StringBuilder out = new StringBuilder();
        for (Object item : JSON.parseArray(data)) {
            out.append(out.length() == 0 ? "" : " ").append(((JSONObject) item).getString("value"));
        }
        return out.toString();
    }

    @Test
    public void adminOrgParameterAndDrillFilterTheChartData() throws Exception {
        seed("hr/instruct-seed.json");
        // ages of org 12 with its sub-org 13: 28, 52 and 35; without sub-orgs only 28 and 52
        assertEquals("[1,1,1]", JSON.parseObject(data("updateData", "{" + AGES + ",\"includeSub\":true}]}")).getJSONObject("option").getJSONArray("series").getJSONObject(0).getString("data"));
        assertEquals("[1,0,1]", JSON.parseObject(data("updateData", "{" + AGES + ",\"includeSub\":false}]}")).getJSONObject("option").getJSONArray("series").getJSONObject(0).getString("data"));
        // a drill into org 12 filters on its id: the other "Research" (org 14, one woman) stays out
        JSONObject option = JSON.parseObject(data("updateData", "{\"componentName\":\"ColumnChart\",\"dataSetId\":962,\"dimension\":[{\"key\":\"gender\",\"dataType\":\"string\"}],"
                + "\"indicator\":[{\"key\":\"headcount\",\"dataType\":\"number\"}],\"dimensionPath\":[{\"dimension\":{\"key\":\"adminorg.name\",\"dataType\":\"adminorg\"},"
                + "\"value\":{\"id\":\"12\",\"name\":\"Research\"}}]}")).getJSONObject("option");
        // One man and one woman remain, so org 14, also named Research, is filtered out by id.
        assertEquals("[\"M\",\"F\"] [1,1]", option.getJSONArray("xAxis").getJSONObject(0).getString("data") + " " + option.getJSONArray("series").getJSONObject(0).getString("data"));
    }

    @Test
    public void orgPickerFuzzySearchAndCloseCallbacks() throws Exception {
        seed("hr/instruct-seed.json");
        String picker = "{\"componentName\":\"ColumnChart\",\"f7\":\"sourceRefDefaultValue\",\"linkSrc\":\"haos_adminorghrf7\",\"paramName\":\"adminorg\"}";
        // On mobile the picker opens the org list form with returnType boid; form is called twice
        // here, firing two events.
        assertEquals("haos_adminorgddmoblist boid", form("mob", picker).getString("formId") + " " + form("mob", picker).getJSONObject("customParams").getString("returnType"));
        // Without a terminal the same request opens the PC tree list.
        assertEquals("haos_adminorgtreelistf7", form(null, picker).getString("formId"));
        // Closing with org 12 returns its value RD.
        assertEquals("RD", JSON.parseObject(close("[12]")).getString("value"));
        // The GlobalFilter search on "Res" finds both orgs named Research, giving RD and RD2.
        assertEquals("RD RD2", values(data("fuzzySearch", "{\"componentName\":\"GlobalFilter\",\"f7\":\"haos_adminorghrf7\",\"fuzzyKey\":\"Res\"}")));
        // a permission entity picked by its text key, by list and by search
        form(null, "{\"componentName\":\"ColumnChart\",\"f7\":\"permission\"}");
        // The permission entity is picked by a text key, and the close returns its entity number.
        assertEquals("hrpi_employee", JSON.parseObject(close("[\"0A1B2C\"]")).getJSONObject("selectedData").getString("value"));
        assertEquals("hrpi_employee", JSON.parseObject(data("fuzzySearchCallBack", "{\"componentName\":\"ColumnChart\",\"f7\":\"permission\",\"selectedData\":{\"id\":\"0A1B2C\"}}"))
                .getJSONObject("selectedData").getString("value"));
        // a form to jump to: its field on the admin-org picker is typed adminorg
        form(null, "{\"componentName\":\"ColumnChart\",\"f7\":\"jumpEntity\",\"pageType\":\"normal\"}");
        // The jump form's field for the admin-org picker is expected typed adminorg.
        assertEquals("adminorg", JSON.parseObject(close("[{\"primaryKeyValue\":31,\"number\":\"hrpi_employee\"}]")).getJSONArray("filterMeta").getJSONObject(0).getString("fieldType"));
    }

    @Test
    public void jumpsAndPageLoadTakeTheSubOrgsOfDetailReports() throws Exception {
        seed("hr/instruct-seed.json");
        // A ReportFormModel jump passes its filter in rptQFilterInfo, whose first where filter is
        // a JSON string read next.
        JSONObject report = fire("P1", "jumpPage", null, JUMP + "\"jumpPage\":\"rpt_staff\",\"modelType\":\"ReportFormModel\"}}").getJSONArray("form").getJSONObject(0);
        String where = JSON.parseObject(report.getJSONObject("customParams").getString("rptQFilterInfo")).getJSONArray("whereQFilters").getString(0);
        // With includeSub the report filter holds org 12 and its sub-org 13.
        assertEquals("[12,13]", JSON.parseObject(where).getString("value"));
        // a list is no detail report: the org as picked
        assertEquals("[\"adminorg in (12)\"]", fire("P1", "jumpPage", null, JUMP + "\"jumpPage\":\"hrpi_employee\",\"modelType\":\"BillFormModel\",\"jumpPageType\":\"list\"}}")
                .getJSONArray("form").getJSONObject(0).getString("filters"));
        // an org wholly outside the user's permitted orgs 12 and 13 gives a filter that matches nothing
        String perm = "{\"permEntity\":\"hrpi_employee\",\"mappingPermField\":[{\"bizPermiss\":\"adminorg\",\"dataPermiss\":\"adminorg\",\"dataPermissType\":\"adminorg\"}]}";
        // Org 14 lies outside the permitted orgs 12 and 13, so the filter becomes adminorg in
        // (-1).
        assertEquals("[\"adminorg in (-1)\"]", fire("P1", "jumpPage", null, JUMP.replace("[\"12\"]", "[\"14\"]") + "\"permissObject\":" + perm
                + ",\"jumpPage\":\"hrpi_employee\",\"modelType\":\"BillFormModel\",\"jumpPageType\":\"list\"}}").getJSONArray("form").getJSONObject(0).getString("filters"));
        // the page opened with the include-sub condition: its card's org filter holds org 12 and its sub-org
        JSONObject page = JSON.parseObject(data(fire("300pageset1", "loadData", null, "{}")));
        // The first card's first filter is read from the loaded page's component tree.
        JSONArray orgs = page.getJSONObject("schema").getJSONArray("componentsTree").getJSONObject(0).getJSONArray("children").getJSONObject(0)
                .getJSONObject("props").getJSONArray("filter").getJSONObject(0).getJSONArray("dataObjectValue");
        // Org 12 and its sub-org are expected, shown as RD and LAB.
        assertEquals("RD LAB", values(orgs.toJSONString()));
    }

    @Test
    public void permissionObjectNarrowsOrgParameterPickerAndSearchToPermittedOrgs() throws Exception {
        seed("hr/instruct-seed.json");
        // the card's permission object on hrpi_employee: user 7 may see orgs 12 and 13 only
        String perm = "{\"permEntity\":\"hrpi_employee\",\"mappingPermField\":[{\"bizPermiss\":\"adminorg\",\"dataPermiss\":\"adminorg\",\"dataPermissType\":\"adminorg\"}]}";
        // orgs 12 and 14 picked: 14 is dropped (ages 28 and 52 remain), 12 echoed back; 14 alone leaves nobody
        JSONObject posted = fire("P1", "updateData", null, "{" + AGES.replace("[\"12\"]", "[\"12\",\"14\"]") + ",\"includeSub\":false}],\"permissObject\":[" + perm + "]}")
                .getJSONArray("postMessage").getJSONObject(0).getJSONObject("content");
        // Org 14 is dropped, giving the ages of org 12 without sub-orgs, and the echo names 12.
        assertEquals("[1,0,1] 12", posted.getJSONObject("data").getJSONObject("option").getJSONArray("series").getJSONObject(0).getString("data")
                + " " + posted.getJSONObject("echoData").getJSONObject("adminorg").getString("id"));
        // Org 14 alone is wholly outside the permitted orgs, so every range counts 0.
        assertEquals("[0,0,0]", JSON.parseObject(data("updateData", "{" + AGES.replace("[\"12\"]", "[\"14\"]") + ",\"includeSub\":false}],\"permissObject\":[" + perm + "]}"))
                .getJSONObject("option").getJSONArray("series").getJSONObject(0).getString("data"));
        // the org picker lists and the card's search finds the permitted orgs only: "Research" 14 stays out
        assertEquals("id in (12,13)", form(null, "{\"componentName\":\"ColumnChart\",\"f7\":\"sourceRefDefaultValue\",\"linkSrc\":\"haos_adminorghrf7\",\"paramName\":\"adminorg\","
                + "\"permissObject\":[" + perm + "]}").getJSONArray("filters").getString(1));
        // With the permission object the search on "Res" finds only RD.
        assertEquals("RD", values(data("fuzzySearch", "{\"componentName\":\"ColumnChart\",\"f7\":\"haos_adminorghrf7\",\"paramName\":\"adminorg\",\"fuzzyKey\":\"Res\",\"permissObject\":" + perm + "}")));
    }

    @Test
    public void dataRuleThatExcludesAnOrgDoesNotBecomeItsOnlyPermittedOrg() {
        // The override gives user 7 orgs 12 and 13 and a data rule excluding org 12 on
        // hrpi_employee.
        Seed.load("src/test/resources/hr/instruct-seed.json", "{\"perm\":{\"users\":{\"7\":{\"orgs\":[12,13],"
                + "\"dataRules\":[{\"entity\":\"hrpi_employee\",\"property\":\"org\",\"cp\":\"not in\",\"value\":[12]}]}}}}");
        MessageBO msg = new MessageBO();
        msg.setContent(new HashMap<>(Collections.singletonMap("paramName", "adminorg")));
        JSONObject perm = JSON.parseObject("{\"permEntity\":\"hrpi_employee\",\"mappingPermField\":[{\"bizPermiss\":\"org\",\"dataPermiss\":\"adminorg\"}]}");
        // The mapping ties bizPermiss org to adminorg; the not-in rule is expected to yield the
        // filter 1=0, not org 12 as the only permitted org.
        assertEquals("{adminorg=1=0}", HRWorkbenchKit.getPermQFilters(new BizWbInstructContext("P1", msg, null), perm).toString());
    }

    @Test
    public void attendancePeriodPickerListsTheUsersStartedPeriods() throws Exception {
        seed("hr/instruct-seed.json");
        // The period picker is filtered to periods with busistatus '1' and to employee 501, user
        // 7's employee.
        JSONObject list = form(null, "{\"componentName\":\"ColumnChart\",\"f7\":\"sourceRefDefaultValue\",\"linkSrc\":\"wtp_perattperiod\"}");
        assertEquals("busistatus = '1' employee = 501", list.getJSONArray("filters").getString(0) + " " + list.getJSONArray("filters").getString(1));
        // Closing with period 96 returns its period text.
        assertEquals("2024-06", JSON.parseObject(close("[96]")).getString("value"));
        // The key "2024" is expected to find both of the user's periods.
        assertEquals("2024-05 2024-06", values(data("fuzzySearch", "{\"componentName\":\"ColumnChart\",\"f7\":\"wtp_perattperiod\",\"fuzzyKey\":\"2024\"}")));
    }

    @Test
    public void mobileMessageDetailLinkPassesTheInterceptors() throws Exception {
        // Uses the message seed from the cards folder rather than the instruct seed.
        seed("cards/msg-seed.json");
        JSONObject journal = fire("P1", "showForm", null, "{\"componentName\":\"BizMsgCenter\",\"f7\":\"showDetail\",\"msgProcessId\":\"2144385050412592128\","
                + "\"taskId\":\"904\",\"source\":\"mobile\"}");
        // The detail click on mobile for task 904 is expected to open no form and raise no
        // notification.
        assertNull(journal.get("form"));
        assertNull(journal.get("notification"));
    }
}
