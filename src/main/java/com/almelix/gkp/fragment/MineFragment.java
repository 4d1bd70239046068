/*
 * Runs the user-centre screen: it shows the logged-in account's name, phone, wallet, points,
 * rebate and upline, and opens the matching activity when a row is tapped. Account data is read
 * from ApplicationConfig. Requests are sent with numeric codes, and handleMessage switches on
 * those codes and on the row view ids to update labels, set the two binding flags, or start
 * screens. Refreshing goes through initViewByData, which runs from onResume, from onHiddenChanged
 * when the fragment is shown again, and after logout; onCreateView and a successful return from
 * the user-info screen also fire requests. Most rows first send a logged-out user to the login
 * flow.
 */
package com.almelix.gkp.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.AdListActivity;
import com.almelix.gkp.activity.SysSettingActivity;
import com.almelix.gkp.activity.UserAddressActivity;
import com.almelix.gkp.activity.UserBindingActivity;
import com.almelix.gkp.activity.UserExtensionActivity;
import com.almelix.gkp.activity.UserFaceActivity;
import com.almelix.gkp.activity.UserFaceSettingActivity;
import com.almelix.gkp.activity.UserFavActivity;
import com.almelix.gkp.activity.UserFeedbackActivity;
import com.almelix.gkp.activity.UserInfoActivity;
import com.almelix.gkp.activity.UserOrderListActivity;
import com.almelix.gkp.activity.UserPresentsActivity;
import com.almelix.gkp.activity.UserRebateActivity;
import com.almelix.gkp.activity.UserShareActivity;
import com.almelix.gkp.activity.WebViewOtherActivity;
import com.almelix.gkp.fragment.base.BaseFragment;
import com.almelix.gkp.model.AgentModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.OtherAccountModel;
import com.almelix.gkp.model.OtherResponse;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.model.UserRebateModel;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Uses BaseFragment for the send helpers, the progress and alert dialogs and getStatusBarHeight.
 * The fragment registers itself as the click listener, and handleMessage is written to receive
 * both those view ids and the codes passed to the send calls.
 */
public class MineFragment extends BaseFragment {

    private Button exitButton;

    private TextView txv_tel;
    private TextView txv_rebate;
    private TextView txv_name;
    private TextView walletTextView;
    private TextView integralTextView;
    private TextView txv_leader;

    /**
     * Root of the inflated layout. Every findViewById goes through it, so the init methods and the
     * reply handlers need onCreateView to have run first.
     */
    private View mView;
    /**
     * Holds the last rebate reply. It is null until that reply arrives, it is cleared on logout,
     * and it is handed unchanged to the rebate screen.
     */
    private UserRebateModel userRebateModel;

    /**
     * Stays false until the face-check reply carries "1". A tap on the face row before that reply
     * arrives takes the camera path, not the settings screen.
     */
    private boolean isFaceBinded = false;
    /**
     * Set from the checkAgent reply. It decides whether the share row first asks for a promotion
     * code, and whether the leader row starts camera scanning.
     */
    private boolean isAccountBinded = false;

    /**
     * Request code for the user-info screen; onActivityResult matches on it.
     */
    private static final int UPDATE_USERNAME_REQUEST = 102;

    /**
     * These codes come back as what in handleMessage, in the same switch as view ids and the
     * dialog codes 10001 and 100000. Every label in that switch must therefore be distinct.
     */
    private static final int getUserRebate_network_refresh_type = 103;
    private static final int other_check_network_refresh_type = 104;
    private static final int USERPARENT_LIST_NETWORK_DATA = 105;
    private static final int ISUSERFACE_NETWORK_REFRESH_TYPE = 106;
    private static final int USER_DETAIL_NETWORK_DATA = 1002;
    /**
     * Public code whose handleMessage case redraws only the wallet figure from the stored
     * account's uPoint.
     */
    public static final int account_refresh_type = 101;
    /**
     * Separate codes for the two camera requests, so the grant result knows whether to open the
     * binding screen or the face screen.
     */
    private static final int CAMERA_PERMISSION_REQUESTCODE = 107;
    private static final int CAMERA_FACE_PERMISSION_REQUESTCODE = 108;

    @Override
    public int getFragmentViewLayout() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here (attachToRoot false); returning it lets the framework add
        // it. initView must precede the other steps because they use the fields it fills. The two
        // requests below do nothing while logged out.
        mView = inflater.inflate(R.layout.fragment_mine, container, false);

