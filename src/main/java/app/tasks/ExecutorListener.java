package app.tasks;

import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

/*
* Holds a `listener` and the `executor` it is run on.
* `onComplete(Task)` posts the listener to the executor
* when the task is neither complete nor cancelled.
* */

final class ExecutorListener<TResult> implements TaskCompletionHandler<TResult> {

    //<editor-fold desc="variable properties">
    final Object lock = new Object();
    private final Executor executor;
    @GuardedBy("lock")
    TaskListener listener;
    //</editor-fold>

    //<editor-fold desc="Constructors">
    /**
     * Constructor for {@link ExecutorListener}
     *
     * @param executor {@link Executor} on which to run the listener
     * @param listener {@link TaskListener} to invoke for the {@link Task}
     */
    public ExecutorListener(Executor executor, TaskListener listener) {
        this.executor = executor;
        this.listener = listener;
    }
    //</editor-fold>

    @Override
    public final void onComplete (Task<TResult> task) {
        if (!task.isComplete() && !task.isCancelled()) {

            // Only the null check holds the lock.
            synchronized (lock) {

                // A listener set to null beforehand means nothing is posted for this task.
                if (listener == null) {
                    return;
                }
            }

            // Posted outside the lock, so an executor that runs the work inline does not hold lock
            // while it runs.
            executor.execute(new CompletionDispatch(this, task));
        }
    }
}
