// Stand-in for the host platform: a statistic (indicator) of a data set.
package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

import kd.bos.dataentity.entity.LocaleString;

public class CardDataSetStatistic {
    private String statisticKey;
    private LocaleString statisticName;
    private LocaleString statisticShowName;
    private WbFieldType statisticFieldType;
    private String statisticDependFieldKeys;
    private String statisticDependFields;
    private boolean statisticIssort;

    public CardDataSetStatistic() {
    }

    public String getStatisticKey() {
        return statisticKey;
    }

    public void setStatisticKey(String statisticKey) {
        this.statisticKey = statisticKey;
    }

    public LocaleString getStatisticName() {
        return statisticName;
    }

    public void setStatisticName(LocaleString statisticName) {
        this.statisticName = statisticName;
    }

    public LocaleString getStatisticShowName() {
        return statisticShowName;
    }

    public void setStatisticShowName(LocaleString statisticShowName) {
        this.statisticShowName = statisticShowName;
    }

    public WbFieldType getStatisticFieldType() {
        return statisticFieldType;
    }

    public void setStatisticFieldType(WbFieldType statisticFieldType) {
        this.statisticFieldType = statisticFieldType;
    }

    public String getStatisticDependFieldKeys() {
        return statisticDependFieldKeys;
    }

    public void setStatisticDependFieldKeys(String statisticDependFieldKeys) {
        this.statisticDependFieldKeys = statisticDependFieldKeys;
    }

    public String getStatisticDependFields() {
        return statisticDependFields;
    }

    public void setStatisticDependFields(String statisticDependFields) {
        this.statisticDependFields = statisticDependFields;
    }

    public boolean isStatisticIssort() {
        return statisticIssort;
    }

    public void setStatisticIssort(boolean statisticIssort) {
        this.statisticIssort = statisticIssort;
    }

    public CardDataSetStatistic(String statisticKey, LocaleString statisticName, WbFieldType statisticFieldType) {
        this.statisticKey = statisticKey;
        this.statisticName = statisticName;
        this.statisticShowName = statisticName;
        this.statisticFieldType = statisticFieldType;
    }
}
