/*
 * Shows the home screen: a header grid of business categories above a paged, pull-to-refresh list
 * of businesses, plus city selection, a cart badge and a QR scanner. Every network call goes out
 * through sendGkpHttpGet or sendOtherHttpPost tagged with a request code. The reply comes back
 * into handleMessage under that code, either as a MsgModel error or as the parsed response, and
 * the same switch also has cases for the clickable view ids. The business list query reads pageNo
 * and the location array from ApplicationConfig; the refresh, load-more, city and POI-search paths
 * set these before each call. A scanned red-packet code starts a chain of three requests, claim,
 * order and points recharge, each sent from the reply to the one before.
 */
package com.almelix.gkp.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.BusinessDetailPayActivity;
import com.almelix.gkp.activity.BusinessDetailsActivity;
import com.almelix.gkp.activity.BusinessDetailsPospalActivity;
import com.almelix.gkp.activity.BusinessListActivity;
import com.almelix.gkp.activity.BusinessSerchListActivity;
import com.almelix.gkp.activity.CartActivity;
import com.almelix.gkp.activity.CityListActivity;
import com.almelix.gkp.activity.OtherScanActivity;
import com.almelix.gkp.activity.WebViewActivity;
import com.almelix.gkp.adapter.BusinessAdapter;
import com.almelix.gkp.adapter.BusinessCateAdapter;
import com.almelix.gkp.fragment.base.BaseFragment;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.BusinessModel;
import com.almelix.gkp.model.CartModel;
import com.almelix.gkp.model.CategoryModel;
import com.almelix.gkp.model.CityModel;
import com.almelix.gkp.model.LuckMoneyModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.OtherOrderModel;
import com.almelix.gkp.model.OtherResponse;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.Utils;
import com.almelix.gkp.views.LuckyMoneyDialog;
import com.google.gson.reflect.TypeToken;
import com.valnovan.library.comm.LibraryGlobal;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndexFragment extends BaseFragment implements BusinessAdapter.OnBusinessItemListener {
    /**
     * Request codes that tag each network call; the reply arrives in handleMessage with the same
     * code, so each must be unique and must not equal any view id used as a case there.
     */
    private static final int CATEGORY_LIST_NETWORK_DATA = 100;
    private static final int BUSINESS_LIST_NETWORK_DATA = 101;
    private static final int GET_RED_NETWORK_DATA = 103;
    private static final int GET_GIFT_NETWORK_DATA = 104;
    private static final int HTTP_LUCKMONEY_ORDER = 105;//红包上账
    private static final int HTTP_LUCKMONEY_RECHARGE = 106;//积分奖励兑换
    private static final int USERCARTLIST_NETWORK_REFRESH_TYPE = 107;//获取购物车列表
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int CAMERA_REQUESTCODE = 1002;
    /**
     * Activity request codes; onActivityResult uses them to tell the scanner result from the city
     * picker result.
     */
    private static final int REQUEST_CODE_SCAN_DATA = 1000;
    private static final int REQUEST_CODE_SCAN_CITY = 1001;
    private View mView;
    private BusinessCateAdapter businessCateAdapter;
    /**
     * The same list instance is handed to BusinessCateAdapter, so filling it in handleMessage
     * changes what the grid shows.
     */
    private List<CategoryModel> categoryModelList = null;
    private RelativeLayout rl_cate;
    /**
     * Accumulates every loaded page; it is cleared only when a page 1 reply arrives.
     */
    private List<BusinessModel> businessModelList = null;
    private BusinessAdapter businessAdapter;
    private GridView gv_cate;
    private ListView lv_business;
    private TextView txv_scancode;
    /**
     * 1-based page index sent as pageNo; refresh, a city change and initLocation reset it to 1,
     * and load-more increments it.
     */
    private int pageNo = 1;
    private TextView txv_city;
    private PullToRefreshLayout pl_layout;
    /**
     * Cart count badge; it is hidden when the cart call answers with error key 001.
     */
    private TextView shoppingMsgTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_index, container, false);
        // initData must run first so the adapters exist when initView attaches them, and initView
        // must come before initLocation, which writes into txv_city.
        initData();
        initView();
        initLocation();
        getBusinessCate();
        return mView;
    }

    @Override
    public int getFragmentViewLayout() {
        // The view here comes from onCreateView, which inflates fragment_index itself.
        return 0;
    }

    /*====================================
    * 初始化数据
    * ====================================*/
    private void initData() {
        categoryModelList = new ArrayList<CategoryModel>();
        businessCateAdapter = new BusinessCateAdapter(getActivity(), categoryModelList);

        businessModelList = new ArrayList<BusinessModel>();
        businessAdapter = new BusinessAdapter(getActivity(), businessModelList);
        businessAdapter.setOnBusinessItemListener(this);
    }

    /*======================================================================
    * 初始化布局界面
    * ======================================================================*/
    private void initView() {
        // Inflated without a parent and added as the list header, so the category grid scrolls
        // together with the business list.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_view_index, null);
        gv_cate = (GridView) headerView.findViewById(R.id.gv_cate);
        rl_cate = (RelativeLayout) headerView.findViewById(R.id.rl_cate);

        txv_city = (TextView) mView.findViewById(R.id.txv_city);
        txv_scancode = (TextView) mView.findViewById(R.id.txv_scancode);
        shoppingMsgTv = (TextView) mView.findViewById(R.id.shoppingMsgTv);

        lv_business = (ListView) mView.findViewById(R.id.lv_business);
        pl_layout = (PullToRefreshLayout) mView.findViewById(R.id.pl_layout);

        mView.findViewById(R.id.shoppingLayout).setOnClickListener(this);

        gv_cate.setAdapter(businessCateAdapter);
        gv_cate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BusinessListActivity.class);
                intent.putExtra("selectType", 1);
                // position indexes categoryModelList directly; tapping the last cell picks the
                // locally added 全部 entry, whose id is never set here.
                intent.putExtra("cateId", categoryModelList.get(position).id);
                intent.putExtra("cateName", categoryModelList.get(position).name);
                startActivity(intent);
            }
        });

        lv_business.setAdapter(businessAdapter);
        lv_business.addHeaderView(headerView);

        txv_scancode.setOnClickListener(this);

        pl_layout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Pull-down reloads the list from page 1 and also refetches the categories.
                pageNo = 1;
                getBusinessList();
                getBusinessCate();
            }

            @Override
            public void loadMore() {
                // The page is advanced before the request; the reply handler then appends because
                // pageNo is above 1.
                pageNo++;
                getBusinessList();
            }
        });

        txv_city.setOnClickListener(this);
        mView.findViewById(R.id.rl_serch).setOnClickListener(this);
    }

    // item 点击事件
    @Override
    public void onItemClick(BusinessModel businessModel) {
        Intent intent = new Intent();
        // A business with no appId opens BusinessDetailsActivity, while any non-empty appId routes
        // to BusinessDetailsPospalActivity; both receive the model as business_data.
        if (TextUtils.isEmpty(businessModel.appId)) {
            intent.setClass(getActivity(), BusinessDetailsActivity.class);
        } else {
            intent.setClass(getActivity(), BusinessDetailsPospalActivity.class);
        }
        intent.putExtra("business_data", businessModel);
        startActivity(intent);
    }

    /*===============================
    * 扫码检测权限
    * ==============================*/
    private boolean isGkpServiceUrl(String url) {
        // Accepts only a plain http scheme with the service host hardcoded below, both compared
        // case-insensitively; https, another host or a missing scheme returns false.
        Uri uri = Uri.parse(url);
        return "http".equalsIgnoreCase(uri.getScheme()) && "gkp.example".equalsIgnoreCase(uri.getHost());
    }

    private void checkCameraPermission() {
        // Before Android 6.0 the camera permission is granted at install time, so the scanner
        // starts directly; from 6.0 a runtime request may defer the start to
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent luckmoneyIntent = new Intent(getActivity(), OtherScanActivity.class);
            startActivityForResult(luckmoneyIntent, REQUEST_CODE_SCAN_DATA);
        } else {
            if (ContextCompat.checkSelfPermission(LibraryGlobal.mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUESTCODE);
            } else {
                Intent luckmoneyIntent = new Intent(getActivity(), OtherScanActivity.class);
                startActivityForResult(luckmoneyIntent, REQUEST_CODE_SCAN_DATA);
            }
        }
    }

    /*===========================================
    * 获取所有业务分类
    * ===========================================*/
    private void getBusinessCate() {
        // No parameters are sent; the reply is handled under CATEGORY_LIST_NETWORK_DATA.
        String url = "http://gkp.example/GkpService/server/mch/category/categoryList";
        sendGkpHttpGet(url, null, new TypeToken<ResponseModel<List<CategoryModel>>>() {
        }.getType(), CATEGORY_LIST_NETWORK_DATA);
    }

    /*===========================================
    * 获取所有业务数据
    * ===========================================*/
    private void getBusinessList() {
        HashMap<String, String> businessMap = new HashMap<String, String>();
        // lat and lng are sent only once a location array exists, which the POI city search sets;
        // otherwise the query carries just the empty category, the empty name and the page.
        if (ApplicationConfig.getLocationArray() != null) {
            businessMap.put("lat", ApplicationConfig.getLocationArray()[0]);
            businessMap.put("lng", ApplicationConfig.getLocationArray()[1]);
        }
        businessMap.put("categoryId", "");
        businessMap.put("pageNo", String.valueOf(pageNo));
        businessMap.put("name", "");

        String url = "http://gkp.example/GkpService/server/mch/business/list";
        sendGkpHttpGet(url, businessMap, new TypeToken<ResponseModel<List<BusinessModel>>>() {
        }.getType(), BUSINESS_LIST_NETWORK_DATA);
    }

    /*===========================================
* 红包上账
* ===========================================*/
    private void getOtherOrder(String price) {
        // First request after a red packet is shown; it dereferences the account model, so it
        // needs a logged-in user, and its reply under HTTP_LUCKMONEY_ORDER yields the Oid that
        // getLuckMoney sends.
        StringBuffer orderValue = new StringBuffer();
        orderValue.append("uNumber=");
        orderValue.append(ApplicationConfig.getOtherAccountModel().getuNumber());
        orderValue.append("&price=");
        orderValue.append(price);
        orderValue.append("&type=5&rClass=1");
        orderValue.append("&remark=红包");//交易备注
        String url = "https://points.example/api/Tran/TranOrder?" + orderValue;
        sendOtherHttpPost(url, new TypeToken<OtherResponse<OtherOrderModel>>() {
        }.getType(), HTTP_LUCKMONEY_ORDER);
    }

    /*===============================
    * 积分奖励
    * ==============================*/
    private void getLuckMoney(String Oid) {
        // Second step of the red-packet chain: posts the order id taken from the
        // HTTP_LUCKMONEY_ORDER reply, and the reply to this call updates the account's points.
        StringBuffer payValue = new StringBuffer();
        payValue.append("uNumber=");
        payValue.append(ApplicationConfig.getOtherAccountModel().getuNumber());
        payValue.append("&Oid=");
        payValue.append(Oid);
        String url = "https://points.example/api/Tran/Recharge?" + payValue;
        sendOtherHttpPost(url, new TypeToken<OtherResponse<OtherOrderModel>>() {
        }.getType(), HTTP_LUCKMONEY_RECHARGE);
    }

    /*===========================================
    * 获取购物车数量
    * ===========================================*/
    private void getCarListNum() {
        // userId is the account's uNumber, so this needs a logged-in account; both callers check
        // getOtherAccountModel first.
        HashMap<String, String> carListMap = new HashMap<String, String>();
        carListMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        String url = "http://gkp.example/GkpService/server/user/cart/list";
        sendGkpHttpGet(url, carListMap, new TypeToken<ResponseModel<List<CartModel>>>() {
        }.getType(), USERCARTLIST_NETWORK_REFRESH_TYPE);
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case CATEGORY_LIST_NETWORK_DATA:
                // Error replies arrive as MsgModel; anything else is cast to the typed response
                // for this code.
                if (obj != null && obj instanceof MsgModel) {
                    MsgModel errorMsgModel = (MsgModel) obj;
                    NotifyMgr.showShortToast(errorMsgModel.getValue());
                } else {
                    ResponseModel<List<CategoryModel>> responseModel = (ResponseModel<List<CategoryModel>>) obj;
                    // The server categories replace the old ones, then a local "all" item with a
                    // drawable icon is appended at the end.
                    categoryModelList.clear();
                    categoryModelList.addAll(responseModel.getData());
                    CategoryModel allCategoryModel = new CategoryModel();
                    allCategoryModel.res = R.drawable.icon_cate_all;
                    allCategoryModel.name = "全部";
                    categoryModelList.add(allCategoryModel);
                    businessCateAdapter.setData(categoryModelList);

                    // The grid has five columns of square cells width/5 wide, so its height is
                    // width/5 times the row count; e.g. 9 server categories plus the added one
                    // give 10 items, 10 % 5 == 0, so 2 rows; 11 items give 3 rows, and on a 1080
                    // px screen 1080/5*3 = 648 px.
                    int width = Utils.getScreenWidth(getActivity());
                    int row;
                    if (categoryModelList.size() % 5 != 0) {
                        row = categoryModelList.size() / 5 + 1;
                    } else {
                        row = categoryModelList.size() / 5;
                    }
                    LinearLayout.LayoutParams gvLp = new LinearLayout.LayoutParams(width, width / 5 * row);
                    rl_cate.setLayoutParams(gvLp);
                }
                break;
            case BUSINESS_LIST_NETWORK_DATA:
                // Both the refresh and the load-more indicators are stopped, whichever one started
                // the call.
                dismissProgressDialog();
                pl_layout.finishRefresh();
                pl_layout.finishLoadMore();
                if (obj != null && obj instanceof MsgModel) {
                    // An error on a later page is read as the end of the data. On page 1 the
                    // adapter gets a fresh empty list so nothing stale is shown, while
                    // businessModelList keeps its items until the next successful page 1 clears
                    // it.
                    if (pageNo != 1) {
                        NotifyMgr.showShortToast("没有更多数据");
                    } else {
                        businessAdapter.mList = new ArrayList<BusinessModel>();
                        businessAdapter.notifyDataSetChanged();
                    }
                } else {
                    ResponseModel<List<BusinessModel>> businessResponseModel = (ResponseModel<List<BusinessModel>>) obj;
                    // Page 1 replaces the list and later pages append; e.g. after pages 1 and 2 of
                    // 10 items each, the adapter holds 20.
                    if (pageNo == 1) {
                        businessModelList.clear();
                    }
                    businessModelList.addAll(businessResponseModel.getData());
                    businessAdapter.mList = businessModelList;
                    businessAdapter.notifyDataSetChanged();
                }
                break;
            case GET_RED_NETWORK_DATA:
                dismissProgressDialog();
                if (obj != null && obj instanceof MsgModel) {
                    MsgModel errorMsgModel = (MsgModel) obj;
                    NotifyMgr.showShortToast(errorMsgModel.getValue());
                } else {
                    ResponseModel<LuckMoneyModel> luckmoneyResponseModel = (ResponseModel<LuckMoneyModel>) obj;
                    LuckMoneyModel luckMoneyModel = luckmoneyResponseModel.getData();
                    // Shows the won amount, image and slogan, then at once posts the order that
                    // credits the amount.
                    LuckyMoneyDialog dialog = new LuckyMoneyDialog(getActivity(), String.valueOf(luckMoneyModel.price), luckMoneyModel.image, luckMoneyModel.slogan);
                    dialog.show();
                    getOtherOrder(String.valueOf(luckMoneyModel.price));
                }
                break;
            case GET_GIFT_NETWORK_DATA:
                dismissProgressDialog();
                // 错误消息不提示
                if (!(obj instanceof MsgModel)) {
                    ResponseModel<String> presentResponseModel = (ResponseModel<String>) obj;
                    String loadurl = presentResponseModel.getData();
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("webview_url", loadurl);
                    startActivity(intent);
                }
                break;
            case HTTP_LUCKMONEY_ORDER:
                dismissProgressDialog();
                // 错误消息不提示
                if (!(obj instanceof MsgModel)) {
                    OtherResponse<OtherOrderModel> orderResponse = (OtherResponse<OtherOrderModel>) obj;
                    // Only the first result is used; a missing or empty result shows the server
                    // message instead of going on with the chain.
                    if (orderResponse.getResult() != null && !orderResponse.getResult().isEmpty()) {
                        OtherOrderModel otherOrderModel = orderResponse.getResult().get(0);
                        getLuckMoney(otherOrderModel.getOid());
                    } else {
                        Toast.makeText(getActivity(), orderResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case HTTP_LUCKMONEY_RECHARGE:
                // 错误消息不提示
                if (!(obj instanceof MsgModel)) {
                    OtherResponse<OtherOrderModel> pointResponse = (OtherResponse<OtherOrderModel>) obj;
                    if (pointResponse.getResult() != null && !pointResponse.getResult().isEmpty()) {
                        OtherOrderModel pointOrderModel = pointResponse.getResult().get(0);
                        // Stores the returned point balance on the shared account model.
                        ApplicationConfig.getOtherAccountModel().setuPoint(pointOrderModel.getPoint());
                    } else {
                        NotifyMgr.showShortToast(pointResponse.getMessage());
                    }
                }
                break;
            case USERCARTLIST_NETWORK_REFRESH_TYPE:
                dismissProgressDialog();
                if (obj != null && obj instanceof MsgModel) {
                    MsgModel errorMsgModel = (MsgModel) obj;
                    // Key 001 hides the badge without a message, and other errors are shown as a
                    // toast; getKey() must not be null here.
                    if (errorMsgModel.getKey().equals("001")) {
                        shoppingMsgTv.setVisibility(View.GONE);
                    } else {
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                    }
                } else {
                    ResponseModel<List<CartModel>> cartlistModel = (ResponseModel<List<CartModel>>) obj;
                    if (cartlistModel.getData() != null) {
                        shoppingMsgTv.setVisibility(View.VISIBLE);
                        // The badge shows the number of entries in the cart list.
                        shoppingMsgTv.setText(String.valueOf(cartlistModel.getData().size()));
                    }
                }
                break;
            // View click ids share this switch with the request codes.
            case R.id.shoppingLayout:
                // A null account model means no one is logged in, so cart and scanner taps go to
                // the login flow first.
                if (ApplicationConfig.getOtherAccountModel() == null) {
                    AppContants.mAppMgr.login(getActivity());
                } else {
                    Intent cartIntent = new Intent(getActivity(), CartActivity.class);
                    startActivity(cartIntent);
                }
                break;
            case R.id.txv_city:
                // The picked city comes back in onActivityResult under REQUEST_CODE_SCAN_CITY.
                startActivityForResult(new Intent(getActivity(), CityListActivity.class), REQUEST_CODE_SCAN_CITY);
                break;
            case R.id.rl_serch:
                startActivity(new Intent(getActivity(), BusinessSerchListActivity.class));
                break;
            case R.id.txv_scancode:
                if (ApplicationConfig.getOtherAccountModel() == null) {
                    AppContants.mAppMgr.login(getActivity());
                } else {
                    checkCameraPermission();
                }
                break;
        }
    }


    public void initLocation() {
        // Restores the city label from the locally saved city, then always loads page 1 behind a
        // progress dialog that the list reply dismisses.
        String city = Utils.getLocalSave(AppContants.mContext, "gkp_save_file", "city");
        if (!TextUtils.isEmpty(city)) {
            txv_city.setText(city);
        }
        pageNo = 1;
        showProgressDialog();
        getBusinessList();
    }

    private void locationSearchQuery(String cityName) {
        // Searches a single POI for a fixed keyword inside the chosen city, only to obtain that
        // city's coordinates, adcode and city name.
        PoiSearch.Query query = new PoiSearch.Query("政府", "", cityName);//第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        // One result is enough, since only the first item is read.
        query.setPageSize(1);// 设置每页最多返回多少条poiitem
        query.setPageNum(1);//设置查询页码
        PoiSearch poiSearch = new PoiSearch(getActivity(), query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int rCode) {
            }

            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                // The dialog is dismissed in every branch, failures included.
                dismissProgressDialog();
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getQuery() != null) {// 搜索poi的结果
                        List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据
                        if (poiItems != null && poiItems.size() > 0) {
                            // Saves city, adcode and "lat,lng" locally, so initLocation and the
                            // type 1 city choice can reuse them. It then sets the array that
                            // getBusinessList sends, with index 0 as latitude and index 1 as
                            // longitude to match what that method reads.
                            Utils.setLocalSave(AppContants.mContext, "gkp_save_file", "city", poiItems.get(0).getCityName());
                            Utils.setLocalSave(AppContants.mContext, "gkp_save_file", "adcode", poiItems.get(0).getAdCode());
                            Utils.setLocalSave(AppContants.mContext, "gkp_save_file", "latlng", poiItems.get(0).getLatLonPoint().getLatitude() + "," + poiItems.get(0).getLatLonPoint().getLongitude());
                            String[] locationArr = new String[]{String.valueOf(poiItems.get(0).getLatLonPoint().getLatitude()), String.valueOf(poiItems.get(0).getLatLonPoint().getLongitude())};
                            ApplicationConfig.setLocationArray(locationArr);
                            pageNo = 1;
                            getBusinessList();
                        } else {
                            NotifyMgr.showShortToast("对不起，没有搜索到相关数据！");
                        }
                    } else {
                        NotifyMgr.showShortToast("对不起，没有搜索到相关数据！");
                    }
                } else {
                    // Any non-success code is shown as the raw number.
                    NotifyMgr.showShortToast("错误码:" + rCode);
                }
            }
        });
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    /*===============================
    * 处理扫码及城市选择回调结果
    * ==============================*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SCAN_DATA) {
            // data is read without a null check, so the scanner must return an Intent together
            // with RESULT_OK; scanType defaults to 0 when absent.
            String str = data.getStringExtra("data");
            int scanType = data.getIntExtra("scanType", 0);
            if (TextUtils.isEmpty(str)) {
                NotifyMgr.showShortToast("扫描数据为空");
            } else {
                switch (scanType) {
                    case 0:
                        // Type 0 is a merchant payment code: the merchant id is extracted and
                        // passed to BusinessDetailPayActivity as ID.
                        Intent intent = new Intent(getActivity(), BusinessDetailPayActivity.class);
                        if (!TextUtils.isEmpty(str) && str.contains("GkpService/server/user/scanCode/scan")) {
                            // For a scan endpoint link, the id is the value after businessId= in
                            // the first &-separated part that contains it; e.g.
                            // "...scan?a=1&businessId=42" gives "42". If no part contains it, the
                            // whole scanned text is passed on.
                            String[] splitArr = str.split("&");
                            if (splitArr == null) {
                                NotifyMgr.showShortToast("商家不存在");
                                break;
                            }
                            for (String s : splitArr) {
                                if (s.contains("businessId")) {
                                    str = s.substring(s.indexOf("businessId=") + "businessId=".length());
                                    break;
                                }
                            }
                        } else if (!TextUtils.isEmpty(str) && str.contains("GKPId=")) {
                            // Otherwise everything after the first GKPId= is taken as the id, e.g.
                            // "x?GKPId=7" gives "7".
                            str = str.substring(str.indexOf("GKPId=") + "GKPId=".length());
                        } else {
                            NotifyMgr.showShortToast("商家不存在");
                            break;
                        }
                        intent.putExtra("ID", str);
                        startActivity(intent);
                        break;
                    case 1:
                        // Type 1 is a red packet: a full http link must point at the service host
                        // and gets the parameters appended, while any other text is treated as a
                        // suffix of the scan endpoint. Both forms read the account for userId, so
                        // a logged-in user is required.
                        if (str.startsWith("http://")) {
                            if (!isGkpServiceUrl(str)) {
                                NotifyMgr.showShortToast("二维码无效");
                                break;
                            }
                            // The parameters are joined with &, so the scanned link is expected to
                            // carry a query already.
                            str += "&type=0&isApp=true&userId=" + ApplicationConfig.getOtherAccountModel().getuNumber();
                        } else {
                            str = "http://gkp.example/GkpService/server/user/scanCode/scan" + str + "&type=0&isApp=true&userId=" + ApplicationConfig.getOtherAccountModel().getuNumber();
                        }
                        showProgressDialog();
                        sendGkpHttpGet(str, null, new TypeToken<ResponseModel<LuckMoneyModel>>() {
                        }.getType(), GET_RED_NETWORK_DATA);
                        break;
                    case 2:
                        // Type 2 is a gift code: it is handled like type 1 but sends type=1, and
                        // the reply is a page address.
                        if (str.startsWith("http://")) {
                            if (!isGkpServiceUrl(str)) {
                                NotifyMgr.showShortToast("二维码无效");
                                break;
                            }
                            str += "&type=1&isApp=true&userId=" + ApplicationConfig.getOtherAccountModel().getuNumber();
                        } else {
                            str = "http://gkp.example/GkpService/server/user/scanCode/scan" + str + "&type=1&isApp=true&userId=" + ApplicationConfig.getOtherAccountModel().getuNumber();
                        }
                        sendGkpHttpGet(str, null, new TypeToken<ResponseModel<String>>() {
                        }.getType(), GET_GIFT_NETWORK_DATA);
                        showProgressDialog();
                        break;
                }

            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SCAN_CITY) {
            // type 1 keeps the locally saved city and reloads page 1. Any other value carries a
            // CityModel, which locationSearchQuery geocodes before it reloads the list.
            int type = data.getIntExtra("type", 0);
            if (type == 1) {
                txv_city.setText(Utils.getLocalSave(AppContants.mContext, "gkp_save_file", "city"));
                pageNo = 1;
                getBusinessList();
            } else {
                CityModel cityModel = (CityModel) data.getSerializableExtra("city");
                txv_city.setText(cityModel.name);
                locationSearchQuery(cityModel.name);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cart badge each time the fragment resumes, only for a logged-in account,
        // since getCarListNum reads the account.
        if (ApplicationConfig.getOtherAccountModel() != null) {
            getCarListNum();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched by show and hide do not get onResume, so the badge is also refreshed
        // when the fragment becomes visible again.
        if (!hidden && ApplicationConfig.getOtherAccountModel() != null) {
            getCarListNum();
        }
    }

    /*===============================
    * 回调 -- 请求权限结果
    * ==============================*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_REQUESTCODE:  //权限请求回调了
                // The length check covers an empty result array; on a grant the scanner starts
                // just as it does in checkCameraPermission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent luckmoneyIntent = new Intent(getActivity(), OtherScanActivity.class);
                    startActivityForResult(luckmoneyIntent, REQUEST_CODE_SCAN_DATA);
                } else {
                    Toast.makeText(getActivity(), "权限被拒绝,无法获取打开摄像头进行扫码", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
