package kd.hrmp.hrobs.business.workbench.engine.service;

import kd.hr.hbp.common.workbench.engine.view.schema.PortalPluginInfo;

/**
 * @Description 门户插件领域服务接口
 */
public interface IWbPortalPluginDomainService {

    /**
     * 根据ID解析门户插件信息
     *
     * @param pluginId 插件ID
     * @return PortalPluginInfo
     */
    PortalPluginInfo resolvePortalPlugin(long pluginId);
}
