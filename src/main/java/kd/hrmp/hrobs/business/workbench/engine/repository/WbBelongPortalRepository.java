/*
 * Reads the hrobs_belongportal entity, whose enabled rows link a business app to a bound page,
 * optionally limited to one domain. loadAppAndPage and queryAppAndPage apply the same enable and
 * domain filter, returning full objects or plain rows. initAppTree turns the loaded rows into a
 * two-level tree under a given root: app nodes, each holding its page nodes. The other methods
 * build page-to-app maps and app groupings, or look up a single row by bound page or mobile page.
 */
package kd.hrmp.hrobs.business.workbench.engine.repository;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.StringUtils;

public class WbBelongPortalRepository extends BaseWbRepository{

    /**
     * 初始化应用树结构
     *
     * @param rootNode     应用中心
     * @param domainId     域id
     * @return 根节点
     */
    public TreeNode initAppTree(TreeNode rootNode, String domainId) {
        String rootId = rootNode.getId();
        DynamicObject[] appAndPages = this.loadAppAndPage(domainId);
        if (null == appAndPages || appAndPages.length == 0) {
            return rootNode;
        }
        // 展开节点
        rootNode.setIsOpened(true);
        // Old children are cleared in place before rebuilding, so repeated calls do not duplicate
        // app nodes. When nothing is loaded, the root is returned untouched, old children
        // included.
        List<TreeNode> oldChildren = rootNode.getChildren();
        // 清除掉旧应用节点
        if (oldChildren != null && !oldChildren.isEmpty()) {
            oldChildren.clear();
        }
        // groupingBy builds a hash map, so app nodes need not follow the index order of the rows;
        // pages inside each app do keep that order.
        Map<String, List<DynamicObject>> relation = this.getAppGroup(appAndPages);
        for (Map.Entry<String, List<DynamicObject>> entry : relation.entrySet()) {
            List<DynamicObject> children = entry.getValue();
            if (children == null || children.isEmpty()) {
                continue;
            }
            // Every row in a group shares one bizapp, so the first row supplies the app node's id
            // and name.
            DynamicObject parentDym = children.get(0);
            // 构建一个应用节点
            TreeNode parentNode = new TreeNode(rootId, parentDym.getString("bizapp.id"), parentDym.getString("bizapp.name"), true);
            rootNode.addChild(parentNode);
            parentNode.setIsOpened(true);
            for (DynamicObject child : children) {
                parentNode.setIsOpened(true);
                // 构建一个应用下的页面节点
                TreeNode childNode = new TreeNode(child.getString("bizapp.id"), child.getString("bizapp.id") + "treeNode" + child.getString("bindpage.id"), child.getString("bindpage.name"), false);
                parentNode.addChild(childNode);
            }
        }
        return rootNode;
    }

    protected Map<String, List<DynamicObject>> getAppGroup(DynamicObject[] appAndPages) {
        return Arrays.stream(appAndPages).collect(Collectors.groupingBy(dym -> dym.getString("bizapp.id")));
    }

    public Map<String, String> getPageAndAppRel(String domainId) {
        Map<String, String> map = new HashMap<>(16);
        DynamicObject[] appAndPages = this.loadAppAndPage(domainId);
        if (null == appAndPages || appAndPages.length == 0) {
            return map;
        }
        for (DynamicObject entity : appAndPages) {
            // If a page is bound under several apps, later rows overwrite earlier ones, so the
            // last row in index order decides the app.
            map.put(entity.getString("bindpage.id"), entity.getString("bizapp.id"));
        }
        return map;
    }

    public Map<String, List<DynamicObject>> getAppAndPageCollect(String domainId) {
        DynamicObjectCollection appAndPages = this.queryAppAndPage(domainId);
        return appAndPages.stream().collect(Collectors.groupingBy(dym -> dym.getString("bizapp.id")));
    }

    public DynamicObjectCollection queryAppAndPage(String domainId) {
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        // An empty domain id means all domains; a non-numeric one makes Long.parseLong throw
        // NumberFormatException.
        if (StringUtils.isNotEmpty(domainId)) {
            long domainLongId = Long.parseLong(domainId);
            enableFilter.and("domain", "=", domainLongId);
        }
        // Unlike loadAppAndPage, this orders by id first and then by index.
        return this.queryOriginalCollection("id,bizapp.id,bizapp.name,bindpage.id,bindpage.name"
                , new QFilter[] {enableFilter}, "id asc,index asc");
    }

    public DynamicObject[] loadAppAndPage(String domainId) {
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        if (StringUtils.isNotEmpty(domainId)) {
            long domainLongId = Long.parseLong(domainId);
            enableFilter.and("domain", "=", domainLongId);
        }
        return BusinessDataServiceHelper.load(this.getEntityName(), "id,bizapp.id,bizapp.name,bindpage.id,bindpage.name"
                , new QFilter[] {enableFilter}, "index asc");
    }

    public DynamicObject queryPortalPluginByBindPageId(String bindPageId) {
        if (bindPageId == null || bindPageId.isEmpty()) {
            // A null or empty page id returns null without running a query.
            return null;
        }
        QFilter filter = new QFilter("bindpage", "=", bindPageId);
        return QueryServiceHelper.queryOne(this.getEntityName(),
                "pagepluginapp.number,pageplugin", new QFilter[]{filter});
    }

    public WbBelongPortalRepository() {
        super("hrobs_belongportal");
    }

    public String queryPCPageForm(String formId) {
        if (HRStringUtils.isEmpty(formId)) {
            return "";
        }
        // Finds the row whose mobile page is formId and returns its PC bound page id; empty input
        // and no match both give an empty string.
        QFilter filter = new QFilter("mobbindpage", "=", formId);
        DynamicObject dynamicObject = QueryServiceHelper.queryOne(this.getEntityName(),
                "bindpage.id", new QFilter[]{filter});
        if (dynamicObject != null) {
            return dynamicObject.getString("bindpage.id");
        }
        return "";
    }
}
