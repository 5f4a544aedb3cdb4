// Stand-in for the host platform: event args of the portal scheme extension point.
package kd.sdk.hr.hbp.business.extpoint.hssc;

import java.util.Map;

public class PortalSchemeEventArgs {
    private final Map<String, Long> personModelId;
    private Long result;

    public PortalSchemeEventArgs(Map<String, Long> personModelId) {
        this.personModelId = personModelId;
    }

    /** For the plugins: the person's model ids (employeeId, assignmentId). */
    public Map<String, Long> getPersonModelId() {
        return personModelId;
    }

    public Long getResult() {
        return result;
    }

    /** For the plugins: the chosen portal scheme id. */
    public void setResult(Long result) {
        this.result = result;
    }
}
