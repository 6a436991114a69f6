/*
 * Returns the given string unchanged; the parameter is annotated non-null.
 */
package com.android.uamp.util;

import android.support.annotation.NonNull;

public class StringUtils {
    public static String asNonNull(@NonNull String content) {
        return content;
    }
}
