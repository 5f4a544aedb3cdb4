/*
 * Turns a workbench date parameter into a query filter map keyed by the parameter name, and into
 * report date filter info. convert branches on the show method and data method, and every exact or
 * dynamic path ends in createQFilterFromRange, which builds one inclusive range filter: name >=
 * start and name <= end. Exact paths parse the first selected string with WbDateTimeUtils and
 * widen it to the end of its day, month, quarter or year. Dynamic paths look up a
 * DynamicDateHandler by key and use its computed range. handleRptDateParam classifies a single
 * value by its text pattern, and otherwise reuses convert and reads the dates back out of the
 * built filter.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.converter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.model.report.RptDateQFilterInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.constants.enums.CompareTypeEnum;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.DynamicDateHandler;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.DynamicDateHandlerFactory;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;

import org.apache.commons.lang3.StringUtils;

public class DateParameterConverter {
    private static final Log LOG = LogFactory.getLog(DateParameterConverter.class);

    /**
     * These are matched with equals against the data method, show method and data default type, so
     * case must match exactly: "RangeDate" is not "rangeDate".
     */
    private static final String SINGLE_DATE = "singleDate";
    private static final String RANGE_DATE = "RangeDate";
    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String QUARTER = "quarter";
    private static final String RANGE = "range";
    private static final String QUICK = "quick";
    private static final String EXACT_DATE = "exactDate";
    private static final String DYNAMIC_DATE = "dynamicDate";

    /**
     * These are used only by handleRptDateParam. String.matches must cover the whole string, so
     * "2024-05-01" fails MONTH_PATTERN and reaches DATE_PATTERN. Parts may be split by '-' or '/',
     * as in "2024/05".
     */
    private static final String YEAR_PATTERN = "\\d{4}";
    private static final String MONTH_PATTERN = "\\d{4}[-/]\\d{2}";
    private static final String DATE_PATTERN = "\\d{4}[-/]\\d{2}[-/]\\d{2}";
    private static final String QUARTER_PATTERN = "\\d{4}(-|/)Q[1-4]";
    private static final String QUARTER_PATTERN_NO_SEPARATOR = "\\d{4}Q[1-4]";

    /**
     * Any failure is logged and becomes an empty map, including a ClassCastException when a
     * selected value is not a String, so callers see the same result for no input and bad input.
     * The result is either the immutable empty map or a one-entry map keyed by getParamName().
     */
    public Map<String, QFilter> convert(BizWbInstructContext context, DataConfigParamsVO paramsBO) {
        try {
            String dataMethods = paramsBO.getDataMethods();
            String showMethods = paramsBO.getShowMethods();
            List<Object> selectedValues = paramsBO.getSelectedValue();

            // Quick mode is tested before the empty check because it reads its kind from
            // getDateValue() and does its own empty check.
            if (QUICK.equals(showMethods)) {
                return handleQuickDateFilter(paramsBO);
            } else if (CollectionUtils.isEmpty(selectedValues)) {
                return Collections.emptyMap();
            }

            // Data methods other than singleDate and RangeDate fall back to an exact one-day
            // filter on the first value.
            if (SINGLE_DATE.equals(dataMethods)) {
                return handleSingleDate(paramsBO, selectedValues, paramsBO.getDataDefaultType());
            } else if (RANGE_DATE.equals(dataMethods)) {
                return handleRangeDate(paramsBO, selectedValues, showMethods, paramsBO.getDataDefaultType());
            } else {
                return handleDefaultSingleDate(paramsBO, selectedValues);
            }
        } catch (Exception e) {
            LOG.error("DateParameterConverter.convert fail:", e);
            return Collections.emptyMap();
        }
    }

    private Map<String, QFilter> handleSingleDate(DataConfigParamsVO paramsBO, List<Object> selectedValues, String dataDefaultType) {
        String selectedValue = (String) selectedValues.get(0);
        if (DYNAMIC_DATE.equals(dataDefaultType)) {
            return handleDynamicDate(paramsBO, selectedValue);
        } else {
            return handleExactSingleDate(paramsBO, selectedValue);
        }
    }

    private Map<String, QFilter> handleDefaultSingleDate(DataConfigParamsVO paramsBO, List<Object> selectedValues) {
        String selectedValue = (String) selectedValues.get(0);
        return handleExactSingleDate(paramsBO, selectedValue);
    }

    /**
     * A parsed day gives name >= that day and name <= getEndOfDay of it. Text that
     * parseDateFlexible cannot read gives an empty map.
     */
    private Map<String, QFilter> handleExactSingleDate(DataConfigParamsVO paramsBO, String selectedValue) {
        Date startDate = WbDateTimeUtils.parseDateFlexible(selectedValue);
        if (startDate != null) {
            Date endDate = WbDateTimeUtils.getEndOfDay(startDate);
            return createQFilterFromRange(paramsBO, startDate, endDate);
        }
        return Collections.emptyMap();
    }

    // 处理动态日期
    private Map<String, QFilter> handleDynamicDate(DataConfigParamsVO paramsBO, String dynamicDateType) {
        // An empty key gives no filter. This includes the null that getQuickDateHandlerType
        // returns for unlisted quick kinds.
        if (StringUtils.isEmpty(dynamicDateType)) {
            return Collections.emptyMap();
        }

        // An unknown key gives a null handler, and a range with either end null is rejected. Both
        // cases end in an empty map, never a half-open filter.
        DynamicDateHandler handler = DynamicDateHandlerFactory.getHandler(dynamicDateType);
        if (handler != null) {
            Tuple<Date, Date> dateRange = handler.calculateDateRange();
            if (isValidDateRange(dateRange)) {
                return createQFilterFromRange(paramsBO, dateRange.item1, dateRange.item2);
            }
        }

        return Collections.emptyMap();
    }

    // 处理范围日期
    private Map<String, QFilter> handleRangeDate(DataConfigParamsVO paramsBO, List<Object> selectedValues, String showMethods, String dataDefaultType) {
        // 检查是否支持日期范围（年、月、季度）
        if (dataDefaultType == null && isSupportedShowMethod(showMethods)) {
            // With no data default type, year, month and quarter skip the dynamic check and parse
            // the first value exactly.
            return handleExactRangeDate(paramsBO, selectedValues, showMethods);
        }
        // When a data default type is set, year, month and quarter still choose between dynamic
        // and exact by whether it equals dynamicDate. range reads up to two values, and any other
        // show method treats the first value as one exact day.
        switch (showMethods) {
            case YEAR:
                return handleYearRange(paramsBO, selectedValues, dataDefaultType);
            case MONTH:
                return handleMonthRange(paramsBO, selectedValues, dataDefaultType);
            case QUARTER:
                return handleQuarterRange(paramsBO, selectedValues, dataDefaultType);
            case RANGE:
                return handleDateRange(paramsBO, selectedValues);
            default:
                if (!selectedValues.isEmpty()) {
                    return handleExactSingleDate(paramsBO, (String) selectedValues.get(0));
                }
                return Collections.emptyMap();
        }
    }

    private boolean isSupportedShowMethod(String showMethods) {
        return YEAR.equals(showMethods) || MONTH.equals(showMethods) || QUARTER.equals(showMethods);
    }

    // 处理精确的范围日期
    private Map<String, QFilter> handleExactRangeDate(DataConfigParamsVO paramsBO, List<Object> selectedValues, String showMethods) {
        if (CollectionUtils.isEmpty(selectedValues)) {
            return Collections.emptyMap();
        }

        String selectedValue = (String) selectedValues.get(0);
        // showMethods is always year, month or quarter here, because the only caller checks
        // isSupportedShowMethod first.
        switch (showMethods) {
            case YEAR:
                return handleExactYearRange(paramsBO, selectedValue);
            case MONTH:
                return handleExactMonthRange(paramsBO, selectedValue);
            case QUARTER:
                return handleExactQuarterRange(paramsBO, selectedValue);
            default:
                return Collections.emptyMap();
        }
    }

    private Map<String, QFilter> handleYearRange(DataConfigParamsVO paramsBO, List<Object> selectedValues, String dataDefaultType) {
        if (CollectionUtils.isEmpty(selectedValues)) {
            return Collections.emptyMap();
        }

        String selectedValue = (String) selectedValues.get(0);
        // With dynamicDate the value is a handler key, not date text. Any other type, including a
        // non-null one, parses the value as a year.
        if (DYNAMIC_DATE.equals(dataDefaultType)) {
            return handleDynamicDate(paramsBO, selectedValue);
        } else {
            return handleExactYearRange(paramsBO, selectedValue);
        }
    }

    // 处理精确的年范围
    private Map<String, QFilter> handleExactYearRange(DataConfigParamsVO paramsBO, String selectedValue) {
        // The range runs from parseYear's result to getEndOfYear of it, with both ends inclusive.
        // Text that parseYear cannot read gives an empty map.
        Date startDate = WbDateTimeUtils.parseYear(selectedValue);
        if (startDate != null) {
            Date endDate = WbDateTimeUtils.getEndOfYear(startDate);
            return createQFilterFromRange(paramsBO, startDate, endDate);
        }
        return Collections.emptyMap();
    }

    private Map<String, QFilter> handleMonthRange(DataConfigParamsVO paramsBO, List<Object> selectedValues, String dataDefaultType) {
        if (CollectionUtils.isEmpty(selectedValues)) {
            return Collections.emptyMap();
        }

        String selectedValue = (String) selectedValues.get(0);
        if (DYNAMIC_DATE.equals(dataDefaultType)) {
            return handleDynamicDate(paramsBO, selectedValue);
        } else {
            return handleExactMonthRange(paramsBO, selectedValue);
        }
    }

    // 处理精确的月范围
    private Map<String, QFilter> handleExactMonthRange(DataConfigParamsVO paramsBO, String selectedValue) {
        // This works the same way as the year case, using parseMonth and getEndOfMonth.
        Date startDate = WbDateTimeUtils.parseMonth(selectedValue);
        if (startDate != null) {
            Date endDate = WbDateTimeUtils.getEndOfMonth(startDate);
            return createQFilterFromRange(paramsBO, startDate, endDate);
        }
        return Collections.emptyMap();
    }

    private Map<String, QFilter> handleQuarterRange(DataConfigParamsVO paramsBO, List<Object> selectedValues, String dataDefaultType) {
        if (CollectionUtils.isEmpty(selectedValues)) {
            return Collections.emptyMap();
        }

        String selectedValue = (String) selectedValues.get(0);
        if (DYNAMIC_DATE.equals(dataDefaultType)) {
            return handleDynamicDate(paramsBO, selectedValue);
        } else {
            return handleExactQuarterRange(paramsBO, selectedValue);
        }
    }

    // 处理精确的季度范围
    private Map<String, QFilter> handleExactQuarterRange(DataConfigParamsVO paramsBO, String selectedValue) {
        // This works the same way as the year case, using parseQuarter and getEndOfQuarter.
        Date startDate = WbDateTimeUtils.parseQuarter(selectedValue);
        if (startDate != null) {
            Date endDate = WbDateTimeUtils.getEndOfQuarter(startDate);
            return createQFilterFromRange(paramsBO, startDate, endDate);
        }
        return Collections.emptyMap();
    }

    // 处理日期范围
    private Map<String, QFilter> handleDateRange(DataConfigParamsVO paramsBO, List<Object> selectedValues) {
        // For example, ["2024-01-05", "2024-01-10"] gives name >= parsed 2024-01-05 and name <=
        // getEndOfDay(parsed 2024-01-10), so only the end is widened. Values past the second are
        // ignored. If either value fails to parse, no filter is built.
        if (selectedValues.size() >= 2) {
            Date startDate = WbDateTimeUtils.parseDateFlexible((String) selectedValues.get(0));
            Date endDate = WbDateTimeUtils.parseDateFlexible((String) selectedValues.get(1));

            if (startDate != null && endDate != null) {
                endDate = WbDateTimeUtils.getEndOfDay(endDate);
                return createQFilterFromRange(paramsBO, startDate, endDate);
            }
        } else if (selectedValues.size() == 1) {
            // A single value covers one day, the same as handleExactSingleDate.
            Date startDate = WbDateTimeUtils.parseDateFlexible((String) selectedValues.get(0));
            if (startDate != null) {
                Date endDate = WbDateTimeUtils.getEndOfDay(startDate);
                return createQFilterFromRange(paramsBO, startDate, endDate);
            }
        }
        return Collections.emptyMap();
    }

    // 处理快速日期筛选
    private Map<String, QFilter> handleQuickDateFilter(DataConfigParamsVO paramsBO) {
        // This returns empty when nothing is selected, even though the quick kind comes from
        // getDateValue() and not from the selected values.
        if (CollectionUtils.isEmpty(paramsBO.getSelectedValue())) {
            return Collections.emptyMap();
        }

        try {
            // A null enum from the lookup leads to an empty map. Exceptions are logged here and
            // never reach convert's handler.
            CompareTypeEnum compareTypeEnum = CompareTypeEnum.createCompareTypeEnum(paramsBO.getDateValue());
            if (compareTypeEnum != null) {
                // CUSTOMIZE treats the selected values as explicit dates through handleDateRange.
                // Every other kind maps to a dynamic handler key.
                if (compareTypeEnum == CompareTypeEnum.CUSTOMIZE) {
                    return handleCustomizeQuickDate(paramsBO);
                } else {
                    String quickDateType = getQuickDateHandlerType(compareTypeEnum);
                    return handleDynamicDate(paramsBO, quickDateType);
                }
            }
        } catch (Exception e) {
            LOG.error("DateParameterConverter.handleQuickDateFilter fail:", e);
        }

        return Collections.emptyMap();
    }

    private Map<String, QFilter> handleCustomizeQuickDate(DataConfigParamsVO paramsBO) {
        List<Object> selectedValues = paramsBO.getSelectedValue();
        if (CollectionUtils.isNotEmpty(selectedValues)) {
            return handleDateRange(paramsBO, selectedValues);
        }
        return Collections.emptyMap();
    }

    /**
     * Maps each supported quick kind to its DynamicDateHandlerFactory key. Any other kind returns
     * null, which handleDynamicDate turns into an empty map.
     */
    private String getQuickDateHandlerType(CompareTypeEnum compareTypeEnum) {
        switch (compareTypeEnum) {
            case TODAY:
                return "quick_today";
            case THIS_WEEK:
                return "quick_thisWeek";
            case THIS_MONTH:
                return "quick_thisMonth";
            case FUTURE_THREE_DAY:
                return "quick_future3Days";
            case FUTURE_SEVEN_DAY:
                return "quick_future7Days";
            case FUTURE_THIRTY_DAY:
                return "quick_future30Days";
            case FUTURE_FORTY_FIVE_DAY:
                return "quick_future45Days";
            default:
                return null;
        }
    }

    /**
     * Returns null, not an empty object, when the params are null or hold no non-empty value.
     * dateType stays "0" unless the value is a full date. "2024" gives year, "2024/05" gives
     * month, "2024-05-01" gives dateType "1" with no filter type, and "2024Q2" or "2024-Q2" gives
     * quarter.
     */
    public RptDateQFilterInfo handleRptDateParam(BizWbInstructContext context, DataConfigParamsVO paramsBO) {
        if (paramsBO == null) {
            return null;
        }

        List<Object> selectedValue = WorkbenchKit.filterEmptyValues(paramsBO.getSelectedValue());
        if (CollectionUtils.isEmpty(selectedValue)) {
            return null;
        }

        String paramName = paramsBO.getParamName();
        RptDateQFilterInfo dateQFilterInfo = new RptDateQFilterInfo();
        dateQFilterInfo.setDateKey(paramName);
        dateQFilterInfo.setDateType("0");

        if (selectedValue.size() == 1) {
            String dateStr = (String) selectedValue.get(0);
            dateQFilterInfo.setValue(dateStr);
            if (dateStr.matches(YEAR_PATTERN)) {
                dateQFilterInfo.setDateFilterType("year");
            } else if (dateStr.matches(MONTH_PATTERN)) {
                dateQFilterInfo.setDateFilterType("month");
            } else if (dateStr.matches(DATE_PATTERN)) {
                dateQFilterInfo.setDateType("1");
            } else if (dateStr.matches(QUARTER_PATTERN) || dateStr.matches(QUARTER_PATTERN_NO_SEPARATOR)) {
                dateQFilterInfo.setDateFilterType("quarter");
            } else {
                // Text that matches no pattern, such as a dynamic key, goes through convert into a
                // formatted scope. If convert builds no filter, the whole result is null.
                String dateScope = getDateScope(context, paramsBO);
                if (HRStringUtils.isEmpty(dateScope)) {
                    return null;
                }
                dateQFilterInfo.setValue(dateScope);
                dateQFilterInfo.setDateFilterType("timescope");
            }
        } else {
            // Two or more values are never classified by pattern. They always become a scope built
            // from the converted filter.
            String dateScope = getDateScope(context, paramsBO);
            if (HRStringUtils.isEmpty(dateScope)) {
                return null;
            }
            dateQFilterInfo.setValue(dateScope);
            dateQFilterInfo.setDateFilterType("timescope");
        }

        return dateQFilterInfo;
    }

    /**
     * Reads back the bounds that getQFilterMap stored. The outer filter's value is the start date
     * and its nested filters carry the end date added by and(), so values becomes [start, end]
     * before formatting. Because this calls the public convert, quick, dynamic and range handling
     * all apply here.
     */
    private String getDateScope(BizWbInstructContext context, DataConfigParamsVO paramsBO) {
        Map<String, QFilter> convert = convert(context, paramsBO);
        QFilter qFilter = convert.get(paramsBO.getParamName());
        if (qFilter != null) {
            List<Object> values = new ArrayList<>(2);
            Object value = qFilter.getValue();
            values.add(value);
            List<QFilter.QFilterNest> nests = qFilter.getNests(true);
            if (nests != null && !nests.isEmpty()) {
                nests.forEach(nest -> {
                    values.add(nest.getFilter().getValue());
                });
            }
            return WbDateTimeUtils.formatDateListToString(values);
        }
        return null;
    }

    private boolean isValidDateRange(Tuple<Date, Date> dateRange) {
        return dateRange != null && dateRange.item1 != null && dateRange.item2 != null;
    }

    /**
     * The map is sized for the single entry it ever holds, and unlike the empty maps returned
     * elsewhere it is mutable.
     */
    private Map<String, QFilter> createQFilterFromRange(DataConfigParamsVO paramsBO, Date startDate, Date endDate) {
        Map<String, QFilter> qFilterMap = new HashMap<>(1);
        getQFilterMap(paramsBO, startDate, endDate, qFilterMap);
        return qFilterMap;
    }

    private void getQFilterMap(DataConfigParamsVO paramsBO, Date startDate, Date endDate, Map<String, QFilter> qFilterMap) {
        // Every date path builds its filter here, not only months. Both bounds are inclusive, and
        // the parameter name serves as both the filter field and the map key.
        QFilter monthFilter = new QFilter(paramsBO.getParamName(), ">=", startDate);
        monthFilter.and(paramsBO.getParamName(), "<=", endDate);
        qFilterMap.put(paramsBO.getParamName(), monthFilter);
    }
}
