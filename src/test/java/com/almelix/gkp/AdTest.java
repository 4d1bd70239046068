package com.almelix.gkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.almelix.gkp.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdTest.PayingAlipay.class)
public class AdTest {

    /** The user pays in Alipay: the payment service reports the order paid, and Alipay answers 9000. */
    @Implements(PayTask.class)
    public static class PayingAlipay {
        @Implementation
        protected String pay(String orderInfo, boolean showLoading) {
            Host.server.markPaid(orderInfo.replaceAll("^out_trade_no=\"([^\"]*)\".*", "$1"));
            return "resultStatus={9000};memo={};result={}";
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static String user() {
        return ApplicationConfig.getOtherAccountModel().getuNumber();
    }

    private static double points() {
        return Double.parseDouble(ApplicationConfig.getOtherAccountModel().getuPoint());
    }

    /** A fresh account with points topped up through the cashier (purpose 6, Alipay). */
    private static void signInWith(String amount) {
        Host.signIn(Host.newPhone(), "pw1234");
        UserRechargeActivity c = Robolectric.buildActivity(UserRechargeActivity.class,
                new Intent(app(), UserRechargeActivity.class).putExtra("mPayType", 6)).setup().get();
        Host.type(c, R.id.amountEditText, amount);
        c.findViewById(R.id.okButton).performClick();
        assertTrue(Host.idleUntil(c::isFinishing, 5000));
        assertEquals(Double.parseDouble(amount), points(), 0.001);
    }

    /** The ads tab's release button opens the form. */
    private static AdReleaseActivity openRelease() throws Exception {
        OtherMainActivity main = Robolectric.buildActivity(OtherMainActivity.class).setup().get();
        main.findViewById(R.id.rb_ad).performClick();
        Host.idleUntil(() -> main.findViewById(R.id.txv_pre) != null, 2000);
        main.findViewById(R.id.txv_pre).performClick();
        return (AdReleaseActivity) Host.startNext(3000);
    }

    /** Area popup: wheels at the given indexes, then 确定. */
    private static void pickArea(Activity rel, int province, int city, int area) {
        rel.findViewById(R.id.rl_location).performClick();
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
        Activity picker = Robolectric.buildActivity(Class.forName(toPicker.getComponent().getClassName()).asSubclass(Activity.class), toPicker).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File png = new File(app().getCacheDir(), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(picker.isFinishing());
        shadowOf(rel).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the picker and the gallery were answered above
        }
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
        shadowOf(rel).clickMenuItem(R.id.btn_ad_se);
        return (AdPreviewActivity) Host.startNext(3000);
    }

    /** The cashier for an ad: pay with points. */
    private static Activity payWithPoints(Activity cashier) {
        cashier.findViewById(R.id.balanceChechbox).performClick();
        cashier.findViewById(R.id.okButton).performClick();
        Host.idleUntil(() -> cashier.isFinishing() || toast().equals("余额不足"), 5000);
        return cashier;
    }

    private static ListView rows(AdListActivity list) {
        return (ListView) ((com.valnovan.library.ui.pulltorefresh.PullToRefreshListView) list.findViewById(R.id.pullListView)).getRefreshableView();
    }

    private static View row(AdListActivity list, String title) {
        ListView lv = rows(list);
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
        Host.idleUntil(() -> row(list, title) != null, 5000);
    }

    @Test
    public void releaseFromAdsTabPreviewUploadSaveAndPayWithPoints() throws Exception {
        Host.server();
        signInWith("20");
        AdPreviewActivity pre = releaseAndPreview("开业酬宾");
        assertTrue(Host.texts(pre).containsAll(List.of("开业酬宾", "广告费共20.00元")));
        pre.findViewById(R.id.txv_sure).performClick();
        Activity cashier = Host.startNext(5000);
        assertTrue(cashier instanceof UserRechargeActivity);
        assertTrue(pre.isFinishing());
        assertEquals("20.00", ((TextView) cashier.findViewById(R.id.amountEditText)).getText().toString());
        assertTrue(payWithPoints(cashier).isFinishing());
        assertEquals("发布成功", toast());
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
        String base = System.getProperty("gkp.server");
        System.setProperty("gkp.server", "http://127.0.0.1:1");
        try {
            pre.findViewById(R.id.txv_sure).performClick();
            assertTrue(Host.idleUntil(() -> toast().equals("图片上传失败！请重试！"), 5000));
        } finally {
            System.setProperty("gkp.server", base);
        }
        assertFalse(pre.isFinishing());
        assertTrue(Host.texts(pre).contains("广告费共20.00元"));
    }
}
