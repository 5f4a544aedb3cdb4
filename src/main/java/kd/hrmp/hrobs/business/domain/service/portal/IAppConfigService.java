/*
 * Contract for reading portal app configuration. getInstance resolves the implementation through
 * ServiceFactory by this interface's simple name.
 */
package kd.hrmp.hrobs.business.domain.service.portal;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hrobs.business.domain.service.ServiceFactory;

public interface IAppConfigService {
    static IAppConfigService getInstance() {
        return ServiceFactory.getService(IAppConfigService.class);
    }

    /**
     * 获取卡片布局下某终端可显示的应用，按布局序号排序
     */
    List<Map<String, Object>> getCardLayoutApps(String terminal, Long cardId, Long cardLayoutId);

    /**
     * 获取卡片标题
     */
    String getCardTitle(Long cardId);

    /**
     * 获取应用在某终端的自定义参数
     */
    Map<String, Object> getCustomParams(Long appConfigId, String terminal);

    /**
     * 获取应用在某终端的配置
     */
    Map<String, Object> getAppConfigById(Long appConfigId, String terminal);

    /**
     * 按id获取应用配置
     */
    DynamicObject[] getAppConfigByIds(List<Long> ids);

    /**
     * 获取HR云应用对应的业务应用id
     */
    List<String> getHrAppIds();
}
