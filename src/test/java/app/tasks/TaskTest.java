/*
 * Tests CompletableTask's settle-once rule and how continueWith and addOnFailureListener pass
 * outcomes on, all with a direct executor.
 */
package app.tasks;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class TaskTest {
    /**
     * Runs each task on the calling thread, so every handler has finished before the next line
     * checks it.
     */
    private static final Executor RUN = Runnable::run;

    @Test
    public void continuationGetsNextResult() {
        CompletableTask<String> task = new CompletableTask<>();
        Task<Integer> next = task.continueWith(RUN, t -> t.getResult().length());
        task.setResult("abc");
        assertEquals(3, (int) next.getResult());
    }

    @Test
    public void failureListenerCalledOnlyOnFailure() {
        List<Exception> seen = new ArrayList<>();
        CompletableTask<String> failed = new CompletableTask<>();
        CompletableTask<String> succeeded = new CompletableTask<>();
        failed.addOnFailureListener(RUN, seen::add);
        succeeded.addOnFailureListener(RUN, seen::add);
        Exception e = new Exception();
        failed.setException(e);
        succeeded.setResult("ok");
        assertEquals(1, seen.size());
        assertSame(e, seen.get(0));
    }

    @Test
    public void continuationSettlesLikeItsBody() {
        CompletableTask<String> cancelled = new CompletableTask<>();
        cancelled.cancel();
        // A cancelled source passes its cancel on to the continuation, and the body's thrown Error
        // does not decide the outcome.
        assertTrue(cancelled.continueWith(RUN, t -> { throw new AssertionError(); }).isCancelled());

        CompletableTask<String> failed = new CompletableTask<>();
        Exception cause = new Exception();
        failed.setException(cause);
        // Task::getResult throws TaskException, yet the continuation fails with the cause itself,
        // so one TaskException layer is removed.
        assertSame(cause, failed.continueWith(RUN, Task::getResult).getException());

        CompletableTask<String> task = new CompletableTask<>();
        task.setResult("a");
        RuntimeException bare = new IllegalStateException();
        // A plain runtime exception from the body becomes the failure unchanged.
        assertSame(bare, task.continueWith(RUN, t -> { throw bare; }).getException());
        TaskException wrapper = new TaskException(new Error());
        // A TaskException whose cause is an Error stays whole as the failure, unlike the one
        // above, which gave way to its Exception cause.
        assertSame(wrapper, task.continueWith(RUN, t -> { throw wrapper; }).getException());
    }

    @Test
    public void lateHandlerCalledOnceAndSecondSettleIgnored() {
        int[] calls = new int[2];
        CompletableTask<String> task = new CompletableTask<>();
        task.setResult("a");
        // Handlers added after settling still run, once each, through register's immediate
        // dispatch.
        task.continueWith(RUN, t -> calls[0]++);
        task.continueWith(RUN, t -> calls[1]++);
        // These later settles are ignored: no handler runs again and the first result stays.
        task.setException(new Exception());
        task.cancel();
        task.setResult("b");
        assertArrayEquals(new int[] {1, 1}, calls);
        assertEquals("a", task.getResult());
        assertTrue(task.isComplete());
    }
}
