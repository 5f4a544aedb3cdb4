// Stand-in for the host platform: what a list card style is built from.
package kd.hr.hbp.common.workbench.engine.view;

import java.util.List;
import java.util.Map;

public class ListStyleBuildContext {
    private List<List<Object>> dataBodyList;
    private Map<String, Integer> fieldIndexMap;
    private boolean showAvatar;
    private Map<Integer, String> rowAvatarMap;
    private int rankOffset;

    public ListStyleBuildContext(List<List<Object>> dataBodyList, Map<String, Integer> fieldIndexMap, boolean showAvatar, Map<Integer, String> rowAvatarMap, int rankOffset) {
        this.dataBodyList = dataBodyList;
        this.fieldIndexMap = fieldIndexMap;
        this.showAvatar = showAvatar;
        this.rowAvatarMap = rowAvatarMap;
        this.rankOffset = rankOffset;
    }

    public List<List<Object>> getDataBodyList() {
        return dataBodyList;
    }

    public Map<String, Integer> getFieldIndexMap() {
        return fieldIndexMap;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public Map<Integer, String> getRowAvatarMap() {
        return rowAvatarMap;
    }

    public int getRankOffset() {
        return rankOffset;
    }
}
