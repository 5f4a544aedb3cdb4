// Stand-in for the host platform: deletes records of the entity store; gives the count deleted.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class DeleteServiceHelper {
    private DeleteServiceHelper() {
    }

    public static int delete(String entity, QFilter[] filters) {
        int n = 0;
        for (DynamicObject rec : Store.query(entity, filters)) {
            Store.delete(entity, rec.getPkValue());
            n++;
        }
        return n;
    }

    public static int delete(String entity, QFilter[] filters, int batchSize) {
        return delete(entity, filters);
    }
}
