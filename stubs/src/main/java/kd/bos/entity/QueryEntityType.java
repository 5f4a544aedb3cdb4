// Stand-in for the host platform: the type of a query entity (a view joining other entities).
package kd.bos.entity;

public class QueryEntityType extends MainEntityType {
    public QueryEntityType(String name) {
        super(name);
    }
}
