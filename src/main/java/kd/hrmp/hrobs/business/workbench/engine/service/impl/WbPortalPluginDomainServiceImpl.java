/*
 * Resolves which portal page plugin applies to a workbench layout page by following two links: the
 * layout record gives its bound page id, and the portal record found for that bound page gives the
 * plugin and its app number. Each step that finds nothing logs at info level and returns null, so
 * callers get either a PortalPluginInfo with both values set, or null. The two repositories are
 * created once in the private constructor and kept by the single instance.
 */
package kd.hrmp.hrobs.business.workbench.engine.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.workbench.engine.view.schema.PortalPluginInfo;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbBelongPortalRepository;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbPageSetRepository;
import kd.hrmp.hrobs.business.workbench.engine.service.IWbPortalPluginDomainService;

/**
 * 工作台门户插件领域服务 serviceImpl 层
 * 根据pageSetId查询页面布局数据获取bindpage，
 * 再根据bindpage查询所属门户的pageplugin配置。
 * <p>
 */
public class WbPortalPluginDomainServiceImpl implements IWbPortalPluginDomainService {

    private static final Log LOG = LogFactory.getLog(WbPortalPluginDomainServiceImpl.class);

    private final WbPageSetRepository pageSetRepository;

    private final WbBelongPortalRepository belongPortalRepository;

    /**
     * 私有构造函数，防止外部实例化
     */
    private WbPortalPluginDomainServiceImpl() {
        // The repositories are built here rather than passed in, so every call shares these two
        // objects through the singleton.
        this.pageSetRepository = new WbPageSetRepository();
        this.belongPortalRepository = new WbBelongPortalRepository();
    }

    private static class InstanceHolder {
        // 使用静态内部类进行单例模式初始化
        private static final WbPortalPluginDomainServiceImpl INSTANCE = new WbPortalPluginDomainServiceImpl();
    }

    /**
     * 获取实例
     */
    public static WbPortalPluginDomainServiceImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 根据页面框架id解析门户插件信息。
     *
     * @param pageSetId 页面框架id
     * @return PortalPluginInfo 包含pagePlugin和pagePluginAppId，未找到时返回null
     */
    @Override
    public PortalPluginInfo resolvePortalPlugin(long pageSetId) {
        // 1. 查询页面布局，获取 bindpage
        DynamicObject pageSet = pageSetRepository.queryOriginalOne("bindpage.id", pageSetId);
        // A missing layout record and a layout with no bound page (a null or empty id) both end
        // the lookup with null.
        if (pageSet == null) {
            LOG.info("WbPortalPluginDomainServiceImpl.resolvePortalPlugin pageSet not found, pageSetId={}", pageSetId);
            return null;
        }
        String bindPageId = pageSet.getString("bindpage.id");
        if (bindPageId == null || bindPageId.isEmpty()) {
            LOG.info("WbPortalPluginDomainServiceImpl.resolvePortalPlugin bindPage not configured, pageSetId={}", pageSetId);
            return null;
        }

        // 2. 通过 bindpage 获取所属门户配置
        DynamicObject portal = belongPortalRepository.queryPortalPluginByBindPageId(bindPageId);
        // The bound page id, as a string, is the only link from the layout to its portal, so a
        // page that belongs to no portal stops here.
        if (portal == null) {
            LOG.info("WbPortalPluginDomainServiceImpl.resolvePortalPlugin belongPortal not found, bindPageId={}", bindPageId);
            return null;
        }

        String pagePlugin = portal.getString("pageplugin");
        String pagePluginAppId = portal.getString("pagepluginapp.number");
        // Both the plugin and its app number must be non-empty; e.g. a plugin set without an app
        // gives null rather than a half-filled PortalPluginInfo.
        if (pagePlugin == null || pagePlugin.isEmpty()
                || pagePluginAppId == null || pagePluginAppId.isEmpty()) {
            LOG.info("WbPortalPluginDomainServiceImpl.resolvePortalPlugin no pagePlugin configured, bindPageId={}", bindPageId);
            return null;
        }

        // Reached only when the layout, its bound page and the portal were all found and both
        // plugin values are present.
        return new PortalPluginInfo(pagePlugin, pagePluginAppId);
    }
}
