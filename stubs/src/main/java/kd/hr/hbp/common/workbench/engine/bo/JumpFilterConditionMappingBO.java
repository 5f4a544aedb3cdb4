// Stand-in for the host platform: a mapping from a source field to a target condition field.
package kd.hr.hbp.common.workbench.engine.bo;

public class JumpFilterConditionMappingBO {
    private String conditionType;
    private JumpFilterConditionFieldBO filterConditionField;
    private String filterConditionParamType;
    private String targetConditionFieldName;

    public JumpFilterConditionMappingBO() {
    }

    public String getConditionType() {
        return conditionType;
    }

    public void setConditionType(String conditionType) {
        this.conditionType = conditionType;
    }

    public JumpFilterConditionFieldBO getFilterConditionField() {
        return filterConditionField;
    }

    public void setFilterConditionField(JumpFilterConditionFieldBO filterConditionField) {
        this.filterConditionField = filterConditionField;
    }

    public String getFilterConditionParamType() {
        return filterConditionParamType;
    }

    public void setFilterConditionParamType(String filterConditionParamType) {
        this.filterConditionParamType = filterConditionParamType;
    }

    public String getTargetConditionFieldName() {
        return targetConditionFieldName;
    }

    public void setTargetConditionFieldName(String targetConditionFieldName) {
        this.targetConditionFieldName = targetConditionFieldName;
    }
}
