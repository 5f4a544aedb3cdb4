// Stand-in for the host platform: a drill dictionary entry in the card designer.
package kd.hr.hbp.common.workbench.engine.carddataset.vo.config;

import java.util.ArrayList;
import java.util.List;

public class DataConfigDrillDicVO {
    private String key;
    private Object title;
    private String dataType;
    private List<DataConfigDrillDicVO> children = new ArrayList<>();

    public DataConfigDrillDicVO() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public List<DataConfigDrillDicVO> getChildren() {
        return children;
    }
}
