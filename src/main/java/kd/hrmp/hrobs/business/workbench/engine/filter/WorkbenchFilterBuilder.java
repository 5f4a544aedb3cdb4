/*
 * Turns workbench filter settings into ORM QFilter conditions. parseFilterCondition walks a list
 * of jump-condition mappings and converts each field's string values according to its data type
 * (date, number, base data, org, string, boolean). It sorts the resulting filters into where,
 * report-where and jump lists, plus report date infos, and returns them in one keyed map. The two
 * buildFilter overloads either put a single equality filter for a drilled dimension into a map the
 * caller supplies, or pass a DataConfigParamsVO to one of the shared type converters.
 * parseJumpCustomParamBOS flattens custom jump parameters into a name-to-value map.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.report.RptDateQFilterInfo;
import kd.hr.hbp.common.model.report.RptQFilterInfo;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.bo.JumpCustomParamBO;
import kd.hr.hbp.common.workbench.engine.bo.JumpFilterConditionFieldBO;
import kd.hr.hbp.common.workbench.engine.bo.JumpFilterConditionMappingBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDrillBO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hrmp.hrobs.business.workbench.engine.filter.converter.BaseDataParameterConverter;
import kd.hrmp.hrobs.business.workbench.engine.filter.converter.BooleanParameterConverter;
import kd.hrmp.hrobs.business.workbench.engine.filter.converter.DateParameterConverter;
import kd.hrmp.hrobs.business.workbench.engine.filter.converter.EnumParameterConverter;
import kd.hrmp.hrobs.business.workbench.engine.filter.converter.NumberParameterConverter;
import kd.hrmp.hrobs.business.workbench.engine.filter.converter.OrgParameterConverter;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser.DateRangeParserHelper;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;

import org.apache.commons.collections.MapUtils;

/**
 * Static-only helper; the only shared state is the logger and the converter instances below, which
 * every call reuses.
 */
public class WorkbenchFilterBuilder {

    private static final Log LOG = LogFactory.getLog(WorkbenchFilterBuilder.class);
    // 转换器实例
    private static final DateParameterConverter DATE_CONVERTER = new DateParameterConverter();
    private static final BaseDataParameterConverter BASE_DATA_CONVERTER = new BaseDataParameterConverter();
    private static final OrgParameterConverter ORG_CONVERTER = new OrgParameterConverter();
    private static final EnumParameterConverter ENUM_CONVERTER = new EnumParameterConverter();
    private static final BooleanParameterConverter BOOLEAN_CONVERTER = new BooleanParameterConverter();
    private static final NumberParameterConverter NUMBER_CONVERTER = new NumberParameterConverter();

    /**
     * Private so the class cannot be instantiated; every entry point is static.
     */
    private WorkbenchFilterBuilder() {
    }

