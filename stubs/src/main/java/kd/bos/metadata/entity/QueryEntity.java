// Stand-in for the host platform: the root item of a query entity, holding its selected fields.
package kd.bos.metadata.entity;

import java.util.List;

import kd.bos.entity.mulentities.QuerySelectField;

public class QueryEntity {

    private final List<QuerySelectField> selectFields;

    public QueryEntity(List<QuerySelectField> selectFields) {
        this.selectFields = selectFields;
    }

    public List<QuerySelectField> getSelectFields() {
        return selectFields;
    }
}
