/*
 * Shows the signed-in user's delivery addresses in a pull-to-refresh list and lets the user edit,
 * delete, add or pick one. The mode comes from the TYPE intent extra: in SELECT_TYPE and
 * ORDER_SELECT_TYPE a tapped row becomes the selection after a confirm dialog. All outcomes arrive
 * in handleMessage, keyed by a what code: server responses, dialog confirmations, row edit/delete
 * events and toolbar clicks. The screen registers itself as refresh listener 1 with
 * AppContants.mAppMgr in initData and clears that in onDestroy.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.adapter.UserAddressAdapter;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.AddressModel;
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
 * 类描述：收货地址管理界面
 */

public class UserAddressActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private static final String TAG = UserAddressActivity.class.getName();

    private PullToRefreshListView pullListView;

    private UserAddressAdapter userAddressAdapter;

    /**
     * Address awaiting deletion; kept here because the delete response carries no reference to the
     * row it removed.
     */
    private AddressModel delAddressModel;

    /**
     * Edit request for a row, handled in handleMessage with the AddressModel as obj.
     */
    public static final int edit_address_refresh_type = 100;

    /**
     * Delete request for a row; it opens a confirm dialog that carries the AddressModel through to
     * sure_delete_data_refresh_type.
     */
    public static final int del_address_refresh_type = 101;

    /**
     * What code for the address-list response from getAddressById.
     */
    public static final int userAddress_network_refresh_type = 102;

    /**
     * Any sender using this code makes the screen reload the whole list.
     */
    public static final int refresh_network_data_type = 103;

    private static final int sure_delete_data_refresh_type = 104;

    private static final int delAddress_network_refresh_type = 105;

    private static final int sure_select_address_refresh_type = 106;

    private int pageNo = 1;

    /**
     * 0 means the TYPE extra was missing; initData then closes the screen.
     */
    private int mType = 0;

    public static final String TYPE = "address_type";
    /** 普通类型*/
    public static final int NOMAR_TYPE = 1;
    /** 选择类型*/
    public static final int SELECT_TYPE = 2;

    /** 普通订单选择类型*/
    public static final int ORDER_SELECT_TYPE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_address);
        init();
    }

    /**
     * Steps share one try block, so an exception stops the later steps; initUi must come before
     * initData, which attaches the adapter to pullListView.
     */
    void init()
    {
        try
        {
            initToolbar();
            initUi();
            initData();
            initListener();
            getAddressById();
        }
        catch (Throwable e)
        {
            LogUtils.e(TAG, e);
        }
    }

    void initUi()
    {
        try
        {
            pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
        }
        catch (Throwable e)
        {
            LogUtils.e(TAG, e);
        }
    }

    void initData()
    {
        try
        {
            mType = getIntent().getIntExtra(TYPE, 0);
            if(mType == 0)
            {
                NotifyMgr.showShortToast("参数传入错误");
                // finish() only schedules closing; init still goes on to initListener and
                // getAddressById.
                finish();
            }
            else
            {
                AppContants.mAppMgr.setActivtyDataRefreshListener(this, 1);
                // The adapter starts empty and is filled when userAddress_network_refresh_type
                // arrives.
                List<AddressModel> list = new ArrayList<AddressModel>();
                userAddressAdapter = new UserAddressAdapter(UserAddressActivity.this, list);
                pullListView.setAdapter(userAddressAdapter);
            }
        }
        catch (Throwable e)
        {
            LogUtils.e(TAG, e);
        }
    }

    void initListener()
    {
        try
        {
            pullListView.setOnRefreshListener(this);
            pullListView.setOnItemClickListener(this);
        }
        catch (Throwable e)
        {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Exposes the screen mode (0, NOMAR_TYPE, SELECT_TYPE or ORDER_SELECT_TYPE) to other classes.
     */
    public int getmType() {
        return mType;
    }

    /**
     * 根据用户ID获取收货地址
     */
    private void getAddressById()
    {
        // Dismissed in handleMessage under userAddress_network_refresh_type, together with the
        // pull-to-refresh spinner.
        this.showProgressDialog();

        HashMap<String, String> map = new HashMap<String, String>();
        // The user id is the uNumber of ApplicationConfig's other account model.
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());

        String address = "http://www.gkp-server.example/GkpService/server/user/my/userAddress";

        this.sendGkpHttpGet(address, map,
                new TypeToken<ResponseModel<List<AddressModel>>>() {
                }.getType(), userAddress_network_refresh_type);
    }

    /**
     * 删除收货地址
     */
    private void deleteAddress()
    {
        this.showProgressDialog();

        HashMap<String, String> delMap = new HashMap<String, String>();
        // delAddressModel must be set before this call; the sure_delete_data_refresh_type case
        // does that first.
        delMap.put("id", delAddressModel.id);
        delMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());

        String address = "http://www.gkp-server.example/GkpService/server/user/my/delAddress";

        this.sendGkpHttpGet(address, delMap,
                new TypeToken<ResponseModel<String>>() {
                }.getType(), delAddress_network_refresh_type);
    }

    /**
     * ListView -- ListView选择动作
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // In NOMAR_TYPE, taps are ignored. The row is highlighted before the dialog, so after a
        // cancel it stays selected.
        if(mType == SELECT_TYPE || mType == ORDER_SELECT_TYPE)
        {
            userAddressAdapter.setSelectAddressModel((AddressModel) adapterView.getItemAtPosition(position));
            userAddressAdapter.notifyDataSetChanged();

            this.showAlertDialog("提示", "您确定要选择这个地址?",
                    "确定", "取消",
                    sure_select_address_refresh_type, 100000, null, null);
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        // Both pull directions send the same request and replace the whole list.
        this.getAddressById();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        this.getAddressById();
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);

        switch (what)
        {
            case edit_address_refresh_type:
                try
                {
                    if(obj != null)
                    {
                        AddressModel editAddress = (AddressModel) obj;

                        Intent intent = new Intent(UserAddressActivity.this, UserModifyAddressActivity.class);
                        intent.putExtra(UserModifyAddressActivity.DATA, UserModifyAddressActivity.MODIFY_ADDRESS);
                        intent.putExtra(UserModifyAddressActivity.ADDRESS_DATA, editAddress);
                        startActivity(intent);
                    }
                }
                catch (Throwable e)
                {
                    LogUtils.e(TAG, e);
                }
                break;
            case del_address_refresh_type:
                try
                {
                    if(obj != null)
                    {
                        this.showAlertDialog("提示", "您确定要删除这条记录?",
                                "确定", "取消",
                                sure_delete_data_refresh_type, 100000, obj, null);
                    }
                }
                catch (Throwable e)
                {
                    LogUtils.e(TAG, e);
                }
                break;
            // View ids also reach this switch as what codes, next to the numeric constants above.
            case R.id.navigationBack:
                try
                {
                    finish();
                }
                catch (Throwable e)
                {
                    LogUtils.e(TAG, e);
                }
                break;
            case R.id.addAddressButton:
                try
                {
                    Intent intent = new Intent(UserAddressActivity.this, UserModifyAddressActivity.class);
                    intent.putExtra(UserModifyAddressActivity.DATA, UserModifyAddressActivity.ADD_ADDRESS);
                    startActivity(intent);
                }
                catch (Throwable e)
                {
                    LogUtils.e(TAG, e);
                }
                break;

            case userAddress_network_refresh_type:
                try
                {
                    dismissProgressDialog();
                    pullListView.onRefreshComplete();
                    // A MsgModel in place of a ResponseModel means the server sent a message
                    // instead of data; it is taken to mean no saved addresses, and the old list
                    // stays on screen.
                    if(obj != null && obj instanceof MsgModel)
                    {
                        NotifyMgr.showShortToast("请添加收货地址");
                    }
                    else
                    {
                        ResponseModel<List<AddressModel>> data = (ResponseModel<List<AddressModel>>)obj;
                        userAddressAdapter.mList = data.getData();
                        // Keeps the previous selection if an equal model is still in the new list;
                        // otherwise the first address is selected. For example, if the selected
                        // address was deleted on the server, indexOf returns -1 and row 0 becomes
                        // the selection.
                        if(userAddressAdapter.getSelectAddressModel() == null)
                        {
                            // An empty list makes get(0) throw; the catch logs it and
                            // notifyDataSetChanged is skipped.
                            userAddressAdapter.setSelectAddressModel(userAddressAdapter.mList.get(0));
                        }
                        else
                        {
                            if(userAddressAdapter.mList.indexOf(userAddressAdapter.getSelectAddressModel()) == -1)
                            {
                                userAddressAdapter.setSelectAddressModel(userAddressAdapter.mList.get(0));
                            }
                        }

                        userAddressAdapter.notifyDataSetChanged();
                    }
                }
                catch (Throwable e)
                {
                    LogUtils.e(TAG, e);
                }
                break;

            case refresh_network_data_type:
                try
                {
                    getAddressById();
                }
                catch (Throwable e)
                {
                    LogUtils.e(TAG, e);
                }
                break;

            case sure_delete_data_refresh_type:
                try
                {
                    if(obj != null)
                    {
                        // The model comes back from the confirm dialog as obj, the one passed to
                        // showAlertDialog in the del_address_refresh_type case.
                        delAddressModel = (AddressModel) obj;

                        deleteAddress();
                    }

                }
                catch (Throwable e)
                {
                    LogUtils.e(TAG, e);
                }
                break;

            case delAddress_network_refresh_type:
                try
                {
                    this.dismissProgressDialog();
                    if(obj != null && obj instanceof MsgModel)
                    {
                        MsgModel msgModel = (MsgModel)obj;
                        NotifyMgr.showShortToast(msgModel.getValue());
                    }
                    else
                    {
                        ResponseModel<String> data = (ResponseModel<String>)obj;
                        MsgModel msgModel = data.getMsg();

                        // On success the row is removed locally instead of refetching; remove
                        // relies on AddressModel equality with the stored delAddressModel.
                        userAddressAdapter.mList.remove(delAddressModel);
                        userAddressAdapter.notifyDataSetChanged();

                        NotifyMgr.showShortToast(msgModel.getValue());
                    }
                }
                catch (Throwable e)
                {
                    LogUtils.e(TAG, e);
                }
                break;

            case sure_select_address_refresh_type:
                try
                {
                    if(mType == SELECT_TYPE)
                    {
                        // SELECT_TYPE hands the chosen address to the listener registered under 5,
                        // using WebViewActivity's update_address_refresh_type code.
                        AppContants.mAppMgr.refreshActivityData(5, WebViewActivity.update_address_refresh_type, userAddressAdapter.getSelectAddressModel());
                    }
                    else if(mType == ORDER_SELECT_TYPE)
                    {
                        // ORDER_SELECT_TYPE returns the address to the caller under the "address"
                        // extra, reusing the launching intent as the result.
                        getIntent().putExtra("address", userAddressAdapter.getSelectAddressModel());
                        setResult(RESULT_OK, getIntent());
                    }

                    finish();
                }
                catch (Throwable e)
                {
                    LogUtils.e(TAG, e);
                }
                break;
        }
    }

    /**
     * 删除此界面
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the slot-1 listener set in initData so the manager stops sending messages to this
        // screen after it is destroyed.
        AppContants.mAppMgr.setActivtyDataRefreshListener(null, 1);
    }

    @Override
    public int getActivityMenuRes() {
        return R.menu.useraddress;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return R.mipmap.back;
    }

    @Override
    public int getActivityTitleContent() {
        return R.string.activity_user_address_string;
    }
}
