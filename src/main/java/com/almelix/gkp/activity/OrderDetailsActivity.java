/*
 * Shows a read-only detail screen for one order, received as a serialized OrderModel under the
 * Intent extra "data". onCreate inflates the layout before init runs toolbar setup, view lookup
 * and data loading, in that order, because refreshData writes into the views that initUi finds.
 * Each field is written only when its value is present, so a missing value leaves the layout's
 * default text in place. Every failure is logged instead of crashing the screen, and the toolbar
 * back action closes it.
 */
package com.almelix.gkp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.adapter.UserOderItemAdapter;
import com.almelix.gkp.model.OrderModel;
import com.almelix.gkp.utils.LogUtils;
import com.almelix.gkp.utils.Utils;

import java.text.DecimalFormat;

public class OrderDetailsActivity extends BaseActivity {
	private static final String TAG = OrderDetailsActivity.class.getName();

	//订单号信息
	private TextView orderNoTv;

	//下单时间信息
	private TextView createTimeTv;

	//店家名称信息
	private TextView businessNameTv;

	private ListView itemListView;

	//金额信息
	private TextView totalPriceTv;

	//备注信息
	private TextView memoTv;

	//联系人信息
	private TextView nameTv;

	//电话信息
	private TextView mobileTv;

	//收货地址信息
	private TextView addressTv;

	/**
	 * Order taken from the Intent; if the extra is absent this is null, the first access in
	 * refreshData throws, the error is logged and no view is filled.
	 */
	private OrderModel mOrderModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		init();
	}

	/**
	 * initData depends on initUi having assigned the views, so this order must hold.
	 */
	private void init() {
		try {
			initToolbar();
			initUi();
			initData();
		} catch (Throwable e) {
			LogUtils.e(TAG, e);
		}
	}

	private void initUi() {
		try {
			orderNoTv = (TextView) findViewById(R.id.orderNoTv);
			createTimeTv = (TextView) findViewById(R.id.createTimeTv);
			businessNameTv = (TextView) findViewById(R.id.businessNameTv);
			itemListView = (ListView) findViewById(R.id.itemListView);
			totalPriceTv = (TextView) findViewById(R.id.totalPriceTv);
			memoTv = (TextView) findViewById(R.id.memoTv);
			nameTv = (TextView) findViewById(R.id.nameTv);
			mobileTv = (TextView) findViewById(R.id.mobileTv);
			addressTv = (TextView) findViewById(R.id.addressTv);
		} catch (Throwable e) {
			LogUtils.e(TAG, e);
		}
	}

	private void initData() {
		try {
			// The key "data" must match the one used by whoever starts this screen.
			mOrderModel = (OrderModel) getIntent().getSerializableExtra("data");

			refreshData();
		} catch (Throwable e) {
			LogUtils.e(TAG, e);
		}
	}

	private void refreshData() {
		try {
			if (!TextUtils.isEmpty(mOrderModel.sn)) {
				orderNoTv.setText("订单号: " + mOrderModel.sn);
			}
			if (!TextUtils.isEmpty(mOrderModel.createDate)) {
				createTimeTv.setText("下单时间: " + mOrderModel.createDate);
			}
			if (mOrderModel.business != null
					&& !TextUtils.isEmpty(mOrderModel.business.name)) {
				businessNameTv.setText(mOrderModel.business.name);
			}

			// The adapter is attached only for a non-empty item list; otherwise the ListView keeps
			// no adapter.
			if (mOrderModel.orderItemList != null
					&& mOrderModel.orderItemList.size() > 0) {

				UserOderItemAdapter userOderItemAdapter = new UserOderItemAdapter(this);
				userOderItemAdapter.setData(mOrderModel.orderItemList);
				itemListView.setAdapter(userOderItemAdapter);
				// Runs after setAdapter, so the helper works on the list with its rows already
				// attached.
				Utils.setListViewHeightBasedOnChildren(itemListView);

			}

			// The amount is a string parsed as a float and shown with two decimals, e.g. "12.5"
			// becomes "12.50" and "3" becomes "3.00"; a non-numeric amount throws, the catch below
			// logs it, and remarks, contact, phone and address are then left unset.
			if (!TextUtils.isEmpty(mOrderModel.amount)) {
				DecimalFormat df = new DecimalFormat("#0.00");
				totalPriceTv.setText(df.format(Float
						.parseFloat(mOrderModel.amount)));
			}
			if (!TextUtils.isEmpty(mOrderModel.remarks)) {
				memoTv.setText(mOrderModel.remarks);
			}
			if (!TextUtils.isEmpty(mOrderModel.addrName)) {
				nameTv.setText("联系人 : " + mOrderModel.addrName);
			}
			if (!TextUtils.isEmpty(mOrderModel.addrPhone)) {
				mobileTv.setText("联系电话 : " + mOrderModel.addrPhone);
			}
			if (!TextUtils.isEmpty(mOrderModel.addrArea)) {
				addressTv.setText("收货地址 : " + mOrderModel.addrArea);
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
		return R.string.activity_order_details_string;
	}

	@Override
	public void handleMessage(int what, Object obj) {
		super.handleMessage(what, obj);
		switch (what) {
		case R.id.navigationBack:
			try {
				finish();
			} catch (Throwable e) {
				LogUtils.e(TAG, e);
			}
			break;


		default:
			break;
		}
	}
}
