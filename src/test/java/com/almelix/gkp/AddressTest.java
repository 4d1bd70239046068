/*
 * Robolectric tests that drive the delivery-address screens end to end against the local HTTP
 * server reached through Host. A freshly signed-in user opens the address list from the personal
 * tab. The user then adds, edits, deletes, refreshes and picks addresses. Each test starts with
 * openList, whose empty-list toast shows the list has loaded before anything is added. The helpers
 * find rows by the consignee shown in each item and answer confirmation dialogs by their message.
 * They also read or write the server directly through get, so a test can check that the screen and
 * the stored data agree.
 */
package com.almelix.gkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.gkp.activity.OrderSuerActivity;
import com.almelix.gkp.activity.OtherMainActivity;
import com.almelix.gkp.activity.UserAddressActivity;
import com.almelix.gkp.activity.UserModifyAddressActivity;
import com.almelix.gkp.activity.WebViewActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /** Signs a fresh user in and opens 我的 → 收货地址 (the list is empty). */
    private static UserAddressActivity openList() throws Exception {
        // Every test uses a new phone number, so the account and its address list start empty.
        Host.signIn(Host.newPhone(), "pw1234");
        // setup() takes the home screen through creation and resume before the personal tab is
        // selected. The address entry only appears once that tab's content is shown, hence the
        // wait.
        OtherMainActivity main = Robolectric.buildActivity(OtherMainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        Host.idleUntil(() -> main.findViewById(R.id.addressLayout) != null, 10000);
        main.findViewById(R.id.addressLayout).performClick();
        // Host.startNext turns the intent the click fired into a running activity; the cast fails
        // if the entry opened any other screen.
        UserAddressActivity list = (UserAddressActivity) Host.startNext(10000);
        // Waiting for the empty-list toast means the list's first load has answered before
        // anything is added.
        assertTrue(Host.idleUntil(() -> "请添加收货地址".equals(toast()), 10000));
        return list;
    }

    /** 新增 from the list's menu, the fields typed, 添加; returns once the list shows the row. */
    private static void add(UserAddressActivity list, String name, String area, String street) throws Exception {
        // The phone number passed to fill is fixed, so every address added here shares it. The
        // edit and order tests expect exactly that number back.
        shadowOf(list).clickMenuItem(R.id.addAddressButton);
        Activity m = Host.startNext(10000);
        fill(m, name, "13900000001", area, street);
        m.findViewById(R.id.saveButton).performClick();
        // Saving counts as done only when the form screen finishes. A refused field leaves the
        // form open, and this assertion times out.
        assertTrue(Host.idleUntil(m::isFinishing, 10000));
        // The list shows area and street joined with no separator, so the new row is recognised by
        // that concatenated text.
        assertTrue(Host.idleUntil(() -> Host.texts(list).contains(area + street), 10000));
    }

    private static void fill(Activity m, String name, String phone, String area, String street) {
        Host.type(m, R.id.nameEditText, name);
        Host.type(m, R.id.phoneEditText, phone);
        Host.type(m, R.id.areaEditText, area);
        Host.type(m, R.id.addressEditText, street);
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so comparing it with a
        // message never throws.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView rows(Activity list) {
        // Rows live in the inner ListView held by the pull-to-refresh wrapper, not in the wrapper
        // itself.
        return ((PullToRefreshListView) list.findViewById(R.id.pullListView)).getRefreshableView();
    }

    /** The list row showing this consignee. */
    private static View row(Activity list, String name) {
        ListView lv = rows(list);
        // Only attached child views are searched, so a row that is not laid out counts as absent.
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView tv = lv.getChildAt(i).findViewById(R.id.name);
            if (tv != null && name.equals(tv.getText().toString())) {
                return lv.getChildAt(i);
            }
        }
        // Null means no visible row carries this name. Tests use this to assert a deletion or a
        // list that has not reloaded yet.
        return null;
    }

    private static void pick(Activity list, String name) {
        ListView lv = rows(list);
        View v = row(list, name);
        // The adapter position is taken from the row view, so the item listener gets the same
        // position and id a tap would give.
        int pos = lv.getPositionForView(v);
        lv.performItemClick(v, pos, lv.getItemIdAtPosition(pos));
    }

    /** Answers the latest dialog (its message checked) with its OK or cancel button. */
    private static void answer(String msg, boolean ok) {
        // Polls for up to five seconds until the newest dialog exists and shows exactly this
        // message. An earlier dialog with other text is therefore never answered by mistake.
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && msg.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 5000));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling with a condition that never holds waits the full 100 ms. This gives the button's
        // handler and any request it starts time to run.
        Host.idleUntil(() -> false, 100);
    }

    /** A finger drags the list down and lets go. */
    private static void pullDown(Activity list) {
        View v = list.findViewById(R.id.pullListView);
        // All four events share one down time and are spaced 10 ms apart (t, t+10, t+20, t+30), so
        // the view sees one continuous gesture.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The finger goes down at y 20, moves to 60 and then to 400, and lifts at 400. That is a
        // 380-pixel drag at a fixed x of 50.
        float[] ys = {20, 60, 400, 400};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0);
            v.dispatchTouchEvent(e);
            // Each obtained event is recycled after dispatch, returning it to the pool.
            e.recycle();
        }
    }

    private static JsonObject get(String path) throws Exception {
        // Calls the test server's own port directly, bypassing the app, and expects a JSON object
        // body in UTF-8.
        try (InputStream in = new URL("http://127.0.0.1:" + Host.server().port() + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String uNumber() {
        // The server keys a user's data by this number, so direct server calls act on the same
        // account the screens show.
        return ApplicationConfig.getOtherAccountModel().getuNumber();
    }

    @Test
    public void myAddressesListRefreshesOnPullAndDeletesAfterConfirmation() throws Exception {
        UserAddressActivity list = openList();
        assertEquals("收货地址", text(list, R.id.TITLE));
        add(list, "张三", "浙江省杭州市西湖区", "文三路1号");
        add(list, "李四", "浙江省杭州市上城区", "解放路2号");
        // saved elsewhere (another phone): shown after a pull
        get("/GkpService/server/user/my/saveAddress?userId=" + uNumber() + "&consignee=%E7%8E%8B%E4%BA%94&phone=13900000003&area=A&ads=B");
        // The extra address was stored straight on the server, so the list loaded earlier does not
        // show it until it reloads.
        assertNull(row(list, "王五"));
        // Only the pull gesture can trigger the reload here; the wait below fails if it does not.
        pullDown(list);
        assertTrue(Host.idleUntil(() -> row(list, "王五") != null, 10000));
        // The row's delete button only raises the confirmation dialog; the deletion happens when
        // that dialog is answered.
        row(list, "张三").findViewById(R.id.delButton).performClick();
        answer("您确定要删除这条记录?", true);
        assertTrue(Host.idleUntil(() -> "删除成功".equals(toast()), 10000));
        assertNull(row(list, "张三"));
        assertTrue(row(list, "李四") != null && row(list, "王五") != null);
        // Reading the stored list back from the server proves the deletion reached it, not just
        // the screen.
        String stored = get("/GkpService/server/user/my/userAddress?userId=" + uNumber()).get("data").toString();
        assertTrue(stored.contains("李四") && !stored.contains("张三"));
    }

    @Test
    public void addAnAddressFromTheListMenu() throws Exception {
        UserAddressActivity list = openList();
        // The same form serves adding and editing. Its title and button text show it opened in add
        // mode.
        shadowOf(list).clickMenuItem(R.id.addAddressButton);
        Activity m = Host.startNext(10000);
        assertTrue(m instanceof UserModifyAddressActivity);
        assertEquals("新增收货地址", text(m, R.id.TITLE));
        assertEquals("添加", text(m, R.id.saveButton));
        // The name is padded with spaces. Finding the row below by the bare name shows the saved
        // value was trimmed.
        fill(m, " 赵六 ", "13912345678", "浙江省杭州市滨江区", "江南大道3号");
        m.findViewById(R.id.saveButton).performClick();
        assertTrue(Host.idleUntil(m::isFinishing, 10000));
        assertEquals("保存成功", toast());
        assertTrue(Host.idleUntil(() -> row(list, "赵六") != null, 10000));
        // The phone and the joined area-plus-street text appear as separate texts in the row.
        assertTrue(Host.texts(list).containsAll(List.of("13912345678", "浙江省杭州市滨江区江南大道3号")));
    }

    @Test
    public void editAnAddressShowsItFilledInAndTheListShowsTheChange() throws Exception {
        UserAddressActivity list = openList();
        add(list, "张三", "浙江省杭州市西湖区", "文三路1号");
        // The edit button opens the form in edit mode, prefilled with the row's four stored
        // values.
        row(list, "张三").findViewById(R.id.editButton).performClick();
        Activity m = Host.startNext(10000);
        assertEquals("修改收货地址", text(m, R.id.TITLE));
        assertEquals("保存设定", text(m, R.id.saveButton));
        assertEquals(List.of("张三", "13900000001", "浙江省杭州市西湖区", "文三路1号"), List.of(text(m, R.id.nameEditText),
                text(m, R.id.phoneEditText), text(m, R.id.areaEditText), text(m, R.id.addressEditText)));
        // Only the street changes, so the list must show the new joined text and drop the old one.
        Host.type(m, R.id.addressEditText, "文一路9号");
        m.findViewById(R.id.saveButton).performClick();
        assertTrue(Host.idleUntil(m::isFinishing, 10000));
        assertTrue(Host.idleUntil(() -> Host.texts(list).contains("浙江省杭州市西湖区文一路9号"), 10000));
        assertFalse(Host.texts(list).contains("浙江省杭州市西湖区文三路1号"));
        // The edit must not add a second address. The adapter reports one entry more than there
        // are addresses, so one is subtracted before comparing with 1.
        assertEquals(1, rows(list).getAdapter().getCount() - 1);
    }

    @Test
    public void pickAnAddressForAnOrder() throws Exception {
        UserAddressActivity mine = openList();
        add(mine, "张三", "浙江省杭州市西湖区", "文三路1号");
        add(mine, "李四", "浙江省杭州市上城区", "解放路2号");
        // The order screen is built directly with an empty order payload and a total price of 12,
        // and the class name is set so the intent resolves.
        Intent in = new Intent().putExtra("order_suer_data", "").putExtra("total_price_data", 12f);
        OrderSuerActivity order = Robolectric.buildActivity(OrderSuerActivity.class, in.setClassName(mine, OrderSuerActivity.class.getName())).setup().get();
        // Before any pick, the order screen fills in the most recently added address.
        assertTrue(Host.idleUntil(() -> "李四".equals(text(order, R.id.nameTv)), 10000));
        order.findViewById(R.id.addressLayout).performClick();
        // Tapping the address area starts the list; startNext runs it.
        Activity list = Host.startNext(10000);
        assertTrue(Host.idleUntil(() -> row(list, "张三") != null, 10000));
        pick(list, "张三");
        // Cancelling the confirmation keeps the list open, so a second pick is needed.
        answer("您确定要选择这个地址?", false);
        assertFalse(list.isFinishing());
        pick(list, "张三");
        answer("您确定要选择这个地址?", true);
        assertTrue(list.isFinishing());
        // Robolectric does not pass results between these separately built activities. The list's
        // result code and intent are therefore delivered to the order screen by hand, together
        // with the request intent it started.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent,
                shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The order screen shows name, phone and street; the area is not part of its address text.
        assertEquals(List.of("张三", "13900000001", "文三路1号"), List.of(text(order, R.id.nameTv), text(order, R.id.mobileTv), text(order, R.id.addressTv)));
    }

    @Test
    public void pickAnAddressForAWonPrize() throws Exception {
        UserAddressActivity mine = openList();
        add(mine, "张三", "浙江省杭州市西湖区", "文三路1号");
        add(mine, "李四", "浙江省杭州市上城区", "解放路2号");
        // a gift order paid and won, as the lottery page leaves it
        String id = get("/GkpService/server/user/gift/createScanOrder?payMethod=alipay&giftId=g01&businessId=b05&deviceId=d1&userId=" + uNumber())
                .getAsJsonObject("data").getAsJsonObject("orderList").get("id").getAsString();
        // The order id comes from the create call's data.orderList.id. Once that order is marked
        // paid, the win-result call below answers with the page URL.
        assertTrue(Host.server.markPaid(id));
        String url = get("/GkpService/server/user/gift/getWinResult?userId=" + uNumber() + "&orderId=" + id).get("data").getAsString();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent().setClassName(mine, WebViewActivity.class.getName())
                .putExtra("webview_url", url)).setup().get();
        // The page's script bridge is registered as myJsf. The test calls its winSuccess method
        // reflectively with the paid order id, as the page would after a win.
        Object js = shadowOf((WebView) web.findViewById(R.id.mWebView)).getJavascriptInterface("myJsf");
        java.lang.reflect.Method win = js.getClass().getMethod("winSuccess", String.class);
        // setAccessible lets the call go through even if the bridge class is not public.
        win.setAccessible(true);
        win.invoke(js, id);
        Activity list = Host.startNext(10000);
        assertTrue(Host.idleUntil(() -> row(list, "张三") != null, 10000));
        // In prize mode each row shows its check box.
        assertEquals(View.VISIBLE, row(list, "张三").findViewById(R.id.checkBox).getVisibility());
        pick(list, "张三");
        answer("您确定要选择这个地址?", true);
        assertTrue(list.isFinishing());
        // Confirming the pick sends the address for the prize. The web screen then finishes and
        // the success toast appears.
        assertTrue(Host.idleUntil(web::isFinishing, 10000));
        assertEquals("领取成功,请等待发货", toast());
    }

    @Test
    public void badInputIsRefusedAndNothingIsSaved() throws Exception {
        UserAddressActivity list = openList();
        shadowOf(list).clickMenuItem(R.id.addAddressButton);
        Activity m = Host.startNext(10000);
        // Each step gives name, phone, area and street, then the toast expected. Each step fills
        // the fields checked earlier and leaves the next one blank or a single space. A lone space
        // counts as empty, and a three-digit phone passes the phone check.
        String[][] steps = {{" ", "", "", "", "收货人不能为空"}, {"张三", " ", "", "", "手机号不能为空"},
                {"张三", "139", "", "", "区域不能为空"}, {"张三", "139", "浙江", " ", "地址不能为空"}};
        for (String[] s : steps) {
            fill(m, s[0], s[1], s[2], s[3]);
            m.findViewById(R.id.saveButton).performClick();
            // A fixed short idle lets the refusal toast appear; the form must stay open after
            // every step.
            Host.idleUntil(() -> false, 300);
            assertEquals(s[4], toast());
            assertFalse(m.isFinishing());
        }
        // The refused form is discarded before a valid address is added through the list.
        m.finish();
        add(list, "张三", "浙江省杭州市西湖区", "文三路1号");
        row(list, "张三").findViewById(R.id.delButton).performClick();
        // Cancelling the deletion must leave the row in place and show no success toast.
        answer("您确定要删除这条记录?", false);
        Host.idleUntil(() -> false, 500);
        assertTrue(row(list, "张三") != null && !"删除成功".equals(toast()));
        // opened without a mode
        UserAddressActivity none = Robolectric.buildActivity(UserAddressActivity.class).setup().get();
        // Started with no extras, both screens refuse with their own error toast and finish at
        // once. The two messages differ slightly in wording.
        assertEquals("参数传入错误", toast());
        assertTrue(none.isFinishing());
        UserModifyAddressActivity bad = Robolectric.buildActivity(UserModifyAddressActivity.class).setup().get();
        assertEquals("传入参数错误", toast());
        assertTrue(bad.isFinishing());
    }
}
