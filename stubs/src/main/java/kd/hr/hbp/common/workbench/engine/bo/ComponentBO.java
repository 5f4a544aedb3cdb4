// Stand-in for the host platform: the component tree and page info of a workbench page.
package kd.hr.hbp.common.workbench.engine.bo;

public class ComponentBO {
    private SchemaBO[] componentsTree;
    private PageInfoBO pageInfo;

    public ComponentBO() {
    }

    public SchemaBO[] getComponentsTree() {
        return componentsTree;
    }

    public void setComponentsTree(SchemaBO[] componentsTree) {
        this.componentsTree = componentsTree;
    }

    public PageInfoBO getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfoBO pageInfo) {
        this.pageInfo = pageInfo;
    }
}
