// Stand-in for the host platform: arguments handed to an interceptor to add data set filters.
package kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.args;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.workbench.engine.view.instruct.IBizWbInstruct;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;

public class SetCustomDsFilterArgs {

    private final BizWbInstructContext context;
    private final Map<String, QFilter> matchQFilter;

    public SetCustomDsFilterArgs(BizWbInstructContext context, IBizWbInstruct instruct, Map<String, QFilter> matchQFilter) {
        this.context = context;
        this.matchQFilter = matchQFilter;
    }

    public BizWbInstructContext getContext() {
        return context;
    }

    /** The shared map the interceptor reads and adds to. */
    public Map<String, QFilter> getMatchQFilter() {
        return matchQFilter;
    }
}
