// Stand-in for the host platform: turns a stored card data set record into its configuration model.
package kd.hr.hbp.common.workbench.hr.carddataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDrill;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFilterParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetStatistic;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.WbFieldType;

public class HRCardDataSetConfigUtil {

    private static final String FIELD_TYPE_ENTITY = "hrobs_wbfieldtype";

    private HRCardDataSetConfigUtil() {
    }

    /**
     * Reads number, name, description, type (dstype number), report type and the group, statistic,
     * param and auth entries (fields named prefix + key/name/showname/fieldtype/...).
     */
    public static CardDataSetConfig dynTransModel(DynamicObject dyn) {
        if (dyn == null) {
            return null;
        }
        CardDataSetConfig config = new CardDataSetConfig();
        config.setNumber(str(dyn, "number"));
        config.setName(locale(dyn, "name"));
        config.setDescription(locale(dyn, "description"));
        Object dsType = has(dyn, "dstype") ? dyn.get("dstype") : null;
        if (dsType instanceof DynamicObject) {
            config.setDataSetType(((DynamicObject) dsType).getString("number"));
        } else if (dsType != null) {
            config.setDataSetType(String.valueOf(dsType));
        }
        config.setReportType(str(dyn, "reporttype"));
        Object maxPageSize = has(dyn, "maxpagesize") ? dyn.get("maxpagesize") : null;
        if (maxPageSize instanceof Number && ((Number) maxPageSize).intValue() > 0) {
            config.setMaxPageSize(((Number) maxPageSize).intValue());
        }

        List<CardDataSetDimension> dimensions = new ArrayList<>();
        for (DynamicObject row : rows(dyn, "groupentryentity")) {
            CardDataSetDimension dim = new CardDataSetDimension();
            dim.setGroupKey(str(row, "groupkey"));
            dim.setGroupName(locale(row, "groupname"));
            dim.setGroupShowName(locale(row, "groupshowname"));
            dim.setGroupFieldType(fieldType(row, "groupfieldtype"));
            dim.setGroupBDField(str(row, "groupbdfield"));
            dim.setGroupIsDrilling(bool(row, "groupisdrilling"));
            dim.setGroupIssort(bool(row, "groupissort"));
            String drillDic = str(row, "groupdrilldic_tag");
            dim.setGroupDrillDic(drillDic == null ? "" : drillDic);
            dim.setGroupDrillDicList(parseDrills(drillDic));
            dimensions.add(dim);
        }
        config.setDimensionList(dimensions);

        List<CardDataSetStatistic> statistics = new ArrayList<>();
        for (DynamicObject row : rows(dyn, "statisticentryentity")) {
            CardDataSetStatistic stat = new CardDataSetStatistic();
            stat.setStatisticKey(str(row, "statistickey"));
            stat.setStatisticName(locale(row, "statisticname"));
            stat.setStatisticShowName(locale(row, "statisticshowname"));
            stat.setStatisticFieldType(fieldType(row, "statisticfieldtype"));
            stat.setStatisticDependFieldKeys(str(row, "statisticdependfieldkeys"));
            stat.setStatisticDependFields(str(row, "statisticdependfields_tag"));
            stat.setStatisticIssort(bool(row, "statisticissort"));
            statistics.add(stat);
        }
        config.setStatisticList(statistics);

        List<CardDataSetFilterParam> params = new ArrayList<>();
        for (DynamicObject row : rows(dyn, "paramentryentity")) {
            CardDataSetFilterParam param = new CardDataSetFilterParam(str(row, "paramkey"), locale(row, "paramname"),
                    fieldType(row, "paramfieldtype"), str(row, "parambdfield"));
            LocaleString showName = locale(row, "paramshowname");
            if (showName != null) {
                param.setParamShowName(showName);
            }
            param.setParamMustSelect(bool(row, "parammustselect"));
            param.setParamReportMustSelect(bool(row, "paramreportmustselect"));
            String other = str(row, "paramother_tag");
            if (other != null && !other.trim().isEmpty() && !"null".equals(other.trim())) {
                param.setOther(new HashMap<>(JSON.parseObject(other)));
            }
            params.add(param);
        }
        config.setFilterParamList(params);

        List<Map<String, Object>> auths = new ArrayList<>();
        for (DynamicObject row : rows(dyn, "authentryentity")) {
            Map<String, Object> auth = new LinkedHashMap<>();
            auth.put("id", str(row, "authkey"));
            LocaleString authName = locale(row, "authname");
            auth.put("name", authName == null ? null : authName.getLocaleValue());
            auths.add(auth);
        }
        if (!auths.isEmpty()) {
            config.getOther().put("permissinConfig", auths);
        }
        return config;
    }

