// Stand-in for the host platform: org views and org trees, from the store entities bos_org_viewschema and bos_org.
package kd.bos.servicehelper.org;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.org.model.OrgTreeParam;

/**
 * An org view is a bos_org_viewschema record (id, number, treetype). An org belongs to a view
 * through a row of its entry "structure" (view, parent, longnumber).
 */
public final class OrgUnitServiceHelper {

    private OrgUnitServiceHelper() {
    }

    /**
     * The id of the first org view (by id) of the tree type, or 0 when there is none.
     */
    public static long getViewIdByType(String treeType) {
        long found = 0L;
        for (DynamicObject view : records("bos_org_viewschema")) {
            Object type = view.containsProperty("treetype") ? view.get("treetype") : null;
            long id = Values.toLong(view.getPkValue());
            if (treeType != null && treeType.equals(Values.str(type)) && (found == 0L || id < found)) {
                found = id;
            }
        }
        return found;
    }

    /**
     * The root of the view's tree: the org whose structure row in that view has no parent. Its
     * long number is that row's longnumber; it counts as a parent when other orgs are in the view.
     * Null when the view has no root.
     */
    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        long viewId = param.getOrgViewId();
        DynamicObject rootOrg = null;
        Map<?, ?> rootRow = null;
        int members = 0;
        for (DynamicObject org : records("bos_org")) {
            Map<?, ?> row = structureRow(org, viewId);
            if (row == null) {
                continue;
            }
            members++;
            if (rootOrg == null && Values.isEmptyId(Values.norm(row.get("parent")))) {
                rootOrg = org;
                rootRow = row;
            }
        }
        if (rootOrg == null) {
            return null;
        }
        String name = rootOrg.containsProperty("name") ? Values.str(rootOrg.get("name")) : null;
        TreeNode node = new TreeNode("0", String.valueOf(rootOrg.getPkValue()), name, members > 1);
        node.setLongNumber(Values.str(rootRow.get("longnumber")));
        return node;
    }

    /**
     * The org's structure row of the view, as a map of its values (declared entries give records,
     * undeclared ones keep the seed's objects).
     */
    private static Map<?, ?> structureRow(DynamicObject org, long viewId) {
        Object rows = org.get("structure");
        if (!(rows instanceof Collection)) {
            return null;
        }
        for (Object row : (Collection<?>) rows) {
            Map<?, ?> values = row instanceof DynamicObject ? values((DynamicObject) row)
                    : row instanceof Map ? (Map<?, ?>) row : null;
            if (values != null && Values.toLong(Values.norm(values.get("view"))) == viewId) {
                return values;
            }
        }
        return null;
    }

    private static Map<String, Object> values(DynamicObject row) {
        Map<String, Object> values = new HashMap<>();
        for (String name : new String[] {"view", "parent", "longnumber"}) {
            values.put(name, row.get(name));
        }
        return values;
    }

    private static List<DynamicObject> records(String entityNumber) {
        List<DynamicObject> records = Store.list(entityNumber);
        return records == null ? Collections.<DynamicObject>emptyList() : records;
    }
}
