/*
 * Robolectric tests that walk a user through the Pospal-backed shop: open it from the home list,
 * change goods quantities, carry them to the cart and back, check out, pay with wallet points, and
 * follow each order through the app's order tabs and the records Host.server keeps. The helpers
 * chain into one another: openShop reaches BusinessDetailsPospalActivity, checkout goes through
 * openCart to OrderSuerActivity, and buyWater adds signIn, addAddress and topUp before paying.
 * Three kinds of state are shared between steps. ApplicationConfig holds the signed-in account,
 * and signIn must run before any step that needs it. The application shadow queues every started
 * activity, so drain must run before a click whose start is inspected. Host.server's store is read
 * by stored under its own lock.
 */
package com.almelix.gkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.almelix.gkp.activity.BusinessDetailsPospalActivity;
import com.almelix.gkp.activity.CartPospalActivity;
import com.almelix.gkp.activity.LoginActivity;
import com.almelix.gkp.activity.OrderSuerActivity;
import com.almelix.gkp.activity.UserModifyAddressActivity;
import com.almelix.gkp.activity.UserOrderListActivity;
import com.almelix.gkp.activity.UserRechargeActivity;
import com.almelix.gkp.activity.ZxingScanActivity;
import com.almelix.gkp.adapter.CartPosPalAdapter;
import com.almelix.gkp.fragment.UserOrderSuccessFragment;
import com.almelix.gkp.fragment.UserOrderWaitConfirmFragment;
import com.almelix.gkp.model.BusinessModel;
import com.almelix.gkp.model.OrderModel;
import com.almelix.gkp.model.OtherOrderModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.leadpad.pospal.common.utils.http.ResponseData;
import cn.leadpad.pospal.openapi.sdk.model.PospalResponseGoodsModel;

@RunWith(RobolectricTestRunner.class)
public class PospalTest {

    /**
     * The shop name that pos matches in the home list and that the shop page must show.
     */
    private static final String SHOP = "鲜果便利店";

    @Test
    public void shopPageListsEveryGoodOnceWithImagesAndItsButtonsWork() throws Exception {
        // No account is signed in, so the later tap on rl_scanmoney is refused with the login
        // prompt.
        ApplicationConfig.setOtherAccountModel(null);
        BusinessDetailsPospalActivity shop = openShop();
        ListView lv = shop.findViewById(R.id.lv_goods);
        // A condition that never holds makes idleUntil spend its whole limit, here 500 ms, so late
        // row updates such as image URLs land first.
        Host.idleUntil(() -> false, 500);
        List<String> uids = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            PospalResponseGoodsModel g = (PospalResponseGoodsModel) lv.getAdapter().getItem(i);
            uids.add(g.getUid());
            // Every good except 710004 expects its image under the server's static pospal path,
            // e.g. uid 710001 gives ".../static/pospal/710001.jpg". 710004 expects null, so that
            // good has no image.
            assertEquals(g.getUid().equals("710004") ? null : "http://gkp.example/GkpService/static/pospal/" + g.getUid() + ".jpg", g.getImageUrl());
        }
        // Exactly seven uids in this order, which also proves that no good is listed twice.
        assertEquals(List.of("710001", "710002", "710003", "710004", "710005", "710006", "710007"), uids);
        // A goods request that Pospal refuses lists nothing more.
        ((Handler) field(shop, "mHandler")).obtainMessage(100, new ResponseData("{\"status\":\"error\",\"messages\":[\"appId无效\"],\"data\":null}")).sendToTarget();
        Host.idleUntil(() -> false, 100);
        // The error response neither appends rows nor clears the seven already shown.
        assertEquals(7, lv.getAdapter().getCount());
        assertTrue(Host.texts(shop).containsAll(List.of(SHOP, "超市", "杭州市西湖区文三路100号", "红富士苹果", "抽纸", "9.90")));

        // Taps are traced one by one. Water goes +2 then -1, giving 1. Banana's minus at 0 keeps
        // it at 0. The nut box stops at 10 on its eleventh plus and shows the out-of-stock toast,
        // so 10 is that good's stock.
        click(lv, "矿泉水", R.id.plusButton, 2);
        click(lv, "矿泉水", R.id.minusButton, 1);
        click(lv, "香蕉", R.id.minusButton, 1);
        click(lv, "坚果礼盒", R.id.plusButton, 11);
        assertEquals("库存不足！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", num(row(lv, "矿泉水"), R.id.txv_num));
        assertEquals("0", num(row(lv, "香蕉"), R.id.txv_num));
        assertEquals("10", num(row(lv, "坚果礼盒"), R.id.txv_num));

