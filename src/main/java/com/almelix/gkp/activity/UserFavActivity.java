/*
 * Shows the user's favourites in a pull-to-refresh list, loaded a page at a time from the server,
 * with an edit mode toggled by the toolbar's right text. Every event comes into handleMessage by
 * its what code. Code 100 is a list page, 102 is a delete reply, 101 carries a FavModel to delete,
 * and 103 reloads from the first page. pageNo and delFavModel link each request to its reply: a
 * page 1 reply replaces the list and later pages append, and a delete reply removes the stored
 * model. On create the activity registers itself with AppContants.mAppMgr (passing 3), and on
 * destroy it clears that registration with null.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.adapter.UserFavAdapter;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.FavModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshBase;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人收藏
 */
public class UserFavActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {


    private static final String TAG = UserFavActivity.class.getName();

    /**
     * 列表数据更新界面标识
     */
    public static final int network_data_refresh_type = 103;
    /**
     * 删除收藏
     */
    public static final int del_favorite_type = 101;

    /**
     * 获取用户收藏列表
     */
    private static final int userFavorite_network_refresh_type = 100;

    /**
     * 删除收藏
     */
    private static final int delFavorite_network_refresh_type = 102;

    /**
     * 页数
     */
    private int pageNo = 1;

    /**
     * 列表控件
     */
    private PullToRefreshListView pullListView;

    /**
     * 编辑
     */
    private TextView rightTextView;

    /**
     * 收藏列表Adapter
     */
    private UserFavAdapter userFavAdapter;

    /**
     * 空数据
     */
    private TextView txv_nodata;

    /**
     * 删除选中FavModel
     */
    private FavModel delFavModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fav);
        init();
    }

    void init() {
        try {
            // Registration lets mAppMgr reach this activity until onDestroy clears it.
            AppContants.mAppMgr.setActivtyDataRefreshListener(this, 3);
            initToolbar();
            initUi();
            initData();
            initListener();
            // The first page is fetched as soon as the list and its adapter exist.
            getUserFavList();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initUi() {
        try {
            txv_nodata = (TextView) findViewById(R.id.txv_nodata);
            pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
            rightTextView = (TextView) findViewById(R.id.RIGHT);
            rightTextView.setTextColor(getResources().getColor(R.color.txtcolor_grey));
            // The tag holds the mode: "1" means normal and "2" means editing; R.id.RIGHT handling
            // flips it.
            rightTextView.setTag("1");
            rightTextView.setText("编辑");
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initData() {
        try {
            List<FavModel> list = new ArrayList<FavModel>();
            userFavAdapter = new UserFavAdapter(this, list);
            pullListView.setAdapter(userFavAdapter);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initListener() {
        try {
            pullListView.setOnRefreshListener(this);
            pullListView.setOnItemClickListener(this);
            rightTextView.setOnClickListener(this);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Returns "1" outside edit mode and "2" while editing.
     */
    public String getRightTag() {
        return rightTextView.getTag().toString();
    }

    /**
     * 获取收藏列表
     */
    private void getUserFavList() {
        showProgressDialog();
        HashMap<String, String> favListMap = new HashMap<String, String>();
        favListMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        favListMap.put("pageNo", String.valueOf(pageNo));
        // userId and pageNo go as query parameters; the reply arrives as
        // ResponseModel<List<FavModel>> under code 100.
        sendGkpHttpGet("http://www.app-server.example/GkpService/server/user/my/userFavorite", favListMap, new TypeToken<ResponseModel<List<FavModel>>>() {
        }.getType(), userFavorite_network_refresh_type);
    }

    /**
     * 删除收藏
     */
    private void deleteFavModel() {
        showProgressDialog();
        HashMap<String, String> deleteFavMap = new HashMap<String, String>();
        // Only the favourite's id and the user's number are sent; the list is updated once the
        // reply arrives.
        deleteFavMap.put("id", delFavModel.id);
        deleteFavMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("http://www.app-server.example/GkpService/server/user/my/delFavorite", deleteFavMap, new TypeToken<ResponseModel<String>>() {
        }.getType(), delFavorite_network_refresh_type);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        pageNo = 1;
        getUserFavList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page is advanced before the request, and the reply handler appends the results to
        // the current list.
        pageNo++;
        getUserFavList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are shifted by one for the list's leading row, e.g. a tap at position 1 reads
        // adapter item 0.
        FavModel model = userFavAdapter.getItem(position - 1);
        if (model != null) {
            Intent intent = new Intent(UserFavActivity.this, BusinessDetailsActivity.class);
            // The favourite's business object is handed to the details screen as the
            // "business_data" extra.
            intent.putExtra("business_data", model.business);
            startActivity(intent);
        }
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case userFavorite_network_refresh_type:
                try {
                    dismissProgressDialog();
                    // The refresh indicator stops on both outcomes, so a failed load doesn't leave
                    // it spinning.
                    pullListView.onRefreshComplete();
                    // A MsgModel on page 1 means there are no favourites at all, so the empty view
                    // is shown; on a later page it means the end was reached.
                    if (obj != null && obj instanceof MsgModel) {
                        if (pageNo == 1) {
                            txv_nodata.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        ResponseModel<List<FavModel>> userFavResponseModel = (ResponseModel<List<FavModel>>) obj;
                        if (pageNo == 1) {
                            txv_nodata.setVisibility(View.GONE);
                            // Page 1 swaps in the returned list, and later pages append to that
                            // same list.
                            userFavAdapter.mList = userFavResponseModel.getData();
                        } else {
                            userFavAdapter.mList.addAll(userFavResponseModel.getData());
                        }
                        userFavAdapter.notifyDataSetChanged();
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case del_favorite_type:
                try {
                    if (obj != null) {
                        // Kept so the delete reply can remove exactly this object.
                        delFavModel = (FavModel) obj;
                        deleteFavModel();
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case delFavorite_network_refresh_type:
                try {
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                    } else {
                        ResponseModel<String> delFavResponseModel = (ResponseModel<String>) obj;
                        MsgModel delFavMsgModel = delFavResponseModel.getMsg();
                        // Removal happens only after the server replies, matching the stored model
                        // by equals.
                        userFavAdapter.mList.remove(delFavModel);
                        userFavAdapter.notifyDataSetChanged();
                        NotifyMgr.showShortToast(delFavMsgModel.getValue());
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case network_data_refresh_type:
                try {
                    pageNo = 1;
                    // Any outside refresh request restarts from page 1, dropping appended pages.
                    getUserFavList();
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;


            case R.id.navigationBack:
                try {
                    finish();
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case R.id.RIGHT:
                try {
                    // Runs only when obj is not null. It flips between "1"/编辑 and "2"/完成 and
                    // redraws the rows so they reflect the new mode.
                    if (obj != null) {
                        if (rightTextView.getTag().toString().equals("1")) {
                            rightTextView.setTag("2");
                            rightTextView.setTextColor(getResources().getColor(R.color.txtcolor_orangered));
                            rightTextView.setText("完成");
                        } else {
                            rightTextView.setTag("1");
                            rightTextView.setTextColor(getResources().getColor(R.color.txtcolor_grey));
                            rightTextView.setText("编辑");
                        }
                        userFavAdapter.notifyDataSetChanged();
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null drops the registration made in init, so mAppMgr no longer refers to this
        // destroyed activity.
        AppContants.mAppMgr.setActivtyDataRefreshListener(null, 3);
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
        return R.string.activity_user_fav_string;
    }

}
