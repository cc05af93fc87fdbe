/*
 * Runs a task's body and records the outcome on the binding's source. A cancelled task cancels the
 * source without running the body. Otherwise the body's return value becomes the result, or an
 * exception it throws is recorded instead.
 */
package app.tasks;

final class TaskRunnable implements Runnable {
    private final TaskBinding binding;
    private final Task task;

    TaskRunnable(TaskBinding binding, Task task) {
        this.binding = binding;
        this.task = task;
    }

    @Override
    public final void run() {
        if (this.task.isCancelled()) {
            this.binding.source.cancel();
            return;
        }

        Object result;
        try {
            result = this.binding.body.apply(this.task);
        } catch (TaskException e) {
            // Report the wrapped cause when it is an Exception, otherwise the wrapper itself
            if (e.getCause() instanceof Exception) {
                this.binding.source.setException((Exception) e.getCause());
            } else {
                this.binding.source.setException(e);
            }
            return;
        } catch (Exception e) {
            this.binding.source.setException(e);
            return;
        }
        // Reached only when the body returned normally, so result is always assigned here.
        this.binding.source.setResult(result);
    }
}
