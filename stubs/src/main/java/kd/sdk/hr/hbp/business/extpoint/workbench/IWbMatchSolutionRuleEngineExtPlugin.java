// Stand-in for the host platform: extension point adding rule engine inputs for workbench solution matching.
package kd.sdk.hr.hbp.business.extpoint.workbench;

public interface IWbMatchSolutionRuleEngineExtPlugin {

    void beforeMatchSolutionRule(WbMatchSolutionRuleEngineParamsEventArgs args);
}
