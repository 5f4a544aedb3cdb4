// Stand-in for the host platform: the result of a rule engine scene.
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;

public class SceneResult {
    private String responseCode;
    private String errorMsg;
    private List<PolicyResult> policyResults;

    public SceneResult() {
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<PolicyResult> getPolicyResults() {
        return policyResults;
    }

    public void setPolicyResults(List<PolicyResult> policyResults) {
        this.policyResults = policyResults;
    }
}
