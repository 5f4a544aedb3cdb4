package kd.hrmp.hrobs.business.domain.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Journal;
import kd.bos.host.Seed;
import kd.hrmp.hrobs.business.domain.service.ServiceFactory;
import kd.hrmp.hrobs.business.domain.service.corporateculture.ICorporateCultureService;
import kd.hrmp.hrobs.business.domain.service.portal.GPTService;
import kd.hrmp.hrobs.business.domain.utils.HROMSystemParamUtil;
import kd.hrmp.hrobs.business.workbench.hr.service.HRPIService;
import kd.hrmp.hrobs.testkit.Host;

/** Portal scheme match, corporate culture, the AI side bar and the app parameters. */
public class PortalSchemeJobTest {

    private static void load(String override) {
        Seed.load("src/test/resources/portal-seed.json", override);
    }

    private static String scheme() throws Exception {
        DynamicObject scheme = Host.call(PortalSchemeRepository.class, "getRepository.matchPortalScheme");
        return scheme.getString("number");
    }

    @Test
    public void schemeFromPluginThenConfigThenDefault() throws Exception {
        load("{\"context\":{\"userId\":1001}}");
        assertEquals("S-5001", scheme());
        // the plugin finds no scheme for employee 5002: the configured number applies
        load("{\"context\":{\"userId\":1002}}");
        assertEquals("S-CONF", scheme());
        // a seed that configures no number gets the preset default scheme
        Seed.load("{}");
        assertEquals("default", scheme());
    }

    @Test
    public void cultureTextServicesSideBarAndParameters() throws Exception {
        load("{}");
        assertEquals("“ People first, results matter ”", ICorporateCultureService.getInstance().getCorporateCulture());
        assertEquals("People first, results matter", Host.call(ICorporateCultureService.class, "getCorporateCulture",
                Collections.singletonMap("isSuround", "true")));
        // the factory's workbench services are found in their package
        assertTrue(ServiceFactory.getService("HRPIService") instanceof HRPIService);

        new GPTService().openAssistantStartProcess("root-1", 88L, Collections.singletonMap("k", "v"), "hello");
        new GPTService().startProcess("root-1", 88L, Collections.singletonMap("k", "v"), "go");
        List<Object> calls = Journal.get("gai");
        assertEquals(88, ((Map<?, ?>) ((Map<?, ?>) calls.get(0)).get("options")).get("startProcessId"));
        assertEquals("go", ((Map<?, ?>) calls.get(1)).get("userInput"));

        // org 100 turns the cache on; without an org the HR root org (100) is read
        assertTrue(HROMSystemParamUtil.getDsCardCacheEnabled());
        load("{\"context\":{\"orgId\":0}}");
        assertTrue(HROMSystemParamUtil.getDsCardCacheEnabled());
        assertEquals(Arrays.asList("HR01", "HR02"), HROMSystemParamUtil.getCachePreheatRoleNumList());
        load("{\"context\":{\"orgId\":120}}");
        assertEquals(false, HROMSystemParamUtil.getDsCardCacheEnabled());
    }
}
