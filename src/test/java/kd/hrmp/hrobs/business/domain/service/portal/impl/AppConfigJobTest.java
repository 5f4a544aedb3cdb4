/*
 * Checks the portal app configuration service against the seed through Host.call: the apps of card
 * 800 and layout 700 on each terminal, the card title, custom parameters and HR app ids, plus the
 * lookups that yield null when an app has no enabled entry for the terminal.
 */
package kd.hrmp.hrobs.business.domain.service.portal.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.host.Seed;
import kd.hrmp.hrobs.business.domain.service.portal.IAppConfigService;
import kd.hrmp.hrobs.testkit.Host;

/** The portal app configuration of a card layout, per terminal. */
public class AppConfigJobTest {

    /**
     * Reloads the seed before each test, so no test sees data another left behind.
     */
    @Before
    public void seed() {
        Seed.load("src/test/resources/portal-seed.json");
    }

    private static String apps(String terminal) throws Exception {
        List<Map<String, Object>> apps = Host.call(IAppConfigService.class, "getCardLayoutApps", terminal, 800L, 700L);
        // Encodes each app as index:formId:businessobjecttype and joins them with commas, so one
        // string checks both order and content, for example "1:news:0".
        return apps.stream().map(a -> a.get("index") + ":" + a.get("formId") + ":" + a.get("businessobjecttype"))
                .collect(Collectors.joining(","));
    }

    @Test
    public void layoutAppsTitleParamsAndHrAppIds() throws Exception {
        // the disabled payslip app is left out; the URL app takes its number as form id
        assertEquals("1:news:0,2:hrobs_leaveapply:0", apps("pc"));
        // the news app has no URL on the mobile terminal
        assertEquals("2:hrobs_leaveapply:2", apps("mobile"));
        assertEquals("My apps", Host.call(IAppConfigService.class, "getCardTitle", 800L));
        Map<String, Object> params = Host.call(IAppConfigService.class, "getCustomParams", 3001L, "pc");
        assertEquals("annual", params.get("type"));
        assertEquals(Arrays.asList("2001", "2002"), Host.call(IAppConfigService.class, "getHrAppIds"));
    }

    @Test
    public void appWithoutEnableOrTerminalEntryGivesNothing() throws Exception {
        // An app with no enable flag or no entry for the asked terminal gives null, both for its
        // config and for its custom parameters.
        assertNull(Host.call(IAppConfigService.class, "getAppConfigById", 3003L, "pc"));
        assertNull(Host.call(IAppConfigService.class, "getCustomParams", 3001L, "mobile"));
        Map<String, Object> news = Host.call(IAppConfigService.class, "getAppConfigById", 3002L, "pc");
        // The entry field comes back under its dotted key, entryentity.url.
        assertEquals("https://news.example/portal", news.get("entryentity.url"));
    }
}
