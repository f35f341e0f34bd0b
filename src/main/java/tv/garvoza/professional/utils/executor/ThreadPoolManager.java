/*
 * Builds named thread pools whose size and queue depend on a pool type, each queuing work in a
 * priority queue. The single manager comes from getInstance, which refreshes the processor count
 * that CPU pools are sized from.
 */
package tv.garvoza.professional.utils.executor;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tv.garvoza.professional.utils.ReflectionUtils;

class ThreadPoolManager {
    /**
     * 获取资源cpu个数
     */
    private static int cpuCount = 2;
    /**
     * 低性能IO（LOW_IO）线程池，默认线程数
     */
    public static int lowIoThreads = 10;

    /**
     * 初始化线程池管理器
     */
    public static ThreadPoolManager getInstance() {
        // Runs on every call; the initial value 2 applies only until then.
        cpuCount = Runtime.getRuntime().availableProcessors();
        return SingletonHolder.INSTANCE;
    }

    /**
     * 创建线程池
     *
     * @param poolType 线程池类型
     * @param name     线程名
     */
    public NamedThreadPool createExecutor(ThreadPools.PoolType poolType, String name) {
        NamedThreadPool threadPool = null;
        // A null type means HIGH_IO and a null name means "default".
        poolType = (poolType == null) ? ThreadPools.PoolType.HIGH_IO : poolType;
        name = (name == null) ? "default" : name;
        switch (poolType) {
            case CPU:
                // Fixed at cpuCount + 1 threads, e.g. 5 on four cores.
                threadPool = new NamedThreadPool(cpuCount + 1, cpuCount + 1,
                        0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue(), poolType, name);
                break;
            case HIGH_IO:
                threadPool = new NamedThreadPool(5, 5,
                        0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue(), poolType, name);
                break;
            case LOW_IO:
                // The 10 is only the initial capacity; a PriorityBlockingQueue itself is
                // unbounded.
                threadPool = new NamedThreadPool(lowIoThreads, 150,
                        60L, TimeUnit.SECONDS, new PriorityBlockingQueue(10), poolType, name);
                // A rejected task causes the queue head to be dropped and the submission retried.
                threadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
                ReflectionUtils utils = new ReflectionUtils();
                try {
                    // Lets idle core threads also exit after the 60 second keep-alive; a failure
                    // is printed and the pool is used as it is.
                    utils.invokeMethodSafely(threadPool, "allowCoreThreadTimeOut", new Class[]{boolean.class}, new Object[]{true});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                threadPool = new NamedThreadPool(5, 5,
                        0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue(), poolType, name);
                break;
        }
        return threadPool;
    }

    private static class SingletonHolder {
        private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }
}
