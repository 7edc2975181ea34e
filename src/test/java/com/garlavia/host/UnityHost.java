/*
 * Drives the SDK as Unity would, from lines on standard input. main runs run() through JUnit so
 * Robolectric sets up Android; run starts the backend and the game screen. For each line, call
 * either acts as the user (tap, type, back, result and so on) or invokes a static method of the
 * game activity by reflection, and then two seconds of device time pass. settle moves the main
 * looper in 100 ms steps and waits for AsyncTask work counted by the executor that start installs.
 * It also pushes newly started activities onto the screens stack, pops finished ones, fires due
 * wall-clock alarms and prints new dialogs, toasts and notifications.
 */
package com.garlavia.host;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.startup.InitializationProvider;

import com.garlavia.stub.BackendServer;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays Unity for the SDK. Under Robolectric (the Android host) it starts the backend stand-in,
 * points the SDK at it, creates the manifest's providers as Android does, starts the Unity activity
 * (UnityActivity, or the class named as the first argument) and calls its static methods, one line of
 * standard input a call: {@code MethodName arg1 "arg 2" ...}. Host lines that stand for the user:
 * {@code tap <text or view id>}, {@code type <view id> <text>}, {@code back}, {@code result ok|cancel},
 * {@code screen}, {@code sleep <seconds>} (device time), {@code wait <seconds>} (real time), {@code return} (the user
 * comes back from another app), {@code install <package>} (the store installed an app).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Back stack of screens, top last: launch pushes, settle pops finishing screens and resumes
     * the one below, and "return" cycles the top one.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Activity class whose static methods call invokes; start sets it, so start must run before
     * any line reaches the reflective branch.
     */
    private Class<?> unity;
    /**
     * The last dialog reported. report prints a dialog only when it differs from this one, and tap
     * searches this dialog instead of the screen while it shows.
     */
    private Dialog lastDialog;
    /**
     * Toasts already printed; report prints only when Robolectric's list grows past this count.
     */
    private int toasts;
    /**
     * Notification count at the last report; any change, up or down, reprints every notification.
     */
    private int notifications;
    /** Background work (AsyncTask, so HTTP) not yet finished: the host waits for it as a device would. */
    private final AtomicInteger background = new AtomicInteger();
    /** Device time the host has let pass, and how much had passed when each alarm was first seen. */
    private long passed;
    /**
     * Keyed by object identity, so each ScheduledAlarm instance gets its own start time even if
     * two have equal fields.
     */
    private final Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmsSeen = new IdentityHashMap<>();

    /**
     * The optional first argument names the activity class to start. Each failure trace is
     * printed, and the exit code is 0 only when run finished without failure.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("garlavia.host.activity", args[0]);
        }
        // Running through JUnitCore lets RobolectricTestRunner build the Android environment
        // before run starts.
        org.junit.runner.Result result = new JUnitCore().run(Request.method(UnityHost.class, "run"));
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackendServer backend = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so scripts can carry comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Each line is echoed with "> " first, so its output follows the line that caused it.
            System.out.println("> " + line);
            try {
                // A failing line prints its error and the script goes on; for a reflective call,
                // the cause inside the InvocationTargetException is shown rather than the wrapper.
                call(tokens(line));
            } catch (Exception e) {
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
            // Every line, even a failed one, is followed by two seconds of device time, so its
            // HTTP work and new screens land before the next line.
            settle(2000);
        }
        // End of input stops the backend and ends the test.
        backend.stop();
    }

    /** Starts the backend stand-in, the providers and the Unity activity, as a device starts the game. */
    public BackendServer start() throws Exception {
        // The backend serves stubs/backend-data.json. The system property holds the API base URL
        // the SDK calls, which is how OfferWallTest later switches backends.
        BackendServer backend = BackendServer.start("stubs/backend-data.json");
        System.setProperty("garlavia.api.url", backend.url());
        // Lets Robolectric fire alarms itself as settle advances the looper clock;
        // fireWallClockAlarms adds the RTC ones.
        ShadowAlarmManager.setAutoSchedule(true);
        // The device has a browser for web links.
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        // Without this activity, resolveActivity finds nothing for http or https links, and open
        // would print such a link as a plain Intent line.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        // Every AsyncTask goes through this executor. The count rises before the task is queued
        // and falls in finally, so a task that throws still stops being counted.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            background.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    background.decrementAndGet();
                }
            });
        });
        // Created before the first screen, as Android creates an app's providers before any of its
        // activities.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.garlavia.androidx-startup");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.garlavia.com.squareup.picasso");
        // FileProvider reads its paths from meta-data, so its ProviderInfo is resolved with
        // GET_META_DATA and passed to create.
        Robolectric.buildContentProvider(FileProvider.class).create(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.garlavia.fileprovider", PackageManager.GET_META_DATA));
        // main's argument may have set the property; otherwise the Unity activity class is used.
        unity = Class.forName(System.getProperty("garlavia.host.activity", "com.galrolix.unity.UnityActivity"));
        launch(new Intent(RuntimeEnvironment.getApplication(), unity));
        // One second lets the first screen's start-up work run.
        settle(1000);
        return backend;
    }

    /**
     * Runs one tokenised line: a host verb handled in the switch, or else a static method of the
     * activity class.
     */
    public void call(List<String> words) throws Exception {
        String name = words.get(0);
        List<String> args = words.subList(1, words.size());
        switch (name) {
            // tap joins its words again, so "tap Watch a video" and its quoted form look for the
            // same text.
            case "tap": tap(String.join(" ", args)); return;
            // type searches only the top screen, not a showing dialog, by view id name or text;
            // the view found must be an EditText.
            case "type": ((EditText) find(top().getWindow().getDecorView(), args.get(0))).setText(args.get(1)); return;
            case "back": top().onBackPressed(); return;
            // ok gives RESULT_OK; any other word gives RESULT_CANCELED.
            case "result": result("ok".equals(args.get(0)) ? Activity.RESULT_OK : Activity.RESULT_CANCELED); return;
            case "screen": printScreen(top().getWindow().getDecorView()); return;
            // sleep runs settle, so the looper, HTTP and screens advance; wait only lets real time
            // pass and leaves the main looper alone.
            case "sleep": settle(Long.parseLong(args.get(0)) * 1000); return;
            case "wait": Thread.sleep(Long.parseLong(args.get(0)) * 1000); return; // real (wall-clock) time passes
            case "open": open(args.get(0)); return;
            case "push": push(args.get(0), String.join(" ", args.subList(1, args.size()))); return;
            case "reboot": reboot(); return;
            case "install": install(args.get(0)); return;
            // The top screen pauses and stops, then restarts, starts and resumes, so onRestart and
            // onResume run as when the user returns from another app.
            case "return": screens.get(screens.size() - 1).pause().stop().restart().start().resume(); return; // back from another app
            default:
        }
        // Uses the first public static method, inherited ones included, with this name and exactly
        // this many parameters; among overloads with the same count, the choice follows
        // getMethods' order, which is unspecified.
        for (Method m : unity.getMethods()) {
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), m.getParameterTypes()[i]);
                }
                Object ret = m.invoke(null, values);
                // A non-void result prints as "-> value", e.g. "-> false"; a null return prints
                // "-> null".
                if (m.getReturnType() != void.class) {
                    System.out.println("-> " + ret);
                }
                return;
            }
        }
        // Neither a verb nor a matching method; run prints this as an error line.
        throw new IllegalArgumentException("no static method " + name + " with " + args.size() + " arguments");
    }

    /** Lets the app run as on a device for the given device time: looper, HTTP, new screens, alarms. */
    public void settle(long millis) throws Exception {
        // Works in 100 ms steps, so a time that is not a multiple of 100 is rounded up (150 gives
        // two steps, 200 ms), and zero or less does nothing.
        for (long t = 0; t < millis; t += 100) {
            // Runs the main-looper tasks due within the next 100 ms of device time, and counts the
            // step toward passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            passed += 100;
            fireWallClockAlarms();
            // Waits for background tasks in 20 ms real-time slices, idling the looper each time so
            // their posted results run; after 750 slices (15 s) the step goes on anyway.
            for (int i = 0; i < 750 && background.get() > 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // One more idle runs whatever the last finished task posted.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            // Activities started during the step are launched in turn; a launch may start more,
            // and this loop picks those up too.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                launch(next);
            }
            // Finished screens are destroyed from the top down, and the screen below each one is
            // started and resumed again, so a chain of finishes unwinds within one step.
            while (!screens.isEmpty() && top().isFinishing()) {
                screens.remove(screens.size() - 1).pause().stop().destroy();
                if (!screens.isEmpty()) {
                    screens.get(screens.size() - 1).start().resume();
                }
            }
            // Each step ends by printing what appeared during it.
            report();
        }
    }

    /** An FCM data message reaches the app's messaging service: {@code push <action> <data JSON>}. */
    public void push(String action, String data) {
        // A new service is created for each message, and onMessageReceived is called directly with
        // a data map holding the action and data keys.
        Map<String, String> message = new HashMap<>();
        message.put("action", action);
        message.put("data", data);
        Robolectric.buildService(com.garlavia.FirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message, null));
    }

    /** The store installed an app: a package with a launcher activity. */
    private void install(String packageName) {
        // E.g. install com.example.puzzlegarden registers com.example.puzzlegarden/.Main;
        // ACTION_MAIN with CATEGORY_LAUNCHER is what getLaunchIntentForPackage resolves.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** The device restarts: its alarms are gone, then the system sends BOOT_COMPLETED. */
    public void reboot() {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // Each alarm is cancelled through its own PendingIntent; the broadcast reaches receivers
        // once the looper runs in the next settle.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    /**
     * Robolectric schedules every alarm by elapsed time; the SDK sets RTC alarms by the wall clock, which the host's
     * device time does not move. An RTC alarm is fired once the device time passed since it was set reaches it.
     */
    private void fireWallClockAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only RTC types are handled, and thanks to && only they get a first-seen entry. An
            // alarm is due when its trigger is at most the real time plus the device time passed
            // since it was first seen. Example: an alarm first seen at passed 5 000 and set 30 s
            // ahead fires once passed reaches 35 000, or sooner if real time has moved too.
            if ((alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP)
                    && alarm.getTriggerAtMs() <= System.currentTimeMillis() + passed - alarmsSeen.computeIfAbsent(alarm, a -> passed)) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /**
     * The newest screen; throws IndexOutOfBoundsException while the stack is empty.
     */
    public Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    private void launch(Intent intent) {
        // A chooser stands for the app picker being shown: the inner intent and its extras are
        // printed, and no screen opens.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("Chooser: " + intent + " " + intent.getExtras());
            return;
        }
        // Only an explicit component whose class is on the classpath becomes a screen; anything
        // else, such as a browser or store link, is printed as an Intent line.
        Class<? extends Activity> cls = null;
        try {
            if (intent.getComponent() != null) {
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            }
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        if (cls == null) {
            System.out.println("Intent: " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
            return;
        }
        // The current top is paused and stopped before the new screen goes through create, start
        // and resume, in Android's order.
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause().stop();
        }
        screens.add(Robolectric.buildActivity(cls, intent).setup());
        Activity activity = top();
        // A screen with an OfferWallHeadTitle text view gets that text added to its Screen line.
        // getIdentifier gives 0 when no such id exists, and the instanceof check leaves out a
        // missing view.
        int titleId = activity.getResources().getIdentifier("OfferWallHeadTitle", "id", activity.getPackageName());
        View title = activity.findViewById(titleId);
        System.out.println("Screen: " + cls.getSimpleName() + (title instanceof TextView ? " \"" + ((TextView) title).getText() + "\"" : ""));
    }

    /** A VIEW link opened from outside the game (browser, another app): Android picks the activity by the manifest's filters. */
    private void open(String uri) {
        // If no activity's filter matches, resolveActivity returns null and launch prints the link
        // as an Intent line.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        launch(intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager())));
    }

    private void report() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is printed once, when it is the newest and showing, with its visible texts
        // after "Dialog:".
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.print("Dialog:");
            printScreen(dialog.getWindow().getDecorView());
        }
        List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Only the latest toast's text is printed, so when two toasts appear in one step only the
        // second is printed.
        if (shown.size() > toasts) {
            toasts = shown.size();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Only counts are compared, so a notification replaced in place is not printed again.
        if (all.size() != notifications) {
            notifications = all.size();
            for (Notification n : all) {
                System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private void tap(String what) throws Exception {
        // A showing dialog takes the tap before the screen under it.
        View root = lastDialog != null && lastDialog.isShowing() ? lastDialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        View view = find(root, what);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With no view found, notifications are tried newest first by exact, case-sensitive title;
        // a match sends its content intent.
        for (int i = shadowOf(nm).getAllNotifications().size() - 1; view == null && i >= 0; i--) {
            Notification n = shadowOf(nm).getAllNotifications().get(i);
            if (what.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                n.contentIntent.send(); // the user taps a notification in the shade
                return;
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing to tap: " + what);
        }
        // For a view inside a list row, the row gets an item click, so the list's
        // OnItemClickListener runs as a touch on the row would. The walk stops at the window's
        // root, whose parent is not a View.
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /**
     * Answers the top screen's next startActivityForResult request with the given code and an
     * empty data intent; a request must be pending, or started is null.
     */
    private void result(int code) {
        Activity activity = top();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, code, new Intent());
    }

    private static View find(View view, String what) {
        // Invisible and gone views are skipped along with their subtrees.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Framework resource ids sit in package 0x01, so only ids above 0x01ffffff, such as the
        // app's 0x7f ids, are matched by resource entry name; generated and framework ids are
        // never looked up.
        if (view.getId() != View.NO_ID && view.getId() > 0x01ffffff) {
            if (what.equals(view.getResources().getResourceEntryName(view.getId()))) {
                return view;
            }
        }
        // Text matches ignore case and surrounding spaces.
        if (view instanceof TextView && what.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        // Searches depth first, and the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
            // A list with more items than laid-out rows may hold the target further down; it is
            // scrolled only after its visible rows did not match.
            if (view instanceof AbsListView && ((AbsListView) view).getCount() > ((ViewGroup) view).getChildCount()) {
                return scrollTo((AbsListView) view, what);
            }
        }
        return null;
    }

    /** A row below the fold: the user scrolls the list until it shows. */
    private static View scrollTo(AbsListView list, String what) {
        // Selects each position in turn, then measures and lays out the list at its current size
        // so the rows around that position are bound, and searches those rows; returns null if no
        // position shows the target.
        for (int position = 0; position < list.getCount(); position++) {
            list.setSelection(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            for (int i = 0; i < list.getChildCount(); i++) {
                View found = find(list.getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printScreen(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        // The leading space follows "Dialog:" when report prints a dialog, giving e.g. "Dialog:
        // Error | ... | OK".
        System.out.println(" " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // Uses the same visibility rule as find; empty TextViews are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Parses a word into the parameter's type. Only "true", in any case, gives a true boolean, and
     * a bad number throws NumberFormatException. A String[] is split on commas, with an empty word
     * giving an empty array, and any other type gets the String as is.
     */
    private static Object convert(String value, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(value);
        } else if (type == long.class) {
            return Long.parseLong(value);
        } else if (type == double.class) {
            return Double.parseDouble(value);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        } else if (type == String[].class) {
            return value.isEmpty() ? new String[0] : value.split(",");
        }
        return value;
    }

    public static List<String> tokens(String line) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return words;
    }
}
