// Stand-in for the host platform: one field of a search index mapping.
package kd.hr.hbp.business.service.query.es;

public class EsMappingProperty {
    private final String name;
    private final EsDataType dataType;

    public EsMappingProperty(String name, EsDataType dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getPropertyName() {
        return name;
    }

    public EsDataType getDataType() {
        return dataType;
    }

    @Override
    public String toString() {
        return name + ":" + dataType;
    }
}
