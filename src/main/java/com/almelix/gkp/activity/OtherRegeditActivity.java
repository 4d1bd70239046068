/*
 * Runs a phone-number registration screen: the user asks for a verification code, fills in
 * password and an optional referrer code (typed or scanned from a QR code), then submits. Clicks
 * and network replies both arrive in handleMessage, switched on one integer, so request types and
 * view ids share a single dispatch. A code request stores the returned OtherCodeModel and starts a
 * 60-second resend countdown. Registration validates the form against that stored model, so a code
 * must be fetched before registering. A failed registration clears the model and forces a new code
 * request.
 */
package com.almelix.gkp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.OtherAccountModel;
import com.almelix.gkp.model.OtherCodeModel;
import com.almelix.gkp.model.OtherResponse;
import com.almelix.gkp.utils.LogUtils;
import com.almelix.gkp.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.valnovan.library.comm.LibraryGlobal;

import java.util.HashMap;

/**
 * 其他公用注册界面
 */
public class OtherRegeditActivity extends BaseActivity {

	private static final String TAG = OtherRegeditActivity.class.getName();
	/**
	 * Request types 100, 101 and 102 share the handleMessage switch with view ids, 1001 and
	 * 100000, so none of these values may coincide.
	 */
	private static final int GETCODE_NETWORK_REFRESH_TYPE = 100;
	private static final int REGISTER_NETWORK_REFRESH_TYPE = GETCODE_NETWORK_REFRESH_TYPE + 1;
	private static final int BINDING_NETWORK_REFRESH_TYPE = GETCODE_NETWORK_REFRESH_TYPE + 2;

