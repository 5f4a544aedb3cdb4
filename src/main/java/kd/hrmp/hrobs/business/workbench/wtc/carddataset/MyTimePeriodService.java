/*
 * Serves an HR workbench card data set with the current employee's attendance totals for one
 * personal attendance period. getDesignConfig declares a base data filter on "wtp_perattperiod"
 * and one numeric statistic per item that queryPersonDataGroup returns for query type "2". getData
 * chooses the period in one of two ways: it matches the filter's selected primary id against the
 * employee's periods, or, with no selection, it takes the period covering today. It then passes
 * that period's string id to getPersonPeriodSummary and keys each row's stats by its sourceId
 * string for WTCService.getCardDataSetResult.
 */
package kd.hrmp.hrobs.business.workbench.wtc.carddataset;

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
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.hr.service.HRPIService;
import kd.hrmp.hrobs.business.workbench.wtc.service.WTCService;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 我的时间考勤期间汇总数据集
 */
public class MyTimePeriodService extends AbstractHrDsDataService {

    private static final Log LOG = LogFactory.getLog(MyTimePeriodService.class);
    /**
     * Built once at class load and returned by getInstance.
     */
    private static MyTimePeriodService REPO = new MyTimePeriodService();
    private final WTCService myTimeServiceHelper = new WTCService();

    public MyTimePeriodService() {
    }

    public static MyTimePeriodService getInstance() {
        return REPO;
    }

    /**
     * 数据集初始化配置
     */
    @Override
    public CardDataSetApiResult getDesignConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        CardDataSetConfig hrCardDataSetConfig = new CardDataSetConfig();
        // 查询过滤行
        CardDataSetFilterParam perAttPeriodIdParam = new CardDataSetFilterParam("perAttPeriod",
            ResManager.getLocaleString("人员考勤期间", "MyTimePeriodServiceImpl_1", "hrmp-hrobs-business"),
            WbFieldTypeServiceHelper.queryFilterParamByNumber("basedata"), "wtp_perattperiod");
        List<CardDataSetFilterParam> cardDataSetFilterParamList = new ArrayList<>();
        cardDataSetFilterParamList.add(perAttPeriodIdParam);
        hrCardDataSetConfig.setFilterParamList(cardDataSetFilterParamList);
        // 维度列
        List<CardDataSetDimension> cardDataSetDimensionList = new ArrayList<>();
        hrCardDataSetConfig.setDimensionList(cardDataSetDimensionList);
        // 查询统计列名称
        Map<String, Object> paramsMap = new HashMap<>(2);
        paramsMap.put("queryType", "2");
        List<DynamicObject> dailyDys = this.myTimeServiceHelper.queryPersonDataGroup(paramsMap);
        List<CardDataSetStatistic> cardDataSetStatisticList = dailyDys.stream().map((dailyDy) -> {
            // Reuses the daily data set's resource key, so both cards label statistics with the
            // same "name（unit）" template.
            String nameDesc = ResManager.loadKDString("%1$s（%2$s）", "MyTimeDailyServiceImpl_2",
                "hrmp-hrobs-business",
                new Object[]{dailyDy.getString("name"), WTCService.getUnitDesc(dailyDy.getString("unit"))});
            return new CardDataSetStatistic(String.valueOf(dailyDy.getLong("id")), new LocaleString(nameDesc),
                WbFieldTypeServiceHelper.queryStatisticByNumber("number"));
        }).collect(Collectors.toList());
        hrCardDataSetConfig.setStatisticList(cardDataSetStatisticList);
        return CardDataSetApiResult.success(hrCardDataSetConfig);
    }

    @Override
    public CardDataSetApiResult getData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        Long employeeId = HRPIService.getInstance().getCurrentEmployeeId();
        if (employeeId == null || employeeId == 0) {
            return CardDataSetApiResult.success(new CardDataSetResult(cardDataSetReq));
        }
        Map<String, QFilter> filterMap = cardDataSetReq.getFilter();
        // 0 stands for "no period selected" and triggers the covers-today fallback below.
        long perPeriodId = 0L;
        String perPeriodIdStr = null;
        if (filterMap != null) {

            QFilter queryDateFilter = filterMap.get("perAttPeriod");
            if (queryDateFilter != null) {
                // The filter value is cast to a list of Long ids; only the first selected id is
                // used and any others are ignored.
                List<Long> filterValue = (List<Long>) queryDateFilter.getValue();
                if (filterValue != null && filterValue.size() > 0) {
                    perPeriodId = filterValue.get(0);
                }
            }
        }
        List<Map<String, Object>> perAttPeriods = this.myTimeServiceHelper.queryPerAttPeriods(employeeId, null  ,new Date());
        // Midnight today in the system time zone is the reference point for choosing the period
        // without a selection.
        Date nowDate = WbDateTimeUtils.getStartOfDay(new Date());
        for (Map<String, Object> perAttPeriod : perAttPeriods) {
            // A selection is matched on "primaryId", but the string "id" is what goes to the
            // summary query; the loop stops at the first match. If nothing matches, the id stays
            // null and there is no fallback to today's period.
            if (perPeriodId != 0L && ObjectUtils.equals(perAttPeriod.get("primaryId"), perPeriodId)) {
                perPeriodIdStr = (String) perAttPeriod.get("id");
                break;
            }
            // Containment is inclusive, so a period beginning or ending exactly at today's
            // midnight qualifies; there is no break, so when periods overlap the last covering one
            // wins.
            if (perPeriodId == 0L) {
                Date perAttBeginDate = (Date) perAttPeriod.get("perAttBeginDate");
                Date perAttEndDate = (Date) perAttPeriod.get("perAttEndDate");
                if (!(perAttBeginDate.after(nowDate) || perAttEndDate.before(nowDate))) {
                    perPeriodIdStr = (String) perAttPeriod.get("id");
                }
            }
        }
        Map<String, Object> queryData = new HashMap<>();
        queryData.put("employeeId", employeeId);
        // The period id may be null here when nothing was selected or matched.
        queryData.put("perAttPeriodId", perPeriodIdStr);
        List<Map<String, Object>> periodSummaryList = this.myTimeServiceHelper.getPersonPeriodSummary(queryData);
        // If two rows share a sourceId, the first one is kept; the string keys line up with the
        // statistic ids declared in getDesignConfig.
        Map<String, Object> statsMaps = periodSummaryList.stream()
            .collect(Collectors.toMap(periodSummary -> String.valueOf(periodSummary.get("sourceId")),
                periodSummary -> periodSummary.get("stats"), (e1, e2) -> e1));
        CardDataSetResult cardDataSetResult = WTCService.getCardDataSetResult(cardDataSetReq, statsMaps);
        return CardDataSetApiResult.success(cardDataSetResult);
    }
}
