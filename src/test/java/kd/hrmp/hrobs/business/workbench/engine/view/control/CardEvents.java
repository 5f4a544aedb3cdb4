package kd.hrmp.hrobs.business.workbench.engine.view.control;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hrmp.hrobs.testkit.Host;
import kd.hrmp.hrobs.testkit.Wb;

/** Card tests: a seed file, then workbench events fired as the host driver's "event" does. */
final class CardEvents {
    private final Wb wb = new Wb();
    /** The workbench page id the events go to; "NNNpageset..." opens page set NNN. */
    String pageId = "P1";

    CardEvents(String seedFile) {
        Host.seed("src/test/resources/cards/" + seedFile);
    }

    /** Fires msgType on the component with that content; gives the journal of the event as JSON. */
    JSONObject fire(String msgType, String content) throws Exception {
        return fire(msgType, content, null);
    }

    JSONObject fire(String msgType, String content, String terminal) throws Exception {
        JSONObject msg = Wb.message(msgType, "workbench", JSON.parseObject(content));
        msg.put("uniqueKey", "u1");
        msg.put("pageStatus", "VIEW");
        msg.put("terminal", terminal);
        return wb.fire(pageId, msg);
    }

    /** Closes the last form shown with that return data, as the host driver's "close" does; gives the journal. */
    JSONObject close(String returnData) throws Exception {
        return wb.close(JSON.parse(returnData));
    }

    /** The result posted to the workbench control by the last event. */
    static JSONObject posted(JSONObject journal) {
        return Wb.posted(journal);
    }

    /** The data of the result posted to the workbench control by the last event. */
    static JSONObject data(JSONObject journal) {
        return posted(journal).getJSONObject("data");
    }

    /** The same data as JSON text, whatever its shape. */
    static String text(JSONObject journal) {
        return posted(journal).getString("data");
    }
}
