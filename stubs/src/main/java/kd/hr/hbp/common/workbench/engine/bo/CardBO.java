// Stand-in for the host platform: a workbench card node of the page schema.
package kd.hr.hbp.common.workbench.engine.bo;

import com.alibaba.fastjson.JSONObject;
import java.util.List;

public class CardBO {
    private String id;
    private String componentName;
    private String terminal;
    private JSONObject props;
    private List<CardBO> children;

    public CardBO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public JSONObject getProps() {
        return props;
    }

    public void setProps(JSONObject props) {
        this.props = props;
    }

    public List<CardBO> getChildren() {
        return children;
    }

    public void setChildren(List<CardBO> children) {
        this.children = children;
    }
}
