// Stand-in for the host platform: event args of the solution rule engine extension point.
package kd.sdk.hr.hbp.business.extpoint.workbench;

import java.util.Map;

public class WbMatchSolutionRuleEngineParamsEventArgs {
    private final String formId;
    private Map<String, Object> result;

    public WbMatchSolutionRuleEngineParamsEventArgs(String formId) {
        this.formId = formId;
    }

    /** For the plugins: the form whose solutions are matched. */
    public String getFormId() {
        return formId;
    }

    public Map<String, Object> getResult() {
        return result;
    }

    /** For the plugins: {"formId": ..., "extRuleEngineParams": {...}}. */
    public void setResult(Map<String, Object> result) {
        this.result = result;
    }
}
