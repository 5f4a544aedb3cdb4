/*
 * Drives the workbench page through the Wb driver as the host's event command does, covering load,
 * solution matching, save, failed validation, preview, preset, both dialogs and image upload and
 * delete. Before each test the seed is reloaded and a new driver is built, so card counts start
 * from the seed's three cards. event wraps the content in a workbench message, fires it at a page
 * id and returns the content posted back. Page ids of the form "300pageset..." open page set 300.
 * Save and preview tests fire loadData on the same driver and page id first.
 */
package kd.hrmp.hrobs.business.workbench.engine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.host.Journal;
import kd.bos.host.Seed;
import kd.bos.host.Store;
import kd.hrmp.hrobs.testkit.Wb;

/** Jobs 14-17: the workbench page driven through the module's form plugin, as the host's "event" command does. */
public class BizWorkBenchPageJobTest {

    private static final String SEED = "src/test/resources/page/seed.json";

    private Wb driver;

    @Before
    public void setUp() {
        Seed.load(SEED);
        driver = new Wb();
    }

    /** Fires one event and gives the content of the message posted back to the workbench control (null if none). */
    private static JSONObject event(Wb d, String pageId, String msgType, Object content) throws Exception {
        // uniqueKey is built from the message type and wbPageId is always "300", whatever page id
        // the event is fired at.
        JSONObject msg = Wb.message(msgType, "workbench", content);
        msg.put("uniqueKey", "k-" + msgType);
        msg.put("pageStatus", "VIEW");
        msg.put("wbPageId", "300");
        return Wb.posted(d.fire(pageId, msg));
    }

    private static JSONObject page(JSONObject result) {
        // The page is the first node of componentsTree inside the posted data's schema.
        return result.getJSONObject("data").getJSONObject("schema").getJSONArray("componentsTree").getJSONObject(0);
    }

    private static List<String> cardIds(JSONObject page) {
        return page.getJSONArray("children").stream().map(c -> ((JSONObject) c).getString("id")).collect(Collectors.toList());
    }

    /**
     * A layout with the kept card_a and a new card_d. card_a has two workbench jumps: one to
     * existing page 300 with an out-of-date label and value, one to page 999 with a filter.
     * validate lists cardTitle as required for both cards.
     */
    private static final String SAVE_LAYOUT = "{\"schema\":{\"componentsTree\":[{\"componentName\":\"Page\",\"layoutType\":\"pc\","
        + "\"props\":{\"title\":{\"zh_CN\":\"人事首页\",\"en_US\":\"HR home v2\"}},\"children\":["
        + "{\"id\":\"card_a\",\"componentName\":\"BizIframe\",\"props\":{\"cardTitle\":{\"zh_CN\":\"待办事项\",\"en_US\":\"To-do\"},"
        + "\"jumpSetting\":[{\"jumpType\":\"workbench\",\"jumpPage\":{\"id\":\"300\",\"label\":{\"zh_CN\":\"旧\"},\"value\":\"old\"}},"
        + "{\"jumpType\":\"workbench\",\"jumpPage\":{\"id\":\"999\"},\"jumpPageFilter\":[{\"x\":1}]}]}},"
        + "{\"id\":\"card_d\",\"componentName\":\"BizIframe\",\"props\":{\"cardTitle\":{\"zh_CN\":\"新卡片\",\"en_US\":\"New card\"}}}]}]},"
        + "\"validate\":[{\"componentId\":\"card_a\",\"componentName\":\"BizIframe\",\"cardTitle\":\"To-do\",\"required\":[{\"id\":\"cardTitle\",\"label\":\"标题\"}]},"
        + "{\"componentId\":\"card_d\",\"componentName\":\"BizIframe\",\"cardTitle\":\"New card\",\"required\":[{\"id\":\"cardTitle\",\"label\":\"标题\"}]}]}";

