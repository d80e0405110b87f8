/*
 * Finishes an activity after 300 seconds with no reported activity. The constructor starts the
 * first countdown. Each onActivity call cancels the pending task and schedules a new
 * FinishListener on a single-thread executor, so the countdown restarts from zero. shutdown
 * cancels the pending task and stops the executor; onActivity must not be called after that,
 * because a stopped executor rejects new tasks.
 */
package com.solrenor.brother.libaray.zxing;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class InactivityTimer {
    private final Activity activity;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
    private ScheduledFuture<?> inactivityFuture = null;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        this.onActivity();
    }

    private void cancelInactivityTimer() {
        if (this.inactivityFuture != null) {
            this.inactivityFuture.cancel(true);
            this.inactivityFuture = null;
        }
    }

    public void onActivity() {
        this.cancelInactivityTimer();
        // Finish the activity after 300 seconds without activity
        this.inactivityFuture = this.executor.schedule(new FinishListener(this.activity), 300L, TimeUnit.SECONDS);
    }

    public void shutdown() {
        this.cancelInactivityTimer();
        this.executor.shutdown();
    }

    private static final class DaemonThreadFactory
    implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            // Daemon threads keep a pending countdown from holding the process alive.
            thread.setDaemon(true);
            return thread;
        }
    }

}
