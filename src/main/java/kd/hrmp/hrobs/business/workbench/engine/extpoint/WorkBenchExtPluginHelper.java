/*
 * Runs workbench extension plugins through HRPluginProxy and reduces their replies to one value.
 * Each method builds an event-args object and lets every plugin of the named extension interface
 * act on it through callReplace. It then keeps the last entry of the returned list, so a later
 * plugin's result overrides earlier ones. When the list comes back empty, the method returns null.
 */
package kd.hrmp.hrobs.business.workbench.engine.extpoint;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.workbench.engine.bo.CardBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.sdk.hr.hbp.business.extpoint.workbench.BizCommonExtControlCustomEventArgs;
import kd.sdk.hr.hbp.business.extpoint.workbench.BizCommonExtControlUpdateEventArgs;
import kd.sdk.hr.hbp.business.extpoint.workbench.IBizCustomControlExtPlugin;
import kd.sdk.hr.hbp.business.extpoint.workbench.IWbMatchSolutionRuleEngineExtPlugin;
import kd.sdk.hr.hbp.business.extpoint.workbench.WbMatchSolutionRuleEngineParamsEventArgs;

import org.apache.commons.collections4.MapUtils;

public class WorkBenchExtPluginHelper {
    /**
     * These interface names are passed to HRPluginProxy together with the interface class to pick
     * the extension point whose plugins are called.
     */
    public static final String I_BIZ_CUSTOM_CONTROL_EXTPLUGIN_NAME =
        "kd.sdk.hr.hbp.business.extpoint.workbench.IBizCustomControlExtPlugin";
    public static final String I_WB_MATCH_SOLUTION_RULE_ENGINE_PARAMS_EXTPLUGIN_NAME =
        "kd.sdk.hr.hbp.business.extpoint.workbench.IWbMatchSolutionRuleEngineExtPlugin";

    /**
     * 获取规则引擎参数集合
     *
     * @param formId 表单标识
     * @return 规则引擎参数集合
     */
    public static Map<String, Object> getExtRuleEngineParams(String formId) {
        WbMatchSolutionRuleEngineParamsEventArgs eventArgs = new WbMatchSolutionRuleEngineParamsEventArgs(formId);
        HRPluginProxy<IWbMatchSolutionRuleEngineExtPlugin> pluginProxy =
            new HRPluginProxy<>(null, IWbMatchSolutionRuleEngineExtPlugin.class,
                I_WB_MATCH_SOLUTION_RULE_ENGINE_PARAMS_EXTPLUGIN_NAME, null);
        List<Map<String, Object>> result = pluginProxy.callReplace(p -> {
            p.beforeMatchSolutionRule(eventArgs);
            return eventArgs.getResult();
        });
        if (result.isEmpty()) {
            return null;
        }
        Map<String, Object> map = result.get(result.size() - 1);
        if (MapUtils.isEmpty(map)) {
            return null;
        }
        // A result counts only when its formId entry equals the requested formId, so a plugin
        // answering for another form yields null. formId must be non-null here, or equals throws.
        String extFormId = MapUtils.getString(map, "formId");
        if (!formId.equals(extFormId)) {
            return null;
        }
        // The extRuleEngineParams entry is cast to a map and returned as is; it is null when the
        // entry is absent.
        return (Map<String, Object>)map.get("extRuleEngineParams");
    }

    /**
     * 工作台自定义事件
     *
     * @param context HR看板工作台指令视图上下文对象
     * @return 结果
     */
    public static ResultVO onCustomEvent(BizWbInstructContext context) {
        BizCommonExtControlCustomEventArgs eventArgs = new BizCommonExtControlCustomEventArgs(context);
        HRPluginProxy<IBizCustomControlExtPlugin> pluginProxy = new HRPluginProxy<>(null,
            IBizCustomControlExtPlugin.class, I_BIZ_CUSTOM_CONTROL_EXTPLUGIN_NAME, null);
        List<ResultVO> result = pluginProxy.callReplace(p -> {
            p.onCustomEvent(eventArgs);
            return eventArgs.getResultVO();
        });
        if (result.isEmpty()) {
            return null;
        }
        // Only the last plugin's ResultVO is returned; earlier plugins' results are discarded.
        return result.get(result.size() - 1);
    }

    /**
     * 更新card后，根据不同的控件类型进行一些数据处理
     *
     * @param wbCard 工作台卡片
     * @param card 卡片
     * @return 卡片
     */
    public static DynamicObject afterUpdateWBCard(DynamicObject wbCard, CardBO card) {
        // The args carry both the workbench card object and the card business object, so plugins
        // can adjust the card after an update. The object reported by the last plugin is returned.
        BizCommonExtControlUpdateEventArgs eventArgs = new BizCommonExtControlUpdateEventArgs(wbCard, card);
        HRPluginProxy<IBizCustomControlExtPlugin> pluginProxy = new HRPluginProxy<>(null,
            IBizCustomControlExtPlugin.class, I_BIZ_CUSTOM_CONTROL_EXTPLUGIN_NAME, null);
        List<DynamicObject> result = pluginProxy.callReplace(p -> {
            p.afterUpdateWBCard(eventArgs);
            return eventArgs.getResult();
        });
        if (result.isEmpty()) {
            return null;
        }
        return result.get(result.size() - 1);
    }
}
