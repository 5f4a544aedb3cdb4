// Stand-in for the host platform: a requested dimension column.
package kd.hr.hbp.common.workbench.engine.carddataset.bo;

public class CardDataSetDimensionBO {
    private String key;
    private String title;
    private String dataType;

    public CardDataSetDimensionBO() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
