/*
 * Captures the device's logcat output into a 1000-line in-memory buffer that getLogCatDetails
 * returns and clearLog empties. init must run first, since startCapture does nothing until it has
 * found the logcat binary. startCapture starts one logcat process and a daemon reader thread, and
 * stopCapture destroys the process, which ends the reader once its stream closes.
 */
package com.garlavia;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayDeque;

class LogcatController {
    private static final int MAX_LINES = 1000;
    private static final ArrayDeque<String> lines = new ArrayDeque<>();
    private static boolean hasLogcat = false;
    private static Process process = null;

    // Only an Android system has a logcat to capture.
    static void init() {
        hasLogcat = new File("/system/bin/logcat").exists();
    }

    static synchronized void startCapture() {
        // A running process blocks a second capture; stopCapture clears process so a new capture
        // can start.
        if (!hasLogcat || process != null) {
            return;
        }
        try {
            final Process logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
            process = logcat;
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(logcat.getInputStream()))) {
                        String line;
                        while ((line = in.readLine()) != null) {
                            synchronized (lines) {
                                // The oldest line goes first once 1000 are held.
                                if (lines.size() >= MAX_LINES) {
                                    lines.removeFirst();
                                }
                                lines.addLast(line);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // As a daemon, the reader thread doesn't keep the JVM running at exit.
            reader.setDaemon(true);
            reader.start();
        } catch (Exception e) {
            Log.v("LogcatController startCapture: " + e.getMessage());
        }
    }

    static synchronized void stopCapture() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    static String getLogCatDetails() {
        synchronized (lines) {
            return String.join("\n", lines);
        }
    }

    static void clearLog() {
        synchronized (lines) {
            lines.clear();
        }
    }
}
