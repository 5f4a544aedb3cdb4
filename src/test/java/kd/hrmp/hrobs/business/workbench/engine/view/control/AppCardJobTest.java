/*
 * Runs app card events on app-seed.json through CardEvents and checks the stored often-used apps,
 * the groups and apps in the card's config, what opening an app shows, and the picker's defaults.
 * The first test saves choices for two cards; the second walks config, opening, the picker and
 * closing it in one sequence.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

/** App groups of the page's business app, opening an app, the often-used app picker (app-seed.json). */
public class AppCardJobTest {

    @Test
    public void eachAppCardKeepsItsOwnOftenUsedApps() throws Exception {
        CardEvents cards = new CardEvents("app-seed.json");
        // The template takes a component id and an app key; the app key maps to true in the saved
        // data.
        String save = "{\"componentName\":\"BizApp\",\"componentId\":\"%s\",\"paramsMap\":{\"data\":[{\"%d\":true}]}}";
        cards.fire("savePersonCommonUseApp", String.format(save, "app_a", 41));
        cards.fire("savePersonCommonUseApp", String.format(save, "app_b", 42));
        cards.fire("savePersonCommonUseApp", String.format(save, "app_a", 42));
        List<DynamicObject> saved = Store.list("hrobs_personapp");
        // One hrobs_personapp record per card: app_b saved 42, and app_a's second save replaced 41
        // with 42, so both lists start with 42.
        assertEquals(2, saved.size());
        for (DynamicObject personApp : saved) {
            // card A's second save replaced its own list only
            assertEquals(42L, personApp.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("wbapp").getPkValue());
        }
    }

    @Test
    public void groupsOfThePagesAppThenOpeningAnAppAndThePicker() throws Exception {
        CardEvents cards = new CardEvents("app-seed.json");
        String card = "{\"componentName\":\"BizApp\",\"componentId\":\"app_a\",";
        // the workbench opened as page set 300 (business app 1): its groups by index; the trip app has no PC form
        JSONObject config = CardEvents.data(cards.fire("getConfigs", card + "\"terminal\":\"0\"}"));
        // The groups come in the order G2 then G1, and only one app is listed when the terminal is
        // "0".
        assertEquals("G2 G1", config.getJSONArray("appInfoGroups").getJSONObject(0).getString("number") + " "
                + config.getJSONArray("appInfoGroups").getJSONObject(1).getString("number"));
        assertEquals(1, config.getJSONArray("appInfos").size());
        // App 41 opens its bill form in a new main tab, and the user has rights to it.
        JSONObject form = cards.fire("showForm", card + "\"f7\":\"showAppInfoPage\",\"appInfoId\":\"41\"}").getJSONArray("form").getJSONObject(0);
        assertEquals("wtabm_leavebill MainNewTabPage true", form.getString("billFormId") + " " + form.getJSONObject("openStyle").getString("showType")
                + " " + form.getBooleanValue("hasRight"));
        // App 42 gives a url to open instead of a form.
        assertEquals("https://trip.example/new", cards.fire("showForm", card + "\"f7\":\"showAppInfoPage\",\"appInfoId\":\"42\"}")
                .getJSONArray("url").getString(0));
        assertEquals("hrobs_oftenuseapp", cards.fire("showForm", card + "\"f7\":\"showAppMorePage\"}").getJSONArray("form").getJSONObject(0)
                .getString("formId"));
        // no personal choice yet: the card's default apps in their order
        JSONArray often = cards.close("{}").getJSONArray("postMessage").getJSONObject(0).getJSONObject("content").getJSONArray("data");
        assertEquals("claim leave", often.getJSONObject(0).getString("number") + " " + often.getJSONObject(1).getString("number"));
    }
}
