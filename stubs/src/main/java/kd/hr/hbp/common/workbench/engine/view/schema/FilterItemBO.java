// Stand-in for the host platform: a filter item of a card.
package kd.hr.hbp.common.workbench.engine.view.schema;

import com.alibaba.fastjson.JSONArray;
import java.util.List;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;

public class FilterItemBO {
    private String paramName;
    private String dataType;
    private Boolean show;
    private Boolean multiSelect;
    private boolean bindedPageParam;
    private boolean globalFilter;
    private List<String> globalFilterField;
    private JSONArray dataObjectValue;
    private Object dateSelected;
    private Object prepareDateItemsDefault;
    private String dateType;
    private String dataMethods;
    private String showMethods;
    private String dataDefaultType;
    private JSONArray enumItems;
    private JSONArray numberItems;
    private String otherDataTypeValue;

    public FilterItemBO() {
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Boolean getShow() {
        return show;
    }

    public void setShow(Boolean show) {
        this.show = show;
    }

    public Boolean getMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(Boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isBindedPageParam() {
        return bindedPageParam;
    }

    public void setBindedPageParam(boolean bindedPageParam) {
        this.bindedPageParam = bindedPageParam;
    }

    public boolean isGlobalFilter() {
        return globalFilter;
    }

    public void setGlobalFilter(boolean globalFilter) {
        this.globalFilter = globalFilter;
    }

    public List<String> getGlobalFilterField() {
        return globalFilterField;
    }

    public void setGlobalFilterField(List<String> globalFilterField) {
        this.globalFilterField = globalFilterField;
    }

    public JSONArray getDataObjectValue() {
        return dataObjectValue;
    }

    public void setDataObjectValue(JSONArray dataObjectValue) {
        this.dataObjectValue = dataObjectValue;
    }

    public Object getDateSelected() {
        return dateSelected;
    }

    public void setDateSelected(Object dateSelected) {
        this.dateSelected = dateSelected;
    }

    public Object getPrepareDateItemsDefault() {
        return prepareDateItemsDefault;
    }

    public void setPrepareDateItemsDefault(Object prepareDateItemsDefault) {
        this.prepareDateItemsDefault = prepareDateItemsDefault;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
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

    public JSONArray getEnumItems() {
        return enumItems;
    }

    public void setEnumItems(JSONArray enumItems) {
        this.enumItems = enumItems;
    }

    public JSONArray getNumberItems() {
        return numberItems;
    }

    public void setNumberItems(JSONArray numberItems) {
        this.numberItems = numberItems;
    }

    public String getOtherDataTypeValue() {
        return otherDataTypeValue;
    }

    public void setOtherDataTypeValue(String otherDataTypeValue) {
        this.otherDataTypeValue = otherDataTypeValue;
    }

    public DataConfigParamsVO toDataConfigParamsVO() {
        DataConfigParamsVO vo = new DataConfigParamsVO();
        vo.setParamName(paramName);
        vo.setDataType(dataType);
        vo.setMultiSelect(multiSelect);
        vo.setDateType(dateType);
        vo.setDataMethods(dataMethods);
        vo.setShowMethods(showMethods);
        vo.setDataDefaultType(dataDefaultType);
        return vo;
    }
}
