/*
 * Maps a filter's data type string to the first resolver in a fixed, shared list whose supports
 * check accepts it, so callers can fill a parameter value without knowing its type.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.filter;

import java.util.Arrays;
import java.util.List;

/**
 * 参数解析器工厂
 */
public class ParameterResolverFactory {

    /**
     * Order matters because lookup returns the first match, so an earlier resolver wins if two
     * accept the same type.
     */
    private static final List<ParameterResolver> RESOLVERS = Arrays.asList(
            new DateParameterResolver(),
            new AdminOrgParameterResolver(),
            new OrgParameterResolver(),
            new BaseDataParameterResolver(),
            new BooleanParameterResolver(),
            new EnumParameterResolver(),
            new NumberParameterResolver(),
            new StringParameterResolver()
    );

    /**
     * 根据数据类型获取解析器
     *
     * @param dataType 数据类型
     * @return 参数解析器，未找到时返回null
     */
    public static ParameterResolver getResolver(String dataType) {
        for (ParameterResolver resolver : RESOLVERS) {
            if (resolver.supports(dataType)) {
                return resolver;
            }
        }
        // A type that no resolver accepts yields null, and the shown callers then leave the
        // parameter unresolved.
        return null;
    }
}
