// Stand-in for the host platform: a sort order of a search index query.
package kd.hr.hbp.business.service.query.es.storage;

public class SortField {
    private final String field;
    private final boolean asc;

    public SortField(String field, boolean asc) {
        this.field = field;
        this.asc = asc;
    }

    public String getField() {
        return field;
    }

    public boolean isAsc() {
        return asc;
    }
}
