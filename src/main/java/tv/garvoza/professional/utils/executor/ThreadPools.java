package tv.garvoza.professional.utils.executor;

public class ThreadPools {
    /**
     * Kinds of pool ThreadPoolManager builds: CPU-bound work, short IO, and slow IO.
     */
    public enum PoolType {
        CPU, HIGH_IO, LOW_IO
    }
}
