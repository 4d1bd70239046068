/*
 * Shows one merchant's detail page: a header with logo, name, category, address and distance,
 * above a two-column grid of that merchant's products. onCreate runs initUi, initData and
 * initListener in that order. initData takes the BusinessModel handed in by the caller, renders it
 * at once and then asks the server for full details. handleMessage is the single dispatcher: it
 * takes network results keyed by the request codes below and click events keyed by view id. The
 * scan button leads through a login check, the camera permission, the scanner and
 * onActivityResult. From there it goes to the pay page, a two-step red-packet credit chain, or a
 * gift web page. The field businessModel is shared by all these paths and is replaced by the
 * server copy once that arrives.
 */
package com.almelix.gkp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.adapter.BusinessRecyclerViewAdapter;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.BusinessModel;
import com.almelix.gkp.model.LuckMoneyModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.OtherOrderModel;
import com.almelix.gkp.model.OtherResponse;
import com.almelix.gkp.model.ProductModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.GlideUtils;
import com.almelix.gkp.utils.IntentUtils;
import com.almelix.gkp.utils.LogUtils;
import com.almelix.gkp.utils.SystemBarTintManager;
import com.almelix.gkp.utils.Utils;
import com.almelix.gkp.views.LuckyMoneyDialog;
import com.google.gson.reflect.TypeToken;
import com.valnovan.library.comm.LibraryGlobal;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshBase;
import com.valnovan.library.ui.pulltorefresh.extras.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商家详情
 */
public class BusinessDetailsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener, BusinessRecyclerViewAdapter.OnRecyclerItemClickListener {
    /**
     * Tag passed to LogUtils by every catch block in this class.
     */
    private static final String TAG = BusinessDetailsActivity.class.getName();
    /**
     * Intent extra key under which callers must put a serializable BusinessModel; initData closes
     * the screen with a toast when it is absent.
     */
    public static final String DATA = "business_data";
    /**
     * Request codes 100 to 105 go out with each HTTP call and come back as the what value in
     * handleMessage, so they must stay distinct from each other and from the view ids that
     * handleMessage also switches on.
     */
    private static final int businessdetails_network_refresh_type = 100;
    private static final int saveFavorite_network_refresh_type = 101;
    private static final int GET_RED_NETWORK_DATA = 102;
    private static final int GET_GIFT_NETWORK_DATA = 103;
    private static final int HTTP_LUCKMONEY_ORDER = 104;
    private static final int HTTP_LUCKMONEY_RECHARGE = 105;

