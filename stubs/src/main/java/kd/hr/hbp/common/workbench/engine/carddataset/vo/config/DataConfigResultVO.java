// Stand-in for the host platform: the answer to getConfigs of a data set card.
package kd.hr.hbp.common.workbench.engine.carddataset.vo.config;

import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;

public class DataConfigResultVO {
    private UniversalBO selectedData;
    private boolean changed;
    private DataConfigVO dataConfig;

    public DataConfigResultVO() {
    }

    public UniversalBO getSelectedData() {
        return selectedData;
    }

    public void setSelectedData(UniversalBO selectedData) {
        this.selectedData = selectedData;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public DataConfigVO getDataConfig() {
        return dataConfig;
    }

    public void setDataConfig(DataConfigVO dataConfig) {
        this.dataConfig = dataConfig;
    }
}
