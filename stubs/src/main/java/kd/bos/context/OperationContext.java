// Stand-in for the host platform: the operation context, the request context's view for operations.
package kd.bos.context;

public class OperationContext {
    private final RequestContext request;

    private OperationContext(RequestContext request) {
        this.request = request;
    }

    public static OperationContext get() {
        return new OperationContext(RequestContext.get());
    }

    public long getUserId() {
        return request.getCurrUserId();
    }

    public String getUserName() {
        return request.getUserName();
    }

    public long getOrgId() {
        return request.getOrgId();
    }
}
