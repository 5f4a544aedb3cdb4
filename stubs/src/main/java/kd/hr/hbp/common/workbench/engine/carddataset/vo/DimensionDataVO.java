// Stand-in for the host platform: the ids behind one dimension column of a chart.
package kd.hr.hbp.common.workbench.engine.carddataset.vo;

import java.util.ArrayList;
import java.util.List;

public class DimensionDataVO {
    private int index;
    private String key;
    private List<Object> ids = new ArrayList<>();

    public DimensionDataVO() {
    }

    public DimensionDataVO(int index, String key) {
        this.index = index;
        this.key = key;
    }

    public int getIndex() {
        return index;
    }

    public String getKey() {
        return key;
    }

    public List<Object> getIds() {
        return ids;
    }

    public void addId(Object id) {
        ids.add(id);
    }
}
