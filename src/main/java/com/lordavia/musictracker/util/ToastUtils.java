/*
 * Shows toasts through two reused Toast instances, one centered and one at the default position,
 * so a new message replaces the one on screen instead of queuing behind it. Each show removes and
 * reposts one shared cancel task on the main looper. Whichever toast is visible is therefore
 * cancelled a fixed time after the latest call: 3000 ms for LENGTH_LONG, and 1000 ms for
 * LENGTH_SHORT or any other value.
 */
package com.lordavia.musictracker.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    private static Handler handler;
    private static Runnable cancelToastTask;
    private static Toast toastDefault;

    private static Toast toastPositioned;

    static {
        // The cancel task runs on the main looper, whichever thread first loads this class. A
        // background thread without a looper gets one, as a Toast is made on the calling thread.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        handler = new Handler(Looper.getMainLooper());
        cancelToastTask = new Runnable() {
            @Override
            public void run() {
                if (toastDefault != null) {
                    toastDefault.cancel();
                }

                if (toastPositioned != null) {
                    toastPositioned.cancel();
                }
            }

        };
    }

    /**
     * Display the toast from the resource id of the string
     *
     * @param context    上下文
     * @param resId      字符串资源ID
     * @param duration  显示的时间
     */
    public static void showToastFromResource(Context context, int resId, int duration) {
        if (context == null) {
            throw new NullPointerException("The context is null!");
        }

        // Negative values become LENGTH_SHORT, whose value is 0; unlike the other entry points, a
        // null context throws here instead of being ignored.
        if (duration <= 0) {
            duration = Toast.LENGTH_SHORT;
        }

        CharSequence text = context.getResources().getString(resId);

        showSingleToast(context, text, duration);
    }

    public static void showToast(Context context, CharSequence text) {
        showPositionedToast(context, text, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
    }

    public static void showToastWithDuration(Context context, CharSequence text, int duration) {
        showSingleToast(context, text, duration);
    }

    private static void showPositionedToast(Context context, CharSequence text, int duration, int gravity, int xOffset, int yOffset) {
        if (context == null) {
            return;
        }

        // Removing the pending cancel first keeps an earlier timer from hiding the new text early.
        handler.removeCallbacks(cancelToastTask);

        long delay = 1000;
        switch (duration) {
            case Toast.LENGTH_SHORT:
                delay = 1000;
                break;
            case Toast.LENGTH_LONG:
                delay = 3000;
                break;
        }

        // Created only once, with the first context and duration; later calls change its text and
        // gravity but not its duration, while the delay still follows the value passed in.
        if (toastPositioned == null) {
            toastPositioned = Toast.makeText(context, text, duration);
        } else {
            toastPositioned.setText(text);
        }
        toastPositioned.setGravity(gravity, xOffset, yOffset);

        handler.postDelayed(cancelToastTask, delay);
        toastPositioned.show();
    }

    /**
     * 显示 Toast
     */
    private static void showSingleToast(Context context, CharSequence text, int duration) {
        if (context == null) {
            return;
        }

        handler.removeCallbacks(cancelToastTask);

        long delay = 1000;
        switch (duration) {
            case Toast.LENGTH_SHORT:
                delay = 1000;
                break;
            case Toast.LENGTH_LONG:
                delay = 3000;
                break;
        }

        if (toastDefault == null) {
            toastDefault = Toast.makeText(context, text, duration);
        } else {
            toastDefault.setText(text);
            // Unlike the positioned toast, this one also takes the new duration on reuse.
            toastDefault.setDuration(duration);
        }

        // Both toasts share this cancel task, so it also hides the centered toast if that one is
        // still showing.
        handler.postDelayed(cancelToastTask, delay);
        toastDefault.show();
    }
}
