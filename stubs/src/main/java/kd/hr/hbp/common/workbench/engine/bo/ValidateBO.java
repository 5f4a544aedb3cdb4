// Stand-in for the host platform: the validation settings of a card.
package kd.hr.hbp.common.workbench.engine.bo;

import java.util.List;

public class ValidateBO {
    private String componentId;
    private String componentName;
    private String cardTitle;
    private String tabTitle;
    private List<UniversalBO> required;
    private List<ValidateBO> children;

    public ValidateBO() {
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
    }

    public List<UniversalBO> getRequired() {
        return required;
    }

    public void setRequired(List<UniversalBO> required) {
        this.required = required;
    }

    public List<ValidateBO> getChildren() {
        return children;
    }

    public void setChildren(List<ValidateBO> children) {
        this.children = children;
    }
}
