/*
 * Starts the app the way the launcher does, from the package's launch intent, and checks that the
 * first screen hands over to OtherMainActivity. That screen must then show its three tab labels
 * and, once the backend has answered, a nearby merchant.
 */
package com.almelix.gkp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.almelix.gkp.activity.OtherMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherSplashHandsOverToHomeWithThreeTabsAndNearbyMerchants() throws Exception {
        Host.server();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(cls, launch).setup();
        // The launch screen is not inspected; startNext waits up to 10 s for whatever it starts
        // next.
        Activity main = Host.startNext(10000);
        assertTrue(main instanceof OtherMainActivity);
        // The merchant name appears only after the backend replies; this wait's result is not
        // checked, and the containsAll below makes the assertion.
        Host.idleUntil(() -> Host.texts(main).contains("知味小笼"), 10000);
        List<String> texts = Host.texts(main);
        assertTrue(texts.containsAll(List.of("首页", "云广告", "我的", "美食", "知味小笼")));
    }
}
