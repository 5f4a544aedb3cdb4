/*
 * Builds JumpParamBO objects from JSON and passes them, with a shared context, to
 * ShowFormUtils.createShowParameter and createOuterURL. It checks the form, open style and filters
 * carried by the resulting show parameter. cond fills the FIELD template, and jump wraps
 * conditions with a model type, a list page, an open style, a 600px drawer width and one custom
 * param. Form-model jumps carry QFilters on the list. Report-model jumps split their conditions
 * into reportWhereFilters, jumpQFilters and rptQFilterInfo.
 */
package kd.hrmp.hrobs.business.workbench.engine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.workbench.engine.bo.JumpParamBO;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hrmp.hrobs.testkit.Host;

/** Jump filter conditions to a form and to an HR report, and an outer URL. */
public class JumpConditionJobTest {
    /**
     * Placeholders in order: condition type, param type, target field name, then the field's data
     * type, data methods, show methods and its single value.
     */
    private static final String FIELD = "{conditionType:'%s',filterConditionParamType:'%s',targetConditionFieldName:'%s',"
            + "filterConditionField:{dataType:'%s',dataMethods:'%s',showMethods:'%s',value:['%s']}}";

    /**
     * Rebuilt before each test with empty message content, so no content carries over between
     * tests.
     */
    private static BizWbInstructContext context;

    @Before
    public void seed() {
        Host.seed("src/test/resources/filters/seed.json");
        MessageBO msg = new MessageBO();
        msg.setContent(new java.util.HashMap<>());
        context = new BizWbInstructContext("p1", msg, null);
    }

    /**
     * A null methods value becomes empty. showMethods is "month" only for RangeDate, which matches
     * the dateFilterType "month" expected in the report test.
     */
    private static String cond(String type, String paramType, String field, String dataType, String methods, String value) {
        return String.format(FIELD, type, paramType, field, dataType, methods == null ? "" : methods,
                "RangeDate".equals(methods) ? "month" : "", value);
    }

    private static FormShowParameter jump(String model, String page, int openStyle, String... conds) throws Exception {
        JumpParamBO bo = JSON.parseObject("{modelType:'" + model + "',jumpPageType:'list',jumpPage:'" + page
                + "',openStyle:" + openStyle + ",drawerWidth:'600px',jumpParams:[{jumpParamName:'src',jumpParamValue:'wb'}],"
                + "filterConditionMapping:[" + String.join(",", conds) + "]}", JumpParamBO.class);
        // Called by name through Host.call, so exceptions arrive wrapped in
        // InvocationTargetException.
        return Host.call(ShowFormUtils.class, "createShowParameter", context, bo);
    }

    @Test
    public void jumpToAFormCarriesItsFilters() throws Exception {
        ListShowParameter list = (ListShowParameter) jump("BillFormModel", "hrpi_employee", 2,
                cond("filter", "dataField", "adminorg.id", "basedata", null, "101"),
                cond("dimension", "", "entrydate", "date", null, "2024-05"),
                cond("drillFilter", "", "hiredateδ3", "date", "singleDate", "2024-05-07"),
                cond("drillFilter", "", "genderδ2", "string", null, "1"));
        assertEquals("bos_list", list.getFormId());
        assertEquals("hrpi_employee", list.getBillFormId());
        // openStyle 2 opens as a modal 960px wide, and the 600px drawer width is not used.
        assertEquals(ShowType.Modal, list.getOpenStyle().getShowType());
        assertEquals("960px", list.getOpenStyle().getInlineStyleCss().getWidth());
        // Each jumpParams entry becomes a custom param on the show parameter.
        assertEquals("wb", list.getCustomParam("src"));
        // a drill filter's name loses its suffix for dates as for the other types
        assertEquals(Arrays.asList("((entrydate >= '2024-05-01 00:00:00') AND (entrydate <= '2024-05-31 23:59:59'))",
                "adminorg.id = 101", "((hiredate >= '2024-05-07 00:00:00') AND (hiredate <= '2024-05-07 23:59:59'))",
                "gender = '1'"), strings(list.getListFilterParameter().getQFilters()));
    }

