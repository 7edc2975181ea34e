package com.garlavia;

import android.app.Activity;
import android.content.Intent;

import com.garlavia.host.UnityHost;
import com.garlavia.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Base of the tests that drive the SDK through Unity: the game as the Unity host starts it, with the backend stand-in, and what Unity receives. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected UnityHost host = new UnityHost();
    protected BackendServer backend;
    /**
     * Output printed by the host and the SDK is collected here for out().
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void startGame() throws Exception {
        stdout = System.out;
        // Autoflush on, so out() sees every line printed so far.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        backend = host.start();
    }

    @After
    public void stopGame() {
        // System.out is put back first so later output is not lost in this buffer.
        System.setOut(stdout);
        backend.stop();
    }

    /** Runs one line as the host does: a Unity call or a user's action, then lets the app work. */
    protected void call(String line) throws Exception {
        host.call(UnityHost.tokens(line));
        // Gives the app 2000 ms for the work the line started.
        host.settle(2000);
    }

    /** Initialises the SDK with the stand-in's app and sets the user, as a game does at start. */
    protected void login(String uid) throws Exception {
        // Obj and OnAddCoin are the receiver and method the tests look for in UnitySendMessage
        // lines.
        call("InitOfferWall demo-app demo-secret Obj OnAddCoin x");
        call("SetUID " + uid);
        call("wait 1"); // ads count whole seconds of wall time since launch (AdController.appOpenTime)
    }

    /** A screen the player leaves before its first answer arrives; the answer then comes to the destroyed screen. */
    protected <T extends Activity> T leftBeforeItsAnswer(Class<T> screen, Intent intent) throws Exception {
        ActivityController<T> left = Robolectric.buildActivity(screen, intent).create().start().resume();
        // Destroyed before settling, so the first answer can only arrive after the screen is gone.
        left.pause().stop().destroy();
        host.settle(1000);
        // The destroyed screen is returned so its views can be checked.
        return left.get();
    }

    protected String out() throws Exception {
        // Decoded as UTF-8, the charset the stream is written with.
        return out.toString("UTF-8");
    }
}
