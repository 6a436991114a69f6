package com.android.uamp.util;

import android.util.Log;

/**
 * Helper class for log.
 */
public class LogUtils {
    private static final int PREFIX_LENGTH = "uamp_".length();

    // Max log tag length on Android is 23. Names that don't fit after the prefix
    // are cut, keeping their beginning.
    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static String makeLogTag(String str) {
        // With the 5-char prefix, names up to 18 chars stay whole; longer ones keep their first 17
        // chars, giving a 22-char tag.
        if (str.length() > 23 - PREFIX_LENGTH) {
            return "uamp_" + str.substring(0, 23 - PREFIX_LENGTH - 1);
        }

        return "uamp_" + str;
    }

    public static void logDebug(String tag, Object... objects) {
        println(tag, Log.DEBUG, null, objects);
    }

    public static void logInfo(String tag, Object... objects) {
        println(tag, Log.INFO, null, objects);
    }

    public static void logWarn(String tag, Object... objects) {
        println(tag, Log.WARN, null, objects);
    }

    public static void logError(String tag, Object... objects) {
        println(tag, Log.ERROR, null, objects);
    }

    public static void logErrorWithThrowable(String tag, Throwable t, Object... objects) {
        println(tag, Log.ERROR, t, objects);
    }

    /**
     * With a throwable, no arguments or several arguments, the arguments are joined with no
     * separator, and the stack trace goes on its own line.
     */
    public static void println(String tag, int priority, Throwable throwable, Object... objects) {
        String logStr;
        if (throwable != null || objects == null || objects.length != 1) {
            StringBuilder sb = new StringBuilder();
            if (objects != null) {
                for (Object obj : objects) {
                    sb.append(obj);
                }
            }
            if (throwable != null) {
                sb.append('\n').append(Log.getStackTraceString(throwable));
            }

            logStr = sb.toString();
        } else {
            // A single argument without a throwable is logged through String.valueOf, so a null
            // message logs as "null".
            logStr = String.valueOf(objects[0]);
        }

        Log.println(priority, tag, logStr);
    }
}
