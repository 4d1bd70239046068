/*
 * Robolectric tests that walk a signed-in or anonymous user through the merchant flows: the
 * merchant page from the home list, favourites, QR scanning, paying a merchant, the product page
 * and the multi-merchant cart, with the refusals of each. The helpers chain like screens. home
 * builds OtherMainActivity and waits for location and list; merchant, product, favourites and
 * cashier each tap and take the started activity from Host.startNext. scan builds the requested
 * OtherScanActivity, feeds the shadow camera a preview frame drawn from a generated QR code, and
 * returns the scanner's result to the screen that asked. Steps wait on toasts and screen texts
 * rather than fixed delays. find skips hidden views, so only what a user could see is matched.
 */
package com.almelix.gkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.almelix.gkp.activity.BusinessDetailPayActivity;
import com.almelix.gkp.activity.BusinessDetailsActivity;
import com.almelix.gkp.activity.CartActivity;
import com.almelix.gkp.activity.LoginActivity;
import com.almelix.gkp.activity.OrderSuerActivity;
import com.almelix.gkp.activity.OtherMainActivity;
import com.almelix.gkp.utils.Utils;
import com.almelix.gkp.activity.OtherScanActivity;
import com.almelix.gkp.activity.ProductDetailActivity;
import com.almelix.gkp.activity.UserFavActivity;
import com.almelix.gkp.activity.UserRechargeActivity;
import com.almelix.gkp.activity.WebViewActivity;
import com.almelix.gkp.model.BusinessModel;
import com.almelix.gkp.model.ProductModel;
import com.almelix.gkp.qrcode.core.QRCodeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valnovan.library.ui.pulltorefresh.extras.PullToRefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {

    /**
     * Merchant and red packet codes are built on this link with a businessId or code query.
     */
    private static final String SCAN_URL = "http://www.gkp-service.example/GkpService/server/user/scanCode/scan";

    /** Job 1: the home list opens the merchant page: details, distance, products, call, map, favourite. */
    @Test
    public void merchantPageFromHomeList() throws Exception {
        Host.signIn(Host.newPhone(), "pw1234");
        Activity page = merchant(home(), "知味小笼");
        // The screen's texts are the failure message, so a missing value shows what was there
        // instead.
        assertTrue(Host.texts(page).toString(), Host.texts(page).containsAll(List.of("知味小笼", "美食", "杭州市西湖区曙光路12号", "358米")));
        tap(page, R.id.phoneButton);
        Intent call = shadowOf(page).getNextStartedActivity();
        // The call button only opens the dialler on the number (ACTION_DIAL); it never calls.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0571-87010001", call.getDataString());
        tap(page, R.id.addressTextView);
        assertEquals("geo:30.2611,120.1335?q=杭州市西湖区曙光路12号", shadowOf(page).getNextStartedActivity().getDataString());
        tap(page, R.id.favButton);
        // The favourite button toggles: add, remove, then add again so the favourites screen lists
        // the merchant.
        assertTrue(Host.idleUntil(() -> "收藏成功".equals(toast()), 10000));
        tap(page, R.id.favButton);
        assertTrue(Host.idleUntil(() -> "取消收藏".equals(toast()), 10000));
        tap(page, R.id.favButton);
        Host.idleUntil(() -> "收藏成功".equals(toast()), 10000);
        products(page);
        // After scrolling, the product grid shows names and yuan-prefixed prices with two
        // decimals.
        assertTrue(Host.texts(page).toString(), Host.texts(page).containsAll(List.of("鲜肉小笼包", "¥18.00", "¥22.00", "蟹粉小笼包", "¥32.00")));
        Activity favs = favourites();
        assertTrue(Host.texts(favs).contains("知味小笼"));
    }

    /** Job 1's refusals: no merchant given, and favourite or pay without an account. */
    @Test
    public void merchantPageRefusals() throws Exception {
        Host.server();
        // Without a business_data extra the page shows the parameter toast and finishes at once.
        Activity none = Robolectric.buildActivity(BusinessDetailsActivity.class).setup().get();
        assertEquals("参数传入错误", toast());
        assertTrue(none.isFinishing());
        ApplicationConfig.setOtherAccountModel(null);
        BusinessModel b = new BusinessModel();
        b.id = "b02";
        // Only the id is passed; the name shown must come from the server's answer for b02.
        Activity page = Robolectric.buildActivity(BusinessDetailsActivity.class, new Intent().putExtra("business_data", b)).setup().get();
        Host.idleUntil(() -> Host.texts(page).contains("湖畔面馆"), 10000);
        // Both favourite and pay require an account, and each sends the user to LoginActivity.
        tap(page, R.id.favButton);
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        tap(page, R.id.txv_pay);
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录", toast());
    }

    /** Job 2: My favourites from the personal centre: list, paging, edit mode, delete, open the merchant. */
    @Test
    public void myFavourites() throws Exception {
        Host.signIn(Host.newPhone(), "pw1234");
        Activity home = home();
        // Favourites two merchants from the same home screen.
        for (String name : new String[]{"知味小笼", "快修手机店"}) {
            Activity page = merchant(home, name);
            tap(page, R.id.favButton);
            assertTrue(Host.idleUntil(() -> "收藏成功".equals(toast()), 10000));
        }
        Activity favs = favourites();
        assertTrue(Host.texts(favs).containsAll(List.of("知味小笼", "快修手机店", "0571-87010012")));
        // Pulling up (-1) asks for the next page, and the two favourites fill less than a page.
        pull(favs.findViewById(R.id.pullListView), -1);
        assertTrue(Host.idleUntil(() -> "没有更多数据".equals(toast()), 10000));
        TextView edit = favs.findViewById(R.id.RIGHT);
        // Delete buttons stay hidden until edit mode is on.
        assertEquals(View.GONE, row(favs, "快修手机店").findViewById(R.id.delButton).getVisibility());
        tap(favs, R.id.RIGHT);
        assertEquals("完成", edit.getText().toString());
        // Deletes one favourite in edit mode, and its row must disappear.
        row(favs, "快修手机店").findViewById(R.id.delButton).performClick();
        assertTrue(Host.idleUntil(() -> "删除成功".equals(toast()), 10000));
        Host.idleUntil(() -> !Host.texts(favs).contains("快修手机店"), 2000);
        assertFalse(Host.texts(favs).contains("快修手机店"));
        tap(favs, R.id.RIGHT);
        assertEquals("编辑", edit.getText().toString());
        click(favs, "知味小笼");
        Activity page = Host.startNext(3000);
        assertTrue(page instanceof BusinessDetailsActivity);
        assertTrue(Host.texts(page).toString(), Host.idleUntil(() -> Host.texts(page).contains("358米"), 10000));
        // The page opened from favourites knows the merchant is a favourite, so the tap removes
        // it.
        tap(page, R.id.favButton);
        assertTrue(Host.idleUntil(() -> "取消收藏".equals(toast()), 10000));
    }

    /** Job 3: scanning from the home tab (merchant code, gift code) and the merchant page (red packet). */
    @Test
    public void scanning() throws Exception {
        Host.signIn(Host.newPhone(), "pw1234");
        Activity home = home();
        // Camera access is denied first so that the scan tap must ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        tap(home, R.id.txv_scancode);
        // answerPermission grants the request and returns the permission asked for, which must be
        // the camera.
        assertEquals(Manifest.permission.CAMERA, Host.answerPermission(home, true));
        // A bare GKPId code opens the payment page of merchant b02.
        payScanned(home, "GKPId=b02");
        // A merchant code whose link has businessId as its first query parameter.
        tap(home, R.id.txv_scancode);
        payScanned(home, SCAN_URL + "?businessId=b02");
        tap(home, R.id.txv_scancode);
        // A gift code, scanned in gift mode, opens a web page for the gift it names.
        scan(home, R.id.rb_gift, "http://gkp.example/GkpService/server/user/scanCode/scan?code=GF8801");
        Intent web = next(10000);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("webview_url"), web.getStringExtra("webview_url").contains("/GkpService/h5/gift/index?giftId=g01"));
        Activity page = merchant(home, "知味小笼");
        tap(page, R.id.imgbtn_scan);
        payScanned(page, SCAN_URL + "?businessId=b02");
        tap(page, R.id.imgbtn_scan);
        scan(page, R.id.rb_red, SCAN_URL + "?code=RP6601");
        // The red packet adds 0.88 to a new account's zero points and shows the amount in a
        // dialog.
        assertTrue(Host.idleUntil(() -> "0.88".equals(ApplicationConfig.getOtherAccountModel().getuPoint()), 10000));
        Dialog lucky = ShadowDialog.getLatestDialog();
        assertTrue(lucky.isShowing());
        assertEquals("0.88", ((TextView) lucky.findViewById(R.id.luckyMoneyAmount)).getText().toString());
    }

    /** Job 3's refusals: codes of no kind the app knows, foreign URLs, unknown and spent red packets. */
    @Test
    public void scanRefusals() throws Exception {
        Host.signIn(Host.newPhone(), "pw1234");
        Activity page = merchant(home(), "知味小笼");
        // Each case is the radio button of the code kind, the scanned text, and the toast
        // expected, or null where the packet is claimed.
        String[][] cases = {
                {"" + R.id.rb_pay, "hello", "商家不存在"},
                {"" + R.id.rb_red, "http://evil.example/GkpService/server/user/scanCode/scan?code=RP6601", "二维码无效"},
                {"" + R.id.rb_gift, "http://evil.example/x?code=GF8801", "二维码无效"},
                {"" + R.id.rb_red, "?code=XX0000", "二维码无效"},
                {"" + R.id.rb_red, "?code=RP6601", null},
                {"" + R.id.rb_red, "?code=RP6601", "您已领取过该红包"}};
        for (String[] c : cases) {
            // Clears old toasts so that one left by an earlier case cannot satisfy this wait.
            ShadowToast.reset();
            tap(page, R.id.imgbtn_scan);
            scan(page, Integer.parseInt(c[0]), c[1]);
            if (c[2] != null) {
                assertTrue(c[1], Host.idleUntil(() -> c[2].equals(toast()), 10000));
                // A refused code must open no screen.
                assertEquals(null, shadowOf(page).getNextStartedActivity());
            } else {
                Host.idleUntil(() -> "0.88".equals(ApplicationConfig.getOtherAccountModel().getuPoint()), 10000);
            }
        }
        // The packet is counted once, despite the repeated scan.
        assertEquals("0.88", ApplicationConfig.getOtherAccountModel().getuPoint());
    }

    /** Job 4: paying a merchant with the wallet's points (from a red packet) when they cover it. */
    @Test
    public void payingMerchantWithPoints() throws Exception {
        Host.signIn(Host.newPhone(), "pw1234");
        Activity page = merchant(home(), "知味小笼");
        tap(page, R.id.imgbtn_scan);
        scan(page, R.id.rb_red, "?code=RP6601");
        assertTrue(Host.idleUntil(() -> "0.88".equals(ApplicationConfig.getOtherAccountModel().getuPoint()), 10000));
        // Pays 0.5 out of the 0.88 points.
        Activity cashier = cashier(page, "0.5");
        // The amount entered on the merchant pay page carries over to the cashier.
        assertEquals("0.5", ((TextView) cashier.findViewById(R.id.amountEditText)).getText().toString());
        ((CompoundButton) cashier.findViewById(R.id.balanceChechbox)).setChecked(true);
        tap(cashier, R.id.okButton);
        assertTrue(Host.idleUntil(cashier::isFinishing, 8000));
        assertEquals("购买成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(cashier).getResultCode());
        // 0.88 − 0.5 leaves 0.38 points.
        assertEquals("0.38", ApplicationConfig.getOtherAccountModel().getuPoint());
    }

    /** Job 4's refusals: bad amounts, points that don't cover it, Alipay answering unpaid. */
    @Test
    public void payingMerchantRefusals() throws Exception {
        Host.signIn(Host.newPhone(), "pw1234");
        Activity page = merchant(home(), "知味小笼");
        tap(page, R.id.txv_pay);
        Activity pay = Host.startNext(3000);
        // Empty, zero and non-numeric amounts are each refused with their own toast on the pay
        // page.
        for (String[] c : new String[][]{{"", "金额不能为空"}, {"0", "请输入正确的金额"}, {"abc", "请输入正确的金额"}}) {
            Host.type(pay, R.id.edt_money, c[0]);
            tap(pay, R.id.txv_pay);
            assertEquals(c[1], toast());
        }
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
        Host.type(pay, R.id.edt_money, "5");
        tap(pay, R.id.txv_pay);
        Activity cashier = Host.startNext(3000);
        ((CompoundButton) cashier.findViewById(R.id.balanceChechbox)).setChecked(true);
        tap(cashier, R.id.okButton);
        assertEquals("余额不足", toast());
        ((CompoundButton) cashier.findViewById(R.id.alipayChechbox)).setChecked(true);
        tap(cashier, R.id.okButton);
        // The Alipay answer here is not a paid one, so the failure toast shows and the cashier
        // stays open.
        assertTrue(Host.idleUntil(() -> "支付失败".equals(toast()), 8000));
        assertFalse(cashier.isFinishing());
    }

    /** Job 5: the product grid opens the product: name, prices, quantity, add to cart, the badge, the cart. */
    @Test
    public void productDetail() throws Exception {
        Host.signIn(Host.newPhone(), "pw1234");
        Activity product = product(merchant(home(), "知味小笼"), "鲜肉小笼包");
        TextView badge = product.findViewById(R.id.shoppingMsgTv);
        // A new account's cart badge shows 0.
        assertTrue(Host.idleUntil(() -> "0".equals(badge.getText().toString()), 10000));
        assertTrue(Host.texts(product).toString(), Host.texts(product).containsAll(List.of("鲜肉小笼包", "¥18.00", "¥22.00", "一笼八只", "0")));
        TextView num = product.findViewById(R.id.numTv), total = product.findViewById(R.id.totalPriceTv);
        // Minus at quantity 1 keeps it at 1.
        tap(product, R.id.minusButton);
        assertEquals("1", num.getText().toString());
        tap(product, R.id.plusImageButton);
        tap(product, R.id.plusImageButton);
        assertEquals("3", num.getText().toString());
        // 3 × 18.00 = 54.00. After one minus, 2 × 18.00 = 36.00.
        assertEquals("54.00", total.getText().toString());
        tap(product, R.id.minusButton);
        assertEquals("36.00", total.getText().toString());
        tap(product, R.id.addShoppingCartButton);
        // The badge counts distinct products, so adding the same one again keeps it at 1.
        assertTrue(Host.idleUntil(() -> "1".equals(badge.getText().toString()), 10000));
        tap(product, R.id.addShoppingCartButton);
        Host.idleUntil(() -> false, 500);
        assertEquals("1", badge.getText().toString());
        tap(product, R.id.shoppingLayout);
        Activity cart = Host.startNext(3000);
        assertTrue(cart instanceof CartActivity);
        // The two adds of 2 merge into one cart line of 4.
        assertTrue(Host.idleUntil(() -> Host.texts(cart).contains("4"), 10000));
    }

    /** Job 5's refusals: no product, a product the shop doesn't have, adding to the cart without an account. */
    @Test
    public void productRefusals() throws Exception {
        Host.server();
        Activity none = Robolectric.buildActivity(ProductDetailActivity.class).setup().get();
        assertEquals("参数传入错误", toast());
        assertTrue(none.isFinishing());
        ApplicationConfig.setOtherAccountModel(null);
        ProductModel p = new ProductModel();
        p.id = "p99";
        Activity gone = Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("product_detail_data", p)).setup().get();
        // An unknown product id brings the server's product-not-found toast.
        assertTrue(Host.idleUntil(() -> "商品不存在".equals(toast()), 10000));
        tap(gone, R.id.addShoppingCartButton);
        assertEquals(LoginActivity.class.getName(), shadowOf(gone).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 6: the cart: grouped by merchant, ticks, plus and minus, total, checkout, clear. */
    @Test
    public void cart() throws Exception {
        Host.signIn(Host.newPhone(), "pw1234");
        Activity home = home();
        Activity page = merchant(home, "知味小笼");
        // 2 of the first product, then 1 of each other; the badge follows distinct products: 1, 2,
        // 3.
        addToCart(product(page, "鲜肉小笼包"), 2, "1");
        addToCart(product(page, "蟹粉小笼包"), 1, "2");
        Activity product = product(merchant(home, "快修手机店"), "手机贴膜");
        addToCart(product, 1, "3");
        TextView badge = home().findViewById(R.id.shoppingMsgTv);
        assertTrue(Host.idleUntil(() -> badge.isShown() && "3".equals(badge.getText().toString()), 10000));
        tap(product, R.id.shoppingLayout);
        Activity cart = Host.startNext(3000);
        assertTrue(Host.idleUntil(() -> Host.texts(cart).containsAll(List.of("知味小笼", "快修手机店", "鲜肉小笼包", "蟹粉小笼包", "手机贴膜")), 10000));
        TextView total = cart.findViewById(R.id.totalPriceTv);
        CompoundButton all = cart.findViewById(R.id.allCheckBox);
        // Everything starts ticked: 2 × 18.00 + 32.00 + 15.00 (the film, by difference) = 83.00.
        assertEquals("¥83.00", total.getText().toString());
        assertTrue(all.isChecked());
        all.performClick();
        assertTotal(total, "¥0.00");
        tap(cart, R.id.addShoppingCartButton);
        assertEquals("请选择商品", toast());
        assertEquals(null, shadowOf(cart).getNextStartedActivity());
        all.performClick();
        assertTotal(total, "¥83.00");
        row(cart, "快修手机店").findViewById(R.id.businessCheckBox).performClick();
        // Unticking the second merchant drops its 15.00 and clears the all-checkbox.
        assertTotal(total, "¥68.00");
        assertFalse(all.isChecked());
        row(cart, "手机贴膜").findViewById(R.id.chilendCheckBox).performClick();
        // Ticking its only product again re-ticks the merchant and the all-checkbox.
        assertTotal(total, "¥83.00");
        assertTrue(all.isChecked());
        row(cart, "鲜肉小笼包").findViewById(R.id.chilendCheckBox).performClick();
        // Unticking the first product removes 2 × 18.00: 83 − 36 = 47.
        assertTotal(total, "¥47.00");
        row(cart, "蟹粉小笼包").findViewById(R.id.plusButton).performClick();
        // One more 蟹粉小笼包 adds 32.00: 47 + 32 = 79.
        assertTotal(total, "¥79.00");
        row(cart, "手机贴膜").findViewById(R.id.minusButton).performClick();
        // The film's minus at 1 stays at 1. The unticked product drops to 1 without changing the
        // total.
        row(cart, "鲜肉小笼包").findViewById(R.id.minusButton).performClick();
        assertTrue(Host.idleUntil(() -> ((TextView) row(cart, "鲜肉小笼包").findViewById(R.id.numTv)).getText().toString().equals("1"), 10000));
        assertEquals("¥79.00", total.getText().toString());
        assertEquals("1", ((TextView) row(cart, "手机贴膜").findViewById(R.id.numTv)).getText().toString());
        tap(cart, R.id.addShoppingCartButton);
        Intent order = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderSuerActivity.class.getName(), order.getComponent().getClassName());
        // The order page gets the two ticked lines as a comma-joined list and their 79.00 total.
        assertEquals(2, order.getStringExtra("order_suer_data").split(",").length);
        assertEquals(79f, order.getFloatExtra("total_price_data", 0), 0.001);
        // The edit menu item asks before clearing the whole cart.
        shadowOf(cart).clickMenuItem(R.id.editButton);
        Host.idleUntil(() -> false, 100);
        assertEquals("确定要清空购物车?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> !Host.texts(cart).contains("知味小笼"), 10000));
        // The cleared cart shows one decimal place, unlike the "¥0.00" shown after unticking
        // everything.
        assertEquals("¥0.0", total.getText().toString());
    }

    // ---------------------------------------------------------------- the user's steps

    /** Taps the view; its click reaches the screen through the main looper. */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        Host.idleUntil(() -> false, 100);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Activity home() {
        // Camera access is granted up front so scanning from home needs no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity home = Robolectric.buildActivity(OtherMainActivity.class).setup().get();
        // Answers the permission request the home screen makes on start.
        Host.answerPermission(home, false);
        shadowOf(home).getNextStartedActivity(); // the permission request
        // Waits until a location is saved locally, since distances need it.
        assertTrue(Host.idleUntil(() -> !Utils.getLocalSave(home, "gkp_save_file", "latlng").isEmpty(), 10000));
        assertTrue(Host.idleUntil(() -> Host.texts(home).containsAll(List.of("知味小笼", "358米")), 10000));
        return home;
    }

    private static Activity merchant(Activity from, String name) throws Exception {
        click(from, name);
        Activity page = Host.startNext(3000);
        assertTrue(page instanceof BusinessDetailsActivity);
        // The page counts as loaded once its distance text is filled.
        assertTrue(Host.idleUntil(() -> ((TextView) page.findViewById(R.id.distance)).length() > 0, 10000));
        return page;
    }

    /** Scrolls the merchant page down to its products grid. */
    private static void products(Activity page) {
        ((PullToRefreshRecyclerView) page.findViewById(R.id.pullToRefreshRecyclerView)).getRefreshableView().scrollToPosition(1);
        // Waits for a text starting with ¥, a sign that the products grid has bound.
        Host.idleUntil(() -> Host.texts(page).stream().anyMatch(t -> t.startsWith("¥")), 3000);
    }

    private static Activity product(Activity page, String name) throws Exception {
        products(page);
        click(page, name);
        Activity product = Host.startNext(3000);
        assertTrue(product instanceof ProductDetailActivity);
        assertTrue(Host.idleUntil(() -> Host.texts(product).contains(name), 10000));
        return product;
    }

    private static void addToCart(Activity product, int n, String badge) {
        TextView count = product.findViewById(R.id.shoppingMsgTv);
        assertTrue(Host.idleUntil(() -> count.length() > 0, 10000));
        // The product page starts at quantity 1, so n − 1 plus taps give n.
        for (int k = 1; k < n; k++) {
            tap(product, R.id.plusImageButton);
        }
        tap(product, R.id.addShoppingCartButton);
        assertTrue(count.getText().toString(), Host.idleUntil(() -> badge.equals(count.getText().toString()), 10000));
    }

    private static Activity favourites() throws Exception {
        // A new home screen opens the personal tab, where the favourites entry lives.
        Activity home = Robolectric.buildActivity(OtherMainActivity.class).setup().get();
        tap(home, R.id.rb_mine);
        Host.idleUntil(() -> home.findViewById(R.id.favLayout) != null && home.findViewById(R.id.favLayout).isShown(), 3000);
        tap(home, R.id.favLayout);
        Activity favs = Host.startNext(3000);
        assertTrue(favs instanceof UserFavActivity);
        Host.idleUntil(() -> Host.texts(favs).contains("知味小笼"), 10000);
        return favs;
    }

    private static Activity cashier(Activity page, String amount) throws Exception {
        // Paying is two screens: an amount on the merchant pay page, then UserRechargeActivity as
        // the cashier.
        tap(page, R.id.txv_pay);
        Activity pay = Host.startNext(3000);
        assertTrue(pay instanceof BusinessDetailPayActivity);
        Host.type(pay, R.id.edt_money, amount);
        tap(pay, R.id.txv_pay);
        Activity cashier = Host.startNext(3000);
        assertTrue(cashier instanceof UserRechargeActivity);
        return cashier;
    }

    /** The scanner: the user picks the kind of code and holds it to the camera; the result goes back to the screen. */
    private static void scan(Activity from, int kind, String code) throws Exception {
        Intent request = next(3000);
        assertEquals(OtherScanActivity.class.getName(), request.getComponent().getClassName());
        // Registers a camera so that QRCodeView can open one under Robolectric.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        OtherScanActivity scanner = Robolectric.buildActivity(OtherScanActivity.class, request).setup().get();
        ((CompoundButton) scanner.findViewById(kind)).setChecked(true);
        QRCodeView view = scanner.findViewById(R.id.zxingview);
        // Creating the surface opens the camera and starts its preview.
        view.surfaceCreated(((SurfaceView) view.getChildAt(0)).getHolder());
        Camera camera = ReflectionHelpers.getField(view, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR image is drawn at the preview size so that each pixel maps to one frame byte.
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
        // A YUV 4:2:0 frame is width × height luminance bytes followed by half as many chroma
        // bytes. For example, 640 × 480 gives 460800 bytes, of which the first 307200 are filled.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            // Dark modules become 0 and light ones 255, row by row.
            frame[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(Host.idleUntil(scanner::isFinishing, 10000));
        // The scanner's result goes back with the original request, as the scanning screen would
        // receive it.
        shadowOf(from).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Scans a merchant code: the screen opens the payment page of 湖畔面馆. */
    private static void payScanned(Activity from, String code) throws Exception {
        scan(from, R.id.rb_pay, code);
        Activity pay = Host.startNext(3000);
        assertTrue(pay instanceof BusinessDetailPayActivity);
        // Both merchant code forms name b02, whose payment page shows 湖畔面馆.
        assertTrue(Host.idleUntil(() -> Host.texts(pay).contains("湖畔面馆"), 10000));
    }

    private static Intent next(long ms) {
        Intent next = Host.nextStarted(ms);
        assertNotNull(next);
        return next;
    }

    private static void assertTotal(TextView total, String text) {
        // Waits up to 10 s, then asserts, so a failure shows the text that was there.
        Host.idleUntil(() -> text.equals(total.getText().toString()), 10000);
        assertEquals(text, total.getText().toString());
    }

    private static View find(View v, String text) {
        // Hidden subtrees are skipped, so off-screen or gone views never match.
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The list row that shows this text. */
    private static View row(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        // Climbs to the direct child of the list, which is the whole row.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the text: its clickable container, or its list row. */
    private static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        // Stops at the first clickable ancestor, or at the row if none comes first.
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.isClickable()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            // Clicks a list row the way the list would, with its position and item id.
            int p = list.getPositionForView(v);
            list.performItemClick(v, p, list.getItemIdAtPosition(p));
        }
        Host.idleUntil(() -> false, 100);
    }

    /** A finger dragging the list down (1) or up (-1) far enough to refresh or load more. */
    private static void pull(View list, int dir) {
        long t = SystemClock.uptimeMillis();
        // Starts at half the list's height and moves 400 px: down for 1, up for -1.
        float y = list.getHeight() / 2f, dy = dir * 400f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int k = 1; k <= 4; k++) {
            // Four moves of a quarter each. For a height of 800 and dir -1, y goes 400, 300, 200,
            // 100, 0.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 10, y + dy * k / 4, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }
}
