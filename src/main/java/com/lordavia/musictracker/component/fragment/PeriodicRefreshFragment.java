/*
 * Drives a one-second tick on the thread that built the fragment. A single-thread scheduler fires
 * 100 ms after start and then every 1000 ms, and each firing only posts refreshTask to a Handler,
 * so onPeriodicTick runs on that Handler's thread. onStop cancels the schedule and onDestroy also
 * shuts the scheduler down. playbackState is a field shared with subclasses.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Handler;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 每秒在主线程定时刷新的Fragment
 */
public abstract class PeriodicRefreshFragment extends BaseFragment {

    protected final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    protected PlaybackStateCompat playbackState;
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            onPeriodicTick();
        }
    };

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    public abstract void onConnected();

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment,
     * which is where ticks run.
     */
    private final Handler handler = new Handler();
    private ScheduledFuture<?> refreshFuture;

    protected abstract void onPeriodicTick();

    protected void startPeriodicRefresh() {
        // Cancelling first means repeated start calls never stack two schedules.
        stopPeriodicRefresh();
        // After onDestroy has shut the scheduler down, scheduling would be rejected, so start
        // becomes a no-op.
        if (!scheduler.isShutdown()) {
            refreshFuture = scheduler.scheduleAtFixedRate(new Runnable() {
                @Override public void run() {
                    handler.post(refreshTask);
                }
            }, 100L, 1000L, TimeUnit.MILLISECONDS);
        }
    }

    protected void stopPeriodicRefresh() {
        if (refreshFuture != null) {
            // cancel(false) stops future firings, but a tick that is already posted to the handler
            // can still run once after stop.
            refreshFuture.cancel(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPeriodicRefresh();
        scheduler.shutdown();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPeriodicRefresh();
    }
}