    /**
     * Builds a map with up to three keys: "whereFilters" (a list of QFilter), "jumpQFilters" (a
     * list of QFilter) and, for HR reports, "rptQFilterInfo" (a JSON string). An entry for a
     * filter whose value list is empty is never put into the map, except "whereFilters" in report
     * mode.
     */
    public static Map<String, Object> parseFilterCondition(BizWbInstructContext context, boolean isHrReport,
                                                           List<JumpFilterConditionMappingBO> filterConditionMappingBOs) {
        // A null or empty mapping list returns an immutable empty map, so callers must not add to
        // the result.
        if (filterConditionMappingBOs == null || filterConditionMappingBOs.isEmpty()) {
            return Collections.emptyMap();
        }
        // For HR reports, whereFilters holds the filters that are not data fields and ends up
        // serialized into rptQFilterInfo; reportWhereFilters holds the report's data-field
        // filters.
        List<QFilter> whereFilters = new ArrayList<>(10);
        List<QFilter> reportWhereFilters = new ArrayList<>(10);
        List<QFilter> jumpFilters = new ArrayList<>(10);
        List<RptDateQFilterInfo> dateQFilterValues = new ArrayList<>(10);
        for (JumpFilterConditionMappingBO conditionObj : filterConditionMappingBOs) {
            JumpFilterConditionFieldBO filterConditionField = conditionObj.getFilterConditionField();
            String conditionType = conditionObj.getConditionType();
            List<String> stringArray = new ArrayList<>(10);
            List<String> conditionFieldValues = filterConditionField.getValue();
            if (conditionFieldValues != null && !conditionFieldValues.isEmpty()) {
                // Drops blank entries and the literal text "null". For example, ["", "null", "5"]
                // becomes ["5"].
                stringArray = conditionFieldValues.stream().filter(str -> !HRStringUtils.isEmpty(str) && !"null".equals(str)).collect(Collectors.toList());
            }
            String dataType = filterConditionField.getDataType();
            String targetConditionFieldName = conditionObj.getTargetConditionFieldName();
            String filterConditionParamType = conditionObj.getFilterConditionParamType();
            // Only the parameter type "dataField" counts as a data field. In report mode this
            // decides between the report-where list and the serialized report filters.
            boolean isDataField = "dataField".equals(filterConditionParamType);
            QFilter qFilter = null;
            // A condition with no usable values produces no filter at all. This check comes after
            // the field lookups only because those lookups have no side effects.
            if (stringArray.isEmpty()) {
                continue;
            }
            if (("date").equals(dataType)) {
                // A date dimension reads only the first value as a range expression. It produces
                // an inclusive window: field >= start AND field <= end.
                if ("dimension".equals(conditionType)) {
                    String dimension = stringArray.get(0);
                    Tuple<Date, Date> dateRange = DateRangeParserHelper.getDateRangeFromString(dimension);
                    String newTargetConditionFieldName = getConditionFieldName(isHrReport, dataType,
                            targetConditionFieldName);
                    qFilter = new QFilter(newTargetConditionFieldName, ">=", dateRange.item1);
                    qFilter.and(newTargetConditionFieldName, "<=", dateRange.item2);
                } else {
                    targetConditionFieldName = getTargetConditionFieldName(isHrReport, dataType, conditionType,
                            targetConditionFieldName);
                    DataConfigParamsVO paramsVO = new DataConfigParamsVO();
                    String showMethods = filterConditionField.getShowMethods();
                    Object dateValue = filterConditionField.getDateValue();
                    // The quick date value is passed on only when the display method is "quick".
                    // For other methods the converter works from the selected values alone.
                    if ("quick".equals(showMethods)) {
                        paramsVO.setDateValue(String.valueOf(dateValue));
                    }
                    String dataMethods = filterConditionField.getDataMethods();
                    String dataDefaultType = filterConditionField.getDataDefaultType();
                    paramsVO.setShowMethods(showMethods);
                    paramsVO.setDataMethods(dataMethods);
                    ArrayList<Object> objects = new ArrayList<>(10);
                    for (Object object : stringArray) {
                        if (object instanceof JSONArray) {
                            JSONArray newArray = (JSONArray) object;
                            objects.addAll(newArray);
                        } else if (object instanceof String) {
                            objects.add(object);
                        }
                    }
                    paramsVO.setSelectedValue(objects);
                    paramsVO.setDataDefaultType(dataDefaultType);
                    paramsVO.setParamName(targetConditionFieldName);
                    // A report date that is not a data field becomes an RptDateQFilterInfo instead
                    // of a QFilter. qFilter stays null, so none of the QFilter lists below
                    // receives it.
                    if (isHrReport && !isDataField) {
                        RptDateQFilterInfo rptDateQFilterInfo = new DateParameterConverter().handleRptDateParam(context, paramsVO);
                        if (null != rptDateQFilterInfo) {
                            dateQFilterValues.add(rptDateQFilterInfo);
                        }
                    } else {
                        Map<String, QFilter> dateConvert = new DateParameterConverter().convert(context, paramsVO);
                        // The converter's result map is read with the param name set above. If the
                        // converter uses a different key, the result is null and the condition is
                        // silently skipped.
                        qFilter = dateConvert.get(targetConditionFieldName);
                    }
                }
            } else if (("number").equals(dataType)) {
                // The field name is normalized first because the converter keys its output by the
                // param name set just below.
                targetConditionFieldName = getTargetConditionFieldName(isHrReport, dataType, conditionType,
                        targetConditionFieldName);
                DataConfigParamsVO paramsVO = new DataConfigParamsVO();
                // Number values are read from the unfiltered list and each one is parsed as JSON.
                // This lets a single value carry a structure (for example a range object) instead
                // of a plain scalar.
                List<Object> selectedValues = conditionFieldValues.stream().filter(str -> !HRStringUtils.isEmpty(str)).map(JSON::parse).collect(Collectors.toList());
                paramsVO.setSelectedValue(selectedValues);
                paramsVO.setParamName(targetConditionFieldName);
                Map<String, QFilter> numberConvert = new NumberParameterConverter().convert(context, paramsVO);
                qFilter = numberConvert.get(targetConditionFieldName);
            } else {
                targetConditionFieldName = getTargetConditionFieldName(isHrReport, dataType, conditionType,
                        targetConditionFieldName);
                // The value type follows the data type. Org, basedata and adminorg ids become
                // Long, and a non-numeric id throws NumberFormatException. A boolean becomes "1"
                // only for exactly "true", and "0" otherwise. Anything else stays a String.
                List<Object> result = stringArray.stream().filter(Objects::nonNull).map(strValue -> {
                    switch (dataType) {
                        case "org":
                        case "basedata":
                        case "adminorg":
                            return Long.parseLong(strValue);
                        case "string":
                            return strValue;
                        case "boolean":
                            return HRStringUtils.equals("true", strValue) ? "1" : "0";
                        default:
                            return strValue;
                    }
                }).collect(Collectors.toList());

                boolean includeSub = filterConditionField.isIncludeSub();
                // 包含下级的行政组织条件不在此处生成过滤
                if ("adminorg".equals(dataType) && includeSub) {
                    continue;
                }

                // A single value gives field = v; several values give field in (v1, v2, …). For
                // example, ["7"] as basedata gives field = 7L.
                if (result.size() == 1) {
                    qFilter = new QFilter(targetConditionFieldName, "=", result.get(0));
                } else {
                    qFilter = new QFilter(targetConditionFieldName, "in", result);
                }
            }

            if (qFilter != null) {
                // Only the condition types "filter", "drillFilter" and "dimension" are collected.
                // A filter built under any other condition type is dropped.
                if ("filter".equals(conditionType) || "drillFilter".equals(conditionType)) {
                    if (isDataField && isHrReport) {
                        reportWhereFilters.add(qFilter);
                    } else {
                        whereFilters.add(qFilter);
                    }
                } else if ("dimension".equals(conditionType)) {
                    jumpFilters.add(qFilter);
                }
            }

        }
        // Filters are stored as serialized strings so that the report info can travel as JSON.
        RptQFilterInfo rptQFilterInfo = new RptQFilterInfo();
        rptQFilterInfo.setWhereQFilters(whereFilters.stream().map(QFilter::toSerializedString).collect(Collectors.toList()));
        rptQFilterInfo.setDateQFilterValues(dateQFilterValues);
        Map<String, Object> classifyFilterMap = new HashMap<>(2);
        if (LOG.isInfoEnabled()) {
            LOG.info("WorkbenchFilterBuilder.parseFilterCondition whereFilters:{}, jumpFilters:{}, dateQFilterValues:{}, reportWhereFilters:{}", whereFilters, jumpFilters, dateQFilterValues, reportWhereFilters);
        }
        // The key is left out when the list is empty, so callers can tell "no filters" apart from
        // an empty list.
        if (!whereFilters.isEmpty()) {
            classifyFilterMap.put("whereFilters", whereFilters);
        }
        if (!jumpFilters.isEmpty()) {
            classifyFilterMap.put("jumpQFilters", jumpFilters);
        }
        // In report mode the "whereFilters" entry is always overwritten with reportWhereFilters,
        // even when that list is empty. The non-data-field filters reach the caller only through
        // the serialized rptQFilterInfo.
        if (isHrReport) {
            classifyFilterMap.put("rptQFilterInfo", SerializationUtils.toJsonString(rptQFilterInfo));
            classifyFilterMap.put("whereFilters", reportWhereFilters);
        }
        return classifyFilterMap;
    }

