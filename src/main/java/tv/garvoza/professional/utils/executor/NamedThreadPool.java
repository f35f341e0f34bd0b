/*
 * Builds a ThreadPoolExecutor whose threads carry readable names and whose submitted work is
 * wrapped in a PriorityFutures.TaskFuture that carries a priority. The constructor installs the
 * thread factory after the superclass is built. Both newTaskFor overrides are the hooks submit
 * uses, so each task passed to submit enters the work queue as a TaskFuture that can be ordered
 * against other TaskFutures.
 */
package tv.garvoza.professional.utils.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pool whose threads are named "<name>-<type>-<n>". Submitted tasks are wrapped in
 * PriorityFutures.TaskFuture, so they can wait in a priority queue; a PriorityTask keeps its
 * priority there.
 */
public class NamedThreadPool extends ThreadPoolExecutor {
    public NamedThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                           BlockingQueue<Runnable> workQueue, ThreadPools.PoolType poolType, String name) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        // For name "PoolManager" and type HIGH_IO the threads are called PoolManager-HIGH_IO-1,
        // PoolManager-HIGH_IO-2 and so on, because an enum's toString gives its constant name.
        final String prefix = name + "-" + poolType + "-";
        setThreadFactory(new ThreadFactory() {
            // One counter per pool; incrementAndGet makes the first thread number 1 and keeps
            // numbers unique when threads are created concurrently.
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, prefix + count.incrementAndGet());
            }
        });
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        // A Runnable that is a PriorityTask carries its priority into the queue; any other
        // Runnable gets 0.
        int priority = runnable instanceof PriorityTask ? ((PriorityTask) runnable).priority : 0;
        return new PriorityFutures.TaskFuture<T>(runnable, value, priority);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        // A Callable carries no priority, so it always queues at 0.
        return new PriorityFutures.TaskFuture<T>(callable, 0);
    }
}