	private EditText edt_tel, edt_code, edt_pwd, edt_intro;
	private Button btn_send, btn_regedit;
	private ImageView imgv_scan;
	private CheckBox cb_check;
	private TextView txv_argree;
	/**
	 * Set by a successful code request and read by checkRegeditInfo; null means no usable code
	 * yet.
	 */
	private OtherCodeModel otherCodeModel;
	private static final int REGISTER_CODE_REQUEST = 1001;
	/**
	 * Replaced with a fresh countdown after each successful code request.
	 */
	private TimeCount time = null;
	private static final int REQUEST_CODE_SCAN_DATA = 1002;
	/**
	 * 摄像头权限请求码
	 */
	private static final int CAMERA_REQUESTCODE = 1003;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_regedit);
		initView();
		initToolbar();
        initListener();
    }

	/**
	 * 初始化view
	 */
	private void initView() {
		edt_tel = (EditText) findViewById(R.id.edt_tel);
		edt_code = (EditText) findViewById(R.id.edt_code);
		edt_pwd = (EditText) findViewById(R.id.edt_pwd);
		edt_intro = (EditText) findViewById(R.id.edt_intro);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_regedit = (Button) findViewById(R.id.btn_regedit);
		imgv_scan = (ImageView) findViewById(R.id.imgv_scan);
		cb_check = (CheckBox) findViewById(R.id.cb_check);
		txv_argree = (TextView) findViewById(R.id.txv_argree);
	}

	/**
	 * 设置监听器
	 */
	private void initListener() {
    	txv_argree.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_regedit.setOnClickListener(this);
		imgv_scan.setOnClickListener(this);
	}

	/**
	 * 检查注册信息是否完善
	 */
	private HashMap<String, String> checkRegeditInfo() {
		// Collects the form as request parameters; the first missing required field shows a toast
		// and yields null, which regedit ignores.
		HashMap<String, String> value = new HashMap<>();
		String user = edt_tel.getText().toString().trim();
		if (TextUtils.isEmpty(user)) {
			NotifyMgr.showShortToast("\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
			return null;
		} else
			value.put("lName", user);
		String codeStr = edt_code.getText().toString().trim();
		if (TextUtils.isEmpty(codeStr)) {
			NotifyMgr.showShortToast("\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a");
			return null;
		} else {
			// A code typed before any code request succeeded is rejected.
			if (otherCodeModel == null) {
				NotifyMgr.showShortToast("\u8bf7\u83b7\u53d6\u9a8c\u8bc1\u7801");
				return null;
			}
			// The typed code is compared only when the server returned a non-empty code; otherwise
			// any non-empty input passes and is sent for the server to check.
			if (!TextUtils.isEmpty(otherCodeModel.getCode()) && !otherCodeModel.getCode().equals(codeStr)) {
				NotifyMgr.showShortToast("\u9a8c\u8bc1\u7801\u9519\u8bef");
				return null;
			}
			// The cid from the code response travels with the code so the two are submitted as a
			// pair.
			value.put("cid", otherCodeModel.getCid());
			value.put("code", codeStr);
		}
		String pwd = edt_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			NotifyMgr.showShortToast("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
			return null;
		} else
			value.put("lPwd", pwd);
		String intro = edt_intro.getText().toString().trim();
		// The referrer code is optional, so uProCode is left out entirely when empty.
		if (!TextUtils.isEmpty(intro))
			value.put("uProCode", intro);
		return value;
	}

	/**
	 * 获取验证码
	 * @param tel 手机号码
	 */
	private void getCode(String tel) {
		showProgressDialog();
		// The phone number is appended to the query string; the reply is parsed as OtherResponse
		// of OtherCodeModel and comes back with GETCODE_NETWORK_REFRESH_TYPE.
		sendOtherHttpPost("http://www.api-host.example/api/user/Rcode?phone=" + tel,
				new TypeToken<OtherResponse<OtherCodeModel>>() {
				}.getType(), GETCODE_NETWORK_REFRESH_TYPE);
	}

	/**
	 * 注册接口
	 */
	private void regedit(HashMap<String, String> value) {
		if (value != null) {
			showProgressDialog();
			// Sends the form map as the post body; the reply comes back to handleMessage as
			// REGISTER_NETWORK_REFRESH_TYPE.
			sendGkpHttpPost("https://www.api-host.example/api/user/Register", value,
							new TypeToken<OtherResponse<OtherAccountModel>>() {
							}.getType(), REGISTER_NETWORK_REFRESH_TYPE);
		}
	}

	/**
	 * 检查摄像头权限
	 */
	private void checkCameraPermission() {
		// Below Android M the camera permission is granted at install, so the scanner opens
		// directly.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
			Intent scanIntent = new Intent(this, ZxingScanActivity.class);
			startActivityForResult(scanIntent, REQUEST_CODE_SCAN_DATA);
		}else {
			// When permission is missing, the scanner is opened later from
			// onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(LibraryGlobal.mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUESTCODE);
			} else {
				Intent scanIntent = new Intent(this, ZxingScanActivity.class);
				startActivityForResult(scanIntent, REQUEST_CODE_SCAN_DATA);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case CAMERA_REQUESTCODE: {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent scanIntent = new Intent(this, ZxingScanActivity.class);
					startActivityForResult(scanIntent, REQUEST_CODE_SCAN_DATA);
				} else {
					// 拒绝申请权限
					Toast.makeText(this, "\u6743\u9650\u88ab\u62d2\u7edd,\u65e0\u6cd5\u83b7\u53d6\u6253\u5f00\u6444\u50cf\u5934\u8fdb\u884c\u626b\u7801", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	@Override
	public void handleMessage(int what, Object obj) {
		super.handleMessage(what, obj);
		try {
			String msg;
			MsgModel errorMsg;
			// Error replies arrive as MsgModel and are shown as a toast before any cast to a
			// response type.
			switch (what) {
				case REGISTER_CODE_REQUEST:
					dismissProgressDialog();
					// Re-runs validation and registration with the current form contents.
					regedit(checkRegeditInfo());
					break;
				case GETCODE_NETWORK_REFRESH_TYPE:// 获取验证码
					dismissProgressDialog();
					if (obj != null && (obj instanceof MsgModel)) {
						errorMsg = (MsgModel) obj;
						msg = errorMsg.getValue();
						NotifyMgr.showShortToast(msg);
						return;
					}
					OtherResponse<OtherCodeModel> codeResponseModel = (OtherResponse<OtherCodeModel>) obj;
					if (codeResponseModel != null)
						otherCodeModel = codeResponseModel.getResult().get(0);
					LogUtils.e(TAG, "verification code received, cid=" + otherCodeModel.getCid());
					// 60000 ms at 1000 ms ticks gives about 60 ticks; a tick at 59999 ms shows
					// 59s.
					time = new TimeCount(60000,1000);
					time.start();
					break;
				case REGISTER_NETWORK_REFRESH_TYPE:// 注册
					dismissProgressDialog();
					if(obj != null && (obj instanceof MsgModel)) {
						errorMsg = (MsgModel) obj;
						msg = errorMsg.getValue();
						NotifyMgr.showShortToast(msg);
						return;
					}
					OtherResponse<OtherAccountModel> model = (OtherResponse<OtherAccountModel>)obj;
					// Only a response code of "1" counts as success; any other code clears the
					// stored code model, so the next attempt needs a new verification code.
					if(!"1".equals(model.getCode())){
						otherCodeModel = null;
						NotifyMgr.showShortToast(model.getMessage());
						return;
					}
					NotifyMgr.showShortToast("\u6ce8\u518c\u6210\u529f!");
					finish();
					break;
				case BINDING_NETWORK_REFRESH_TYPE:// 绑定
					if(obj != null && (obj instanceof MsgModel)) {
						errorMsg = (MsgModel) obj;
						msg = errorMsg.getValue();
						NotifyMgr.showShortToast(msg);
					}else{
						NotifyMgr.showShortToast("\u6ce8\u518c\u6210\u529f\uff01");
					}
					// The screen closes whether the reply was an error or not.
					finish();
					break;
				case R.id.navigationBack:// 返回键
					finish();
					break;
				case R.id.btn_send:
					String tel = edt_tel.getText().toString().trim();
					// The number is format-checked before any request is sent, so an invalid
					// number never reaches getCode.
					if(!Utils.isMobileNO(tel)){
						NotifyMgr.showShortToast("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e");
						return;
					}
					getCode(tel);
					break;
				case R.id.imgv_scan:// 打开扫码界面
					checkCameraPermission();
					break;
				case R.id.txv_argree:
					Intent aboutIntent = new Intent(this, CustomWebViewActivity.class);
					aboutIntent.putExtra("webview_url", "http://www.web-host.example/GkpService/server/common/util/userAgreement");
					aboutIntent.putExtra("webview_title", "\u6ce8\u518c\u534f\u8bae");
					startActivity(aboutIntent);
					break;
				case R.id.btn_regedit:
					// Registration is blocked until the agreement checkbox is ticked; the form is
					// not validated before that.
					if(!cb_check.isChecked()) {
						NotifyMgr.showShortToast("\u8bf7\u786e\u8ba4\u540c\u610f\u901b\u5ba2\u6d3e\u76f8\u5173\u534f\u8bae");
						return;
					}
					regedit(checkRegeditInfo());
					break;
				case 100000:
					dismissProgressDialog();
					break;
			}
		} catch (Throwable e) {
			// Any exception in a case, including a failed cast of obj, is only logged and the
			// message is dropped.
			LogUtils.e(TAG, e);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_SCAN_DATA:
				if(resultCode == RESULT_OK){
					// The scanner returns its text under the "data" extra.
					String introCode = data.getStringExtra("data");
					if(TextUtils.isEmpty(introCode)) return;
					// 判断是否是逛客派的二维码
					if(!introCode.contains("GkpService") && !introCode.contains("GKPUSER=") && !introCode.contains("GKPId=") && !introCode.contains("agent=")){
						Toast.makeText(this, "\u63a8\u8350\u4eba\u4e0d\u5b58\u5728!", Toast.LENGTH_SHORT).show();
						return;
					}
					// The full scanned text is kept as the field's tag while the visible text
					// becomes the extracted code.
					edt_intro.setTag(introCode);
					// Markers are tried in a fixed order (agent=, GKPUSER=, GKPId=, then the
					// service form), so a scan matching several uses the first; for "agent=42" the
					// first six characters are dropped, giving "42".
					if(!TextUtils.isEmpty(introCode) && introCode.contains("agent=")) {
						introCode = introCode.substring("agent=".length(), introCode.length());
					}else if(!TextUtils.isEmpty(introCode) && introCode.contains("GKPUSER=")){
						introCode = introCode.substring("GKPUSER=".length(), introCode.length());
					}else if(!TextUtils.isEmpty(introCode) && introCode.contains("GKPId=")){
						introCode = introCode.substring("GKPId=".length(), introCode.length());
					}else if(!TextUtils.isEmpty(introCode) && introCode.contains("GkpService")){
						// The service form is split on "&" and every part containing businessId
						// overwrites the result, so the last such part wins.
						String[] splitArr = introCode.split("&");
						for(String str:splitArr){
							if(str.contains("businessId")){
								introCode = str.substring("businessId=".length(), str.length());
							}
						}
					}
					edt_intro.setText(introCode);
				}
				break;
		}
	}

	/**
	 * Disables the send button while counting down and re-enables it on finish.
	 */
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_send.setText("\u91cd\u65b0\u53d1\u9001");
			btn_send.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_send.setClickable(false);
			// Whole seconds left are appended to the button text, rounded down by the integer
			// division.
			btn_send.setText("\u91cd\u65b0\u53d1\u9001"+millisUntilFinished/1000+"s");
		}
	}

	/**
	 * 加载导航栏菜单
	 */
	@Override
	public int getActivityMenuRes() {
		// Returns 0 instead of a menu resource id.
		return 0;
	}

	/**
	 * 设置返回图标
	 */
	@Override
	public int gethomeAsUpIndicatorIcon() {
		return R.mipmap.back;
	}

	/**
	 * 设置标题
	 */
	@Override
	public int getActivityTitleContent() {
		return R.string.activity_reg_string;
	}
}
