/*
 * Chart, figure, rank and list cards read data set 951 from chart-seed.json through updateData;
 * getConfigs, the data set picker, fuzzy search, drill-down and a page loaded from warm-seed.json
 * are checked too. A fresh CardEvents reseeds before each test. The four field strings describe
 * data set fields as a component sends them, and update splices them into a content object with
 * the component name and data set 951 before firing it. In the seed, the orgs Head office (id 11)
 * and Research (id 12) have headcounts 1 and 3 and salaries 100 and 800.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

/** Chart and figure cards read their data set (951: staff by org) through updateData. */
public class ChartCardJobTest {
    /**
     * ORG is a basedata dimension; HC, SAL and TGT are number indicators.
     */
    private static final String ORG = "{\"key\":\"adminorg.name\",\"title\":\"Org\",\"dataType\":\"basedata\"}";
    private static final String HC = "{\"key\":\"headcount\",\"title\":\"Headcount\",\"dataType\":\"number\"}";
    private static final String SAL = "{\"key\":\"salary\",\"title\":\"Salary\",\"dataType\":\"number\"}";
    private static final String TGT = "{\"key\":\"target\",\"title\":\"Target\",\"dataType\":\"number\"}";
    private CardEvents cards;

    @Before
    public void seed() throws Exception {
        cards = new CardEvents("chart-seed.json");
    }

    private JSONObject update(String component, String rest) throws Exception {
        // rest is pasted into the JSON as it stands, so it must be comma-separated key/value text
        // without braces.
        return CardEvents.data(cards.fire("updateData", "{\"componentName\":\"" + component + "\",\"dataSetId\":951," + rest + "}"));
    }

    @Test
    public void configsListTheDataSetAndItsDrill() throws Exception {
        JSONObject config = CardEvents.data(cards.fire("getConfigs", "{\"componentName\":\"ColumnChart\",\"id\":951}"));
        assertEquals("ds_staff", config.getJSONObject("selectedData").getString("value"));
        JSONObject dims = config.getJSONObject("dataConfig").getJSONArray("dimension").getJSONObject(0);
        // Gender is both the second field under the first dimension group and the first drill
        // field.
        assertEquals("gender", dims.getJSONArray("children").getJSONObject(1).getString("key"));
        assertEquals("gender", config.getJSONObject("dataConfig").getJSONArray("drillDic").getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("key"));
    }

    @Test
    public void dataSetPickerAndItsSearchGiveThePickedSetsConfigs() throws Exception {
        // The picker opens on data set 950, but closing it with [951] gives 951's configs, so the
        // picked set replaces the one sent.
        assertEquals("hrobs_carddatasetinfo", cards.fire("showForm", "{\"componentName\":\"ColumnChart\",\"f7\":\"dataset\",\"dataSetId\":\"950\"}")
                .getJSONArray("form").getJSONObject(0).getString("billFormId"));
        JSONObject picked = CardEvents.data(cards.close("[951]"));
        assertEquals("ds_staff headcount", picked.getJSONObject("selectedData").getString("value") + " "
                + picked.getJSONObject("dataConfig").getJSONArray("indicator").getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("key"));
        assertEquals("ds_staff", CardEvents.data(cards.fire("fuzzySearchCallBack", "{\"componentName\":\"ColumnChart\",\"f7\":\"dataset\",\"selectedData\":{\"id\":951}}"))
                .getJSONObject("selectedData").getString("value"));
    }

    @Test
    public void axisChartsPutOrgsOnTheCategoryAxis() throws Exception {
        // Two indicators give two series; series index 1 is salary.
        String rest = "\"dimension\":[" + ORG + "],\"indicator\":[" + HC + "," + SAL + "]";
        for (String component : new String[] {"ColumnChart", "LineChart", "StackedLineChart"}) {
            JSONObject option = update(component, rest).getJSONObject("option");
            assertEquals(component, "[\"Head office\",\"Research\"]", option.getJSONArray("xAxis").getJSONObject(0).getString("data"));
            // Salaries 100 and 800 follow the org order on the category axis.
            assertEquals(component, "[100,800]", option.getJSONArray("series").getJSONObject(1).getString("data"));
        }
        JSONObject bar = update("BarChart", rest);
        // A bar chart puts the orgs on the y axis, and dimensionData carries their ids in the same
        // order.
        assertEquals("[\"Head office\",\"Research\"]", bar.getJSONObject("option").getJSONArray("yAxis").getJSONObject(0).getString("data"));
        assertEquals("[11,12]", bar.getJSONArray("dimensionData").getJSONObject(0).getString("ids"));
        // Left indicators are drawn as bars and right ones as a line, giving two y axes.
        JSONObject mixed = update("ColumnLineChart", "\"dimension\":[" + ORG + "],\"leftIndicator\":[" + HC + "],\"rightIndicator\":[" + SAL + "]")
                .getJSONObject("option");
        assertEquals("bar line", mixed.getJSONArray("series").getJSONObject(0).getString("type") + " "
                + mixed.getJSONArray("series").getJSONObject(1).getString("type"));
        assertEquals(2, mixed.getJSONArray("yAxis").size());
        assertEquals("the line is drawn against the second axis", 1, mixed.getJSONArray("series").getJSONObject(1).getIntValue("yAxisIndex"));
    }

