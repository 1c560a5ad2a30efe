/*
 * Writes debug log lines with the milliseconds since the last mark, using one static timestamp
 * shared by all callers.
 */
package by.elmera.apps.wnails.util;

import android.util.Log;

public class TimingLog {

    private static long time;

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void markStart() {
        time = System.currentTimeMillis();
    }

    public static void logElapsed(String tag, String message) {
        logDebug(tag, message + " " + (System.currentTimeMillis() - time) + " ms");
        // The mark is reset after each log, so successive calls report intervals; markStart at t
        // and a call at t+120 logs "msg 120 ms".
        time = System.currentTimeMillis();
    }

}
