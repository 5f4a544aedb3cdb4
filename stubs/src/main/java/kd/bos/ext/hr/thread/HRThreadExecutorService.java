// Stand-in for the host platform: the unified HR thread pool; tasks run with the given contexts.
package kd.bos.ext.hr.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.host.Threads;

public final class HRThreadExecutorService {
    private HRThreadExecutorService() {
    }

    public static void execute(Runnable task, IHRUnifiedTaskType taskType, RequestContext ctx, OperationContext opCtx) {
        Threads.submit(() -> {
            task.run();
            return null;
        }, ctx);
    }

    public static <T> Future<T> submit(Callable<T> task, IHRUnifiedTaskType taskType, RequestContext ctx,
            OperationContext opCtx) {
        return Threads.submit(task, ctx);
    }
}
