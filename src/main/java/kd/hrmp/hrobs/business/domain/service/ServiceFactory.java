/*
 * Resolves service implementations by name. A static table maps a key, usually an interface's
 * simple class name, to the fully qualified name of its implementation class, and a lookup turns
 * that class name into a shared instance. Typed callers go through getService(Class), which
 * reduces the class to its simple name and delegates to the string overload. Keys must therefore
 * match getSimpleName exactly, case included.
 */
package kd.hrmp.hrobs.business.domain.service;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {

    /**
     * 接口和服务的映射关系
     */
    private final static Map<String, String> SERVICE_MAP;
    static {
        // Filled once at class load and never changed afterwards. A new service needs a key here,
        // because any unmapped name fails at lookup.
        SERVICE_MAP = new HashMap<>();
        // 消息中心服务
        SERVICE_MAP.put("IMessageCenterService", "kd.hrmp.hrobs.business.domain.service.process.impl.MessageCenterServiceImpl");
        SERVICE_MAP.put("IEmpInfoService", "kd.hrmp.hrobs.business.domain.service.portal.impl.EmpInfoServiceImpl");
        SERVICE_MAP.put("IPrivacyService", "kd.hrmp.hrobs.business.domain.service.portal.impl.PrivacyServiceImpl");
        SERVICE_MAP.put("IAppConfigService", "kd.hrmp.hrobs.business.domain.service.portal.impl.AppConfigServiceImpl");
        // 企业文化服务
        SERVICE_MAP.put("ICorporateCultureService", "kd.hrmp.hrobs.business.domain.service.corporateculture.impl.CorporateCultureServiceImpl");
        SERVICE_MAP.put("IConfigService", "kd.hrmp.hrobs.business.domain.service.config.impl.ConfigServiceImpl");
        
        SERVICE_MAP.put("HRMatchSolutionRuleService", "kd.hrmp.hrobs.business.workbench.hr.service.HRMatchSolutionRuleService");
        SERVICE_MAP.put("ExternalApplicationService", "kd.hrmp.hrobs.business.workbench.hr.service.ExternalApplicationService");
        SERVICE_MAP.put("HRPIService", "kd.hrmp.hrobs.business.workbench.hr.service.HRPIService");
    }

    /**
     * 根据接口获取服务
     * 按接口的简单类名查找映射的服务实现
     */
    public static <T> T getService(Class<T> clazz) {
        // The cast is unchecked, so a mapping to a class of the wrong type surfaces as a
        // ClassCastException where the caller uses the result.
        return (T) getService(clazz.getSimpleName());
    }

    /**
     * 根据服务名获取服务
     * 返回映射的服务实现单例，未配置映射时抛出异常
     */
    public static Object getService(String iServiceName) {
        // 映射到服务类
        String className = SERVICE_MAP.get(iServiceName);
        if (className == null) {
            throw new RuntimeException(String.format(Locale.ROOT, ResManager.loadKDString("未找到“%s”对应的服务实现。", "ServiceFactory_0", "hrmp-hrobs-business", new Object[0]), iServiceName));
        }

        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
