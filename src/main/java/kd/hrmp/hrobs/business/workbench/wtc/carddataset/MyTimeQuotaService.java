/*
 * Supplies a workbench card data set holding the current employee's leave quota statistics for one
 * calendar year. getDesignConfig builds the card's configuration: one "year" date filter, no
 * dimensions, and one numeric statistic for each quota item that the WTC service returns, keyed by
 * that item's id. getData resolves the current employee and turns the year filter, or today, into
 * a year number. It then fetches quota stats and keys them by source id so that
 * WTCService.getCardDataSetResult can line them up with the statistic keys. A statistic shows a
 * value only when its design-time id string equals a sourceId returned at data time.
 */
package kd.hrmp.hrobs.business.workbench.wtc.carddataset;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.workbench.engine.carddataset.helper.WbFieldTypeServiceHelper;
import kd.hr.hbp.business.workbench.hr.carddataset.AbstractHrDsDataService;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFilterParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetStatistic;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hrmp.hrobs.business.domain.utils.HROBSDateUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.hr.service.HRPIService;
import kd.hrmp.hrobs.business.workbench.wtc.service.WTCService;

public class MyTimeQuotaService extends AbstractHrDsDataService {
    private static final Log LOG = LogFactory.getLog(MyTimeQuotaService.class);

    /**
     * Shared instance handed out by getInstance; its only field is a WTCService, and no
     * per-request state is kept on the object.
     */
    private static final MyTimeQuotaService REPO = new MyTimeQuotaService();
    private final WTCService myTimeServiceHelper = new WTCService();


    public static MyTimeQuotaService getInstance() {
        return REPO;
    }


    @Override
    public CardDataSetApiResult getDesignConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        CardDataSetConfig hrCardDataSetConfig = new CardDataSetConfig();
        // 筛选参数
        CardDataSetFilterParam queryDateParam = new CardDataSetFilterParam(
                "year",ResManager.getLocaleString("年","MyTimeQuotaService_1","hrmp-hrobs-business"),
                WbFieldTypeServiceHelper.queryFilterParamByNumber("date")
        );
        List<CardDataSetFilterParam> cardDataSetFilterParamList = new ArrayList<>();
        cardDataSetFilterParamList.add(queryDateParam);
        hrCardDataSetConfig.setFilterParamList(cardDataSetFilterParamList);

        // 维度
        List<CardDataSetDimension> cardDataSetDimensionList = new ArrayList<>();
        hrCardDataSetConfig.setDimensionList(cardDataSetDimensionList);
        // 统计指标
        Map<String, Object> paramsMap = new HashMap<>(2);
        paramsMap.put(WTCService.QUERY_TYPE, WTCService.QUERY_QUOTA_DETAIL);
        // Query type "3" asks the WTC service for quota items; each returned object becomes one
        // statistic in the same order, so the card's columns follow the service's list.
        List<DynamicObject> dailyDys = this.myTimeServiceHelper.queryPersonDataGroup(paramsMap);
        List<CardDataSetStatistic> cardDataSetStatisticList = dailyDys.stream().map(dailyDy -> {
            // The label is the item name followed by its unit in full-width parentheses, e.g. name
            // "Annual leave" with unit "day" gives "Annual leave（天）"; an unknown unit gives empty
            // parentheses.
            String nameDesc = ResManager.loadKDString("%1$s（%2$s）", "MyTimeDailyServiceImpl_2", "hrmp-hrobs-business",
                    dailyDy.getString("name"), WTCService.getUnitDesc(dailyDy.getString("unit")));
            // The key is the item id as a string, e.g. id 1001 gives "1001"; getData must produce
            // the same string from sourceId for the value to appear.
            return new CardDataSetStatistic(String.valueOf(dailyDy.getLong("id")),
                    new LocaleString(nameDesc), WbFieldTypeServiceHelper.queryStatisticByNumber("number"));
        }).collect(Collectors.toList());
        hrCardDataSetConfig.setStatisticList(cardDataSetStatisticList);

        return CardDataSetApiResult.success(hrCardDataSetConfig);
    }

    @Override
    public CardDataSetApiResult getData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {

		/* 1.获取当前人员id */
        Long employeeId = HRPIService.getInstance().getCurrentEmployeeId();
        // Without an employee, or with id 0, an empty result built from the request is returned
        // and the WTC service is never called.
        if (employeeId == null || employeeId == 0L) {
            LOG.info("无有效的人员档案");
            return CardDataSetApiResult.success(new CardDataSetResult(cardDataSetReq));
        }
        Map<String, Object> queryData = new HashMap<>();
        queryData.put("employeeId", employeeId);

        Map<String, QFilter> filterMap = cardDataSetReq.getFilter();
        Date year = null;
        if (filterMap != null) {
            QFilter queryDateFilter = filterMap.get("year");
            if (queryDateFilter != null) {
                Object filterValue = queryDateFilter.getValue();
                // Only a Date value is accepted; any other filter value is ignored and the year
                // falls back to today below.
                if (filterValue instanceof Date){
                    year = (Date) filterValue;
                }
            }
        }
        if (year == null){
            // The default is the start of today in the system time zone; only its year is used
            // afterwards.
            year = WbDateTimeUtils.getStartOfDay(new Date());
        }
        LocalDate localDate = HROBSDateUtils.toLocalDate(year);
        // Only the year number is sent, e.g. a filter date of 15 March 2024 becomes 2024.
        queryData.put("year",localDate.getYear());

        /* 2.查询假期配额统计数据 */
        List<Map<String, Object>> dateDetail= this.myTimeServiceHelper.getPersonQuotaStats(queryData);
        // Each entry is keyed by String.valueOf(sourceId) with its "stats" as value; when two
        // entries share a sourceId the first one is kept.
        Map<String, Object> periodElementDataMap = dateDetail.stream()
                .collect(Collectors.toMap(data -> String.valueOf(data.get("sourceId")), data-> data.get("stats"), (d1, d2) -> d1));
        /* 3.处理统计指标数据 */
        CardDataSetResult cardDataSetResult = WTCService.getCardDataSetResult(cardDataSetReq, periodElementDataMap);
        return CardDataSetApiResult.success(cardDataSetResult);
    }

}
