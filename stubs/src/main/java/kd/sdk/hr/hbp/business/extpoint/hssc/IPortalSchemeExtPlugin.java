// Stand-in for the host platform: extension point that picks a portal scheme for a person.
package kd.sdk.hr.hbp.business.extpoint.hssc;

public interface IPortalSchemeExtPlugin {

    void beforeMatchPortalSchemeId(PortalSchemeEventArgs args);
}
