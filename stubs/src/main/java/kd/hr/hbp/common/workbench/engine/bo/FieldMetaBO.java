// Stand-in for the host platform: the metadata of one filter field.
package kd.hr.hbp.common.workbench.engine.bo;

public class FieldMetaBO {
    private String entityId;
    private String fieldName;
    private String fieldType;
    private Object caption;

    public FieldMetaBO() {
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public Object getCaption() {
        return caption;
    }

    public void setCaption(Object caption) {
        this.caption = caption;
    }
}
