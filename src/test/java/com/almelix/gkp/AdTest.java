/*
 * Drives the ad release flow under Robolectric: the ads tab's form, area and photo pickers, the
 * preview, the picture upload, the cashier paid with points, and the My ads list with its tabs,
 * paging, takedown refund and republish. Accounts are topped up through UserRechargeActivity,
 * whose Alipay payment runs through the PayingAlipay shadow so the Host server sees the order
 * paid. Network failures are made by pointing the gkp.server system property at an unreachable
 * port for one step. Started activities pile up in the app-wide queue, so drain empties it between
 * flows, and ImageUtil.tempSelectBitmap is shared static picture state.
 */
package com.almelix.gkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.almelix.gkp.activity.AdListActivity;
import com.almelix.gkp.activity.AdPreviewActivity;
import com.almelix.gkp.activity.AdReleaseActivity;
import com.almelix.gkp.activity.OtherMainActivity;
import com.almelix.gkp.activity.UserRechargeActivity;
import com.almelix.gkp.utils.IntentUtils;
import com.almelix.gkp.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdTest.PayingAlipay.class)
public class AdTest {

    /** The user pays in Alipay: the payment service reports the order paid, and the test sets the stand-in's answer to 9000. */
    @Implements(PayTask.class)
    public static class PayingAlipay {
        @RealObject
        private PayTask real;

        @Implementation
        protected String pay(String orderInfo, boolean showLoading) {
            // The regex keeps only the quoted value after out_trade_no=, e.g.
            // out_trade_no="A1"&total_fee="20" gives A1; if the text does not start that way
            // replaceAll leaves it unchanged and the whole text is passed.
            Host.server.markPaid(orderInfo.replaceAll("^out_trade_no=\"([^\"]*)\".*", "$1"));
            PayTask.setNextResult("resultStatus={9000};memo={};result={}");
            // The @Direct reflector runs PayTask's own pay, so this shadow is not entered again.
            return reflector(PayTaskReflector.class, real).pay(orderInfo, showLoading);
        }
    }

    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        String pay(String orderInfo, boolean showLoading);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Runs the step while the app's server can't be reached. */
    private static void offline(Runnable step) {
        String base = System.getProperty("gkp.server");
        // Port 1 on the loopback address refuses connections, so every request in the step fails
        // fast.
        System.setProperty("gkp.server", "http://127.0.0.1:1");
        try {
            step.run();
        } finally {
            // Restored in finally so a failed assertion inside the step does not leave later steps
            // offline.
            System.setProperty("gkp.server", base);
        }
    }

    private static String user() {
        return ApplicationConfig.getOtherAccountModel().getuNumber();
    }

    private static double points() {
        // Points come as text on the account model and are parsed to a double for comparison.
        return Double.parseDouble(ApplicationConfig.getOtherAccountModel().getuPoint());
    }

    /** A fresh account with points topped up through the cashier (purpose 6, Alipay). */
    private static void signInWith(String amount) {
        Host.signIn(Host.newPhone(), "pw1234");
        UserRechargeActivity c = Robolectric.buildActivity(UserRechargeActivity.class,
                new Intent(app(), UserRechargeActivity.class).putExtra("mPayType", 6)).setup().get();
        Host.type(c, R.id.amountEditText, amount);
        c.findViewById(R.id.okButton).performClick();
        // Waits up to 10 s for the cashier to finish after paying through the shadowed Alipay
        // call.
        assertTrue(Host.idleUntil(c::isFinishing, 10000));
        // Topping up "20" must leave the account with 20 points, within 0.001.
        assertEquals(Double.parseDouble(amount), points(), 0.001);
    }

    /** The ads tab's release button opens the form. */
    private static AdReleaseActivity openRelease() throws Exception {
        OtherMainActivity main = Robolectric.buildActivity(OtherMainActivity.class).setup().get();
        main.findViewById(R.id.rb_ad).performClick();
        // The ads tab's view is created after the click, so its release button is awaited before
        // being pressed.
        Host.idleUntil(() -> main.findViewById(R.id.txv_pre) != null, 2000);
        main.findViewById(R.id.txv_pre).performClick();
        return (AdReleaseActivity) Host.startNext(3000);
    }

    /** Area popup: wheels at the given indexes, then 确定. */
    private static void pickArea(Activity rel, int province, int city, int area) {
        rel.findViewById(R.id.rl_location).performClick();
        // The area popup appears after the click; the wheels are then set directly and 确定 confirms
        // the chosen indexes.
        Host.idleUntil(() -> shadowOf(app()).getLatestPopupWindow() != null, 2000);
        PopupWindow pw = shadowOf(app()).getLatestPopupWindow();
        ((WheelView) pw.getContentView().findViewById(R.id.wv_address_province)).setCurrentItem(province);
        ((WheelView) pw.getContentView().findViewById(R.id.wv_address_city)).setCurrentItem(city);
        ((WheelView) pw.getContentView().findViewById(R.id.wv_address_area)).setCurrentItem(area);
        pw.getContentView().findViewById(R.id.txv_sure).performClick();
    }

