// Stand-in for the host platform: one document of a bulk save into the search index.
package kd.hr.hbp.business.service.query.es;

public class EsBatchValue {
    private final String id;
    private final EsPropertyValue[] values;

    public EsBatchValue(String id, EsPropertyValue[] values) {
        this.id = id;
        this.values = values;
    }

    public String getId() {
        return id;
    }

    public EsPropertyValue[] getValues() {
        return values;
    }
}
