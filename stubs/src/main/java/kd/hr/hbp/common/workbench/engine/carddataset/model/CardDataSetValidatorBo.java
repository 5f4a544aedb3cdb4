// Stand-in for the host platform: the keys a data set does not know.
package kd.hr.hbp.common.workbench.engine.carddataset.model;

import java.util.List;

public class CardDataSetValidatorBo {
    private List<String> dimensionKeyList;
    private List<String> statisticsKeyList;
    private List<String> paramKeyList;
    private List<String> authKeyList;

    public CardDataSetValidatorBo() {
    }

    public CardDataSetValidatorBo(List<String> dimensionKeyList, List<String> statisticsKeyList, List<String> paramKeyList, List<String> authKeyList) {
        this.dimensionKeyList = dimensionKeyList;
        this.statisticsKeyList = statisticsKeyList;
        this.paramKeyList = paramKeyList;
        this.authKeyList = authKeyList;
    }

    public List<String> getDimensionKeyList() {
        return dimensionKeyList;
    }

    public void setDimensionKeyList(List<String> dimensionKeyList) {
        this.dimensionKeyList = dimensionKeyList;
    }

    public List<String> getStatisticsKeyList() {
        return statisticsKeyList;
    }

    public void setStatisticsKeyList(List<String> statisticsKeyList) {
        this.statisticsKeyList = statisticsKeyList;
    }

    public List<String> getParamKeyList() {
        return paramKeyList;
    }

    public void setParamKeyList(List<String> paramKeyList) {
        this.paramKeyList = paramKeyList;
    }

    public List<String> getAuthKeyList() {
        return authKeyList;
    }

    public void setAuthKeyList(List<String> authKeyList) {
        this.authKeyList = authKeyList;
    }
}
