// Stand-in for the host platform: a plug-in registered on a form, by class name.
package kd.bos.entity.plugin;

public class Plugin {

    private String className;
    private boolean dynamicPlugin;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setDynamicPlugin(boolean dynamicPlugin) {
        this.dynamicPlugin = dynamicPlugin;
    }
}
