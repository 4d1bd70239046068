/*
 * Lists the user's withdrawal records page by page, with pull-down refresh and load-more both
 * driving a shared pageNo. getWithRecord sends the current page. handleMessage, keyed by
 * RECORD_LIST_NETWORK_DATA, either replaces the list on page 1 or appends later pages, and shows
 * txv_nodata when the first page is empty or fails. onResume resets to page 1 and reloads, so the
 * list is refreshed whenever the screen comes back to the front. txv_pre opens
 * UserCardListActivity, and the back view id finishes the activity.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.adapter.UserWithDrawRecordAdapter;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.model.UserWithDrawRecordModel;
import com.google.gson.reflect.TypeToken;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description：提现记录列表
 */
public class UserWithRecordListActivity extends BaseActivity {
    private PullToRefreshLayout pl_layout;
    private ListView lv_business;
    private UserWithDrawRecordAdapter withDrawRecordAdapter;
    private List<UserWithDrawRecordModel> withDrawRecordModelList;
    /**
     * 1 means the next reply replaces the list; higher values append to it.
     */
    private int pageNo = 1;
    private TextView txv_nodata;

    private static final int RECORD_LIST_NETWORK_DATA = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withrecord);
        initToolbar();
        // The list and adapter are created before initView gives the adapter to lv_business.
        initData();
        initView();
        initEvent();
        getWithRecord();
    }

    private void initData() {
        withDrawRecordModelList = new ArrayList<UserWithDrawRecordModel>();
        withDrawRecordAdapter = new UserWithDrawRecordAdapter(this, withDrawRecordModelList);
    }

    private void initView() {
        TextView txv_pre = (TextView) findViewById(R.id.txv_pre);
        txv_pre.setText("提现");
        txv_pre.setOnClickListener(this);
        txv_pre.setVisibility(View.VISIBLE);
        // ListView
        lv_business = (ListView) findViewById(R.id.lv_business);
        // 下拉刷新加载控件
        pl_layout = (PullToRefreshLayout) findViewById(R.id.pl_layout);
        // 列表无数据时候的提示ID
        txv_nodata = (TextView) findViewById(R.id.txv_nodata);
        // 设置适配器
        lv_business.setAdapter(withDrawRecordAdapter);
    }

    private void initEvent() {
        // 下拉刷新加载
        pl_layout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                pageNo = 1;
                getWithRecord();
            }


            @Override
            public void loadMore() {
                pageNo++;
                getWithRecord();
            }
        });
    }

    private void getWithRecord() {
        HashMap<String, String> map = new HashMap<String, String>();
        // userId is the account's uNumber, sent together with the current page.
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        map.put("pageNo", String.valueOf(pageNo));
        sendGkpHttpGet("https://www.service.example/GkpService/server/user/wallet/userTakeCashList", map,
                new TypeToken<ResponseModel<List<UserWithDrawRecordModel>>>() {
                }.getType(), RECORD_LIST_NETWORK_DATA);
    }

    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case RECORD_LIST_NETWORK_DATA:// 获取提现记录
                // The reply ends whichever gesture started the request, so both the refresh and
                // the load-more indicators are finished.
                dismissProgressDialog();
                pl_layout.finishRefresh();
                pl_layout.finishLoadMore();
                if (obj != null && obj instanceof MsgModel) {
                    // A failed later page is reported as having no more data and leaves the list
                    // as it was; a failed first page shows the empty-state text instead.
                    if (pageNo != 1) {
                        NotifyMgr.showShortToast("没有更多数据");
                        return;
                    }
                    txv_nodata.setVisibility(View.VISIBLE);
                    return;
                }
                ResponseModel<List<UserWithDrawRecordModel>> responseModel = (ResponseModel<List<UserWithDrawRecordModel>>) obj;

                if (pageNo == 1) {
                    // Page 1 clears the list first. An empty or null first page then shows
                    // txv_nodata and returns, skipping the adapter update.
                    withDrawRecordModelList.clear();
                    if (responseModel.getData() == null || responseModel
                            .getData().size() == 0) {
                        // 没有任何数据
                        txv_nodata.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        txv_nodata.setVisibility(View.GONE);
                    }
                }
                if (responseModel.getData() != null) {
                    if (responseModel.getData().size() > 0) {
                        withDrawRecordModelList.addAll(responseModel.getData());
                        // Points the adapter's public list field at this activity's list before
                        // notifying, so the adapter renders the rows just added.
                        withDrawRecordAdapter.withDrawRecordModelList = withDrawRecordModelList;
                        withDrawRecordAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.navigationBack:// 返回
                finish();
                break;
            case R.id.txv_pre:// 提现
                // Unlike the rebate screen, whose txv_pre leads here, this txv_pre opens the card
                // list.
                startActivity(new Intent(this, UserCardListActivity.class));
                break;
        }

    }

    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so on first display page 1 is requested twice.
        // Each page-1 reply clears the list before filling it, so the rows are not doubled.
        pageNo = 1;
        getWithRecord();
    }

    @Override
    public int getActivityMenuRes() {
        return 0;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return R.mipmap.back;
    }

    @Override
    public int getActivityTitleContent() {
        return R.string.activity_with_record;
    }
}
