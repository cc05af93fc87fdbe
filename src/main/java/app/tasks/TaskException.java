/*
 * Lets getResult report a failure without a checked exception, keeping the failure as its cause.
 */
package app.tasks;

/**
 * Unchecked wrapper thrown by {@link Task#getResult()} when the task failed.
 */
public final class TaskException extends RuntimeException {
    public TaskException(Throwable cause) {
        super(cause);
    }
}
