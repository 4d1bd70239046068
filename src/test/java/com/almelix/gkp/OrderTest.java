/*
 * Robolectric tests of ordering and paying. A fresh account is signed in through the screens, and
 * its cart, addresses and orders are seeded straight on the BackendServer with GET calls. The
 * cart, order confirmation, cashier (UserRechargeActivity), order list and WeChat payment entry
 * screens are then driven and checked through toasts, shown texts, balances held in
 * ApplicationConfig and backend lists. Payment outcomes come from PayTask.setNextResult,
 * BackendServer.markPaid or a crafted WeChat reply. Robolectric does not chain activities, so each
 * started intent is built by hand and results are fed back with receiveResult.
 */
package com.almelix.gkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.almelix.gkp.activity.AdListActivity;
import com.almelix.gkp.activity.CartActivity;
import com.almelix.gkp.activity.OrderDetailsActivity;
import com.almelix.gkp.activity.OrderSuerActivity;
import com.almelix.gkp.activity.OtherMainActivity;
import com.almelix.gkp.activity.UserAddressActivity;
import com.almelix.gkp.activity.UserOrderListActivity;
import com.almelix.gkp.activity.UserRechargeActivity;
import com.almelix.gkp.fragment.UserOrderSuccessFragment;
import com.almelix.gkp.fragment.UserOrderWaitConfirmFragment;
import com.almelix.gkp.fragment.UserOrderWaitPayFragment;
import com.almelix.gkp.logic.AppRegister;
import com.almelix.gkp.model.AdModel;
import com.almelix.gkp.model.BusinessModel;
import com.almelix.gkp.model.OrderModel;
import com.almelix.gkp.model.OtherOrderModel;
import com.almelix.gkp.model.PresentsModel;
import com.almelix.gkp.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshListView;

