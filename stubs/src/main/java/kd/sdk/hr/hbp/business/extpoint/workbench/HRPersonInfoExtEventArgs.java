// Stand-in for the host platform: event args of the HR person info card extension point.
package kd.sdk.hr.hbp.business.extpoint.workbench;

import java.util.Map;

public class HRPersonInfoExtEventArgs {
    private Map<String, Object> result;

    public Map<String, Object> getResult() {
        return result;
    }

    /** For the plugins: the fields (configs) or values (data) they add. */
    public void setResult(Map<String, Object> result) {
        this.result = result;
    }
}
