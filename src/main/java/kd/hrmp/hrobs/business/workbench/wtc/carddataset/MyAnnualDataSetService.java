/*
 * Serves an HR workbench card data set that shows the current employee's annual leave quota.
 * getDesignConfig declares two numeric statistics, a text unit statistic and a "year" date filter.
 * getData reads that filter through getDateRange and asks attService.queryAttFileData for an id
 * for that range. It then queries usable quota for the single fixed quota type and replaces the
 * quota's unit code with localized day or hour text before passing the map to
 * WTCService.getCardDataSetResult. One eagerly built instance is shared through getInstance, and
 * each instance holds its own WTCService.
 */
package kd.hrmp.hrobs.business.workbench.wtc.carddataset;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.workbench.hr.carddataset.AbstractHrDsDataService;
import kd.hr.hbp.business.workbench.hr.carddataset.builder.HRCardDataSetConfigBuilder;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hrmp.hrobs.business.domain.utils.HROBSDateUtils;
import kd.hrmp.hrobs.business.workbench.hr.service.HRPIService;
import kd.hrmp.hrobs.business.workbench.wtc.service.WTCService;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 年假数据集服务
 */
public class MyAnnualDataSetService extends AbstractHrDsDataService {

    private static final Log LOG = LogFactory.getLog(MyAnnualDataSetService.class);
    private static final String PARAM_ATT_FILE_BOID = "attFileBoId";
    private static final String PARAM_QT_TYPE_ID_LIST = "qtTypeIdList";
    private static final String PARAM_START_DATE = "startDate";
    private static final String PARAM_END_DATE = "endDate";
    private static final String PARAM_QUOTA_ID_LIST = "quotaIdList";
    /**
     * Built once at class load and returned by getInstance; the public constructor can still
     * create separate instances, each with its own WTCService.
     */
    private static MyAnnualDataSetService REPO = new MyAnnualDataSetService();
    private final WTCService attService = new WTCService();

    public MyAnnualDataSetService() {
    }

    public static MyAnnualDataSetService getInstance() {
        return REPO;
    }

