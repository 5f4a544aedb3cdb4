// Stand-in for the host platform: a global parameter defined on a page.
package kd.hr.hbp.common.workbench.engine.view.schema;

import java.util.List;

public class WbGlobalParamDefineBO {
    private String pageQueryKey;
    private List<CorrelationItem> pageQuerycorrelation;

    public WbGlobalParamDefineBO() {
    }

    public String getPageQueryKey() {
        return pageQueryKey;
    }

    public void setPageQueryKey(String pageQueryKey) {
        this.pageQueryKey = pageQueryKey;
    }

    public List<CorrelationItem> getPageQuerycorrelation() {
        return pageQuerycorrelation;
    }

    public void setPageQuerycorrelation(List<CorrelationItem> pageQuerycorrelation) {
        this.pageQuerycorrelation = pageQuerycorrelation;
    }

    /** One card filter bound to the parameter: the card (group) and its filter item. */
    public static class CorrelationItem {

        private String group;
        private String items;

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public String getItems() {
            return items;
        }

        public void setItems(String items) {
            this.items = items;
        }
    }
}
