/*
 * Shows one merchant's detail screen and its goods for sale, with scan and cart actions. initData
 * reads the BusinessModel extra, copies its app id, key and URL prefix into static AppContants
 * fields, and starts fetching product images on a worker thread. Each reply comes back through
 * mHandler on the main thread. While a reply's postback value is non-empty, the next page of the
 * same kind is requested. Once the last image page is in, product pages are fetched, and each
 * product gets the image URL whose productUid matches its uid. The cart screen is opened with the
 * goods whose count is non-zero, and the counts it returns are copied back by uid.
 */
package com.almelix.gkp.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leadpad.pospal.common.utils.JsonConvertor;
import cn.leadpad.pospal.common.utils.http.ResponseData;
import cn.leadpad.pospal.common.utils.http.ResponsePospal;
import cn.leadpad.pospal.openapi.sdk.PosaplOpenApiRequestData;
import cn.leadpad.pospal.openapi.sdk.PospalApiSerivce;
import cn.leadpad.pospal.openapi.sdk.PostBackParameter;
import cn.leadpad.pospal.openapi.sdk.model.PospalResponseGoodsImageModel;
import cn.leadpad.pospal.openapi.sdk.model.PospalResponseGoodsModel;

import com.almelix.gkp.AppConfig;
import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.adapter.GoodsPosPalAdapter;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.BusinessModel;
import com.almelix.gkp.utils.GlideUtils;
import com.almelix.gkp.utils.ImgUtil;
import com.almelix.gkp.utils.IntentUtils;
import com.almelix.gkp.utils.SystemBarTintManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class BusinessDetailsPospalActivity extends BaseActivity {
    /**
     * Set once in initData from the "business_data" extra; every other method assumes it is
     * non-null, because onCreate stops before initView when it is missing.
     */
    private BusinessModel businessModel;

    private ImageView topImageView;
    private RelativeLayout topLayout;
    private ImageButton backButton;
    private TextView title;
    private TextView category;
    private TextView addressTextView;
    private TextView distance;
    private ImageButton phoneButton;
    private RelativeLayout locationLayout;
    private ListView lv_goods;
    private RelativeLayout rl_cart;
    private RelativeLayout rl_scanmoney;
    private RelativeLayout rl_scanpresent;

    private GoodsPosPalAdapter goodsPosPalAdapter;

    /**
     * Filled page by page by mHandler and shared with goodsPosPalAdapter, which is built on this
     * same list, so appending here and notifying the adapter is enough to show new rows.
     */
    private List<PospalResponseGoodsModel> pospalResponseGoodsModelList;
    /**
     * Collects every image page before any product page is requested, so each product page can be
     * matched against the full set of images.
     */
    private List<PospalResponseGoodsImageModel> pospalResponseGoodsImageModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_detail_pospal);
        // From KitKat on, the status bar is made translucent so the top image can draw under it;
        // initView then pushes topLayout down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // initData may call finish() and leave businessModel null; the early return stops initView
        // from reading views and model fields that are then not used.
        initData();
        if (businessModel == null) {
            return;
        }
        initView();
    }

    private void initData() {
        businessModel = (BusinessModel) getIntent().getSerializableExtra("business_data");
        if (businessModel == null) {
            NotifyMgr.showShortToast("参数传入错误");
            finish();
        } else {
            // These static fields are overwritten each time a detail screen opens, so the requests
            // started below use this merchant's credentials and host.
            AppContants.pospalId = businessModel.appId;
            AppContants.pospalKey = businessModel.appKey;
            AppContants.pospalhost = businessModel.urlPreFix;
            pospalResponseGoodsModelList = new ArrayList<PospalResponseGoodsModel>();
            pospalResponseGoodsImageModelList = new ArrayList<PospalResponseGoodsImageModel>();
            goodsPosPalAdapter = new GoodsPosPalAdapter(this,pospalResponseGoodsModelList);
            // Empty arguments request the first image page; the handler chains every later request
            // from here.
            getProductImagesList("","");
        }
    }

    private void initView() {
        topImageView = (ImageView) findViewById(R.id.imageView);
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        backButton = (ImageButton) findViewById(R.id.backButton);
        title = (TextView) findViewById(R.id.title);
        category = (TextView) findViewById(R.id.category);
        addressTextView = (TextView) findViewById(R.id.addressTextView);
        distance = (TextView) findViewById(R.id.distance);
        phoneButton = (ImageButton) findViewById(R.id.phoneButton);
        locationLayout = (RelativeLayout) findViewById(R.id.locationLayout);
        // Makes the header image a square as wide as the screen, for example 1080 by 1080 pixels
        // on a 1080-pixel-wide screen.
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) topImageView.getLayoutParams();
        llp.width = AppContants.mScreenWidth;
        llp.height = AppContants.mScreenWidth;
        topImageView.setLayoutParams(llp);
        SystemBarTintManager systemBarTintManager = new SystemBarTintManager(this);
        RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        topLayoutParams.topMargin = systemBarTintManager.getConfig().getStatusBarHeight();
        // The logo field may hold several image names joined by '|'; only the first is kept and
        // written back into the model, so "a.jpg|b.jpg" becomes "a.jpg".
        if (!TextUtils.isEmpty(businessModel.logo)) {
            String[] imgArray = businessModel.logo.split("\\|");
            if (imgArray != null && imgArray.length > 0) {
                businessModel.logo = imgArray[0];
            }
        }

        GlideUtils.load(ImgUtil.getImgUrl(businessModel.logo), topImageView);

        if (!TextUtils.isEmpty(businessModel.name)) {
            title.setText(businessModel.name);
        }
        if (businessModel.category != null && !TextUtils.isEmpty(businessModel.category.name)) {
            category.setText(businessModel.category.name);
        }
        if (!TextUtils.isEmpty(businessModel.position)) {
            addressTextView.setText(businessModel.position);
        }
        if (!TextUtils.isEmpty(businessModel.distance)) {
            // The raw distance value is shown with a metre unit appended, so "350" is shown as
            // "350米".
            distance.setText(businessModel.distance + "米");
        }
        lv_goods = (ListView) findViewById(R.id.lv_goods);
        // The adapter is attached only here, but it already holds the shared goods list, and
        // handler replies arrive only after onCreate returns, so lv_goods is set before the first
        // product page uses it.
        lv_goods.setAdapter(goodsPosPalAdapter);
        rl_cart = (RelativeLayout) findViewById(R.id.rl_cart);
        rl_scanmoney = (RelativeLayout) findViewById(R.id.rl_scanmoney);
        rl_scanpresent = (RelativeLayout) findViewById(R.id.rl_scanpresent);

        backButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        rl_cart.setOnClickListener(this);
        rl_scanmoney.setOnClickListener(this);
        rl_scanpresent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.phoneButton:
                if (businessModel != null) {
                    IntentUtils.toIntentPhone(this, businessModel.phone);
                }
                break;
            case R.id.locationLayout:
                if (businessModel != null) {
                    try {
                          // Builds a geo URI from the latitude, longitude and address query, for
                          // example "geo:31.2,121.4?q=<position>". If no installed app can open
                          // it, startActivity throws and a toast is shown instead.
                          Uri mUri = Uri.parse("geo:" + businessModel.lat + "," + businessModel.lng+"?q="+businessModel.position);
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                        startActivity(mIntent);
                    } catch (Exception e) {
                        NotifyMgr.showShortToast("您没有安装地图应用");
                    }
                }
                break;

            case R.id.rl_scanmoney:
                // Without a logged-in account the login flow is started and the break skips the
                // scanner entirely.
                if (ApplicationConfig.getOtherAccountModel()==null){
                    AppContants.mAppMgr.login(this);
                    NotifyMgr.showShortToast("请选登录");
                    break;
                }
            // From Android M on, the camera permission must be granted at run time, so the
            // permission task decides whether to open the scanner; older versions open it
            // directly.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                cameraPermissionTask();
            }else {
                Intent luckmoneyIntent = new Intent(this, ZxingScanActivity.class);
                startActivity(luckmoneyIntent);
            }

                break;
            case R.id.rl_scanpresent:
                if (ApplicationConfig.getOtherAccountModel()==null){
                    AppContants.mAppMgr.login(this);
                    NotifyMgr.showShortToast("请选登录");
                    break;
                }
            // Uses a separate permission request code from the scan-money button, so after a grant
            // EasyPermissions resumes camera2PermissionTask rather than cameraPermissionTask. Both
            // open the same scanner.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                camera2PermissionTask();
            }else {
                Intent presentIntent = new Intent(this, ZxingScanActivity.class);
                startActivity(presentIntent);
            }
                break;
            case  R.id.rl_cart:
                // Only goods with a non-zero count go to the cart. For example, if the list holds
                // 10 products and 2 have counts 1 and 3, a JSON array of those 2 models is sent.
                List<PospalResponseGoodsModel> tempList = new ArrayList<>();
                for (PospalResponseGoodsModel pospalResponseGoodsModel : goodsPosPalAdapter.pospalResponseGoodsModelList){
                    if (pospalResponseGoodsModel.getNum()!=0){
                        tempList.add(pospalResponseGoodsModel);
                    }
                }
                String goodsList = JsonConvertor.toJson(tempList);
                Intent intent = new Intent(this, CartPospalActivity.class);
                intent.putExtra("goodsList", goodsList);
                intent.putExtra("businessId",businessModel.id);
                // The cart reports back with result code 110, which onActivityResult checks; the
                // request code 100 is not looked at there.
                startActivityForResult(intent,100);
                break;

        }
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

    /**
     * Runs the request on a new thread so the network call stays off the main thread; the reply is
     * delivered to mHandler with the image message code. Only when both the type and the value are
     * non-empty is the postback parameter attached to ask for the next page; otherwise the first
     * page is fetched.
     */
    private void getProductImagesList(String parameterType,String parameterValue){
       final PosaplOpenApiRequestData posaplOpenApiRequestData = new PosaplOpenApiRequestData();
        if (!TextUtils.isEmpty(parameterType) && !TextUtils.isEmpty(parameterValue)){
            PostBackParameter postBackParameter = new PostBackParameter(parameterType,parameterValue);
            posaplOpenApiRequestData.setPostBackParameter(postBackParameter);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PospalApiSerivce.sendRequestData(mHandler,AppConfig.queryProductImagePages, posaplOpenApiRequestData,goods_image_list_network_refresh_type);
                }
            }).start();
        }else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PospalApiSerivce.sendRequestData(mHandler,AppConfig.queryProductImagePages,goods_image_list_network_refresh_type);
                }
            }).start();
        }
    }
    /**
     * Same paging scheme as getProductImagesList, but for products, so the reply is tagged with
     * the goods message code.
     */
    private void getProductsList(String parameterType,String parameterValue){
        final PosaplOpenApiRequestData posaplOpenApiRequestData = new PosaplOpenApiRequestData();
        if (!TextUtils.isEmpty(parameterType)&&!TextUtils.isEmpty(parameterValue)){
            PostBackParameter postBackParameter = new PostBackParameter(parameterType,parameterValue);
            posaplOpenApiRequestData.setPostBackParameter(postBackParameter);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PospalApiSerivce.sendRequestData(mHandler,AppConfig.queryProductPages, posaplOpenApiRequestData,goods_list_network_refresh_type);
                }
            }).start();
        }else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PospalApiSerivce.sendRequestData(mHandler,AppConfig.queryProductPages,goods_list_network_refresh_type);
                }
            }).start();
        }
    }

    /**
     * Message codes that tell mHandler which kind of reply msg.obj holds, and so which model type
     * the JSON is parsed into.
     */
    private static final int goods_list_network_refresh_type = 100;
    private static final int goods_image_list_network_refresh_type  = 101;

    /**
     * Created on the main thread when the activity is built, so its messages run on the main
     * looper. That is why it may touch the shared lists, the adapter and the ListView even though
     * the requests are sent from worker threads.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Gson gson = new Gson();
            // Each message is expected to carry a ResponseData in msg.obj whose content is the raw
            // JSON reply.
            ResponseData responseData = (ResponseData) msg.obj;
            String responseContent = responseData.getResponseContent();
            switch (msg.what) {
                case goods_list_network_refresh_type:
                    Type goodsType = new TypeToken<ResponsePospal<PospalResponseGoodsModel>>() {
                    }.getType();
                    ResponsePospal<PospalResponseGoodsModel> goodsResponse = gson.fromJson(responseContent, goodsType);
                    // An empty body parses to null and an error reply carries no data: nothing is listed then.
                    if (goodsResponse != null && goodsResponse.getData() != null && goodsResponse.getData().getResult() != null) {
                        pospalResponseGoodsModelList.addAll(goodsResponse.getData().getResult());
                        // Runs over all images and all products on every product page, including
                        // products from earlier pages. For example, 3 images and 40 products make
                        // 120 uid comparisons. If two images share a productUid, the later one in
                        // the list sets the URL.
                        for (PospalResponseGoodsImageModel pospalResponseGoodsImageModel : pospalResponseGoodsImageModelList){
                            for (PospalResponseGoodsModel pospalResponseGoodsModel : pospalResponseGoodsModelList) {
                                if (pospalResponseGoodsModel.getUid().equals(pospalResponseGoodsImageModel.getProductUid())){
                                    pospalResponseGoodsModel.setImageUrl(pospalResponseGoodsImageModel.getImageUrl());
                                }
                            }
                        }
                        // The list height is recomputed from the new total before the adapter is
                        // notified.
                        setLvHeight(lv_goods,pospalResponseGoodsModelList.size());
                        goodsPosPalAdapter.notifyDataSetChanged();
                        // A non-empty postback value means the server has more products, so the
                        // next page is requested with that parameter; an empty value ends the
                        // paging.
                        if (!TextUtils.isEmpty(goodsResponse.getData().getPostBackParameter().getParameterValue())) {
                            getProductsList(goodsResponse.getData().getPostBackParameter().getParameterType(), goodsResponse.getData().getPostBackParameter().getParameterValue());
                        }
                    }
                    break;
                case goods_image_list_network_refresh_type:
                    Type imagesType = new TypeToken<ResponsePospal<PospalResponseGoodsImageModel>>() {}.getType();
                    ResponsePospal<PospalResponseGoodsImageModel> imagesResponse = gson.fromJson(responseContent, imagesType);
                    if (imagesResponse!=null && imagesResponse.getData()!=null){
                        pospalResponseGoodsImageModelList.addAll(imagesResponse.getData().getResult());
                        // Images are paged to the end before products start, and an empty postback
                        // value is what switches the chain over to getProductsList. This order
                        // matters because image URLs are assigned only while product pages arrive.
                        if (!TextUtils.isEmpty(imagesResponse.getData().getPostBackParameter().getParameterValue())){
                            //网络请求数据
                            getProductImagesList(imagesResponse.getData().getPostBackParameter().getParameterType(),imagesResponse.getData().getPostBackParameter().getParameterValue());
                        }else {
                            //网络请求数据
                            getProductsList("","");
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code; 110 is the code the cart returns, and
        // "carList" holds its goods as a JSON array.
        switch (resultCode) {
            case 110:
                String dataStr = data.getStringExtra("carList");
                Gson gson = new Gson();
                Type goodsListType = new TypeToken<List<PospalResponseGoodsModel>>() {}.getType();
                List<PospalResponseGoodsModel> cartGoodsList = gson.fromJson(dataStr, goodsListType);
                for (PospalResponseGoodsModel cartPospalResponseGoodsModel : cartGoodsList){
                    for (PospalResponseGoodsModel goodsModel : pospalResponseGoodsModelList){
                        // Copies each cart item's count onto the listed product with the same uid,
                        // stopping at the first match. Listed goods that are not in the returned
                        // array keep their current count.
                        if (goodsModel.getUid().equals(cartPospalResponseGoodsModel.getUid())){
                            goodsModel.setNum(cartPospalResponseGoodsModel.getNum());
                            break;
                        }
                    }
                }
                goodsPosPalAdapter.notifyDataSetChanged();
                break;
        }
    }

    // 按首个子项的高度和分隔线高度计算列表总高度
    private void setLvHeight(ListView lv,int size) {
        // Uses the height of row 0's layout params for every row. For example, 5 rows of height
        // 120 with a 2-pixel divider give 120 × 5 + 2 × 4 = 608.
        if(lv.getAdapter().getCount()!=0){
            int count =size;
            int totalheight =0;
            View listItem = lv.getAdapter().getView(0, null, lv);
            int height =listItem.getLayoutParams().height;
            //获取子项间分隔符占用的高度
            int totalPadding= lv.getDividerHeight() * (count - 1);
            int totalfinal=height * count+totalPadding;
            ViewGroup.LayoutParams params =  lv.getLayoutParams();
            params.height=totalfinal;
        }
    }

    /**
     * Separate request codes let each annotated task below be resumed on its own after the user
     * grants the camera permission.
     */
    private static final int PERM_CAMERA = 323;
    private static final int PERM_CAMERA2 = 324;

    /**
     * EasyPermissions calls this method again once PERM_CAMERA is granted; on that second pass
     * hasPermissions is true and the scanner opens.
     */
    @AfterPermissionGranted(PERM_CAMERA)
    private void cameraPermissionTask() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            Intent luckmoneyIntent = new Intent(this, ZxingScanActivity.class);
            startActivity(luckmoneyIntent);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.get_camera_perm),
                    PERM_CAMERA, Manifest.permission.CAMERA);
        }
    }

    @AfterPermissionGranted(PERM_CAMERA2)
    private void camera2PermissionTask() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            Intent presentIntent = new Intent(this, ZxingScanActivity.class);
            startActivity(presentIntent);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.get_camera_perm),
                    PERM_CAMERA2, Manifest.permission.CAMERA);
        }
    }
}
