// Stand-in for the host platform: the worker pool behind the thread helpers; tasks run with the
// submitter's request context, and the driver waits for them after each command.
package kd.bos.host;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Phaser;

import kd.bos.context.RequestContext;

public final class Threads {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "hrobs-worker");
        t.setDaemon(true);
        return t;
    });
    private static final Phaser RUNNING = new Phaser(1);

    private Threads() {
    }

    public static <T> Future<T> submit(Callable<T> task, RequestContext ctx) {
        RUNNING.register();
        return POOL.submit(() -> {
            RequestContext.set(ctx);
            try {
                return task.call();
            } finally {
                RequestContext.set(null);
                RUNNING.arriveAndDeregister();
            }
        });
    }

    /** Waits until every task submitted so far has ended. */
    public static void awaitAll() {
        RUNNING.arriveAndAwaitAdvance();
    }
}
