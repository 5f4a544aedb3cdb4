// Stand-in for the host platform: one drill level of a dimension.
package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

public class CardDataSetDrill {
    private String drillKey;
    private String drillName;
    private WbFieldType drillType;

    public CardDataSetDrill() {
    }

    public String getDrillKey() {
        return drillKey;
    }

    public void setDrillKey(String drillKey) {
        this.drillKey = drillKey;
    }

    public String getDrillName() {
        return drillName;
    }

    public void setDrillName(String drillName) {
        this.drillName = drillName;
    }

    public WbFieldType getDrillType() {
        return drillType;
    }

    public void setDrillType(WbFieldType drillType) {
        this.drillType = drillType;
    }
}