    /**
     * A null or empty name is returned unchanged. Dimensions get the report field mapping. A
     * drillFilter name is cut at the first 'δ', so "emp.orgδ2" becomes "emp.org".
     */
    private static String getTargetConditionFieldName(boolean isHrReport, String dataType, String conditionType, String targetConditionFieldName) {
        if (null != targetConditionFieldName && !targetConditionFieldName.isEmpty()) {
            if ("dimension".equals(conditionType)) {
                targetConditionFieldName = getConditionFieldName(isHrReport, dataType, targetConditionFieldName);
            }
            if ("drillFilter".equals(conditionType) && targetConditionFieldName.contains("δ")) {
                targetConditionFieldName = targetConditionFieldName.substring(0, targetConditionFieldName.indexOf("δ"));
            }
        }
        return targetConditionFieldName;
    }

    /**
     * The field name is remapped only for HR reports and only for the basedata, org and adminorg
     * types. Every other combination keeps the name unchanged.
     */
    private static String getConditionFieldName(boolean isHrReport, String dataType, String targetConditionFieldName) {
        String newTargetConditionFieldName = targetConditionFieldName;
        if (isHrReport && ("basedata".equals(dataType) || "org".equals(dataType) || "adminorg".equals(dataType)) && targetConditionFieldName != null) {
            newTargetConditionFieldName = WorkbenchKit.getHrReportFieldName(targetConditionFieldName);
        }
        return newTargetConditionFieldName;
    }

