package tv.garvoza.professional.utils.executor;

/**
 * Runs background tasks on one shared HIGH_IO pool, created on first use.
 */
public class PoolManager {
    private static PoolManager instance;
    private final NamedThreadPool pool;

    private PoolManager() {
        pool = ThreadPoolManager.getInstance().createExecutor(ThreadPools.PoolType.HIGH_IO, "PoolManager");
    }

    public static synchronized PoolManager getInstance() {
        if (instance == null) {
            instance = new PoolManager();
        }
        return instance;
    }

    public void applyPool(ExtendedAsyncTask task) {
        pool.submit(task);
    }
}
