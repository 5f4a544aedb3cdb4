// Stand-in for the host platform: a node of the workbench component tree.
package kd.hr.hbp.common.workbench.engine.bo;

import java.util.LinkedHashMap;
import java.util.List;

public class SchemaBO {
    private String componentName;
    private String layoutType;
    private LinkedHashMap<String, Object> props;
    private List<CardBO> children;

    public SchemaBO() {
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public LinkedHashMap<String, Object> getProps() {
        return props;
    }

    public void setProps(LinkedHashMap<String, Object> props) {
        this.props = props;
    }

    public List<CardBO> getChildren() {
        return children;
    }

    public void setChildren(List<CardBO> children) {
        this.children = children;
    }
}
