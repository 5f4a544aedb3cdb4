// Stand-in for the host platform: one drill step: the dimension and the value drilled into.
package kd.hr.hbp.common.workbench.engine.carddataset.bo;

import java.util.Map;

public class CardDataSetDrillBO {
    private CardDataSetDimensionBO dimension;
    private Map<String, Object> value;

    public CardDataSetDrillBO() {
    }

    public CardDataSetDimensionBO getDimension() {
        return dimension;
    }

    public void setDimension(CardDataSetDimensionBO dimension) {
        this.dimension = dimension;
    }

    public Map<String, Object> getValue() {
        return value;
    }

    public void setValue(Map<String, Object> value) {
        this.value = value;
    }
}
