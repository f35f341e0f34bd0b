/*
 * Holds the FutureTask subclass that NamedThreadPool queues. It carries an int priority and
 * compares with other TaskFutures or PriorityTasks by that value.
 */
package tv.garvoza.professional.utils.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PriorityFutures {

    /**
     * The future a NamedThreadPool queues for each submitted task. Ordered like PriorityTask, by
     * ascending priority, so both can share one PriorityBlockingQueue.
     */
    public static class TaskFuture<V> extends FutureTask<V> implements Comparable<Object> {
        public int priority;

        public TaskFuture(Callable<V> callable, int priority) {
            super(callable);
            this.priority = priority;
        }

        public TaskFuture(Runnable runnable, V result, int priority) {
            super(runnable, result);
            this.priority = priority;
        }

        @Override
        public int compareTo(Object another) {
            int other;
            if (another instanceof TaskFuture) {
                other = ((TaskFuture) another).priority;
            } else if (another instanceof PriorityTask) {
                other = ((PriorityTask) another).priority;
            } else {
                // Any other kind of object compares as equal, so it is neither ahead of nor behind
                // this future.
                return 0;
            }
            // Explicit comparison rather than subtraction cannot overflow an int; for example,
            // priority 2 against 5 gives -1, so lower values come first in an ascending queue.
            return priority < other ? -1 : (priority > other ? 1 : 0);
        }
    }
}
