/*
 * Defines a one-shot outcome. Callers query it through the getters and chain work with
 * continueWith or addOnFailureListener, which run their code on the given executor once the task
 * settles.
 */
package app.tasks;

import java.util.concurrent.Executor;
import java.util.function.Function;

/**
 * A result that settles once: with a value, with an exception, or cancelled.
 */
public abstract class Task<TResult> {

    /** True when the task settled with a result. */
    public abstract boolean isComplete();

    /**
     * True when the task settled by cancel. Such a task has no result, so isComplete is false for
     * it.
     */
    public abstract boolean isCancelled();

    /** The exception the task failed with, or null unless it failed. */
    public abstract Exception getException();

    /**
     * @return the result
     * @throws TaskException wrapping the exception when the task failed
     */
    public abstract TResult getResult();

    /**
     * Runs {@code body} on {@code executor} once this task settles.
     *
     * @return a {@link Task} settled with what {@code body} returns or throws
     */
    public abstract <TContinuationResult> Task<TContinuationResult> continueWith(
            Executor executor, Function<Task<TResult>, TContinuationResult> body);

    /** Calls {@code listener} on {@code executor} if this task fails. */
    public abstract Task<TResult> addOnFailureListener(Executor executor, TaskListener listener);
}
