// Stand-in for the host platform: fluent builder of an HR card data set configuration.
package kd.hr.hbp.business.workbench.hr.carddataset.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hbp.business.workbench.engine.carddataset.helper.WbFieldTypeServiceHelper;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFilterParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetStatistic;

public class HRCardDataSetConfigBuilder {

    /** Picker entity of HR administrative organisations. */
    private static final String ADMINORG_ENTITY = "haos_adminorghrf7";

    private final List<CardDataSetDimension> dimensions = new ArrayList<>();
    private final List<CardDataSetStatistic> statistics = new ArrayList<>();
    private final List<CardDataSetFilterParam> params = new ArrayList<>();
    private final List<Map<String, Object>> auths = new ArrayList<>();

    private HRCardDataSetConfigBuilder() {
    }

    public static HRCardDataSetConfigBuilder init() {
        return new HRCardDataSetConfigBuilder();
    }

    public HRCardDataSetConfigBuilder addStringDimension(String key, LocaleString name) {
        return addDimension(key, name, "string", null);
    }

    public HRCardDataSetConfigBuilder addDateDimension(String key, LocaleString name) {
        return addDimension(key, name, "date", null);
    }

    public HRCardDataSetConfigBuilder addBasedataDimension(String key, LocaleString name, String entity) {
        return addDimension(key, name, "basedata", entity);
    }

    public HRCardDataSetConfigBuilder addNumberStatistic(String key, LocaleString name) {
        statistics.add(new CardDataSetStatistic(key, name, WbFieldTypeServiceHelper.queryStatisticByNumber("number")));
        return this;
    }

    public HRCardDataSetConfigBuilder addStringStatistic(String key, LocaleString name) {
        statistics.add(new CardDataSetStatistic(key, name, WbFieldTypeServiceHelper.queryStatisticByNumber("string")));
        return this;
    }

    public HRCardDataSetConfigBuilder addDateFilterParam(String key, LocaleString name) {
        params.add(new CardDataSetFilterParam(key, name, WbFieldTypeServiceHelper.queryFilterParamByNumber("date")));
        return this;
    }

    public HRCardDataSetConfigBuilder addBasedataFilterParam(String key, LocaleString name, String entity) {
        params.add(new CardDataSetFilterParam(key, name, WbFieldTypeServiceHelper.queryFilterParamByNumber("basedata"),
                entity));
        return this;
    }

    /** An admin-org parameter; includeSub says whether sub-organisations are included by default. */
    public HRCardDataSetConfigBuilder addAdminOrgFilterParam(String key, LocaleString name, boolean includeSub) {
        CardDataSetFilterParam param = new CardDataSetFilterParam(key, name,
                WbFieldTypeServiceHelper.queryFilterParamByNumber("adminorg"), ADMINORG_ENTITY);
        param.getOther().put("includeSub", includeSub);
        params.add(param);
        return this;
    }

    /** A permission item on admin orgs, kept under the config's other map as "permissinConfig". */
    public HRCardDataSetConfigBuilder addAdminOrgAuth(String key, LocaleString name) {
        Map<String, Object> auth = new HashMap<>(4);
        auth.put("id", key);
        auth.put("name", name);
        auth.put("dataPermissType", "adminorg");
        auths.add(auth);
        return this;
    }

    public CardDataSetConfig build() {
        CardDataSetConfig config = new CardDataSetConfig();
        config.setDimensionList(new ArrayList<>(dimensions));
        config.setStatisticList(new ArrayList<>(statistics));
        config.setFilterParamList(new ArrayList<>(params));
        if (!auths.isEmpty()) {
            config.getOther().put("permissinConfig", new ArrayList<>(auths));
        }
        return config;
    }

    private HRCardDataSetConfigBuilder addDimension(String key, LocaleString name, String typeNumber, String entity) {
        CardDataSetDimension dimension = new CardDataSetDimension();
        dimension.setGroupKey(key);
        dimension.setGroupName(name);
        dimension.setGroupShowName(name);
        dimension.setGroupFieldType(WbFieldTypeServiceHelper.queryGroupByNumber(typeNumber));
        dimension.setGroupBDField(entity);
        dimensions.add(dimension);
        return this;
    }
}
