// Stand-in for the host platform: an object the workbench sends instructions to (page or card control).
package kd.hr.hbp.business.workbench.engine.view.instruct;

public interface IBizWbInstruct {

    /** Kind of instruct; interceptors configured in hrobs_wbctrlinstaround are matched on it. */
    default String getType() {
        return "control";
    }
}
