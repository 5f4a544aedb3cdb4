package kd.hrmp.hrobs.testkit;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.HostDriver;
import kd.bos.host.Journal;

/** Test helper: workbench events through the host driver; gives what the workbench control received. */
public final class Wb {
    private final HostDriver driver = new HostDriver(System.out);

    /** Fires msgType at the card component with the content JSON; gives the posted result (null if none). */
    public JSONObject event(String component, String msgType, String content) throws Exception {
        Journal.clear();
        JSONObject c = JSON.parseObject(content);
        c.put("componentName", component);
        JSONObject msg = new JSONObject();
        msg.put("msgType", msgType);
        msg.put("workbenchKey", "wb");
        msg.put("content", c);
        JSONObject args = new JSONObject();
        args.put("content", msg);
        driver.event("pg1", args.toJSONString());
        List<Object> posted = Journal.get("postMessage");
        return posted.isEmpty() ? null : JSON.parseObject(HostDriver.print(posted.get(posted.size() - 1))).getJSONObject("content");
    }

    /** What the stand-in kept under kind since the last event, as JSON. */
    public static List<JSONObject> kept(String kind) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : Journal.get(kind)) {
            out.add(JSON.parseObject(HostDriver.print(o)));
        }
        return out;
    }
}
