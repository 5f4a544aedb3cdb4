// Stand-in for the host platform: the filter fields of one card, as listed to the client.
package kd.hr.hbp.common.workbench.engine.bo;

import java.util.List;

public class CardFilterMetaBO {
    private Object cardTitle;
    private String componentId;
    private String componentName;
    private List<FieldMetaBO> filterMeta;

    public CardFilterMetaBO() {
    }

    public Object getCardTitle() {
        return cardTitle;
    }

    public void setCardTitle(Object cardTitle) {
        this.cardTitle = cardTitle;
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

    public List<FieldMetaBO> getFilterMeta() {
        return filterMeta;
    }

    public void setFilterMeta(List<FieldMetaBO> filterMeta) {
        this.filterMeta = filterMeta;
    }
}