    private static List<Map<String, Object>> notifications() {
        // Journal entries are untyped objects; each notification is cast to a map so its message
        // can be read.
        return Journal.get("notification").stream().map(n -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) n;
            return m;
        }).collect(Collectors.toList());
    }

    @Test
    public void loadFromPageSetOrdersCardsAndFlagsTheOneTheUserMayNotSee() throws Exception {
        JSONObject page = page(event(driver, "300pageset1", "loadData", new JSONObject()));
        assertEquals(java.util.Arrays.asList("card_a", "card_b", "card_c"), cardIds(page));
        JSONArray cards = page.getJSONArray("children");
        // card_b is still listed when the user may not see it; only its hasPermission prop is
        // false.
        assertTrue(cards.getJSONObject(0).getJSONObject("props").getBooleanValue("hasPermission"));
        assertFalse(cards.getJSONObject(1).getJSONObject("props").getBooleanValue("hasPermission"));
        // the stored layout has only the Chinese title; the locale texts add the English one
        assertEquals("HR home", page.getJSONObject("props").getJSONObject("title").getString("en_US"));
    }

    @Test
    public void loadMatchesThePublishedDefaultSolutionOrTheLowestPriorityCandidate() throws Exception {
        // "home1" has no page set prefix, so the page comes from the seeded solutions, which give
        // page set 300.
        JSONObject info = event(driver, "home1", "loadData", new JSONObject()).getJSONObject("data").getJSONObject("schema").getJSONObject("pageInfo");
        assertEquals("300", info.getString("id"));

        // The second Seed.load argument gives the workbench two solution ids; with these, page set
        // 310 is chosen on a fresh driver and page id.
        Seed.load(SEED, "{\"workbench\": {\"customParams\": {\"solutionIds\": [2300000000000000402, 2300000000000000403]}}}");
        info = event(new Wb(), "home2", "loadData", new JSONObject()).getJSONObject("data").getJSONObject("schema").getJSONObject("pageInfo");
        // page set 310 has no layout yet: only its page info, as a new page
        assertEquals("310", info.getString("id"));
        assertEquals("Managers", info.getString("name"));
        assertEquals("ADDNEW", info.getString("pageStatus"));
    }

    @Test
    public void saveThenLoadShowsTheSavedLayoutCardsAndLocaleTexts() throws Exception {
        event(driver, "300pageset1", "loadData", new JSONObject());
        JSONObject saved = event(driver, "300pageset1", "save", JSON.parseObject(SAVE_LAYOUT));
        // The posted message is the module's fixed success text.
        assertEquals("保存成功。", saved.getString("msg"));
        // cards no longer on the page are deleted, the new one is stored
        assertEquals(java.util.Arrays.asList("card_a", "card_d"),
            Store.list("hrobs_wbcard").stream().map(c -> c.getString("number")).collect(Collectors.toList()));

        // A new driver and page id load from the store only, so what shows here is what the save
        // wrote.
        JSONObject page = page(event(new Wb(), "300pageset2", "loadData", new JSONObject()));
        assertEquals(java.util.Arrays.asList("card_a", "card_d"), cardIds(page));
        assertEquals("HR home v2", page.getJSONObject("props").getJSONObject("title").getString("en_US"));
        assertEquals("人事首页", page.getJSONObject("props").getJSONObject("title").getString("zh_CN"));
        // jump settings are refreshed from the target pages: an existing page's number and name, a deleted one emptied
        JSONArray jumps = page.getJSONArray("children").getJSONObject(0).getJSONObject("props").getJSONArray("jumpSetting");
        assertEquals("PS300", jumps.getJSONObject(0).getJSONObject("jumpPage").getString("value"));
        assertEquals("HR home", jumps.getJSONObject(0).getJSONObject("jumpPage").getJSONObject("label").getString("zh_CN"));
        // The first jump, saved without a filter, comes back with two filter entries; the second,
        // whose page 999 does not exist, loses both its page and its filter.
        assertEquals(2, jumps.getJSONObject(0).getJSONArray("jumpPageFilter").size());
        assertTrue(jumps.getJSONObject(1).getJSONObject("jumpPage").isEmpty());
        assertTrue(jumps.getJSONObject(1).getJSONArray("jumpPageFilter").isEmpty());
    }

    @Test
    public void aLayoutThatFailsValidationIsNotSaved() throws Exception {
        event(driver, "300pageset1", "loadData", new JSONObject());
        JSONObject bad = JSON.parseObject(SAVE_LAYOUT);
        // Children index 1 is card_d; blanking its zh_CN title breaks its required cardTitle.
        bad.getJSONObject("schema").getJSONArray("componentsTree").getJSONObject(0).getJSONArray("children").getJSONObject(1)
            .getJSONObject("props").put("cardTitle", new JSONObject().fluentPut("zh_CN", ""));
        event(driver, "300pageset1", "save", bad);
        // The message joins the validate entry's cardTitle "New card" and the required field's
        // label with a full-width colon.
        assertEquals("New card：标题必填。", notifications().get(0).get("message"));
        assertEquals(3, Store.list("hrobs_wbcard").size());
        // Nothing is written: the seed's three cards remain and no multi-language row for card_d
        // exists.
        assertNull(Store.list("hrobs_schemamulti").stream().filter(m -> m.getString("number").contains("card_d")).findAny().orElse(null));
    }

    @Test
    public void previewOpensANewTabThatRendersThePreviewedLayout() throws Exception {
        event(driver, "300pageset1", "loadData", new JSONObject());
        event(driver, "300pageset1", "preview", JSON.parseObject(SAVE_LAYOUT));
        FormShowParameter tab = (FormShowParameter) Journal.get("form").get(0);
        assertEquals("hrobs_workbench", tab.getFormId());
        // The preview opens hrobs_workbench in a new main tab, passing the previewing page id as
        // sourceId.
        assertEquals("MainNewTabPage", String.valueOf(tab.getOpenStyle().getShowType()));
        assertEquals("300pageset1", tab.getCustomParam("sourceId"));

        // Loading the tab's own page id renders the previewed layout with card_a and card_d.
        JSONObject page = page(event(driver, tab.getPageId(), "loadData", new JSONObject()));
        assertEquals(java.util.Arrays.asList("card_a", "card_d"), cardIds(page));
        // nothing was saved
        assertEquals(3, Store.list("hrobs_wbcard").size());
    }

    @Test
    public void presetLoadsTheSystemPresetHistoryLayout() throws Exception {
        // The sent tree is a bare Page; the returned order card_c then card_a comes from the
        // system preset history, not from this content.
        JSONObject preset = new JSONObject().fluentPut("schema", JSON.parseObject("{\"componentsTree\":[{\"componentName\":\"Page\"}]}"));
        assertEquals(java.util.Arrays.asList("card_c", "card_a"), cardIds(page(event(driver, "300pageset1", "preset", preset))));
    }

    @Test
    public void pageModifyDialogClosedGivesThePageInfo() throws Exception {
        event(driver, "300pageset1", "showDialog", JSON.parseObject("{\"modifyType\":\"pageModify\",\"linkSrc\":\"hrobs_wbpageset\",\"id\":\"300\"}"));
        FormShowParameter dialog = (FormShowParameter) Journal.get("form").get(0);
        assertEquals("hrobs_wbpageset", dialog.getFormId());
        // the page set is a base data form: its dialog opens on the record
        assertEquals("300", JSON.parseObject(dialog.toJSONString()).getString("pkId"));
        // Closing with an empty object posts the page info of record 300.
        JSONObject data = Wb.posted(driver.close(new JSONObject())).getJSONObject("data");
        assertEquals("300", data.getString("id"));
        assertEquals("人事首页", data.getString("name"));
    }

    @Test
    public void addCardDialogClosedGivesTheChosenCardsAndRejectsMoreThanTwenty() throws Exception {
        event(driver, "300pageset1", "showDialog", JSON.parseObject("{\"modifyType\":\"addWBCard\"}"));
        assertEquals("bos_listf7", ((FormShowParameter) Journal.get("form").get(0)).getFormId());
        // Closing the picker with primary keys 601 and 603 posts card_a and card_c in that order.
        JSONArray cards = Wb.posted(driver.close(JSON.parseArray("[601, 603]"))).getJSONArray("data");
        assertEquals("card_a", cards.getJSONObject(0).getString("id"));
        assertEquals("card_c", cards.getJSONObject(1).getString("id"));

        event(driver, "300pageset1", "showDialog", JSON.parseObject("{\"modifyType\":\"addWBCard\"}"));
        JSONArray many = new JSONArray();
        // All 21 entries repeat key 601, so only one card is distinct; the rejection shows the
        // count of returned entries is what is checked.
        for (int i = 0; i < 21; i++) {
            many.add(601);
        }
        driver.close(many);
        assertTrue(String.valueOf(notifications().get(0).get("message")).startsWith("引入数量已超上限"));
    }

    @Test
    public void uploadAnImageThenDeleteIt() throws Exception {
        JSONObject up = event(driver, "300pageset1", "uploadFile",
            JSON.parseObject("{\"imageData\":\"data:image/png;base64,iVBORw0KGgo=\",\"imageName\":\"bg.png\",\"imageSize\":8}"));
        assertTrue(up.getBooleanValue("success"));
        String url = up.getJSONObject("data").getString("imageUrl");
        @SuppressWarnings("unchecked")
        String path = (String) ((Map<String, Object>) Journal.get("file").get(0)).get("path");
        // The image url is the download path prefix followed by the stored file path.
        assertEquals("attachment/downloadImage" + path, url);

        event(driver, "300pageset1", "deleteFile", new JSONObject().fluentPut("url", url));
        @SuppressWarnings("unchecked")
        Map<String, Object> deleted = (Map<String, Object>) Journal.get("file").get(0);
        // After the delete event, the first file entry is a delete of the same path.
        assertEquals("delete", deleted.get("op"));
        assertEquals(path, deleted.get("path"));

        // This second upload sends different image data and no imageSize, and it is refused.
        JSONObject bad = event(driver, "300pageset1", "uploadFile", JSON.parseObject("{\"imageData\":\"data:image/png;base64,SGVsbG8=\",\"imageName\":\"x.png\"}"));
        assertFalse(bad.getBooleanValue("success"));
    }
}
