// Stand-in for the host platform: a global filter of a page.
package kd.hr.hbp.common.workbench.engine.view.schema;

import com.alibaba.fastjson.JSONArray;

public class GlobalFilterConfigBO {
    private String id;
    private String dataType;
    private Boolean show;
    private JSONArray dataObjectValue;
    private Object prepareDateItemsDefault;
    private Object dateSelected;
    private Object dateItemsDefault;
    private Boolean includeSub;
    private Boolean showIncludeSub;
    private String dataMethods;
    private String showMethods;
    private String dataDefaultType;

    public GlobalFilterConfigBO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public JSONArray getDataObjectValue() {
        return dataObjectValue;
    }

    public void setDataObjectValue(JSONArray dataObjectValue) {
        this.dataObjectValue = dataObjectValue;
    }

    public Object getPrepareDateItemsDefault() {
        return prepareDateItemsDefault;
    }

    public void setPrepareDateItemsDefault(Object prepareDateItemsDefault) {
        this.prepareDateItemsDefault = prepareDateItemsDefault;
    }

    public Object getDateSelected() {
        return dateSelected;
    }

    public void setDateSelected(Object dateSelected) {
        this.dateSelected = dateSelected;
    }

    public Object getDateItemsDefault() {
        return dateItemsDefault;
    }

    public void setDateItemsDefault(Object dateItemsDefault) {
        this.dateItemsDefault = dateItemsDefault;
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
}
