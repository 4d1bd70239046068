/*
 * Shows a paged list of businesses in one category and opens the matching detail screen for a
 * tapped item. getBusinessByCate sends the location, category and the current pageNo. The refresh
 * listeners set pageNo before each call: a pull down resets it to 1 and a pull up moves it forward
 * by one. handleMessage reads the same pageNo to decide whether a reply replaces the list or is
 * appended to it, and whether an empty reply shows the "no data" view or a toast.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

public class BusinessListActivity extends BaseActivity implements BusinessAdapter.OnBusinessItemListener {
    private static final int query_business_network = 100;
    private BusinessAdapter businessAdapter;
    private PullToRefreshListView businessListView;
    private TextView txv_no;

    private String cateId;
    private String cateName;
    /**
     * One-based page number. It is shared by the refresh listeners and handleMessage, so it must
     * already hold the requested page when the reply arrives.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_list);
        initData();
        initView();
    }


    private void initData() {
        cateId = getIntent().getStringExtra("cateId");
        cateName = getIntent().getStringExtra("cateName");
        businessAdapter = new BusinessAdapter(this, new ArrayList<BusinessModel>());
        businessAdapter.setOnBusinessItemListener(this);
        // The progress dialog shown for the first load is dismissed in handleMessage, whether the
        // reply succeeds or fails.
        showProgressDialog();
        getBusinessByCate();
    }

    private void initView() {
        TextView txt_title = (TextView) findViewById(R.id.tittle);
        txt_title.setText(cateName);
        txv_no = (TextView) findViewById(R.id.txv_no);
        ImageView imgv_back = (ImageView) findViewById(R.id.back);
        imgv_back.setOnClickListener(this);
        businessListView = (PullToRefreshListView) findViewById(R.id.pullListView);
        businessListView.setAdapter(businessAdapter);
        // BOTH turns on pull-down refresh and pull-up paging; each gesture ends through
        // onRefreshComplete in handleMessage.
        businessListView.setMode(PullToRefreshBase.Mode.BOTH);
        businessListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                pageNo = 1;
                getBusinessByCate();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                pageNo++;
                getBusinessByCate();
            }
        });
    }

    private void getBusinessByCate() {
        HashMap<String, String> businessMap = new HashMap<>();
        // Latitude and longitude are sent only when a location is known, taken from index 0 and
        // index 1 of the location array.
        if (ApplicationConfig.getLocationArray() != null) {
            businessMap.put("lat", ApplicationConfig.getLocationArray()[0]);
            businessMap.put("lng", ApplicationConfig.getLocationArray()[1]);
        }

        businessMap.put("categoryId", TextUtils.isEmpty(cateId) ? "" : cateId);
        businessMap.put("pageNo", String.valueOf(pageNo));
        businessMap.put("name", "");
        // The type token tells sendGkpHttpGet how to parse the reply, and query_business_network
        // is the code that routes the result to handleMessage.
        sendGkpHttpGet("http://www.gkp-service.example/GkpService/server/mch/business/list", businessMap, new TypeToken<ResponseModel<List<BusinessModel>>>() {
        }.getType(), query_business_network);
    }

    @Override
    public int getActivityTitleContent() {
        return 0;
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
    public void onItemClick(BusinessModel businessModel) {
        Intent intent = new Intent();
        // Businesses without an appId open the plain detail screen. Those with one open
        // BusinessDetailsPospalActivity, which reads appId, appKey and urlPreFix from the same
        // "business_data" extra.
        if (TextUtils.isEmpty(businessModel.appId)) {
            intent.setClass(this, BusinessDetailsActivity.class);
        } else {
            intent.setClass(this, BusinessDetailsPospalActivity.class);
        }
        intent.putExtra("business_data", businessModel);
        startActivity(intent);
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case query_business_network:
                dismissProgressDialog();
                // Stops the pull indicator on every reply, success or failure, so the list can be
                // pulled again.
                businessListView.onRefreshComplete();
                // A null reply or a MsgModel counts as no data. On page 1 that shows the empty
                // view; on a later page it only shows a toast and keeps the rows already listed.
                if (obj != null && !(obj instanceof MsgModel)) {
                    txv_no.setVisibility(View.GONE);
                    ResponseModel<List<BusinessModel>> businessResponseModel = (ResponseModel<List<BusinessModel>>) obj;
                    if (pageNo == 1) {
                        // Page 1 replaces the adapter's list with the response list, so a
                        // pull-down refresh drops all earlier pages instead of appending to them.
                        businessAdapter.mList = businessResponseModel.getData();
                    } else {
                        businessAdapter.mList.addAll(businessResponseModel.getData());
                    }
                    businessAdapter.notifyDataSetChanged();
                } else {
                    if (pageNo == 1) {
                        txv_no.setVisibility(View.VISIBLE);
                    } else {
                        NotifyMgr.showShortToast("没有更多数据");
                    }
                }
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
}
