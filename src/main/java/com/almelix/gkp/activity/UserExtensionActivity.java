/*
 * Shows two paged lists of UserExModel records for the current account, one for businesses and one
 * for users, inside a single pull-to-refresh list whose adapter is swapped by a radio group. Each
 * list has its own backing list, adapter, page counter and request code, and both are fetched once
 * at creation. Pull gestures act only on the list whose radio button is checked, adjusting that
 * list's page counter before fetching. Responses arrive in handleMessage, where each list is
 * cleared or appended to based on its own page number and then pushed to its adapter through
 * setData.
 */
package com.almelix.gkp.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.adapter.ExBusinessAdapter;
import com.almelix.gkp.adapter.ExUserAdapter;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.model.UserExModel;
import com.google.gson.reflect.TypeToken;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshBase;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户推广
 */
public class UserExtensionActivity extends BaseActivity {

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
        return R.string.activity_user_ex;
    }

    private RadioGroup rg_meun;
    private PullToRefreshListView lv_ex;
    private ExBusinessAdapter exBusinessAdapter;
    private ExUserAdapter exUserAdapter;
    /**
     * Business rows, filled page by page and handed to exBusinessAdapter.
     */
    private List<UserExModel> businessList;
    /**
     * User rows for exUserAdapter; kept apart from businessList so switching tabs keeps each
     * list's content.
     */
    private List<UserExModel> accountModelList;
    private static final int GETUSERPARENTUSER_LIST_NETWORK_DATA = 1001;
    private static final int GETBUSINESSPARENTUSER_LIST_NETWORK_DATA = 1002;
    /**
     * Independent page counters, so paging one tab never moves the other; a value of 1 means a
     * response with data replaces the list instead of appending.
     */
    private int userPageNo = 1, businessPageNo = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_extension);
        initToolbar();
        initData();
        initView();
        initEvent();
        // Both lists are loaded up front, so switching tabs shows data that was already fetched
        // without sending a new request.
        getUserParentUser();
        getBusinessParentUser();

    }

    private void initData() {
        businessList = new ArrayList<>();
        accountModelList = new ArrayList<>();
        exBusinessAdapter = new ExBusinessAdapter(this, businessList);
        exUserAdapter = new ExUserAdapter(this, accountModelList);
    }

    private void initView() {
        rg_meun = (RadioGroup) findViewById(R.id.rg_menu);
        lv_ex = (PullToRefreshListView) findViewById(R.id.lv_ex);
        // Mode BOTH enables pull-down, which restarts at page 1, and pull-up, which asks for the
        // next page.
        lv_ex.setMode(PullToRefreshBase.Mode.BOTH);
        lv_ex.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The checked radio button decides which counter and request the gesture drives;
                // anything other than rb_business, including no selection, is treated as the user
                // list.
                if (rg_meun.getCheckedRadioButtonId() == R.id.rb_business) {
                    businessPageNo = 1;
                    getBusinessParentUser();
                } else {
                    userPageNo = 1;
                    getUserParentUser();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (rg_meun.getCheckedRadioButtonId() == R.id.rb_business) {
                    businessPageNo++;
                    getBusinessParentUser();
                } else {
                    userPageNo++;
                    getUserParentUser();
                }
            }
        });
        // The business adapter is attached first, regardless of which radio button the layout
        // starts with checked.
        lv_ex.setAdapter(exBusinessAdapter);
    }

    private void initEvent() {
        rg_meun.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_business:
                        // Swapping the adapter only changes what is shown; no request is sent and
                        // both page counters keep their values.
                        lv_ex.setAdapter(exBusinessAdapter);
                        break;
                    case R.id.rb_user:
                        lv_ex.setAdapter(exUserAdapter);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 获取用户上级代理
     */
    public void getUserParentUser() {

        HashMap<String, String> map = new HashMap<>();
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        // The user request adds type "1"; the business request leaves type out, and both go to the
        // same endpoint, each with its own page counter.
        map.put("type", "1");
        map.put("pageNo", String.valueOf(userPageNo));
        sendHttpGet("http://www.service-host.example/GkpService/server/user/agentUser/newuserParent", map, new TypeToken<ResponseModel<List<UserExModel>>>() {
        }.getType(), GETUSERPARENTUSER_LIST_NETWORK_DATA);

    }

    /**
     * 获取商户上级代理
     */
    public void getBusinessParentUser() {

        HashMap<String, String> map = new HashMap<>();
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        map.put("pageNo", String.valueOf(businessPageNo));
        // The result comes back under GETBUSINESSPARENTUSER_LIST_NETWORK_DATA, so it lands in
        // businessList even if the user has switched tabs in the meantime.
        sendHttpGet("http://www.service-host.example/GkpService/server/user/agentUser/newuserParent", map, new TypeToken<ResponseModel<List<UserExModel>>>() {
        }.getType(), GETBUSINESSPARENTUSER_LIST_NETWORK_DATA);

    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case GETUSERPARENTUSER_LIST_NETWORK_DATA:

                // The refresh indicator is stopped for every response, even when the response
                // belongs to the tab that is not shown.
                lv_ex.onRefreshComplete();
                // Null or MsgModel results are ignored, and the current rows stay as they are.
                if (obj != null && !(obj instanceof MsgModel)) {
                    ResponseModel<List<UserExModel>> responseModel = (ResponseModel<List<UserExModel>>) obj;
                    // An empty page changes nothing, because page 1 is cleared only when it brings
                    // data: with 10 rows shown, a pull-down returning 0 rows leaves the 10 rows in
                    // place.
                    if (responseModel.getData() != null && responseModel.getData().size() > 0) {
                        if (userPageNo == 1) {
                            accountModelList.clear();
                        }
                        accountModelList.addAll(responseModel.getData());
                        // setData always receives the same list object, after it has been cleared
                        // or extended in place.
                        exUserAdapter.setData(accountModelList);
                    }
                }

                break;
            case GETBUSINESSPARENTUSER_LIST_NETWORK_DATA:

                lv_ex.onRefreshComplete();
                if (obj != null && !(obj instanceof MsgModel)) {
                    ResponseModel<List<UserExModel>> businessresponseModel = (ResponseModel<List<UserExModel>>) obj;
                    if (businessresponseModel.getData() != null && businessresponseModel.getData().size() > 0) {
                        // Businesses follow the same rule: page 1 with data replaces businessList,
                        // and later pages append, e.g. 8 rows followed by a page of 8 more gives
                        // 16.
                        if (businessPageNo == 1) {
                            businessList.clear();
                        }
                        businessList.addAll(businessresponseModel.getData());
                        exBusinessAdapter.setData(businessList);
                    }
                }

                break;
            case R.id.navigationBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void aidHandleMessage(int what, Object obj) {
        // This override reacts only to navigationBack, closing the screen the same way
        // handleMessage does.
        super.aidHandleMessage(what, obj);
        switch (what) {
            case R.id.navigationBack:
                finish();
                break;
            default:
                break;
        }
    }
}
