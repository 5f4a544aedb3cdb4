// Stand-in for the host platform: base class of a scheduled task run by the schedule service.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    /**
     * Runs the task once in the given request context with the job's parameters.
     */
    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;
}