        initView();
        initTittle();
        initListener();
        checkBinding();
        getUserRebate();
        return mView;
    }

    private void initView() {
        txv_tel = (TextView) mView.findViewById(R.id.txv_tel);
        txv_rebate = (TextView) mView.findViewById(R.id.txv_rebate);
        txv_name = (TextView) mView.findViewById(R.id.txv_name);
        walletTextView = (TextView) mView.findViewById(R.id.walletTextView);
        integralTextView = (TextView) mView.findViewById(R.id.integralTextView);
        txv_leader = (TextView) mView.findViewById(R.id.txv_leader);
        exitButton = (Button) mView.findViewById(R.id.exitButton);
    }

    /**
     * Clears the toolbar's icon and title in favour of the custom TITLE view, and sets the v_sys
     * spacer to the status bar height. Any failure, such as a missing view, is swallowed and
     * leaves the header partly set up.
     */
    private void initTittle() {
        try {
            Toolbar toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(null);
            toolbar.setTitle("");
            TextView titleTextView = (TextView) mView.findViewById(R.id.TITLE);
            titleTextView.setText("个人中心");
            View v_sys = mView.findViewById(R.id.v_sys);
            v_sys.setVisibility(View.VISIBLE);
            android.view.ViewGroup.LayoutParams layoutParams = v_sys.getLayoutParams();
            layoutParams.height = getStatusBarHeight(getActivity());
            v_sys.setLayoutParams(layoutParams);
        } catch (Throwable tx) {

        }
    }

    /**
     * Each id registered here needs a matching case in handleMessage to have any effect. If one id
     * is missing, findViewById returns null and the call throws. The exception is caught, but
     * every row after it stays unregistered.
     */
    private void initListener() {
        try {
            mView.findViewById(R.id.walletLayout).setOnClickListener(this);
            mView.findViewById(R.id.integralLayout).setOnClickListener(this);
            mView.findViewById(R.id.ll_rebate).setOnClickListener(this);
            mView.findViewById(R.id.presentsLayout).setOnClickListener(this);
            mView.findViewById(R.id.orderLayout).setOnClickListener(this);
            mView.findViewById(R.id.adLayout).setOnClickListener(this);
            mView.findViewById(R.id.favLayout).setOnClickListener(this);
            mView.findViewById(R.id.addressLayout).setOnClickListener(this);
            mView.findViewById(R.id.feedbackLayout).setOnClickListener(this);
            mView.findViewById(R.id.rl_setting).setOnClickListener(this);
            mView.findViewById(R.id.shareLayout).setOnClickListener(this);
            mView.findViewById(R.id.rl_login).setOnClickListener(this);
            mView.findViewById(R.id.exitButton).setOnClickListener(this);
            mView.findViewById(R.id.rl_order_wpay).setOnClickListener(this);
            mView.findViewById(R.id.rl_wreceived).setOnClickListener(this);
            mView.findViewById(R.id.rl_completed).setOnClickListener(this);
            mView.findViewById(R.id.rl_extension).setOnClickListener(this);
            mView.findViewById(R.id.rl_face).setOnClickListener(this);
            mView.findViewById(R.id.rl_leader).setOnClickListener(this);
        } catch (Throwable tx) {
            tx.printStackTrace();
        }
    }

    /**
     * When logged in, it starts four requests and fills the name and phone from the cached model
     * straight away; the money figures and the exit button wait for replies. When logged out, it
     * puts back every placeholder.
     */
    private void initViewByData() {
        if (ApplicationConfig.getOtherAccountModel() != null) {
            checkFace();
            checkBinding();
            getUserRebate();
            getUserDetail();
            // An empty user name falls back to a fixed display label.
            txv_name.setText(TextUtils.isEmpty(ApplicationConfig.getOtherAccountModel().getUserName()) ? "逛客派" : ApplicationConfig.getOtherAccountModel().getUserName());
            txv_tel.setText(ApplicationConfig.getOtherAccountModel().getuPhone());
        } else {
            // Clearing the rebate model here means the rebate screen is never handed data from the
            // previous account.
            userRebateModel = null;
            txv_name.setText("登陆/注册");
            txv_tel.setText("");
            walletTextView.setText("¥ 0.0000");
            integralTextView.setText("¥ 0.0000");
            txv_rebate.setText("¥ 0.0000");
            exitButton.setVisibility(View.GONE);
            txv_leader.setText("(未绑定上级)");
            // Shows the arrow again, since a bound reply hides it.
            mView.findViewById(R.id.imgv_leader_go).setVisibility(View.VISIBLE);
        }

    }

    /**
     * GET with the account's uNumber. The reply is parsed as ResponseModel<String> and handled in
     * the other_check_network_refresh_type case, which dismisses the dialog shown after sending.
     */
    private void checkBinding() {
        if (ApplicationConfig.getOtherAccountModel() != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
            Type type = new TypeToken<ResponseModel<String>>() {
            }.getType();
            sendHttpGet("http://api.example/GkpService/server/user/agentUser/checkAgent", params, type, other_check_network_refresh_type);
            showProgressDialog();
        }
    }

    /**
     * Queries by account name, not uNumber. No dialog is shown here, yet the reply handler still
     * calls dismissProgressDialog.
     */
    private void checkFace() {
        if (ApplicationConfig.getOtherAccountModel() != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userName", ApplicationConfig.getOtherAccountModel().getAccount());
            Type type = new TypeToken<ResponseModel<String>>() {
            }.getType();
            sendHttpGet("http://api.example/GkpService/server/common/util/isUserFace", params, type, ISUSERFACE_NETWORK_REFRESH_TYPE);
        }
    }

    /**
     * Posts the stored account name and pwd to the login endpoint to get a fresh profile. The
     * reply is a list, and its first entry becomes the stored account in the
     * USER_DETAIL_NETWORK_DATA case.
     */
    private void getUserDetail() {
        if (ApplicationConfig.getOtherAccountModel() != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("name", ApplicationConfig.getOtherAccountModel().getAccount());
            params.put("pwd", ApplicationConfig.getOtherAccountModel().getPwd());
            Type type = new TypeToken<OtherResponse<OtherAccountModel>>() {
            }.getType();
            sendHttpPost("https://account.example/api/user/login", params, type, USER_DETAIL_NETWORK_DATA);
        }
    }

    /**
     * Shows the progress dialog before sending. The getUserRebate_network_refresh_type case
     * dismisses it, including when the reply is a MsgModel.
     */
    private void getUserRebate() {
        if (ApplicationConfig.getOtherAccountModel() != null) {
            showProgressDialog();
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
            Type type = new TypeToken<ResponseModel<UserRebateModel>>() {
            }.getType();
            sendGkpHttpGet("http://api.example/GkpService/server/user/rebate/userRebate", params, type, getUserRebate_network_refresh_type);
        }
    }


    /**
     * Precondition: an account must be stored, because it is dereferenced without a null check.
     * Its only caller here runs inside a try block, so the failure is caught there. Only page 1 is
     * requested, and the handler reads only its first entry.
     */
    public void getAgentList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        params.put("pageNo", "1");

        Type type = new TypeToken<ResponseModel<List<AgentModel>>>() {
        }.getType();
        sendHttpGet("http://api.example/GkpService/server/user/agentUser/parent", params, type, USERPARENT_LIST_NETWORK_DATA);
    }

    /**
     * Runtime permissions exist only from API 23 (M). Below that, the binding screen opens
     * directly. From M on, a missing grant triggers a request whose answer arrives in
     * onRequestPermissionsResult under CAMERA_PERMISSION_REQUESTCODE.
     */
    private void checkCameraPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent it = new Intent(getActivity(), UserBindingActivity.class);
            startActivity(it);
        } else {
            int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUESTCODE);
            } else {
                Intent it = new Intent(getActivity(), UserBindingActivity.class);
                startActivity(it);
            }
        }
    }

    /**
     * Same flow as checkCameraPermission, but it leads to UserFaceActivity and uses
     * CAMERA_FACE_PERMISSION_REQUESTCODE.
     */
    private void checkFaceCameraPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent it = new Intent(getActivity(), UserFaceActivity.class);
            startActivity(it);
        } else {
            int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_FACE_PERMISSION_REQUESTCODE);
            } else {
                Intent it = new Intent(getActivity(), UserFaceActivity.class);
                startActivity(it);
            }
        }
    }

    /**
     * Requests made through the fragment's requestPermissions come back here. An empty
     * grantResults array, as when the prompt is cancelled, is treated as a denial and shows the
     * camera toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case CAMERA_PERMISSION_REQUESTCODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent it = new Intent(getActivity(), UserBindingActivity.class);
                    startActivity(it);
                } else {
                    Toast.makeText(getActivity(), "打开照相机，开启扫码功能", Toast.LENGTH_SHORT).show();
                }
                break;
            case CAMERA_FACE_PERMISSION_REQUESTCODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent it = new Intent(getActivity(), UserFaceActivity.class);
                    startActivity(it);
                } else {
                    Toast.makeText(getActivity(), "打开照相机，开启扫码功能", Toast.LENGTH_SHORT).show();
                }
                break;
        }


    }

    /**
     * Clicks and network replies share this switch. For clicks, result is not used. For replies, a
     * MsgModel result is taken as carrying no data and the case returns early.
     */
    @Override
    public void handleMessage(int what, Object result) {
        super.handleMessage(what, result);
        switch (what) {
            case R.id.walletLayout:
                try {
                    // Login guard repeated in most row cases. Its return leaves handleMessage
                    // entirely, not just the case, so nothing after the switch would run.
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(getActivity());
                        return;
                    }
                    Intent intent = new Intent(getActivity(), WebViewOtherActivity.class);
                    intent.putExtra("webview_url", "http://wallet.example");
                    startActivity(intent);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                break;
            case R.id.integralLayout:
                try {
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(getActivity());
                        return;
                    }
                    Intent intent = new Intent(getActivity(), WebViewOtherActivity.class);
                    intent.putExtra("webview_url", "http://points.example");
                    startActivity(intent);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
                break;
            // Reads uPoint without an empty check. A null or non-numeric value makes
            // Double.valueOf throw; the catch keeps the old text.
            case account_refresh_type:
                try {
                    // Pattern "#0.0000" keeps one integer digit and exactly four decimals. For
                    // example, "12.5" becomes "¥ 12.5000" and "0.123456" becomes "¥ 0.1235".
                    DecimalFormat decimalFormat = new DecimalFormat("#0.0000");
                    walletTextView.setText("¥ " + decimalFormat.format(Double.valueOf(ApplicationConfig.getOtherAccountModel().getuPoint())));
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
                break;
            case R.id.rl_login:
                try {
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(getActivity());
                        return;
                    }
                    Intent it = new Intent(getActivity(), UserInfoActivity.class);
                    // Started for a result so that onActivityResult can fetch the profile again
                    // after a name change.
                    startActivityForResult(it, UPDATE_USERNAME_REQUEST);
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
                break;
            case R.id.ll_rebate:
                try {
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(getActivity());
                        return;
                    }
                    Intent intent = new Intent(getActivity(), UserRebateActivity.class);
                    // May pass a null model if the rebate reply has not arrived or was a MsgModel.
                    intent.putExtra("userRebateModel", userRebateModel);
                    startActivity(intent);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
                break;
            case R.id.feedbackLayout:
                try {
                    Intent intent = new Intent(getActivity(), UserFeedbackActivity.class);
                    startActivity(intent);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
                break;

            case R.id.adLayout:
                try {
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(getActivity());
                        return;
                    }
                    startActivity(new Intent(getActivity(), AdListActivity.class));
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
                break;
            case R.id.favLayout:
                try {
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(getActivity());
                        return;
                    }
                    Intent intent = new Intent(getActivity(), UserFavActivity.class);
                    startActivity(intent);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
                break;
            case R.id.shareLayout:
                try {
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(getActivity());
                        return;
                    }
                    // When unbound, this shows a two-button dialog. Confirm comes back as 10001
                    // and skip as 100000, both handled near the end of this switch.
                    if (!isAccountBinded) {
                        showAlertDialog("提示", "请确认是否填写推广码？", "确认", "跳过", 10001, 100000, null, null);
                    } else {
                        Intent intent = new Intent(getActivity(), UserShareActivity.class);
                        startActivity(intent);
                    }
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
                break;
            case R.id.addressLayout:
                try {
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(getActivity());
                        return;
                    }
                    Intent intent = new Intent(getActivity(), UserAddressActivity.class);
                    // The address screen receives address_type 1; no other value is used from this
                    // fragment.
                    intent.putExtra("address_type", 1);
                    startActivity(intent);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
                break;
            case R.id.orderLayout:
                try {
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(getActivity());
                        return;
                    }
                    Intent it = new Intent(getActivity(), UserOrderListActivity.class);
                    startActivity(it);
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
                break;
            case R.id.rl_order_wpay:
                try {
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(getActivity());
                        return;
                    }
                    Intent orderIntent = new Intent(getActivity(), UserOrderListActivity.class);
                    // The three status rows open the same order list with position 0, 1 and 2. The
                    // plain order row passes no position.
                    orderIntent.putExtra("position", 0);
                    startActivity(orderIntent);
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
                break;
            case R.id.rl_wreceived:
                try {
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(getActivity());
                        return;
                    }
                    Intent orderIntent = new Intent(getActivity(), UserOrderListActivity.class);
                    orderIntent.putExtra("position", 1);
                    startActivity(orderIntent);
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
                break;
            case R.id.rl_completed:
                try {
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(getActivity());
                        return;
                    }
                    Intent orderIntent = new Intent(getActivity(), UserOrderListActivity.class);
                    orderIntent.putExtra("position", 2);
                    startActivity(orderIntent);
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
                break;
            case R.id.rl_face:
                try {
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(getActivity());
                        return;
                    }
                    // A bound face opens its settings screen. Otherwise the camera permission flow
                    // leads to UserFaceActivity.
                    if (isFaceBinded) {
                        startActivity(new Intent(getActivity(), UserFaceSettingActivity.class));
                    } else {
                        checkFaceCameraPermission();
                    }
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
                break;
            case R.id.rl_leader:
                try {
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(getActivity());
                        return;
                    }
                    if (isAccountBinded) {
                    } else {
                        // An unbound account goes through the camera check to UserBindingActivity,
                        // the same path the share dialog's confirm button takes.
                        checkCameraPermission();
                    }
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
                break;
            case R.id.rl_extension:
                try {
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(getActivity());
                        return;
                    }
                    startActivity(new Intent(getActivity(), UserExtensionActivity.class));
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
                break;
            case R.id.presentsLayout:
                try {
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(getActivity());
                        return;
                    }
                    Intent it = new Intent(getActivity(), UserPresentsActivity.class);
                    startActivity(it);
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
                break;
            case R.id.rl_setting:
                try {
                    Intent it = new Intent(getActivity(), SysSettingActivity.class);
                    startActivity(it);
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
                break;
            // confirm button of the promotion code dialog shown from shareLayout
            case 10001:
                try {
                    checkCameraPermission();
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
                break;
            // skip button of the promotion code dialog: share without one
            case 100000:
                try {
                    // Only the dialog is dismissed before the share screen opens; isAccountBinded
                    // stays false, so the next share tap asks again.
                    dismissProgressDialog();
                    startActivity(new Intent(getActivity(), UserShareActivity.class));
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
                break;
            case R.id.exitButton:
                try {
                    ((ApplicationConfig) getActivity().getApplication()).setAccount(null);
                    ((ApplicationConfig) getActivity().getApplication()).clearAccount();
                    // Redraws from whatever getOtherAccountModel returns after the account is
                    // cleared. When that is null, the logged-out branch resets every label and
                    // hides the exit button.
                    initViewByData();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;
            case USERPARENT_LIST_NETWORK_DATA:
                try {
                    if (result instanceof MsgModel) {
                        return;
                    }
                    ResponseModel<List<AgentModel>> data = (ResponseModel<List<AgentModel>>) result;
                    // A null or empty list leaves the upline label as it was, such as the unbound
                    // placeholder.
                    if (data.getData() == null || data.getData().size() <= 0) {
                        return;
                    }
                    // Only the first agent is shown. Its type picks which pair of names fills the
                    // label: "1" area and agent name, "2" user name and nick name, "3" business
                    // user and business name. Any other type leaves the label unchanged.
                    AgentModel agentModel = data.getData().get(0);
                    if ("1".equals(agentModel.getType()))
                        txv_leader.setText(agentModel.getAreaName() + "  " + agentModel.getAgentName());
                    if ("2".equals(agentModel.getType()))
                        txv_leader.setText(agentModel.getUserName() + "  " + agentModel.getNickName());
                    if ("3".equals(agentModel.getType()))
                        txv_leader.setText(agentModel.getBusinessUserName() + "  " + agentModel.getBusinessName());
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
                break;
            case USER_DETAIL_NETWORK_DATA:
                try {
                    // A null result is ignored, but a MsgModel here would fail the cast and be
                    // caught, leaving the screen unchanged.
                    if (result != null) {
                        OtherResponse<OtherAccountModel> responseModel = (OtherResponse<OtherAccountModel>) result;
                        if (responseModel.getResult() == null || responseModel.getResult().size() <= 0) {
                            return;
                        }
                        // The first result entry is stored as the account. Its account and pwd are
                        // copied over from the current model first, so later calls to
                        // getUserDetail can send them again.
                        OtherAccountModel accountModel = responseModel.getResult().get(0);
                        accountModel.setAccount(ApplicationConfig.getOtherAccountModel().getAccount());
                        accountModel.setPwd(ApplicationConfig.getOtherAccountModel().getPwd());
                        ((ApplicationConfig) getActivity().getApplication()).setAccount(responseModel.getResult().get(0));
                        txv_name.setText(TextUtils.isEmpty(accountModel.getUserName()) ? "逛客派" : accountModel.getUserName());
                        txv_tel.setText(accountModel.getuPhone());
                        // The currency sign is part of this pattern, unlike the
                        // account_refresh_type case. For example, "3" becomes "¥ 3.0000".
                        DecimalFormat dformat = new DecimalFormat("¥ #0.0000");
                        // These reads go back through ApplicationConfig after setAccount rather
                        // than using accountModel. An empty uPoint or uAvInt shows the zero
                        // placeholder instead of throwing.
                        if (!TextUtils.isEmpty(ApplicationConfig.getOtherAccountModel().getuPoint())) {
                            walletTextView.setText(dformat.format(Double.valueOf(ApplicationConfig.getOtherAccountModel().getuPoint())));
                        } else {
                            walletTextView.setText("¥ 0.0000");
                        }

                        if (!TextUtils.isEmpty(ApplicationConfig.getOtherAccountModel().getuAvInt())) {
                            integralTextView.setText(dformat.format(Double.valueOf(ApplicationConfig.getOtherAccountModel().getuAvInt())));
                        } else {
                            integralTextView.setText("¥ 0.0000");
                        }
                        // The exit button becomes visible only after a successful profile reply;
                        // initViewByData never shows it.
                        exitButton.setVisibility(View.VISIBLE);

                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;
            case other_check_network_refresh_type:
                try {
                    dismissProgressDialog();
                    if (result instanceof MsgModel) {
                        return;
                    }
                    // Only "0" counts as unbound. Any other value, including null, marks the
                    // account as bound, hides the leader arrow and fetches the upline list to fill
                    // txv_leader.
                    String str = (String) ((ResponseModel) result).getData();
                    if ("0".equals(str)) {
                        isAccountBinded = false;
                    } else {
                        isAccountBinded = true;
                        mView.findViewById(R.id.imgv_leader_go).setVisibility(View.INVISIBLE);
                        getAgentList();
                    }
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
                break;
            case ISUSERFACE_NETWORK_REFRESH_TYPE:
                try {
                    dismissProgressDialog();
                    if (result instanceof MsgModel) {
                        return;
                    }
                    // Only "0" and "1" change isFaceBinded; any other value keeps the previous
                    // flag.
                    String str = (String) ((ResponseModel) result).getData();
                    if ("0".equals(str)) {
                        isFaceBinded = false;
                    } else if ("1".equals(str)) {
                        isFaceBinded = true;
                    }
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
                break;
            case getUserRebate_network_refresh_type:
                try {
                    dismissProgressDialog();
                    if (result instanceof MsgModel) {
                        return;
                    }
                    // Stores the reply's data even when it is null, which clears any earlier
                    // rebate model.
                    ResponseModel<UserRebateModel> data = (ResponseModel<UserRebateModel>) result;
                    userRebateModel = data.getData();
                    if (userRebateModel != null) {
                        // "%.4f" gives four decimals: an alreadyPrice of "3.1" shows "¥ 3.1000". A
                        // non-numeric value throws and is caught, leaving the previous figure.
                        txv_rebate.setText(String.format("%s%.4f", "¥ ", Double.valueOf(userRebateModel.getAlreadyPrice())));
                    }
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
                break;
        }
    }


    /**
     * Runs every time the fragment resumes, so coming back from login, settings or any opened
     * screen reloads the account and all figures.
     */
    @Override
    public void onResume() {
        super.onResume();
        initViewByData();
    }

    /**
     * A fragment that is hidden and shown through a transaction does not get onResume, so this
     * refreshes when it becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initViewByData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UPDATE_USERNAME_REQUEST:
                // Only a RESULT_OK return fetches the profile again; cancelling keeps the current
                // labels.
                if (resultCode == Activity.RESULT_OK) {
                    getUserDetail();
                }
                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
