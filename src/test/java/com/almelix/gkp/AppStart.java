/*
 * Runs the app from its launcher intent under Robolectric and prints every text shown by the
 * screen the splash hands over to. The splash is built like any activity. Host.startNext then runs
 * the activity it starts, and a long idle lets that screen's requests answer before its texts are
 * printed.
 */
package com.almelix.gkp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The start (README): runs the app in Robolectric as Android would, from the launcher intent, against
 * the backend stand-in, and prints what the screen shows once the splash has handed over.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Starting the server first gives the app's first requests somewhere to go.
        Host.server();
        Application app = RuntimeEnvironment.getApplication();
        // The user allows location when the system asks.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The launcher intent comes from the package manager, so the test follows whatever
        // activity the manifest marks for launch.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(cls, launch).setup();
        Activity main = Host.startNext(10000);
        // A condition that never holds makes this idle the full six seconds.
        Host.idleUntil(() -> false, 6000);
        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        for (String text : Host.texts(main)) {
            System.out.println(text);
        }
    }
}
