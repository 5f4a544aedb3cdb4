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
    /** The workbench page id the events go to; "NNNpageset..." opens page set NNN. */
    String pageId = "P1";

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
        msg.put("uniqueKey", "u1");
        msg.put("pageStatus", "VIEW");
        msg.put("terminal", terminal);
        msg.put("content", JSON.parseObject(content));
        JSONObject args = new JSONObject();
        args.put("content", msg);
        driver.event(pageId, args.toJSONString());
        return JSON.parseObject(HostDriver.print(Journal.all()));
    }

    /** Closes the last form shown with that return data, as the host driver's "close" does; gives the journal. */
    JSONObject close(String returnData) throws Exception {
        Journal.clear();
        driver.close(JSON.parse(returnData));
        return JSON.parseObject(HostDriver.print(Journal.all()));
    }

    /** The result posted to the workbench control by the last event. */
    static JSONObject posted(JSONObject journal) {
        List<Object> posted = journal.getJSONArray("postMessage");
        return ((JSONObject) posted.get(posted.size() - 1)).getJSONObject("content");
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
