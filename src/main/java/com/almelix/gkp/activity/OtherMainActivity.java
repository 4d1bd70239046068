/*
 * Hosts the app's main screen, where a bottom radio-group menu switches between three fragments
 * that share one container and are hidden and shown rather than replaced. On creation it colours
 * the system bars, adds the home fragment, builds a download-progress popup, obtains a location
 * and asks the server for the latest version. Location comes from a one-shot AMap fix when
 * coarse-location permission is granted; if permission is denied or the fix fails, it comes from
 * an IP-lookup request instead. Either result is saved locally, published through
 * ApplicationConfig and pushed to the home fragment. Network replies and dialog callbacks arrive
 * in handleMessage, keyed by request code, and an accepted update leads, after the storage
 * permission, to DownloadService, whose broadcasts drive the popup.
 */
package com.almelix.gkp.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.fragment.AdvertFragment;
import com.almelix.gkp.fragment.IndexFragment;
import com.almelix.gkp.fragment.MineFragment;
import com.almelix.gkp.model.LocationModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.OtherVersion;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.service.DownloadService;
import com.almelix.gkp.utils.DoubleClickExitHelper;
import com.almelix.gkp.utils.LogUtils;
import com.almelix.gkp.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.valnovan.library.comm.LibraryGlobal;

import java.util.HashMap;

/**
 * Implements AMapLocationListener so that initLocation can register this activity itself as the
 * listener for the location fix.
 */
public class OtherMainActivity extends BaseActivity implements AMapLocationListener {
    /**
     * onKeyDown hands every key event to this helper.
     */
    private DoubleClickExitHelper mDoubleClickExitHelper;
    /**
     * Holds the transaction currently being built; hideFragment works on it, so a new transaction
     * must be started before hideFragment is called.
     */
    private FragmentTransaction mFragmentTransaction;
    private FragmentManager mFragmentManager;
    private RadioGroup rg_meun;
    /**
     * Filled only from the version-check reply; updateVersion reads the APK url from it, so the
     * download path depends on that reply having arrived first.
     */
    private OtherVersion otherVersion;
    /**
     * Created once in initpopupWindow; the download broadcast receiver shows it, updates it and
     * dismisses it.
     */
    private PopupWindow updatePopupWindow;
    private ProgressBar progressBar;
    private TextView txv_progress;
    /**
     * indexFragment is created in initData, while the other two are created lazily the first time
     * their tab is selected.
     */
    private IndexFragment indexFragment;
    private AdvertFragment advertFragment;
    private MineFragment myFragment;

    private AMapLocationClientOption mLocationOption;
    private AMapLocationClient mlocationClient;

    /**
     * These codes are passed to sendGkpHttpGet and come back as the `what` of handleMessage, so
     * they must stay distinct from UPDATE_REFRESH_TYPE and 100000.
     */
    private static final int HTTP_VERSION_NET_CHECK = 100;//升级检查
    private static final int HTTP_LOCATION_NET_CHECK = 101;//根据ip定位
    private static final int HTTP_USERINFO_NET_CHECK = 102;//获得用户信息

