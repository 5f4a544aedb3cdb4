/*
 * Exports preset SQL for the chosen page sets 300 and 310 through WbPreSqlHelper, then unzips the
 * temp file recorded in the Journal and checks its statements. Loading the seed and then clearing
 * the Journal makes index 0 of the "tempfile" and "url" lists belong to this export. The
 * assertions fix which related rows follow the chosen pages: cards, card history, data sets and
 * their guarded service, listed apps and groups, and only the zh_CN locale rows.
 */
package kd.hrmp.hrobs.business.workbench.engine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.StandInFormView;
import kd.bos.host.Journal;
import kd.bos.host.Seed;
import kd.bos.list.plugin.AbstractListPlugin;

/** The preset SQL script export of workbench pages. */
public class WbPreSqlHelperJobTest {

    @Test
    public void twoPagesGiveAZipWithTheirRowsAndThoseTheyReference() throws Exception {
        Seed.load("src/test/resources/page/presql-seed.json");
        Journal.clear();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrobs_wbpageset");
        AbstractListPlugin list = new AbstractListPlugin() {
        };
        // The list plugin is an empty anonymous subclass whose view is an opened hrobs_wbpageset
        // form; generateWbPagePreSQLFile reads its context from this plugin.
        list.setView(StandInFormView.open(parameter));

        // "pages" is the base of the file name, so the archive is expected as "pages.zip".
        new WbPreSqlHelper().generateWbPagePreSQLFile(list, Arrays.asList("300", "310"), "pages");

        @SuppressWarnings("unchecked")
        Map<String, Object> file = (Map<String, Object>) Journal.get("tempfile").get(0);
        assertEquals("pages.zip", file.get("name"));
        // The download url that was published must be the one stored on the temp file.
        assertEquals(file.get("url"), Journal.get("url").get(0));
        List<String> names = new java.util.ArrayList<>();
        String sql = null;
        // sql keeps the text of the last entry read, which is the whole script only because the
        // archive must hold exactly one entry.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) file.get("bytes")))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                names.add(e.getName());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // zip.read returns -1 at the end of the current entry, so the loop stops there and
                // moves on to the next entry.
                for (int n; (n = zip.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
                sql = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        assertEquals(1, names.size());
        // Only the prefix of the entry name is fixed; whatever follows it is not checked.
        assertTrue(names.get(0).startsWith("acme_hrobs_wbpageset_initsql__"));
        assertTrue(sql.contains("INSERT INTO T_HROBS_WBPAGESET (FID,FNUMBER) VALUES (300,'PS300');"));
        assertTrue(sql.contains("INSERT INTO T_HROBS_WBPAGESET (FID,FNUMBER) VALUES (310,'PS310');"));
        // Page set 320 is in the seed but was not chosen, so none of its rows may appear.
        assertFalse(sql.contains("PS320"));
        // only the Chinese locale rows, the pages' cards and history, not other pages' cards
        assertTrue(sql.contains("'HR home'") && !sql.contains("HR home EN"));
        assertTrue(sql.contains("'card_a'") && sql.contains("'card_b'") && !sql.contains("card_z"));
        assertTrue(sql.contains("INSERT INTO T_HROBS_WBCARDENTRYHIS (FENTRYID,FID,FWBCARDID) VALUES (8011,801,601);"));
        // the data set of card_a, its bound service (guarded), and every entry's locale rows
        assertTrue(sql.contains("IF NOT EXISTS (SELECT 1 FROM T_HROBS_DSMSERVICEINFO WHERE FID IN (950))"));
        assertFalse(sql.contains("MS951"));
        // a semicolon inside a text value stays in its statement
        assertTrue(sql.contains("INSERT INTO T_HROBS_DSMSERVICEINFO (FID,FNUMBER) VALUES (950,'MS;950');"));
        assertTrue(sql.contains("(FPKID,FID,FLOCALEID,FNAME) VALUES ('s1',950,'zh_CN','Headcount service');"));
        assertFalse(sql.contains("Headcount service EN"));
        // the apps and group that the chosen pages' app card (of the preset's app type) lists
        assertTrue(sql.contains("INSERT INTO T_HROBS_WBAPPINFO (FID,FNUMBER) VALUES (3101,'APP-LEAVE');"));
        assertTrue(sql.contains("INSERT INTO T_HROBS_WBAPPINFO (FID,FNUMBER) VALUES (3102,'APP-PAY');"));
        assertTrue(sql.contains("INSERT INTO T_HROBS_WBAPPGROUP (FID,FNUMBER) VALUES (3201,'GRP-SELF');"));
        assertFalse(sql.contains("APP-OTHER") || sql.contains("GRP-OTHER"));
        // Each of the four data set entry kinds contributes a locale row whose name is the entry
        // key followed by " name".
        for (String entry : Arrays.asList("dsgroupentry", "dsstatisticentry", "dsparamentry", "dsauthentry")) {
            assertTrue(entry, sql.contains("'" + entry + " name'"));
        }
    }
}
