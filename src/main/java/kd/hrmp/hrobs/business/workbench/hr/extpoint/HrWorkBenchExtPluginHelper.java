/*
 * Runs the HR person info card's extension plugins through HRPluginProxy, as WorkBenchExtPluginHelper
 * does for the generic cards. Each plugin sets a map on the event args; the last plugin's map is
 * returned, and an empty map when no plugin answers.
 */
package kd.hrmp.hrobs.business.workbench.hr.extpoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.hr.hbp.business.extpoint.workbench.HRPersonInfoExtEventArgs;
import kd.sdk.hr.hbp.business.extpoint.workbench.IHRPersonInfoExtPlugin;

public class HrWorkBenchExtPluginHelper {

    public static final String I_HR_PERSON_INFO_EXTPLUGIN_NAME =
        "kd.sdk.hr.hbp.business.extpoint.workbench.IHRPersonInfoExtPlugin";

    /**
     * 人员卡片扩展字段配置
     */
    public static Map<String, Object> afterGetConfigs() {
        HRPersonInfoExtEventArgs eventArgs = new HRPersonInfoExtEventArgs();
        return last(proxy().callReplace(p -> {
            p.afterGetConfigs(eventArgs);
            return eventArgs.getResult();
        }));
    }

    /**
     * 人员卡片扩展数据
     */
    public static Map<String, Object> afterUpdateData() {
        HRPersonInfoExtEventArgs eventArgs = new HRPersonInfoExtEventArgs();
        return last(proxy().callReplace(p -> {
            p.afterUpdateData(eventArgs);
            return eventArgs.getResult();
        }));
    }

    private static HRPluginProxy<IHRPersonInfoExtPlugin> proxy() {
        return new HRPluginProxy<>(null, IHRPersonInfoExtPlugin.class, I_HR_PERSON_INFO_EXTPLUGIN_NAME, null);
    }

    private static Map<String, Object> last(List<Map<String, Object>> result) {
        if (result.isEmpty() || result.get(result.size() - 1) == null) {
            return new HashMap<>(16);
        }
        return result.get(result.size() - 1);
    }
}
