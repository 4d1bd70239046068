/*
 * Searches businesses by the text typed into the search field and shows the matches as a paged
 * pull-to-refresh list. A tap on the search button or a pull-down resets pageNo to 1 and calls
 * getBusinessListByName, which sends a GET request tagged query_business_network; a pull-up moves
 * to the next page first. The reply comes back through handleMessage, which replaces the adapter
 * list on page 1 and appends to it on later pages. handleMessage also receives the back and search
 * view ids, because both views were registered with this activity as their click listener. Tapping
 * a row picks one of two detail screens depending on the business's appId.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.adapter.BusinessAdapter;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.BusinessModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.ResponseModel;
import com.google.gson.reflect.TypeToken;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshBase;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商家搜索的Activity
 */
public class BusinessSerchListActivity extends BaseActivity implements BusinessAdapter.OnBusinessItemListener {

    private PullToRefreshListView businessListView;
    private BusinessAdapter businessAdapter;
    private TextView txv_no;
    /**
     * One-based page number sent as "pageNo". A value of 1 makes the reply replace the list, and
     * any higher value makes it append.
     */
    private int pageNo = 1;
    private EditText edit_serch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_serch_list);
        // initData must run first because initView hands businessAdapter to the list view; in the
        // other order setAdapter would receive null.
        initData();
        initView();
    }

    private void initData() {
        businessAdapter = new BusinessAdapter(this, new ArrayList<BusinessModel>());
        businessAdapter.setOnBusinessItemListener(this);
    }

    private void initView() {
        txv_no = (TextView) findViewById(R.id.txv_no);
        edit_serch = (EditText) findViewById(R.id.edit_serch);

        businessListView = (PullToRefreshListView) findViewById(R.id.pullListView);
        businessListView.setAdapter(businessAdapter);
        // BOTH turns on both refresh callbacks below: pull-down reloads from page 1 and pull-up
        // loads the next page.
        businessListView.setMode(PullToRefreshBase.Mode.BOTH);
        businessListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                getBusinessListByName();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced only when the field has text; with an empty field the call
                // below just prompts and ends the refresh, leaving pageNo unchanged. Example: on
                // page 2 with text entered, a pull-up sends pageNo 3.
                if (!TextUtils.isEmpty(edit_serch.getText()))
                    pageNo += 1;
                getBusinessListByName();
            }
        });
        findViewById(R.id.txv_serch).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    /**
     * 根据门店名称查询附近商家
     */
    private void getBusinessListByName() {
        // No request is sent for an empty field. Dismissing the dialog and completing the refresh
        // here clears the spinner started by the search button or by the pull gesture, which would
        // otherwise keep running.
        if (TextUtils.isEmpty(edit_serch.getText())) {
            Toast.makeText(this,"请输入搜索内容",Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            businessListView.onRefreshComplete();
        } else {
            HashMap<String, String> searchMap = new HashMap<>();
            // Location is optional: when getLocationArray returns null, lat and lng are left out
            // of the query. Index 0 is sent as lat and index 1 as lng.
            if (ApplicationConfig.getLocationArray() != null) {
                searchMap.put("lat", ApplicationConfig.getLocationArray()[0]);
                searchMap.put("lng", ApplicationConfig.getLocationArray()[1]);
            }
            searchMap.put("pageNo", String.valueOf(pageNo));
            searchMap.put("name", edit_serch.getText().toString());
            // The TypeToken tells the request layer to parse the body as a ResponseModel holding a
            // BusinessModel list; the result reaches handleMessage with what equal to
            // query_business_network.
            sendGkpHttpGet("http://www.shop-service.example/GkpService/server/mch/business/list", searchMap,
                    new TypeToken<ResponseModel<List<BusinessModel>>>() {
                    }.getType(), query_business_network);
        }
    }

    /**
     * Message code for the search reply in handleMessage; it shares that switch with view ids, so
     * it must not equal either of them.
     */
    private static final int query_business_network = 100;

    @Override
    public void onItemClick(BusinessModel businessModel) {
        Intent intent = new Intent();
        // A business with an empty appId opens BusinessDetailsActivity and any other opens
        // BusinessDetailsPospalActivity; both receive the model under "business_data".
        if (TextUtils.isEmpty(businessModel.appId)) {
            intent.setClass(BusinessSerchListActivity.this, BusinessDetailsActivity.class);
        } else
            intent.setClass(BusinessSerchListActivity.this, BusinessDetailsPospalActivity.class);
        intent.putExtra("business_data", businessModel);
        startActivity(intent);
    }

    @Override
    public void handleMessage(int msgWhat, Object msgObj) {
        super.handleMessage(msgWhat, msgObj);
        switch (msgWhat) {
            case query_business_network://获取附近的门店
                dismissProgressDialog();
                businessListView.onRefreshComplete();
                // A MsgModel reply is treated as no results and leaves the list as it was: page 1
                // shows the empty label, later pages show a short toast instead.
                if (msgObj != null && msgObj instanceof MsgModel) {
                    if (pageNo == 1) {
                        txv_no.setVisibility(View.VISIBLE);
                    } else NotifyMgr.showShortToast("没有更多数据");

                } else {
                    txv_no.setVisibility(View.GONE);
                    @SuppressWarnings("unchecked")
                    ResponseModel<List<BusinessModel>> result = (ResponseModel<List<BusinessModel>>) msgObj;
                    // Page 1 swaps in the returned list; later pages append to the list already
                    // held by the adapter.
                    if (pageNo == 1)
                        businessAdapter.mList = result.getData();
                    else businessAdapter.mList.addAll(result.getData());
                    businessAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.txv_serch:
                // A new search always starts over from the first page. The progress dialog shown
                // here is dismissed either by the empty-text branch or by the reply.
                pageNo = 1;
                showProgressDialog();
                getBusinessListByName();
                break;

        }
    }

    @Override
    public int getActivityMenuRes() {
        return 0;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return 0;
    }

    @Override
    public int getActivityTitleContent() {
        return 0;
    }

}
