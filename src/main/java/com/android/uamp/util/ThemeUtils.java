package com.android.uamp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;

public class ThemeUtils {
    /**
     * Obtains a color attribute from the application's theme.
     *
     * @param context       context to operate on
     * @param attributeId   attribute id
     * @param defaultColor  default color to return if the attribute is not set
     * @return theme color, or 0 if the package is not found
     */
    public static int getThemeColor(Context context, int attributeId, int defaultColor) {
        ApplicationInfo applicationInfo;
        String packageName = context.getPackageName();
        // Stays 0 when the package lookup fails, so defaultColor only applies once the theme is
        // read.
        int color = 0;
        try {
            // A context for this app's own package lets the manifest's application theme, not an
            // activity theme, resolve the attribute.
            Context themePackageContext = context.createPackageContext(packageName, 0);
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            themePackageContext.setTheme(applicationInfo.theme);
            Resources.Theme theme = themePackageContext.getTheme();
            TypedArray ta = theme.obtainStyledAttributes(new int[] {attributeId });
            color = ta.getColor(0, defaultColor);
            // Returns the TypedArray to the framework for reuse.
            ta.recycle();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return color;
    }
}
