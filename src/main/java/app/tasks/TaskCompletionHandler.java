/*
 * Defines the callback that ListenerQueue holds for CompletableTask and calls with the settled
 * task.
 */
package app.tasks;

/**
 * Called once the {@link Task} it was added to settles.
 */
interface TaskCompletionHandler<TResult> {
    void onComplete(Task<TResult> task);
}
