/*
 * Reads the screen size in pixels and converts dp to pixels using the display density.
 */
package com.lordavia.musictracker.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.Display;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        int screenWidth;
        // getRealSize needs API 17 and a window manager, so it is used only for a FragmentActivity
        // on such devices. It reports the full display including system bars, while the
        // DisplayMetrics fallback may leave them out, so the two paths can give different sizes on
        // the same device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (context instanceof FragmentActivity)) {
            Display display = ((FragmentActivity) context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        int screenHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (context instanceof FragmentActivity)) {
            Display display = ((FragmentActivity) context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            screenHeight = size.y;
        } else {
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        return screenHeight;
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }
}
