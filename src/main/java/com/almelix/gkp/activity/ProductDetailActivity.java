/*
 * Shows one product's detail page, lets the user pick a quantity and add it to the cart, and keeps
 * a cart-count badge up to date. onCreate sets up the translucent status bar. init then finds the
 * views, fills them from the ProductModel passed in the intent, and sends a detail request whose
 * reply fills the same views again. Clicks and network replies both arrive in handleMessage, keyed
 * by view id or by the request codes declared below. The cart count is reloaded on every resume,
 * after a successful save and when the count-change code arrives, but only while an account model
 * exists.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.AppMgr;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.CartModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.ProductModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.GlideUtils;
import com.almelix.gkp.utils.ImgUtil;
import com.almelix.gkp.utils.LogUtils;
import com.almelix.gkp.utils.SystemBarTintManager;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class ProductDetailActivity extends BaseActivity {

    private final static String TAG = ProductDetailActivity.class.getName();
    /**
     * Intent extra key. The caller must put a Serializable ProductModel under it, otherwise
     * initData shows a toast and calls finish.
     */
    public final static String DATA = "product_detail_data";
    /**
     * Request codes passed to sendGkpHttpGet come back as the what argument of handleMessage. Each
     * one must stay distinct from the others and from the view ids handled in the same switch.
     */
    private final static int productdetails_network_refresh_type = 100;// 产品详情
    private final static int usercartsave_network_refresh_type = 103;// 保存到购物车
    private final static int usercartlist_network_refresh_type = 104;// 加载购物车列表
    /**
     * Public, unlike the other codes. When it reaches handleMessage it only starts a fresh
     * cart-list request, and no reply arrives under it.
     */
    public final static int usercart_count_network_refresh_type = 105;// 购物车数量变化
    
    private RelativeLayout topLayout;
    private ImageView topImageView;
    private RelativeLayout shoppingLayout;
    private TextView shoppingMsgTv;
    private TextView titleTv;
    private TextView priceTv;
    private TextView txv_markprice;
    private ImageButton backButton;
    private ImageButton minusButton;
    private ImageButton plusImageButton;
    private TextView numTv;
    private TextView desTv;
    private TextView totalPriceTv;
    private TextView addShoppingCartButton;
    /**
     * Starts as the intent's product and is replaced by the detail reply's data. Its id and price
     * are read for requests and totals.
     */
    ProductModel productModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSystemBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        // On API 19 and above the status bar is made translucent. The inherited statusBarHeight is
        // read here, before init, because initUi uses it as the top margin of topLayout.
        if (Build.VERSION.SDK_INT >= 19) {
            Window win = getWindow();   
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;    
            win.setFlags(bits, bits);   
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            statusBarHeight = tintManager.getConfig().getStatusBarHeight();
        }
        init();
    }
    /**
     * Order matters: views must be found before data or listeners touch them, and initViewByDate
     * shows the intent's product at once while the detail request is in flight. A throw in any
     * step is logged and skips the remaining steps.
     */
    void init() {
        try {
            initToolbar();
            initUi();
            initData();
            initListener();
            initViewByDate();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void initUi() {
        try {
            // Registers this activity under key 14 with AppMgr. onDestroy clears the same key with
            // null, so the two calls must stay paired.
            AppMgr.getAppManager().setActivtyDataRefreshListener(this,14);
            topLayout = (RelativeLayout)findViewById(R.id.topLayout);
            topImageView = (ImageView)findViewById(R.id.topImageView);
            shoppingLayout = (RelativeLayout)findViewById(R.id.shoppingLayout);
            titleTv = (TextView)findViewById(R.id.titleTv);
            priceTv = (TextView)findViewById(R.id.priceTv);
            txv_markprice = (TextView)findViewById(R.id.txv_markprice);
            backButton = (ImageButton)findViewById(R.id.backButton);
            minusButton = (ImageButton)findViewById(R.id.minusButton);
            plusImageButton = (ImageButton)findViewById(R.id.plusImageButton);
            numTv = (TextView)findViewById(R.id.numTv);
            desTv = (TextView)findViewById(R.id.desTv);
            shoppingMsgTv = (TextView)findViewById(R.id.shoppingMsgTv);
            totalPriceTv = (TextView)findViewById(R.id.totalPriceTv);
            addShoppingCartButton = (TextView)findViewById(R.id.addShoppingCartButton);
            
         // 初始化高度
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) topImageView.getLayoutParams();
            // Makes the header image a square as wide as the screen.
            llp.width = AppContants.mScreenWidth;
            llp.height = AppContants.mScreenWidth;
            topImageView.setLayoutParams(llp);
            
            RelativeLayout.LayoutParams llp1 = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
            // Uses the status bar height read in onCreate on API 19 and above.
            llp1.topMargin = statusBarHeight;

        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void initData() {
        try {
            // If the extra is missing, a toast is shown and finish is called, and no detail
            // request is sent.
            productModel = (ProductModel)getIntent().getSerializableExtra(DATA);
            if(productModel == null){
                NotifyMgr.showShortToast("参数传入错误");
                finish();
            } else {
                getProductDetailById();
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void initListener() {
        try {
            backButton.setOnClickListener(this);
            minusButton.setOnClickListener(this);
            plusImageButton.setOnClickListener(this);
            addShoppingCartButton.setOnClickListener(this);
            shoppingLayout.setOnClickListener(this);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void initViewByDate() {
        try {
            // image may hold several names joined by '|', and only the first is kept, so
            // "a.jpg|b.jpg" becomes "a.jpg". This overwrites the field, so a later call sees a
            // single name.
            if(!TextUtils.isEmpty(productModel.image)){
                String[] imgArray = productModel.image.split("\\|");
                if(imgArray!= null && imgArray.length>0){
                    productModel.image = imgArray[0];
                }
            }
            GlideUtils.load(ImgUtil.getImgUrl(productModel.image), topImageView);
            if(!TextUtils.isEmpty(productModel.name)){
                titleTv.setText(productModel.name);
            }
            // price is a string parsed as a float and shown with two decimals, so "12.5" becomes
            // "¥12.50". The total starts at the single unit price, matching a quantity of one. A
            // non-numeric price throws, and the rest of the method is skipped through the catch.
            if(!TextUtils.isEmpty(productModel.price)){
                DecimalFormat df=new DecimalFormat("#0.00");
                priceTv.setText(String.valueOf("¥"+df.format(Float.parseFloat(productModel.price))));
                if(!TextUtils.isEmpty(productModel.marketPrice)){
                    txv_markprice.setText(String.valueOf("¥"+df.format(Float.parseFloat(productModel.marketPrice))));
                    txv_markprice.setVisibility(View.VISIBLE);
                    // Market price is drawn struck through when present and hidden when empty.
                    txv_markprice.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG);
                } else {
                    txv_markprice.setVisibility(View.GONE);
                }
                totalPriceTv.setText(String.valueOf("¥"+df.format(Float.parseFloat(productModel.price))));
            }
            if(!TextUtils.isEmpty(productModel.description)){
                desTv.setText(productModel.description);
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }

    }

    /**
     * 加载购物车列表,获取购物车数量 
     */
    private void getCarListNum() {
        // Only the length of the returned list is used, and the reply arrives as
        // usercartlist_network_refresh_type. getuNumber is called on the account model directly,
        // so callers check that model for null first.
        HashMap<String, String> carListMap = new HashMap<String, String>();
        carListMap.put("userId", ApplicationConfig
                .getOtherAccountModel().getuNumber());
        sendGkpHttpGet("http://www.shop.example/GkpService/server/user/cart/list", carListMap,
                new TypeToken<ResponseModel<List<CartModel>>>() {
                }.getType(), usercartlist_network_refresh_type);
    }
    
    /**
     * 根据产品ID加载产品详情
     */
    private void getProductDetailById() {
        // The dialog is dismissed in the productdetails case of handleMessage.
        showProgressDialog();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", productModel.id);
        sendGkpHttpGet("http://www.shop.example/GkpService/server/mch/product/details", map, new TypeToken<ResponseModel<ProductModel>>() {
        }.getType(), productdetails_network_refresh_type);
    }
    
    /**
     * 加购物车
     */
    private void addProductToCar() {
        showProgressDialog();
        HashMap<String, String> addshoppingMap = new HashMap<String, String>();
        addshoppingMap.put("productId", productModel.id);
        addshoppingMap.put("userId",ApplicationConfig.getOtherAccountModel().getuNumber());
        // Quantity is whatever the counter shows, which the minus handler keeps at 1 or more.
        addshoppingMap.put("quantity",numTv.getText().toString().trim());
        sendGkpHttpGet("http://www.shop.example/GkpService/server/user/cart/save", addshoppingMap, new TypeToken<ResponseModel<String>>() {
        }.getType(), usercartsave_network_refresh_type);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge each time the page comes back to the front, for example after
        // leaving the cart screen. It is skipped when no account model exists.
        if (ApplicationConfig.getOtherAccountModel() != null) {
            getCarListNum();
        }
    }
    
    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
        case R.id.backButton:
            try {
                finish();
            } catch (Throwable e) {
                LogUtils.e(TAG, e);
            }
            break;
        case R.id.minusButton:
            try {
                String minusNumstr = numTv.getText().toString().trim();
                int minusNum = Integer.parseInt(minusNumstr);
                // The count never drops below 1. Example: count 3 and price "12.5" show 2 and
                // 25.00.
                if(minusNum>1){
                    numTv.setText(String.valueOf(minusNum-1));
                    float minusPrice = Float.parseFloat(productModel.price);
                    DecimalFormat df=new DecimalFormat("#0.00");
                    totalPriceTv.setText(df.format((minusNum-1)*(minusPrice)));
                }
            } catch (Throwable e) {
                LogUtils.e(TAG, e);
            }
            break;
        case R.id.plusImageButton:
            try {
                String plusNumstr = numTv.getText().toString().trim();
                int plusNum = Integer.parseInt(plusNumstr);
                // There is no upper bound. Example: count 2 and price "12.5" show 3 and 37.50.
                numTv.setText(String.valueOf(plusNum+1));
                float plusPrice = Float.parseFloat(productModel.price);
                DecimalFormat df=new DecimalFormat("#0.00");
                totalPriceTv.setText(df.format((plusNum+1)*(plusPrice)));
            } catch (Throwable e) {
                LogUtils.e(TAG, e);
            }
            break;
        case R.id.addShoppingCartButton:
            try {
                // Without an account model the user is sent to login instead of saving. The same
                // check guards opening the cart screen below.
                if(ApplicationConfig.getOtherAccountModel() == null){
                    AppContants.mAppMgr.login(ProductDetailActivity.this);
                }else{
                    addProductToCar();
                }
            } catch (Throwable e) {
                LogUtils.e(TAG, e);
            }
            break;
        case R.id.shoppingLayout:
            try {
                if(ApplicationConfig.getOtherAccountModel() == null){
                    AppContants.mAppMgr.login(ProductDetailActivity.this);
                }else{
                    Intent cartIntent = new Intent(ProductDetailActivity.this,CartActivity.class);
                    startActivity(cartIntent);
                }
            } catch (Throwable e) {
                LogUtils.e(TAG, e);
            }
            break;
        case productdetails_network_refresh_type: {// 获取产品详情
            try {
                dismissProgressDialog();
                if (obj != null && obj instanceof MsgModel) {
                    MsgModel errorMsgModel = (MsgModel) obj;
                    NotifyMgr.showShortToast(errorMsgModel.getValue());
                } else {
                    // Replaces the intent's model with the server's, then fills all fields again
                    // from it.
                    ResponseModel<ProductModel> responseModel = (ResponseModel<ProductModel>) obj;
                    productModel = responseModel.getData();
                    initViewByDate();
                }
            } catch (Throwable e) {
                LogUtils.e(TAG, e);
            }
        }
            break;
        case usercartsave_network_refresh_type:{
            try {
                dismissProgressDialog();
                if (obj != null && obj instanceof MsgModel) {
                    MsgModel errorMsgModel = (MsgModel) obj;
                    NotifyMgr.showShortToast(errorMsgModel.getValue());
                } else {
                    // A successful save only refreshes the badge, and no success message is shown.
                    getCarListNum();
                }
            } catch (Throwable e) {
                LogUtils.e(TAG, e);
            }
        }
            break;
        case usercart_count_network_refresh_type: {// 加载购物车列表
            try {
                getCarListNum();
            } catch (Throwable e) {
                LogUtils.e(TAG, e);
            }
        }
            break;
        case usercartlist_network_refresh_type: {// 加载购物车列表
            try {
                // This request opens no dialog of its own. The dismiss closes any dialog still
                // left from an earlier request, such as the save that led here.
                dismissProgressDialog();
                if (obj != null && obj instanceof MsgModel) {
                    MsgModel errorMsgModel = (MsgModel) obj;
                    // An error with key "001" sets the count to 0 instead of showing a toast. Any
                    // other key is shown as a toast.
                    if (errorMsgModel.getKey().equals("001")) {
                        shoppingMsgTv.setText("0");
                    } else {
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                    }
                } else {
                    ResponseModel<List<CartModel>> cartlistModel = 
                            (ResponseModel<List<CartModel>>) obj;
                    // The badge shows the number of cart entries, not the sum of their quantities.
                    if(cartlistModel.getData()!=null){
                        shoppingMsgTv.setText(String.valueOf(cartlistModel.getData().size()));
                    }
                }
            } catch (Throwable e) {
                LogUtils.e(TAG, e);
            }
        }
            break;
        
          

        }

    }

    /**
     * Zero here and in getActivityTitleContent means no menu resource and no title resource for
     * this page.
     */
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
    protected void onDestroy() {
        super.onDestroy();
        // Clears the registration made in initUi.
        AppMgr.getAppManager().setActivtyDataRefreshListener(null,14);
    }
}
