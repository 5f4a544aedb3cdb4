// Stand-in for the host platform: the HR root organization.
package kd.hr.hbp.business.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Seed;
import kd.bos.host.Store;
import kd.bos.host.Values;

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
            boolean noParent = !org.containsProperty("parent") || Values.isEmptyId(org.get("parent"));
            long id = Values.toLong(org.getPkValue());
            if (noParent && (root == 0L || id < root)) {
                root = id;
            }
        }
        return root;
    }
}
