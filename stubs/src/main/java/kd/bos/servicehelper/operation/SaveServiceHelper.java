// Stand-in for the host platform: saves records into the entity store (new ones get ids).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public final class SaveServiceHelper {
    private SaveServiceHelper() {
    }

    /** Saves each record and gives the saved records back (with their ids). */
    public static DynamicObject[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            Store.save(obj);
        }
        return objs;
    }

    public static DynamicObject[] save(DynamicObject[] objs, OperateOption option) {
        return save(objs);
    }
}
