/*
 * Defines the failure callback that addOnFailureListener runs on its executor.
 */
package app.tasks;

/**
 * Called with the exception of a failed {@link Task}.
 */
public interface TaskListener {
    void onFailure(Exception exception);
}
