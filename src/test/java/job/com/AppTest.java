/*
 * Base for the Robolectric tests. Each test starts a fresh local web service and routes HTTP
 * through it with the proxy properties, so the app's fixed URLs reach it. Helpers seed
 * preferences, read and set views, and wait for worker threads by idling the main looper in a
 * polling loop. A test can freeze the service by holding its monitor; waitForHeldAnswer then
 * detects the blocked service thread.
 */
package job.com;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.AndroidWebService;

/** Shared set-up: a fresh web service stand-in for each test, reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A new instance per test, stopped after it, so changes made by one test do not carry into the
     * next.
     */
    protected AndroidWebService service;

    @Before
    public void startService() {
        // Started with port 0, and the port actually used is read back below.
        service = AndroidWebService.start(0);
        // HttpURLConnection honours these proxy properties, so requests to any host land on the
        // local port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.port()));
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Idles the main looper until the condition holds, as the worker threads post their answers. */
    protected static void waitFor(BooleanSupplier done) {
        // Fails with an AssertionError after 15 seconds instead of hanging the run.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs posted main-thread messages, such as the Login handler's, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // A 20 ms pause between checks lets the worker threads make progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until a request is held at the stand-in, while the test holds the service's lock. */
    protected static void waitForHeldAnswer() {
        // A BLOCKED thread with this name means a request has arrived and waits on the monitor the
        // test holds.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(
                t -> t.getName().equals("AndroidWebService") && t.getState() == Thread.State.BLOCKED));
    }

    /** Sets the screen up and recreates it (as a rotation does) while its first request is held; its loading dialog closes with it. */
    protected void recreatedWhileLoading(ActivityController<?> screen) {
        // Keeping the first request unanswered makes recreate happen in the middle of the load.
        synchronized (service) { // the stand-in answers nothing meanwhile
            screen.setup();
            waitForHeldAnswer();
            Dialog loading = ShadowDialog.getLatestDialog();
            screen.recreate();
            // The dialog of the destroyed instance must already be closed.
            assertFalse(loading.isShowing());
        }
    }

    /** The preferences a successful login leaves for the seeded company. */
    protected static void loggedIn() {
        // These are the keys Login's handler writes. pass is empty, so a Login opened afterwards
        // does not log in by itself.
        prefs("login").edit().putString("accountID", "1001").putString("companyName", "示例科技有限公司")
                .putString("username", "demo").putString("pass", "").putString("MemberState", "1").commit();
    }

    /** The network setting Home's first start asks for: "WIFI" or "2G/3G". */
    protected static void network(String state) {
        prefs("IntentType").edit().putString("WifiState", state).commit();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void set(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    protected static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Every text shown under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // Only a visible TextView (Buttons included) adds text, but groups are searched even when
        // hidden.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Logged in, opens the company centre and taps row i of its list (R.id.list1, list2...); the screen it starts. */
    protected static Intent fromCentre(int list, int i) {
        loggedIn();
        Personcenter centre = Robolectric.buildActivity(Personcenter.class).setup().get();
        ListView rows = centre.findViewById(list);
        // The adapter is set once the centre's data has arrived from the worker.
        waitFor(() -> rows.getAdapter() != null);
        // Clicks with a freshly built row view; position and id are both i.
        rows.performItemClick(row(rows, i), i, i);
        return shadowOf(centre).getNextStartedActivity();
    }

    /** Row i of a list, as its adapter builds it. */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Runs the action and waits for the (list or message) dialog it opens, progress dialogs aside. */
    protected static AlertDialog dialogAfter(Runnable action) {
        // Compared by identity, so a dialog shown earlier is not taken for the new one.
        // ProgressDialog extends AlertDialog, hence the instanceof check.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the action and waits for a new toast; its text. */
    protected static String toastAfter(Runnable action) {
        // Counting toasts instead of comparing texts means a repeat of the same text still counts.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }
}
