// Stand-in for the host platform: field types of the search index.
package kd.hr.hbp.business.service.query.es;

public enum EsDataType {
    KEYWORD("keyword"), DATE("date"), INTEGER("integer"), DOUBLE("double"), BOOLEAN("boolean");

    private final String esType;

    EsDataType(String esType) {
        this.esType = esType;
    }

    public String getEsType() {
        return esType;
    }
}
