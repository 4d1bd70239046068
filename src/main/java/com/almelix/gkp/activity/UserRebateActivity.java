/*
 * Shows a rebate summary handed over in the launching intent and, below it, a paged list of rebate
 * money records fetched from the server. onCreate builds the list and adapter, fills the summary
 * from the intent model, then requests page 1. Pull-down resets pageNo to 1 and pull-up advances
 * it, and both send the same request again. handleMessage receives the reply under
 * userMoneyRecord_network and either replaces or extends the shared list depending on pageNo, so
 * pageNo must still match the page being answered. The same handler also takes the back and
 * txv_pre view ids, and txv_pre opens the withdrawal record list.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.adapter.UserRebateRecordAdapter;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.model.UserRebateModel;
import com.google.gson.reflect.TypeToken;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshBase;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description：分润详情
 **/

public class UserRebateActivity extends BaseActivity {
    /**
     * The activity keeps this one list instance, which it also hands to the adapter; it is cleared
     * and appended in place, so the adapter always sees the current rows.
     */
    private List<UserRebateModel> userRebateRecordList;
    private UserRebateRecordAdapter userRebateRecordAdapter;

    /**
     * Request code sent with the HTTP call and matched in handleMessage to recognize the record
     * reply.
     */
    private static final int userMoneyRecord_network = 100;

    PullToRefreshListView pullListView;
    TextView noDataTextView;
    /**
     * Page number sent with each request; 1 means a fresh load that replaces the list, and higher
     * values append to it.
     */
    private int pageNo = 1;
    private UserRebateModel userRebateModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSystemBar(false);
        super.onCreate(savedInstanceState);
        // From API 21 both system bars are painted orange: the translucent flags are cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added, because setStatusBarColor and
        // setNavigationBarColor only take effect with that flag, while the layout flags let
        // content extend behind the bars.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(255, 96, 0));
            window.setNavigationBarColor(Color.rgb(255, 96, 0));
        }

        setContentView(R.layout.activity_user_rebate);
        // initData must run first, because initView reads userRebateModel and gives the adapter to
        // the list. The request goes last so that pullListView exists when the reply arrives.
        initData();
        initView();
        initToolbar();
        getRebateRecord();

    }

    private void initData() {
        // Null when the intent lacks this extra; initView then leaves the four summary fields
        // unfilled.
        userRebateModel = (UserRebateModel) getIntent().getSerializableExtra("userRebateModel");
        userRebateRecordList = new ArrayList<>();
        userRebateRecordAdapter = new UserRebateRecordAdapter(this, userRebateRecordList);
    }

    private void initView() {
        // Assigns the inherited toolbar field and colors it before initToolbar runs in onCreate.
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(Color.rgb(255, 96, 0));
        findViewById(R.id.lineView).setVisibility(View.GONE);
        TextView txv_total = (TextView) findViewById(R.id.txv_total);
        TextView txv_tittle = (TextView) findViewById(R.id.TITLE);
        txv_tittle.setTextColor(Color.WHITE);
        TextView txv_need = (TextView) findViewById(R.id.txv_need);
        TextView txv_stay = (TextView) findViewById(R.id.txv_stay);
        TextView txv_already = (TextView) findViewById(R.id.txv_already);

        if (userRebateModel != null) {
            // Amounts are shown with four decimals, so a total of 12.5 becomes "¥ 12.5000"; the
            // need and stay fields get no currency sign.
            txv_total.setText(String.format("%s%.4f", "¥ ", Double.valueOf(userRebateModel.getTotalConsumption())));
            txv_need.setText(String.format("%.4f", Double.valueOf(userRebateModel.getNeedPrice())));
            txv_stay.setText(String.format("%.4f", Double.valueOf(userRebateModel.getStayPrice())));
            txv_already.setText(String.format("%s%.4f", "¥ ", Double.valueOf(userRebateModel.getAlreadyPrice())));
        }

        pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
        noDataTextView = (TextView) findViewById(R.id.noDataTextView);
        pullListView.setAdapter(userRebateRecordAdapter);
        // BOTH enables pull-down and pull-up, which drive the two callbacks below.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                pageNo = 1;
                getRebateRecord();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // pageNo is advanced before the request, so the reply is appended to the list
                // instead of replacing it.
                pageNo++;
                getRebateRecord();
            }
        });

        TextView txv_pre = (TextView) findViewById(R.id.txv_pre);
        txv_pre.setText("提现");
        txv_pre.setTextColor(Color.WHITE);
        // The activity itself is the click listener, and handleMessage handles R.id.txv_pre by
        // opening the withdrawal record list.
        txv_pre.setOnClickListener(this);
        txv_pre.setVisibility(View.VISIBLE);
    }

    private void getRebateRecord() {
        HashMap<String, String> rebateRecordMap = new HashMap<>();
        rebateRecordMap.put("pageNo", String.valueOf(pageNo));
        // userId is the account's uNumber; pageNo selects which page the server returns.
        rebateRecordMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("http://www.service.example/GkpService/server/user/rebate/userMoneyRecord", rebateRecordMap,
                new TypeToken<ResponseModel<List<UserRebateModel>>>() {
                }.getType(), userMoneyRecord_network);
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case userMoneyRecord_network:
                // Stops the refresh indicator for either pull direction before the reply is
                // examined, so it also ends on failures.
                pullListView.onRefreshComplete();
                // A MsgModel means the request failed. On the first page the empty-state text is
                // shown, and every failure toasts its message and leaves the list untouched.
                if (obj != null && obj instanceof MsgModel) {
                    if (pageNo == 1) {
                        noDataTextView.setVisibility(View.VISIBLE);
                    }
                    MsgModel errorMsgModel = (MsgModel) obj;
                    NotifyMgr.showShortToast(errorMsgModel.getValue());
                    return;
                }

                // Page 1 replaces the list and later pages are appended; for example, replies of
                // 10 rows for pages 1 and 2 give 20 rows.
                if (pageNo == 1) {
                    userRebateRecordList.clear();
                }
                ResponseModel<List<UserRebateModel>> responseModel = (ResponseModel<List<UserRebateModel>>) obj;
                // Any successful reply hides the empty-state text, even one that carries no rows.
                noDataTextView.setVisibility(View.GONE);
                userRebateRecordList.addAll(responseModel.getData());
                userRebateRecordAdapter.notifyDataSetChanged();

                break;
            case R.id.navigationBack:
                finish();
                break;
            case R.id.txv_pre:// 提现记录
                startActivity(new Intent(this, UserWithRecordListActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public int getActivityMenuRes() {
        return 0;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return R.mipmap.back_white;
    }

    @Override
    public int getActivityTitleContent() {
        return R.string.activity_user_rebate;
    }
}