    @Override
    public CardDataSetApiResult getDesignConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        // The "year" key here is the same filter key getDateRange reads, and "unit" is the key
        // getData overwrites with localized text.
        CardDataSetConfig cardDataSetConfig = HRCardDataSetConfigBuilder.init()
            .addNumberStatistic("usablevalue",ResManager.getLocaleString("可用时长", "MyAnnualDataSetServiceImpl_2", "hrmp-hrobs-business"))
            .addNumberStatistic("ownvalue", ResManager.getLocaleString("享有时长", "MyAnnualDataSetServiceImpl_3", "hrmp-hrobs-business"))
            .addStringStatistic("unit", ResManager.getLocaleString("单位", "MyAnnualDataSetServiceImpl_4", "hrmp-hrobs-business"))
            .addDateFilterParam("year", ResManager.getLocaleString("年", "MyAnnualDataSetServiceImpl_1", "hrmp-hrobs-business"))
            .build();
        return CardDataSetApiResult.success(cardDataSetConfig);
    }

    @Override
    public CardDataSetApiResult getData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        // 年假假期类型id
        long annualQuotaTypeId = 1666695290893207552L;
        // The same one-element list serves as the quota type filter for queryUsableQuota and as
        // the quota id list for queryQuotaType.
        List<Long> qtTypeIdList = Lists.newArrayList(annualQuotaTypeId);
        Long employeeId = HRPIService.getInstance().getCurrentEmployeeId();
        // With no current employee, or an id of 0, the result is built only from the request and
        // no attendance queries run.
        if (employeeId == null || employeeId == 0) {
            return CardDataSetApiResult.success(new CardDataSetResult(cardDataSetReq));
        }

        Tuple<Date, Date> dateRange = this.getDateRange(cardDataSetReq);
        Date startDate = dateRange.item1;
        Date endDate = dateRange.item2;

        // The returned id and the resolved range are passed together in paramMap, so the quota
        // query uses the same dates as the id lookup.
        long attFileBoId = attService.queryAttFileData(startDate, endDate, employeeId);
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put(PARAM_ATT_FILE_BOID, attFileBoId);
        paramMap.put(PARAM_QT_TYPE_ID_LIST, qtTypeIdList);
        paramMap.put(PARAM_START_DATE, startDate);
        paramMap.put(PARAM_END_DATE, endDate);
        // The result is keyed by quota type id and only the fixed annual entry is read; if it is
        // missing, quotaInfo stays null and null is passed to getCardDataSetResult.
        Map<Long, Map<String, Object>> detailList = attService.queryUsableQuota(paramMap);
        Map<String, Object> quotaInfo = detailList.get(annualQuotaTypeId);
        if (quotaInfo != null) {
            Map<String, Object> quotaParams = new HashMap<>(2);
            quotaParams.put(PARAM_QUOTA_ID_LIST, qtTypeIdList);
            List<Map<String, Object>> quotaInfos = attService.queryQuotaType(quotaParams);
            String unit = "";
            // If several rows match, the last one's unit wins; ObjectUtils.equals compares the
            // stored id with a boxed Long, so it only matches when the map holds a Long.
            for (Map<String, Object> info : quotaInfos) {
                if (ObjectUtils.equals(info.get("id"), annualQuotaTypeId)) {
                    unit = (String)info.get("unit");
                }
            }
            // Days is the default; only the exact code "H" switches to hours, so an empty or
            // unknown unit still shows days.
            String unitStr = ResManager.loadKDString("天", "MyAnnualDataSetServiceImpl_5", "hrmp-hrobs-business");
            if (StringUtils.equals(unit, "H")) {
                unitStr = ResManager.loadKDString("小时", "MyAnnualDataSetServiceImpl_6", "hrmp-hrobs-business");
            }
            // The unit code is replaced in the map returned by queryUsableQuota itself, and that
            // map is what reaches the card.
            quotaInfo.put("unit", unitStr);
        }
        CardDataSetResult cardDataSetResult = WTCService.getCardDataSetResult(cardDataSetReq, quotaInfo);
        return CardDataSetApiResult.success(cardDataSetResult);
    }

    /**
     * Resolves the start and end of the query window from the request's "year" filter, which may
     * carry a top-level comparison plus nested ones.
     */
    private  Tuple<Date, Date> getDateRange(CardDataSetReq cardDataSetReq) {
        Map<String, QFilter> filterMap = cardDataSetReq.getFilter();
        Date startDate = null;
        Date endDate = null;
        if (filterMap != null) {
            QFilter yearFilter = filterMap.get("year");
            if (yearFilter != null) {
                Object filterValue = yearFilter.getValue();
                String cp = yearFilter.getCP();
                if (filterValue instanceof Date) {
                    // An "=" comparison sets both ends, so a single equality filter gives a
                    // one-point range.
                    if (">=".equals(cp) || ">".equals(cp) || "=".equals(cp)) {
                        startDate = (Date) filterValue;
                    }
                    if ("<=".equals(cp) || "<".equals(cp) || "=".equals(cp)) {
                        endDate = (Date) filterValue;
                    }
                }
                // Nested filters are applied after the top-level value, so their dates overwrite
                // it; for "year >= A" with a nested "year < B", start becomes A and end becomes B.
                List<QFilter.QFilterNest> nests = yearFilter.getNests(true);
                for (QFilter.QFilterNest nest : nests) {
                    QFilter filter = nest.getFilter();
                    filterValue = filter.getValue();
                    cp = filter.getCP();
                    if (">=".equals(cp) || ">".equals(cp) || "=".equals(cp)) {
                        startDate = (Date) filterValue;
                    }
                    if ("<=".equals(cp) || "<".equals(cp) || "=".equals(cp)) {
                        endDate = (Date) filterValue;
                    }
                }
            }
        }
        // A one-sided filter collapses to a single point: only an end date gives start = end, and
        // only a start date gives end = start.
        if (startDate == null) {
            startDate = endDate;
        } else {
            if (endDate == null) {
                endDate = startDate;
            }
        }
        // With no usable year filter, both ends are still null here, and the range falls back to
        // the first through last day of the current year.
        if (startDate == null) {
            Date today = new Date();
            startDate = HROBSDateUtils.getBeginDayOfYear(today);
            endDate = HROBSDateUtils.getEndDayOfYear(today);
        }
        return new Tuple<>(startDate, endDate);
    }
}
