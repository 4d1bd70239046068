/*
 * Drives the app's account screens under Robolectric against the Host server: registration with
 * SMS code, agreement and scanned referrer, login, password reset, the personal-centre tab,
 * settings, nickname, feedback and logout. The helpers chain together: signIn registers through
 * OtherRegeditActivity and then calls Host.logIn, and registered does the same but drops the
 * account again. openMine builds the home screen and stores its controller and the MineFragment
 * view in main and mine, so it must run before resumeMine, tap or startFromMine. Static state
 * carries across steps: the ApplicationConfig account model, AppContants.currentAccountModel, the
 * saved account and the SPUtil push switch.
 */
package com.almelix.gkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.almelix.gkp.activity.CustomWebViewActivity;
import com.almelix.gkp.activity.LoginActivity;
import com.almelix.gkp.activity.OtherFindPwdActivity;
import com.almelix.gkp.activity.OtherMainActivity;
import com.almelix.gkp.activity.OtherRegeditActivity;
import com.almelix.gkp.activity.SysSettingActivity;
import com.almelix.gkp.activity.UserAddressActivity;
import com.almelix.gkp.activity.UserExtensionActivity;
import com.almelix.gkp.activity.UserFaceActivity;
import com.almelix.gkp.activity.UserFavActivity;
import com.almelix.gkp.activity.UserFeedbackActivity;
import com.almelix.gkp.activity.UserInfoActivity;
import com.almelix.gkp.activity.UserOrderListActivity;
import com.almelix.gkp.activity.UserPresentsActivity;
import com.almelix.gkp.activity.UserRebateActivity;
import com.almelix.gkp.activity.UserShareActivity;
import com.almelix.gkp.activity.WebViewOtherActivity;
import com.almelix.gkp.activity.ZxingScanActivity;
import com.almelix.gkp.adapter.UserRebateRecordAdapter;
import com.almelix.gkp.fragment.MineFragment;
import com.almelix.gkp.model.AccountModel;
import com.almelix.gkp.model.UserRebateModel;
import com.almelix.gkp.utils.SPUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Set by openMine and paused/resumed by resumeMine; null until openMine has run in the test.
     */
    private ActivityController<OtherMainActivity> main;
    /**
     * Root view of the MineFragment found by openMine; every tap and text lookup on the personal
     * centre goes through it.
     */
    private View mine;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks id and runs the looper until the request it may send has its reply handled (no progress dialog up). */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The condition is never true, so this only spends the 100 ms budget, giving the click
        // time to show its progress dialog; without it the next wait could pass before any request
        // had started.
        Host.idleUntil(() -> false, 100);
        // Returns once no dialog is showing (or none was ever shown), up to 5000 ms, so the
        // caller's toast and isFinishing checks see the handled reply.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 5000);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Fills the registration screen (the SMS code once its reply is in) and registers. */
    private static void register(OtherRegeditActivity reg, String phone, String pwd) {
        Host.type(reg, R.id.edt_tel, phone);
        click(reg, R.id.btn_send);
        // Read only after click has waited for btn_send's reply; asking the server earlier could
        // find no code for this phone yet.
        Host.type(reg, R.id.edt_code, Host.server.lastSmsCode(phone));
        Host.type(reg, R.id.edt_pwd, pwd);
        ((CheckBox) reg.findViewById(R.id.cb_check)).setChecked(true);
        // The agreement box above must be checked first, otherwise registration stops at the
        // agreement toast (see registrationRefusesBadInputAndUnknownReferrers).
        click(reg, R.id.btn_regedit);
    }

    private static void signIn(String phone, String pwd) {
        // Host.server() is called before any screen is built, as every test's entry helper does,
        // so the requests below have the server to reach.
        Host.server();
        register(Robolectric.buildActivity(OtherRegeditActivity.class).setup().get(), phone, pwd);
        Host.logIn(phone, pwd);
    }

    /** Signs in phone/pwd, then drops the account as the exit button leaves it (no account, nothing saved). */
    private static void registered(String phone, String pwd) {
        // After signIn both the in-memory and the saved account are set; the two calls below undo
        // both, so the next screen starts logged out while the server still knows the phone.
        signIn(phone, pwd);
        ((ApplicationConfig) app()).setAccount(null);
        ((ApplicationConfig) app()).clearAccount();
    }

    /** The home screen on its personal-centre tab, reloaded. */
    private View openMine() {
        Host.server();
        main = Robolectric.buildActivity(OtherMainActivity.class).setup();
        main.get().findViewById(R.id.rb_mine).performClick();
        // Gives the tab switch 300 ms of looper time so the fragment is attached and its start-up
        // requests are queued before the drain below.
        Host.idleUntil(() -> false, 300);
        // Each call pops one entry, so the empty loop runs until both the activity's for-result
        // queue and the app-wide queue are empty; with || the activity queue is emptied before the
        // app queue is polled.
        while (shadowOf(main.get()).getNextStartedActivityForResult() != null || shadowOf(app()).getNextStartedActivity() != null) {
            // drops what the screen asked for at start (the location permission)
        }
        // Throws NoSuchElementException if the personal-centre fragment was never attached by the
        // tab click.
        mine = main.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineFragment).findFirst().get().getView();
        return mine;
    }

    private void resumeMine(String nameShown) {
        // Pausing then resuming the same controller reruns onResume, which is where the fragment
        // reloads the account; the wait ends once txv_name shows the expected name.
        main.pause().resume();
        Host.idleUntil(() -> text(mine, R.id.txv_name).equals(nameShown), 5000);
    }

    private void tap(int id) {
        mine.findViewById(id).performClick();
        Host.idleUntil(() -> false, 100);
    }

    private Activity startFromMine(int id) throws Exception {
        mine.findViewById(id).performClick();
        // The click starts the next activity, and Host.startNext(2000) returns it, waiting up to
        // 2000 ms.
        return Host.startNext(2000);
    }

    private static boolean pushReaches() {
        // The 200 ms idle lets a pending push registration or unregistration finish before
        // delivery is tried.
        Host.idleUntil(() -> false, 200);
        // true when the notification reaches the app, which the tests use as the sign that push is
        // registered for the current account.
        return XGPushManager.deliver(new XGNotifaction("收益", "1.00"));
    }

    @Test
    public void registerWithCodeAgreementAndScannedReferrerThenLogIn() throws Exception {
        String referrer = Host.newPhone(), phone = Host.newPhone();
        // The referrer must exist on the server first so its uNumber can be scanned and accepted
        // below.
        signIn(referrer, "ref123");
        String referrerNo = ApplicationConfig.getOtherAccountModel().getuNumber();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.regButton).performClick();
        OtherRegeditActivity reg = (OtherRegeditActivity) Host.startNext(2000);

        reg.findViewById(R.id.txv_argree).performClick();
        Activity agreement = Host.startNext(2000);
        assertTrue(agreement instanceof CustomWebViewActivity);
        assertTrue(Host.texts(agreement).contains("注册协议"));
        // The agreement screen loads its page in a WebView; only the path ending is checked, so
        // any server base works.
        assertTrue(shadowOf((WebView) agreement.findViewById(R.id.mWebView)).getLastLoadedUrl().endsWith("/GkpService/server/common/util/userAgreement"));

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        click(reg, R.id.imgv_scan);
        ShadowActivity.IntentForResult started = shadowOf(reg).getNextStartedActivityForResult();
        // The scanner is built from the exact intent reg started, and the calling activity is set
        // so its setResult has somewhere to go.
        ActivityController<ZxingScanActivity> scan = Robolectric.buildActivity(ZxingScanActivity.class, started.intent);
        shadowOf(scan.get()).setCallingActivity(reg.getComponentName());
        // A scanned text of the form GKPUSER=<number> carries the referrer; for referrer number N
        // the form's edt_intro must end up showing N.
        scan.setup().get().onScanQRCodeSuccess("GKPUSER=" + referrerNo);
        ShadowActivity scanned = shadowOf(scan.get());
        // The scanner's result is handed back by hand with reg's own request code, since
        // Robolectric does not route results between activities.
        shadowOf(reg).callOnActivityResult(started.requestCode, scanned.getResultCode(), scanned.getResultIntent());
        assertEquals(referrerNo, text(reg.getWindow().getDecorView(), R.id.edt_intro));

        register(reg, phone, "pw123");
        assertTrue(reg.isFinishing());
        assertEquals("注册成功!", toast());

        Host.type(login, R.id.userNameEditText, phone);
        Host.type(login, R.id.pwdEditText, "pw123");
        click(login, R.id.loginButton);
        assertTrue(login.isFinishing());
        assertEquals(phone, ApplicationConfig.getOtherAccountModel().getuPhone());
        // uProCode records the referrer number typed in by the scan, which proves the referral
        // reached the server.
        assertEquals(referrerNo, ApplicationConfig.getOtherAccountModel().getuProCode());
        openMine();
        Host.idleUntil(() -> text(mine, R.id.txv_leader).startsWith(referrer), 5000);
        // The leader line shows the referrer's phone followed by two spaces, so an exact
        // comparison is used after the startsWith wait.
        assertEquals(referrer + "  ", text(mine, R.id.txv_leader));
    }

    @Test
    public void registrationRefusesBadInputAndUnknownReferrers() throws Exception {
        Host.server();
        String taken = Host.newPhone(), phone = Host.newPhone();
        registered(taken, "pw1");
        OtherRegeditActivity reg = Robolectric.buildActivity(OtherRegeditActivity.class).setup().get();
        // Seven digits, so the phone format check refuses it before any code is sent.
        Host.type(reg, R.id.edt_tel, "1381234");
        click(reg, R.id.btn_send);
        assertEquals("手机号码格式不正确", toast());
        // The agreement box is still unchecked, which is the first thing registration checks.
        click(reg, R.id.btn_regedit);
        assertEquals("请确认同意逛客派相关协议", toast());
        ((CheckBox) reg.findViewById(R.id.cb_check)).setChecked(true);
        // Each row is field id (as text), value typed and expected toast; rows run in order and
        // fields stay filled, so the row after an empty phone sees a valid phone but no code, and
        // the third sees a code typed before any was sent.
        String[][] steps = {{R.id.edt_tel + "", "", "账号不能为空"}, {R.id.edt_tel + "", phone, "验证码不能为空"},
                {R.id.edt_code + "", "123456", "请获取验证码"}};
        for (String[] s : steps) {
            Host.type(reg, Integer.parseInt(s[0]), s[1]);
            click(reg, R.id.btn_regedit);
            assertEquals(s[2], toast());
        }
        click(reg, R.id.btn_send);
        String code = Host.server.lastSmsCode(phone);
        // Chooses a code that is sure to differ from the real one: if the server sent 000000,
        // 111111 is typed instead.
        Host.type(reg, R.id.edt_code, code.equals("000000") ? "111111" : "000000");
        click(reg, R.id.btn_regedit);
        assertEquals("验证码错误", toast());
        Host.type(reg, R.id.edt_code, code);
        click(reg, R.id.btn_regedit);
        assertEquals("密码不能为空", toast());

        // A phone that already has an account is refused and the screen stays open.
        register(reg, taken, "pw2");
        assertEquals("该手机号已注册", toast());
        assertFalse(reg.isFinishing());

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        click(reg, R.id.imgv_scan);
        int scan = shadowOf(reg).getNextStartedActivityForResult().requestCode;
        // The data extra is a URL not of the GKPUSER= form, so no referrer number can be taken
        // from it and the unknown-referrer toast is shown.
        shadowOf(reg).callOnActivityResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", "http://elsewhere.example/x?id=1"));
        assertEquals("推荐人不存在!", toast());
    }

    @Test
    public void logInFromThePersonalCentreSavesTheAccountAcrossARestart() throws Exception {
        String phone = Host.newPhone();
        registered(phone, "pw123");
        openMine();
        // The placeholder name shown while no account is signed in.
        assertEquals("登陆/注册", text(mine, R.id.txv_name));
        LoginActivity login = (LoginActivity) startFromMine(R.id.rl_login);
        Host.type(login, R.id.userNameEditText, phone);
        Host.type(login, R.id.pwdEditText, "wrong1");
        click(login, R.id.loginButton);
        assertEquals("密码错误", toast());
        assertFalse(login.isFinishing());
        // A failed login leaves no account model behind.
        assertEquals(null, ApplicationConfig.getOtherAccountModel());

        Host.type(login, R.id.pwdEditText, "pw123");
        click(login, R.id.loginButton);
        assertTrue(login.isFinishing());
        resumeMine("逛客派");
        assertEquals(phone, text(mine, R.id.txv_tel));

        // Clearing the in-memory model and rerunning Application.onCreate forces the account to be
        // read back from what was saved at login.
        ApplicationConfig.setOtherAccountModel(null);
        app().onCreate();
        assertEquals(phone, ApplicationConfig.getOtherAccountModel().getAccount());
        assertEquals(phone, ApplicationConfig.getOtherAccountModel().getuPhone());
        // The saved login name and password are restored as well, not only the server's account
        // model.
        assertEquals(phone, AppContants.currentAccountModel.userName);
        assertEquals("pw123", AppContants.currentAccountModel.userPwd);
        assertTrue(pushReaches());
    }

    @Test
    public void loginRefusesEmptyFieldsAndUnknownAccounts() {
        Host.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.loginButton);
        assertEquals("账号不能为空!", toast());
        Host.type(login, R.id.userNameEditText, Host.newPhone());
        click(login, R.id.loginButton);
        assertEquals("密码不能为空!", toast());
        Host.type(login, R.id.pwdEditText, "pw1");
        click(login, R.id.loginButton);
        assertEquals("账号不存在", toast());
        assertFalse(login.isFinishing());
        // getUserInfo is called with an account the server does not know; the test requires that
        // currentAccountModel stays the very same object afterwards.
        AccountModel unknown = new AccountModel();
        unknown.userName = Host.newPhone();
        AppContants.currentAccountModel = unknown;
        login.getUserInfo();
        Host.idleUntil(() -> false, 1000);
        assertEquals(unknown, AppContants.currentAccountModel);
    }

    @Test
    public void resetPasswordBySmsCodeThenOnlyTheNewOneLogsIn() throws Exception {
        String phone = Host.newPhone();
        registered(phone, "old111");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgetPwdButton).performClick();
        OtherFindPwdActivity find = (OtherFindPwdActivity) Host.startNext(2000);
        Host.type(find, R.id.edt_user, phone);
        click(find, R.id.sendButton);
        Host.type(find, R.id.edt_code, Host.server.lastSmsCode(phone));
        // The new password holds & and +, which checks they survive the request unchanged, since
        // only this exact text logs in below.
        Host.type(find, R.id.edt_pwd, "new&2+2");
        click(find, R.id.saveButton);
        assertEquals("登陆密码修改成功", toast());
        assertTrue(find.isFinishing());

        Host.type(login, R.id.userNameEditText, phone);
        // The old password must no longer work after the reset.
        Host.type(login, R.id.pwdEditText, "old111");
        click(login, R.id.loginButton);
        assertEquals("密码错误", toast());
        Host.type(login, R.id.pwdEditText, "new&2+2");
        click(login, R.id.loginButton);
        assertTrue(login.isFinishing());
        assertEquals(phone, ApplicationConfig.getOtherAccountModel().getuPhone());
    }

    @Test
    public void resetRefusesBadInputAndUnknownAccounts() {
        Host.server();
        String phone = Host.newPhone();
        registered(phone, "pw1");
        OtherFindPwdActivity find = Robolectric.buildActivity(OtherFindPwdActivity.class).setup().get();
        // Both send and save refuse an empty account before anything else.
        click(find, R.id.sendButton);
        assertEquals("账号不能为空", toast());
        click(find, R.id.saveButton);
        assertEquals("账号不能为空", toast());
        Host.type(find, R.id.edt_user, Host.newPhone());
        click(find, R.id.sendButton);
        assertEquals("账号不存在", toast());
        Host.type(find, R.id.edt_user, phone);
        // With a known account but no code, save asks for the code first.
        click(find, R.id.saveButton);
        assertEquals("验证码不能为空", toast());
        Host.type(find, R.id.edt_code, "123456");
        click(find, R.id.saveButton);
        // A code typed before any was sent is refused with the "get a code" toast.
        assertEquals("请获取验证码", toast());
        click(find, R.id.sendButton);
        String code = Host.server.lastSmsCode(phone);
        // Same wrong-code choice as in registration: 111111 when the real code is 000000,
        // otherwise 000000.
        Host.type(find, R.id.edt_code, code.equals("000000") ? "111111" : "000000");
        click(find, R.id.saveButton);
        assertEquals("验证码错误", toast());
        Host.type(find, R.id.edt_code, code);
        click(find, R.id.saveButton);
        assertEquals("密码不能为空", toast());
        assertFalse(find.isFinishing());
    }

    @Test
    public void personalCentreShowsTheAccountAndOpensTheUserScreens() throws Exception {
        String phone = Host.newPhone();
        signIn(phone, "pw123");
        openMine();
        Host.idleUntil(() -> text(mine, R.id.txv_tel).equals(phone), 5000);
        List<String> shown = Host.texts(main.get());
        // Money fields are shown with four decimals; a fresh account has 0 in all three.
        assertTrue(shown.containsAll(List.of("个人中心", "逛客派", phone, "¥ 0.0000")));
        assertEquals("¥ 0.0000", text(mine, R.id.walletTextView));
        assertEquals("¥ 0.0000", text(mine, R.id.integralTextView));
        assertEquals("¥ 0.0000", text(mine, R.id.txv_rebate));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.exitButton).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.imgv_leader_go).getVisibility());

        // Answers (denies) the permission request already pending on the home screen, so the
        // answer after the face tap is the one that row asked for.
        Host.answerPermission(main.get(), false);
        tap(R.id.rl_face);
        // The face row asks for the camera, and granting it opens UserFaceActivity.
        assertEquals(Manifest.permission.CAMERA, Host.answerPermission(main.get(), true));
        assertEquals(UserFaceActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Each row pairs a personal-centre view with the screen it must open while signed in;
        // rl_login opens UserInfoActivity here, unlike when logged out.
        Object[][] rows = {{R.id.walletLayout, WebViewOtherActivity.class},
                {R.id.ll_rebate, UserRebateActivity.class}, {R.id.presentsLayout, UserPresentsActivity.class},
                {R.id.orderLayout, UserOrderListActivity.class}, {R.id.favLayout, UserFavActivity.class},
                {R.id.addressLayout, UserAddressActivity.class}, {R.id.rl_extension, UserExtensionActivity.class},
                {R.id.rl_setting, SysSettingActivity.class}, {R.id.feedbackLayout, UserFeedbackActivity.class},
                {R.id.rl_login, UserInfoActivity.class}};
        // Each tap's start is popped from the app-wide queue, so a row that opened nothing would
        // fail on a null intent.
        for (Object[] row : rows) {
            tap((Integer) row[0]);
            Intent next = shadowOf(app()).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
        }
        tap(R.id.shareLayout);
        // The share row first shows a dialog; its negative button leads to UserShareActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleUntil(() -> false, 100);
        assertEquals(UserShareActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        tap(R.id.exitButton);
        // Exiting clears the current account and resets the fields shown to their logged-out
        // values.
        assertEquals(null, AppContants.currentAccountModel);
        assertEquals("登陆/注册", text(mine, R.id.txv_name));
        assertEquals("¥ 0.0000", text(mine, R.id.walletTextView));
        assertEquals("", text(mine, R.id.txv_tel));
        // Logged out, the orders row sends the user to LoginActivity instead of the order list.
        tap(R.id.orderLayout);
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeNicknameShowsInThePersonalCentre() throws Exception {
        // A password holding &, +, space and % checks that login survives request encoding.
        signIn(Host.newPhone(), "pw&1+2 %");
        assertNotNull(ApplicationConfig.getOtherAccountModel());
        openMine();
        tap(R.id.rl_login);
        // The info screen is started for result from main, so its intent and request code are kept
        // to build it and hand the result back.
        ShadowActivity.IntentForResult open = shadowOf(main.get()).getNextStartedActivityForResult();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, open.intent).setup().get();
        // Whitespace only counts as empty for the nickname check.
        Host.type(info, R.id.edt_nike, "   ");
        click(info, R.id.txv_pre);
        assertEquals("昵称不能为空!", toast());
        Host.type(info, R.id.edt_nike, "小明 & 朋友");
        // Not click(): success here finishes the screen, so the wait is on isFinishing instead of
        // on the dialog.
        info.findViewById(R.id.txv_pre).performClick();
        Host.idleUntil(info::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // Feeding RESULT_OK back to main makes the personal centre reload, which is what shows the
        // new name.
        shadowOf(main.get()).callOnActivityResult(open.requestCode, Activity.RESULT_OK, null);
        Host.idleUntil(() -> text(mine, R.id.txv_name).equals("小明 & 朋友"), 5000);
        assertEquals("小明 & 朋友", text(mine, R.id.txv_name));
        assertEquals("小明 & 朋友", ApplicationConfig.getOtherAccountModel().getUserName());
    }

    @Test
    public void settingsKeepThePushSwitchAndShowVersionAndAbout() throws Exception {
        signIn(Host.newPhone(), "pw123");
        openMine();
        SysSettingActivity settings = (SysSettingActivity) startFromMine(R.id.rl_setting);
        // The settings screen shows the app's version text in txv_version.
        assertEquals("V.3.6.5", text(settings.getWindow().getDecorView(), R.id.txv_version));
        CheckBox push = (CheckBox) settings.findViewById(R.id.cb_open);
        // The push switch starts on and push is delivered.
        assertTrue(push.isChecked());
        assertTrue(pushReaches());
        push.performClick();
        // Turning it off stores false under PUSHOPENSTATE and stops delivery at once.
        assertEquals(false, SPUtil.get(app(), AppContants.PUSHOPENSTATE, true));
        assertFalse(pushReaches());
        // A resume of the personal centre, which reloads the account, must not turn push back on
        // while the switch is off.
        resumeMine("逛客派");
        Host.idleUntil(() -> false, 1000);
        assertFalse(pushReaches());
        push.performClick();
        assertTrue(pushReaches());

        settings.findViewById(R.id.rl_about).performClick();
        Activity about = Host.startNext(2000);
        assertTrue(Host.texts(about).contains("关于我们"));
        assertTrue(shadowOf((WebView) about.findViewById(R.id.mWebView)).getLastLoadedUrl().endsWith("/GkpService/server/common/util/about"));
    }

    @Test
    public void rebateRowWithoutUserShowsNoName() {
        // The second row has no users object, which is the case checked below.
        List<UserRebateModel> list = new Gson().fromJson("[{\"tradeMoney\":\"1\",\"users\":{\"userName\":\"13800000001\"}},{\"tradeMoney\":\"2\"}]",
                new TypeToken<List<UserRebateModel>>() {
                }.getType());
        UserRebateRecordAdapter adapter = new UserRebateRecordAdapter(app(), list);
        View row = adapter.getView(0, null, new FrameLayout(app()));
        assertEquals("13800000001", text(row, R.id.txv_user));
        // Row 0's view is passed back in as convertView, so the test also requires the name left
        // from row 0 to be cleared to an empty text.
        assertEquals("", text(adapter.getView(1, row, new FrameLayout(app())), R.id.txv_user));
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsIt() throws Exception {
        Host.server();
        // Feedback is sent without any signed-in account.
        ApplicationConfig.setOtherAccountModel(null);
        openMine();
        UserFeedbackActivity feedback = (UserFeedbackActivity) startFromMine(R.id.feedbackLayout);
        // The submit action is a menu item, so it is clicked through the shadow rather than a
        // view.
        shadowOf(feedback).clickMenuItem(R.id.submitButton);
        Host.idleUntil(() -> false, 200);
        assertEquals("建议不能为空", toast());
        Host.type(feedback, R.id.editText, "希望增加夜间模式");
        shadowOf(feedback).clickMenuItem(R.id.submitButton);
        Host.idleUntil(feedback::isFinishing, 5000);
        assertEquals("提交成功,感谢您的反馈", toast());
    }

    @Test
    public void logOutForgetsTheAccountStopsPushAndKeepsThePushSetting() throws Exception {
        String phone = Host.newPhone();
        signIn(phone, "pw123");
        openMine();
        Host.idleUntil(() -> text(mine, R.id.txv_tel).equals(phone), 5000);
        assertTrue(pushReaches());
        tap(R.id.exitButton);
        assertEquals(null, AppContants.currentAccountModel);
        assertEquals("登陆/注册", text(mine, R.id.txv_name));
        // The exit button is hidden once logged out, and push stops reaching the app.
        assertEquals(View.GONE, mine.findViewById(R.id.exitButton).getVisibility());
        assertFalse(pushReaches());
        // A restart after logout finds no saved account.
        app().onCreate();
        assertEquals(null, ApplicationConfig.getOtherAccountModel());
        resumeMine("登陆/注册");
        assertEquals("登陆/注册", text(mine, R.id.txv_name));

        SysSettingActivity settings = (SysSettingActivity) startFromMine(R.id.rl_setting);
        ((CheckBox) settings.findViewById(R.id.cb_open)).performClick();
        Host.logIn(phone, "pw123");
        resumeMine("逛客派");
        tap(R.id.exitButton);
        Host.logIn(phone, "pw123");
        assertNotNull(ApplicationConfig.getOtherAccountModel());
        // Even with an account signed in again, push stays off because the stored switch is off.
        assertFalse(pushReaches());
        settings = (SysSettingActivity) startFromMine(R.id.rl_setting);
        assertFalse(((CheckBox) settings.findViewById(R.id.cb_open)).isChecked());
    }
}
