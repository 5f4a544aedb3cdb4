/*
 * Passes three user-agent strings to BrowserVersionValidator.validate: a Chrome 120 agent passes,
 * while an IE Trident agent and a Chrome 60 agent fail.
 */
package kd.hrmp.hrobs.business.workbench.engine.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.hrmp.hrobs.testkit.Host;

/** The browser check: a current browser passes, IE and a too-old version do not. */
public class BrowserVersionJobTest {

    @Test
    public void acceptsCurrentRejectsIeAndOld() throws Exception {
        // An empty seed leaves the user-agent text as the only input to the result.
        Host.seed("{}");
        assertEquals(true, Host.call(BrowserVersionValidator.class, "validate",
                "Mozilla/5.0 (Windows NT 10.0) AppleWebKit/537.36 Chrome/120.0.0.0 Safari/537.36"));
        assertEquals(false, Host.call(BrowserVersionValidator.class, "validate",
                "Mozilla/5.0 (Windows NT 6.1; Trident/7.0; rv:11.0) like Gecko"));
        assertEquals(false, Host.call(BrowserVersionValidator.class, "validate",
                "Mozilla/5.0 (Windows NT 10.0) AppleWebKit/537.36 Chrome/60.0.3112.0 Safari/537.36"));
    }
}
