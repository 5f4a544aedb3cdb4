// Stand-in for the host platform: an interceptor around workbench instructions.
package kd.hr.hbp.business.workbench.engine.view.instruct.interceptor;

import kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.args.PostHandleArgs;
import kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.args.SetCustomDrillFilterArgs;
import kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.args.SetCustomDsFilterArgs;

public interface IBizWbInstructInterceptor {

    /** Adds data set filters before the data set is queried; none by default. */
    default void setCustomDsFilter(SetCustomDsFilterArgs args) {
    }

    /** Adds drill-down filters before the data set is queried; none by default. */
    default void setCustomDrillFilter(SetCustomDrillFilterArgs args) {
    }

    void postHandle(PostHandleArgs args);
}
