/*
 * Checks WbPermissionHelper's org permission filters and the base data picker behind
 * BizIFrameControl.fuzzySearch against the shared filters seed. Each test builds a context holding
 * only message content. Seed.load overrides user 7's permissions to grant every org or none.
 */
package kd.hrmp.hrobs.business.workbench.engine.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Seed;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.view.control.BizIFrameControl;
import kd.hrmp.hrobs.testkit.Host;

/** The permission and status filters that card pickers and the org converter rest on. */
public class WbPermissionHelperTest {
    private static final String SEED = "src/test/resources/filters/seed.json";

    @Before
    public void seed() {
        Host.seed(SEED);
    }

    private static BizWbInstructContext context(Map<String, Object> content) {
        MessageBO msg = new MessageBO();
        msg.setContent(content);
        return new BizWbInstructContext("p1", msg, null);
    }

    @Test
    public void pickerOfBaseDataOffersOnlyItsEnabledRecords() throws Exception {
        Map<String, Object> content = new HashMap<>();
        content.put("f7", "sourceRefDefaultValue");
        content.put("linkSrc", "bos_org");
        content.put("componentName", "BizChart");
        content.put("fuzzyKey", "");
        content.put("pageType", "workbench");
        ResultVO result = Host.call(BizIFrameControl.class, "fuzzySearch", context(content));
        List<String> ids = new ArrayList<>();
        for (Object bo : (List<?>) result.getData()) {
            ids.add(((UniversalBO) bo).getId());
        }
        assertEquals("[101, 102, 104]", ids.toString());
    }

    @Test
    public void permFilterLimitsIdsToPermittedOrgsUnlessAllOrgs() {
        Map<String, Object> content = new HashMap<>();
        JSONObject perm = new JSONObject();
        perm.put("permEntity", "hrpi_employee");
        content.put("permissObject", perm);
        content.put("paramName", "adminorg");
        // For adminorg, the filter is on id over every permitted org, including the disabled 103.
        assertEquals("id in (101,102,103)", WbPermissionHelper.getPermFilter(context(content)).toString());
        content.put("paramName", "dept");
        // A parameter other than adminorg gets no permission filter.
        assertNull(WbPermissionHelper.getPermFilter(context(content)));
        content.put("paramName", "adminorg");
        Seed.load(SEED, "{\"perm\":{\"users\":{\"7\":{\"allOrgs\":true}}}}");
        // A user with every org needs no filter, so the result is null.
        assertNull(WbPermissionHelper.getPermFilter(context(content)));
    }

    @Test
    public void permFiltersOfAUserWithoutPermittedOrgsMatchNothing() {
        Seed.load(SEED, "{\"perm\":{\"users\":{\"7\":{\"orgs\":[]}}}}");
        JSONObject perm = new JSONObject();
        perm.put("permEntity", "hrpi_employee");
        Map<String, Object> content = new HashMap<>();
        // getPermFilters takes permissObject as an array; a user with no permitted orgs gets the
        // always-false "1=0".
        content.put("permissObject", new JSONArray(Collections.singletonList(perm)));
        content.put("paramName", "adminorg");
        assertEquals("1=0", WbPermissionHelper.getPermFilters(context(content)).toString());
    }
}
