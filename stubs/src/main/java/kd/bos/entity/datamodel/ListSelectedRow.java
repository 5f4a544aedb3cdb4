// Stand-in for the host platform: one row picked on a list page.
package kd.bos.entity.datamodel;

public class ListSelectedRow {

    private Object primaryKeyValue;
    private String number;

    public ListSelectedRow() {
    }

    public ListSelectedRow(Object primaryKeyValue) {
        setPrimaryKeyValue(primaryKeyValue);
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    /** Whole-number keys are held as Long, the type of numeric record ids; text keys stay text. */
    public void setPrimaryKeyValue(Object primaryKeyValue) {
        boolean small = primaryKeyValue instanceof Integer || primaryKeyValue instanceof Short
            || primaryKeyValue instanceof Byte;
        this.primaryKeyValue = small ? Long.valueOf(((Number) primaryKeyValue).longValue()) : primaryKeyValue;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
