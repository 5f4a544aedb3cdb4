// Stand-in for the host platform: extension point adding fields and data to the HR person info card.
package kd.sdk.hr.hbp.business.extpoint.workbench;

public interface IHRPersonInfoExtPlugin {

    void afterGetConfigs(HRPersonInfoExtEventArgs args);

    void afterUpdateData(HRPersonInfoExtEventArgs args);
}
