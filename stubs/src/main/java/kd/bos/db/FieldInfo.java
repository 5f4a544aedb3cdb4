// Stand-in for the host platform: a column of a database table.
package kd.bos.db;

public class FieldInfo {
    private final String fieldName;
    private final int dataType;

    public FieldInfo(String fieldName, int dataType) {
        this.fieldName = fieldName;
        this.dataType = dataType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getDataType() {
        return dataType;
    }
}
