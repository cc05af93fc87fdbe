/*
 * Serves as the handler behind continueWith: it pairs a continuation body with the task that body
 * settles.
 */
package app.tasks;

import java.util.concurrent.Executor;
import java.util.function.Function;

/**
 * Runs {@code body} on {@code executor} once a task settles, and settles {@code source} with
 * its outcome.
 */
final class TaskBinding<TResult, TContinuationResult> implements TaskCompletionHandler<TResult> {
    private final Executor executor;
    final Function<Task<TResult>, TContinuationResult> body;
    final CompletableTask<TContinuationResult> source;

    TaskBinding(Executor executor, Function<Task<TResult>, TContinuationResult> body,
                CompletableTask<TContinuationResult> source) {
        this.executor = executor;
        this.body = body;
        this.source = source;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // onComplete returns at once. body runs and source settles whenever the executor runs the
        // TaskRunnable, which is on the calling thread for an executor such as Runnable::run.
        this.executor.execute(new TaskRunnable(this, task));
    }
}
