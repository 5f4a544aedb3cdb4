/*
 * Serves an HR workbench card data set with the current employee's attendance figures for one day.
 * getDesignConfig declares a "queryDate" date filter and no dimensions. It also adds one numeric
 * statistic per item that queryPersonDataGroup returns for query type "1", each keyed by the
 * item's id as a string. getData resolves the employee and the day to query, fetches
 * getPersonDateDetail, and keys each row's stats by its sourceId string before handing them to
 * WTCService.getCardDataSetResult.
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

/**
 * 我的时间每日概览数据集
 */
public class MyTimeDailyService extends AbstractHrDsDataService {

    private static final Log LOG = LogFactory.getLog(MyTimeDailyService.class);

    /**
     * Shared instance returned by getInstance; it is created once when the class loads.
     */
    private static final MyTimeDailyService REPO = new MyTimeDailyService();

    private final WTCService wtcService = new WTCService();

    public MyTimeDailyService() {
    }

    public static MyTimeDailyService getInstance() {
        return REPO;
    }

    @Override
    public CardDataSetApiResult getDesignConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        CardDataSetConfig hrCardDataSetConfig = new CardDataSetConfig();
        // 查询过滤行
        CardDataSetFilterParam queryDateParam =
            new CardDataSetFilterParam("queryDate", ResManager.getLocaleString("日期", "MyTimeDailyServiceImpl_1", "hrmp-hrobs-business"),
                WbFieldTypeServiceHelper.queryFilterParamByNumber("date"));
        List<CardDataSetFilterParam> cardDataSetFilterParamList = new ArrayList<>();
        cardDataSetFilterParamList.add(queryDateParam);
        hrCardDataSetConfig.setFilterParamList(cardDataSetFilterParamList);
        // 维度列
        List<CardDataSetDimension> cardDataSetDimensionList = new ArrayList<>();
        // An empty dimension list is set on purpose, so the card only has the filter and the
        // statistic columns.
        hrCardDataSetConfig.setDimensionList(cardDataSetDimensionList);
        // 查询统计列名称
        Map<String, Object> paramsMap = new HashMap<>(2);
        // The period data set sends "2" for this parameter; this one sends "1" to obtain its own
        // statistic items.
        paramsMap.put("queryType", "1");
        List<DynamicObject> dailyDys = this.wtcService.queryPersonDataGroup(paramsMap);
        List<CardDataSetStatistic> cardDataSetStatisticList = dailyDys.stream().map((dailyDy) -> {
            // Builds labels such as "Overtime（Hours）" from the item name and
            // WTCService.getUnitDesc of its unit code, using full-width parentheses from the
            // template.
            String nameDesc = ResManager.loadKDString("%1$s（%2$s）", "MyTimeDailyServiceImpl_2",
                "hrmp-hrobs-business",
                new Object[]{dailyDy.getString("name"), WTCService.getUnitDesc(dailyDy.getString("unit"))});
            // The statistic key is the item id as a string, for example 42 becomes "42"; getData
            // keys its values by the string form of sourceId.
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
            LOG.info("无有效的人员档案");
            return CardDataSetApiResult.success(new CardDataSetResult(cardDataSetReq));
        }
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("employeeId", employeeId);
        Map<String, QFilter> filterMap = cardDataSetReq.getFilter();
        Date queryDate = null;
        if (filterMap != null) {
            QFilter queryDateFilter = filterMap.get("queryDate");
            if (queryDateFilter != null) {
                Object filterValue = queryDateFilter.getValue();
                // A filter value that is not a Date is ignored, so the query falls back to today.
                if (filterValue instanceof Date) {
                    queryDate = (Date) filterValue;
                }
            }
        }
        if (queryDate == null) {
            // Today at midnight is taken in the system time zone, not the JVM default, so the day
            // boundary follows that zone.
            queryDate = WbDateTimeUtils.getStartOfDay(new Date());
        }
        paramMap.put("queryDate", queryDate);
        List<Map<String, Object>> dateDetail = this.wtcService.getPersonDateDetail(paramMap);
        // If two rows share a sourceId, the first one is kept; a null sourceId becomes the key
        // "null".
        Map<String, Object> periodElementDataMap = dateDetail.stream()
            .collect(Collectors.toMap(data -> String.valueOf(data.get("sourceId")), data -> data.get("stats"), (d1, d2) -> d1));
        CardDataSetResult cardDataSetResult = WTCService.getCardDataSetResult(cardDataSetReq, periodElementDataMap);
        return CardDataSetApiResult.success(cardDataSetResult);
    }
}
