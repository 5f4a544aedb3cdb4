package kd.hrmp.hrobs.business.workbench.engine.view.control;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.HostDriver;
import kd.bos.host.Journal;
import kd.hrmp.hrobs.testkit.Host;

/** Card tests: a seed file, then workbench events fired as the host driver's "event" does. */
final class CardEvents {
    private final HostDriver driver = new HostDriver(new PrintStream(new java.io.ByteArrayOutputStream()));

    CardEvents(String seedFile) throws Exception {
        Host.seed(new String(Files.readAllBytes(Paths.get("src/test/resources/cards/" + seedFile)), "UTF-8"));
        Journal.clear();
    }

    /** Fires msgType on the component with that content; gives the journal of the event as JSON. */
    JSONObject fire(String msgType, String content) throws Exception {
        return fire(msgType, content, null);
    }

    JSONObject fire(String msgType, String content, String terminal) throws Exception {
        Journal.clear();
        JSONObject msg = new JSONObject(true);
        msg.put("msgType", msgType);
        msg.put("workbenchKey", "workbench");
        msg.put("pageStatus", "VIEW");
        msg.put("terminal", terminal);
        msg.put("content", JSON.parseObject(content));
        JSONObject args = new JSONObject();
        args.put("content", msg);
        driver.event("P1", args.toJSONString());
        return JSON.parseObject(HostDriver.print(Journal.all()));
    }

    /** The data of the result posted to the workbench control by the last event. */
    static JSONObject data(JSONObject journal) {
        List<Object> posted = journal.getJSONArray("postMessage");
        return ((JSONObject) posted.get(posted.size() - 1)).getJSONObject("content").getJSONObject("data");
    }
}
