package kd.hrmp.hrobs.testkit;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.HostDriver;
import kd.bos.host.Journal;

/** Test helper: workbench events and closes through the host driver, as its "event" and "close" commands do. */
public final class Wb {
    private final HostDriver driver = new HostDriver(new PrintStream(new ByteArrayOutputStream()));

    /** A workbench message: msgType, the workbench control key and the content. */
    public static JSONObject message(String msgType, String workbenchKey, Object content) {
        JSONObject msg = new JSONObject(true);
        msg.put("msgType", msgType);
        msg.put("workbenchKey", workbenchKey);
        msg.put("content", content);
        return msg;
    }

    /** Fires the message on the page; gives the journal of the event as JSON. */
    public JSONObject fire(String pageId, JSONObject msg) throws Exception {
        Journal.clear();
        driver.event(pageId, new JSONObject().fluentPut("content", msg).toJSONString());
        return journal();
    }

    /** Closes the last form shown with that return data; gives the journal of the close as JSON. */
    public JSONObject close(Object returnData) throws Exception {
        Journal.clear();
        driver.close(returnData);
        return journal();
    }

    /** Fires msgType at the card component with the content JSON; gives the posted result (null if none). */
    public JSONObject event(String component, String msgType, String content) throws Exception {
        JSONObject c = JSON.parseObject(content);
        c.put("componentName", component);
        return posted(fire("pg1", message(msgType, "wb", c)));
    }

    /** The content of the last message posted to the workbench control in the journal (null if none). */
    public static JSONObject posted(JSONObject journal) {
        JSONArray posted = journal.getJSONArray("postMessage");
        return posted == null || posted.isEmpty() ? null : posted.getJSONObject(posted.size() - 1).getJSONObject("content");
    }

    /** What the stand-in kept under kind since the last event, as JSON. */
    public static List<JSONObject> kept(String kind) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : Journal.get(kind)) {
            out.add(JSON.parseObject(HostDriver.print(o)));
        }
        return out;
    }

    private static JSONObject journal() {
        return JSON.parseObject(HostDriver.print(Journal.all()));
    }
}