    /**
     * The `what` code for the update dialog, handled in handleMessage.
     */
    private static final int UPDATE_REFRESH_TYPE = 1000;
    /**
     * Request codes matched in onRequestPermissionsResult to route each grant result.
     */
    private static final int ACCESS_COARSE_LOCATION_REQUESTCODE=1003;
    private static final int WRITE_EXTERNAL_STORAGE_REQUESTCODE=1004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSystemBar(false);
        // The key has to be removed before super.onCreate, because that call is where the support
        // library restores fragments from the bundle.
        if (savedInstanceState != null) {
            //页签由initView和菜单切换重新添加，不恢复旧的页签，以免重叠
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//android5.0以上可以修改
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Together with the cleared translucency flags, these layout flags let content lay out
            // under both bars, while the bars themselves get the colour set below.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.setStatusBarColor(Color.rgb(255,96,0));// 设置状态栏颜色
            window.setNavigationBarColor(Color.rgb(255,96,0));//虚拟按键导航栏颜色
        }
        // Order matters: initData creates the fragment manager and indexFragment before initView
        // commits it, and initView finds rg_meun before initEvent attaches its listener.
        initData();
        initView();
        initEvent();
        initpopupWindow();
       checkLocationPermission();
        getVersionName();
    }

    private void initData() {
        indexFragment = new IndexFragment();
        mDoubleClickExitHelper = new DoubleClickExitHelper(this);
        mFragmentManager = getSupportFragmentManager();
    }

    private void initView() {
        rg_meun= (RadioGroup) findViewById(R.id.rg_menu);
        // Only the home fragment is added up front; the other tabs are added on their first
        // selection.
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.add(R.id.ll_content, indexFragment);
        mFragmentTransaction.commit();
    }

    private void initEvent() {
        rg_meun.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A committed transaction cannot be reused, so each menu change starts a new one;
                // all existing fragments are hidden and then only the chosen one is shown.
                mFragmentTransaction = mFragmentManager.beginTransaction();
                hideFragment();

                switch (checkedId) {
                    case R.id.rb_home:
                        if (indexFragment==null){
                            indexFragment=new IndexFragment();
                        }
                        mFragmentTransaction.show(indexFragment);
                        break;
                    case R.id.rb_ad:
                        if (advertFragment ==null){
                            advertFragment =new AdvertFragment();
                            // The fragment is added only when it is created; later selections just
                            // show the instance that already exists.
                            mFragmentTransaction.add(R.id.ll_content, advertFragment);
                        }
                        mFragmentTransaction.show(advertFragment);
                        break;
                    case R.id.rb_mine:
                        if (myFragment ==null){
                            myFragment=new MineFragment();
                            mFragmentTransaction.add(R.id.ll_content, myFragment);
                        }
                        mFragmentTransaction.show(myFragment);
                        break;
                }
                mFragmentTransaction.commit();
            }
        });
    }

    //检查定位权
    private void checkLocationPermission(){
        // Below Android 6.0, permissions are granted at install, so location starts directly;
        // otherwise the flow continues in onRequestPermissionsResult after the prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initLocation();
        }else{
            if (ContextCompat.checkSelfPermission(LibraryGlobal.mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions( this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},ACCESS_COARSE_LOCATION_REQUESTCODE);
            }else {
                initLocation();
            }
        }
    }

    //版本更新存储权检查
    private void checkWritePermission(){
        // Same pattern as the location check: a grant leads to updateVersion, and a denial ends in
        // a toast in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            updateVersion();
        }else{
            if (ContextCompat.checkSelfPermission(LibraryGlobal.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions( this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITE_EXTERNAL_STORAGE_REQUESTCODE);
            }else {
                updateVersion();
            }
        }
    }

    //更新版本
    private void updateVersion(){
        // The receiver is registered before the service starts, so broadcasts sent from the very
        // start of the download can reach it.
        initBoradcastReceiver();
        Intent downLoadIntent = new Intent(OtherMainActivity.this,
                DownloadService.class);
        // otherVersion must be non-null here; it is set only by the HTTP_VERSION_NET_CHECK reply.
        downLoadIntent.putExtra("url", otherVersion.getApkUrl());
        downLoadIntent
                .putExtra("versionName", "逛客派客户端" + otherVersion.getVersionCode());
        startService(downLoadIntent);
    }

    private void initLocation(){
        mLocationOption = new AMapLocationClientOption();
        // After a single fix the client stops, and the result, or its error, is delivered to
        // onLocationChanged.
        mLocationOption.setOnceLocation(true);//单次定位
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mlocationClient = new AMapLocationClient(this);
        mlocationClient.setLocationListener(this);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();// 启动定位
    }

    /**
     * Sends the installed versionName as the "versionCode" parameter with type "0"; the reply
     * comes back as HTTP_VERSION_NET_CHECK. If the package lookup fails, the error is only logged
     * and no check is made.
     */
    private void getVersionName() {
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            HashMap<String, String> map = new HashMap<>();
            map.put("versionCode",pi.versionName);
            map.put("type","0");
            sendGkpHttpGet("http://www.gkp.example/GkpService/server/common/util/version", map,new TypeToken<ResponseModel<OtherVersion>>() {}.getType(),HTTP_VERSION_NET_CHECK);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    //根据ip定位
    private void getLocationByNet(){
        HashMap<String, String> map = new HashMap<>();
        sendGkpHttpGet("http://www.gkp.example/GkpService/server/common/smsInf/ipGetArea", map,new TypeToken<ResponseModel<LocationModel>>() {}.getType(),HTTP_LOCATION_NET_CHECK);
    }


    /**
     * Builds a full-screen, focusable popup that outside touches do not dismiss; any failure is
     * only logged, which leaves the popup and progress views null.
     */
    private void initpopupWindow() {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_view_down, null);
            progressBar = (ProgressBar) view.findViewById(R.id.pb);
            txv_progress = (TextView) view.findViewById(R.id.txv_progress);
            updatePopupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            updatePopupWindow.setAnimationStyle(R.style.Animation_AppCompat_Dialog);
            updatePopupWindow.setFocusable(true);
            updatePopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucent00)));
            updatePopupWindow.setOutsideTouchable(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens only for the "almelix.download" action, which the receiver below checks again.
     */
    private void initBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("almelix.download");

        registerReceiver(mBroadcastReceiver, myIntentFilter);

    }
    /**
     * The "type" extra picks the action: 0 shows the popup centred over the menu, 1 updates
     * progress, 2 and 3 close the popup and unregister (3 also toasts completion), and 4 toasts
     * that the package exists and unregisters. For example, type 1 with progress 42 sets the text
     * to "42%" and the bar to 42.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("almelix.download")) {
                // 显示广播信息
                int type = intent.getIntExtra("type", 2);
                switch (type) {
                    case 0:
                        updatePopupWindow.showAtLocation(rg_meun,
                                Gravity.CENTER, 0, 0);
                        break;
                    case 1:// 更新下载进度
                        int progress = intent.getIntExtra("progress", 0);
                        txv_progress.setText(progress + "%");
                        progressBar.setProgress(progress);
                        break;
                    case 2:// 关闭更新下载对话框
                        updatePopupWindow.dismiss();
                        unregisterReceiver(mBroadcastReceiver);
                        break;
                    case 3:
                        Toast.makeText(OtherMainActivity.this, "安装包下载完成！",
                                Toast.LENGTH_SHORT).show();
                        updatePopupWindow.dismiss();
                        unregisterReceiver(mBroadcastReceiver);
                        break;

                    case 4:
                        Toast.makeText(OtherMainActivity.this, "安装包已存在！",
                                Toast.LENGTH_SHORT).show();
                        unregisterReceiver(mBroadcastReceiver);
                        break;

                }

            }
        }
    };

    /**
     * The null checks are needed because the advert and mine fragments exist only after their tabs
     * are first chosen.
     */
    private void hideFragment() {
        if (indexFragment!=null){
            mFragmentTransaction.hide(indexFragment);
        }
        if (advertFragment !=null){
            mFragmentTransaction.hide(advertFragment);
        }
        if (myFragment!=null){
            mFragmentTransaction.hide(myFragment);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                Utils.setLocalSave(AppContants.mContext,"gkp_save_file", "city", amapLocation.getCity());
                Utils.setLocalSave(AppContants.mContext,"gkp_save_file", "adcode", amapLocation.getAdCode());
                Utils.setLocalSave(AppContants.mContext,"gkp_save_file", "latlng", amapLocation.getLatitude()+","+amapLocation.getLongitude());
                String[] locationArr={String.valueOf(amapLocation.getLatitude()),String.valueOf(amapLocation.getLongitude())};
                ApplicationConfig.setLocationArray(locationArr);
                if (indexFragment!=null){
                    indexFragment.initLocation();
                }
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
                LogUtils.info("AmapErr:"+errText);
                getLocationByNet();
            }
        }
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case HTTP_VERSION_NET_CHECK:
                dismissProgressDialog();
                if (obj != null) {
                    // MsgModel objects are skipped, and only other replies are cast and read; any
                    // exception in the block is caught and logged.
                    if (!(obj instanceof MsgModel)) {
                        ResponseModel<OtherVersion> otherVersionResponseModel = null;
                        try {
                            otherVersionResponseModel = (ResponseModel<OtherVersion>) obj;
                            otherVersion = otherVersionResponseModel.getData();
                            if (otherVersion != null) {
                                PackageManager pm = getPackageManager();
                                PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                                // Versions are compared by removing the dots and parsing the rest
                                // as an integer: an installed "1.2.3" becomes 123, a server
                                // "1.3.0" becomes 130, and since 123 < 130 the dialog is shown. A
                                // non-numeric string throws and is caught below.
                                String myCode = pi.versionName.replace(".", "");
                                String vercode = otherVersion.getVersionCode().replace(".", "");
                                if (Integer.valueOf(myCode)< Integer.valueOf(vercode)) {
                                    // Passes UPDATE_REFRESH_TYPE and 100000, the two dialog codes
                                    // handled further down in this method, with otherVersion as
                                    // the payload.
                                    showAlertDialog("提示","您的应用发现有新版本,立即前往更新", "更新", "取消",UPDATE_REFRESH_TYPE, 100000,otherVersion,null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case HTTP_LOCATION_NET_CHECK:
                if (obj != null) {
                    if (!(obj instanceof MsgModel)) {
                        ResponseModel<LocationModel> locationModelResponseModel = null;
                        try {
                            locationModelResponseModel = (ResponseModel<LocationModel>) obj;
                            LocationModel locationModel=locationModelResponseModel.getData();
                            // The IP result saves adcode and latlng but no city, unlike a
                            // successful AMap fix; a null data object throws and is caught and
                            // logged.
                            Utils.setLocalSave(AppContants.mContext,"gkp_save_file", "adcode", locationModel.getCode());
                            Utils.setLocalSave(AppContants.mContext,"gkp_save_file", "latlng", locationModel.getLat()+","+locationModel.getLon());
                            String[] locationArr={locationModel.getLat(),locationModel.getLon()};
                            ApplicationConfig.setLocationArray(locationArr);
                            if (indexFragment!=null){
                                indexFragment.initLocation();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

              case UPDATE_REFRESH_TYPE:
                if (obj != null) {
                    if (!(obj instanceof MsgModel)) {
                        // Any non-null reply under this code that is not a MsgModel goes on to the
                        // storage-permission check and then the download.
                        checkWritePermission();
                    }
                }
                break;

            // The timeout code passed to showAlertDialog above only closes the progress dialog.
            case 100000:// 提示框超时
                dismissProgressDialog();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case ACCESS_COARSE_LOCATION_REQUESTCODE:
                // An empty grantResults array, as from a cancelled prompt, counts as a denial; a
                // location denial falls back to the IP lookup.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 权限被用户同意
                    initLocation();
                } else {
                    getLocationByNet();
                }
                break;

            case WRITE_EXTERNAL_STORAGE_REQUESTCODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 权限被用户同意
                    updateVersion();
                } else {
                    // The download is not started, so the update has to be triggered again after
                    // the user grants storage access.
                    Toast.makeText(this,
                            "没有存储授权，无法下载更新包，请授权后再试!",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not only back, goes to the helper, whose return value decides whether the
        // event counts as consumed.
        return mDoubleClickExitHelper.onKeyDown(keyCode, event);
    }

    /**
     * All three BaseActivity hooks return 0 in this activity.
     */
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
