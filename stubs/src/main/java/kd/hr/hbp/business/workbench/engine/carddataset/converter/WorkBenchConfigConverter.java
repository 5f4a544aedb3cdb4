// Stand-in for the host platform: turns a report's workbench configuration into a card data set configuration.
package kd.hr.hbp.business.workbench.engine.carddataset.converter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.Values;
import kd.hr.hbp.business.workbench.engine.carddataset.helper.WbFieldTypeServiceHelper;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFilterParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetStatistic;
import kd.hr.hbp.common.workbench.model.WorkBenchConfigInfo;

public class WorkBenchConfigConverter {

    /**
     * Each report field is a map: "key", "name", "fieldType" (field type number), and where it
     * applies "entity" (base data entity), "drill" (dimension can be drilled), "dependFields"
     * (statistic: field key to kind) and "mustSelect" (parameter the report requires).
     */
    public static CardDataSetConfig convert(WorkBenchConfigInfo info) {
        if (info == null) {
            return null;
        }
        CardDataSetConfig config = new CardDataSetConfig();
        config.setName(text(info.getName()));
        config.setDescription(text(info.getDescription()));
        config.setReportType(info.getReportType());

        List<CardDataSetDimension> dimensions = new ArrayList<>();
        for (Map<String, Object> field : nonNull(info.getDimensions())) {
            CardDataSetDimension dimension = new CardDataSetDimension();
            dimension.setGroupKey(str(field.get("key")));
            dimension.setGroupName(text(str(field.get("name"))));
            dimension.setGroupShowName(dimension.getGroupName());
            String type = str(field.get("fieldType"));
            dimension.setGroupFieldType(type == null ? null : WbFieldTypeServiceHelper.queryGroupByNumber(type));
            dimension.setGroupBDField(str(field.get("entity")));
            dimension.setGroupIsDrilling(Values.toBool(field.get("drill")));
            dimension.setGroupDrillDic(field.get("drillDic") == null ? "" : JSON.toJSONString(field.get("drillDic")));
            dimensions.add(dimension);
        }
        config.setDimensionList(dimensions);

        List<CardDataSetStatistic> statistics = new ArrayList<>();
        for (Map<String, Object> field : nonNull(info.getStatistics())) {
            CardDataSetStatistic statistic = new CardDataSetStatistic(str(field.get("key")),
                    text(str(field.get("name"))),
                    WbFieldTypeServiceHelper.queryStatisticByNumber(str(field.get("fieldType"))));
            Object depend = field.get("dependFields");
            if (depend instanceof Map && !((Map<?, ?>) depend).isEmpty()) {
                statistic.setStatisticDependFields(JSON.toJSONString(depend));
                List<String> keys = new ArrayList<>();
                for (Object k : ((Map<?, ?>) depend).keySet()) {
                    keys.add(String.valueOf(k));
                }
                statistic.setStatisticDependFieldKeys(String.join(",", keys));
            }
            statistics.add(statistic);
        }
        config.setStatisticList(statistics);

        List<CardDataSetFilterParam> params = new ArrayList<>();
        for (Map<String, Object> field : nonNull(info.getFilters())) {
            CardDataSetFilterParam param = new CardDataSetFilterParam(str(field.get("key")),
                    text(str(field.get("name"))),
                    WbFieldTypeServiceHelper.queryFilterParamByNumber(str(field.get("fieldType"))),
                    str(field.get("entity")));
            param.setParamReportMustSelect(Values.toBool(field.get("mustSelect")));
            params.add(param);
        }
        config.setFilterParamList(params);
        return config;
    }

    private static List<Map<String, Object>> nonNull(List<Map<String, Object>> list) {
        return list == null ? Collections.<Map<String, Object>>emptyList() : list;
    }

    private static String str(Object value) {
        return value == null ? null : value.toString();
    }

    private static LocaleString text(String value) {
        return value == null ? null : new LocaleString(value);
    }
}
