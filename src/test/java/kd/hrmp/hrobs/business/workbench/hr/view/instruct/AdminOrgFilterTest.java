package kd.hrmp.hrobs.business.workbench.hr.view.instruct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.Seed;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.args.SetCustomDrillFilterArgs;
import kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.args.SetCustomDsFilterArgs;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetAdminOrgFilterBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;

/** Job 26 (part): the admin-org data set filter and drill filter of the HR control interceptor. */
public class AdminOrgFilterTest {

    private static BizWbInstructContext context(String content) {
        MessageBO messageBO = new MessageBO();
        messageBO.setContent(JSON.parseObject(content));
        return new BizWbInstructContext("pg1", messageBO, WorkbenchKit.getPageInfo(messageBO));
    }

    @Test
    public void adminOrgParameterBecomesDataSetOrgFilter() throws Exception {
        Seed.load("src/test/resources/hr/rules-seed.json");
        BizWbInstructContext context = context("{\"params\":[{\"paramName\":\"adminorg\",\"dataType\":\"adminorg\","
                + "\"selectedValue\":[\"300\"],\"includeSub\":true}]}");
        new HrBizWbControlInstructInterceptor().setCustomDsFilter(new SetCustomDsFilterArgs(context, null, new HashMap<>()));
        CardDataSetAdminOrgFilterBO filter = (CardDataSetAdminOrgFilterBO) context.getMessageBO().getContent().get("adminOrgFilterBO");
        assertEquals("adminorg", filter.getFilterKey());
        assertEquals(Arrays.asList(300L), filter.getAdminOrgIdList());
        assertEquals(Arrays.asList("HQ!RD"), filter.getAdminOrgStructNumberList());
        assertTrue(filter.isIncludeChildren());
    }

    @Test
    public void adminOrgDrillFiltersOnTheOrgId() {
        Seed.load("src/test/resources/hr/rules-seed.json");
        BizWbInstructContext context = context("{\"dimensionPath\":[{\"dimension\":{\"key\":\"pos.adminorg.name\u03b41\","
                + "\"dataType\":\"adminorg\"},\"value\":{\"id\":\"300\"}},{\"dimension\":{\"key\":\"gender\",\"dataType\":\"enum\"},"
                + "\"value\":{\"id\":\"1\"}}]}");
        Map<String, QFilter> filters = new HashMap<>();
        new HrBizWbControlInstructInterceptor().setCustomDrillFilter(new SetCustomDrillFilterArgs(context, null, filters));
        assertEquals(1, filters.size());
        QFilter drill = filters.get("pos.adminorg.name");
        assertEquals("pos.adminorg.id", drill.getProperty());
        assertEquals(300L, drill.getValue());
    }
}
