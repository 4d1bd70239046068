/*
 * Robolectric tests for face enrolment, referrer binding by QR code, and the in-app web pages with
 * their script bridge, all driven through the screens against the local server. Helpers sign in a
 * fresh user, open the personal tab, and follow the app's started intents. next drains the queue
 * up to the first match, and open builds that intent into a running activity, so each step depends
 * on the one before having fired its intent. QR codes are generated with ZXing, both as gallery
 * pictures and as camera preview frames. Bridge calls run on a separate looper thread, and
 * payments are forced to succeed through PayTask before orders are marked paid on the server.
 */
package com.almelix.gkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.gkp.activity.CustomWebViewActivity;
import com.almelix.gkp.activity.OtherMainActivity;
import com.almelix.gkp.activity.OtherRegeditActivity;
import com.almelix.gkp.activity.SysSettingActivity;
import com.almelix.gkp.activity.UserAddressActivity;
import com.almelix.gkp.activity.UserBindingActivity;
import com.almelix.gkp.activity.UserFaceActivity;
import com.almelix.gkp.activity.UserFaceBindingActivity;
import com.almelix.gkp.activity.UserFaceSettingActivity;
import com.almelix.gkp.activity.UserRechargeActivity;
import com.almelix.gkp.activity.WebViewActivity;
import com.almelix.gkp.activity.WebViewOtherActivity;
import com.almelix.gkp.model.PresentsModel;
import com.almelix.gkp.qrcode.zxing.ZXingView;
import com.almelix.gkp.utils.SPUtil;
import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FaceQrWebTest {

    @Before
    public void setUp() {
        Host.server();
        // Camera permission is granted up front so no screen stops to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A back-facing camera is registered at index 0 so the capture and scanning screens find
        // one to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** A new account, registered and logged in through the screens (tried again on a fresh phone if a slow start timed out). */
    private static String signIn() {
        // Up to three fresh phones are tried. Success means the stored account matches the phone,
        // since a sign-in that timed out leaves another account or none.
        for (int i = 0; i < 3; i++) {
            String phone = Host.newPhone();
            Host.signIn(phone, "pw1234");
            if (ApplicationConfig.getOtherAccountModel() != null && phone.equals(ApplicationConfig.getOtherAccountModel().getAccount())) {
                return phone;
            }
        }
        throw new AssertionError("sign-in failed");
    }

    /** The home screen on its personal centre tab, after its calls are answered. */
    private static OtherMainActivity mine() {
        OtherMainActivity main = Robolectric.buildActivity(OtherMainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        // A condition that never holds makes this idle 800 ms so the tab's calls can answer.
        Host.idleUntil(() -> false, 800);
        // Drains every intent started so far, so later calls to next or open only see intents
        // fired after this point.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return main;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started intent that matches, others skipped. */
    private static Intent next(Predicate<Intent> p) {
        Intent i;
        // Non-matching intents are consumed and lost. Null means nothing matched before the queue
        // ran dry.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && !p.test(i)) {
        }
        return i;
    }

    /** Waits for the app to start cls (other starts skipped) and starts it as Android would. */
    private static <T extends Activity> T open(Class<T> cls) {
        Intent[] i = new Intent[1];
        // The one-element array lets the lambda hand back the intent it found. Polling keeps
        // idling until a matching start appears or ten seconds pass.
        Host.idleUntil(() -> (i[0] = next(x -> x.getComponent() != null && x.getComponent().getClassName().equals(cls.getName()))) != null, 10000);
        // The simple class name is the failure message, naming the screen that never opened.
        assertTrue(cls.getSimpleName(), i[0] != null);
        return Robolectric.buildActivity(cls, i[0]).setup().get();
    }

    /** The toolbar's back button. */
    private static void back(Activity a) {
        Toolbar bar = a.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked; the navigation back button is one of
        // them.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean progressShown() {
        // Only the latest dialog is checked, which is where a progress dialog appears while a
        // request runs.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    private static BitMatrix qr(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /** A picture file as the gallery holds it: the QR code of text, or a blank picture when text is null. */
    private static File picture(String text) throws Exception {
        // A 300 by 300 RGB picture, black where the matrix bit is set and white elsewhere. A null
        // text gives an all-white picture with no code.
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        BitMatrix m = text == null ? null : qr(text, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                img.setRGB(x, y, m != null && m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // The temp PNG's file URI is what the picker result carries.
        File f = File.createTempFile("pick", ".png");
        ImageIO.write(img, "png", f);
        return f;
    }

    // ------------------------------------------------------------------ face

    /** From a screen that opened UserFaceActivity: take the picture and return the enrolment screen. */
    private static UserFaceBindingActivity takeFace() throws Exception {
        UserFaceActivity face = open(UserFaceActivity.class);
        click(face, R.id.txv_take);
        // The screen asks a camera app through a capture intent; its output URI says where the
        // picture must be written.
        Intent capture = next(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A blank 64 by 64 JPEG is written to that path before the result is delivered, so the
        // screen finds a file to pass on.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        // RESULT_OK with no data, as a camera app returns after writing to the given output, makes
        // the face screen finish and start enrolment.
        shadowOf(face).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(face.isFinishing());
        return open(UserFaceBindingActivity.class);
    }

    private static void sendCode(UserFaceBindingActivity bind) {
        click(bind, R.id.btn_send);
        // The send button's text changes to start with the resend prefix once the code request
        // succeeds. Waiting for that prefix shows the SMS was issued.
        Host.idleUntil(() -> ((TextView) bind.findViewById(R.id.btn_send)).getText().toString().startsWith("重新发送"), 10000);
    }

    /** A new account enrols its face from the personal centre: picture, SMS code, upload; the screen then finishes. */
    private static String enrolFace() throws Exception {
        String phone = signIn();
        click(mine(), R.id.rl_face);
        UserFaceBindingActivity bind = takeFace();
        assertEquals(phone, ((TextView) bind.findViewById(R.id.txv_accout)).getText().toString());
        sendCode(bind);
        // The server keeps the last SMS code for each phone, so the test types the real code.
        Host.type(bind, R.id.edt_code, Host.server.lastSmsCode(phone));
        click(bind, R.id.txv_ok);
        // The enrolment screen finishes once the upload succeeds.
        Host.idleUntil(bind::isFinishing, 10000);
        return phone;
    }

    @Test
    public void faceEnrolmentTakesPictureChecksCodeAndUploads() throws Exception {
        enrolFace();
        assertEquals("绑定成功", toast());
        // After enrolling, the app goes on to the face settings screen; open fails if it never
        // starts.
        open(UserFaceSettingActivity.class);
    }

    @Test
    public void faceEnrolmentRefusesMissingWrongCodeAndMissingPicture() throws Exception {
        String phone = signIn();
        // The screen is built directly with a picture path that has no file, so every earlier
        // check can be passed before the picture check is reached.
        UserFaceBindingActivity bind = Robolectric.buildActivity(UserFaceBindingActivity.class,
                new Intent().putExtra("faceFile", new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.jpg").getPath())).setup().get();
        click(bind, R.id.txv_ok);
        // Checks run in order: no code typed, no code requested yet, wrong code, then the missing
        // picture. Each refusal keeps the screen open.
        assertEquals("请输入验证码！", toast());
        Host.type(bind, R.id.edt_code, "000000");
        click(bind, R.id.txv_ok);
        assertEquals("请获取验证码！", toast());
        sendCode(bind);
        // Prefixing the real code makes it wrong while the issued code stays the same.
        Host.type(bind, R.id.edt_code, "x" + Host.server.lastSmsCode(phone));
        click(bind, R.id.txv_ok);
        assertEquals("验证码错误！", toast());
        Host.type(bind, R.id.edt_code, Host.server.lastSmsCode(phone));
        click(bind, R.id.txv_ok);
        assertEquals("人脸图像不存在！", toast());
        assertFalse(bind.isFinishing());
    }

    @Test
    public void faceSettingsFromPersonalCentreKeepSwitchAndReEnrol() throws Exception {
        // Face recognition is stored as on before enrolling, so the settings switch starts
        // checked.
        SPUtil.put(RuntimeEnvironment.getApplication(), AppContants.FACERECOGNITIONSTATE, true);
        enrolFace();
        click(mine(), R.id.rl_face);
        UserFaceSettingActivity set = open(UserFaceSettingActivity.class);
        CheckBox open = set.findViewById(R.id.cb_open);
        assertTrue(open.isChecked());
        // Clicking turns the switch off. The new state must survive closing and reopening the
        // settings screen.
        open.performClick();
        set.finish();
        click(mine(), R.id.rl_face);
        set = open(UserFaceSettingActivity.class);
        assertFalse(((CheckBox) set.findViewById(R.id.cb_open)).isChecked());
        click(set, R.id.txv_pre);
        // The first started intent is taken whatever it is, then checked to be the face capture
        // screen.
        Intent again = next(i -> true);
        assertEquals(UserFaceActivity.class.getName(), again.getComponent().getClassName());
        // Cancelling the new capture makes the settings screen finish.
        shadowOf(set).receiveResult(again, Activity.RESULT_CANCELED, null);
        assertTrue(set.isFinishing());
    }

    // ------------------------------------------------------------------ referrer binding

    private static UserBindingActivity bindingScreen() throws Exception {
        click(mine(), R.id.rl_leader);
        return open(UserBindingActivity.class);
    }

    private static void pick(UserBindingActivity b, File f) {
        b.findViewById(R.id.choose_qrcde_from_gallery).performClick();
        Intent pick = next(i -> Intent.ACTION_PICK.equals(i.getAction()));
        // The gallery's answer is a result whose data is the picture's file URI, delivered by hand
        // to the picking screen.
        shadowOf(b).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    @Test
    public void bindReferrerFromCameraFrame() throws Exception {
        String phone = signIn();
        UserBindingActivity b = bindingScreen();
        ZXingView zx = b.findViewById(R.id.zxingview);
        // The scanner's first child is its preview surface. Firing its created callbacks by hand
        // makes the view open the camera, as a real surface would.
        SurfaceView sv = (SurfaceView) ((ViewGroup) zx).getChildAt(0);
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(sv.getHolder());
        }
        // The opened camera is kept in the superclass field mCamera. It is read reflectively so
        // frames can be fed to it.
        Field f = zx.getClass().getSuperclass().getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera cam = (Camera) f.get(zx);
        Camera.Size s = cam.getParameters().getPreviewSize();
        // The code is drawn at the preview's shorter side and centred.
        int side = Math.min(s.width, s.height);
        BitMatrix m = qr("agent=AG01", side);
        // NV21 layout: a full-size luma plane followed by interleaved chroma at half that size, so
        // width times height times 3/2 bytes. A 640 by 480 preview gives 460800 bytes.
        byte[] frame = new byte[s.width * s.height * 3 / 2];
        // 128 is neutral chroma, so the frame carries no colour. The loop below then overwrites
        // only the first width times height luma bytes.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < s.height; y++) {
            for (int x = 0; x < s.width; x++) {
                // The offsets centre the square. For 640 by 480, side is 480, so qx = x - 80 and
                // qy = y, and pixels outside the square stay light.
                int qx = x - (s.width - side) / 2, qy = y - (s.height - side) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < side && qy < side && m.get(qx, qy);
                // 16 and 235 are the video-range black and white luma levels.
                frame[y * s.width + x] = (byte) (dark ? 16 : 235);
            }
        }
        // One frame delivered through the preview callback is all the scan needs; a successful
        // bind then finishes the screen.
        shadowOf(cam).invokePreviewCallback(frame);
        Host.idleUntil(b::isFinishing, 8000);
        assertEquals("绑定成功！", toast());
        // The progress dialog must be gone once binding ends.
        assertFalse(progressShown());
        OtherMainActivity main = mine();
        // The personal tab then shows the bound referrer's region and centre, which load after the
        // screen is built, hence the wait.
        Host.idleUntil(() -> Host.texts(main).contains("杭州市西湖区  西湖区运营中心"), 10000);
        assertTrue(Host.texts(main).contains("杭州市西湖区  西湖区运营中心"));
    }

    @Test
    public void bindReferrerFromGalleryPictureAndRefusals() throws Exception {
        String phone = signIn();
        UserBindingActivity b = bindingScreen();
        // A blank picture gives the not-found toast. A code whose text the app does not accept
        // gives the cannot-recognise toast, and both keep the screen open.
        pick(b, picture(null));
        Host.idleUntil(() -> "未发现二维码".equals(toast()), 10000);
        assertEquals("未发现二维码", toast());
        pick(b, picture("http://other.example/page"));
        Host.idleUntil(() -> "无法识别二维码".equals(toast()), 10000);
        assertEquals("无法识别二维码", toast());
        assertFalse(b.isFinishing());
        // A code in the GKPId= form is accepted and binds.
        pick(b, picture("GKPId=b01"));
        Host.idleUntil(b::isFinishing, 10000);
        assertEquals("绑定成功！", toast());
        assertFalse(progressShown());
    }

    // ------------------------------------------------------------------ H5 page and its bridge

    private static HandlerThread bridgeThread;

    /** Calls a bridge method on the bridge's own thread (one with a looper, which lives on), as the page's script does. */
    private static void js(Object bridge, String name, Object... args) throws Exception {
        // One bridge thread is kept for the class and restarted only if it has died. Bridge code
        // therefore runs off the main thread, on a thread with a looper.
        if (bridgeThread == null || !bridgeThread.isAlive()) {
            bridgeThread = new HandlerThread("JavaBridge");
            bridgeThread.start();
        }
        // Every declared method with this name is invoked with the same arguments, one after the
        // other.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                CountDownLatch done = new CountDownLatch(1);
                // Each call is posted to the bridge thread and awaited. The latch is released in
                // finally, so a throwing bridge method still ends the wait. The wrapped exception
                // is thrown on the bridge thread, not in the test.
                new Handler(bridgeThread.getLooper()).post(() -> {
                    try {
                        m.invoke(bridge, args);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    } finally {
                        done.countDown();
                    }
                });
                // Each call gets ten seconds; one that never returns fails the test here.
                assertTrue(done.await(10, TimeUnit.SECONDS));
            }
        }
    }

    @Test
    public void giftPageFromScanPaysAndSendsPrizeAddress() throws Exception {
        String phone = signIn();
        String uNo = ApplicationConfig.getOtherAccountModel().getuNumber();
        OtherMainActivity main = Robolectric.buildActivity(OtherMainActivity.class).setup().get();
        // The scan button starts the scanner. Its reply is given by hand with a gift-machine code
        // and scan type 2.
        click(main, R.id.txv_scancode);
        Intent scan = next(i -> i.getComponent() != null && i.getComponent().getClassName().endsWith("OtherScanActivity"));
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra("data", "http://gkp.example/GkpService/server/user/scanCode/scan?code=GF8801").putExtra("scanType", 2));
        WebViewActivity web = open(WebViewActivity.class);
        WebView wv = web.findViewById(R.id.mWebView);
        // The scanned code is turned into the gift page address carrying the gift, business and
        // device ids.
        String url = shadowOf(wv).getLastLoadedUrl();
        assertTrue(url, url.contains("/GkpService/h5/gift/index?giftId=g01&businessId=b05&deviceId=D05-01"));
        // Until the page reports a title, the bar shows the default detail title; the chrome
        // client's title callback replaces it.
        assertEquals("详情", ((TextView) web.findViewById(R.id.TITLE)).getText().toString());
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "礼品抽奖");
        assertEquals("礼品抽奖", ((TextView) web.findViewById(R.id.TITLE)).getText().toString());
        Object bridge = shadowOf(wv).getJavascriptInterface("myJsf");
        // toPay from the page opens the cashier with pay type 2 and a gift model carrying the
        // business and device ids.
        js(bridge, "toPay", "g01", "b05", "D05-01");
        UserRechargeActivity pay = open(UserRechargeActivity.class);
        assertEquals(2, pay.getIntent().getIntExtra("mPayType", 0));
        PresentsModel gift = (PresentsModel) pay.getIntent().getSerializableExtra("mPayAmt");
        assertEquals("b05", gift.businessid);
        assertEquals("D05-01", gift.deviceid);
        // Alipay reports paid; the payment service marks the order paid as soon as the cashier made it
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        pay.findViewById(R.id.okButton).performClick();
        // createOrderModel is set when the server answers the create-order call. The loop runs
        // main-looper tasks one at a time for up to ten seconds, sleeping 20 ms whenever the
        // looper is idle so the background request can answer.
        Field made = UserRechargeActivity.class.getDeclaredField("createOrderModel");
        made.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        while (made.get(pay) == null && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        Object order = made.get(pay);
        // The order id sits in the model's public orderList field, read by reflection.
        Object list = order.getClass().getField("orderList").get(order);
        String orderId = (String) list.getClass().getMethod("getId").invoke(list);
        // The order is marked paid on the server. The cashier then finishes and the page moves to
        // the result for that order.
        assertTrue(Host.server.markPaid(orderId));
        Host.idleUntil(pay::isFinishing, 10000);
        Host.idleUntil(() -> shadowOf(wv).getLastLoadedUrl().contains("/h5/gift/result"), 3000);
        assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("/GkpService/h5/gift/result?orderId=" + orderId));
        // An address for the account is saved straight to the server, with URL-encoded values, so
        // the prize list has one to pick.
        String q = "userId=" + uNo + "&consignee=" + URLEncoder.encode("张三", "UTF-8") + "&phone=" + phone + "&area="
                + URLEncoder.encode("杭州市西湖区", "UTF-8") + "&ads=" + URLEncoder.encode("文三路1号", "UTF-8");
        new URL(System.getProperty("gkp.server") + "/GkpService/server/user/my/saveAddress?" + q).openStream().close();
        js(bridge, "winSuccess", orderId);
        UserAddressActivity addr = open(UserAddressActivity.class);
        // The bridge opens the address list in prize mode, type 2.
        assertEquals(2, addr.getIntent().getIntExtra("address_type", 0));
        ListView lv = ((com.valnovan.library.ui.pulltorefresh.PullToRefreshListView) addr.findViewById(R.id.pullListView)).getRefreshableView();
        Host.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1, 10000);
        // Position 1 is clicked with no view once the adapter holds more than one entry.
        lv.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the pick sends the prize address. The web screen then finishes with the
        // success toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(web::isFinishing, 10000);
        assertEquals("领取成功,请等待发货", toast());
    }

    @Test
    public void bridgeOneYuanPurchaseReloadAndBack() throws Exception {
        signIn();
        // The gkp.server system property holds the server's base address.
        String page = System.getProperty("gkp.server") + "/GkpService/h5/gift/index?giftId=g01";
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("webview_url", page).putExtra("webview_title", "一元购")).setup().get();
        WebView wv = web.findViewById(R.id.mWebView);
        assertEquals("一元购", ((TextView) web.findViewById(R.id.TITLE)).getText().toString());
        Object bridge = shadowOf(wv).getJavascriptInterface("myJsf");
        // The one-yuan call passes a product id and a count. The cashier intent carries pay type 4
        // and the two values joined with '#': p01 and 1 become p01#1.
        js(bridge, "toYiYuanPay", "p01", "1");
        shadowOf(Looper.getMainLooper()).idle();
        Intent pay = next(i -> true);
        assertEquals(UserRechargeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(4, pay.getIntExtra("mPayType", 0));
        assertEquals("p01#1", pay.getStringExtra("mPayAmt"));
        // Paid through Alipay, the page moves to the account's one-yuan record.
        UserRechargeActivity cashier = Robolectric.buildActivity(UserRechargeActivity.class, pay).setup().get();
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        click(cashier, R.id.okButton);
        assertTrue(Host.idleUntil(cashier::isFinishing, 10000));
        assertEquals("支付成功", toast());
        // After payment the web view loads the account's one-yuan record page. Its content is
        // fetched from the server to check that it lists the bought item.
        String record = shadowOf(wv).getLastLoadedUrl();
        assertTrue(record, record.endsWith("/GkpService/h5/yiyuan/goRecord?userId=" + ApplicationConfig.getOtherAccountModel().getuNumber()));
        // Only the path from /GkpService onward is kept and joined to the server's base address.
        try (InputStream in = new URL(System.getProperty("gkp.server") + record.substring(record.indexOf("/GkpService"))).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("鲜肉小笼包"));
        }
        // A link to another site opens in the browser, away from myJsf; one on the page's own host stays here.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://gkp.example/other");
        // The other site's link is not loaded here, so the record page stays current, and the link
        // goes out as a view intent.
        assertEquals(record, shadowOf(wv).getLastLoadedUrl());
        assertEquals("http://gkp.example/other", next(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        // A link on the page's own host is loaded in place.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, page + "&p=2");
        assertEquals(page + "&p=2", shadowOf(wv).getLastLoadedUrl());
        // winFaild reloads the original gift page.
        js(bridge, "winFaild");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, shadowOf(wv).getLastLoadedUrl());
        // toPay with an unknown gift ends in the server's not-found toast, and the progress dialog
        // must not stay up.
        js(bridge, "toPay", "g99", "b05", "D05-01");
        Host.idleUntil(() -> "礼品不存在".equals(toast()), 10000);
        assertEquals("礼品不存在", toast());
        assertTrue(Host.idleUntil(() -> !progressShown(), 3000));
        back(web);
        assertTrue(web.isFinishing());
        // Built with an empty intent, the screen shows the parameter error and finishes.
        web = Robolectric.buildActivity(WebViewActivity.class, new Intent()).setup().get();
        assertEquals("参数传入错误", toast());
        assertTrue(web.isFinishing());
    }

    // ------------------------------------------------------------------ plain web pages

    @Test
    public void walletAndAboutPagesLoadAndGoBack() throws Exception {
        String phone = signIn();
        OtherMainActivity main = mine();
        // The wallet entry opens its configured page in the other web screen; pressing back
        // finishes it.
        click(main, R.id.walletLayout);
        WebViewOtherActivity wallet = open(WebViewOtherActivity.class);
        assertEquals("http://wallet.example", shadowOf((WebView) wallet.findViewById(R.id.mWebView)).getLastLoadedUrl());
        wallet.onBackPressed();
        assertTrue(wallet.isFinishing());
        click(main, R.id.rl_setting);
        SysSettingActivity set = open(SysSettingActivity.class);
        // About and the registration terms share one web screen, each with its own page address
        // and title.
        click(set, R.id.rl_about);
        CustomWebViewActivity about = open(CustomWebViewActivity.class);
        assertEquals("http://www.shop.example/GkpService/server/common/util/about",
                shadowOf((WebView) about.findViewById(R.id.mWebView)).getLastLoadedUrl());
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.TITLE)).getText().toString());
        back(about);
        assertTrue(about.isFinishing());
        // The terms link is on the registration screen, which is built directly here.
        click(Robolectric.buildActivity(OtherRegeditActivity.class).setup().get(), R.id.txv_argree);
        CustomWebViewActivity terms = open(CustomWebViewActivity.class);
        assertEquals("http://www.web-host.example/GkpService/server/common/util/userAgreement",
                shadowOf((WebView) terms.findViewById(R.id.mWebView)).getLastLoadedUrl());
        assertEquals("注册协议", ((TextView) terms.findViewById(R.id.TITLE)).getText().toString());
        // Without a URL extra, this web screen refuses too and finishes.
        WebViewOtherActivity none = Robolectric.buildActivity(WebViewOtherActivity.class, new Intent()).setup().get();
        assertEquals("参数传入错误", toast());
        assertTrue(none.isFinishing());
    }
}
