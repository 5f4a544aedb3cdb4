/*
 * Lets extension plugins choose a portal scheme id from the person's model ids.
 * matchPortalSchemeId wraps the map in event args and calls each registered IPortalSchemeExtPlugin
 * through an HRPluginProxy. It then keeps the answer from the last result in the list.
 */
package kd.hrmp.hrobs.business.domain.extpoint;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.hr.hbp.business.extpoint.hssc.IPortalSchemeExtPlugin;
import kd.sdk.hr.hbp.business.extpoint.hssc.PortalSchemeEventArgs;

public class PortalSchemeExtCommon {
    private static final String PORTALSCHEMEEXTSERVICE_NAME = "kd.sdk.hr.hbp.business.extpoint.hssc.IPortalSchemeExtPlugin";


    public static Long matchPortalSchemeId(Map<String, Long> personModelId){
        PortalSchemeEventArgs eventArgs = new PortalSchemeEventArgs(personModelId);
        // 创建代理对象
        HRPluginProxy<IPortalSchemeExtPlugin> pluginProxy = new HRPluginProxy(null, IPortalSchemeExtPlugin.class, PORTALSCHEMEEXTSERVICE_NAME, null);

        // 开始处理
        List<Long> idList = pluginProxy.callReplace(plugin -> {
            // 具体执行
            plugin.beforeMatchPortalSchemeId(eventArgs);
            // Every plugin receives the same eventArgs object, so what it returns is whatever that
            // shared object holds after its own call.
            return eventArgs.getResult();
        });

        // 返回idList的最后一个元素
        if (idList.isEmpty()) {
            // No registered plugin, or no results, gives null, which PortalSchemeRepository treats
            // as no match.
            return null;
        }
        // The last element wins, so a later result overrides earlier ones.
        return idList.get(idList.size() -1 );
    }
}
