/*
 * Contract for fetching a corporate culture text. getInstance resolves the implementation through
 * ServiceFactory by this interface's simple name, so the key there must stay
 * "ICorporateCultureService".
 */
package kd.hrmp.hrobs.business.domain.service.corporateculture;

import java.util.Map;

import kd.hrmp.hrobs.business.domain.service.ServiceFactory;

public interface ICorporateCultureService {
    static ICorporateCultureService getInstance() {
        return ServiceFactory.getService(ICorporateCultureService.class);
    }

    /**
     * 获取企业文化概述
     *
     * @return 默认包含前后语的企业文化字符串
     */
    String getCorporateCulture();

    /**
     * 获取企业文化概述
     *
     * @param paramsMap 参数Map
     *                  isSuround true 包含前后语 false 只有文化（默认）
     * @return 企业文化字符串
     */
    String getCorporateCulture(Map<String, Object> paramsMap);
}
