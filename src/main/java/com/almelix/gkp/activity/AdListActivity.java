/*
 * Lists the current user's ads for one status, paged and pull-to-refresh, and drives two follow-up
 * flows from the list's row buttons. Every request goes out through the BaseActivity send helpers
 * with a request code, and each reply comes back into handleMessage, which switches on that code.
 * Taking an ad down runs a chain: setAdUnder, then on success a list reload plus
 * getOtherOrder(refund), then getRedMoney with the returned Oid, then the user's uPoint is
 * updated. Republishing saves the ad again and hands the saved AdModel to UserRechargeActivity.
 * The fields status, pageNo, adList and refund are shared between these callbacks.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.adapter.AdAdapter;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.AdModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.OtherOrderModel;
import com.almelix.gkp.model.OtherResponse;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.views.CustomLoadingDialog;
import com.google.gson.reflect.TypeToken;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshBase;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告列表
 */
public class AdListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener, View.OnClickListener {

    private PullToRefreshListView adListView;
    public List<AdModel> adList;
    private AdAdapter adAdapter;
    private TextView txv_nodata;
    private TextView txt_title;
    private ImageView imgv_back;
    private RadioGroup radioGroup;
    /**
     * Status sent with every list query, as a string. It starts from the "status" int extra and is
     * later replaced by the tag of the checked radio button.
     */
    private String status;
    /**
     * Page of the list request, starting at 1. Page 1 replaces adList and any later page appends
     * to it.
     */
    private int pageNo = 1;
    /**
     * Two dialogs: loadingDialog covers list, take-down and refund calls, and customLoadingDialog
     * covers only the republish call.
     */
    private CustomLoadingDialog loadingDialog;
    private CustomLoadingDialog customLoadingDialog;
    /**
     * Amount to refund, computed in onClick when a take-down button is pressed and read later when
     * the take-down succeeds.
     */
    private double refund;

