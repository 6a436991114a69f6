/*
 * Writes Android debug log lines prefixed with the thread name and the file, line and method taken
 * from a fixed stack frame.
 */
package com.lordavia.soundcloudapi.keys;

import android.util.Log;

public final class DebugLog {

	private static String formatLogMessage(String message) {

		// The frame index depends on call depth, so adding or removing a wrapper method between
		// the caller and this line shifts which frame is reported.
		StackTraceElement elt = Thread.currentThread().getStackTrace()[4];

		return "[ " + Thread.currentThread().getName() + ": " + elt.getFileName() + ": " + elt.getLineNumber() + ": " + elt.getMethodName() + "() ] _____ " + message;
	}

	public static void debug(String tag, String message) {
			Log.d(tag, formatLogMessage(message));

	}
}
