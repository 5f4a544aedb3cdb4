// Stand-in for the host platform: one search index filter (field, operator, values).
package kd.hr.hbp.business.service.query.es.storage;

import java.util.Arrays;

public class EsFilterField {
    private final String nestedPath;
    private final String field;
    private final String operator;
    private final Object[] values;

    /** nestedPath prefixes the field name when given ("path.field"). */
    public EsFilterField(String nestedPath, String field, String operator, Object[] values) {
        this.nestedPath = nestedPath;
        this.field = field;
        this.operator = operator;
        this.values = values == null ? new Object[0] : values;
    }

    public String getFieldName() {
        return nestedPath == null || nestedPath.isEmpty() ? field : nestedPath + "." + field;
    }

    public String getOperator() {
        return operator;
    }

    public Object[] getValues() {
        return values;
    }

    @Override
    public String toString() {
        return getFieldName() + " " + operator + " " + Arrays.toString(values);
    }
}
