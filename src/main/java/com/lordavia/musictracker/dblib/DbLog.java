/*
 * Accepts database error messages and discards them; log has an empty body.
 */
package com.lordavia.musictracker.dblib;

public final class DbLog {

    public static void log(String log) {
    }
}
