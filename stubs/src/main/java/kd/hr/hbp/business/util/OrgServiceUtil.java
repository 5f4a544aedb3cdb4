// Stand-in for the host platform: the HR root organization.
package kd.hr.hbp.business.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Seed;
import kd.bos.host.Store;

public class OrgServiceUtil {

    /** The seed "context" hrRootOrgId when given; otherwise the bos_org record without a parent, lowest id first. */
    public static long getHRRootOrgId() {
        Long configured = Seed.section("context").getLong("hrRootOrgId");
        if (configured != null) {
            return configured;
        }
        long root = 0L;
        List<DynamicObject> orgs = Store.list("bos_org");
        for (DynamicObject org : orgs) {
            Object parent = org.containsProperty("parent") ? org.get("parent") : null;
            boolean noParent = parent == null || (parent instanceof Number && ((Number) parent).longValue() == 0L);
            long id = ((Number) org.getPkValue()).longValue();
            if (noParent && (root == 0L || id < root)) {
                root = id;
            }
        }
        return root;
    }
}
