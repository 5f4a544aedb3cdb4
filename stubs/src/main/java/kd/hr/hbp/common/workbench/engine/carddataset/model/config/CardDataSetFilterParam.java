// Stand-in for the host platform: a filter parameter of a data set.
package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

import java.util.HashMap;
import java.util.Map;
import kd.bos.dataentity.entity.LocaleString;

public class CardDataSetFilterParam {
    private String paramKey;
    private LocaleString paramName;
    private LocaleString paramShowName;
    private WbFieldType paramFieldType;
    private String paramBDField;
    private boolean paramMustSelect;
    private boolean paramReportMustSelect;
    private Map<String, Object> other = new HashMap<>(16);

    public CardDataSetFilterParam() {
    }

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public LocaleString getParamName() {
        return paramName;
    }

    public void setParamName(LocaleString paramName) {
        this.paramName = paramName;
    }

    public LocaleString getParamShowName() {
        return paramShowName;
    }

    public void setParamShowName(LocaleString paramShowName) {
        this.paramShowName = paramShowName;
    }

    public WbFieldType getParamFieldType() {
        return paramFieldType;
    }

    public void setParamFieldType(WbFieldType paramFieldType) {
        this.paramFieldType = paramFieldType;
    }

    public String getParamBDField() {
        return paramBDField;
    }

    public void setParamBDField(String paramBDField) {
        this.paramBDField = paramBDField;
    }

    public boolean isParamMustSelect() {
        return paramMustSelect;
    }

    public void setParamMustSelect(boolean paramMustSelect) {
        this.paramMustSelect = paramMustSelect;
    }

    public boolean isParamReportMustSelect() {
        return paramReportMustSelect;
    }

    public void setParamReportMustSelect(boolean paramReportMustSelect) {
        this.paramReportMustSelect = paramReportMustSelect;
    }

    public Map<String, Object> getOther() {
        return other;
    }

    public void setOther(Map<String, Object> other) {
        this.other = other;
    }

    public CardDataSetFilterParam(String paramKey, LocaleString paramName, WbFieldType paramFieldType) {
        this(paramKey, paramName, paramFieldType, null);
    }

    public CardDataSetFilterParam(String paramKey, LocaleString paramName, WbFieldType paramFieldType, String paramBDField) {
        this.paramKey = paramKey;
        this.paramName = paramName;
        this.paramShowName = paramName;
        this.paramFieldType = paramFieldType;
        this.paramBDField = paramBDField;
    }
}
