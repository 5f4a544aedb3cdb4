/*
 * Adjusts workbench instruct results for the attendance-period reference picker, the
 * wtp_perattperiod entity. postHandle dispatches on the message type. showForm filters the picker
 * list, closedCallBack turns the picked row into a UniversalBO, and fuzzySearch returns up to ten
 * matching periods. showForm and fuzzySearch both build their conditions in dealPerPeriodFilter,
 * so the list and the search apply the same status, employee and start-date rules. When the
 * message does not name that entity, the ResultVO is left as it came from upstream.
 */
package kd.hrmp.hrobs.business.workbench.wtc.view.instruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.IBizWbInstructInterceptor;
import kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.args.PostHandleArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.bo.ActionIdParam;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.view.control.showform.BizWorkBenchShowFormFactory;
import kd.hrmp.hrobs.business.workbench.hr.service.HRPIService;

import org.apache.commons.collections.MapUtils;

public class HrBizWbControlInstructWtcInterceptor implements IBizWbInstructInterceptor {
    private static final Log LOG = LogFactory.getLog(HrBizWbControlInstructWtcInterceptor.class);

    @Override
    public void postHandle(PostHandleArgs postHandleArgs) {
        BizWbInstructContext context = postHandleArgs.getContext();
        ResultVO resultVO = postHandleArgs.getResultBO();
        String msgType = context.getMessageBO().getMsgType();
        //自定义控件显示表单
        if ("showForm".equalsIgnoreCase(msgType)) {
            showForm(context, resultVO);
        }

        if ("closedCallBack".equalsIgnoreCase(msgType)) {
            closedCallBack(context, resultVO);
        }
        if ("fuzzySearch".equalsIgnoreCase(msgType)) {
            fuzzySearch(context, resultVO);
        }
    }


    private void showForm(BizWbInstructContext context, ResultVO resultVO) {
        LOG.info("HrBizWbControlInstructWtcInterceptor@showForm:{}", System.currentTimeMillis());
        // With no result, or no form parameter in it, there is nothing to narrow, so the method
        // returns quietly.
        if (null == resultVO) {
            return;
        }
        if (!(resultVO.getData() instanceof FormShowParameter)) {
            return;
        }
        FormShowParameter formShowParameter = (FormShowParameter) resultVO.getData();
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        String linkSrc = MapUtils.getString(content, "linkSrc");
        //参考-考勤期间
        if (formShowParameter instanceof ListShowParameter
            && BizWorkBenchShowFormFactory.getF7Flag(messageBO).equals("sourceRefDefaultValue")
            && HRStringUtils.equals("wtp_perattperiod", linkSrc)) {
            // Only list-style pickers opened in sourceRefDefaultValue mode for the period entity
            // get the filter. Passing null omits the name/number match, so every period the rules
            // allow is listed.
            ListShowParameter listShowParameter = (ListShowParameter) formShowParameter;
            //过滤条件
            List<QFilter> qFilters = dealPerPeriodFilter(null);
            ListFilterParameter filterList = new ListFilterParameter(qFilters, null);
            listShowParameter.setListFilterParameter(filterList);
        }
    }

    public void closedCallBack(BizWbInstructContext context, ResultVO resultVO) {
        LOG.info("HrBizWbControlInstructWtcInterceptor@closedCallBack:{}", System.currentTimeMillis());
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        // returnData is cast to ListSelectedRowCollection only after the f7 flag matches, because
        // && short-circuits.
        Object returnData = content.get("returnData");
        String f7Flag = MapUtils.getString(content, "f7");
        ActionIdParam actionIdParam = (ActionIdParam) content.get("actionIdParam");

        //参考-考勤期间
        if ("sourceRefDefaultValue".equalsIgnoreCase(f7Flag)
            && CollectionUtils.isNotEmpty((ListSelectedRowCollection) returnData)) {
            String f7 = "";
            // Only the first selected row is used; any further selected rows are ignored.
            ListSelectedRow selectedRow = ((ListSelectedRowCollection) returnData).get(0);
            // The entity to load comes from the action parameter's linkSrc, not from the f7 flag.
            // If that parameter or its linkSrc is missing, f7 stays empty and nothing is loaded.
            if (actionIdParam != null && actionIdParam.getLinkSrc() != null) {
                f7 = actionIdParam.getLinkSrc();
            }
            if (HRStringUtils.equals("wtp_perattperiod", f7)) {
                String selectFields = "id, periodentry.name, periodentry.number";
                DynamicObject result = BusinessDataServiceHelper.loadSingleFromCache(f7, selectFields,
                    new QFilter[] { new QFilter("id", "=", selectedRow.getPrimaryKeyValue()) });
                // If no record has the selected key, the result data is left unchanged.
                if (result != null) {
                    UniversalBO universalBO = new UniversalBO(result.getString("id"),
                        result.get("periodentry.name"), result.getString("periodentry.number"));
                    resultVO.setData(universalBO);
                }
            }
        }
    }

    public void fuzzySearch(BizWbInstructContext context, ResultVO resultVO) {
        LOG.info("HrBizWbControlInstructWtcInterceptor@fuzzySearch:{}", System.currentTimeMillis());
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();

        String f7 = MapUtils.getString(content, "f7");
        // The key is wrapped in % signs for a contains-style like match. If fuzzyKey is absent,
        // string concatenation yields the text "%null%".
        String fuzzyKey = "%" + content.get("fuzzyKey") + "%";

        //参考-考勤期间
        if (HRStringUtils.equals("wtp_perattperiod", f7)) {
            String selectFields = "id,periodentry.name,periodentry.number";
            //过滤条件
            List<QFilter> qFilters = dealPerPeriodFilter(fuzzyKey);
            // Returns at most 10 rows, with an empty order-by string.
            DynamicObject[] fuzzyCollection = BusinessDataServiceHelper.load("wtp_perattperiod", selectFields,
                qFilters.toArray(new QFilter[0]), "", 10);
            // Each row is mapped to id, entry name and entry number. An empty result still
            // replaces the data with an empty list.
            List<UniversalBO> fuzzyList = Arrays.stream(fuzzyCollection)
                .map(dy -> new UniversalBO(dy.getString("id"), dy.get("periodentry.name"),
                    dy.getString("periodentry.number")))
                .collect(Collectors.toList());
            resultVO.setData(fuzzyList);
        }
    }

    private List<QFilter> dealPerPeriodFilter(String filterKey) {
        List<QFilter> qFilters = new ArrayList<>(10);
        // Keeps only records whose busistatus equals "1".
        qFilters.add(new QFilter("busistatus", "=", "1"));
        //获取当前用户下的人员id
        Long employeeId = HRPIService.getInstance().getCurrentEmployeeId();
        // A missing or zero employee id is only logged. The employee condition below is still
        // added with that value.
        if (employeeId == null || employeeId.longValue() == 0L) {
            LOG.info("currentuser has no valid person archive. userId:{}",
                Long.valueOf(RequestContext.get().getCurrUserId()));
        }
        //明天
        java.util.Calendar calendar = DateUtils.toCalendar(DateUtils.addDays(new Date(), 1));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        Date tomorrow = new Date(calendar.getTimeInMillis());
        qFilters.add(new QFilter("employee", "=", employeeId));
        qFilters.add(new QFilter("startdate", "<", tomorrow));
        // The name-or-number match forms one condition, which is combined with the earlier filters
        // in the list.
        if (StringUtils.isNotEmpty(filterKey))
            qFilters.add(new QFilter("periodentry.name", "like", filterKey)
                .or("periodentry.number", "like", filterKey));
        return qFilters;
    }
}
