/*
 * Keeps one process-wide registry that maps string keys to DynamicDateHandler instances. Callers
 * resolve a key with getHandler and then call calculateDateRange on the result. A static
 * initializer fills the standard keys when the class loads, so lookups never see an empty map. The
 * register methods can add entries at runtime or replace existing ones, and every caller shares
 * the same map.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler.FutureFortyFiveDaysQuickDateHandler;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler.FutureSevenDaysQuickDateHandler;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler.FutureThirtyDaysQuickDateHandler;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler.FutureThreeDaysQuickDateHandler;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler.LastMonthDynamicDateHandler;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler.LastQuarterDynamicDateHandler;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler.LastYearDynamicDateHandler;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler.NextMonthDynamicDateHandler;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler.NextQuarterDynamicDateHandler;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler.ThisMonthDynamicDateHandler;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler.ThisMonthQuickDateHandler;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler.ThisQuarterDynamicDateHandler;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler.ThisWeekQuickDateHandler;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler.ThisYearDynamicDateHandler;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler.TodayDynamicDateHandler;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler.TodayQuickDateHandler;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler.YesterdayDynamicDateHandler;

public class DynamicDateHandlerFactory {
    /**
     * ConcurrentHashMap rejects null keys and values with NullPointerException, so a null key
     * passed to getHandler or hasHandler throws rather than returning null or false.
     */
    private static final Map<String, DynamicDateHandler> HANDLERS = new ConcurrentHashMap<>();
    
    static {
        // Runs once, when the class is first used, so the standard keys are present before any
        // static method returns.
        registerStandardHandlers();
    }
    
    /**
     * 注册标准的动态日期处理器
     */
    private static void registerStandardHandlers() {
        // 日期类型动态处理器
        HANDLERS.put("today", new TodayDynamicDateHandler());
        // The plain keys and the "quick_" keys are separate families, so "today" and "quick_today"
        // resolve to different handlers that compute their ranges differently.
        HANDLERS.put("yesterday", new YesterdayDynamicDateHandler());
        HANDLERS.put("thisYear", new ThisYearDynamicDateHandler());
        HANDLERS.put("lastYear", new LastYearDynamicDateHandler());
        HANDLERS.put("thisMonth", new ThisMonthDynamicDateHandler());
        HANDLERS.put("lastMonth", new LastMonthDynamicDateHandler());
        HANDLERS.put("nextMonth", new NextMonthDynamicDateHandler());
        HANDLERS.put("thisQuarter", new ThisQuarterDynamicDateHandler());
        HANDLERS.put("lastQuarter", new LastQuarterDynamicDateHandler());
        HANDLERS.put("nextQuarter", new NextQuarterDynamicDateHandler());
        
        // 快捷日期类型动态处理器
        HANDLERS.put("quick_today", new TodayQuickDateHandler());
        // Every instance is created once and shared by all callers; the handlers in this document
        // hold no fields.
        HANDLERS.put("quick_thisWeek", new ThisWeekQuickDateHandler());
        HANDLERS.put("quick_thisMonth", new ThisMonthQuickDateHandler());
        HANDLERS.put("quick_future3Days", new FutureThreeDaysQuickDateHandler());
        HANDLERS.put("quick_future7Days", new FutureSevenDaysQuickDateHandler());
        HANDLERS.put("quick_future30Days", new FutureThirtyDaysQuickDateHandler());
        HANDLERS.put("quick_future45Days", new FutureFortyFiveDaysQuickDateHandler());
    }
    
    /**
     * 获取指定类型的动态日期处理器
     * @param dynamicDateType 动态日期类型
     * @return DynamicDateHandler
     */
    public static DynamicDateHandler getHandler(String dynamicDateType) {
        // Returns null for a key that has never been registered, so callers must check the result
        // or call hasHandler first.
        return HANDLERS.get(dynamicDateType);
    }

    /**
     * 注册自定义的动态日期处理器
     * @param dynamicDateType 动态日期类型
     * @param handler 处理器实例
     */
    public static void registerHandler(String dynamicDateType, DynamicDateHandler handler) {
        // Both arguments are checked before the map is touched. A key that already exists is
        // overwritten, including standard ones: registering "today" replaces
        // TodayDynamicDateHandler for every caller.
        if (dynamicDateType == null || handler == null) {
            throw new IllegalArgumentException("Dynamic date type and handler cannot be null");
        }
        HANDLERS.put(dynamicDateType, handler);
    }
    
    /**
     * 批量注册处理器
     * @param handlers 处理器映射
     */
    public static void registerHandlers(Map<String, DynamicDateHandler> handlers) {
        // A null map is silently ignored. The entries are not validated here, so a null key or
        // value makes putAll throw, and any entries copied before it stay in the registry.
        if (handlers != null) {
            HANDLERS.putAll(handlers);
        }
    }
    
    /**
     * 获取支持的所有动态日期类型
     * @return 支持的动态日期类型集合
     */
    public static Set<String> getSupportedTypes() {
        // Returns a snapshot copy, so changing the returned set does not touch the registry, and
        // later registrations do not appear in it.
        return new HashSet<>(HANDLERS.keySet());
    }
    
    /**
     * 检查是否支持指定的动态日期类型
     * @param dynamicDateType 动态日期类型
     * @return 是否支持
     */
    public static boolean hasHandler(String dynamicDateType) {
        // No method here removes entries, so a key reported present stays present, although its
        // handler may be replaced before getHandler is called.
        return HANDLERS.containsKey(dynamicDateType);
    }
    
}
