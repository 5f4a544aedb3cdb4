/*
 * Serves a workbench card dataset of entry and resignation head counts over the current month and
 * the eleven before it, read from the hpfs_personflow entity. getDesignConfig declares the month
 * dimension, the two count statistics and the adminorg filter and permission, and getData then
 * reads the request's dimension list to pick a path. With no dimension, getDataToCount runs one
 * filtered count per requested statistic and returns a single row. With any dimension,
 * getDateToMonth groups matching records by flowyear and flowmonth, and buildCardDataSetResult
 * lays those counts over the twelve month keys from lastTwelveMonths. Both paths share the
 * admin-org filter, the same date window and one StopWatch started in getData.
 */
package kd.hrmp.hrobs.business.workbench.hrcore.carddataset;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.workbench.hr.carddataset.AbstractHrDsDataService;
import kd.hr.hbp.business.workbench.hr.carddataset.builder.HRCardDataSetConfigBuilder;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetAdminOrgFilterBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;

/**
 * @description card dataset service: 近12个月月度入离职人数统计
 */
public class PersonEntryAndResignDataSetService extends AbstractHrDsDataService {

    private static final Log LOG = LogFactory.getLog(PersonEntryAndResignDataSetService.class);
    // 维度字段
    public static final String MONTH = "month";

    // 指标字段
    public static final String ENTEY_EMP_COUNT = "enteyEmpCount";
    /**
     * These keys and MONTH tie getDesignConfig to the data paths: requested keys are matched
     * against them with StringUtils.equals, and a requested key that matches none of them ends up
     * as a null cell rather than an error.
     */
    public static final String RESIGN_EMP_COUNT = "resignEmpCount";


    /**
     * Domain model instance create
     *
     * @return PersonEntryAndResignDataSetService 类实例
     */
    public static PersonEntryAndResignDataSetService getInstance() {
        // Returns the single instance built when InstanceHolder is first loaded; this class
        // declares no instance fields, so every caller sharing it sees no state left by another
        // request.
        return PersonEntryAndResignDataSetService.InstanceHolder.INSTANCE;
    }

