/*
 * Registers HrFormsPlugin for IWbMatchSolutionRuleEngineExtPlugin through the seed and asks
 * WorkBenchExtPluginHelper.getExtRuleEngineParams for rule engine parameters by form number. The
 * plugin returns the form number as its formId only for "hr" forms. The helper hands back the
 * plugin's extRuleEngineParams only in that case. Forms answered with "other", or a seed with no
 * plugins, give null.
 */
package kd.hrmp.hrobs.business.workbench.engine.extpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.hrmp.hrobs.testkit.Host;
import kd.sdk.hr.hbp.business.extpoint.workbench.IWbMatchSolutionRuleEngineExtPlugin;
import kd.sdk.hr.hbp.business.extpoint.workbench.WbMatchSolutionRuleEngineParamsEventArgs;

/** Rule engine parameters from the plugins registered for the extension point, named by its interface. */
public class WorkBenchExtPluginHelperTest {

    /** Answers for forms whose number starts with "hr", with the form number as a parameter. */
    public static class HrFormsPlugin implements IWbMatchSolutionRuleEngineExtPlugin {
        /**
         * For a form outside "hr", formId is set to "other", so the answer no longer names the
         * asked form.
         */
        @Override
        public void beforeMatchSolutionRule(WbMatchSolutionRuleEngineParamsEventArgs args) {
            Map<String, Object> params = new HashMap<>();
            params.put("form", args.getFormId());
            Map<String, Object> result = new HashMap<>();
            result.put("formId", args.getFormId().startsWith("hr") ? args.getFormId() : "other");
            result.put("extRuleEngineParams", params);
            args.setResult(result);
        }
    }

    @Test
    public void registeredPluginGivesParamsForItsForm() throws Exception {
        Host.seed("{\"plugins\":{\"" + IWbMatchSolutionRuleEngineExtPlugin.class.getName() + "\":[\""
                + HrFormsPlugin.class.getName() + "\"]}}");
        // An "hr" form is echoed back as formId, so its params map is returned.
        Map<String, Object> params = Host.call(WorkBenchExtPluginHelper.class, "getExtRuleEngineParams", "hrobs_portal");
        assertEquals("{form=hrobs_portal}", String.valueOf(params));
        // The plugin answers "other" for this form, and the helper then returns null.
        assertNull(Host.call(WorkBenchExtPluginHelper.class, "getExtRuleEngineParams", "bos_portal"));
        // With no plugin registered for the interface there is nothing to ask, and the result is
        // null.
        Host.seed("{}");
        assertNull(Host.call(WorkBenchExtPluginHelper.class, "getExtRuleEngineParams", "hrobs_portal"));
    }
}
