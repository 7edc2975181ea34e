/*
 * Checks that ReportCrash and an uncaught exception on another thread each post an exception_log
 * to the backend with the SDK's custom log lines. The uncaught exception must still reach the
 * handler that was installed before the SDK.
 */
package com.garlavia;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CrashReportTest extends HostTest {
    @Test
    public void reportCrashAndUncaughtExceptionsSendTheSdkLog() throws Exception {
        Throwable[] passedOn = new Throwable[1];
        // Set before login, so the handler the SDK installs must pass the exception on to this
        // one.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e); // the OS's handler
        login("u1");
        // With debug off, AddLog lines still reach custom_log once remote debug is on.
        call("SetDebug false");
        call("AddLog Battle \"boss spawned\"");
        call("SetRemoteDebug true");
        call("ReportCrash NullReferenceException \"at Boss.Update()\"");
        JSONObject crash = new JSONObject(backend.lastData("exception_log"));
        assertEquals("NullReferenceException", crash.getString("name"));
        assertEquals("at Boss.Update()", crash.getString("message"));
        // A report from Unity is tagged Unity; one the SDK catches is tagged GarlaviaSdk.
        assertEquals("Unity", crash.getString("tag"));
        assertEquals("robolectric (robolectric)", crash.getString("device_descr"));
        assertTrue(crash.getString("custom_log"), crash.getString("custom_log").contains("Battle: boss spawned"));
        assertEquals("", crash.getString("log")); // no logcat on this OS

        Thread game = new Thread(() -> {
            throw new IllegalStateException("bad state");
        });
        game.start();
        game.join();
        // The report is posted after the thread dies, so the host must settle before the backend
        // is read.
        host.settle(2000);
        crash = new JSONObject(backend.lastData("exception_log"));
        assertEquals("IllegalStateException", crash.getString("name"));
        assertTrue(crash.getString("message").contains("bad state"));
        assertEquals("GarlaviaSdk", crash.getString("tag"));
        assertTrue(crash.getString("custom_log").contains("CAUGHT"));
        assertEquals("bad state", passedOn[0].getMessage());
    }
}