    /**
     * 卡片数据集desiging 配置
     *
     * @param cardDataSetId
     * @param cardDataSetReq
     * @return kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult
     */
    @Override
    public CardDataSetApiResult getDesignConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        // The keys registered here must equal the constants the data paths read, and the adminorg
        // key must equal the one getOrgFilter looks up, or the chosen organisation never reaches
        // the queries.
        CardDataSetConfig cardDataSetConfig = HRCardDataSetConfigBuilder.init()
                .addDateDimension(MONTH, ResManager.getLocaleString("月份", "PersonEntryAndResignDataSetService_0", "hrmp-hrobs-business"))
                .addNumberStatistic(ENTEY_EMP_COUNT, ResManager.getLocaleString("入职人数", "PersonEntryAndResignDataSetService_2", "hrmp-hrobs-business"))
                .addNumberStatistic(RESIGN_EMP_COUNT, ResManager.getLocaleString("离职人数", "PersonEntryAndResignDataSetService_3", "hrmp-hrobs-business"))
                // 行政组织过滤参数及权限
                .addAdminOrgFilterParam("adminorg", ResManager.getLocaleString("行政组织", "PersonEntryAndResignDataSetService_1",
                        "hrmp-hrobs-business"), true)
                .addAdminOrgAuth("adminorg", ResManager.getLocaleString("行政组织", "PersonEntryAndResignDataSetService_1",
                        "hrmp-hrobs-business"))
                .build();
        return CardDataSetApiResult.success(cardDataSetConfig);
    }

    /**
     * 卡片数据集 数据获取
     *
     * @param cardDataSetId
     * @param cardDataSetReq
     * @return kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult
     */
    @Override
    public CardDataSetApiResult getData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        LOG.info("PersonEntryAndResignDataSetService#getData start... CardDataSetReq:{}",
                cardDataSetReq);
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        try {

            List<CardDataSetDimensionBO> dimensionKeyList = cardDataSetReq.getDimensionKeyList();

            // An empty dimension list yields one summed row. Any dimension, whatever its key,
            // takes the monthly path, where only a key equal to MONTH adds a cell.
            if (dimensionKeyList.isEmpty()) {
                return getDataToCount(cardDataSetReq, stopWatch);
            } else {
                return getDateToMonth(cardDataSetReq, stopWatch);
            }
        } catch (Exception exception) {
            // The exception is logged and rethrown unchanged, so the caller still sees the
            // failure, while the finally block logs the elapsed time on both success and failure.
            LOG.error(exception);
            throw exception;
        } finally {
            // Runs after the return value is computed, so the logged time covers the whole query
            // and result building.
            stopWatch.stop();
            LOG.info("PersonEntryAndResignDataSetService#getData end... use time:{} ms. ",
                    stopWatch.getTime());
        }
    }

    /**
     * 指标卡数据集 数据获取（无维度，汇总人数）
     *
     * @param cardDataSetReq
     * @return kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult
     */
    private CardDataSetApiResult getDataToCount(CardDataSetReq cardDataSetReq, StopWatch stopWatch) {

        // query statistics date set from person flow
        // 1. handle filter config
        QFilter orgFilter = getOrgFilter(cardDataSetReq);
        HRBaseServiceHelper personFlowServiceHelper = new HRBaseServiceHelper("hpfs_personflow");
        ZoneId zone = KDDateUtils.getSysTimeZone().toZoneId();
        // The window runs from the first day of the month eleven months back up to now. For a day
        // in May: minusYears(1) gives the same day a year earlier, plusMonths(1) moves it to June,
        // and withDayOfMonth(1) makes it 1 June, so June through May are twelve months, matching
        // the keys from lastTwelveMonths.
        QFilter dateFilter = new QFilter("flowtime", "<=", HRDateTimeUtils.getNowDate())
                .and(new QFilter("flowtime", ">=", LocalDate.now(zone)
                        .minusYears(1)
                        .plusMonths(1)
                        .withDayOfMonth(1)));
        // Rows with a flowyear of 0 or a flowmonth of a single space are excluded, so every
        // counted record carries both parts of a month.
        QFilter flowyearFilter =  new QFilter("flowyear", "!=", 0);
        QFilter flowmonthFilter = new QFilter("flowmonth", "!="," ");
        QFilter datastatusFilter = new QFilter("datastatus", "=", "1");


        // Holds only the statistics that were requested; any other key read back from it below
        // returns null.
        Map<String, Object> resultMap = new HashMap<>(10);

        List<CardDataSetStatisticBO> statisticsKeyList = cardDataSetReq.getStatisticsKeyList();
        // Each matching statistic runs its own query. A key listed twice runs its query twice, and
        // the second result overwrites the first in resultMap.
        for(CardDataSetStatisticBO statisticBO : statisticsKeyList){
            String key = statisticBO.getKey();
            if (StringUtils.equals(key,ENTEY_EMP_COUNT)){
                QFilter empInFilter =  new QFilter("flowtype", "=", "1");
                QFilter entryFilter = new QFilter("chgcategory.chgevent", "=", 1010L);
                QFilter[] empInCountFilters = new QFilter[]{orgFilter, empInFilter, entryFilter, dateFilter,
                        flowyearFilter, flowmonthFilter,datastatusFilter};
                int empEntryCount = queryEntryAndResignCount(personFlowServiceHelper, empInCountFilters);
                // Split time counts from the start in getData, so each logged figure is cumulative
                // rather than the time of this query alone.
                stopWatch.split();
                LOG.info(
                        "PersonEntryAndResignDataSetService#getData queryEntryAndResignCount empEntryCount end.  use time:{} ms. ",
                        stopWatch.getSplitTime());
                resultMap.put(ENTEY_EMP_COUNT, empEntryCount);
            }
            if (StringUtils.equals(key,RESIGN_EMP_COUNT)){
                QFilter empOutFilter =  new QFilter("flowtype", "=", "2");
                QFilter resignFilter = new QFilter("chgcategory.chgevent", "=", 1070L);
                QFilter[] empOutCountFilters = new QFilter[]{orgFilter, empOutFilter, resignFilter, dateFilter,
                        flowyearFilter, flowmonthFilter,datastatusFilter};
                int empResignCount = queryEntryAndResignCount(personFlowServiceHelper, empOutCountFilters);
                stopWatch.split();
                LOG.info(
                        "PersonEntryAndResignDataSetService#getData queryEntryAndResignCount empResignCount end.  use time:{} ms. ",
                        stopWatch.getSplitTime());
                resultMap.put(RESIGN_EMP_COUNT, empResignCount);
            }
        }


        // 封装结果 CardDataSetResult
        CardDataSetResult cardDataSetResult = new CardDataSetResult(cardDataSetReq);

        List<CardDataSetStatisticBO> statisticList = cardDataSetReq.getStatisticsKeyList();
        List<Object> dataBodyList = new ArrayList<>(10);
        for (CardDataSetStatisticBO statisticBO : statisticList) {
            String statisticKey = statisticBO.getKey();
            // Cells follow the order of the request's statistics list, one cell per entry, so the
            // row lines up with the header the request describes.
            dataBodyList.add(resultMap.get(statisticKey));
        }
        cardDataSetResult.addDataBody(dataBodyList);
        // The summed path always reports exactly one row.
        cardDataSetResult.setTotal(1);

        return CardDataSetApiResult.success(cardDataSetResult);
    }

    /**
     * 月度入离职人数统计
     *
     * @param cardDataSetReq
     * @param stopWatch
     * @return kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult
     */

    private CardDataSetApiResult getDateToMonth(CardDataSetReq cardDataSetReq, StopWatch stopWatch) {

        // query statistics date set from person flow
        // 1. handle filter config
        QFilter orgFilter = getOrgFilter(cardDataSetReq);
        HRBaseServiceHelper personFlowServiceHelper = new HRBaseServiceHelper("hpfs_personflow");
        ZoneId zone = KDDateUtils.getSysTimeZone().toZoneId();
        QFilter dateFilter = new QFilter("flowtime", "<=", HRDateTimeUtils.getNowDate())
                .and(new QFilter("flowtime", ">=", LocalDate.now(zone)
                        .minusYears(1)
                        .plusMonths(1)
                        .withDayOfMonth(1)));
        QFilter flowyearFilter = new QFilter("flowyear", "!=", 0);
        QFilter flowmonthFilter = new QFilter("flowmonth", "!="," ");
        QFilter datastatusFilter = new QFilter("datastatus", "=", "1");


        // Both maps start empty, so a statistic that was not requested still reads as 0 per month
        // in buildCardDataSetResult, through getOrDefault.
        Map<String,Integer> empEntryCountMap = new HashMap<>(10);
        Map<String,Integer> empResignCountMap = new HashMap<>(10);

        List<CardDataSetStatisticBO> statisticsKeyList = cardDataSetReq.getStatisticsKeyList();
        for(CardDataSetStatisticBO statisticBO : statisticsKeyList){
            String key = statisticBO.getKey();
            if (StringUtils.equals(key,ENTEY_EMP_COUNT)){
                QFilter empInFilter =  new QFilter("flowtype", "=", "1");
                QFilter entryFilter = new QFilter("chgcategory.chgevent", "=", 1010L);
                QFilter[] empInCountFilters = new QFilter[]{orgFilter, empInFilter,entryFilter, dateFilter, flowyearFilter, flowmonthFilter, datastatusFilter};
                // The map is replaced, not merged, so only the last matching entry for this key
                // decides the counts.
                empEntryCountMap = queryEntryAndResignMonthCount(personFlowServiceHelper,empInCountFilters);
                stopWatch.split();
                LOG.info(
                        "PersonEntryAndResignDataSetService#getData queryEntryAndResignCount empEntryCountMap end.  use time:{} ms. ",
                        stopWatch.getSplitTime());
            }
            if (StringUtils.equals(key,RESIGN_EMP_COUNT)){
                QFilter empOutFilter =  new QFilter("flowtype", "=", "2");
                QFilter resignFilter = new QFilter("chgcategory.chgevent", "=", 1070L);
                QFilter[] empOutCountFilters = new QFilter[]{orgFilter, empOutFilter, resignFilter, dateFilter, flowyearFilter, flowmonthFilter, datastatusFilter};
                empResignCountMap = queryEntryAndResignMonthCount(personFlowServiceHelper,empOutCountFilters);
                stopWatch.split();
                LOG.info(
                        "PersonEntryAndResignDataSetService#getData queryEntryAndResignCount empResignCountMap end.  use time:{} ms. ",
                        stopWatch.getSplitTime());
            }

        }
        // These twelve yyyy-MM strings decide which rows appear; grouped counts whose key is not
        // among them are never read.
        List<String> lastTwelveMonths = this.lastTwelveMonths();

        // 封装结果 CardDataSetResult
        return buildCardDataSetResult(cardDataSetReq, lastTwelveMonths, empEntryCountMap, empResignCountMap);

    }

    /**
     * builder card data set dimension statistic result
     *
     * @param cardDataSetReq
     * @param lastTwelveMonths
     * @param empEntryCountMap
     * @param empResignCountMap
     * @return kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult
     */
    private CardDataSetApiResult buildCardDataSetResult(CardDataSetReq cardDataSetReq,
                                                        List<String> lastTwelveMonths,
                                                        Map<String,Integer> empEntryCountMap,
                                                        Map<String,Integer> empResignCountMap){

        CardDataSetResult cardDataSetResult = new CardDataSetResult(cardDataSetReq);

        List<CardDataSetDimensionBO> dimensionList = cardDataSetReq.getDimensionKeyList();
        List<CardDataSetStatisticBO> statisticList = cardDataSetReq.getStatisticsKeyList();

        // Rows go oldest month first, and a month with no matching records gets 0 instead of being
        // dropped.
        for (String month : lastTwelveMonths) {
            int empEntryCount = empEntryCountMap.getOrDefault(month, 0);
            int empResignCount = empResignCountMap.getOrDefault(month, 0);
            Map<String, Object> resultMap = new HashMap<>(16);
            resultMap.put(MONTH, month);
            resultMap.put(ENTEY_EMP_COUNT, empEntryCount);
            resultMap.put(RESIGN_EMP_COUNT, empResignCount);

            List<Object> dataBodyList = new ArrayList<>(10);
            // Only a dimension whose key equals MONTH adds a cell; other dimension keys add none,
            // and the month cell comes before all statistic cells.
            for (CardDataSetDimensionBO cardDataSetDimensionBO : dimensionList) {
                String key = cardDataSetDimensionBO.getKey();
                if (StringUtils.equals(key,MONTH)){
                    dataBodyList.add(month);
                }
            }
            // Statistic cells follow the request order; a requested key other than the two
            // constants looks up nothing in resultMap and adds null.
            for (CardDataSetStatisticBO statisticBO : statisticList) {
                String statisticKey = statisticBO.getKey();
                dataBodyList.add(resultMap.get(statisticKey));
            }
            cardDataSetResult.addDataBody(dataBodyList);
        }
        // Total is the number of month keys, twelve, whatever the queries returned.
        cardDataSetResult.setTotal(lastTwelveMonths.size());

        return CardDataSetApiResult.success(cardDataSetResult);
    }

    /**
     * get org QFilter from CardDataSetReq
     *
     * @param cardDataSetReq
     * @return org QFilter
     */
    private QFilter getOrgFilter(CardDataSetReq cardDataSetReq){
        // Stays null when the request has no admin-org filter map, no adminorg entry or no
        // selected org, and that null is placed in the filter arrays as it is.
        QFilter orgFilter = null;
        Map<String, CardDataSetAdminOrgFilterBO> filter = cardDataSetReq.getAdminOrgFilterMap();
        if (filter != null && filter.get("adminorg") != null && !filter.get("adminorg").getAdminOrgIdList().isEmpty()) {
            orgFilter = new QFilter("adminorg", "in", filter.get("adminorg").getAdminOrgIdList());
        }
        return orgFilter;
    }

    /**
     * 统计近12个月 入职/离职人数
     *
     * @param personFlowServiceHelper
     * @param empInCountFilters
     * @return Integer
     */
    private Integer queryEntryAndResignCount(HRBaseServiceHelper personFlowServiceHelper, QFilter[] empInCountFilters) {
        int count = 0;
        // The sort on flowyear and flowmonth does not change the count; try-with-resources closes
        // the DataSet even when counting throws.
        try (DataSet empQueryDS = personFlowServiceHelper.queryDataSet("algo_hpfs_personflow",
                "id,flowyear,flowmonth", empInCountFilters, "flowyear asc,flowmonth asc")) {
            // Counts the id column of the filtered rows into a single total across the whole
            // twelve-month window.
            count = empQueryDS.count("id",true);
        }
        return count;
    }

    /**
     * 统计最近12个月 每月入职/离职人数
     *
     * @param personFlowServiceHelper
     * @param empInCountFilters
     * @return Map<String, Integer> key: yyyy-MM, value: 人数
     */
    private Map<String,Integer> queryEntryAndResignMonthCount(HRBaseServiceHelper personFlowServiceHelper,
                                                              QFilter[] empInCountFilters) {
        Map<String,Integer> empCountMap = new HashMap<>(16);
        try (DataSet empQueryDS = personFlowServiceHelper.queryDataSet("algo_hpfs_personflow",
                "id,flowyear,flowmonth", empInCountFilters, "flowyear asc,flowmonth asc")) {
            // Groups on both flowyear and flowmonth, so the same month number in two different
            // years stays in separate rows.
            GroupbyDataSet empGroupByDS = empQueryDS.groupBy(new String[] { "flowyear", "flowmonth" });
            empGroupByDS = empGroupByDS.count("count");
            try (DataSet empCountDS = empGroupByDS.finish()) {
                for (Row row : empCountDS) {
                    String year = row.getString("flowyear");
                    // flowmonth is zero-padded to two digits, so a year value Y with month 3
                    // becomes the key Y-03, the same yyyy-MM shape lastTwelveMonths produces; an
                    // unpadded key would never match and that month would show 0.
                    String month = String.format("%02d", row.getInteger("flowmonth"));
                    Integer count = row.getInteger("count");
                    // 格式化 yyyy-MM
                    empCountMap.put(year + "-" + month, count);
                }
            }
        }
        return empCountMap;
    }

    /**
     * Class loading of this nested holder creates INSTANCE once, on the first getInstance call,
     * with no explicit locking.
     */
    private static class InstanceHolder {
        private static final PersonEntryAndResignDataSetService INSTANCE = new PersonEntryAndResignDataSetService();
    }

    /**
     * get last twelve months
     *
     * @return List<String>
     */
    public static List<String> lastTwelveMonths() {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM");
        // Uses the system time zone, as the date filter does, and moves to the first of the
        // month, so subtracting months never lands on a day the target month lacks.
        LocalDate currentDate = LocalDate.now(KDDateUtils.getSysTimeZone().toZoneId()).withDayOfMonth(1);
        List<String> months = new ArrayList<>(20);
        // i counts down from 11 to 0, so the list starts eleven months back and ends with the
        // current month, twelve entries in ascending order.
        for (int i = 11; i >= 0; i--) {
            LocalDate month = currentDate.minusMonths(i);
            months.add(month.format(formatter));
        }
        return months;
    }

}
