// Stand-in for the host platform: a base-data cell: its id and display value.
package kd.hr.hbp.common.workbench.engine.carddataset.model.data;

public class CardDataSetBaseData {
    private Object id;
    private String value;

    public CardDataSetBaseData() {
    }

    public CardDataSetBaseData(Object id, String value) {
        this.id = id;
        this.value = value;
    }

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