import com.valnovan.library.ui.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Handed to PayTask.setNextResult in topUp; tests that pay by Alipay without setting a result
     * expect the failure toast instead.
     */
    private static final String PAID = "resultStatus={9000};memo={};result={}";

    /** GET on the stand-in, as the screens send it; returns the reply. */
    private static String call(String pathAndQuery) {
        // Builds the URL on the backend's port under the service path the screens use, and
        // server() starts the backend if no test has yet. Query values go out as given, so callers
        // percent-encode anything outside plain ASCII themselves. An error status or a connection
        // failure becomes an UncheckedIOException.
        try (InputStream in = new URL("http://127.0.0.1:" + Host.server().port() + "/GkpService/server/" + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * The user id of whoever is signed in; it works only after signIn and throws
     * NullPointerException if no account is stored.
     */
    private static String me() {
        return ApplicationConfig.getOtherAccountModel().getuNumber();
    }

    /** A fresh account, signed in through the screens (again with another phone if the screens were slow). */
    private static String signIn() {
        // Up to three attempts, each with a fresh phone, since the previous number may already be
        // registered.
        for (int k = 0; k < 3; k++) {
            String phone = Host.newPhone();
            Host.signIn(phone, "pw1234");
            // Success means the stored account is the one just registered, not one left over from
            // an earlier sign-in.
            if (ApplicationConfig.getOtherAccountModel() != null && phone.equals(ApplicationConfig.getOtherAccountModel().getuPhone())) {
                return me();
            }
        }
        throw new AssertionError("sign-in failed");
    }

    /**
     * Seeds the cart directly on the backend, bypassing the screens; the reply is ignored.
     */
    private static void addToCart(String productId, int n) {
        call("user/cart/save?userId=" + me() + "&productId=" + productId + "&quantity=" + n);
    }

    private static void addAddress(String name) {
        // The area value is sent already percent-encoded; name serves as both the consignee and
        // part of the street.
        call("user/my/saveAddress?userId=" + me() + "&consignee=" + name + "&phone=13900000000&area=%E6%9D%AD%E5%B7%9E&ads=" + name + "Road");
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next activity the screen started (for a result or not). */
    private static Intent next(Activity a) {
        // Polls the activity's own start queue, which also sees startActivityForResult; the result
        // is null after 3 s.
        Intent[] i = new Intent[1];
        Host.idleUntil(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null, 3000);
        return i[0];
    }

    /** The cart, all checked, checked out: the order confirmation screen. */
    private static OrderSuerActivity checkout(boolean withAddress) throws Exception {
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        PullToRefreshListView list = cart.findViewById(R.id.pullListView);
        // Waits until the list adapter reports more than one item, which only happens after the
        // cart has loaded.
        Host.idleUntil(() -> list.getRefreshableView().getAdapter().getCount() > 1, 10000);
        ((CheckBox) cart.findViewById(R.id.allCheckBox)).setChecked(true);
        // With everything checked, this button starts the order confirmation screen, which
        // startNext builds from the queued intent.
        cart.findViewById(R.id.addShoppingCartButton).performClick();
        OrderSuerActivity order = (OrderSuerActivity) Host.startNext(3000);
        // The name field fills in only once the default address arrives. Without an address it
        // stays empty, so a short 1 s wait is enough.
        Host.idleUntil(() -> !text(order, R.id.nameTv).isEmpty(), withAddress ? 5000 : 1000);
        return order;
    }

    /** Tops the wallet up through the cashier (purpose 6), the payment service reporting it paid. */
    private static void topUp(String amount) throws Exception {
        // Purpose 6 needs no mPayAmt; the amount is typed in instead.
        Intent i = new Intent().putExtra("mPayType", 6);
        UserRechargeActivity pay = Robolectric.buildActivity(UserRechargeActivity.class, i).setup().get();
        Host.type(pay, R.id.amountEditText, amount);
        // Set before the click so the payment the click starts gets this result.
        PayTask.setNextResult(PAID);
        pay.findViewById(R.id.okButton).performClick();
        // otherOrderModel is the private field where the screen keeps the order it created; it is
        // read by reflection because nothing else exposes it.
        Field f = UserRechargeActivity.class.getDeclaredField("otherOrderModel");
        f.setAccessible(true);
        long end = System.currentTimeMillis() + 5000;
        // Runs main-looper tasks one at a time, without advancing the clock, for up to 5 s until
        // the order exists. If it never appears, the cast below gets null and getOid throws.
        while (f.get(pay) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        // Marks the order paid on the backend under the id the screen received; the assertion
        // fails if the backend does not know that id.
        assertTrue(Host.server.markPaid(((OtherOrderModel) f.get(pay)).getOid()));
        Host.idleUntil(pay::isFinishing, 5000);
    }

    @Test
    public void confirmOrderFromCartPicksAddressAndPaysByAlipayOrPoints() throws Exception {
        String me = signIn();
        addAddress("Zhang");
        addAddress("Li");
        addToCart("p01", 2);
        OrderSuerActivity order = checkout(true);
        // The screen shows Li, the address added last, and two of p01 total 36.00, so 18.00 each.
        assertEquals("Li", text(order, R.id.nameTv));
        assertEquals("36.00", text(order, R.id.totalPriceTv));
        order.findViewById(R.id.addressLayout).performClick();
        Intent pick = next(order);
        // The pick request carries address_type 3.
        assertEquals(3, pick.getIntExtra("address_type", 0));
        UserAddressActivity addr = Robolectric.buildActivity(UserAddressActivity.class, pick).setup().get();
        Host.idleUntil(() -> Host.texts(addr).contains("Zhang"), 5000);
        ((PullToRefreshListView) addr.findViewById(R.id.pullListView)).getRefreshableView().performItemClick(null, 2, 0);
        // Clicking list position 2 opened a dialog; its positive button confirms that address,
        // which the assertion below shows to be Zhang.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(addr::isFinishing, 3000);
        // The picked address is carried back by hand: the address screen's result intent is
        // delivered to the confirmation screen under the original request.
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(addr).getResultIntent());
        assertEquals("Zhang", text(order, R.id.nameTv));
        Host.type(order, R.id.memoEt, "少放辣");
        // The backend records alipay as the method. With no PayTask result set, payment fails, yet
        // the order already exists unpaid with the memo and the picked address.
        order.findViewById(R.id.payButton).performClick();
        Host.idleUntil(order::isFinishing, 5000);
        assertEquals("支付失败", toast());
        String unpaid = call("user/userOrder/list?orderStatus=00&userId=" + me);
        assertTrue(unpaid, unpaid.contains("\"remarks\":\"少放辣\"") && unpaid.contains("\"addrName\":\"Zhang\"") && unpaid.contains("\"payMenthod\":\"alipay\""));

        // 40 points go in, then one p01 at 18.00 is paid by points: 40 - 18 leaves 22.00, and the
        // paid order (status 01) holds 18.00.
        topUp("40");
        assertEquals("40.00", ApplicationConfig.getOtherAccountModel().getuPoint());
        addToCart("p01", 1);
        OrderSuerActivity byPoints = checkout(true);
        ((RadioButton) byPoints.findViewById(R.id.balanceChechbox)).setChecked(true);
        byPoints.findViewById(R.id.payButton).performClick();
        Host.idleUntil(byPoints::isFinishing, 5000);
        assertEquals("您已成功购买商品!", toast());
        assertEquals("22.00", ApplicationConfig.getOtherAccountModel().getuPoint());
        assertTrue(call("user/userOrder/list?orderStatus=01&userId=" + me).contains("\"amount\":\"18.00\""));
    }

    @Test
    public void orderWithoutAddressOrThatThePointsDoNotCoverIsRefused() throws Exception {
        String me = signIn();
        addToCart("p05", 1);
        // No address was added, so checkout waits only briefly and the name field stays empty.
        OrderSuerActivity order = checkout(false);
        order.findViewById(R.id.payButton).performClick();
        // Pumps 500 ms so the toast and any request from the click have happened.
        Host.idleUntil(() -> false, 500);
        assertEquals("请选择收货地址", toast());
        assertFalse(order.isFinishing());
        // The refusal comes before any order is made, so the unpaid list stays empty.
        assertTrue(call("user/userOrder/list?orderStatus=00&userId=" + me).contains("\"data\":[]"));
        addAddress("Wang");
        OrderSuerActivity retry = checkout(true);
        ((RadioButton) retry.findViewById(R.id.balanceChechbox)).setChecked(true);
        // With an address but a zero balance, paying by points is refused with a different toast.
        // Again nothing is ordered and p05 stays in the cart.
        retry.findViewById(R.id.payButton).performClick();
        Host.idleUntil(() -> false, 500);
        assertEquals("当前余额不足,请先充值", toast());
        assertFalse(retry.isFinishing());
        assertTrue(call("user/userOrder/list?orderStatus=00&userId=" + me).contains("\"data\":[]"));
        assertTrue(call("user/cart/list?userId=" + me).contains("\"productId\":\"p05\""));
    }

    /** The cashier as its callers start it, paying by points or Alipay. */
    private static UserRechargeActivity cashier(int type, Serializable amt, boolean points) {
        // mPayAmt carries the purpose's object, a model or a string, as a Serializable extra.
        Intent i = new Intent().putExtra("mPayType", type).putExtra("mPayAmt", amt);
        UserRechargeActivity pay = Robolectric.buildActivity(UserRechargeActivity.class, i).setup().get();
        ((RadioButton) pay.findViewById(points ? R.id.balanceChechbox : R.id.alipayChechbox)).setChecked(true);
        pay.findViewById(R.id.okButton).performClick();
        // The wait's result is ignored; callers check isFinishing themselves, since a refused
        // payment leaves the screen open.
        Host.idleUntil(pay::isFinishing, 5000);
        return pay;
    }

    @Test
    public void cashierMakesAndPaysTheOrderOfEachPurpose() throws Exception {
        String me = signIn();
        // The balance starts at 10.00, and each points payment below lowers it: the gift at 1
        // gives 9.00, purpose 4 gives 8.00, the ad gives 7.00 and the shop's payMoney 2 gives
        // 5.00.
        topUp("10");
        PresentsModel gift = new PresentsModel();
        gift.id = "g01";
        gift.businessid = "b05";
        gift.deviceid = "D05-01";
        gift.price = 1;
        // Purpose 2 by Alipay with no PayTask result set: payment fails and the screen stays open.
        assertFalse(cashier(2, gift, false).isFinishing());
        assertEquals("支付失败", toast());
        assertTrue(cashier(2, gift, true).isFinishing());
        assertEquals("9.00", ApplicationConfig.getOtherAccountModel().getuPoint());
        assertTrue(call("user/my/myGiftList?userId=" + me).contains("\"code\":\"100\""));
        assertTrue(cashier(4, "p01#1", true).isFinishing());
        assertEquals("8.00", ApplicationConfig.getOtherAccountModel().getuPoint());
        // The ad is created on the backend first, and its data object, parsed into AdModel, is
        // what purpose 5 pays for.
        String ad = call("user/pointAd/save?userId=" + me + "&title=Ad&images=a.jpg&danjia=0.5&fenshu=2");
        AdModel adModel = new Gson().fromJson(new Gson().fromJson(ad, JsonObject.class).get("data"), AdModel.class);
        cashier(5, adModel, true);
        assertEquals("发布成功", toast());
        // After publishing, the cashier starts AdListActivity.
        assertEquals(AdListActivity.class.getName(), Host.startNext(1000).getClass().getName());
        assertEquals("7.00", ApplicationConfig.getOtherAccountModel().getuPoint());
        BusinessModel shop = new BusinessModel();
        shop.id = "b02";
        shop.payMoney = "2";
        UserRechargeActivity pay = cashier(7, shop, true);
        assertEquals("购买成功", toast());
        // Purpose 7 reports success to its caller through RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("5.00", ApplicationConfig.getOtherAccountModel().getuPoint());
    }

    @Test
    public void cashierRefusesBadPurposeEmptyAmountAndWhatPointsDoNotCover() throws Exception {
        String me = signIn();
        // With no extras at all, the cashier finishes at once with a toast.
        assertTrue(Robolectric.buildActivity(UserRechargeActivity.class).setup().get().isFinishing());
        assertEquals("传入参数错误", toast());
        // Purpose 4 without mPayAmt is refused the same way.
        assertTrue(Robolectric.buildActivity(UserRechargeActivity.class, new Intent().putExtra("mPayType", 4)).setup().get().isFinishing());
        UserRechargeActivity top = Robolectric.buildActivity(UserRechargeActivity.class, new Intent().putExtra("mPayType", 6)).setup().get();
        // A top-up with nothing typed is refused before any order is made.
        top.findViewById(R.id.okButton).performClick();
        Host.idleUntil(() -> false, 200);
        assertEquals("金额不能为空", toast());
        BusinessModel shop = new BusinessModel();
        shop.id = "b02";
        shop.payMoney = "2";
        // A fresh account has no points, so the 2-point shop purchase is refused, the screen stays
        // open and the backend records no consumption.
        assertFalse(cashier(7, shop, true).isFinishing());
        assertEquals("余额不足", toast());
        assertTrue(call("user/rebate/userRebate?userId=" + me).contains("\"totalConsumption\":\"0.00\""));
    }

    /** The order list from the personal centre's row, on the tab it names; the first row of that tab once loaded. */
    private static View firstRow(OtherMainActivity main, int rowId, int position, Class<?> tab) throws Exception {
        // The row's click must start UserOrderListActivity with the tab index in the position
        // extra.
        main.findViewById(rowId).performClick();
        UserOrderListActivity list = (UserOrderListActivity) Host.startNext(3000);
        assertEquals(position, list.getIntent().getIntExtra("position", -1));
        // Takes the first fragment of the tab's class; get() throws if that tab's fragment was
        // never added.
        Fragment f = list.getSupportFragmentManager().getFragments().stream().filter(tab::isInstance).findFirst().get();
        ListView lv = f.getView().findViewById(R.id.lv_orders);
        // Waits until the ListView has laid out a child, which needs the orders loaded; if none
        // arrive, getChildAt returns null.
        Host.idleUntil(() -> lv.getChildCount() > 0, 5000);
        return lv.getChildAt(0);
    }

    @Test
    public void myOrdersPayAnUnpaidOneConfirmReceiptAndShowDetails() throws Exception {
        String me = signIn();
        addAddress("Zhao");
        addToCart("p02", 1);
        // The order is made directly on the backend from the first cart item's id, so it starts
        // out unpaid; its id is kept to find it later.
        String made = call("user/userOrder/createProductOrder?userId=" + me + "&cartItemIds=" + new Gson().fromJson(
                call("user/cart/list?userId=" + me), JsonObject.class).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString());
        String id = new Gson().fromJson(made, JsonObject.class).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        topUp("40");
        OtherMainActivity main = Robolectric.buildActivity(OtherMainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_mine)).setChecked(true);
        // The personal centre's rows can be found only after the mine tab is shown.
        Host.idleUntil(() -> main.findViewById(R.id.rl_order_wpay) != null, 3000);
        // Tab 0 of the order list holds the unpaid order.
        View row = firstRow(main, R.id.rl_order_wpay, 0, UserOrderWaitPayFragment.class);
        // The row's context is the list activity that hosts it.
        Activity list = (Activity) row.getContext();
        assertTrue(Host.texts(list).containsAll(List.of("未支付", "32.00", "知味小笼", "立即支付")));
        // Clicking the row opens the details screen; clicking its action view opens the cashier
        // prefilled with the order amount.
        row.findViewById(R.id.rootLayout).performClick();
        Activity details = Host.startNext(2000);
        assertTrue(details instanceof OrderDetailsActivity);
        assertTrue(Host.texts(details).containsAll(List.of("蟹粉小笼包", "32.00", "知味小笼")));
        row.findViewById(R.id.actionTv).performClick();
        Intent payIntent = next(list);
        UserRechargeActivity pay = Robolectric.buildActivity(UserRechargeActivity.class, payIntent).setup().get();
        assertEquals("32.00", text(pay, R.id.amountEditText));
        ((RadioButton) pay.findViewById(R.id.balanceChechbox)).setChecked(true);
        pay.findViewById(R.id.okButton).performClick();
        Host.idleUntil(pay::isFinishing, 5000);
        assertEquals("支付成功", toast());
        // The cashier's result code is handed back to the list, which must then drop the pay
        // action.
        shadowOf(list).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
        assertTrue(Host.idleUntil(() -> !Host.texts(list).contains("立即支付"), 3000));

        // Tab 1 now holds the paid order, waiting for receipt.
        View waiting = firstRow(main, R.id.rl_wreceived, 1, UserOrderWaitConfirmFragment.class);
        Activity list2 = (Activity) waiting.getContext();
        assertTrue(Host.texts(list2).containsAll(List.of("待发货", "确认收货")));
        waiting.findViewById(R.id.actionTv).performClick();
        // The toast and the vanished action are awaited together. After that the backend lists the
        // order under status 03, and tab 2 shows it as completed.
        assertTrue(Host.idleUntil(() -> "确认收货成功".equals(toast()) && !Host.texts(list2).contains("确认收货"), 3000));
        assertTrue(call("user/userOrder/list?orderStatus=03&userId=" + me).contains(id));
        View done = firstRow(main, R.id.rl_completed, 2, UserOrderSuccessFragment.class);
        assertTrue(Host.texts((Activity) done.getContext()).contains("已完成"));
    }

    /** WeChat is installed and signed as WeChat (so the SDK sends what it would send there). */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm", isInAndroidSdk = false)
    public static class WeChatHere {
        /**
         * Makes the SDK accept the sender's signature, so a reply claiming to come from WeChat's
         * package gets processed.
         */
        @Implementation
        protected static boolean validateAppSignatureForPackage(Context context, String pkg, boolean check) {
            return true;
        }
    }

    /** WXPayEntryActivity started by WeChat with its payment result, as WeChat sends it. */
    private static void weChatAnswers(int errCode) {
        // The result code travels in the bundle PayResp writes, and the extras around it copy the
        // message envelope WeChat sends.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        // The content names the app's own APP_ID, so the reply must be built only after APP_ID is
        // set.
        String content = "weixin://sendresp?appid=" + AppConfig.APP_ID;
        Intent i = new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
        // The entry screen must finish as soon as it has handled the reply.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, i).setup().get().isFinishing());
        Host.idleUntil(() -> false, 300);
    }

    @Test
    @Config(shadows = WeChatHere.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXApiImplComm")
    public void weChatResultReachesOrderAndCashierAndAppIsRegisteredUnderItsId() throws Exception {
        String me = signIn();
        addAddress("Sun");
        // Each answer (cancel, error, then success) is tried on both payment routes, and the toast
        // each must give sits at the same index.
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_OK};
        String[] says = {"取消支付", "支付失败", "支付成功"};
        for (int k = 0; k < codes.length; k++) {
            addToCart("p03", 1);
            OrderSuerActivity order = checkout(true);
            ((RadioButton) order.findViewById(R.id.wxChechbox)).setChecked(true);
            order.findViewById(R.id.payButton).performClick();
            // Waits until APP_ID is set, since weChatAnswers puts it into the reply.
            Host.idleUntil(() -> !AppConfig.APP_ID.isEmpty(), 5000);
            // Clears earlier toasts so the assertion sees only the one the reply causes.
            ShadowToast.reset();
            weChatAnswers(codes[k]);
            assertEquals(says[k], toast());
            // The confirmation screen finishes whatever the answer.
            assertTrue(order.isFinishing());
        }
        String unpaid = call("user/userOrder/list?orderStatus=00&userId=" + me);
        // One of the orders the loop above left unpaid is now paid again through the cashier with
        // purpose 3.
        OrderModel o = new Gson().fromJson(new Gson().fromJson(unpaid, JsonObject.class).getAsJsonArray("data").get(0), OrderModel.class);
        for (int k = 0; k < codes.length; k++) {
            UserRechargeActivity pay = Robolectric.buildActivity(UserRechargeActivity.class, new Intent().putExtra("mPayType", 3).putExtra("mPayAmt", o)).setup().get();
            ((RadioButton) pay.findViewById(R.id.wxChechbox)).setChecked(true);
            pay.findViewById(R.id.okButton).performClick();
            Host.idleUntil(() -> false, 500);
            ShadowToast.reset();
            weChatAnswers(codes[k]);
            assertEquals(says[k], toast());
            // Unlike the confirmation screen, the cashier stays open on cancel or error and
            // finishes only on success, when k is 2.
            assertEquals(k == 2, pay.isFinishing());
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent refresh = new Intent(ConstantsAPI.ACTION_REFRESH_WXAPP).setPackage(app.getPackageName());
        // The manifest must route the refresh action to AppRegister.
        assertEquals(AppRegister.class.getName(), app.getPackageManager().queryBroadcastReceivers(refresh, 0).get(0).activityInfo.name);
        app.sendBroadcast(refresh);
        Host.idleUntil(() -> false, 300);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Takes the last register broadcast sent, which is the one the refresh caused; get()
        // throws if none was sent.
        Intent reg = sent.stream().filter(x -> ConstantsAPI.ACTION_HANDLE_APP_REGISTER.equals(x.getAction())).reduce((a, b2) -> b2).get();
        assertEquals("weixin://registerapp?appid=" + AppConfig.APP_ID, reg.getStringExtra("_mmessage_content"));
    }
}
