/*
 * Lets the user pick a city, either from a list fetched from the server or from the device's
 * current location, and returns the choice with RESULT_OK. init sets up the toolbar, views, data
 * and listeners in that order, and each step logs its own failures. initData shows the last saved
 * city, sends the area-list request, and handleMessage fills the adapter when the response
 * arrives. Tapping the locate icon checks the coarse-location permission, then runs a one-shot
 * location fix that saves the city, adcode and coordinates before finishing. Touching a letter on
 * the side bar jumps the list to that letter's section.
 */
package com.almelix.gkp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.almelix.gkp.adapter.CityListAdapter;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.CityModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.LogUtils;
import com.almelix.gkp.utils.Utils;
import com.almelix.gkp.views.SortSideBar;
import com.google.gson.reflect.TypeToken;
import com.valnovan.library.comm.LibraryGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 城市选择界面
 */
public class CityListActivity extends BaseActivity implements SortSideBar.OnTouchCharChangedListener, AdapterView.OnItemClickListener, AMapLocationListener {
    private static final String TAG = CityListActivity.class.getName();

    /**
     * Tag sent with the area-list request. handleMessage matches it to route the response,
     * alongside the view ids it also receives.
     */
    private static final int areaList_network_refresh_type = 100;

    private CityListAdapter cityListAdapter;
    private ListView listview;
    private TextView txv_local;

    private TextView dialog;
    private SortSideBar sidrbar;

    /**
     * Request code that lets onRequestPermissionsResult tell that an answer belongs to this
     * location request.
     */
    private static final int ACCESS_COARSE_LOCATION_REQUESTCODE = 1000;
    //声明AMapLocationClient类对象
    private AMapLocationClient mlocationClient;
    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        init();
    }

    /**
     * Each step depends on the one before: initData and initListener use the views that initUi
     * finds. A throwable escaping any step is logged, and the later steps are skipped.
     */
    void init() {
        try {
            initToolbar();
            initUi();
            initData();
            initListener();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initUi() {
        try {
            listview = (ListView) findViewById(R.id.listview);
            txv_local = (TextView) findViewById(R.id.txv_local);
            dialog = (TextView) findViewById(R.id.dialog);
            sidrbar = (SortSideBar) findViewById(R.id.sidrbar);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Binds an empty list first, so the ListView has an adapter before the network response
     * arrives. The response later replaces that list.
     */
    void initData() {
        try {
            List<CityModel> list = new ArrayList<>();
            cityListAdapter = new CityListAdapter(this, list);
            listview.setAdapter(cityListAdapter);
            sidrbar.setTextView(dialog);

            // Shows the city saved under key city in gkp_save_file, which onLocationChanged writes
            // after a successful fix.
            txv_local.setText(Utils.getLocalSave(AppContants.mContext, "gkp_save_file", "city"));

            HashMap<String, String> map = new HashMap<>();
            map.put("type", "3");
            String url = "http://gkp.example/GkpService/server/user/index/areaList";
            // The TypeToken supplies the generic ResponseModel<List<CityModel>> type for parsing.
            // The response is handled in handleMessage under areaList_network_refresh_type.
            sendGkpHttpGet(url, map, new TypeToken<ResponseModel<List<CityModel>>>() {
            }.getType(), areaList_network_refresh_type);
            // The progress dialog is dismissed in the area-list branch of handleMessage.
            showProgressDialog();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initListener() {
        try {
            sidrbar.setOnTouchCharChangedListener(this);
            listview.setOnItemClickListener(this);

            // This activity is the click listener for the locate icon, and handleMessage's
            // imgv_local case starts the permission check.
            findViewById(R.id.imgv_local).setOnClickListener(this);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * 检查定位权限
     */
    private void checkLocationPermission() {
        // Before Android 6.0, permissions are granted at install, so location can start at once
        // without a runtime request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initLocation();
        } else {
            if (ContextCompat.checkSelfPermission(LibraryGlobal.mContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //权限还没有授予，需要在这里写申请权限的代码
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_COARSE_LOCATION_REQUESTCODE);
            } else {
                initLocation();
            }
        }
    }

    /**
     * Each call builds a new option and client and registers this activity as the listener. The
     * fix is one-shot, so onLocationChanged receives a single result.
     */
    private void initLocation() {
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        //设置高精度定位
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //初始化定位
        mlocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Error code 0 is the success path. The city, adcode and coordinates are stored in
            // gkp_save_file so later visits show the city, and the coordinates also go to
            // ApplicationConfig as a two-string array.
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                Utils.setLocalSave(AppContants.mContext, "gkp_save_file", "city", amapLocation.getCity());
                Utils.setLocalSave(AppContants.mContext, "gkp_save_file", "adcode", amapLocation.getAdCode());
                // Latitude and longitude are stored as one comma-joined string; for example, 30.5
                // and 114.3 give 30.5,114.3.
                Utils.setLocalSave(AppContants.mContext, "gkp_save_file", "latlng", amapLocation.getLatitude() + "," + amapLocation.getLongitude());

                String[] locationArr = {String.valueOf(amapLocation.getLatitude()), String.valueOf(amapLocation.getLongitude())};
                ApplicationConfig.setLocationArray(locationArr);

                txv_local.setText(amapLocation.getCity());

                // A location result carries only type 1 and no city extra. onItemClick instead
                // sends the chosen CityModel, so the caller can tell the two apart by their
                // extras.
                Intent intent = new Intent();
                intent.putExtra("type", 1);
                setResult(RESULT_OK, intent);
                finish();

            } else {
                // A failed fix is only logged. The activity stays open, so the user can still pick
                // a city from the list.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                LogUtils.info("AmapErr:" + errText);
            }
        }
    }

    /**
     * 回调函数，处理权限申请的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case ACCESS_COARSE_LOCATION_REQUESTCODE:
                // Only the first entry is read, since this request asked for exactly one
                // permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initLocation();
                } else {
                    Toast.makeText(this, "授权被拒绝，无法获取位置信息", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    public void onCharChanged(String s) {
        // The side bar reports the touched label, and its first character is looked up as a
        // section. A result of -1 is treated as no matching section, and the list stays where it
        // is.
        int position = cityListAdapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            listview.setSelection(position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The CityModel goes back as the city extra. For putExtra to accept it, it must be
        // Serializable or Parcelable.
        CityModel cityModel = (CityModel) adapterView.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.putExtra("city", cityModel);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        try {
            switch (what) {
                case areaList_network_refresh_type: {
                    dismissProgressDialog();
                    // Any response that is not a MsgModel is treated as the parsed area list. A
                    // MsgModel carries an error text, which is shown as a toast.
                    if (obj == null || !(obj instanceof MsgModel)) {
                        ResponseModel<List<CityModel>> responseModel = (ResponseModel<List<CityModel>>) obj;
                        List<CityModel> cityModelList = responseModel.getData();
                        // Replaces the adapter's list field with the server's list and redraws,
                        // dropping the empty list bound in initData.
                        cityListAdapter.mList = cityModelList;
                        cityListAdapter.notifyDataSetChanged();
                    } else {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                    }
                }
                break;
                case R.id.navigationBack:
                    finish();
                    break;
                case R.id.imgv_local:
                    checkLocationPermission();
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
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
        return R.string.activity_city_list_string;
    }
}
