// Stand-in for the host platform: org views and org trees, from the store entities bos_org_viewschema and bos_org.
package kd.bos.servicehelper.org;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.host.Queries;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;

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
        List<DynamicObject> views = treeType == null ? Collections.<DynamicObject>emptyList()
                : Queries.records("bos_org_viewschema", new QFilter[] {new QFilter("treetype", "=", treeType)}, "id asc", 1);
        return views.isEmpty() ? 0L : Values.toLong(views.get(0).getPkValue());
    }

    /**
     * The root of the view's tree: the org whose structure row in that view has no parent. Its
     * long number is that row's longnumber; it counts as a parent when other orgs are in the view.
     * Null when the view has no root.
     */
    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        long viewId = param.getOrgViewId();
        DynamicObject rootOrg = null;
        DynamicObject rootRow = null;
        int members = 0;
        for (DynamicObject org : Store.list("bos_org")) {
            DynamicObject row = structureRow(org, viewId);
            if (row == null) {
                continue;
            }
            members++;
            if (rootOrg == null && Values.toLong(row.get("parent")) == 0L) {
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
     * The org's row of its entry "structure" for the view, or null.
     */
    private static DynamicObject structureRow(DynamicObject org, long viewId) {
        Object rows = org.get("structure");
        if (rows instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) rows) {
                if (Values.toLong(row.get("view")) == viewId) {
                    return row;
                }
            }
        }
        return null;
    }
}