    /** Taps the picture, the picker opens the system gallery, which answers a picture file. */
    private static void pickPhoto(Activity rel, String name) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rel.findViewById(R.id.img_add).performClick();
        Intent toPicker = shadowOf(rel).getNextStartedActivityForResult().intent;
        // The picker activity's class is taken from the started intent's component name and built
        // with that intent.
        Activity picker = Robolectric.buildActivity(Class.forName(toPicker.getComponent().getClassName()).asSubclass(Activity.class), toPicker).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File png = new File(app().getCacheDir(), name);
        // A 40×30 RGB PNG is written to the cache directory for the gallery to answer with.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // The gallery's answer is delivered to the picker, which must finish; its result is then
        // handed to the form by hand.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(picker.isFinishing());
        shadowOf(rel).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        drain();
    }

    /** Forgets the starts already answered (the app-wide record keeps them). */
    private static void drain() {
        // Each poll pops one start; the zero-length idle runs pending looper work between polls.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            Host.idleUntil(() -> false, 0);
        }
    }

    private static void menu(Activity rel) {
        shadowOf(rel).clickMenuItem(R.id.btn_ad_se);
        Host.idleUntil(() -> false, 100);
    }

    /** Fills the form (西湖区: 100 packets at least) and previews it. */
    private static AdPreviewActivity releaseAndPreview(String title) throws Exception {
        AdReleaseActivity rel = openRelease();
        Host.type(rel, R.id.edt_tittle, title);
        pickArea(rel, 3, 1, 3);
        assertEquals("浙江省杭州市西湖区", ((TextView) rel.findViewById(R.id.txv_area)).getText().toString());
        pickPhoto(rel, "ad.png");
        Host.type(rel, R.id.edt_money, "0.2");
        Host.type(rel, R.id.edt_number, "100");
        menu(rel);
        return (AdPreviewActivity) Host.startNext(3000);
    }

    /** The cashier for an ad: pay with points. */
    private static Activity payWithPoints(Activity cashier) {
        cashier.findViewById(R.id.balanceChechbox).performClick();
        cashier.findViewById(R.id.okButton).performClick();
        // Stops on either outcome: the cashier finishing after payment, or the
        // insufficient-balance toast.
        Host.idleUntil(() -> cashier.isFinishing() || toast().equals("余额不足"), 5000);
        return cashier;
    }

    /** Releases an ad through the form, preview and cashier; pays it with points unless pay is false (the user backs out). */
    private static void publish(String title, boolean pay) throws Exception {
        AdPreviewActivity pre = releaseAndPreview(title);
        pre.findViewById(R.id.txv_sure).performClick();
        Activity cashier = Host.startNext(5000);
        if (pay) {
            assertTrue(payWithPoints(cashier).isFinishing());
        } else {
            // Closing the cashier without paying leaves the ad saved but unpaid, which
            // editAnUnpaidAdFromMyAds relies on.
            cashier.finish();
        }
        drain();
    }

    /** The personal centre's ads row opens My ads. */
    private static AdListActivity myAds() throws Exception {
        OtherMainActivity main = Robolectric.buildActivity(OtherMainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        Host.idleUntil(() -> main.findViewById(R.id.adLayout) != null, 2000);
        main.findViewById(R.id.adLayout).performClick();
        return (AdListActivity) Host.startNext(3000);
    }

    /** Pulls the list down, as a finger would. */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        // Down at y 100, moves to 150 and 500, up at 500, events 50 ms apart, all at x 100: a 400
        // px drag toward the bottom.
        float[] ys = {100, 150, 500, 500};
        int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, acts[i], 100, ys[i], 0));
        }
    }

    private static String get(String path) throws Exception {
        // Reads the server directly, outside the app, using the current gkp.server base.
        try (java.io.InputStream in = new java.net.URL(System.getProperty("gkp.server") + path).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static ListView rows(AdListActivity list) {
        return (ListView) ((com.valnovan.library.ui.pulltorefresh.PullToRefreshListView) list.findViewById(R.id.pullListView)).getRefreshableView();
    }

    private static View row(AdListActivity list, String title) {
        ListView lv = rows(list);
        // Measured and laid out at 480×4000 so the ListView creates child views for its rows;
        // without a layout getChildCount would be 0.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 4000);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View v = lv.getChildAt(i);
            if (v.findViewById(R.id.txv_tittle) != null && title.equals(((TextView) v.findViewById(R.id.txv_tittle)).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    private static void tab(AdListActivity list, int id, String title) {
        list.findViewById(id).performClick();
        // Waits until a row with the title appears under the chosen tab.
        Host.idleUntil(() -> row(list, title) != null, 5000);
    }

    @Test
    public void releaseFromAdsTabPreviewUploadSaveAndPayWithPoints() throws Exception {
        Host.server();
        signInWith("20");
        AdPreviewActivity pre = releaseAndPreview("开业酬宾");
        // The fee is 0.2 × 100 packets = 20.00, matching the 20 points topped up.
        assertTrue(Host.texts(pre).containsAll(List.of("开业酬宾", "广告费共20.00元")));
        pre.findViewById(R.id.txv_sure).performClick();
        Activity cashier = Host.startNext(5000);
        assertTrue(cashier instanceof UserRechargeActivity);
        assertTrue(pre.isFinishing());
        assertEquals("20.00", ((TextView) cashier.findViewById(R.id.amountEditText)).getText().toString());
        assertTrue(payWithPoints(cashier).isFinishing());
        assertEquals("发布成功", toast());
        // Paying 20.00 from 20 points leaves 0.
        assertEquals(0, points(), 0.001);
        AdListActivity list = (AdListActivity) Host.startNext(3000);
        assertTrue(Host.idleUntil(() -> row(list, "开业酬宾") != null, 5000));
        assertTrue(Host.texts(list).contains("已经领取0/100个"));
    }

    @Test
    public void uploadErrorReachesTheUserAndEndsTheWait() throws Exception {
        Host.server();
        signInWith("20");
        AdPreviewActivity pre = releaseAndPreview("断网广告");
        offline(() -> {
            pre.findViewById(R.id.txv_sure).performClick();
            assertTrue(Host.idleUntil(() -> toast().equals("图片上传失败！请重试！"), 5000));
        });
        assertFalse(pre.isFinishing());
        assertTrue(Host.texts(pre).contains("广告费共20.00元"));
    }

    @Test
    public void myAdsByTabPagedTakeDownWithRefundAndRepublish() throws Exception {
        Host.server();
        signInWith("20");
        publish("夏日红包", true);
        for (int i = 1; i <= 11; i++) {
            // Eleven more ads are saved straight on the server; each answer must contain "100",
            // the packet count sent.
            assertTrue(get("/GkpService/server/user/pointAd/save?userId=" + user() + "&title=t" + i + "&images=x.png&danjia=0.2&fenshu=100").contains("\"100\""));
        }
        AdListActivity list = myAds();
        // The first load shows 10 rows; each pull asks for the next page, and a page with nothing
        // new gives the no-more-data toast.
        assertTrue(Host.idleUntil(() -> list.adList.size() == 10, 5000));
        pull(list.findViewById(R.id.pullListView));
        assertTrue(Host.idleUntil(() -> list.adList.size() == 11, 5000));
        pull(list.findViewById(R.id.pullListView));
        assertTrue(Host.idleUntil(() -> toast().equals("没有更多数据"), 5000));
        tab(list, R.id.rb_ad1, "夏日红包");
        String id = list.adList.get(0).getId();
        // Under this tab the unapproved ad's action button is disabled.
        assertFalse(row(list, "夏日红包").findViewById(R.id.txv_btn).isEnabled());
        list.findViewById(R.id.rb_ad3).performClick();
        assertTrue(Host.idleUntil(() -> list.findViewById(R.id.txv_nodata).isShown(), 5000));
        // Before approval the approved tab is empty; approving on the server and switching tabs
        // away and back reloads it.
        assertTrue(Host.server.approveAd(id));
        list.findViewById(R.id.rb_ad0).performClick();
        tab(list, R.id.rb_ad3, "夏日红包");
        row(list, "夏日红包").findViewById(R.id.txv_btn).performClick();
        // Taking the ad down refunds its 20.00, so points go back to 20.
        assertTrue(Host.idleUntil(() -> points() == 20, 5000));
        assertEquals("下架成功,退还20.00元", toast());
        tab(list, R.id.rb_ad4, "夏日红包");
        offline(() -> {
            row(list, "夏日红包").findViewById(R.id.txv_again).performClick();
            // Republishing offline fails at order creation and the list stays open.
            assertTrue(Host.idleUntil(() -> toast().equals("订单生成失败！请重试！"), 5000));
        });
        assertFalse(list.isFinishing());
        row(list, "夏日红包").findViewById(R.id.txv_again).performClick();
        Activity cashier = Host.startNext(5000);
        // Republishing online closes the list and opens the cashier for the same 20.00.
        assertTrue(list.isFinishing());
        assertEquals("20.00", ((TextView) cashier.findViewById(R.id.amountEditText)).getText().toString());
        assertTrue(payWithPoints(cashier).isFinishing());
        assertEquals("发布成功", toast());
        assertEquals(0, points(), 0.001);
    }

    @Test
    public void editAnUnpaidAdFromMyAds() throws Exception {
        Host.server();
        signInWith("20");
        publish("旧标题", false);
        AdListActivity list = myAds();
        Host.idleUntil(() -> row(list, "旧标题") != null, 5000);
        ListView lv = rows(list);
        int pos = lv.getPositionForView(row(list, "旧标题"));
        lv.performItemClick(row(list, "旧标题"), pos, lv.getItemIdAtPosition(pos));
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        drain();
        // Cleared so the wait below passes only once the edit form has loaded the saved ad's
        // picture.
        com.almelix.gkp.utils.ImageUtil.tempSelectBitmap.clear();
        AdReleaseActivity rel = Robolectric.buildActivity(AdReleaseActivity.class, edit).setup().get();
        // The edit form is filled from the saved ad: title, area, price with two decimals and
        // packet count.
        assertTrue(Host.texts(rel).containsAll(List.of("旧标题", "浙江省杭州市西湖区", "0.20", "100")));
        assertTrue(Host.idleUntil(() -> !com.almelix.gkp.utils.ImageUtil.tempSelectBitmap.isEmpty(), 5000));
        Host.type(rel, R.id.edt_tittle, "新标题");
        menu(rel);
        // The menu opens the preview, whose confirm button leads to the cashier.
        Host.startNext(3000).findViewById(R.id.txv_sure).performClick();
        Activity cashier = Host.startNext(5000);
        assertTrue(cashier instanceof UserRechargeActivity);
        assertTrue(payWithPoints(cashier).isFinishing());
        AdListActivity paid = (AdListActivity) Host.startNext(3000);
        assertTrue(Host.idleUntil(() -> row(paid, "新标题") != null, 5000));
    }

    @Test
    public void releaseFormChecks() throws Exception {
        Host.server();
        Host.signIn(Host.newPhone(), "pw1234");
        AdReleaseActivity rel = openRelease();
        // Each row is title, area/photo, value, expected toast; a title is typed only if
        // non-empty, the area is three wheel indexes or "photo", and the value goes to the count
        // field when the toast is about the count, else to the amount field. Fields stay filled
        // between rows.
        String[][] steps = {
                {"", "", "", "请填写广告标题"}, {"标题", "", "", "请选择广告区域"}, {"标题", "0,0,0", "", "请选择广告图片"},
                {"标题", "photo", "", "请填写红包金额"}, {"标题", "", "0.1", "红包金额最低为0.2元"}, {"", "", ".", "请填写红包金额"},
                {"标题", "", "0.2", "请填写红包个数"},
                {"", "", "5999", "红包个数最低为6000个"}, {"", "3,0,0", "2999", "红包个数最低为3000个"},
                {"", "3,1,0", "499", "红包个数最低为500个"}, {"", "3,1,3", "99", "红包个数最低为100个"}};
        for (String[] st : steps) {
            if (!st[0].isEmpty()) {
                Host.type(rel, R.id.edt_tittle, st[0]);
            }
            if (st[1].equals("photo")) {
                rel.findViewById(R.id.img_add).performClick();
                android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
                // Refusing the permission dialog shows the refusal toast; the photo is then picked
                // normally.
                ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
                Host.idleUntil(() -> false, 100);
                assertEquals("用户已拒绝", toast());
                pickPhoto(rel, "f.png");
            } else if (!st[1].isEmpty()) {
                String[] w = st[1].split(",");
                pickArea(rel, Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            }
            Host.type(rel, st[3].startsWith("红包个数") ? R.id.edt_number : R.id.edt_money, st[2]);
            menu(rel);
            assertEquals(st[3], toast());
        }
        // After the district is chosen the count hint shows its 100 minimum.
        assertEquals("最低100份", ((TextView) rel.findViewById(R.id.edt_number)).getHint().toString());
        Host.type(rel, R.id.edt_money, "0.2345");
        // Amounts keep at most two decimals: 0.2345 becomes 0.23.
        assertEquals("0.23", ((TextView) rel.findViewById(R.id.edt_money)).getText().toString());
        // None of the refused submissions opened another screen.
        assertTrue(shadowOf(app()).getNextStartedActivity() == null);
        // Refused before: Android asks again, and the picker opens once the user allows.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app()).denyPermissions(perms);
        for (String p : perms) {
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        rel.findViewById(R.id.img_add).performClick();
        // With the permissions denied and a rationale to show, the tap opens nothing until the
        // permission request is answered.
        assertNull(Host.startNext(500));
        Host.answerPermission(rel, true);
        // Once allowed, the photo picker opens.
        assertTrue(Host.startNext(2000) instanceof IntentUtils.PhotoPickerActivity);
    }
}
