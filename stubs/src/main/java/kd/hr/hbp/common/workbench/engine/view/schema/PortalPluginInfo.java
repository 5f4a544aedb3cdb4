// Stand-in for the host platform: the page plugin of a portal page.
package kd.hr.hbp.common.workbench.engine.view.schema;

public class PortalPluginInfo {
    private String pagePlugin;
    private String pagePluginAppId;

    public PortalPluginInfo(String pagePlugin, String pagePluginAppId) {
        this.pagePlugin = pagePlugin;
        this.pagePluginAppId = pagePluginAppId;
    }

    public String getPagePlugin() {
        return pagePlugin;
    }

    public String getPagePluginAppId() {
        return pagePluginAppId;
    }
}
