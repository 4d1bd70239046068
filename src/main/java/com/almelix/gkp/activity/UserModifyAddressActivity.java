/*
 * Shows a shipping-address form and saves it, either editing the AddressModel passed in the intent
 * or adding a new address. The caller must put a nonzero int under DATA: MODIFY_ADDRESS selects
 * the edit wording for the button and title, and any other nonzero value selects the add wording.
 * Tapping save checks the four fields and sends them, with the user number, to the saveAddress
 * endpoint. On a reply that is not a MsgModel, it asks the app manager to refresh
 * UserAddressActivity and then closes. Each step logs any Throwable and swallows it rather than
 * crashing.
 */
package com.almelix.gkp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.AddressModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class UserModifyAddressActivity extends BaseActivity {
    private final static String TAG = UserModifyAddressActivity.class.getName();
    private final static int saveAddress_network_refresh_type = 100;
    /**
     * Intent extra keys: DATA carries MODIFY_ADDRESS or ADD_ADDRESS, and ADDRESS_DATA carries an
     * optional serialized AddressModel.
     */
    public final static String DATA = "address_type";
    public final static String ADDRESS_DATA = "modify_address_data";
    public final static int MODIFY_ADDRESS = 1;
    public final static int ADD_ADDRESS = 2;
    private int type;
    private EditText nameEditText;
    private EditText phoneEditText;
    private EditText areaEditText;
    private EditText addressEditText;
    private Button saveButton;

    /**
     * Null when adding. When set, its fields prefill the form and its id is sent along with the
     * save.
     */
    private AddressModel addressModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_modify_address);
        init();
    }

    void init() {
        try {
            // initData runs first so that type is set before the toolbar is built and before
            // initUi picks the button label; getActivityTitleContent also reads type.
            initData();
            initToolbar();
            initUi();
            initListener();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void initData() {
        try {
            type = getIntent().getIntExtra(DATA, 0);
            // 0 is the getIntExtra default, so a missing DATA extra lands here. finish() only
            // schedules closing, so the rest of init still runs with type 0, which gives the add
            // wording.
            if (type == 0) {
                NotifyMgr.showShortToast("传入参数错误");
                finish();
            } else {
                // This can be null even in edit mode if the intent has no ADDRESS_DATA; initUi
                // then leaves the fields blank.
                addressModel = (AddressModel) getIntent().getSerializableExtra(ADDRESS_DATA);
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void initUi() {
        try {
            nameEditText = (EditText) findViewById(R.id.nameEditText);
            phoneEditText = (EditText) findViewById(R.id.phoneEditText);
            areaEditText = (EditText) findViewById(R.id.areaEditText);
            addressEditText = (EditText) findViewById(R.id.addressEditText);
            saveButton = (Button) findViewById(R.id.saveButton);
            if (type == MODIFY_ADDRESS) {
                saveButton.setText("保存设定");
            } else {
                saveButton.setText("添加");
            }

            if(addressModel!=null){
                nameEditText.setText(addressModel.consignee);
                phoneEditText.setText(addressModel.phone);
                areaEditText.setText(addressModel.area);
                addressEditText.setText(addressModel.address);
            }

        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void initListener() {
        try {
            saveButton.setOnClickListener(this);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void createOrUpdateAddress(String consignee, String phone, String area, String address) {
        HashMap<String, String> parames = new HashMap<>();
        parames.put("consignee", consignee);
        parames.put("phone", phone);
        parames.put("area", area);
        parames.put("ads", address);
        parames.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        // The id is added only when an AddressModel was passed in; note that the address text goes
        // under the key ads.
        if(addressModel!=null){
            parames.put("id",addressModel.id);
        }
        sendGkpHttpGet("http://www.gkp-server.example/GkpService/server/user/my/saveAddress", parames,
                new TypeToken<ResponseModel<String>>() {
                }.getType(), saveAddress_network_refresh_type);

        // Shown after the request is queued; handleMessage dismisses it when the saveAddress reply
        // arrives.
        showProgressDialog();
    }

    @Override
    public void handleMessage(int what, Object object) {
        super.handleMessage(what, object);
        try {
            switch (what) {
                case saveAddress_network_refresh_type:
                    dismissProgressDialog();
                    // A MsgModel is a failure: its text is shown and the screen stays open so the
                    // user can try again.
                    if (object != null && object instanceof MsgModel) {
                        MsgModel msgModel = (MsgModel) object;
                        NotifyMgr.showShortToast(msgModel.getValue());
                    } else {
                        // Any other reply is treated as a ResponseModel<String>, and its message
                        // is shown as the success notice.
                        ResponseModel<String> addAddressResponseModel = (ResponseModel<String>) object;
                        MsgModel msgModel = addAddressResponseModel.getMsg();
                        NotifyMgr.showShortToast(msgModel.getValue());
                        // Asks the app manager to reload UserAddressActivity with that activity's
                        // refresh code, so its list reflects the save before this screen closes.
                        AppContants.mAppMgr.refreshActivityData(1, UserAddressActivity.refresh_network_data_type, null);
                        finish();
                    }
                    break;
                case R.id.saveButton:
                    // Fields are trimmed and checked in form order, and the first empty one shows
                    // its own message and stops. For example, a blank phone and a blank area
                    // report only the phone.
                    String name = nameEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        NotifyMgr.showShortToast("收货人不能为空");
                        return;
                    }

                    String phone = phoneEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        NotifyMgr.showShortToast("手机号不能为空");
                        return;
                    }

                    String area = areaEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(area)) {
                        NotifyMgr.showShortToast("区域不能为空");
                        return;
                    }

                    String address = addressEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(address)) {
                        NotifyMgr.showShortToast("地址不能为空");
                        return;
                    }

                    createOrUpdateAddress(name, phone, area, address);
                    break;
                case R.id.navigationBack:
                    finish();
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
        // MODIFY_ADDRESS gives the modify title; 2, or the default 0, gives the add title.
        return type == MODIFY_ADDRESS ? R.string.activity_user_modify_address_string : R.string.activity_user_add_address_string;
    }
}
