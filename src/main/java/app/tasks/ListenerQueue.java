/*
 * Queues completion handlers and hands a finished task to each of them in turn. addListener
 * creates the queue on first use and appends under the lock. dispatch first claims the draining
 * flag, then repeatedly polls one handler under the lock and calls it outside the lock, so
 * handlers added during a drain are reached too. Each handler is removed as it is called, so it
 * sees a task once.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

final class ListenerQueue<TResult> {
    @GuardedBy("lock")
    private Queue<TaskCompletionHandler<TResult>> listeners;
    @GuardedBy("lock")
    private boolean draining;
    private final Object lock = new Object();

    public final void addListener(TaskCompletionHandler<TResult> listener) {
        synchronized(this.lock) {
            if (this.listeners == null) {
                this.listeners = new ArrayDeque<>();
            }

            this.listeners.add(listener);
        }
    }

    public final void dispatch(Task<TResult> task) {
        TaskCompletionHandler<TResult> listener;
        synchronized(this.lock) {
            if (this.listeners != null && !this.draining) {
                // Only one caller drains at a time; a concurrent dispatch returns at once and
                // relies on the active drain to reach any handlers queued meanwhile.
                this.draining = true;
            } else {
                return;
            }
        }

        // Hand the task to each queued listener until the queue is empty
        while(true) {
            synchronized(this.lock) {
                listener = this.listeners.poll();
                if (listener == null) {
                    this.draining = false;
                    return;
                }
            }

            listener.onComplete(task);
        }
    }
}
