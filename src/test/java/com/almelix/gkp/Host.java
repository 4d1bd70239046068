/*
 * Drives the app's screens in Robolectric the way a user and Android would, against a
 * BackendServer on the loopback address. server() starts that backend lazily into the shared
 * static field and must run before any screen talks to the network. signIn and logIn build
 * screens, type into them and click, then pump the main looper through idleUntil until the screen
 * finishes. nextStarted and startNext turn the app's queued start requests into built activities,
 * answerPermission feeds a permission answer back, and texts reads what is visible, so tests can
 * assert on screen content.
 */
package com.almelix.gkp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.almelix.gkp.activity.LoginActivity;
import com.almelix.gkp.activity.OtherRegeditActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/** Plays the host's part: the backend stand-in on 127.0.0.1, the main looper, what the screen shows. */
public final class Host {

    /**
     * Shared by all helpers and tests in one class loader and null until server() first runs, so
     * read it directly only after server() has been called, as signIn does before
     * server.lastSmsCode.
     */
    public static BackendServer server;

    private Host() {
    }

    /** Starts the backend stand-in once and points the app's servers at it (the gkp.server setting). */
    public static BackendServer server() {
        // Started only on the first call; later calls reuse it but still rewrite the system
        // properties below every time.
        if (server == null) {
            server = BackendServer.start(0);
        }
        // A test class with its own Robolectric config runs in another sandbox, with another server.
        System.setProperty("gkp.server", "http://127.0.0.1:" + server.port());
        // AMap's search SDK sends to its own web service through the JVM's HTTP proxy: the stand-in answers it too.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /**
     * Counter behind newPhone; never reset, so numbers stay distinct for as long as the class
     * stays loaded.
     */
    private static int phones;

    /** A phone number no account has yet. */
    public static String newPhone() {
        // Pre-increments, then pads to eight digits: the first call gives 13800000001, the second
        // 13800000002.
        return String.format("138%08d", ++phones);
    }

    /** Registers phone/pwd through the registration screen, then logs in through the login screen. */
    public static void signIn(String phone, String pwd) {
        // Makes sure the backend runs and the properties point at it before the registration
        // screen is built.
        server();
        OtherRegeditActivity reg = Robolectric.buildActivity(OtherRegeditActivity.class).setup().get();
        type(reg, R.id.edt_tel, phone);
        reg.findViewById(R.id.btn_send).performClick();
        // The SMS code exists only once the send request has reached the backend; also waiting for
        // the latest dialog to close lets the screen's own request finish before the code is
        // typed.
        idleUntil(() -> server.lastSmsCode(phone) != null && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        type(reg, R.id.edt_code, server.lastSmsCode(phone));
        type(reg, R.id.edt_pwd, pwd);
        ((CheckBox) reg.findViewById(R.id.cb_check)).setChecked(true);
        reg.findViewById(R.id.btn_regedit).performClick();
        // Registration finishes the screen on success; the wait's result is ignored, so a failed
        // registration only shows up later, when the login does not finish.
        idleUntil(reg::isFinishing, 10000);
        logIn(phone, pwd);
    }

    /** Logs in through the login screen; returns the screen. */
    public static LoginActivity logIn(String phone, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userNameEditText, phone);
        type(login, R.id.pwdEditText, pwd);
        login.findViewById(R.id.loginButton).performClick();
        idleUntil(login::isFinishing, 10000);
        // A condition that never holds just pumps the looper for about 100 ms of wall time, so
        // work posted after finish() runs before the caller looks.
        idleUntil(() -> false, 100);
        return login;
    }

    /** The user answers the permission dialog that the screen (or a tab in it) opened last, and Android hands the answer back; returns the permission asked for. */
    public static String answerPermission(Activity activity, boolean allow) {
        // Only the most recent request is answered; earlier unanswered ones are left alone.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        // Every permission in the request gets the same answer.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Granting on the application shadow as well makes later permission checks report
            // granted, not just the callback.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Calls Activity's hidden dispatchActivityResult with the who tag Activity uses for its
        // own permission requests, so the answer arrives through onRequestPermissionsResult with
        // the original request code, as the framework would deliver it.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"), ClassParameter.from(int.class, asked.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, answer), ClassParameter.from(String.class, "answer"));
        // Pumps the looper briefly so work posted by the callback runs.
        idleUntil(() -> false, 100);
        // Only the first permission name is returned, even when several were asked for.
        return asked.requestedPermissions[0];
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Runs the main looper (clock advancing) until cond holds or ms pass; true if it held. */
    public static boolean idleUntil(BooleanSupplier cond, long ms) {
        // The deadline is wall-clock time, while each round advances the looper's clock by 50 ms,
        // so the two drift apart. cond is tested after every round, so a condition that becomes
        // true is still reported even past the deadline.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) {
                return true;
            }
            // With ms=100 and a condition that never holds, the 20 ms sleeps alone cap the loop at
            // about six rounds, so up to about 300 ms of looper time pass before it returns false.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The sleep gives real time to any threads working off the main looper, so their
                // posted replies can arrive.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if the time had run out.
                return false;
            }
        }
    }

    /** The next activity the app asked for, or null if none comes within ms. */
    public static Intent nextStarted(long ms) {
        // A one-slot array lets the lambda hand the last intent it saw back out.
        final Intent[] next = new Intent[1];
        // Permission requests go to the system's screen, not the app's: pass them over.
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null, ms);
        // Each poll removes the intent from the queue, so intents without a component are consumed
        // and dropped. If time runs out while looking at such an intent, the result is null as
        // well.
        return next[0] == null || next[0].getComponent() == null ? null : next[0];
    }

    /** Starts the next activity the app asked for, as Android would. */
    public static Activity startNext(long ms) throws Exception {
        Intent next = nextStarted(ms);
        if (next == null) {
            return null;
        }
        // The class is loaded by the name the intent targets and must be an Activity, or
        // asSubclass throws ClassCastException.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible with the intent
        // attached, as a real launch would.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The texts the screen shows, one per visible TextView, in layout order. */
    public static List<String> texts(Activity activity) {
        // Starts at the window's decor view, so dialogs in other windows are not included.
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts shown in this view, as above. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view ends the walk for its whole subtree, since isShown checks the view and all
        // its ancestors.
        if (!v.isShown()) {
            return;
        }
        // Empty texts are skipped; buttons and edit fields count too, because they are TextViews.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        // Depth-first, parent before children and children in index order, which yields the layout
        // order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
