// Stand-in for the host platform: runs an operation on records: "save" and "submit"/"audit"
// style operations save them, "delete" deletes them, others ("donothing_…") change nothing; each run
// is kept in the Journal ("operation").
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Journal;
import kd.bos.host.Store;

public final class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] objs,
            OperateOption option) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject obj : objs) {
            if ("delete".equals(operationKey)) {
                Store.delete(entity, obj.getPkValue());
            } else if (operationKey.startsWith("save")
                    || "submit".equals(operationKey) || "audit".equals(operationKey)) {
                Store.save(obj);
            }
            ids.add(obj.getPkValue());
        }
        Map<String, Object> run = new LinkedHashMap<>();
        run.put("operation", operationKey);
        run.put("entity", entity);
        run.put("ids", ids);
        run.put("variables", option == null ? null : option.getVariables());
        Journal.add("operation", run);
        return new OperationResult(true, operationKey + " " + entity + ": " + ids.size() + " record(s)");
    }
}
