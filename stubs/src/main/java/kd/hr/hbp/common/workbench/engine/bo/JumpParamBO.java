// Stand-in for the host platform: the jump settings of a card.
package kd.hr.hbp.common.workbench.engine.bo;

import java.util.List;

public class JumpParamBO {
    private String jumpMode;
    private String jumpPage;
    private String jumpPageType;
    private String pageType;
    private String modelType;
    private int openStyle;
    private String drawerWidth;
    private String outerUrl;
    private List<JumpFilterConditionMappingBO> filterConditionMapping;
    private List<JumpCustomParamBO> jumpParams;

    public JumpParamBO() {
    }

    public String getJumpMode() {
        return jumpMode;
    }

    public void setJumpMode(String jumpMode) {
        this.jumpMode = jumpMode;
    }

    public String getJumpPage() {
        return jumpPage;
    }

    public void setJumpPage(String jumpPage) {
        this.jumpPage = jumpPage;
    }

    public String getJumpPageType() {
        return jumpPageType;
    }

    public void setJumpPageType(String jumpPageType) {
        this.jumpPageType = jumpPageType;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public int getOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(int openStyle) {
        this.openStyle = openStyle;
    }

    public String getDrawerWidth() {
        return drawerWidth;
    }

    public void setDrawerWidth(String drawerWidth) {
        this.drawerWidth = drawerWidth;
    }

    public String getOuterUrl() {
        return outerUrl;
    }

    public void setOuterUrl(String outerUrl) {
        this.outerUrl = outerUrl;
    }

    public List<JumpFilterConditionMappingBO> getFilterConditionMapping() {
        return filterConditionMapping;
    }

    public void setFilterConditionMapping(List<JumpFilterConditionMappingBO> filterConditionMapping) {
        this.filterConditionMapping = filterConditionMapping;
    }

    public List<JumpCustomParamBO> getJumpParams() {
        return jumpParams;
    }

    public void setJumpParams(List<JumpCustomParamBO> jumpParams) {
        this.jumpParams = jumpParams;
    }
}
