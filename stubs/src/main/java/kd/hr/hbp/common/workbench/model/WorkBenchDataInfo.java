// Stand-in for the host platform: the rows an HR report gives the workbench.
package kd.hr.hbp.common.workbench.model;

import java.util.List;

public class WorkBenchDataInfo {
    private List<String> headKeys;
    private List<List<Object[]>> data;

    public WorkBenchDataInfo() {
    }

    public List<String> getHeadKeys() {
        return headKeys;
    }

    public void setHeadKeys(List<String> headKeys) {
        this.headKeys = headKeys;
    }

    public List<List<Object[]>> getData() {
        return data;
    }

    public void setData(List<List<Object[]>> data) {
        this.data = data;
    }
}