    private static List<CardDataSetDrill> parseDrills(String drillDic) {
        List<CardDataSetDrill> drills = new ArrayList<>();
        if (drillDic == null || drillDic.trim().isEmpty() || !drillDic.trim().startsWith("[")) {
            return drills;
        }
        for (Object item : JSON.parseArray(drillDic)) {
            if (!(item instanceof Map)) {
                continue;
            }
            Map<?, ?> map = (Map<?, ?>) item;
            CardDataSetDrill drill = new CardDataSetDrill();
            Object key = map.containsKey("drillKey") ? map.get("drillKey") : map.get("key");
            Object name = map.containsKey("drillName") ? map.get("drillName") : map.get("name");
            Object type = map.containsKey("drillType") ? map.get("drillType") : map.get("type");
            drill.setDrillKey(key == null ? null : String.valueOf(key));
            drill.setDrillName(name == null ? null : String.valueOf(name));
            drill.setDrillType(typeOf(type));
            drills.add(drill);
        }
        return drills;
    }

    private static WbFieldType typeOf(Object type) {
        if (type instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) type;
            Object id = map.get("id");
            if (id != null) {
                WbFieldType found = WbFieldType.dynTransfer(Store.find(FIELD_TYPE_ENTITY, id));
                if (found != null) {
                    return found;
                }
            }
            return JSON.parseObject(JSON.toJSONString(map), WbFieldType.class);
        }
        if (type == null) {
            return null;
        }
        String text = String.valueOf(type);
        for (DynamicObject row : Store.list(FIELD_TYPE_ENTITY)) {
            if (text.equals(row.getString("number")) || text.equals(String.valueOf(row.getPkValue()))) {
                return WbFieldType.dynTransfer(row);
            }
        }
        WbFieldType byNumber = new WbFieldType();
        byNumber.setNumber(text);
        return byNumber;
    }

    private static WbFieldType fieldType(DynamicObject row, String prop) {
        if (!has(row, prop)) {
            return null;
        }
        Object value = row.get(prop);
        if (value instanceof DynamicObject) {
            return WbFieldType.dynTransfer((DynamicObject) value);
        }
        if (value == null) {
            return null;
        }
        return WbFieldType.dynTransfer(Store.find(FIELD_TYPE_ENTITY, value));
    }

    private static List<DynamicObject> rows(DynamicObject dyn, String entry) {
        if (!has(dyn, entry)) {
            return new ArrayList<>();
        }
        DynamicObjectCollection coll = dyn.getDynamicObjectCollection(entry);
        return coll == null ? new ArrayList<>() : coll;
    }

    private static boolean has(DynamicObject dyn, String prop) {
        return dyn.containsProperty(prop);
    }

    private static String str(DynamicObject dyn, String prop) {
        if (!has(dyn, prop)) {
            return null;
        }
        Object value = dyn.get(prop);
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        return value == null ? null : String.valueOf(value);
    }

    private static boolean bool(DynamicObject dyn, String prop) {
        return has(dyn, prop) && Values.toBool(dyn.get(prop));
    }

    private static LocaleString locale(DynamicObject dyn, String prop) {
        if (!has(dyn, prop)) {
            return null;
        }
        Object value = dyn.get(prop);
        if (value instanceof LocaleString) {
            return (LocaleString) value;
        }
        return value == null ? null : new LocaleString(String.valueOf(value));
    }
}