        // Emptying the start queue makes the next getNextStartedActivity return the cart's start
        // and nothing queued earlier.
        drain();
        shop.findViewById(R.id.rl_cart).performClick();
        Intent cart = shadowOf(shop).getNextStartedActivity();
        assertEquals(CartPospalActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("b03", cart.getStringExtra("businessId"));
        // goodsList carries Gson JSON of only the goods whose quantity is above zero, in list
        // order. Banana, at 0, is left out, which leaves water (uid 710004, count 1) and then the
        // nut box (count 10).
        List<PospalResponseGoodsModel> chosen = goods(cart.getStringExtra("goodsList"));
        assertEquals(2, chosen.size());
        assertEquals("710004", chosen.get(0).getUid());
        assertEquals(10, chosen.get(1).getNum());

        shop.findViewById(R.id.phoneButton).performClick();
        // The phone button dials the shop's number through a tel: URI.
        assertEquals("tel:0571-87010003", shadowOf(shop).getNextStartedActivity().getDataString());
        shop.findViewById(R.id.locationLayout).performClick();
        // The location row opens a geo: URI of latitude,longitude with the address as its query.
        assertEquals("geo:30.2702,120.1290?q=杭州市西湖区文三路100号", shadowOf(shop).getNextStartedActivity().getDataString());

        shop.findViewById(R.id.rl_scanmoney).performClick();
        assertEquals("请选登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        // Once an account exists, granting CAMERA lets the scan tap start ZxingScanActivity
        // directly, with no permission request in between.
        signIn();
        drain();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shop.findViewById(R.id.rl_scanpresent).performClick();
        assertEquals(ZxingScanActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cartTotalsCheckedGoodsCarriesQuantitiesBackAndChecksOut() throws Exception {
        ApplicationConfig.setOtherAccountModel(null);
        BusinessDetailsPospalActivity shop = openShop();
        ListView lv = shop.findViewById(R.id.lv_goods);
        // Banana is set to 2 and yogurt to 1, so the cart holds two goods.
        click(lv, "香蕉", R.id.plusButton, 2);
        click(lv, "酸奶", R.id.plusButton, 1);
        Locale.setDefault(Locale.GERMANY); // a comma decimal separator
        CartPospalActivity cart = openCart(shop);
        // The cart lists only the chosen goods, each with its price and quantity. The prices keep
        // a dot even under the comma locale set above.
        assertTrue(Host.texts(cart).containsAll(List.of("香蕉", "6.90", "2", "酸奶", "8.50", "1")));
        assertFalse(Host.texts(cart).contains("红富士苹果"));
        TextView total = cart.findViewById(R.id.totalPriceTv);
        // No good is checked when the cart opens, so the total starts at zero.
        assertEquals("0.00", total.getText().toString());
        click(cart.getWindow().getDecorView(), "香蕉", R.id.chilendCheckBox, 1);
        // Checking banana counts its quantity times its price: 2 × 6.90 = 13.80.
        assertEquals("13.80", total.getText().toString());
        // The 香蕉 row, recycled for 酸奶 (unchecked), leaves 香蕉 and the total as they were.
        CartPosPalAdapter adapter = (CartPosPalAdapter) field(cart, "cartPosPalAdapter");
        // Rebinding row position 1 (yogurt, unchecked) into the banana row's view must take the
        // check state from the model. Otherwise the recycled checkbox would change banana's state
        // or the total.
        adapter.getView(1, row(cart.getWindow().getDecorView(), "香蕉"), cart.findViewById(R.id.pullListView));
        assertTrue(adapter.pospalResponseGoodsModelList.get(0).isChecked());
        assertEquals("13.80", total.getText().toString());
        // Rebinding every row to its own good before the next lookups by name, so the row found
        // for banana shows banana again.
        adapter.notifyDataSetChanged();
        Host.idleUntil(() -> false, 100);
        click(cart.getWindow().getDecorView(), "香蕉", R.id.plusButton, 1);
        // Banana goes from 2 to 3: 3 × 6.90 = 20.70.
        assertEquals("20.70", total.getText().toString());
        click(cart.getWindow().getDecorView(), "酸奶", R.id.minusButton, 1);
        // Yogurt is unchecked, so lowering it from 1 to 0 leaves the total alone.
        assertEquals("20.70", total.getText().toString());

        ViewGroup bar = cart.findViewById(R.id.toolbar);
        // Tapping the toolbar's image button (its navigation button) closes the cart with result
        // code 110.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        Host.idleUntil(cart::isFinishing, 2000);
        assertEquals(110, shadowOf(cart).getResultCode());
        // Feeding the cart's result back to the shop, as onActivityResult would.
        shadowOf(shop).receiveResult(cart.getIntent(), shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());
        Host.idleUntil(() -> false, 200);
        // The shop rows now show the quantities from the cart: banana 3 and yogurt 0.
        assertEquals("3", num(row(lv, "香蕉"), R.id.txv_num));
        assertEquals("0", num(row(lv, "酸奶"), R.id.txv_num));

        // Yogurt goes back up to 2 for the checkout part of the test.
        click(lv, "酸奶", R.id.plusButton, 2);
        cart = openCart(shop);
        // Checking out without an account shows the login toast and starts LoginActivity.
        cart.findViewById(R.id.addShoppingCartButton).performClick();
        assertEquals("请选登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        signIn();
        drain();
        // Signed in but with nothing checked: a toast and no order page.
        cart.findViewById(R.id.addShoppingCartButton).performClick();
        assertEquals("请选择结算商品！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());
        cart.findViewById(R.id.allCheckBox).performClick();
        Host.idleUntil(() -> false, 200);
        // With everything checked the total is 3 × 6.90 + 2 × 8.50 = 20.70 + 17.00 = 37.70.
        assertEquals("37.70", ((TextView) cart.findViewById(R.id.totalPriceTv)).getText().toString());
        cart.findViewById(R.id.addShoppingCartButton).performClick();
        Intent order = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderSuerActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("b03", order.getStringExtra("businessId"));
        // The total reaches the order page as a float, compared within 0.001.
        assertEquals(37.7f, order.getFloatExtra("total_price_data", 0), 0.001);
        assertEquals(2, goods(order.getStringExtra("goods_list")).size());
    }

    @Test
    public void pospalOrderPaidWithPointsIsPlacedAtPospalAndBound() throws Exception {
        // 4 bottles cost exactly the 8.00 points topped up, so water is 2.00 a bottle.
        buyWater(4, "8.00");
        assertEquals("您已成功购买商品!", ShadowToast.getTextOfLatestToast());
        // 8.00 − 4 × 2.00 leaves 0 points on the local account.
        assertEquals(0, Double.parseDouble(ApplicationConfig.getOtherAccountModel().getuPoint()), 0.001);
        ListView lv = waitConfirmList();
        OrderModel o = (OrderModel) lv.getAdapter().getItem(0);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("PSP-APP-1001", o.appId);
        assertEquals("矿泉水", o.productName);
        assertEquals("4", o.productNumber);
        // The server's Pospal record for this order number exists in state "created", so the order
        // was placed at Pospal and bound to the app order.
        assertEquals("created", pospalState(o.ybOrderSn));
    }

    @Test
    public void pospalOrderAwaitingReceiptIsShippedCompletedAndReceived() throws Exception {
        buyWater(1, "2.00");
        ListView lv = waitConfirmList();
        OrderModel o = (OrderModel) lv.getAdapter().getItem(0);
        // Tapping the confirm-receipt action on the only waiting order.
        find(lv, "确认收货").performClick();
        // Polls the server's Pospal record for up to 5 s until it reaches "completed".
        assertTrue(Host.idleUntil(() -> "completed".equals(pospalState(o.ybOrderSn)), 5000));
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        // Tab position 2 is the finished-orders tab, and it now lists the same order.
        ListView done = orderList(2, UserOrderSuccessFragment.class);
        assertEquals(o.id, ((OrderModel) done.getAdapter().getItem(0)).id);
        // The app order ends in status "03", the same value the concurrent test polls the store
        // for.
        assertEquals("03", ((OrderModel) done.getAdapter().getItem(0)).orderStatus);
    }

    @Test
    public void pointsThatDoNotCoverThePospalOrderCancelIt() throws Exception {
        // The account is signed in but has no address yet, so the first pay attempt must stop.
        BusinessDetailsPospalActivity shop = openShop();
        signIn();
        drain();
        OrderSuerActivity confirm = checkout(shop, 1);
        // Paying without an address leaves the name empty, shows the address toast and opens
        // nothing.
        confirm.findViewById(R.id.payButton).performClick();
        Host.idleUntil(() -> false, 100);
        assertEquals("", ((TextView) confirm.findViewById(R.id.nameTv)).getText().toString());
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        confirm.finish();

        addAddress();
        // 2.00 points are topped up, then a red packet adds 0.88, reaching the 2.88 awaited below.
        topUp("2.00");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        drain();
        shop.findViewById(R.id.rl_scanmoney).performClick();
        ZxingScanActivity scan = (ZxingScanActivity) Host.startNext(3000);
        scan.onScanQRCodeSuccess("?code=RP6601");
        assertTrue(Host.idleUntil(() -> "2.88".equals(ApplicationConfig.getOtherAccountModel().getuPoint()), 5000));
        // The account withdraws 1.00 from another phone: this one still shows 2.88 and lets the water (2.00) be ordered.
        new URL(System.getProperty("gkp.server") + "/GkpService/server/user/wallet/takeCash?userName=" + ApplicationConfig.getOtherAccountModel().getAccount()
                + "&userPwd=pw1234&name=Li&accountNo=li@example.com&amt=1.00").openStream().close();

        // A quantity of 0 adds no water: the bottle added by the first checkout is still in the
        // shop's list and is ordered again.
        confirm = checkout(shop, 0);
        ((RadioGroup) confirm.findViewById(R.id.payRadioGroup)).check(R.id.balanceChechbox);
        confirm.findViewById(R.id.payButton).performClick();
        assertTrue(Host.idleUntil(confirm::isFinishing, 10000));
        // The server refuses the points payment, since its balance is now 1.88, below 2.00, while
        // this phone still shows 2.88.
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // The refused payment leaves the local points as they were.
        assertEquals("2.88", ApplicationConfig.getOtherAccountModel().getuPoint());
        UserOrderListActivity list = Robolectric.buildActivity(UserOrderListActivity.class, new Intent().putExtra("position", 0)).setup().get();
        Host.idleUntil(() -> false, 1500);
        // Order tab 0 shows no unpaid entry, so the refused Pospal order was cancelled rather than
        // left open.
        assertNull(find(list.getWindow().getDecorView(), "未支付"));
    }

    @Test
    public void anOrderConfirmedWhileAnotherShipsLeavesBothCompleted() throws Exception {
        // The buyWater order leaves 2.00 of the 4.00 points. The same bottle is checked out again
        // and paid from them as a second order.
        OrderSuerActivity confirm = checkout(buyWater(1, "4.00"), 0);
        ((RadioGroup) confirm.findViewById(R.id.payRadioGroup)).check(R.id.balanceChechbox);
        confirm.findViewById(R.id.payButton).performClick();
        assertTrue(Host.idleUntil(confirm::isFinishing, 10000));
        ListView lv = waitConfirmList();
        // Both orders are waiting for confirmation, A first and B second.
        assertEquals(2, lv.getAdapter().getCount());
        OrderModel a = (OrderModel) lv.getAdapter().getItem(0), b = (OrderModel) lv.getAdapter().getItem(1);
        // B's action view is taken before A's tap can change the list's rows.
        View confirmB = lv.getChildAt(1).findViewById(R.id.actionTv);
        lv.getChildAt(0).findViewById(R.id.actionTv).performClick();
        // Polls the store for A's stored status "03" for at most 250 × 20 ms = 5 s. It runs on the
        // test thread because the server answers from elsewhere.
        for (int i = 0; i < 250 && !"03".equals(stored("orders", "id", a.id, "orderStatus")); i++) {
            Thread.sleep(20);
        }
        // The stand-in answers nothing more until B is confirmed: A's ship request waits meanwhile.
        synchronized (field(Host.server, "store")) {
            // While this thread holds the store lock, A's confirmation toast must already have
            // appeared. Then B is confirmed.
            assertTrue(Host.idleUntil(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
            confirmB.performClick();
        }
        // Once the lock is released, both Pospal records must reach "completed".
        assertTrue(Host.idleUntil(() -> "completed".equals(pospalState(a.ybOrderSn)) && "completed".equals(pospalState(b.ybOrderSn)), 5000));
    }

    // ---------------------------------------------------------------- helpers

    /** A new account with an address and these points (a wallet top-up paid by Alipay) buys n bottles of water with its points. */
    private static BusinessDetailsPospalActivity buyWater(int n, String points) throws Exception {
        // The order of steps matters: an account, then an address, then points, then checkout.
        BusinessDetailsPospalActivity shop = openShop();
        signIn();
        addAddress();
        topUp(points);
        OrderSuerActivity confirm = checkout(shop, n);
        ((RadioGroup) confirm.findViewById(R.id.payRadioGroup)).check(R.id.balanceChechbox);
        // Points are chosen as the payment, and the confirm page closes once the order is paid.
        confirm.findViewById(R.id.payButton).performClick();
        assertTrue(Host.idleUntil(confirm::isFinishing, 10000));
        return shop;
    }

    private static OrderSuerActivity checkout(BusinessDetailsPospalActivity shop, int water) throws Exception {
        // Adds `water` bottles to the quantity already in the shop. A value of 0 adds none and
        // reuses the current one.
        click(shop.findViewById(R.id.lv_goods), "矿泉水", R.id.plusButton, water);
        CartPospalActivity cart = openCart(shop);
        // Every good is checked so that checkout is not refused for an empty selection.
        cart.findViewById(R.id.allCheckBox).performClick();
        Host.idleUntil(() -> false, 100);
        drain();
        cart.findViewById(R.id.addShoppingCartButton).performClick();
        OrderSuerActivity confirm = (OrderSuerActivity) Host.startNext(3000);
        // The confirm page loads with a dialog showing. The test waits for that latest dialog to
        // close before using the page.
        assertTrue(Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        return confirm;
    }

    private static void addAddress() {
        // address_type 2 opens the address form; saving it closes the activity.
        UserModifyAddressActivity a = Robolectric.buildActivity(UserModifyAddressActivity.class, new Intent().putExtra("address_type", 2)).setup().get();
        Host.type(a, R.id.nameEditText, "李四");
        Host.type(a, R.id.phoneEditText, "13900000000");
        Host.type(a, R.id.areaEditText, "杭州市西湖区");
        Host.type(a, R.id.addressEditText, "文三路1号");
        a.findViewById(R.id.saveButton).performClick();
        assertTrue(Host.idleUntil(a::isFinishing, 5000));
    }

    /** The wallet's top-up (purpose 6) paid by Alipay: Alipay's answer (PayTask's lock held) waits until the payment service reports it paid. */
    private static void topUp(String amount) throws Exception {
        // mPayType 6 opens UserRechargeActivity for a wallet top-up, as the doc comment above
        // states.
        UserRechargeActivity pay = Robolectric.buildActivity(UserRechargeActivity.class, new Intent().putExtra("mPayType", 6)).setup().get();
        Host.type(pay, R.id.amountEditText, amount);
        // Holding PayTask.class while clicking keeps the scripted Alipay answer from coming before
        // the server has the payment marked as paid.
        synchronized (PayTask.class) {
            pay.findViewById(R.id.okButton).performClick();
            // The otherOrderModel field is set once the app has created its payment order; its oid
            // is what markPaid needs.
            assertTrue(Host.idleUntil(() -> field(pay, "otherOrderModel") != null, 5000));
            assertTrue(Host.server.markPaid(((OtherOrderModel) field(pay, "otherOrderModel")).getOid()));
            // resultStatus 9000 is the result the app is handed once the lock is released.
            PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        }
        assertTrue(Host.idleUntil(pay::isFinishing, 5000));
        // A new account starts with no points, so after the top-up its points equal the amount.
        assertEquals(Double.parseDouble(amount), Double.parseDouble(ApplicationConfig.getOtherAccountModel().getuPoint()), 0.001);
    }

    private static ListView waitConfirmList() {
        return orderList(1, UserOrderWaitConfirmFragment.class);
    }

    /** A tab of the order list, as 我的 opens it, once it lists an order. */
    private static ListView orderList(int position, Class<? extends Fragment> tab) {
        // The position extra picks the tab the order list opens on.
        UserOrderListActivity list = Robolectric.buildActivity(UserOrderListActivity.class, new Intent().putExtra("position", position)).setup().get();
        Host.idleUntil(() -> false, 100);
        ListView lv = null;
        // Looks for the fragment of the requested class among those attached and takes its order
        // list.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                lv = f.getView().findViewById(R.id.lv_orders);
            }
        }
        // An effectively final copy, needed by the lambda below.
        ListView orders = lv;
        assertTrue(Host.idleUntil(() -> orders.getAdapter().getCount() > 0, 5000));
        Host.idleUntil(() -> false, 100);
        return orders;
    }

    private static String pospalState(String orderNo) {
        // Reads the state of the server's Pospal record with this order number.
        return stored("pospalOrders", "orderNo", orderNo, "state");
    }

    /** A field of the stand-in's own record in one of its lists (read only). */
    @SuppressWarnings("unchecked")
    private static String stored(String list, String key, String value, String name) {
        Object store = field(Host.server, "store");
        // The store is read under its own lock, the lock the concurrent test holds to hold back
        // the server.
        synchronized (store) {
            for (Map<String, Object> o : (List<Map<String, Object>>) field(store, list)) {
                if (value.equals(o.get(key))) {
                    // Returns the first record whose key matches. A missing field gives the string
                    // "null", and no match at all gives null.
                    return String.valueOf(o.get(name));
                }
            }
        }
        return null;
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the runtime class's own fields, not those of
            // superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test instead of being thrown as a checked exception.
            throw new AssertionError(e);
        }
    }

    /** The home list scrolled to 鲜果便利店 and its row tapped: the shop page with its goods loaded. */
    private static BusinessDetailsPospalActivity openShop() throws Exception {
        // Host.server() is called before anything loads.
        Host.server();
        drain();
        Application app = RuntimeEnvironment.getApplication();
        // Starts from the app's launcher activity, as a tap on its icon would, whatever class that
        // is.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // The launcher activity starts the main screen, which is taken from the start queue.
        Activity main = Host.startNext(10000);
        ListView lv = main.findViewById(R.id.lv_business);
        // Waits until the shop is among the adapter's items, since pos gives -1 until then.
        assertTrue(Host.idleUntil(() -> pos(lv) >= 0, 10000));
        // Scrolls the shop into view so its row is laid out and find can reach it.
        lv.setSelection(pos(lv));
        assertTrue(Host.idleUntil(() -> find(lv, SHOP) != null, 3000));
        View v = find(lv, SHOP);
        // Climbs from the name text to the row container, the view that takes the click.
        while (v.getId() != R.id.rl_item) {
            v = (View) v.getParent();
        }
        v.performClick();
        BusinessDetailsPospalActivity shop = (BusinessDetailsPospalActivity) Host.startNext(5000);
        ListView goods = shop.findViewById(R.id.lv_goods);
        // The page counts as loaded when it has at least seven goods and shows 抽纸.
        assertTrue(Host.idleUntil(() -> goods.getAdapter().getCount() >= 7 && find(goods, "抽纸") != null, 10000));
        return shop;
    }

    private static void signIn() {
        // The old account is cleared first, so the wait below only succeeds on the new sign-in.
        ApplicationConfig.setOtherAccountModel(null);
        // A new phone number per call gives each test its own account, with no points and no
        // orders.
        Host.signIn(Host.newPhone(), "pw1234");
        assertTrue(Host.idleUntil(() -> ApplicationConfig.getOtherAccountModel() != null, 10000));
    }

    private static CartPospalActivity openCart(BusinessDetailsPospalActivity shop) throws Exception {
        drain();
        shop.findViewById(R.id.rl_cart).performClick();
        CartPospalActivity cart = (CartPospalActivity) Host.startNext(3000);
        // A short pause lets the cart bind its rows before callers look for them.
        Host.idleUntil(() -> false, 200);
        return cart;
    }

    private static int pos(ListView lv) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Only business rows match; the adapter may hold items of other types.
            if (lv.getAdapter().getItem(i) instanceof BusinessModel && SHOP.equals(((BusinessModel) lv.getAdapter().getItem(i)).name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A depth-first search that returns the first TextView whose whole text equals the given one.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The list row that shows this good. */
    private static View row(View list, String name) {
        View v = find(list, name);
        // Climbs from the text to the first ancestor that holds a plus button, that good's row.
        while (v.findViewById(R.id.plusButton) == null) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void click(View list, String name, int id, int times) {
        for (int i = 0; i < times; i++) {
            // The row is looked up again on every tap, because a tap may rebind the row views.
            row(list, name).findViewById(id).performClick();
            Host.idleUntil(() -> false, 50);
        }
    }

    private static String num(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<PospalResponseGoodsModel> goods(String json) {
        // An anonymous TypeToken subclass keeps the list's element type, so Gson builds goods
        // models and not maps.
        return new Gson().fromJson(json, new TypeToken<List<PospalResponseGoodsModel>>() {
        }.getType());
    }

    private static void drain() {
        // Discards every queued start until the queue reports none.
        while (shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }
}
