// Stand-in for the host platform: a tree node of dimensions or indicators in the card designer.
package kd.hr.hbp.common.workbench.engine.carddataset.vo.config;

import java.util.List;
import java.util.Map;

public class DataConfigDimensionVO {
    private String key;
    private Object title;
    private boolean checkable;
    private boolean selectable;
    private List<Map<String, Object>> children;

    public DataConfigDimensionVO() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getTitle() {
        return title;
    }

    public void setTitle(Object title) {
        this.title = title;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public List<Map<String, Object>> getChildren() {
        return children;
    }

    public void setChildren(List<Map<String, Object>> children) {
        this.children = children;
    }
}
