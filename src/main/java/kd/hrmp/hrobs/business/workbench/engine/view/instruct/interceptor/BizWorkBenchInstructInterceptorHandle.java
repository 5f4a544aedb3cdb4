/*
 * Builds and runs the chain of interceptors configured for one workbench instruct. The constructor
 * looks up enabled records of the instruct's type in hrobs_wbctrlinstaround and creates each class
 * by reflection, so the chain is fixed for the handler's lifetime. The two filter methods call the
 * interceptors in array order. applyPostHandle calls them in reverse. Every call gets fresh args
 * that wrap the same context, instruct and shared map or result. Slots left null by a failed
 * instantiation are skipped, and a type with no records gives a null array that every apply method
 * treats as an empty chain.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.instruct.interceptor;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.workbench.engine.view.instruct.IBizWbInstruct;
import kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.IBizWbInstructInterceptor;
import kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.args.PostHandleArgs;
import kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.args.SetCustomDrillFilterArgs;
import kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.args.SetCustomDsFilterArgs;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;

// 拦截器执行
public class BizWorkBenchInstructInterceptorHandle {

    private static final Log LOG = LogFactory.getLog(BizWorkBenchInstructInterceptorHandle.class);

    /**
     * Passed unchanged into every args object, so every interceptor sees the instruct that owns
     * this chain.
     */
    private final IBizWbInstruct instruct;
    // 拦截器
    private final IBizWbInstructInterceptor[] interceptors;
    // 拦截器索引
    private int interceptorIndex;

    /**
     * The query runs here once, so records enabled after this handler is built have no effect on
     * it.
     */
    public BizWorkBenchInstructInterceptorHandle(IBizWbInstruct instruct) {
        this.instruct = instruct;
        this.interceptors = initInterceptors(instruct.getType());
    }

    public IBizWbInstructInterceptor[] getInterceptors() {
        return interceptors;
    }

    /**
     * 根据拦截器集合，过滤数据
     * 至后向前执行
     * @param context 上下文
     * @param resultVO 处理结果
     */
    public void applyPostHandle(BizWbInstructContext context, ResultVO resultVO) {
        IBizWbInstructInterceptor[] interceptors = this.getInterceptors();
        // Also covers the null array that initInterceptors returns when no record matches the
        // type.
        if (ObjectUtils.isEmpty(interceptors)) {
            return;
        }
        // 倒序遍历拦截器
        for (int i = interceptors.length - 1; i >= 0; i--) {
            IBizWbInstructInterceptor interceptor = interceptors[i];
            if (null != interceptor) {
                // The same resultVO goes to every interceptor, so each one sees the changes made
                // by those called before it.
                PostHandleArgs postHandleArgs = new PostHandleArgs(context, instruct, resultVO);
                interceptor.postHandle(postHandleArgs);
            }
        }
    }

    /**
     * 根据拦截器集合，处理数据源Filter
     * 正序执行
     */
    public void applySetCustomDsFilter(BizWbInstructContext context, Map<String, QFilter> matchQFilter) {
        IBizWbInstructInterceptor[] interceptors = this.getInterceptors();
        if (ObjectUtils.isEmpty(interceptors)) {
            return;
        }
        // 正序遍历拦截器
        for (int i = 0; i < interceptors.length; i++) {
            IBizWbInstructInterceptor interceptor = interceptors[i];
            if (null != interceptor) {
                // All interceptors share one matchQFilter map, so a later interceptor can read or
                // replace entries put there by an earlier one.
                SetCustomDsFilterArgs args = new SetCustomDsFilterArgs(context, instruct, matchQFilter);
                interceptor.setCustomDsFilter(args);
            }
            // This assignment sits outside the null check, so it also moves past empty slots.
            this.interceptorIndex = i;
        }
    }


    /**
     * 根据拦截器集合，处理下钻数据Filter
     * 正序执行
     */
    public void applySetCustomDrillFilter(BizWbInstructContext context, Map<String, QFilter> matchQFilter) {
        IBizWbInstructInterceptor[] interceptors = this.getInterceptors();
        if (ObjectUtils.isEmpty(interceptors)) {
            return;
        }
        // 正序遍历拦截器
        for (int i = 0; i < interceptors.length; i++) {
            IBizWbInstructInterceptor interceptor = interceptors[i];
            if (null != interceptor) {
                SetCustomDrillFilterArgs args = new SetCustomDrillFilterArgs(context, instruct, matchQFilter);
                interceptor.setCustomDrillFilter(args);
            }
            this.interceptorIndex = i;
        }
    }


    /**
     * 组装拦截器
     * @param type 控制点
     * @return IBizWbInstructInterceptor[] 拦截器集合
     */
    private IBizWbInstructInterceptor[] initInterceptors(String type) {
        // Stays null when nothing matches. Callers depend on the isEmpty checks rather than on an
        // empty array.
        IBizWbInstructInterceptor[] interceptors = null;
        // 查询出所有控制生效点拦截器
        DynamicObjectCollection wbctrlinstaroundDyColl =
                QueryServiceHelper.query("hrobs_wbctrlinstaround", "id,class,type",
                        new QFilter[]{new QFilter("status", QCP.equals, "C"), new QFilter("enable", QCP.equals, "1"),
                                new QFilter("type", QCP.equals, type)});
        if (wbctrlinstaroundDyColl.isEmpty()) {
            return interceptors;
        }
        interceptors = new IBizWbInstructInterceptor[wbctrlinstaroundDyColl.size()];
        // 创建实现拦截器类
        for (int i = 0; i < wbctrlinstaroundDyColl.size(); i++) {
            DynamicObject wbctrlinstaroundDy = wbctrlinstaroundDyColl.get(i);
            // 拦截器类
            String interceptorClass = wbctrlinstaroundDy.getString("class");
            // Can be null. The slot is kept as null, so one bad class name does not stop the other
            // interceptors from loading.
            IBizWbInstructInterceptor interceptor = this.createInterceptor(interceptorClass);
            interceptors[i] = interceptor;
        }
        return interceptors;
    }

    /**
     * 根据类名称创建拦截器类
     * @param interceptorClass 拦截器类名称
     * @return IBizWbInstructInterceptor 拦截器类
     */
    private IBizWbInstructInterceptor createInterceptor(String interceptorClass) {
        try {
            // The class must be on the classpath, have an accessible no-arg constructor and
            // implement the interface. Any Exception, including a failed cast, is logged, and null
            // is returned.
            Class<?> interceptorCls = Class.forName(interceptorClass);
            return (IBizWbInstructInterceptor) interceptorCls.newInstance();
        } catch (Exception e) {
            LOG.error(String.format("BizWorkBenchInstructInterceptors.createInterceptor Exception! interceptorClass:%s", interceptorClass), e);
        }
        return null;
    }

}
