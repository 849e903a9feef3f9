/*
 * Checks TrampolineScheduler against the io.reactivex Scheduler contract as these tests use it.
 * Work scheduled from inside a running task is queued and runs after that task returns, in
 * due-time order and then in submission order. A delayed call blocks the calling thread until it
 * is due, and disposing a worker drops its queued work and ignores later schedules.
 */
package app.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.reactivex.Scheduler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TrampolineSchedulerTest {

    @Test
    public void aWorkerRunsItsTasksInDueTimeOrderThenSubmissionOrder() {
        Scheduler.Worker worker = TrampolineScheduler.getInstance().createWorker();
        List<String> ran = new ArrayList<>();
        worker.schedule(() -> {
            worker.schedule(() -> ran.add("in 60 ms"), 60, TimeUnit.MILLISECONDS);
            worker.schedule(() -> ran.add("in 20 ms"), 20, TimeUnit.MILLISECONDS);
            for (int i = 1; i <= 5; i++) {
                String name = "now " + i;
                worker.schedule(() -> {
                    ran.add(name);
                    if (name.equals("now 1")) worker.schedule(() -> ran.add("from now 1"));
                });
            }
            ran.add("outer");
        });
        // Trace: outer finishes first because the nested calls only queue. The five immediate
        // tasks then run as submitted. from now 1 joins the queue behind now 5, so it runs sixth.
        // The 20 ms task runs before the 60 ms one, though it was submitted later.
        assertEquals(List.of("outer", "now 1", "now 2", "now 3", "now 4", "now 5", "from now 1", "in 20 ms", "in 60 ms"), ran);
    }

    @Test
    public void delayedWorkWaitsAndDisposingDropsWhatIsPending() {
        List<String> ran = new ArrayList<>();
        long start = System.nanoTime();
        TrampolineScheduler.getInstance().scheduleDirect(() -> ran.add("direct"), 50, TimeUnit.MILLISECONDS);
        // The delayed direct call returns only after waiting at least 50 ms on this thread.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(50));

        Scheduler.Worker worker = TrampolineScheduler.getInstance().createWorker();
        start = System.nanoTime();
        worker.schedule(() -> ran.add("delayed"), 50, TimeUnit.MILLISECONDS);
        // The worker's clock counts whole milliseconds, so the wait may be 1 ms short.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(48));

        worker.schedule(() -> {
            worker.schedule(() -> ran.add("pending"));
            worker.dispose();
        });
        // After dispose, neither the queued pending task nor this new one runs, so only direct and
        // delayed are recorded.
        worker.schedule(() -> ran.add("after dispose"));
        assertEquals(List.of("direct", "delayed"), ran);
        assertTrue(worker.isDisposed());
    }
}
