/*
 * Drives the message center card through its getConfigs, updateData and showForm events against
 * the msg-seed.json records and checks the JSON each event sends back. A new CardEvents is built
 * before every test, so no event state carries from one test to the next. The first test reads the
 * four enabled types, then their counts, then one item of each type, then the mobile subset. The
 * other two check which page, link, app or refusal a detail or "more" click gives on PC and on
 * mobile. Requests are hand-built JSON strings, so a request field renamed in the card must be
 * renamed here too.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The message center card over the workflow records of msg-seed.json (user 7). */
public class MsgCenterCardJobTest {
    /**
     * Process id of the to-handle type; the detail requests and the mobile list send it alone.
     */
    private static final String TO_HANDLE = "2144385050412592128";
    /**
     * The four process ids in the order the card's types are checked, since the counts and lists
     * below are read from taskList by index 0 to 3 in this same order.
     */
    private static final String IDS = "[\"" + TO_HANDLE + "\",\"2144385230750886912\",\"2144385454265347072\",\"2144385585328958464\"]";
    private CardEvents cards;

    @Before
    public void seed() throws Exception {
        // Reloading the seed per test keeps the counts and lists independent of events fired in
        // other tests.
        cards = new CardEvents("msg-seed.json");
    }

    @Test
    public void enabledTypesThenCountsAndListsOfEachType() throws Exception {
        // getConfigs answers through postMessage; the enabled types sit in the first message's
        // content.data.
        JSONArray types = cards.fire("getConfigs", "{\"componentName\":\"BizMsgCenter\"}").getJSONArray("postMessage")
                .getJSONObject(0).getJSONObject("content").getJSONArray("data");
        assertEquals(4, types.size());
        assertEquals("icons/todo.png", types.getJSONObject(0).getString("icon"));
        // With no showType the card is expected to return only a count per type, giving "2 1 1 1"
        // across the four ids.
        JSONArray counts = CardEvents.data(cards.fire("updateData", "{\"componentName\":\"BizMsgCenter\",\"msgProcessIdList\":" + IDS + "}"))
                .getJSONArray("taskList");
        // to handle: two of user 7's tasks; handled: the auto step is left out; one running and one finished process
        assertEquals("2 1 1 1", counts.getJSONObject(0).getString("count") + " " + counts.getJSONObject(1).getString("count") + " "
                + counts.getJSONObject(2).getString("count") + " " + counts.getJSONObject(3).getString("count"));
        // showType 1 asks for item lists, and pageSize 1 cuts each list to one item, so index 0 of
        // each data array is its only entry.
        JSONArray lists = CardEvents.data(cards.fire("updateData", "{\"componentName\":\"BizMsgCenter\",\"showType\":\"1\",\"pageSize\":1,"
                + "\"msgProcessIdList\":" + IDS + "}")).getJSONArray("taskList");
        assertEquals("902 911 803 811", lists.getJSONObject(0).getJSONArray("data").getJSONObject(0).getString("id") + " "
                + lists.getJSONObject(1).getJSONArray("data").getJSONObject(0).getString("id") + " "
                + lists.getJSONObject(2).getJSONArray("data").getJSONObject(0).getString("id") + " "
                + lists.getJSONObject(3).getJSONArray("data").getJSONObject(0).getString("id"));
        // The creation date is expected as a day-only string with no time part.
        assertEquals("2024-05-03", lists.getJSONObject(0).getJSONArray("data").getJSONObject(0).getString("createdate"));
        // on mobile: the user's tasks to handle that are not for PC only
        JSONArray mobile = CardEvents.data(cards.fire("updateData", "{\"componentName\":\"BizMsgCenter\",\"showType\":\"1\",\"pageSize\":5,"
                + "\"msgProcessIdList\":[\"" + TO_HANDLE + "\"]}", "mob")).getJSONArray("taskList").getJSONObject(0).getJSONArray("data");
        // The ids are gathered into an array so the whole mobile list is compared at once; 902,
        // which heads the PC list above, is absent here.
        assertEquals("[\"901\"]", JSON.toJSONString(mobile.stream().map(t -> ((JSONObject) t).getString("id")).toArray()));
    }

    @Test
    public void detailOpensTheApprovalPageOnPcAndMobile() throws Exception {
        String detail = "{\"componentName\":\"BizMsgCenter\",\"f7\":\"showDetail\",\"msgProcessId\":\"" + TO_HANDLE + "\",\"parentPageId\":\"P1\",";
        // The expected pageId is the parentPageId with the taskId appended, "P1" plus "901".
        JSONObject pc = cards.fire("showForm", detail + "\"taskId\":\"901\"}").getJSONArray("form").getJSONObject(0);
        assertEquals("P1901 MainNewTabPage 901", pc.getString("pageId") + " " + pc.getJSONObject("openStyle").getString("showType") + " "
                + pc.getJSONObject("customParams").getString("taskId"));
        // Adding source mobile to the same task switches to the mobile approval form shown
        // floating rather than in a new tab.
        JSONObject mobile = cards.fire("showForm", detail + "\"taskId\":\"901\",\"source\":\"mobile\"}").getJSONArray("form").getJSONObject(0);
        assertEquals("wf_approvalpage_mob Floating", mobile.getString("formId") + " " + mobile.getJSONObject("openStyle").getString("showType"));
        // a business task opens its handling page's link on mobile
        assertEquals("/mobile.html?formId=hr_leave_page&taskId=904",
                cards.fire("showForm", detail + "\"taskId\":\"904\",\"source\":\"mobile\"}").getJSONArray("url").getString(0));
        // a task only for PC is refused on mobile
        assertEquals("当前单据不支持移动端处理，请前往PC端处理。", cards.fire("showForm", detail + "\"taskId\":\"902\",\"source\":\"mobile\"}")
                .getJSONArray("notification").getJSONObject(0).getString("message"));
    }

    @Test
    public void moreOpensTheMessageCenterAppOrTheMobileList() throws Exception {
        // Uses the second process id, the handled type; the payload is left open so each request
        // can add a source before closing the brace.
        String more = "{\"componentName\":\"BizMsgCenter\",\"f7\":\"showMore\",\"msgProcessId\":\"2144385230750886912\"";
        JSONObject app = cards.fire("showForm", more + "}").getJSONArray("openApp").getJSONObject(0);
        assertEquals("wftask handled", app.getString("appId") + " " + app.getJSONObject("params").getJSONObject("customparameters").getString("openPage"));
        // On mobile the same click opens a list form whose listType names the done tasks instead
        // of opening an app.
        JSONObject list = cards.fire("showForm", more + ",\"source\":\"mobile\"}").getJSONArray("form").getJSONObject(0);
        assertEquals("wf_mobilelist_mob donetask", list.getString("formId") + " " + list.getJSONObject("customParams").getString("listType"));
    }
}
