package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.filter;

import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;

/**
 * 参数解析器接口.
 * <p>
 * 策略模式：每种数据类型对应一个解析器实现
 */
public interface ParameterResolver {

    /**
     * 是否支持该数据类型.
     * 
     * @param dataType 数据类型
     * @return true-支持，false-不支持
     */
    boolean supports(String dataType);

    /**
     * 解析参数并填充到DataConfigParamsVO中.
     * 
     * @param paramVO 数据配置参数VO
     * @param context 解析上下文，包含上游配置信息
     */
    void resolve(DataConfigParamsVO paramVO, ParameterResolveContext context);
}
