/*
 * Wraps a Runnable with an integer priority so it can be ordered by that number against other
 * tasks and TaskFuture objects.
 */
package tv.garvoza.professional.utils.executor;

public class PriorityTask implements Comparable<Object>, Runnable {
    public int priority;
    private Runnable task;

    public PriorityTask(int priority, Runnable task) {
        this.priority = priority;
        this.task = task;
    }

    @Override
    public void run() {
        // The wrapped task must not be null.
        this.task.run();
    }

    @Override
    public int compareTo(Object another) {
        // Lower priority values compare as smaller, and a PriorityBlockingQueue hands out its
        // smallest element first.
        if (another instanceof PriorityFutures.TaskFuture) {
            if (this.priority < ((PriorityFutures.TaskFuture) another).priority) {
                return -1;
            } else {
                if (this.priority > ((PriorityFutures.TaskFuture) another).priority) {
                    return 1;
                } else {
                    return 0;
                }
            }
        } else if (another instanceof PriorityTask) {
            if (this.priority < ((PriorityTask) another).priority) {
                return -1;
            } else {
                if (this.priority > ((PriorityTask) another).priority) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
        // Any other type compares as equal.
        return 0;
    }

}
