/*
 * Exercises the pickers, fuzzy search, jumps and drill-down of a ColumnChart card against
 * picker-seed.json through CardEvents. show wraps a showForm event and returns the first form it
 * opens; names joins one key of each object in an array so a list of metas compares as one string.
 * Each close follows the show whose picker it answers, which is why the test reopens a picker
 * before closing it again. Fuzzy search and its callback are expected to give the same filter
 * metas as closing the picker.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The pickers of a chart card (picker-seed.json), their close and fuzzy-search callbacks, jumps and drill-down. */
public class PickerJobTest {
    /**
     * Rebuilt before every test from the seed, so picker and event state never crosses tests.
     */
    private CardEvents cards;

    @Before
    public void seed() throws Exception {
        cards = new CardEvents("picker-seed.json");
    }

    /**
     * Prefixes componentName ColumnChart, so rest must be comma-separated JSON members without the
     * outer braces.
     */
    private JSONObject show(String rest) throws Exception {
        return cards.fire("showForm", "{\"componentName\":\"ColumnChart\"," + rest + "}").getJSONArray("form").getJSONObject(0);
    }

    /**
     * Puts one space between entries and none before the first, so two metas with fieldName
     * adminorg.name and entrydate give "adminorg.name entrydate".
     */
    private static String names(JSONArray metas, String key) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < metas.size(); i++) {
            names.append(names.length() == 0 ? "" : " ").append(metas.getJSONObject(i).getString(key));
        }
        return names.toString();
    }

    @Test
    public void eachPickerOpensItsListAndItsCloseGivesThePick() throws Exception {
        // Each row pairs a picker request with the expected formId and billFormId; the picker
        // kind, and for jumpEntity the pageType, decides which list form opens over which entity.
        String[][] kinds = {{"\"f7\":\"permission\"", "bos_treelistf7 bos_entityobject"}, {"\"f7\":\"entity\"", "bos_treelistf7 bos_entityobject"},
            {"\"f7\":\"domain\"", "bos_listf7 hrobs_wbgroup"}, {"\"f7\":\"sourceRef\"", "bos_treelistf7 bos_entityobject"},
            {"\"f7\":\"jumpEntity\",\"pageType\":\"normal\"", "hrobs_bos_formtreelistf7 bos_formmeta"},
            {"\"f7\":\"jumpEntity\",\"pageType\":\"workbench\"", "bos_listf7 hrobs_wbpageset"},
            {"\"f7\":\"sourceRefDefaultValue\",\"linkSrc\":\"bos_org\",\"multiSelect\":true", "bos_orgtreelistf7 bos_org"}};
        for (String[] kind : kinds) {
            JSONObject form = show(kind[0]);
            // kind[0] is the assertion message, so a mismatch names the picker that failed.
            assertEquals(kind[0], kind[1], form.getString("formId") + " " + form.getString("billFormId"));
        }
        // Closes the last picker the loop opened, the multi-select org picker, with ids 11 and 12;
        // each comes back with its id, localized label and value.
        assertEquals("[{\"id\":\"11\",\"label\":{\"zh_CN\":\"Head office\"},\"value\":\"HQ\"},{\"id\":\"12\",\"label\":{\"zh_CN\":\"Research\"},\"value\":\"RD\"}]",
                CardEvents.text(cards.close("[11,12]")));
        assertEquals("ide_pictureselector", show("\"f7\":\"pictureselector\"").getString("formId"));
        // The picture selector's return is expected back unchanged.
        assertEquals("{\"url\":\"/a.png\"}", CardEvents.text(cards.close("{\"url\":\"/a.png\"}")));
        // Reopened so that the next close answers the permission picker and not the picture
        // selector.
        show("\"f7\":\"permission\"");
        // The picked row 21 is returned as an entity number under selectedData.value.
        assertEquals("hrpi_employee", CardEvents.data(cards.close("[\"21\"]")).getJSONObject("selectedData").getString("value"));
        // a form to jump to: the filter fields of its list
        show("\"f7\":\"jumpEntity\",\"pageType\":\"normal\"");
        // A normal form pick is closed with rows holding primaryKeyValue and number; the answer
        // lists the filter fields of that form's list.
        JSONObject form = CardEvents.data(cards.close("[{\"primaryKeyValue\":31,\"number\":\"hrpi_employee\"}]"));
        assertEquals("adminorg.name entrydate", names(form.getJSONArray("filterMeta"), "fieldName"));
        // a workbench page to jump to: the filters of each of its cards
        show("\"f7\":\"jumpEntity\",\"pageType\":\"workbench\"");
        // A workbench page pick is closed with the page id 300; the answer has one filterMeta
        // entry per card of that page, here gf and c1.
        JSONArray cardFilters = CardEvents.data(cards.close("[300]")).getJSONArray("filterMeta");
        assertEquals("gf c1", names(cardFilters, "componentId"));
        // Each card entry nests its own filterMeta, so the second card's first field is read one
        // level down.
        assertEquals("entrydate", cardFilters.getJSONObject(1).getJSONArray("filterMeta").getJSONObject(0).getString("fieldName"));
    }

    @Test
    public void fuzzySearchAndItsCallBack() throws Exception {
        // fuzzySearch answers through a posted message; the key "HR" finds a single domain.
        JSONArray found = CardEvents.posted(cards.fire("fuzzySearch", "{\"componentName\":\"ColumnChart\",\"f7\":\"domain\",\"fuzzyKey\":\"HR\"}"))
                .getJSONArray("data");
        assertEquals("HR", names(found, "value"));
        // a chart's jump page leaves out the mobile and dynamic forms
        assertEquals("hrpi_employee", names(CardEvents.posted(cards.fire("fuzzySearch",
                "{\"componentName\":\"ColumnChart\",\"f7\":\"jumpEntity\",\"fuzzyKey\":\"employee\"}")).getJSONArray("data"), "value"));
        // The callback takes the searched item in selectedData and gives that form's filter metas,
        // here typed org and date.
        JSONObject form = CardEvents.data(cards.fire("fuzzySearchCallBack",
                "{\"componentName\":\"ColumnChart\",\"f7\":\"jumpEntity\",\"selectedData\":{\"id\":31,\"value\":\"hrpi_employee\"}}"));
        assertEquals("org date", names(form.getJSONArray("filterMeta"), "fieldType"));
        // With pageType workbench the selected id names the page, and the metas list each card's
        // componentName.
        JSONObject page = CardEvents.data(cards.fire("fuzzySearchCallBack",
                "{\"componentName\":\"ColumnChart\",\"f7\":\"jumpEntity\",\"pageType\":\"workbench\",\"selectedData\":{\"id\":300}}"));
        assertEquals("GlobalFilter ColumnChart", names(page.getJSONArray("filterMeta"), "componentName"));
    }

    @Test
    public void jumpsToAListAWorkbenchPageAndAnOuterUrl() throws Exception {
        // An inner jump to a BillFormModel list opens bos_list over the jump page; each jumpParams
        // name and value pair lands in customParams, and hasRight is expected true.
        JSONObject list = cards.fire("jumpPage", "{\"componentName\":\"ColumnChart\",\"jumpParam\":{\"jumpMode\":\"inner\",\"modelType\":\"BillFormModel\","
                + "\"jumpPageType\":\"list\",\"jumpPage\":\"hrpi_employee\",\"openStyle\":1,\"jumpParams\":[{\"jumpParamName\":\"src\",\"jumpParamValue\":\"wb\"}]}}")
                .getJSONArray("form").getJSONObject(0);
        assertEquals("bos_list hrpi_employee wb true", list.getString("formId") + " " + list.getString("billFormId") + " "
                + list.getJSONObject("customParams").getString("src") + " " + list.getBooleanValue("hasRight"));
        // A workbench jump puts the page id into customParams.workbench and takes the caption from
        // the page.
        JSONObject page = cards.fire("jumpPage", "{\"componentName\":\"ColumnChart\",\"jumpParam\":{\"jumpMode\":\"inner\",\"pageType\":\"workbench\","
                + "\"jumpPage\":\"300\",\"openStyle\":1}}").getJSONArray("form").getJSONObject(0);
        assertEquals("hrobs_workbenchpage 300 Staff board", page.getString("formId") + " " + page.getJSONObject("customParams").getString("workbench")
                + " " + page.getString("caption"));
        // An outer jump appends jumpParams to the URL as a query string, and the space in "a b" is
        // encoded as a plus.
        assertEquals("https://example.org/a?q=a+b", cards.fire("jumpPage", "{\"componentName\":\"ColumnChart\",\"jumpParam\":{\"jumpMode\":\"outer\","
                + "\"outerUrl\":\"https://example.org/a\",\"jumpParams\":[{\"jumpParamName\":\"q\",\"jumpParamValue\":\"a b\"}]}}").getJSONArray("url").getString(0));
        // drillDown is expected to post a message whose data is null.
        assertNull(CardEvents.posted(cards.fire("drillDown", "{\"componentName\":\"ColumnChart\"}")).get("data"));
    }
}
