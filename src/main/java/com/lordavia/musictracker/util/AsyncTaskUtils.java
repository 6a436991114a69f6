package com.lordavia.musictracker.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskUtils {
    /**
     * Convenience method to execute a task using either ::execute() or ::executeOnExecutor() depending on the SDK
     * version.
     */
    public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task) {
        executeWithParams(task, (P[]) null);
    }

    /**
     * Convenience method to execute a task with parameters using either ::execute(P... params)) or
     * ::executeOnExecutor(Executor exec, P... params) depending on the SDK version.
     */
    @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void executeWithParams(T task, P... params) {
        // From Honeycomb, plain execute() runs tasks one at a time. The thread pool executor lets
        // tasks run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }
}
