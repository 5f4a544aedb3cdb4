// Stand-in for the host platform: an id, label and value item.
package kd.hr.hbp.common.workbench.engine.bo;

public class UniversalBO {
    private String id;
    private Object label;
    private String value;
    private String modelType;

    public UniversalBO() {
    }

    public UniversalBO(String id, Object label) {
        this.id = id;
        this.label = label;
    }

    public UniversalBO(String id, Object label, String value) {
        this.id = id;
        this.label = label;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getLabel() {
        return label;
    }

    public void setLabel(Object label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }
}
