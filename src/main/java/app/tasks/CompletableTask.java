/*
 * Holds an outcome that its owner settles by hand, and passes that outcome on to queued handlers.
 * The four state fields change together, once, in settle, and every getter reads them under the
 * same lock. continueWith and addOnFailureListener both go through register. register puts the
 * handler in the shared ListenerQueue and dispatches at once if the task has already settled.
 * settle dispatches that same queue after it releases the lock.
 */
package app.tasks;

import java.util.concurrent.Executor;
import java.util.function.Function;

import javax.annotation.concurrent.GuardedBy;

/**
 * A {@link Task} settled by its owner through setResult, setException or cancel. Only the first
 * settle counts.
 */
public final class CompletableTask<TResult> extends Task<TResult> {
    private final ListenerQueue<TResult> queue = new ListenerQueue<>();
    private final Object lock = new Object();
    @GuardedBy("lock")
    private TResult result;
    @GuardedBy("lock")
    private Exception exception;
    @GuardedBy("lock")
    private boolean cancelled;
    @GuardedBy("lock")
    private boolean settled;

    @Override
    public boolean isComplete() {
        synchronized (this.lock) {
            // This is false before any settle, and false for a cancelled or failed task.
            return this.settled && !this.cancelled && this.exception == null;
        }
    }

    @Override
    public boolean isCancelled() {
        synchronized (this.lock) {
            return this.cancelled;
        }
    }

    @Override
    public Exception getException() {
        synchronized (this.lock) {
            return this.exception;
        }
    }

    @Override
    public TResult getResult() {
        synchronized (this.lock) {
            // A failed task rethrows its cause wrapped in TaskException. A cancelled or unsettled
            // task returns the stored result, which is still null at that point.
            if (this.exception != null) {
                throw new TaskException(this.exception);
            }
            return this.result;
        }
    }

    public void setResult(TResult result) {
        this.settle(result, null, false);
    }

    public void setException(Exception exception) {
        this.settle(null, exception, false);
    }

    public void cancel() {
        this.settle(null, null, true);
    }

    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWith(
            Executor executor, Function<Task<TResult>, TContinuationResult> body) {
        // The returned task is settled by the TaskBinding once body has run for this task.
        CompletableTask<TContinuationResult> source = new CompletableTask<>();
        this.register(new TaskBinding<>(executor, body, source));
        return source;
    }

    @Override
    public Task<TResult> addOnFailureListener(Executor executor, TaskListener listener) {
        this.register(new ExecutorListener<>(executor, listener));
        return this;
    }

    /** Queues the handler; dispatches at once when the task has already settled. */
    private void register(TaskCompletionHandler<TResult> handler) {
        // The handler is queued before settled is read, which leaves no gap. A settle after this
        // line dispatches the handler itself, and a settle before it is caught by the check below.
        this.queue.addListener(handler);
        synchronized (this.lock) {
            if (!this.settled) {
                return;
            }
        }
        this.queue.dispatch(this);
    }

    /** Settles the task unless it already settled, then dispatches outside the lock. */
    private void settle(TResult result, Exception exception, boolean cancelled) {
        synchronized (this.lock) {
            // A second setResult, setException or cancel returns here and keeps the first outcome.
            if (this.settled) {
                return;
            }
            this.settled = true;
            this.result = result;
            this.exception = exception;
            this.cancelled = cancelled;
        }
        // Dispatch happens after the lock is released, so handler code never runs while this
        // task's lock is held.
        this.queue.dispatch(this);
    }
}
