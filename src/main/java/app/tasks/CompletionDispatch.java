/*
 * Passes a task's exception to the failure listener that an ExecutorListener holds.
 */
package app.tasks;

/**
 * Calls the failure listener of an {@link ExecutorListener} under its lock, unless the listener
 * was set to null.
 */
final class CompletionDispatch implements Runnable {
    private final ExecutorListener listener;
    private final Task task;

    CompletionDispatch(ExecutorListener listener, Task task) {
        this.listener = listener;
        this.task = task;
    }

    @Override
    public final void run() {
        // run passes whatever getException returns and does not check that the task failed, so a
        // task that did not fail gives onFailure a null. The listener's lock is held for the whole
        // call, so code that nulls the field under that lock waits for a running call to finish.
        synchronized (this.listener.lock) {
            if (this.listener.listener != null) {
                this.listener.listener.onFailure(this.task.getException());
            }
        }
    }
}
