/*
 * Runs scheduled work one task at a time on a calling thread instead of on a pool. Direct
 * scheduling runs the task at once on the caller, sleeping first if there is a delay. A worker
 * puts each task into a priority queue ordered by due time and then by arrival count. The caller
 * that raises the worker's in-progress counter from zero drains the queue, while callers arriving
 * during the drain only add their task and return. Delayed worker tasks are wrapped so that the
 * draining thread sleeps until they are due.
 */
package app.scheduler;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.ObjectHelper;

/**
 * A scheduler that queues {@link Runnable}s on the current thread to be executed serially
 * and as soon as possible.
 * <p>
 * The execution happens on one of the participating threads while others just queue up
 * their Runnables.
 */
public final class TrampolineScheduler extends Scheduler {

    /**
     * Shared instance returned by getInstance; the constructor is package-private.
     */
    private static final TrampolineScheduler INSTANCE = new TrampolineScheduler();

    TrampolineScheduler() {
    }

    /**
     * Returns the shared instance of TrampolineScheduler.
     * @return the shared instance of TrampolineScheduler
     */
    public static TrampolineScheduler getInstance() {
        return INSTANCE;
    }

    @Override
    public Worker createWorker() {
        return new TrampolineWorker();
    }

    @Override
    public Disposable scheduleDirect(Runnable run) {
        // Run run directly
        RxJavaPlugins.onSchedule(run).run();
        return EmptyDisposable.INSTANCE;
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delayTime, TimeUnit unit) {
        // Sleep, then run run
        try {
            // The calling thread blocks for the whole delay, so the returned disposable can cancel
            // nothing: the task has already run or been skipped.
            unit.sleep(delayTime);

            RxJavaPlugins.onSchedule(run).run();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            RxJavaPlugins.onError(e);
        }
        return EmptyDisposable.INSTANCE;
    }

    /**
     * Wraps delayed worker tasks; it runs on the draining thread and sleeps away whatever remains
     * of the delay, so tasks queued behind it wait too.
     */
    static final class SleepingRunnable implements Runnable {
        private final Runnable delegate;
        private final TrampolineWorker worker;
        private final long execTime;

        SleepingRunnable(Runnable delegate, TrampolineWorker worker, long execTime) {
            this.delegate = delegate;
            this.worker = worker;
            this.execTime = execTime;
        }

        @Override
        public void run() {
            if (worker.disposed) {
                return;
            }

            // Example: execTime 1500 and now 1200 gives a 300 ms sleep; a task already past due
            // runs without sleeping.
            long delay = execTime - worker.now(TimeUnit.MILLISECONDS);
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    RxJavaPlugins.onError(ex);
                    return;
                }
            }

            // Checked again because another thread can dispose the worker during the sleep.
            if (!worker.disposed) {
                delegate.run();
            }
        }
    }

    /**
     * Queue entry; compareTo orders by due time and breaks ties with the arrival count, so tasks
     * due in the same millisecond run first in, first out. Example: time 1000 count 3 runs before
     * time 1000 count 4, and both run before time 1001 count 1.
     */
    static final class TimedRunnable implements Comparable<TimedRunnable> {

        /**
         * Set through the task's Disposable; the drain loop skips a polled entry flagged this way.
         */
        volatile boolean disposed;

        final Runnable runnable;
        final long time;
        final int count;

        TimedRunnable(Runnable decoratedRun, Long time, int count) {
            this.runnable = decoratedRun;
            this.time = time;
            this.count = count;
        }

        @Override
        public int compareTo(TimedRunnable o) {
            int fst = ObjectHelper.compare(time, o.time);
            if (fst == 0) {
                return ObjectHelper.compare(count, o.count);
            }
            return fst;
        }
    }

    static final class TrampolineWorker extends Worker {
        TrampolineWorker() {
        }

        /**
         * Counts pending enqueue calls; the thread that raises it from zero drains the queue.
         */
        private final AtomicInteger wip = new AtomicInteger();

        /**
         * The priority-ordered queue that orders the TimedRunnable objects to be run.
         */
        final PriorityBlockingQueue<TimedRunnable> queue = new PriorityBlockingQueue<>();

        /**
         * Source of the tie-breaking arrival number given to each TimedRunnable.
         */
        final AtomicInteger counter = new AtomicInteger();
        volatile boolean disposed;

        @Override
        public Disposable schedule(Runnable run) {
            return enqueue(run, now(TimeUnit.MILLISECONDS));
        }

        @Override
        public Disposable schedule(Runnable run, long delayTime, TimeUnit unit) {
            long execTime = now(TimeUnit.MILLISECONDS) + unit.toMillis(delayTime);
            // The queue key is the due time, so the wrapper is not polled before tasks that are
            // due earlier.
            return enqueue(new SleepingRunnable(run, this, execTime), execTime);
        }

        Disposable enqueue(Runnable runnable, long execTime) {
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }
            TimedRunnable timedRunnable = new TimedRunnable(runnable, execTime, counter.incrementAndGet());
            queue.add(timedRunnable);

            // Only the caller that moves wip up from 0 drains. missed holds how many increments
            // this loop has accounted for. Example: A enqueues (wip 1), then B enqueues during A's
            // task (wip 2) and returns. A runs B's task, finds the queue empty, subtracts 1 to
            // leave 1, loops, finds it empty again, subtracts 1 to reach 0 and returns.
            if (wip.getAndIncrement() == 0) {
                int missed = 1;
                for (; ; ) {
                    if (disposed) {
                        // Once the worker is disposed, pending entries are dropped, including
                        // entries queued by other threads.
                        queue.clear();
                        return EmptyDisposable.INSTANCE;
                    }

                    final TimedRunnable polled = queue.poll();
                    if (polled == null) {
                        missed = wip.addAndGet(-missed);
                        if (missed == 0) {
                            // The draining caller's own task has already run by now, so it gets an
                            // empty disposable.
                            return EmptyDisposable.INSTANCE;
                        }
                    } else if (!polled.disposed) {
                        polled.runnable.run();
                    }
                }
            }

            // Only callers that did not drain reach this; the handle flags the entry as disposed
            // and removes it from the queue.
            return Disposables.fromRunnable(new AppendToQueueTask(timedRunnable));
        }

        final class AppendToQueueTask implements Runnable {

            final TimedRunnable timedRunnable;

            AppendToQueueTask(TimedRunnable timedRunnable) {
                this.timedRunnable = timedRunnable;
            }

            @Override
            public void run() {
                timedRunnable.disposed = true;
                queue.remove(timedRunnable);
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void dispose() {
            // Only sets a flag: a task already running finishes, later enqueue calls return at
            // once, and the drain loop clears the queue on its next check.
            disposed = true;
        }
    }
}