    private static java.util.List<String> strings(java.util.List<?> filters) {
        java.util.List<String> out = new java.util.ArrayList<>();
        filters.forEach(f -> out.add(f.toString()));
        return out;
    }

    @Test
    public void jumpToAnHrReportSplitsItsFilters() throws Exception {
        FormShowParameter p = jump("ReportFormModel", "hrobs_emprpt", 6,
                cond("filter", "dataField", "position.id", "basedata", null, "11"),
                cond("drillFilter", "param", "periodδ1", "date", "RangeDate", "2024-05"),
                cond("filter", "param", "probation", "boolean", null, "true"),
                cond("dimension", "", "adminorg.name", "org", null, "102"));
        Map<String, Object> params = p.getCustomParams();
        assertEquals("FormShowParameter", p.getClass().getSimpleName());
        // The report id and caption come from the seed's record for the hrobs_emprpt page.
        assertEquals(501L, params.get("reportId"));
        assertEquals("Employee report", p.getCaption());
        // openStyle 6 opens a page drawer, and here the 600px drawer width applies.
        assertEquals(ShowType.PageDrawer, p.getOpenStyle().getShowType());
        assertEquals("600px", p.getOpenStyle().getInlineStyleCss().getWidth());
        // A dataField filter goes to reportWhereFilters, and a dimension goes to jumpQFilters with
        // its .name field turned into .id. Param-type conditions go to rptQFilterInfo: the date
        // drill loses its suffix, and the boolean "true" becomes "1".
        assertEquals("[{\"property\":\"position.id\",\"cp\":\"=\",\"value\":11}]", params.get("reportWhereFilters").toString());
        assertEquals("[{\"property\":\"adminorg.id\",\"cp\":\"=\",\"value\":102}]", params.get("jumpQFilters").toString());
        assertEquals("{\"dateQFilterValues\":[{\"dateFilterType\":\"month\",\"dateKey\":\"period\",\"dateType\":\"0\","
                + "\"value\":\"2024-05\"}],\"whereQFilters\":[\"{\\\"property\\\":\\\"probation\\\",\\\"cp\\\":\\\"=\\\","
                + "\\\"value\\\":\\\"1\\\"}\"]}", params.get("rptQFilterInfo"));
    }

    @Test
    public void jumpWithoutPageOrWithUnknownOpenStyle() throws Exception {
        // An empty jump page yields null rather than a show parameter.
        assertNull(jump("BillFormModel", "", 0));
        try {
            // An open style with no mapping, such as 99, ends in IllegalArgumentException.
            jump("BillFormModel", "hrpi_employee", 99);
            fail();
        } catch (InvocationTargetException e) {
            assertEquals(IllegalArgumentException.class, e.getCause().getClass());
        }
    }

    @Test
    public void outerUrlEncodesTheFirstValueOfEachParam() throws Exception {
        // For a repeated parameter name only the first value is used. A blank value is dropped,
        // and a space is encoded as '+'.
        JumpParamBO bo = JSON.parseObject("{outerUrl:'https://portal.example/app',jumpParams:["
                + "{jumpParamName:'emp',jumpParamValue:'Lin Wei'},{jumpParamName:'emp',jumpParamValue:'other'},"
                + "{jumpParamName:'blank',jumpParamValue:''}]}", JumpParamBO.class);
        assertEquals("https://portal.example/app?emp=Lin+Wei", Host.call(ShowFormUtils.class, "createOuterURL", bo));
        bo.setJumpParams(null);
        // Without jump params, the URL comes back unchanged, with no '?'.
        assertEquals("https://portal.example/app", Host.call(ShowFormUtils.class, "createOuterURL", bo));
    }
}
