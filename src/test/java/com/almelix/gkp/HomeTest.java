/*
 * Drives the home screen and the screens it opens through Robolectric after Host.server(),
 * checking locating, paging, search, city choice, the update download, ads, push and the back key.
 * Most tests start from home(), which refuses the location permission, waits for a saved point and
 * a filled merchant list, then returns the activity. Helpers turn taps, drags and sidebar touches
 * into clicks or MotionEvents, and every wait on async data goes through Host.idleUntil with a
 * time limit in milliseconds. Screens opened for a result are built by hand from the recorded
 * intent, and their result is fed back with receiveResult. Saved values are read back through
 * Utils.getLocalSave from the gkp_save_file store.
 */
package com.almelix.gkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.gkp.activity.AdCouldActivity;
import com.almelix.gkp.activity.AdvertActivity;
import com.almelix.gkp.activity.BusinessDetailsActivity;
import com.almelix.gkp.activity.BusinessDetailsPospalActivity;
import com.almelix.gkp.activity.BusinessListActivity;
import com.almelix.gkp.activity.BusinessSerchListActivity;
import com.almelix.gkp.activity.CityListActivity;
import com.almelix.gkp.activity.LoginActivity;
import com.almelix.gkp.activity.OtherMainActivity;
import com.almelix.gkp.fragment.IndexFragment;
import com.almelix.gkp.model.AdModel;
import com.almelix.gkp.model.BusinessModel;
import com.almelix.gkp.model.CityModel;
import com.almelix.gkp.service.DownloadService;
import com.almelix.gkp.utils.Utils;
import com.amap.api.location.AMapLocation;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * RobolectricTestRunner gives each test a fresh application and shadow state, so toasts, dialogs
 * and started activities from one test do not carry into the next.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The home screen, placed by the IP fallback once the user refuses the location permission. */
    private static OtherMainActivity home() {
        // Called before the activity is built, so it is in place for the requests made during
        // setup().
        Host.server();
        OtherMainActivity main = Robolectric.buildActivity(OtherMainActivity.class).setup().get();
        // setup() runs the lifecycle through resume; by then the screen has asked for coarse
        // location, and this checks that it was the latest request.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Answers that request with -1, which is PackageManager.PERMISSION_DENIED.
        main.onRequestPermissionsResult(1003, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{-1});
        // Waits up to 20 s for a non-empty latlng in the saved store; later tests read this value
        // back.
        assertTrue(Host.idleUntil(() -> !Utils.getLocalSave(main, "gkp_save_file", "latlng").isEmpty(), 20000));
        ListView lv = main.findViewById(R.id.lv_business);
        // Index 1 is checked rather than 0; a merchant there with distance 358 shows the list was
        // filled from the saved point.
        assertTrue(Host.idleUntil(() -> lv.getCount() > 1 && "358".equals(((BusinessModel) lv.getItemAtPosition(1)).distance), 5000));
        return main;
    }

    /**
     * Skips any item that is not a BusinessModel, so the sizes asserted below count merchants
     * only.
     */
    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            if (lv.getItemAtPosition(i) instanceof BusinessModel) {
                out.add(((BusinessModel) lv.getItemAtPosition(i)).name);
            }
        }
        return out;
    }

    /** Taps the row of the merchant named so; returns the screen it opens. */
    private static Activity open(ListView lv, String name) throws Exception {
        for (int i = 0; i < lv.getCount(); i++) {
            Object item = lv.getItemAtPosition(i);
            if (item instanceof BusinessModel && ((BusinessModel) item).name.equals(name)) {
                // Builds the row afresh from the adapter instead of taking an on-screen child, so
                // a merchant scrolled out of view can still be tapped.
                lv.getAdapter().getView(i, null, lv).findViewById(R.id.rl_item).performClick();
                return Host.startNext(3000);
            }
        }
        // No row carried that name; the name becomes the failure message.
        throw new AssertionError(name);
    }

    /** A finger drag of dy pixels on v (down pulls to refresh, up loads more). */
    private static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dy/10 each, 10 ms apart: for dy = -600 the finger goes from the centre to
        // 60, 120 and on to 600 px above it, then lifts on the last point at t+120.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static void toBottom(ListView lv) {
        // The wait's result is not asserted, so a list that never stops scrolling still goes on to
        // the drag.
        lv.setSelection(lv.getCount() - 1);
        Host.idleUntil(() -> !lv.canScrollVertically(1), 2000);
    }

    @Test
    public void homeLocatesByIpThenPagesAndOpensNearbyMerchants() throws Exception {
        OtherMainActivity main = home();
        // This is the point the IP fallback settles on; the city test checks it again after a
        // failed city change.
        assertEquals("30.2596,120.1302", Utils.getLocalSave(main, "gkp_save_file", "latlng"));
        assertTrue(Host.texts(main).containsAll(List.of("美食", "全部", "358米")));
        ListView lv = main.findViewById(R.id.lv_business);
        View pull = main.findViewById(R.id.pl_layout);
        // The first page holds ten merchants.
        assertEquals(10, names(lv).size());
        toBottom(lv);
        // An upward drag at the bottom loads the next page, which adds three for 13 in all.
        drag(pull, -600);
        assertTrue(Host.idleUntil(() -> names(lv).size() == 13, 5000));
        toBottom(lv);
        drag(pull, -600);
        // A further load-more finds nothing, and only a toast reports it.
        assertTrue(Host.idleUntil(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()), 5000));
        lv.setSelection(0);
        Host.idleUntil(() -> !lv.canScrollVertically(-1), 2000);
        // Back at the top, a downward drag refreshes, and the list returns to the first page of
        // ten.
        drag(pull, 600);
        assertTrue(Host.idleUntil(() -> names(lv).size() == 10, 5000));
        // The detail screen depends on the merchant: 知味小笼 opens BusinessDetailsActivity, while
        // 鲜果便利店 opens the Pospal screen, which receives the whole BusinessModel under
        // business_data.
        Activity shop = open(lv, "知味小笼");
        assertTrue(shop instanceof BusinessDetailsActivity);
        Activity pospal = open(lv, "鲜果便利店");
        assertTrue(pospal instanceof BusinessDetailsPospalActivity);
        assertEquals("PSP-APP-1001", ((BusinessModel) pospal.getIntent().getSerializableExtra("business_data")).appId);
    }

    @Test
    public void categoryListAndSearchByName() throws Exception {
        OtherMainActivity main = home();
        GridView grid = main.findViewById(R.id.gv_cate);
        // Taps the first category cell; position and id are both 0, and no view is needed.
        grid.performItemClick(null, 0, 0);
        Activity cate = Host.startNext(3000);
        assertTrue(cate instanceof BusinessListActivity);
        ListView cateList = ((PullToRefreshListView) cate.findViewById(R.id.pullListView)).getRefreshableView();
        assertTrue(Host.idleUntil(() -> names(cateList).size() == 2, 5000));
        // The category list shows only its two merchants, in this order.
        assertEquals(List.of("知味小笼", "湖畔面馆"), names(cateList));
        assertTrue(Host.texts(cate).contains("美食"));

        main.findViewById(R.id.rl_serch).performClick();
        BusinessSerchListActivity search = (BusinessSerchListActivity) Host.startNext(3000);
        search.findViewById(R.id.txv_serch).performClick();
        // The condition never holds, so this call spends its full 300 ms before the toast and
        // dialog are checked.
        Host.idleUntil(() -> false, 300);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // An empty search only toasts a prompt and leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Host.type(search, R.id.edit_serch, "没有这家");
        search.findViewById(R.id.txv_serch).performClick();
        // A term with no match shows txv_no.
        assertTrue(Host.idleUntil(() -> search.findViewById(R.id.txv_no).isShown(), 5000));
        Host.type(search, R.id.edit_serch, "鲜果");
        search.findViewById(R.id.txv_serch).performClick();
        ListView found = ((PullToRefreshListView) search.findViewById(R.id.pullListView)).getRefreshableView();
        assertTrue(Host.idleUntil(() -> names(found).equals(List.of("鲜果便利店")), 5000));
        // A matching term replaces the list with that one merchant and hides txv_no again.
        assertFalse(search.findViewById(R.id.txv_no).isShown());
        assertTrue(open(found, "鲜果便利店") instanceof BusinessDetailsPospalActivity);
    }

    /** Starts the screen the activity asked for with startActivityForResult. */
    private static ShadowActivity.IntentForResult forResult(Activity from) {
        // Lets pending work run, then pops the same start off the application-wide queue so a
        // later poll of that queue does not return it; the activity's own for-result record still
        // holds the intent.
        Host.idleUntil(() -> false, 100);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    private static void touchChar(View bar, int index) {
        long t = SystemClock.uptimeMillis();
        // Splits the bar into 26 equal bands and touches the middle of one: for 'G' - 'A' = 6 and
        // a height of 520, y = 6.5 × 20 = 130.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, (index + 0.5f) * bar.getHeight() / 26, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, (index + 0.5f) * bar.getHeight() / 26, 0));
        Host.idleUntil(() -> false, 200);
    }

    @Test
    public void cityListPicksACityOrTheCurrentLocationAndTheHomeListReloads() throws Exception {
        OtherMainActivity main = home();
        ListView lv = main.findViewById(R.id.lv_business);
        main.findViewById(R.id.txv_city).performClick();
        ShadowActivity.IntentForResult req = forResult(main);
        // Built from the recorded intent, so the city screen sees the same extras the home screen
        // sent.
        CityListActivity city = Robolectric.buildActivity(CityListActivity.class, req.intent).setup().get();
        ListView cities = city.findViewById(R.id.listview);
        assertTrue(Host.idleUntil(() -> cities.getCount() == 10, 5000));
        List<String> order = new ArrayList<>();
        for (int i = 0; i < cities.getCount(); i++) {
            order.add(((CityModel) cities.getItemAtPosition(i)).fristChar);
        }
        // Cities come sorted by fristChar.
        assertEquals(List.of("B", "C", "C", "G", "H", "N", "N", "S", "S", "W"), order);
        touchChar(city.findViewById(R.id.sidrbar), 'G' - 'A');
        assertEquals("广州市", ((CityModel) cities.getItemAtPosition(cities.getFirstVisiblePosition())).name);
        touchChar(city.findViewById(R.id.sidrbar), 'C' - 'A');
        // C maps to index 1, the first C after the single B at 0.
        assertEquals(1, cities.getFirstVisiblePosition());
        // AMap's place search, answered by the stand-in, finds no place in 南京市: the home stays in 杭州市.
        cities.performItemClick(null, 6, 6);
        assertTrue(city.isFinishing());
        // Feeds the city screen's result code and intent back to the home screen by hand.
        shadowOf(main).receiveResult(req.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertTrue(Host.idleUntil(() -> "对不起，没有搜索到相关数据！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A failed place search leaves the saved point unchanged.
        assertEquals("30.2596,120.1302", Utils.getLocalSave(main, "gkp_save_file", "latlng"));
        // In 宁波市 it finds the city government: the home moves there and its list starts again, nearest first.
        main.findViewById(R.id.txv_city).performClick();
        req = forResult(main);
        city = Robolectric.buildActivity(CityListActivity.class, req.intent).setup().get();
        ListView again = city.findViewById(R.id.listview);
        assertTrue(Host.idleUntil(() -> again.getCount() == 10, 5000));
        again.performItemClick(null, 5, 5);
        shadowOf(main).receiveResult(req.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("宁波市", ((TextView) main.findViewById(R.id.txv_city)).getText().toString());
        // Waits for 三江口客栈 to head the list, which shows the reload used the new point.
        assertTrue(Host.idleUntil(() -> "三江口客栈".equals(names(lv).get(0)), 10000));
        assertEquals(10, names(lv).size());
        // The city name, adcode and point are all saved together.
        assertEquals("宁波市", Utils.getLocalSave(main, "gkp_save_file", "city"));
        assertEquals("330212", Utils.getLocalSave(main, "gkp_save_file", "adcode"));
        assertEquals("29.8684,121.5498", Utils.getLocalSave(main, "gkp_save_file", "latlng"));

        // A second page is loaded first, so the next city change has to reset paging.
        toBottom(lv);
        drag(main.findViewById(R.id.pl_layout), -600);
        assertTrue(Host.idleUntil(() -> names(lv).size() == 13, 5000));
        main.findViewById(R.id.txv_city).performClick();
        req = forResult(main);
        city = Robolectric.buildActivity(CityListActivity.class, req.intent).setup().get();
        city.findViewById(R.id.imgv_local).performClick();
        Host.idleUntil(() -> false, 200);
        // Answers request 1000 from the locate icon with a denial, which only toasts and leaves
        // the screen open.
        city.onRequestPermissionsResult(1000, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{-1});
        assertEquals("授权被拒绝，无法获取位置信息", ShadowToast.getTextOfLatestToast());
        // With the permission granted, the location SDK hands the screen a fix (at 洁净洗衣坊).
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(30.2770);
        fix.setLongitude(120.1290);
        fix.setCity("杭州市");
        // Calls the location callback directly; a fix finishes the screen with it as the result.
        city.onLocationChanged(fix);
        assertTrue(city.isFinishing());
        shadowOf(main).receiveResult(req.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertTrue(Host.idleUntil(() -> "洁净洗衣坊".equals(names(lv).get(0)), 5000));
        assertEquals("杭州市", ((TextView) main.findViewById(R.id.txv_city)).getText().toString());
        // Paging was reset: the list holds the first ten again, not 13.
        assertEquals(10, names(lv).size());
    }

    @Test
    public void versionCheckOffersTheUpdateAndDownloadsIt() throws Exception {
        Host.server();
        Application app = RuntimeEnvironment.getApplication();
        // Unlike home(), the location request is left unanswered; only the update dialog matters
        // here.
        OtherMainActivity main = Robolectric.buildActivity(OtherMainActivity.class).setup().get();
        // update() returns null until the prompt with the new-version message is showing.
        assertTrue(Host.idleUntil(() -> update() != null, 5000));
        update().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> false, 200);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // With storage refused under request 1004, a toast explains, and no download service is
        // started.
        main.onRequestPermissionsResult(1004, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("没有存储授权，无法下载更新包，请授权后再试!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // Granted at the application level, so the next tap starts the download without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        update().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> false, 200);
        Intent svc = shadowOf(app).getNextStartedService();
        assertEquals("逛客派客户端3.6.6", svc.getStringExtra("versionName"));
        File apk = new File(AppConfig.SDCARD_APK_ROOT, "逛客派客户端3.6.6.apk");
        // Any earlier file is deleted first, so the non-zero length below proves this run wrote
        // it.
        apk.delete();
        // Runs the recorded service intent by hand: create(), then startCommand with no flags and
        // start id 1.
        Robolectric.buildService(DownloadService.class, svc).create().startCommand(0, 1);
        assertTrue(Host.idleUntil(() -> "安装包下载完成！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The download's progress ends up in the home screen's private txv_progress view, read
        // here by reflection.
        assertEquals("100%", ((TextView) ReflectionHelpers.getField(main, "txv_progress")).getText().toString());
        assertTrue(apk.length() > 0);
        // On completion, an install intent with the APK MIME type is started for the downloaded
        // file.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    private static AlertDialog update() {
        // Scans every shown dialog rather than only the latest, matching the update prompt by its
        // message text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "您的应用发现有新版本,立即前往更新".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void adsTabPagesNearbyAdsAndTheAdCloudShowsNoticesAndOpensAds() throws Exception {
        Host.server();
        ApplicationConfig.setOtherAccountModel(null);
        AdCouldActivity cloud = Robolectric.buildActivity(AdCouldActivity.class).setup().get();
        // With the account cleared and no point saved yet, the ad cloud screen only toasts that
        // locating failed.
        assertEquals("获取当前位置失败", ShadowToast.getTextOfLatestToast());
        OtherMainActivity main = home();
        main.findViewById(R.id.rb_ad).performClick();
        // The pager belongs to the ads tab, so the lookup waits for it to appear after the tab
        // switch.
        Host.idleUntil(() -> main.findViewById(R.id.mViewPager) != null, 2000);
        ViewPager pager = main.findViewById(R.id.mViewPager);
        assertTrue(Host.idleUntil(() -> pager.getAdapter().getCount() == 10, 5000));
        pager.setCurrentItem(5);
        // Moving to item 5 of the first ten loads more ads, taking the count to 12.
        assertTrue(Host.idleUntil(() -> pager.getAdapter().getCount() == 12, 5000));
        pager.setCurrentItem(0, false);
        Host.idleUntil(() -> false, 300);
        // Jumping back without animation leaves four page views attached.
        assertEquals(4, pager.getChildCount());
        pager.getChildAt(0).performClick();
        // With no account, tapping an ad leads to login.
        assertTrue(Host.startNext(2000) instanceof LoginActivity);

        // An account whose uStatus is "0" (the seed's) sees the use/register dialog first.
        Host.logIn("13900000000", "pw123456");
        cloud = Robolectric.buildActivity(AdCouldActivity.class).setup().get();
        TextView notice = cloud.findViewById(R.id.txv_notice);
        // The notice text arrives asynchronously.
        assertTrue(Host.idleUntil(() -> notice.getText().toString().contains("发布云广告，最低0.2元一个红包"), 5000));
        ViewPager ads = cloud.findViewById(R.id.mViewPager);
        assertTrue(Host.idleUntil(() -> ads.getAdapter().getCount() == 10, 5000));
        ads.setCurrentItem(1);
        Host.idleUntil(() -> false, 200);
        ads.getChildAt(0).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.findViewById(R.id.btn_use).performClick();
        AdvertActivity ad = (AdvertActivity) Host.startNext(2000);
        AdModel shown = (AdModel) ad.getIntent().getSerializableExtra("admModel");
        // The advert screen receives the AdModel under admModel and shows its title.
        assertTrue(Host.texts(ad).contains(shown.getTitle()));
        ads.getChildAt(0).performClick();
        // A second tap reuses the same dialog instead of showing a new one, and the advert opens
        // again.
        assertSame(first, ShadowDialog.getLatestDialog());
        assertTrue(Host.startNext(2000) instanceof AdvertActivity);
    }

    @Test
    public void pushAfterLoginShowsTheNotificationAndPlaysTheSound() {
        // The 200 ms idle below lets sign-in work run before the push is delivered.
        Host.signIn(Host.newPhone(), "pw123456");
        Application app = RuntimeEnvironment.getApplication();
        Host.idleUntil(() -> false, 200);
        assertTrue(XGPushManager.deliver(new XGNotifaction("您的红包已到账", "0.88元")));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The pushed title becomes the notification's text, under a fixed title of the app's own.
        assertEquals("您的红包已到账", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("您的收益到账了!", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The application's private mSoundPool must have played R.raw.push.
        assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(app, "mSoundPool")).wasResourcePlayed(R.raw.push));
    }

    @Test
    public void recreatedHomeHasOneHomeTab() {
        Host.server();
        ActivityController<OtherMainActivity> home = Robolectric.buildActivity(OtherMainActivity.class).setup();
        // recreate() destroys and rebuilds the activity; the restored fragments must not gain a
        // second IndexFragment.
        home.recreate();
        assertEquals(1, home.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof IndexFragment).count());
    }

    @Test
    public void doubleBackWithinTwoSecondsLeavesHome() {
        Host.server();
        OtherMainActivity main = Robolectric.buildActivity(OtherMainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first press only toasts.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // 2.5 s is past the two-second window, so the next press counts as a first press again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Only a press within the window finishes the screen.
        assertTrue(main.isFinishing());
    }
}
