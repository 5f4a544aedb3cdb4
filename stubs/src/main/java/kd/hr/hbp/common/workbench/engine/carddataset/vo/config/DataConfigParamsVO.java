// Stand-in for the host platform: a filter parameter of a card as the designer and client see it.
package kd.hr.hbp.common.workbench.engine.carddataset.vo.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFilterParam;

public class DataConfigParamsVO {

    private String paramName;
    private Object title;
    private String dataType;
    private boolean mustSelect;
    private Boolean multiSelect;
    private Map<String, String> sourceRef;
    private Map<String, Object> other;
    private List<Object> selectedValue;
    private List<Map<String, String>> dataObjectValue;
    private String dataMethods;
    private String showMethods;
    private String dataDefaultType;
    private String dateType;
    private String dateValue;
    private Boolean includeSub;
    private Boolean showIncludeSub;
    private Object permissObject;

    /** One parameter view per data set filter parameter, in order. */
    public static List<DataConfigParamsVO> transfer(List<CardDataSetFilterParam> params) {
        List<DataConfigParamsVO> result = new ArrayList<>();
        if (params == null) {
            return result;
        }
        for (CardDataSetFilterParam param : params) {
            DataConfigParamsVO vo = new DataConfigParamsVO();
            vo.paramName = param.getParamKey();
            vo.title = param.getParamShowName() != null ? param.getParamShowName() : param.getParamName();
            vo.dataType = param.getParamFieldType() == null ? null : param.getParamFieldType().getNumber();
            vo.mustSelect = param.isParamMustSelect();
            vo.other = param.getOther() == null ? null : new HashMap<>(param.getOther());
            String bdField = param.getParamBDField();
            if (bdField != null && !bdField.isEmpty()) {
                vo.sourceRef = getSourceRefMap(bdField);
            }
            result.add(vo);
        }
        return result;
    }

    /** The F7 source of a parameter: the entity number as id and its display name as label. */
    public static Map<String, String> getSourceRefMap(String entityNumber) {
        Map<String, String> sourceRef = new HashMap<>(4);
        sourceRef.put("id", entityNumber);
        String label = entityNumber;
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        if (type != null && type.getDisplayName() != null) {
            label = type.getDisplayName().getLocaleValue();
        }
        sourceRef.put("label", label);
        return sourceRef;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public Object getTitle() {
        return title;
    }

    public void setTitle(Object title) {
        this.title = title;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public boolean isMustSelect() {
        return mustSelect;
    }

    public void setMustSelect(boolean mustSelect) {
        this.mustSelect = mustSelect;
    }

    public Boolean getMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(Boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public Map<String, String> getSourceRef() {
        return sourceRef;
    }

    public void setSourceRef(Map<String, String> sourceRef) {
        this.sourceRef = sourceRef;
    }

    public Map<String, Object> getOther() {
        return other;
    }

    public void setOther(Map<String, Object> other) {
        this.other = other;
    }

    public List<Object> getSelectedValue() {
        return selectedValue;
    }

    @SuppressWarnings("unchecked")
    public void setSelectedValue(List<?> selectedValue) {
        this.selectedValue = (List<Object>) selectedValue;
    }

    public List<Map<String, String>> getDataObjectValue() {
        return dataObjectValue;
    }

    public void setDataObjectValue(List<Map<String, String>> dataObjectValue) {
        this.dataObjectValue = dataObjectValue;
    }

    public String getDataMethods() {
        return dataMethods;
    }

    public void setDataMethods(String dataMethods) {
        this.dataMethods = dataMethods;
    }

    public String getShowMethods() {
        return showMethods;
    }

    public void setShowMethods(String showMethods) {
        this.showMethods = showMethods;
    }

    public String getDataDefaultType() {
        return dataDefaultType;
    }

    public void setDataDefaultType(String dataDefaultType) {
        this.dataDefaultType = dataDefaultType;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public String getDateValue() {
        return dateValue;
    }

    public void setDateValue(String dateValue) {
        this.dateValue = dateValue;
    }

    public Boolean getIncludeSub() {
        return includeSub;
    }

    public void setIncludeSub(Boolean includeSub) {
        this.includeSub = includeSub;
    }

    public Boolean getShowIncludeSub() {
        return showIncludeSub;
    }

    public void setShowIncludeSub(Boolean showIncludeSub) {
        this.showIncludeSub = showIncludeSub;
    }

    public Object getPermissObject() {
        return permissObject;
    }

    public void setPermissObject(Object permissObject) {
        this.permissObject = permissObject;
    }
}