    /**
     * Request codes that tag each call so handleMessage can tell the replies apart.
     */
    private static final int NETWORK_AD_LIST = 150;                 //广告列表查询
    private static final int NETWORK_AD_UNDER = 151;                //广告下架
    private static final int NETWORK_AD_AGAIN = 152;                //再次发布
    private static final int HTTP_POINT_AD_RED_ORDER = 101;         //生成广告下架退款订单
    private static final int HTTP_POINT_AD_RED_RECHARGE = 102;      //广告下架退款
    private static final int AD_PREVIEW = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_list);

        // initData must run first because initView attaches adAdapter and getAdList reads status.
        initData();
        initView();
        getAdList();

    }


    /**
     * 初始化数据源
     */
    private void initData() {

        // With no extra, the default of 0 gives status "0".
        status = String.valueOf(getIntent().getIntExtra("status", 0));
        adList = new ArrayList<>();
        adAdapter = new AdAdapter(this, adList);
        // Row buttons report back to this activity's onClick, which reads the row's adList index
        // from the button's tag.
        adAdapter.setButtonListener(this);
        loadingDialog = CustomLoadingDialog.createLoadingDialog(this, R.string.loading);
        customLoadingDialog = CustomLoadingDialog.createLoadingDialog(this, R.string.save_info);

    }

    private void initView() {

        txt_title = (TextView) findViewById(R.id.tittle);
        txt_title.setText("广告列表");
        txv_nodata = (TextView) findViewById(R.id.txv_nodata);
        imgv_back = (ImageView) findViewById(R.id.back);
        imgv_back.setOnClickListener(this);
        adListView = (PullToRefreshListView) findViewById(R.id.pullListView);
        adListView.setAdapter(adAdapter);
        adListView.setOnRefreshListener(this);
        adListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only lists with status "0" or "2" open AdReleaseActivity when a row is tapped.
                // The result returns under AD_PREVIEW.
                if ("0".equals(status) || "2".equals(status)) {
                    Intent intent = new Intent(AdListActivity.this, AdReleaseActivity.class);
                    intent.putExtra("adModel", adList.get((int) id));
                    startActivityForResult(intent, AD_PREVIEW);
                }
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.rg);
        // The status index picks the radio child to check. It is checked before the listener is
        // attached, so this initial selection does not trigger a second fetch.
        if (getIntent().hasExtra("status")) {
            radioGroup.check(radioGroup.getChildAt(getIntent().getIntExtra("status", 0)).getId());
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's tag becomes the new status and the list restarts at page 1.
                status = (String) findViewById(checkedId).getTag();
                pageNo = 1;
                getAdList();

            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.txv_btn:
                // The button tag holds the row's position in adList, set by AdAdapter.
                AdModel adModel = adList.get((Integer) v.getTag());
                // Refund is getZongjia minus getLingqufenshu times getDanjia. For example, "10.0",
                // "3" and "2.5" give 10.0 − 3 × 2.5 = 2.5. Unparsable strings throw
                // NumberFormatException here, before any request is sent.
                refund = Double.valueOf(adModel.getZongjia()) - (Integer.valueOf(adModel.getLingqufenshu()) * (Double.valueOf(adModel.getDanjia())));
                // refund has to be assigned before this call, because the success branch of
                // NETWORK_AD_UNDER reads it.
                setAdUnder(adModel.getId());
                break;

            case R.id.txv_again:
                setAdInfoAgain(adList.get((Integer) v.getTag()));
                break;

        }
    }

    /**
     * 根据状态查询广告信息列表
     */
    private void getAdList() {

        // The dialog is cancelled at the top of handleMessage whichever reply arrives.
        loadingDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        map.put("status", status);
        map.put("pageNo", String.valueOf(pageNo));
        sendHttpGet("http://api.service.example/GkpService/server/mch/pointAd/list", map, new TypeToken<ResponseModel<List<AdModel>>>() {
        }.getType(), NETWORK_AD_LIST);

    }

    /**
     * 广告下架
     *
     * @param id 广告id
     */
    private void setAdUnder(String id) {

        loadingDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendHttpGet("http://api.service.example/GkpService/server/mch/pointAd/userUnderPointAd", map, new TypeToken<ResponseModel>() {
        }.getType(), NETWORK_AD_UNDER);

    }

    /**
     * 广告再次发布
     *
     * @param adModel 广告bean
     */
    private void setAdInfoAgain(AdModel adModel) {
        // This dialog is cancelled only in the NETWORK_AD_AGAIN branch of handleMessage.
        customLoadingDialog.show();
        HashMap<String, String> map = new HashMap<>();
        // Sends the same fields as AdPreviewActivity.saveAdInfo, so the server creates a new ad
        // from the existing one.
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        map.put("title", adModel.getTitle());
        map.put("images", adModel.getImages());
        map.put("areaId", adModel.getAreaId());
        map.put("danjia", adModel.getDanjia());
        map.put("fenshu", adModel.getFenshu());
        map.put("lat", adModel.getLat());
        map.put("lng", adModel.getLng());
        sendHttpGet("http://api.service.example/GkpService/server/user/pointAd/save", map, new TypeToken<ResponseModel<AdModel>>() {
        }.getType(), NETWORK_AD_AGAIN);
    }

    /**
     * 生成订单（下架红包退款）
     *
     * @param price 退款金额
     */
    private void getOtherOrder(double price) {

        // The order parameters go in the URL query string rather than a body. The type and rClass
        // values are fixed for this refund.
        StringBuffer orderValue = new StringBuffer();
        orderValue.append("uNumber=");
        orderValue.append(ApplicationConfig.getOtherAccountModel().getuNumber());
        orderValue.append("&price=");
        orderValue.append(price);
        orderValue.append("&type=");
        orderValue.append(5);
        orderValue.append("&rClass=");
        orderValue.append(4);
        orderValue.append("&remark=红包下架退款");

        // The reply's first result carries the Oid that getRedMoney needs next.
        sendOtherHttpPost("http://api.payment.example/api/Tran/TranOrder?" + orderValue, new TypeToken<OtherResponse<OtherOrderModel>>() {
        }.getType(), HTTP_POINT_AD_RED_ORDER);

    }

    /**
     * 调用充值接口（支付）
     *
     * @param Oid 订单id
     */
    private void getRedMoney(String Oid) {

        // Second step of the refund: recharges against the order id returned by getOtherOrder.
        StringBuffer payValue = new StringBuffer();
        payValue.append("uNumber=");
        payValue.append(ApplicationConfig.getOtherAccountModel().getuNumber());
        payValue.append("&Oid=");
        payValue.append(Oid);
        sendOtherHttpPost("http://api.payment.example/api/Tran/Recharge?" + payValue, new TypeToken<OtherResponse<OtherOrderModel>>() {
        }.getType(), HTTP_POINT_AD_RED_RECHARGE);

    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        // Cancelling first means every reply, success or error, ends the loading dialog.
        loadingDialog.cancel();
        switch (what) {
            case HTTP_POINT_AD_RED_ORDER:                   //下架红包返回退款红包现金（订单）
                // A MsgModel reply carries no order, so the refund chain stops here without a
                // message.
                if (obj != null && obj instanceof MsgModel) {
                    return;
                }
                OtherResponse<OtherOrderModel> orderResponse = (OtherResponse<OtherOrderModel>) obj;
                if (orderResponse.getResult() != null) {
                    // Only the first result is used, and its Oid starts the recharge step.
                    OtherOrderModel otherOrderModel = orderResponse.getResult().get(0);
                    getRedMoney(otherOrderModel.getOid());
                }

                break;

            case HTTP_POINT_AD_RED_RECHARGE:                //退款充值
                if (obj != null && obj instanceof MsgModel) {
                    return;
                }
                OtherResponse<OtherOrderModel> pointResponse = (OtherResponse<OtherOrderModel>) obj;
                if (pointResponse.getResult() != null) {
                    if (pointResponse.getResult() != null) {
                        OtherOrderModel pointOrderModel = pointResponse.getResult().get(0);
                        // The point balance returned by the recharge is written to the shared
                        // account model.
                        ApplicationConfig.getOtherAccountModel().setuPoint(pointOrderModel.getPoint());
                    }
                } else {
                    NotifyMgr.showShortToast(pointResponse.getMessage());
                }
                break;

            case NETWORK_AD_LIST:                           //广告列表查询
                // Ends the pull-to-refresh animation before any branch can return early.
                adListView.onRefreshComplete();
                // A MsgModel reply means no data. On page 1 this shows the empty view; on a later
                // page it shows a "no more data" toast and keeps what is already listed.
                if (obj instanceof MsgModel) {
                    if (pageNo == 1) {
                        adListView.setVisibility(View.GONE);
                        txv_nodata.setVisibility(View.VISIBLE);
                    } else {
                        NotifyMgr.showShortToast("没有更多数据");
                    }
                    return;
                }
                adListView.setVisibility(View.VISIBLE);
                txv_nodata.setVisibility(View.GONE);
                ResponseModel<List<AdModel>> responseModel = (ResponseModel<List<AdModel>>) obj;
                // A first-page reply replaces the list, which covers both a status switch and a
                // reload after a take-down.
                if (pageNo == 1) {
                    adList.clear();
                }
                adList.addAll(responseModel.getData());
                // The adapter also gets the current status, so rows can be drawn for the list
                // being shown.
                adAdapter.refreshData(status, adList);
                break;

            case NETWORK_AD_UNDER:                          //广告下架
                // Success arrives either as a MsgModel or as a ResponseModel, and both accept key
                // or code "100".
                if (obj instanceof MsgModel) {
                    MsgModel msgModel = (MsgModel) obj;
                    NotifyMgr.showShortToast(msgModel.getValue());
                    if ("100".equals(msgModel.getKey())) {
                        // On success the list reloads from page 1 and the refund order starts with
                        // the amount saved in onClick.
                        pageNo = 1;
                        getAdList();
                        getOtherOrder(refund);

                    }
                } else {
                    ResponseModel underResponse = (ResponseModel) obj;
                    if ("100".equals(underResponse.getCode())) {
                        NotifyMgr.showShortToast(underResponse.getMsg().getValue());
                        pageNo = 1;
                        getAdList();
                        getOtherOrder(refund);
                    }
                }

                break;

            case NETWORK_AD_AGAIN:                          //再次发布
                customLoadingDialog.cancel();
                // Any reply that is not a ResponseModel becomes null, so it falls into the failure
                // toast.
                ResponseModel<AdModel> saveResponse = obj instanceof ResponseModel ? (ResponseModel<AdModel>) obj : null;
                if (saveResponse != null && "100".equals(saveResponse.getCode())) {
                    AdModel adModel = saveResponse.getData();
                    Intent intent = new Intent(this, UserRechargeActivity.class);
                    // The saved ad is passed under the "mPayAmt" key together with pay type 5.
                    // This activity then finishes so the user does not come back to a stale list.
                    intent.putExtra("mPayType", 5);
                    intent.putExtra("mPayAmt", adModel);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(AdListActivity.this, "订单生成失败！请重试！", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AD_PREVIEW closes this list whatever resultCode AdReleaseActivity returns.
        switch (requestCode) {
            case AD_PREVIEW:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public int getActivityMenuRes() {
        // Returning 0 for the menu, indicator and title hooks leaves the BaseActivity defaults
        // unused.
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

    @Override
    public void onRefresh(PullToRefreshBase pullToRefreshBase) {
        // Pulling asks for the next page. The reply is appended because pageNo is no longer 1.
        pageNo++;
        getAdList();
    }
}
