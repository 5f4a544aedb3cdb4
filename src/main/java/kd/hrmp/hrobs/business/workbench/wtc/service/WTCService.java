/*
 * Calls remote time-and-attendance business services through
 * DispatchServiceHelper.invokeBizService. Each call is addressed by cloud "wtc", an app (wtss, wtp
 * or wtbs), a service name and a function name. Each query method logs its arguments, passes them
 * as the call's parameter array, and casts the untyped reply to the collection type callers
 * expect. Two static helpers serve the card data sets: getUnitDesc turns a unit code into a
 * localized label, and getCardDataSetResult turns a key-to-value map into one data row ordered by
 * the request's statistic headers. The class keeps no instance state, so one instance can serve
 * any number of callers.
 */
package kd.hrmp.hrobs.business.workbench.wtc.service;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;

import org.apache.commons.collections.MapUtils;

/**
 * summary:调用考勤(WTC)服务
 *
 */
public class WTCService {

    private static final Log LOG = LogFactory.getLog(WTCService.class);

    /**
     * 查询类型
     */
    public static final String QUERY_TYPE = "queryType";
    /**
     * 明细
     */
    public static final String QUERY_TYPE_DETAIL = "1";
    /**
     * 汇总
     */
    public static final String QUERY_TYPE_SUMMARY = "2";
    /**
     * 假期配额
     */
    public static final String QUERY_QUOTA_DETAIL = "3";


    /**
     * The cloud id, app ids, service names and function names below together address each remote
     * call; renaming any of them changes which service is reached.
     */
    private static final String CLOUD_ID = "wtc";
    private static final String APP_ID_WTSS = "wtss";
    private static final String PERSON_HOME_PC_STATS = "IPersonHomePCStats";
    private static final String FUNCTION_QUERYTIMETRACKINGELEMENT = "queryTimeTrackingElement";
    private static final String FUNCTION_GETDATEDETAIL = "getDateDetail";
    private static final String FUNCTION_GETPERIODSUMMARY = "getPeriodSummary";
    private static final String FUNCTION_GETQUOTASTATS = "getQuotaStats";

    private static final String APP_ID_WTP = "wtp";
    private static final String QT_SERVICE = "IQTService";
    private static final String FUNCTION_QUERYQUOTATYPE = "queryQuotaType";
    private static final String FUNCTION_QUERYUSABLEQUOTA = "queryUsableQuota";
    private static final String PER_ATT_PERIOD_SERVICE = "IPerAttPeriodService";
    private static final String FUNCTION_GETPERATTPERIODS = "getPerAttPeriods";
    private static final String APP_ID_WTBS = "wtbs";
    private static final String ATTFILE_QUERY_SERVICE = "IAttFileQueryService";
    private static final String FUNCTION_QUERYATTFILEDATA = "queryAttFileData";

