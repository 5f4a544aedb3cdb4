// Stand-in for the host platform: constants of the workbench solution rules.
package kd.hr.hbp.common.workbench.engine.constants;

public class WorkbenchRuleConstants {
    /** The modify status of a rule sent to the rule engine. */
    public enum ModifyStatus {
        NEW("new"),
        MODIFY("modify"),
        DELETE("delete");

        private final String number;

        ModifyStatus(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }
}
