// Stand-in for the host platform: one field value of a search index document.
package kd.hr.hbp.business.service.query.es;

public class EsPropertyValue {
    private final String name;
    private final EsDataType dataType;
    private final Object value;

    public EsPropertyValue(String name, EsDataType dataType, Object value) {
        this.name = name;
        this.dataType = dataType;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public EsDataType getDataType() {
        return dataType;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "(" + dataType + ")=" + value;
    }
}
