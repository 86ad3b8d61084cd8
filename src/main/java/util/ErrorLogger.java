/*
 * Logs under one tag: logException at error level with the stack trace, log at warning level with
 * the message only, and the two tracking calls at info level as text.
 */
package util;

import android.util.Log;

/**
 * Writes caught exceptions and attribution events to the app's log.
 */
public class ErrorLogger {
    private static final String TAG = "wordsearchtrip";

    public static void logException(Exception e) {
        Log.e(TAG, "exception: " + e, e);
    }

    public static void log(Exception e) {
        Log.w(TAG, "error: " + e);
    }

    public static void trackAdjustEvent(String refId, String eventToken, String duration) {
        Log.i(TAG, "adjust event: token " + eventToken + ", refid " + refId + ", duration " + duration);
    }

    public static void trackAdjustInstall(String refId, String occurredAt) {
        Log.i(TAG, "adjust install: refid " + refId + ", at " + occurredAt);
    }
}
