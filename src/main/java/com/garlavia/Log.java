/*
 * Keeps the last 500 log lines in memory, each stamped with month, day and time to the
 * millisecond, and joins them with newlines for getAllLog; the deque is guarded by its own monitor
 * so several threads can log at once.
 */
package com.garlavia;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

class Log {
    private static final String TAG = "GarlaviaSdk";
    private static final int MAX_LINES = 500;
    private static final ArrayDeque<String> lines = new ArrayDeque<>();
    private static boolean debugMode = false;

    static void setDebugMode(boolean debugMode) {
        Log.debugMode = debugMode;
    }

    static void v(String message) {
        v(TAG, message);
    }

    // Keeps the line for crash reports; echoes it to logcat in debug mode.
    static void v(String tag, String message) {
        tag = tag == null ? TAG : tag;
        message = String.valueOf(message);
        synchronized (lines) {
            if (lines.size() >= MAX_LINES) {
                lines.removeFirst();
            }
            lines.addLast(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + tag + ": " + message);
        }
        if (debugMode) {
            android.util.Log.v(tag, message);
        }
    }

    static String getAllLog() {
        synchronized (lines) {
            return String.join("\n", lines);
        }
    }
}
