// Stand-in for the host platform: the source field of a jump filter condition.
package kd.hr.hbp.common.workbench.engine.bo;

import java.util.List;

public class JumpFilterConditionFieldBO {
    private String name;
    private String dataType;
    private String dataDefaultType;
    private String dataMethods;
    private String showMethods;
    private Object dateItems;
    private Object dateValue;
    private List<String> value;
    private Object valueObject;
    private boolean customDateRange;
    private boolean includeSub;

    public JumpFilterConditionFieldBO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataDefaultType() {
        return dataDefaultType;
    }

    public void setDataDefaultType(String dataDefaultType) {
        this.dataDefaultType = dataDefaultType;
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

    public Object getDateItems() {
        return dateItems;
    }

    public void setDateItems(Object dateItems) {
        this.dateItems = dateItems;
    }

    public Object getDateValue() {
        return dateValue;
    }

    public void setDateValue(Object dateValue) {
        this.dateValue = dateValue;
    }

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }

    public Object getValueObject() {
        return valueObject;
    }

    public void setValueObject(Object valueObject) {
        this.valueObject = valueObject;
    }

    public boolean isCustomDateRange() {
        return customDateRange;
    }

    public void setCustomDateRange(boolean customDateRange) {
        this.customDateRange = customDateRange;
    }

    public boolean isIncludeSub() {
        return includeSub;
    }

    public void setIncludeSub(boolean includeSub) {
        this.includeSub = includeSub;
    }
}
