// Stand-in for the host platform: named thread pools carrying the request context.
package kd.bos.threads;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.ArrayList;

import kd.bos.context.RequestContext;
import kd.bos.host.Threads;

public final class ThreadPools {
    private ThreadPools() {
    }

    public static ExecutorService newExecutorService(String name, int size) {
        return new AbstractExecutorService() {
            private volatile boolean shutdown;

            @Override
            public void execute(Runnable command) {
                Threads.submit(() -> {
                    command.run();
                    return null;
                }, RequestContext.get());
            }

            // Unlike the ExecutorService contract, shutdown only sets a flag: execute still runs
            // later tasks, and awaitTermination returns true without waiting.
            @Override
            public void shutdown() {
                shutdown = true;
            }

            @Override
            public List<Runnable> shutdownNow() {
                shutdown = true;
                return new ArrayList<>();
            }

            @Override
            public boolean isShutdown() {
                return shutdown;
            }

            @Override
            public boolean isTerminated() {
                return shutdown;
            }

            @Override
            public boolean awaitTermination(long timeout, TimeUnit unit) {
                return true;
            }
        };
    }
}
