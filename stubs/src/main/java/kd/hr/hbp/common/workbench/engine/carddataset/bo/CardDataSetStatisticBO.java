// Stand-in for the host platform: a requested statistic column.
package kd.hr.hbp.common.workbench.engine.carddataset.bo;

public class CardDataSetStatisticBO {
    private String key;
    private String title;
    private String dataType;
    private String type;

    public CardDataSetStatisticBO() {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
