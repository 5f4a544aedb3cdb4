// Stand-in for the host platform: a dimension (group) of a data set.
package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

import java.util.List;
import kd.bos.dataentity.entity.LocaleString;

public class CardDataSetDimension {
    private String groupKey;
    private LocaleString groupName;
    private LocaleString groupShowName;
    private WbFieldType groupFieldType;
    private String groupBDField;
    private boolean groupIsDrilling;
    private String groupDrillDic;
    private List<CardDataSetDrill> groupDrillDicList;
    private boolean groupIssort;

    public CardDataSetDimension() {
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public LocaleString getGroupName() {
        return groupName;
    }

    public void setGroupName(LocaleString groupName) {
        this.groupName = groupName;
    }

    public LocaleString getGroupShowName() {
        return groupShowName;
    }

    public void setGroupShowName(LocaleString groupShowName) {
        this.groupShowName = groupShowName;
    }

    public WbFieldType getGroupFieldType() {
        return groupFieldType;
    }

    public void setGroupFieldType(WbFieldType groupFieldType) {
        this.groupFieldType = groupFieldType;
    }

    public String getGroupBDField() {
        return groupBDField;
    }

    public void setGroupBDField(String groupBDField) {
        this.groupBDField = groupBDField;
    }

    public boolean isGroupIsDrilling() {
        return groupIsDrilling;
    }

    public void setGroupIsDrilling(boolean groupIsDrilling) {
        this.groupIsDrilling = groupIsDrilling;
    }

    public String getGroupDrillDic() {
        return groupDrillDic;
    }

    public void setGroupDrillDic(String groupDrillDic) {
        this.groupDrillDic = groupDrillDic;
    }

    public List<CardDataSetDrill> getGroupDrillDicList() {
        return groupDrillDicList;
    }

    public void setGroupDrillDicList(List<CardDataSetDrill> groupDrillDicList) {
        this.groupDrillDicList = groupDrillDicList;
    }

    public boolean isGroupIssort() {
        return groupIssort;
    }

    public void setGroupIssort(boolean groupIssort) {
        this.groupIssort = groupIssort;
    }
}