    /**
     * 查询人员时间跟踪元素
     * @param reqParams
     *    "queryType": 查询类型 1：明细, 2：汇总, 3：假期配额
     * @return List<DynamicObject>
     */
    public List<DynamicObject> queryPersonDataGroup(Map<String, Object> reqParams) {
        LOG.info("query " + CLOUD_ID + "_Functioons， params:{}", reqParams);
        // Only the query type string is forwarded to the service; other map entries are logged but
        // not sent, and a missing key gives null.
        String queryType = MapUtils.getString(reqParams, QUERY_TYPE);
        // 调用api
        return (List<DynamicObject>)DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID_WTSS,
                PERSON_HOME_PC_STATS, FUNCTION_QUERYTIMETRACKINGELEMENT, new Object[]{queryType});
    }

    /**
     * 查询员工每天明细数据内容
     *
     * @param reqParams
     * @return
     */
    public List<Map<String,Object>> getPersonDateDetail(Map<String, Object> reqParams) {
        // Unlike queryPersonDataGroup, the whole request map is passed as the single argument.
        LOG.info("query " + CLOUD_ID + "_Functioons, function:{}, params:{}", FUNCTION_GETDATEDETAIL, reqParams);
        // 调用api
        return (List<Map<String,Object>>)DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID_WTSS,
                PERSON_HOME_PC_STATS, FUNCTION_GETDATEDETAIL, new Object[]{reqParams});
    }

    /**
     * 查询员工期间汇总数据
     *
     * @param reqParams
     * @return
     */
    public List<Map<String,Object>> getPersonPeriodSummary(Map<String, Object> reqParams) {
        LOG.info("query " + CLOUD_ID + "_Functioons, function:{}, params:{}", FUNCTION_GETPERIODSUMMARY, reqParams);
        // 调用api
        return (List<Map<String,Object>>)DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID_WTSS,
                PERSON_HOME_PC_STATS, FUNCTION_GETPERIODSUMMARY, new Object[]{reqParams});
    }

    /**
     * 查询员工假期配额统计数据
     *
     * @param reqParams
     *     "employeeId":人员id
     *     "year":年份
     * @return
     */
    public List<Map<String,Object>> getPersonQuotaStats(Map<String, Object> reqParams) {
        // The caller supplies "employeeId" and "year"; MyTimeQuotaService reads each returned map
        // through its "sourceId" and "stats" entries.
        LOG.info("query " + CLOUD_ID + "_Functioons, function:{}, params:{}", FUNCTION_GETQUOTASTATS, reqParams);
        // 调用api
        return (List<Map<String,Object>>)DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID_WTSS,
                PERSON_HOME_PC_STATS, FUNCTION_GETQUOTASTATS, new Object[]{reqParams});
    }

    /**
     * 查询员工指定假期的可用配额
     * @param reqParams
     * @return
     */
    public Map<Long,Map<String,Object>> queryUsableQuota(Map<String, Object> reqParams){
        LOG.info("query " + CLOUD_ID + "_Functioons, function:{}, params:{}",FUNCTION_QUERYUSABLEQUOTA,reqParams);
        // The cast is unchecked because of generic erasure, so a reply with other key or value
        // types fails only when its entries are used.
        return (Map<Long,Map<String,Object>>)DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID_WTP,
                QT_SERVICE, FUNCTION_QUERYUSABLEQUOTA,new Object[]{reqParams});
    }

    /**
     * 查询员工指定日期范围内的考勤期间
     * @param employeeId
     * @param queryStartDate
     * @param queryEndDate
     * @return List<Map>
     */
    public List<Map<String, Object>> queryPerAttPeriods(long employeeId, Date queryStartDate, Date queryEndDate){
        LOG.info("query " + CLOUD_ID + "_Functioons, function:{}, params:{}{}{}",FUNCTION_GETPERATTPERIODS,employeeId,queryStartDate,queryEndDate);
        // The primitive employeeId is boxed into the argument array together with the two dates.
        return (List<Map<String,Object>>)DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID_WTP,
                PER_ATT_PERIOD_SERVICE, FUNCTION_GETPERATTPERIODS, new Object[]{employeeId,queryStartDate,queryEndDate});
    }

    /**
     * 查询假期类型
     * @param reqParams
     * @return List<Map>
     */
    public List<Map<String, Object>> queryQuotaType(Map<String, Object> reqParams){
        LOG.info("query " + CLOUD_ID + "_Functioons, function:{}, params:{}",FUNCTION_QUERYQUOTATYPE,reqParams);
        return (List<Map<String,Object>>)DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID_WTP,
                QT_SERVICE, FUNCTION_QUERYQUOTATYPE,new Object[]{reqParams});
    }

    /**
     * 查询指定日期内员工个人考勤档案ID
     * @param startDate
     * @param endDate
     * @param employeeId
     * @return 考勤档案boId
     */
    public long queryAttFileData(Date startDate,Date endDate,long employeeId){
        LOG.info("query " + CLOUD_ID + "_Functioons, function:{}, startDate:{}, endDate:{}, personId:{}",FUNCTION_QUERYATTFILEDATA,
                startDate, endDate, employeeId);
        // Stays 0 when the service returns no attendance file for the range.
        long attFileBoId=0L;
        // Sends the date range, a set holding only this employee, and the fixed values "PERSON"
        // and false.
        List<Map<String,Object>> attFileVersions =  (List<Map<String,Object>>)DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID_WTBS,
                ATTFILE_QUERY_SERVICE, FUNCTION_QUERYATTFILEDATA,
                new Object[]{startDate,endDate, Sets.newHashSet(employeeId),"PERSON",false});
        if(CollectionUtils.isNotEmpty(attFileVersions)){
            // Only the first returned version is used, so when several versions fall in the range
            // the order of the reply decides which boId is returned.
            Map<String, Object> attFileVersion = attFileVersions.get(0);
            attFileBoId=MapUtils.getLong(attFileVersion,"boId");
        }
        return attFileBoId;
    }

    /**
     * 获取单位的多语言描述：天、小时、分、秒、次/ day  hour minute second time
     * @param unit
     * @return
     */
    public static String getUnitDesc(String unit) {
        // Any unit other than the five codes, including null, yields an empty string; comparing on
        // the literal keeps null from throwing.
        String unitStr = "";
        if ("day".equals(unit)) {
            unitStr = ResManager.loadKDString("天", "WTCService_1", "hrmp-hrobs-business");
        } else if ("hour".equals(unit)) {
            unitStr = ResManager.loadKDString("小时", "WTCService_2", "hrmp-hrobs-business");
        } else if ("minute".equals(unit)) {
            unitStr = ResManager.loadKDString("分", "WTCService_3", "hrmp-hrobs-business");
        } else if ("second".equals(unit)) {
            unitStr = ResManager.loadKDString("秒", "WTCService_4", "hrmp-hrobs-business");
        } else if ("time".equals(unit)) {
            unitStr = ResManager.loadKDString("次", "WTCService_5", "hrmp-hrobs-business");
        }
        return unitStr;
    }

    /**
     * 获取我的考勤相关数据集数据对象
     *
     * @param cardDataSetReq
     * 请求数据集对象
     * @param apiResponse
     *            调用API结果数据
     * @return CardDataSetResult
     */
    public static CardDataSetResult getCardDataSetResult(CardDataSetReq cardDataSetReq, Map<String, Object> apiResponse) {
        // Holds the values of the single row this method builds.
        List<Object> dataBody = new ArrayList<>(16);
        CardDataSetResult cardDataSetResult = new CardDataSetResult(cardDataSetReq);
        // 请求返回数据为空不进行处理
        if (apiResponse == null) {
            // A null response is treated as empty, so every statistic column then gets null
            // instead of the method failing.
            apiResponse = new HashMap<>(0);
        }
        List<Object> dataHeadList = cardDataSetResult.getDataHeadList();
        // Only statistic headers add a value, so the row's values follow the statistic headers in
        // order; e.g. keys "1001" and "1002" with response {"1001": 5} give the row [5, null].
        for (Object obj : dataHeadList) {
            // 动态变化统计项，需要从指标数据获取
            if (obj instanceof CardDataSetStatisticBO) {
                CardDataSetStatisticBO cardDataSetStatisticBO = (CardDataSetStatisticBO)obj;
                Object value = apiResponse.get(cardDataSetStatisticBO.getKey());
                dataBody.add(value);
            }
        }
        // Exactly one row is appended; total is then set to the size of the whole body list.
        cardDataSetResult.getDataBodyList().add(dataBody);
        cardDataSetResult.setTotal(cardDataSetResult.getDataBodyList().size());
        return cardDataSetResult;
    }

}
