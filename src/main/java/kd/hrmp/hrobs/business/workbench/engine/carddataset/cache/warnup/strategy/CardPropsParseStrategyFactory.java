/*
 * Chooses a props parse strategy by a card's component name from a fixed registry of four chart
 * types, falling back to the default strategy for any other name.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.strategy;

import java.util.HashMap;
import java.util.Map;

/**
 * card props解析策略工厂
 *
 * <p>根据componentName返回对应的解析策略实例，未注册的默认使用DefaultCardPropsParseStrategy
 */
public class CardPropsParseStrategyFactory {

    /**
     * Filled once in the static block and only read afterwards; registered strategies are shared
     * instances.
     */
    private static final Map<String, CardPropsParseStrategy> STRATEGY_MAP = new HashMap<>();

    static {
        STRATEGY_MAP.put("GaugeChart", new GaugeChartPropsParseStrategy());
        STRATEGY_MAP.put("RingChart", new RingChartPropsParseStrategy());
        STRATEGY_MAP.put("BizDetailMetrics", new BizDetailMetricsPropsParseStrategy());
        STRATEGY_MAP.put("ColumnLineChart", new ColumnLineChartPropsParseStrategy());
    }

    private CardPropsParseStrategyFactory() {
    }

    /**
     * 根据componentName获取对应的解析策略
     *
     * @param componentName card的componentName
     * @return 解析策略实例
     */
    public static CardPropsParseStrategy getStrategy(String componentName) {
        // Unregistered names, including null, get a new default strategy on each call rather than
        // a shared one.
        return STRATEGY_MAP.getOrDefault(componentName, new DefaultCardPropsParseStrategy());
    }
}
