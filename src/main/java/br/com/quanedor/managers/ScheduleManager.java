/*
 * Shares one lazily created four-thread scheduler; each submitted task runs at once, then every 30
 * seconds until its future is cancelled.
 */
package br.com.quanedor.managers;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScheduleManager {

    private static ScheduleManager mInstance = null;

    private ScheduledExecutorService mScheduler;

    public static ScheduleManager getInstance() {
        if(mInstance == null) {
            mInstance = new ScheduleManager();
        }

        return mInstance;
    }

    private ScheduleManager() {
        mScheduler = Executors.newScheduledThreadPool(4);
    }

    public ScheduledFuture submitNewTask(Runnable task) {
        // A run that throws stops all later runs.
        return mScheduler.scheduleAtFixedRate(task, 0, 30, TimeUnit.SECONDS);
    }
}
