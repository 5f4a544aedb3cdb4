/*
 * Runs the employee care card through its getConfigs, updateData, getBlessTemplate and sendBless
 * events on Wb, then the scheduled send task, against care-seed.json. seed first fills in the
 * seed's relative date placeholders, so the birthday and due-date checks hold on whatever day the
 * tests run. Results are read from the event answers, from the mails in Wb.kept and from the
 * blessing records in Store. Threads.awaitAll comes before any mail is read, and Journal.clear
 * before the task, so that the first kept mail is expected to be the task's.
 */
package kd.hrmp.hrobs.business.workbench.hr.carebless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.HostDriver;
import kd.bos.host.Journal;
import kd.bos.host.Seed;
import kd.bos.host.Store;
import kd.bos.host.Threads;
import kd.hrmp.hrobs.testkit.Wb;

/** Care types, people to greet, bless template, sending a blessing and the scheduled send. */
public class CareBlessJobTest {
    /**
     * Card component name used for every event in both tests.
     */
    private static final String CARD = "BizHREmployeeCare";

    /** The care seed with its {{D+n}} (today + n) and {{B+n}} (the same day 30 years back) dates filled in. */
    static void seed() throws Exception {
        // Reads the whole seed as UTF-8 text so the placeholders can be replaced before loading.
        String text = new String(Files.readAllBytes(Paths.get("src/test/resources/hr/care-seed.json")), StandardCharsets.UTF_8);
        // Group 1 is D or B and group 2 the signed day offset; any other brace text is left alone.
        Matcher m = Pattern.compile("\\{\\{([DB])([+-]\\d+)\\}\\}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Integer.parseInt accepts the leading plus; for {{B+2}} this takes the date two days
            // ahead, then the next line moves it back 30 years.
            LocalDate d = LocalDate.now().plusDays(Integer.parseInt(m.group(2)));
            // The ISO date holds no dollar sign or backslash, so appendReplacement inserts it
            // literally.
            m.appendReplacement(sb, (m.group(1).equals("B") ? d.minusYears(30) : d).toString());
        }
        // Copies the text after the last placeholder; without it the seed would end at the last
        // match.
        m.appendTail(sb);
        Seed.load(sb.toString());
    }

    @Test
    public void careCardFromTypesToSentMails() throws Exception {
        seed();
        Wb wb = new Wb();
        JSONArray types = wb.event(CARD, "getConfigs", "{}").getJSONObject("data").getJSONArray("careTypeConfigs");
        assertEquals(2, types.size());

        // E4 was greeted already: only E2 and E3 are listed
        JSONArray people = wb.event(CARD, "updateData", "{\"careTypeId\":1010}").getJSONArray("data");
        // Of the people due for this care type, person 2004 was greeted already and is expected to
        // be left out, leaving 2002 and 2003.
        assertEquals(2, people.size());
        assertTrue(people.toJSONString().contains("Wang Wei") && people.toJSONString().contains("Zhao Lei"));
        assertTrue(!people.toJSONString().contains("Sun Li"));

        JSONObject tpl = wb.event(CARD, "getBlessTemplate", "{\"careTypeId\":1010}").getJSONObject("data");
        // The template's first image path is the one sendBless later sends.
        assertEquals("attachment/downloadImage/bless/cake.png", tpl.getJSONArray("blesstplientry").getString(0));

        String today = LocalDate.now().toString();
        // Sends to person 2002 with today's forecast date, so the mail is expected to go out at
        // once.
        JSONObject sent = wb.event(CARD, "sendBless", "{\"careTypeId\":1010,\"blessTplId\":3001,\"blesstext\":\"Best wishes\","
                + "\"blessimg\":\"attachment/downloadImage/bless/cake.png\",\"personList\":[{\"personId\":2002,"
                + "\"personName\":\"Wang Wei\",\"forecastSendDate\":\"" + today + "\"}]}");
        // The send runs on other threads; waiting here keeps the mail check from racing it.
        Threads.awaitAll();
        assertTrue(sent.getBooleanValue("success"));
        List<JSONObject> mails = Wb.kept("mail");
        assertEquals(1, mails.size());
        assertEquals("wang.wei@example.com", mails.get(0).getJSONArray("receiver").getString(0));
        // The image is expected inline in the mail body as a base64 data URI.
        assertTrue(mails.get(0).getString("content").contains("src=\"data:image/png;base64,"));
        // The seed holds two records, so one new record is written for the send.
        assertEquals(3, Store.list("hrobs_empcareblessrecord").size());
        // The new record keeps the receiver person, no user, the mail address and send status "1".
        assertTrue(HostDriver.print(Store.list("hrobs_empcareblessrecord")).contains("\"receiveperson\":2002,\"receiveuser\":null,"
                + "\"receiveremail\":\"wang.wei@example.com\",\"sendstatus\":\"1\""));

        // the scheduled task sends the record due yesterday, to the mail address of its receiver
        Journal.clear();
        // The task is started by class name with empty parameters.
        HostDriver.task("kd.hrmp.hrobs.business.domain.task.CareBlessSendEmailTask", new JSONObject());
        assertEquals("zhao.lei@example.com", Wb.kept("mail").get(0).getJSONArray("receiver").getString(0));
        // After the task, record 4002, the one due yesterday, is expected to carry send status
        // "1".
        assertEquals("1", Store.find("hrobs_empcareblessrecord", 4002L).getString("sendstatus"));
    }

    @Test
    public void blessingWithoutMailAddressOrTextIsRefused() throws Exception {
        seed();
        Wb wb = new Wb();
        // A text of a single space counts as empty and is refused.
        JSONObject noText = wb.event(CARD, "sendBless", "{\"careTypeId\":1010,\"blesstext\":\" \",\"blessimg\":\"x\"}");
        assertTrue(!noText.getBooleanValue("success"));
        JSONObject noMail = wb.event(CARD, "sendBless", "{\"careTypeId\":1010,\"blessTplId\":3001,\"blesstext\":\"Hi\","
                + "\"blessimg\":\"attachment/downloadImage/bless/cake.png\",\"personList\":[{\"personId\":2004,"
                + "\"personName\":\"Sun Li\",\"forecastSendDate\":\"" + LocalDate.now() + "\"}]}");
        // The refusal message names the person who has no mail address.
        assertTrue(noMail.getString("msg").contains("Sun Li"));
        // Still the two seeded records, so neither refused send writes a record.
        assertEquals(2, Store.list("hrobs_empcareblessrecord").size());
    }
}
