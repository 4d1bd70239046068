/*
 * End-to-end Robolectric tests of the wallet, withdrawal, bank card, referral, rebate and gift
 * screens, run against the server that Host signs users in to. Each test starts from a freshly
 * signed-in user from user(), funds the wallet with topUp, and then clicks through screens. open()
 * clears pending screen starts, runs a click and starts the screen that click asked for. ok()
 * clicks and waits for one exact toast. The tests share global state: the account in
 * ApplicationConfig, the latest ShadowToast and dialog, and PayTask's preset result, which is why
 * the steps inside topUp are serialized.
 */
package com.almelix.gkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.almelix.gkp.activity.BusinessDetailPayActivity;
import com.almelix.gkp.activity.OtherMainActivity;
import com.almelix.gkp.activity.UserBindingActivity;
import com.almelix.gkp.activity.UserCardListActivity;
import com.almelix.gkp.activity.UserCardSaveActivity;
import com.almelix.gkp.activity.UserExtensionActivity;
import com.almelix.gkp.activity.UserRebateActivity;
import com.almelix.gkp.activity.UserRechargeActivity;
import com.almelix.gkp.activity.UserShareActivity;
import com.almelix.gkp.activity.UserWalletActivity;
import com.almelix.gkp.activity.UserWithRecordListActivity;
import com.almelix.gkp.activity.UserWithdrawalsAliActivity;
import com.almelix.gkp.activity.UserWithdrawalsBankActivity;
import com.almelix.gkp.activity.WebViewActivity;
import com.almelix.gkp.fragment.UserWalletConsumptionFragment;
import com.almelix.gkp.fragment.UserWalletRechargeFragment;
import com.almelix.gkp.model.BankModel;
import com.almelix.gkp.model.BusinessModel;
import com.almelix.gkp.model.OtherOrderModel;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * One password for every account these tests create, so referred() users can later switch back
     * with Host.logIn.
     */
    private static final String PWD = "pw1234";

    @Test
    public void walletShowsThePointsATopUpBroughtAndOpensWithdrawal() throws Exception {
        // A fresh user has an empty wallet, so the header reads ¥0.00 before any top-up.
        user();
        UserWalletActivity wallet = wallet();
        assertTrue(Host.texts(wallet).containsAll(List.of("¥0.00", "提现", "消费记录", "充值记录")));
        topUp(wallet, "200");
        // A new wallet screen is built to read the balance after the top-up. The header shows two
        // decimals, so 200 becomes ¥200.00.
        assertTrue(Host.texts(wallet()).contains("¥200.00"));
        Activity ali = open(() -> wallet.findViewById(R.id.withdrawalsButton).performClick());
        assertTrue(ali instanceof UserWithdrawalsAliActivity);
    }

    @Test
    public void walletRecordTabsListTheAccountsTopUpAndSpending() throws Exception {
        user();
        topUp(wallet(), "200");
        spend("100");
        UserWalletActivity wallet = wallet();
        // Record rows appear in the tab fragment after loading, so the test polls. The list shows
        // one decimal (¥100.0), unlike the header.
        assertTrue(Host.idleUntil(() -> records(wallet, UserWalletConsumptionFragment.class).containsAll(List.of("订单支付", "¥100.0")), 5000));
        assertFalse(records(wallet, UserWalletConsumptionFragment.class).contains("账户充值"));
        // Clicking the recharge radio button switches tabs. Until its fragment is added, records()
        // returns an empty list and the poll keeps waiting.
        wallet.findViewById(R.id.rechargeRadioButton).performClick();
        assertTrue(Host.idleUntil(() -> records(wallet, UserWalletRechargeFragment.class).containsAll(List.of("账户充值", "¥200.0")), 5000));
        assertFalse(records(wallet, UserWalletRechargeFragment.class).contains("订单支付"));
    }

    /** The texts of the wallet's record tab. */
    private static List<String> records(UserWalletActivity wallet, Class<?> tab) {
        // Takes the first added fragment of the tab's class. None yet gives an empty list rather
        // than a failure.
        for (Fragment f : wallet.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return Host.texts(f.getView());
            }
        }
        return List.of();
    }

    @Test
    public void alipayWithdrawalChecksEachFieldAndTakesThePointsButNotBeyondThem() throws Exception {
        // Funds 100, so the withdrawable hint reads 100.0 and both the over-balance and the
        // accepted amounts can be checked against it.
        user();
        topUp(wallet(), "100");
        mine();
        Activity ali = open(() -> wallet().findViewById(R.id.withdrawalsButton).performClick());
        assertTrue(Host.texts(ali).containsAll(List.of("姓名", "支付宝账号", "金额")));
        assertEquals("可转出金额为:100.0", ((TextView) ali.findViewById(R.id.amountEditText)).getHint().toString());
        // Empty fields are refused one at a time, in the order name, Alipay account, amount. Each
        // field is filled only after its own toast appears.
        ok(ali, R.id.okButton, "姓名不能为空");
        Host.type(ali, R.id.nameEditText, "张三");
        ok(ali, R.id.okButton, "支付宝账号不能为空");
        Host.type(ali, R.id.alipayEditText, "zs@example.com");
        ok(ali, R.id.okButton, "金额不能为空");
        Host.type(ali, R.id.amountEditText, "150");
        // 150 exceeds the 100 balance and is refused. 30 is then accepted and closes the screen.
        ok(ali, R.id.okButton, "余额不足");
        Host.type(ali, R.id.amountEditText, "30");
        ok(ali, R.id.okButton, "提现申请已提交");
        assertTrue(ali.isFinishing());
        mine();
        // 100 − 30 leaves ¥70.00 in a newly built wallet.
        assertTrue(Host.texts(wallet()).contains("¥70.00"));
    }

    @Test
    public void bankCardsAreAddedAfterTheirChecksListedAndDeleted() throws Exception {
        String phone = user();
        UserCardListActivity list = cards();
        // A new user has no cards, so the list shows its no-data view.
        assertTrue(Host.idleUntil(() -> list.findViewById(R.id.txv_nodata).isShown(), 5000));
        UserCardSaveActivity save = (UserCardSaveActivity) open(() -> list.findViewById(R.id.txv_pre).performClick());
        // Save checks run in this order: holder name, then bank, then card number.
        ok(save, R.id.txv_save, "请输入持卡人姓名");
        Host.type(save, R.id.edt_name, "张三");
        ok(save, R.id.txv_save, "请输入开卡银行名称");
        pickBank(save, "招商银行");
        ok(save, R.id.txv_save, "请输入卡号");
        Host.type(save, R.id.edt_num, "622588");
        // Both a 6-digit and a 20-digit number are refused with the same toast. The screen stays
        // open, and the 16-digit number is then saved.
        ok(save, R.id.txv_save, "请输入正确的卡号");
        Host.type(save, R.id.edt_num, "62258812345678901234");
        ok(save, R.id.txv_save, "请输入正确的卡号");
        assertFalse(save.isFinishing());
        Host.type(save, R.id.edt_num, "6225881234567890");
        ok(save, R.id.txv_save, "保存成功");
        assertTrue(save.isFinishing());
        UserCardListActivity again = cards();
        assertTrue(Host.idleUntil(() -> Host.texts(again).containsAll(List.of("张三", "6225881234567890", "招商银行")), 5000));
        // Deleting the only row brings back the no-data view along with the success toast.
        row(again, R.id.txv_delete).performClick();
        assertTrue(Host.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && again.findViewById(R.id.txv_nodata).isShown(), 5000));
    }

    @Test
    public void bankWithdrawalTakesThePointsAndIsRecordedButNotBeyondThem() throws Exception {
        user();
        // A 200 balance allows the 100 minimum and 150, while 300 exceeds it.
        topUp(wallet(), "200");
        UserCardListActivity list = cards();
        UserCardSaveActivity save = (UserCardSaveActivity) open(() -> list.findViewById(R.id.txv_pre).performClick());
        Host.type(save, R.id.edt_name, "李四");
        pickBank(save, "中国银行");
        Host.type(save, R.id.edt_num, "6013821234567890");
        ok(save, R.id.txv_save, "保存成功");
        UserCardListActivity again = cards();
        Host.idleUntil(() -> Host.texts(again).contains("李四"), 5000);
        Activity bank = open(() -> row(again, R.id.ll_info).performClick());
        assertTrue(bank instanceof UserWithdrawalsBankActivity);
        assertTrue(Host.texts(bank).containsAll(List.of("李四", "6013821234567890", "中国银行", "可提取金额 200.00 元")));
        Host.type(bank, R.id.edt_money, ".");
        // "." is refused with the minimum-amount toast, the same as 50.
        ok(bank, R.id.txv_save, "最低提现额度100元");
        Host.type(bank, R.id.edt_money, "50");
        ok(bank, R.id.txv_save, "最低提现额度100元");
        Host.type(bank, R.id.edt_money, "300");
        ok(bank, R.id.txv_save, "提现金额过大");
        Host.type(bank, R.id.edt_money, "150");
        bank.findViewById(R.id.txv_save).performClick();
        // The condition never holds, so this is a fixed 200 ms pause for the confirmation dialog.
        Host.idleUntil(() -> false, 200);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The fee text for 150 shows 1.50 charged and 148.50 paid out, since 150 − 1.50 = 148.50.
        assertEquals("提现手续费:1.50元,实际到账148.50元", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast appears only after the positive button confirms, and can take up to 8 s.
        assertTrue(Host.idleUntil(() -> "提现已申请，请耐心等候".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue(bank.isFinishing());
        Activity reb = mine(R.id.ll_rebate);
        // Withdrawal records are reached from the rebate screen's txv_pre. The record shows the
        // amount, status and bank.
        UserWithRecordListActivity records = (UserWithRecordListActivity) open(() -> reb.findViewById(R.id.txv_pre).performClick());
        assertTrue(Host.idleUntil(() -> Host.texts(records).containsAll(List.of("已提交", "¥  150.00", "中国银行")), 5000));
        // 200 − 150 leaves ¥50.00.
        assertTrue(Host.texts(wallet()).contains("¥50.00"));
        // The card is deleted while its withdrawal screen is open: the refusal is shown.
        topUp(wallet(), "100");
        // The card row is opened again from the earlier list screen and then deleted there, while
        // bank2 stays open on it.
        Activity bank2 = open(() -> row(again, R.id.ll_info).performClick());
        row(again, R.id.txv_delete).performClick();
        assertTrue(Host.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The balance is back to 150 after the second top-up, so 100 passes both the minimum and
        // the balance check. Only the missing card can cause the refusal.
        Host.type(bank2, R.id.edt_money, "100");
        bank2.findViewById(R.id.txv_save).performClick();
        Host.idleUntil(() -> false, 200);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> "银行卡不存在".equals(ShadowToast.getTextOfLatestToast()), 8000));
    }

    @Test
    public void shareShowsMyReferralCodeAsAQrCode() throws Exception {
        user();
        Activity mine = mine();
        // A user who has not bound a code gets a confirmation dialog instead of the share screen.
        mine.findViewById(R.id.shareLayout).performClick();
        Host.idleUntil(() -> false, 300);
        assertEquals("请确认是否填写推广码？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After binding, the same click opens UserShareActivity.
        bind("agent=AG01");
        UserShareActivity share = (UserShareActivity) open(() -> mine().findViewById(R.id.shareLayout).performClick());
        // The user's number is read from the signed-in account, then looked for both on screen and
        // inside the QR code.
        String no = ApplicationConfig.getOtherAccountModel().getuNumber();
        assertTrue(Host.texts(share).contains(no));
        ImageView code = share.findViewById(R.id.codeImageView);
        assertTrue(Host.idleUntil(() -> code.getDrawable() != null, 5000));
        Bitmap b = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // A w×h bitmap fills w*h ints, row by row with stride w. ZXing decodes these ARGB pixels
        // into the code's text.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        assertEquals("GKPUSER=" + no, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
    }

    @Test
    public void referralsListThePeopleWhoBoundToMe() throws Exception {
        // B is bound to A and still signed in, so A logs back in to view referrals.
        String[] ab = referred();
        Host.logIn(ab[0], PWD);
        UserExtensionActivity ex = (UserExtensionActivity) open(() -> mine().findViewById(R.id.rl_extension).performClick());
        Host.idleUntil(() -> false, 1000);
        // The screen's first tab does not list B. Only after rb_user is checked does B's account
        // appear.
        assertFalse(Host.texts(ex).contains(ab[1]));
        ((RadioButton) ex.findViewById(R.id.rb_user)).setChecked(true);
        assertTrue(Host.idleUntil(() -> Host.texts(ex).contains(ab[1]), 5000));
    }

    @Test
    public void rebatesComeFromWhatThePeopleIReferredSpent() throws Exception {
        String[] ab = referred();
        Host.logIn(ab[1], PWD);
        // B tops up and spends 100 at merchant b01.
        topUp(wallet(), "100");
        spend("100");
        Host.logIn(ab[0], PWD);
        UserRebateActivity rebate = (UserRebateActivity) open(() -> mine().findViewById(R.id.ll_rebate).performClick());
        // For that 100 spent, A's rebate list shows 5.0000 with B's account. The referral list
        // shows ¥5.0000 against B.
        assertTrue(Host.idleUntil(() -> Host.texts(rebate).containsAll(List.of("5.0000", "推荐用户消费分润", ab[1])), 5000));
        UserExtensionActivity ex = (UserExtensionActivity) open(() -> mine().findViewById(R.id.rl_extension).performClick());
        ((RadioButton) ex.findViewById(R.id.rb_user)).setChecked(true);
        assertTrue(Host.idleUntil(() -> Host.texts(ex).containsAll(List.of(ab[1], "¥5.0000")), 5000));
    }

    @Test
    public void myGiftsListTheGiftIWonAndOpenItsMerchant() throws Exception {
        user();
        // The toast is reset so the empty-list toast checked next must come from the gifts screen.
        ShadowToast.reset();
        mine(R.id.presentsLayout);
        assertTrue(Host.idleUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Funds 1 so the gift payment can be made from the balance.
        topUp(wallet(), "1");
        // Camera permission is granted so the home tab's scan button starts the scan screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity main = mine();
        ((RadioButton) main.findViewById(R.id.rb_home)).setChecked(true);
        Host.idleUntil(() -> false, 300);
        Intent scan;
        main.findViewById(R.id.txv_scancode).performClick();
        Host.idleUntil(() -> false, 300);
        // Discards started intents until one targets OtherScanActivity. If none does, scan ends as
        // null.
        while ((scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && !scan.getComponent().getClassName().endsWith("OtherScanActivity")) {
        }
        // The scan result carries a gift code and scanType 2. Delivering it to main as the scan's
        // result opens the web page for that gift.
        Intent scanned = new Intent().putExtra("data", "?code=GF8801").putExtra("scanType", 2);
        // Copied into an effectively final local so the lambda can capture it.
        Intent s = scan;
        WebViewActivity web = (WebViewActivity) open(() -> shadowOf(main).receiveResult(s, Activity.RESULT_OK, scanned));
        // The page URL's giftId, businessId and deviceId query parameters are what toPay is called
        // with below.
        Uri page = Uri.parse(web.getIntent().getStringExtra("webview_url"));
        Object js = shadowOf((WebView) web.findViewById(R.id.mWebView)).getJavascriptInterface("myJsf");
        Method toPay = js.getClass().getMethod("toPay", String.class, String.class, String.class);
        // Reflection reaches toPay on the registered myJsf interface object even if its class is
        // not public.
        toPay.setAccessible(true);
        UserRechargeActivity pay = (UserRechargeActivity) open(() -> {
            try {
                toPay.invoke(js, page.getQueryParameter("giftId"), page.getQueryParameter("businessId"), page.getQueryParameter("deviceId"));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // The balance checkbox selects paying from the 1 just topped up.
        pay.findViewById(R.id.balanceChechbox).performClick();
        pay.findViewById(R.id.okButton).performClick();
        assertTrue(Host.idleUntil(pay::isFinishing, 8000));
        Activity gifts = mine(R.id.presentsLayout);
        ListView lv = ((PullToRefreshListView) gifts.findViewById(R.id.pullListView)).getRefreshableView();
        assertTrue(Host.idleUntil(() -> lv.getAdapter().getCount() > 0, 5000));
        assertTrue(Host.texts(gifts).containsAll(List.of("星光影城", "影城纪念杯")));
        // The gift row opens the merchant, and its business_data extra carries id b05.
        Activity shop = open(() -> row(lv, R.id.layout1).performClick());
        assertEquals("b05", ((BusinessModel) shop.getIntent().getSerializableExtra("business_data")).id);
    }

    // ---------------------------------------------------------------- helpers

    /** A fresh signed-in user; on a cold JVM the host's sign-in may miss the SMS code reply, so a new phone is tried. */
    private static String user() {
        // Up to three fresh phones are tried, each signed in with PWD. After the third failure the
        // test fails.
        for (int i = 0; i < 3; i++) {
            String phone = Host.newPhone();
            Host.signIn(phone, PWD);
            if (signedIn(phone)) {
                return phone;
            }
        }
        throw new AssertionError("sign-in failed");
    }

    private static boolean signedIn(String phone) {
        // A null account model means nobody is signed in. Otherwise the stored account must equal
        // the phone just used.
        return ApplicationConfig.getOtherAccountModel() != null && phone.equals(ApplicationConfig.getOtherAccountModel().getAccount());
    }

    /** A signs in, B signs in and binds to A by scanning A's referral code; B stays signed in. */
    private static String[] referred() throws Exception {
        String a = user();
        // A's code is read before B signs in, because after that ApplicationConfig holds B's
        // account.
        String code = "GKPUSER=" + ApplicationConfig.getOtherAccountModel().getuNumber();
        String b = user();
        bind(code);
        return new String[]{a, b};
    }

    private static void bind(String code) throws Exception {
        Activity mine = mine();
        Host.answerPermission(mine, false);
        mine.findViewById(R.id.rl_leader).performClick();
        Host.idleUntil(() -> false, 100);
        // Answering the pending request with a grant starts UserBindingActivity. The request must
        // be for CAMERA.
        UserBindingActivity scan = (UserBindingActivity) open(() -> assertEquals(Manifest.permission.CAMERA, Host.answerPermission(mine, true)));
        // The code is handed straight to the scan callback, so no camera frame is needed.
        scan.onScanQRCodeSuccess(code);
        assertTrue(Host.idleUntil(() -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    private static UserWalletActivity wallet() {
        // setup() runs the activity through create, start and resume. A short pause then follows.
        UserWalletActivity w = Robolectric.buildActivity(UserWalletActivity.class).setup().get();
        Host.idleUntil(() -> false, 200);
        return w;
    }

    /** Tops the wallet up through its top-up button and Alipay; the payment service reports the wallet order paid. */
    private static void topUp(UserWalletActivity wallet, String amount) throws Exception {
        // The amount is typed on the recharge screen before OK creates the order.
        UserRechargeActivity pay = (UserRechargeActivity) open(() -> wallet.findViewById(R.id.rechargeButton).performClick());
        Host.type(pay, R.id.amountEditText, amount);
        // otherOrderModel is set only after the order is created, so it is read by reflection and
        // polled until non-null.
        Field f = UserRechargeActivity.class.getDeclaredField("otherOrderModel");
        f.setAccessible(true);
        // The lock keeps setting PayTask's next result and consuming it through the click as one
        // step, so another top-up cannot take this result.
        synchronized (PayTask.class) {
            PayTask.setNextResult("resultStatus={9000};memo={};result={}");
            pay.findViewById(R.id.okButton).performClick();
            assertTrue(Host.idleUntil(() -> field(f, pay) != null, 5000));
            // The server is told this order id is paid. markPaid must return true or the test
            // fails.
            assertTrue(Host.server.markPaid(((OtherOrderModel) field(f, pay)).getOid()));
        }
        // The recharge screen closes itself once payment is done, up to 5 s later.
        assertTrue(Host.idleUntil(pay::isFinishing, 5000));
    }

    /** Pays this much at 知味小笼 from the points. */
    private static void spend(String amount) throws Exception {
        // Merchant b01 is opened by its ID extra. Its name shows once the details have loaded.
        BusinessDetailPayActivity shop = Robolectric.buildActivity(BusinessDetailPayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BusinessDetailPayActivity.class).putExtra("ID", "b01")).setup().get();
        Host.idleUntil(() -> Host.texts(shop).contains("知味小笼"), 5000);
        Host.type(shop, R.id.edt_money, amount);
        UserRechargeActivity pay = (UserRechargeActivity) open(() -> shop.findViewById(R.id.txv_pay).performClick());
        // The balance checkbox pays from points. The pay screen finishing within 8 s signals
        // success.
        pay.findViewById(R.id.balanceChechbox).performClick();
        pay.findViewById(R.id.okButton).performClick();
        assertTrue(Host.idleUntil(pay::isFinishing, 8000));
    }

    /**
     * Wraps IllegalAccessException as AssertionError so lambdas polled by idleUntil can read the
     * field.
     */
    private static Object field(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Activity mine() {
        // Builds the main screen and checks rb_mine. The one-second pause lets that tab's views
        // exist before callers click them.
        OtherMainActivity main = Robolectric.buildActivity(OtherMainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_mine)).setChecked(true);
        Host.idleUntil(() -> false, 1000);
        return main;
    }

    private static Activity mine(int id) throws Exception {
        Activity mine = mine();
        // Opens whatever screen the view with this id starts from the mine tab.
        return open(() -> mine.findViewById(id).performClick());
    }

    /** The card list as the user reaches it: my rebates, withdrawal records, withdraw. */
    private static UserCardListActivity cards() throws Exception {
        // Rebates, then records via txv_pre, then the card list via that screen's txv_pre.
        Activity rebate = mine(R.id.ll_rebate);
        Activity r = open(() -> rebate.findViewById(R.id.txv_pre).performClick());
        return (UserCardListActivity) open(() -> r.findViewById(R.id.txv_pre).performClick());
    }

    private static void pickBank(UserCardSaveActivity save, String bank) {
        // The bank chooser is a dialog, taken after a short pause as the latest dialog.
        save.findViewById(R.id.txv_bank).performClick();
        Host.idleUntil(() -> false, 100);
        ListView banks = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_bank);
        for (int i = 0; i < banks.getCount(); i++) {
            // Clicks the first row whose BankModel name matches. With no match nothing is clicked,
            // and the assertion below fails.
            if (((BankModel) banks.getItemAtPosition(i)).getName().equals(bank)) {
                shadowOf(banks).performItemClick(i);
                break;
            }
        }
        assertEquals(bank, ((TextView) save.findViewById(R.id.txv_bank)).getText().toString());
    }

    private static View row(Activity a, int id) {
        // Rows are read from the screen's lv_business list.
        return row((ListView) a.findViewById(R.id.lv_business), id);
    }

    private static View row(ListView lv, int id) {
        // populateItems turns the adapter's rows into child views. findViewById then returns the
        // first row's view with that id.
        shadowOf(lv).populateItems();
        return lv.findViewById(id);
    }

    /** Clicks and waits for this toast. */
    private static void ok(Activity a, int id, String toast) {
        // Resetting first stops an earlier toast with the same text from satisfying the wait. The
        // expected text becomes the failure message.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        assertTrue(toast, Host.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** Runs the click and starts the screen it asks for. */
    private static Activity open(Runnable click) throws Exception {
        // Draining earlier starts ensures the screen returned is the one this click requested.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        click.run();
        // Host.startNext waits up to 5 s for a requested start. A null result fails the test, and
        // a 300 ms pause lets the new screen settle.
        Activity next = Host.startNext(5000);
        assertNotNull(next);
        Host.idleUntil(() -> false, 300);
        return next;
    }
}
