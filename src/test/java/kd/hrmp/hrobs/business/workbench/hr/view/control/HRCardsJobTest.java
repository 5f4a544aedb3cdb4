/*
 * Sends getConfigs and updateData events for the person info, team culture and talent search cards
 * through Wb over cards-seed.json, each test loading the seed itself. The badge field and value
 * come from BadgeExtPlugin, so the person info checks cover both the card's own fields and the
 * extension's result. Team culture is read for the user's own org and for a given org. Talent
 * search runs its init, a search, and history listing and clearing, each chosen by instructType.
 */
package kd.hrmp.hrobs.business.workbench.hr.view.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.HostDriver;
import kd.bos.host.Seed;
import kd.bos.host.Store;
import kd.hrmp.hrobs.testkit.Wb;

/** Person info card with extension data, team culture card, talent search card. */
public class HRCardsJobTest {

    @Test
    public void personInfoAndTeamCulture() throws Exception {
        Seed.load("src/test/resources/hr/cards-seed.json");
        Wb wb = new Wb();
        // The extension's badge caption is expected among the card's fields.
        JSONObject fields = wb.event("BizHRPersonInfo", "getConfigs", "{}").getJSONObject("data").getJSONObject("fields");
        assertEquals("Badge", fields.getString("badge"));
        JSONObject person = wb.event("BizHRPersonInfo", "updateData", "{}").getJSONObject("data");
        assertEquals("Li Na", person.getString("name"));
        assertEquals("Human resources", person.getString("adminorg"));
        assertEquals("li.na@example.com", person.getString("busemail"));
        // "B-" plus the current user id, so the events run as user 1001.
        assertEquals("B-1001", person.getString("badge"));

        // the user's org (110): honours newest first; a given org (100): its enabled culture only
        JSONObject own = wb.event("BizHRTeamCulture", "updateData", "{}").getJSONObject("data");
        // Honours come newest first, so index 0 is the latest.
        assertEquals("Rising team", own.getJSONArray("honorentryentity").getJSONObject(0).getString("honorname"));
        assertEquals("[\"Open\",\"Curious\"]", own.getJSONArray("lblcontent").toJSONString());
        // With orgId given, only org 100's enabled culture labels are expected.
        JSONObject given = wb.event("BizHRTeamCulture", "updateData", "{\"orgId\":100}").getJSONObject("data");
        assertEquals("[\"Together\"]", given.getJSONArray("lblcontent").toJSONString());
    }

    @Test
    public void talentSearch() throws Exception {
        Seed.load("src/test/resources/hr/cards-seed.json");
        Wb wb = new Wb();
        JSONObject init = wb.event("BizHRTalentSearch", "getConfigs", "{}").getJSONObject("data");
        assertEquals("person", init.getJSONObject("initSearch").getString("defCategory"));
        assertEquals("fuzzy", init.getJSONObject("initSearch").getJSONArray("searchRangeList").getJSONObject(0)
                .getJSONArray("searchRangFieldList").getJSONObject(0).getString("searchMode"));
        // One history record is seeded for the search.
        assertEquals(1, init.getJSONArray("hisRecords").size());

        // the association text is searched when no value is given; the result form gets the detail page
        wb.event("BizHRTalentSearch", "updateData",
                "{\"instructType\":\"search\",\"requestParam\":{\"sceneId\":\"9301\",\"associationText\":\"Wang Wei\"}}");
        // The printed kept forms are expected to carry the search value taken from associationText
        // and the detail page.
        String shown = HostDriver.print(Wb.kept("form"));
        assertTrue(shown.contains("\"searchValue\":\"Wang Wei\"") && shown.contains("hrobs_teamempdetailpage"));
        // After the search, the scene's history holds two records.
        assertEquals(2, wb.event("BizHRTalentSearch", "updateData",
                "{\"instructType\":\"getHisRecords\",\"requestParam\":{\"sceneId\":\"9301\"}}").getJSONArray("data").size());
        wb.event("BizHRTalentSearch", "updateData", "{\"instructType\":\"clearHisRecords\",\"requestParam\":{\"sceneId\":\"9301\"}}");
        // Clearing the scene's history is expected to leave one tdcs_searchhis row in the store.
        assertEquals(1, Store.list("tdcs_searchhis").size());
    }
}