    /**
     * Drops null entries and entries with an empty name or value. When names repeat, the first
     * value wins. A null or empty input returns an immutable empty map.
     */
    public static Map<String, Object> parseJumpCustomParamBOS(List<JumpCustomParamBO> jumpCustomParamBOS) {

        if (jumpCustomParamBOS != null && !jumpCustomParamBOS.isEmpty()) {
            return jumpCustomParamBOS.stream().filter(Objects::nonNull).filter(bo -> HRStringUtils.isNotEmpty(bo.getJumpParamName()) && HRStringUtils.isNotEmpty(bo.getJumpParamValue())).collect(Collectors.toMap(JumpCustomParamBO::getJumpParamName, JumpCustomParamBO::getJumpParamValue, (existing, replacement) -> existing));
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * Adds at most one equality filter for the drilled dimension to matchQFilter, keyed by the
     * trimmed dimension key. Nothing is added when the key is empty or the value lacks the
     * expected entry. A null data type makes the string switch throw NullPointerException.
     */
    public static void buildFilter(Map<String, QFilter> matchQFilter, BizWbInstructContext context, CardDataSetDrillBO drillBO) {
        String dataType = drillBO.getDimension().getDataType();
        String dimensionKey = drillBO.getDimension().getKey();

        if (StringUtils.isEmpty(dimensionKey)) {
            return;
        }
        // Everything from the first 'δ' onward is removed before the key is used for the map key
        // and the filter field.
        if (dimensionKey.contains("δ")) {
            dimensionKey = dimensionKey.substring(0, dimensionKey.indexOf("δ"));
        }
        Map<String, Object> value = drillBO.getValue();

        switch (dataType) {
            case "basedata":
            case "org":
                // 这样只是为了拼接上.id
                String dimensionRealKey = dimensionKey.substring(0, dimensionKey.lastIndexOf(46)) + ".id";

                // The id is read through toString and parsed as a long, so both numeric and string
                // ids are accepted.
                if (value != null && value.containsKey("id")) {
                    matchQFilter.put(dimensionKey, new QFilter(dimensionRealKey, "=", Long.parseLong(value.get("id").toString())));
                }
                break;
            case "date":
                // A date drill compares for equality with the parsed "name" text. A parse failure
                // is logged and rethrown unchecked, which stops the caller.
                if (value != null && value.containsKey("name")) {
                    String dateStr = MapUtils.getString(value, "name");
                    try {
                        Date date = HRDateTimeUtils.parseDate(dateStr);
                        matchQFilter.put(dimensionKey, new QFilter(dimensionKey, "=", date));
                    } catch (ParseException e) {
                        LOG.error("WorkbenchFilterBuilder.buildFilter-date-trans-error：", e);
                        throw new RuntimeException(e);
                    }
                }
                break;
            default:
                // Other types compare the raw "name" value as is, with no conversion.
                if (value != null && value.containsKey("name")) {
                    matchQFilter.put(dimensionKey, new QFilter(dimensionKey, "=", value.get("name")));
                }
                break;
        }
    }

    /**
     * Only adds logging around handleData. The returned map is whatever the selected converter
     * produced.
     */
    public static Map<String, QFilter> buildFilter(BizWbInstructContext context, DataConfigParamsVO paramsBO) {

        String dataType = paramsBO.getDataType();
        // 选择策略构建器
        Map<String, QFilter> qFilterMap = handleData(dataType, paramsBO, context);
        if (LOG.isInfoEnabled()) {
            LOG.info("WorkbenchFilterBuilder.buildFilter-qFilterMap：{}", qFilterMap);
        }
        return qFilterMap;
    }

    /**
     * 根据类型分发数据处理
     *
     * @param dataType 数据类型
     * @param paramsBO
     * @param context
     * @return 返回处理后的map
     */
    private static Map<String, QFilter> handleData(String dataType, DataConfigParamsVO paramsBO, BizWbInstructContext context) {
        // A null data type yields an empty immutable map instead of failing in the switch.
        if (dataType == null) {
            return Collections.emptyMap();
        }
        // Each supported type has one shared converter. Any unlisted type, for example "string",
        // produces an empty map, so callers get no filter for it.
        switch (dataType) {
            case "date":
                return DATE_CONVERTER.convert(context, paramsBO);
            case "basedata":
                return BASE_DATA_CONVERTER.convert(context, paramsBO);
            case "org":
                return ORG_CONVERTER.convert(context, paramsBO);
            case "enum":
                return ENUM_CONVERTER.convert(context, paramsBO);
            case "boolean":
                return BOOLEAN_CONVERTER.convert(context, paramsBO);
            case "number":
                return NUMBER_CONVERTER.convert(context, paramsBO);
            default:
                return Collections.emptyMap();
        }
    }
}