    @Test
    public void pieGaugeAndFigureCards() throws Exception {
        for (String component : new String[] {"PieChart", "AnnularChart"}) {
            // Pie and annular charts give one series of name/value pairs, here headcount per org.
            assertEquals("[{\"name\":\"Head office\",\"value\":1},{\"name\":\"Research\",\"value\":3}]",
                    update(component, "\"dimension\":[" + ORG + "],\"indicator\":[" + HC + "]").getJSONObject("option")
                            .getJSONArray("series").getJSONObject(0).getString("data"));
        }
        for (String component : new String[] {"GaugeChart", "RingChart"}) {
            // Both indicators are sent; salary 900 becomes the series value and target 600 goes to
            // auxiliaryData.
            JSONObject gauge = update(component, "\"indicator\":[" + SAL + "," + TGT + "]");
            assertEquals(900, gauge.getJSONObject("option").getJSONArray("series").getJSONObject(0).getJSONArray("data").getJSONObject(0).getIntValue("value"));
            assertEquals(600, gauge.getJSONArray("auxiliaryData").getJSONObject(0).getIntValue("target"));
        }
        // The figure card gives one source row holding every indicator's value.
        assertEquals("{\"salary\":900,\"target\":600}", update("BizDetailMetrics", "\"indicator\":[" + SAL + "," + TGT + "]").getJSONArray("source").getString(0));
    }

    @Test
    public void rankSortsAndListPages() throws Exception {
        // Sorting salary descending puts Research (800) before Head office (100) and numbers them
        // 1 and 2.
        JSONObject rank = update("RankComposite", "\"dimension\":[" + ORG + "],\"indicator\":[" + SAL + "],"
                + "\"sortSettings\":{\"enabled\":true,\"fields\":[{\"field\":\"salary\",\"order\":\"desc\"}]}");
        assertEquals("[\"Research\",\"Head office\"]", rank.getJSONObject("option").getJSONArray("yAxis").getJSONObject(0).getString("data"));
        assertEquals("[{\"rank\":1},{\"rank\":2}]", rank.getString("source"));
        // Page 2 with size 1 holds only Research; total counts both rows and rank 2 counts across
        // pages. A field given as a JSON array of two fields becomes two columns.
        JSONObject list = update("ListComposite", "\"pageNum\":2,\"pageSize\":1,\"tableDetailConfig\":{\"columns\":["
                + "{\"field\":\"adminorg.name\",\"alias\":\"Org\"},{\"field\":\"[\\\"headcount\\\",\\\"salary\\\"]\",\"alias\":\"Figures\"}]}");
        assertEquals(2, list.getIntValue("total"));
        JSONObject row = list.getJSONArray("source").getJSONObject(0);
        assertEquals(2, row.getIntValue("rank"));
        assertEquals("[{\"field\":\"adminorg.name\",\"value\":\"Research\"},{\"field\":\"headcount\",\"value\":3},{\"field\":\"salary\",\"value\":800}]",
                row.getString("columns"));
    }

    @Test
    public void drillDownNarrowsToTheClickedOrg() throws Exception {
        // The path fixes org 12, Research, so the gender counts 2 and 1 add up to Research's
        // headcount of 3.
        JSONObject drill = update("ColumnChart", "\"dimension\":[{\"key\":\"gender\",\"title\":\"Gender\",\"dataType\":\"string\"}],\"indicator\":[" + HC + "],"
                + "\"dimensionPath\":[{\"dimension\":" + ORG + ",\"value\":{\"id\":12,\"name\":\"Research\"}}]");
        assertEquals("[\"M\",\"F\"]", drill.getJSONObject("option").getJSONArray("xAxis").getJSONObject(0).getString("data"));
        assertEquals("[2,1]", drill.getJSONObject("option").getJSONArray("series").getJSONObject(0).getString("data"));
    }

    @Test
    public void cardsOfAPageLoadedThroughLoadDataReadTheirDataSet() throws Exception {
        CardEvents page = new CardEvents("warm-seed.json");
        page.pageId = "300pageset1";
        com.alibaba.fastjson.JSONArray loaded = CardEvents.data(page.fire("loadData", "{}")).getJSONObject("schema")
                .getJSONArray("componentsTree").getJSONObject(0).getJSONArray("children");
        assertEquals("c_col c_pie c_link", loaded.getJSONObject(0).getString("id") + " " + loaded.getJSONObject(1).getString("id") + " "
                + loaded.getJSONObject(2).getString("id"));
        // Only the first two cards, c_col and c_pie, are fired; each request is built from that
        // card's stored props.
        for (int i = 0; i < 2; i++) {
            JSONObject card = loaded.getJSONObject(i);
            JSONObject props = card.getJSONObject("props");
            JSONObject content = new JSONObject();
            content.put("componentName", card.getString("componentName"));
            content.put("componentId", card.getString("id"));
            content.put("dataSetId", props.getJSONObject("dataSetConfig").getLong("id"));
            content.put("dimension", props.getJSONArray("dimensionSelectedData"));
            content.put("indicator", props.getJSONArray("indicatorSelectedData"));
            JSONObject series = CardEvents.data(page.fire("updateData", content.toJSONString())).getJSONObject("option").getJSONArray("series").getJSONObject(0);
            // The column card gives a plain list of values; the pie card gives name/value pairs.
            assertEquals(i == 0 ? "[1,3]" : "[{\"name\":\"Head office\",\"value\":1},{\"name\":\"Research\",\"value\":3}]", series.getString("data"));
        }
    }
}