    private PullToRefreshRecyclerView pullToRefreshRecyclerView;
    private RecyclerView mRecyclerView;
    private BusinessRecyclerViewAdapter businessRecyclerViewAdapter;
    private ImageButton backButton, favButton, imgbtn_scan;
    private View headerView;
    private BusinessModel businessModel;
    private ImageView topImageView;
    private TextView title, distance, category, addressTextView, txv_pay;
    private RelativeLayout locationLayout, topLayout;
    private ImageButton phoneButton;
    /**
     * Stays 0 below KitKat, so the title bar then gets no extra top margin.
     */
    private int statusBarHeight = 0;//状态栏
    /**
     * Request code for the runtime camera permission; it is matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_REQUESTCODE = 1000;//请求Camer权限ID位
    /**
     * Request code for the scanner activity; onActivityResult only parses results that carry it.
     */
    private static final int REQUEST_CODE_SCAN_DATA = 1001;
    private static final String SCAN_CODE_URL = "http://www.gkp-service.example/GkpService/server/user/scanCode/scan";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSystemBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_details);
        // From KitKat on the status bar is made translucent and content draws beneath it. The
        // measured height is applied as a margin in initUi, so init must run after this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager mTintManager = new SystemBarTintManager(this);
            statusBarHeight = mTintManager.getConfig().getStatusBarHeight();
        }
        init();
    }

    /**
     * Order matters: initUi finds the views that refreshData writes to, initData creates the
     * adapter that initListener registers on, and each step logs its own failures instead of
     * crashing the activity.
     */
    private void init() {
        try {
            initUi();
            initData();
            initListener();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void initUi() {
        try {
            pullToRefreshRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.pullToRefreshRecyclerView);
            backButton = (ImageButton) findViewById(R.id.backButton);
            favButton = (ImageButton) findViewById(R.id.favButton);
            imgbtn_scan = (ImageButton) findViewById(R.id.imgbtn_scan);
            // The actual RecyclerView inside the pull-to-refresh wrapper; layout manager, animator
            // and adapter are all set on this inner view.
            mRecyclerView = pullToRefreshRecyclerView.getRefreshableView();
            // Inflated with no parent; the header's views below are found through headerView,
            // while topLayout and the buttons belong to the activity layout itself.
            headerView = LayoutInflater.from(this).inflate(R.layout.layout_business_details_header_item, null);
            topImageView = (ImageView) headerView.findViewById(R.id.imageView);
            topLayout = (RelativeLayout) findViewById(R.id.topLayout);
            title = (TextView) headerView.findViewById(R.id.title);
            category = (TextView) headerView.findViewById(R.id.category);
            addressTextView = (TextView) headerView.findViewById(R.id.addressTextView);
            distance = (TextView) headerView.findViewById(R.id.distance);
            phoneButton = (ImageButton) headerView.findViewById(R.id.phoneButton);
            locationLayout = (RelativeLayout) headerView.findViewById(R.id.locationLayout);
            txv_pay = (TextView) headerView.findViewById(R.id.txv_pay);
            // Makes the header image a square as wide as the screen, e.g. a 1080-pixel-wide screen
            // gives a 1080×1080 image.
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) topImageView.getLayoutParams();
            llp.width = AppContants.mScreenWidth;
            llp.height = AppContants.mScreenWidth;
            topImageView.setLayoutParams(llp);
            RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
            // Shifts the title bar down by the status bar height so it is not drawn under the
            // translucent status bar.
            topLayoutParams.topMargin = statusBarHeight;//设置间距，防止状态栏和标题栏冲突
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void initData() {
        try {
            businessModel = (BusinessModel) getIntent().getSerializableExtra(DATA);
            if (businessModel == null) {
                NotifyMgr.showShortToast("参数传入错误");
                finish();
                return;
            } else {
                // Fills the header from the passed-in model right away, so the page shows
                // something before the details request returns.
                refreshData(businessModel);
            }
            // Two columns laid out vertically, so products form a staggered grid under the header.
            StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(
                    2, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            pullToRefreshRecyclerView.setOnRefreshListener(this);
            // Starts empty; refreshData swaps in the server's product list when the details
            // response arrives.
            List<ProductModel> list = new ArrayList();
            businessRecyclerViewAdapter = new BusinessRecyclerViewAdapter(this, list);
            mRecyclerView.setAdapter(businessRecyclerViewAdapter);
            businessRecyclerViewAdapter.setmHeaderView(headerView);
            // Sent last, after the adapter exists, so the response handled in refreshData always
            // has an adapter to fill.
            getBusinessDetails();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }


    /**
     * Android 6.0 动态权限获取
     */
    private void checkCameraPermission() {
        // Below Android 6.0 the camera permission is granted at install time, so the scanner opens
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent scanIntent = new Intent(this, OtherScanActivity.class);
            startActivityForResult(scanIntent, REQUEST_CODE_SCAN_DATA);
        } else {
            if (ContextCompat.checkSelfPermission(LibraryGlobal.mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The user's answer comes back in onRequestPermissionsResult under
                // CAMERA_REQUESTCODE, which then opens the scanner.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        CAMERA_REQUESTCODE);
            } else {
                Intent scanIntent = new Intent(this, OtherScanActivity.class);
                startActivityForResult(scanIntent, REQUEST_CODE_SCAN_DATA);
            }
        }
    }

    /**
     * 生成OTHER大POINT系统订单
     */
    private void getOtherOrder(String price) {
        // First step of crediting a red packet: the price from the scan result, plus the fixed
        // type 5, rClass 1 and remark, e.g. uNumber U1 and price 2.5 give
        // "uNumber=U1&price=2.5&type=5&rClass=1&remark=红包".
        StringBuffer orderValue = new StringBuffer();
        orderValue.append("uNumber=").append(ApplicationConfig.getOtherAccountModel().getuNumber());
        orderValue.append("&price=").append(price);
        orderValue.append("&type=5&rClass=1&remark=红包");
        // The reply is parsed as OtherResponse<OtherOrderModel> and handled under
        // HTTP_LUCKMONEY_ORDER, which passes the first result's Oid to getLuckMoney.
        sendOtherHttpPost("https://www.points-platform.example/api/Tran/TranOrder?" + orderValue, new TypeToken<OtherResponse<OtherOrderModel>>() {
        }.getType(), HTTP_LUCKMONEY_ORDER);
    }

    /**
     * 生成OTHER大POINT系统充值
     */
    private void getLuckMoney(String Oid) {
        // Second step of the chain: recharges the order created by getOtherOrder, identified by
        // the Oid from that step's response.
        StringBuffer payValue = new StringBuffer();
        payValue.append("uNumber=").append(ApplicationConfig.getOtherAccountModel().getuNumber());
        payValue.append("&Oid=").append(Oid);
        sendOtherHttpPost("https://www.points-platform.example/api/Tran/Recharge?" + payValue, new TypeToken<OtherResponse<OtherOrderModel>>() {
        }.getType(), HTTP_LUCKMONEY_RECHARGE);
    }

    private void getBusinessDetails() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", businessModel.id);
        // The saved value is stored as "lat,lng", e.g. "31.2,121.5" sends lat=31.2 and lng=121.5;
        // when nothing is saved, both parameters are left out.
        String latlng = Utils.getLocalSave(AppContants.mContext, "gkp_save_file", "latlng");
        if (!TextUtils.isEmpty(latlng)) {
            String[] array = latlng.split(",");
            map.put("lng", array[1]);
            map.put("lat", array[0]);
        }
        // userId is only sent when an account is logged in.
        if (ApplicationConfig.getOtherAccountModel() != null) {
            map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        }
        sendGkpHttpGet("http://www.gkp-service.example/GkpService/server/mch/business/details", map, new TypeToken<ResponseModel<BusinessModel>>() {
        }.getType(), businessdetails_network_refresh_type);
        // Dismissed in handleMessage under businessdetails_network_refresh_type, on success and on
        // error alike.
        showProgressDialog();
    }

    void refreshData(BusinessModel model) {
        try {
            if (!TextUtils.isEmpty(model.logo)) {
                // logo may hold several image addresses joined by "|"; only the first is kept,
                // e.g. "a.jpg|b.jpg" becomes "a.jpg". This rewrites model.logo in place.
                String[] imgArray = model.logo.split("\\|");
                if (imgArray != null && imgArray.length > 0) {
                    model.logo = imgArray[0];
                }
            }
            // Addresses containing "oss" get an OSS image-processing resize query sized to the
            // screen, e.g. width 1080 appends "?x-oss-process=image/resize,h_1080,w_1080". Because
            // model.logo is changed in place, each model object should pass through here only
            // once.
            if (!TextUtils.isEmpty(model.logo) && model.logo.contains("oss")) {
                model.logo = model.logo + "?x-oss-process=image/resize,h_"
                        + AppContants.mScreenWidth + "," + "w_" + AppContants.mScreenWidth;
            }
            GlideUtils.load(model.logo, topImageView);
            // Each text field is only set when the model has a value, so an empty value keeps
            // whatever text was shown before.
            if (!TextUtils.isEmpty(model.name)) {
                title.setText(model.name);
            }
            if (model.category != null && !TextUtils.isEmpty(model.category.name)) {
                category.setText(model.category.name);
            }
            if (!TextUtils.isEmpty(model.position)) {
                addressTextView.setText(model.position);
            }
            if (!TextUtils.isEmpty(model.distance)) {
                // The distance is shown in metres, e.g. "350" is displayed as "350米".
                distance.setText(model.distance + "米");
            }
            // The product list is replaced only when non-empty, so an empty server list leaves the
            // grid unchanged.
            if (model.productList != null && model.productList.size() > 0) {
                businessRecyclerViewAdapter.mList = model.productList;
                businessRecyclerViewAdapter.notifyDataSetChanged();
            }
            // The icon follows is_favorite; handleMessage flips the same flag after a successful
            // favourite request.
            if (model.is_favorite) {
                favButton.setImageResource(R.mipmap.fav_on);
            } else {
                favButton.setImageResource(R.mipmap.fav);
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Every clickable view reports to this activity, and its click arrives in handleMessage under
     * that view's id.
     */
    void initListener() {
        try {
            txv_pay.setOnClickListener(this);
            favButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            phoneButton.setOnClickListener(this);
            locationLayout.setOnClickListener(this);
            imgbtn_scan.setOnClickListener(this);
            addressTextView.setOnClickListener(this);
            businessRecyclerViewAdapter.setOnRecyclerItemClickListener(this);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case businessdetails_network_refresh_type:
                try {
                    dismissProgressDialog();
                    // A MsgModel result means the request failed; its text is shown as a toast and
                    // the handler stops.
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        return;
                    }
                    ResponseModel<BusinessModel> responseModel = (ResponseModel<BusinessModel>) obj;
                    responseModel.getMsg();
                    // The server copy replaces the intent copy, so later favourite, pay, phone and
                    // map actions use the fuller data.
                    businessModel = responseModel.getData();
                    refreshData(businessModel);
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case saveFavorite_network_refresh_type:
                try {
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        return;
                    }
                    ResponseModel responseModel = (ResponseModel) obj;
                    // On success the flag is toggled locally, not read from the response, e.g.
                    // false becomes true and the icon turns to fav_on with a "收藏成功" toast.
                    businessModel.is_favorite = !businessModel.is_favorite;
                    if (businessModel.is_favorite) {
                        favButton.setImageResource(R.mipmap.fav_on);
                        NotifyMgr.showShortToast("收藏成功");
                    } else {
                        NotifyMgr.showShortToast("取消收藏");
                        favButton.setImageResource(R.mipmap.fav);
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case GET_RED_NETWORK_DATA:
                try {
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        return;
                    }
                    ResponseModel<LuckMoneyModel> luckmoneyResponseModel = (ResponseModel<LuckMoneyModel>) obj;
                    LuckMoneyModel luckMoneyModel = luckmoneyResponseModel.getData();
                    // Shows the red packet's price, image and slogan, then starts the two-step
                    // credit chain with the same price.
                    LuckyMoneyDialog luckyMoneyPopup = new LuckyMoneyDialog(this,
                            String.valueOf(luckMoneyModel.price), luckMoneyModel.image, luckMoneyModel.slogan);
                    luckyMoneyPopup.show();
                    getOtherOrder(String.valueOf(luckMoneyModel.price));   //充值到平台（OTHER）
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case GET_GIFT_NETWORK_DATA:
                try {
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        // Errors for the gift request are dropped without a toast.
                        return;
                    }
                    ResponseModel<String> presentResponseModel = (ResponseModel<String>) obj;
                    // The response data is an address, opened in WebViewActivity under the
                    // "webview_url" extra.
                    String loadurl = presentResponseModel.getData();
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("webview_url", loadurl);
                    startActivity(intent);
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case HTTP_LUCKMONEY_ORDER:
                try {
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        return;
                    }
                    OtherResponse<OtherOrderModel> orderResponse = (OtherResponse<OtherOrderModel>) obj;
                    // Only the first result is used; an empty or missing result list shows the
                    // server's message instead.
                    if (orderResponse.getResult() != null && !orderResponse.getResult().isEmpty()) {
                        getLuckMoney(orderResponse.getResult().get(0).getOid());
                    } else {
                        Toast.makeText(this, orderResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case HTTP_LUCKMONEY_RECHARGE:
                try {
                    if (obj != null && obj instanceof MsgModel) {
                        return;
                    }
                    OtherResponse<OtherOrderModel> pointResponse = (OtherResponse<OtherOrderModel>) obj;
                    if (pointResponse.getResult() != null && !pointResponse.getResult().isEmpty()) {
                        OtherOrderModel pointOrderModel = pointResponse.getResult().get(0);
                        // The point balance from the recharge reply is written into the in-memory
                        // account model.
                        ApplicationConfig.getOtherAccountModel().setuPoint(pointOrderModel.getPoint());
                    } else {
                        NotifyMgr.showShortToast(pointResponse.getMessage());
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            // From here on, the cases are view ids delivered as what, matching the views
            // registered in initListener.
            case R.id.txv_pay:
                try {
                    // Paying needs a logged-in account; otherwise login starts and the user is
                    // told to sign in first.
                    if (ApplicationConfig.getOtherAccountModel() == null) {  //进行登录
                        AppContants.mAppMgr.login(this);
                        NotifyMgr.showShortToast("请先登录");
                        return;
                    } else {
                        // The pay page receives the current businessModel, which is the server
                        // copy once the details have loaded.
                        Intent intent = new Intent(this, BusinessDetailPayActivity.class);//进入支付页面
                        intent.putExtra("businessModel", businessModel);
                        startActivity(intent);
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case R.id.backButton:
                try {
                    finish();
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case R.id.phoneButton:
                try {
                    if (businessModel != null) {
                        IntentUtils.toIntentPhone(this, businessModel.phone);
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case R.id.addressTextView:
                try {
                    if (businessModel != null) {
                        try {
                            // Builds a geo URI such as "geo:31.2,121.5?q=<position>". If no app
                            // can handle it, startActivity throws and the "no map app" toast is
                            // shown.
                            Uri mUri = Uri.parse("geo:" + businessModel.lat + "," + businessModel.lng + "?q=" + businessModel.position);
                            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                            startActivity(mIntent);
                        } catch (Exception e) {
                            NotifyMgr.showShortToast("您没有安装地图应用");
                        }
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case R.id.favButton:
                try {
                    // Favouriting needs a logged-in account; the request result is handled under
                    // saveFavorite_network_refresh_type.
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(this);
                        return;
                    }
                    HashMap<String, String> map = new HashMap<>();
                    map.put("businessId", businessModel.id);
                    map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
                    sendGkpHttpGet("http://www.gkp-service.example/GkpService/server/user/my/saveFavorite", map, new TypeToken<ResponseModel<String>>() {
                    }.getType(), saveFavorite_network_refresh_type);
                    showProgressDialog();
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case R.id.imgbtn_scan: //扫码获取积分或者抵用券
                try {
                    // Login is checked before scanning, so the scan paths in onActivityResult can
                    // read the account model without a null check.
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(this);
                        return;
                    } else {
                        checkCameraPermission();
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
        }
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
        return 0;
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Ends the pull gesture at once without reloading anything.
        pullToRefreshRecyclerView.onRefreshComplete();
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        // The position indexes the adapter's current product list directly.
        intent.putExtra(ProductDetailActivity.DATA, businessRecyclerViewAdapter.mList.get(position));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_REQUESTCODE:
                // An empty grantResults array, which Android returns for a cancelled request, is
                // treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent scanIntent = new Intent(this, OtherScanActivity.class);
                    startActivityForResult(scanIntent, REQUEST_CODE_SCAN_DATA);
                } else {
                    Toast.makeText(this, "权限被拒绝,无法获取打开摄像头进行扫码", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 返回页可以接收Intent数据
     *
     * @param data        Intent内容
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {  //-1 代表返回成功 0 代表做返回失败
            if (requestCode == REQUEST_CODE_SCAN_DATA) {
                // The scanner returns the decoded text under "data" and a code type under
                // "scanType". A missing scanType counts as 0, which means a merchant code.
                String scanData = data.getStringExtra("data");
                int scanType = data.getIntExtra("scanType", 0);
                if (TextUtils.isEmpty(scanData)) {
                    NotifyMgr.showShortToast("扫描数据为空");
                } else {
                    switch (scanType) {
                        case 0:   //商家二维码，进入支付页面
                            Intent intent = new Intent(this, BusinessDetailPayActivity.class);
                            // For a scan-service address, the value after "businessId=" in
                            // whichever "&" segment contains it becomes the id. For example,
                            // "...scan?a=1&businessId=42" yields "42". If no segment contains it,
                            // the whole text is passed on.
                            if (!TextUtils.isEmpty(scanData) && scanData.contains("GkpService/server/user/scanCode/scan")) {
                                String[] splitArr = scanData.split("&");
                                if (splitArr == null) {
                                    NotifyMgr.showShortToast("商家不存在");
                                    return;
                                }
                                for (String str : splitArr) {
                                    if (str.contains("businessId")) {
                                        scanData = str.substring(str.indexOf("businessId=") + "businessId=".length());
                                        break;
                                    }
                                }
                            } else if (!TextUtils.isEmpty(scanData) && scanData.contains("GKPId=")) {
                                // The other accepted format takes everything after "GKPId=", e.g.
                                // "x?GKPId=7" yields "7"; any other text is rejected as an unknown
                                // merchant.
                                scanData = scanData.substring(scanData.indexOf("GKPId=") + "GKPId=".length());
                            } else {
                                NotifyMgr.showShortToast("商家不存在");
                                return;
                            }
                            intent.putExtra("ID", scanData);
                            startActivity(intent);
                            break;
                        case 1:
                            //领红包数据请求
                            if (scanData.startsWith("http://") && !scanData.startsWith(SCAN_CODE_URL)) {
                                NotifyMgr.showShortToast("二维码无效");
                                return;
                            }
                            showProgressDialog();
                            if (scanData.startsWith("http://")) {
                                scanData = scanData + "&type=0&isApp=true&userId=" + ApplicationConfig.getOtherAccountModel().getuNumber();
                            } else {
                                scanData = "http://www.gkp-service.example/GkpService/server/user/scanCode/scan" + scanData + "&type=0&isApp=true&userId=" + ApplicationConfig.getOtherAccountModel().getuNumber();
                            }
                            // No separate parameters are passed because all of them are already in
                            // the URL; the reply is handled under GET_RED_NETWORK_DATA.
                            sendGkpHttpGet(scanData, null, new TypeToken<ResponseModel<LuckMoneyModel>>(){}.getType(), GET_RED_NETWORK_DATA);
                            break;
                        case 2:
                            //领取大礼数据请求
                            if (scanData.startsWith("http://") && !scanData.startsWith(SCAN_CODE_URL)) {
                                NotifyMgr.showShortToast("二维码无效");
                                return;
                            }
                            // Same URL rules as the red-packet case but with type=1, and the reply
                            // is handled under GET_GIFT_NETWORK_DATA.
                            if (scanData.startsWith("http://")) {
                                scanData = scanData + "&type=1&isApp=true&userId=" + ApplicationConfig.getOtherAccountModel().getuNumber();
                            } else {
                                scanData = "http://www.gkp-service.example/GkpService/server/user/scanCode/scan" + scanData + "&type=1&isApp=true&userId=" + ApplicationConfig.getOtherAccountModel().getuNumber();
                            }
                            sendGkpHttpGet(scanData, null, new TypeToken<ResponseModel<String>>(){}.getType(), GET_GIFT_NETWORK_DATA);
                            showProgressDialog();
                            break;
                        // Unknown scan types are ignored without any message.
                        default:
                            break;
                    }
                }
            }
        }
    }

}
