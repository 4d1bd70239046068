/*
 * Wallet screen that shows the account balance and a two-page pager of consumption and recharge
 * fragments, with a radio group kept in step with the pager. onCreate tints the system bars,
 * registers this activity for data refreshes, finds the views, builds the pager and the balance
 * text, then attaches listeners. Swiping checks the matching radio button and checking a button
 * moves the pager, so either control drives the other. handleMessage redraws the balance on
 * account_refresh_type and handles the back, withdraw and recharge view ids. The refresh
 * registration is renewed in onResume and cleared in onDestroy.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.fragment.UserWalletConsumptionFragment;
import com.almelix.gkp.fragment.UserWalletRechargeFragment;
import com.almelix.gkp.utils.LogUtils;
import com.almelix.gkp.utils.SystemBarTintManager;

import java.text.DecimalFormat;

/**
 * Description：我的钱包
 **/

public class UserWalletActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    /**
     * Public message code; handleMessage answers it by redrawing the balance from the current
     * account model.
     */
    public static final int account_refresh_type = 100;

    /**
     * Log tag used by the catch blocks, which log failures instead of letting them propagate.
     */
    private final static String TAG = UserWalletActivity.class.getName();
    // 视图页面
    ViewPager viewPager;
    // 余额
    TextView amountTextView;
    // 返回按钮
    ImageButton backButton;
    // 选项框
    RadioGroup radioGroup;
    // 消费
    RadioButton consumptionRadioButton;
    // 充值
    RadioButton rechargeRadioButton;
    // 提现按钮
    Button withdrawalsButton;
    // 充值按钮
    ImageButton rechargeButton;
    // 消费
    private final int CONSUMPTION = 0;
    // 充值
    private final int RECHARGE = 1;
    // 列表设置
    private final int COUNT = 2;
    // 列表数据适配器
    SectionsPagerAdapter mSectionsPagerAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_wallet);

        // On API 19 and up the status bar is made translucent, and SystemBarTintManager paints the
        // status and navigation areas with orange_shallow.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.orange_shallow));
        }

        // 设置statusBar沉息式
        setSystemBar(false);
        // 初始化
        init();
    }

    /**
     * Registers this activity with AppContants.mAppMgr, using the argument 7, before the UI is
     * built. initUi must run before initData and initListener, because both use the views it
     * finds.
     */
    void init() {
        try {
            AppContants.mAppMgr.setActivtyDataRefreshListener(this, 7);
            initUi();
            initData();
            initListener();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initUi() {
        try {
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            amountTextView = (TextView) findViewById(R.id.amountTextView);
            backButton = (ImageButton) findViewById(R.id.backButton);
            radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
            consumptionRadioButton = (RadioButton) findViewById(R.id.consumptionRadioButton);
            rechargeRadioButton = (RadioButton) findViewById(R.id.rechargeRadioButton);
            withdrawalsButton = (Button) findViewById(R.id.withdrawalsButton);
            rechargeButton = (ImageButton) findViewById(R.id.rechargeButton);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initData() {
        try {
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(mSectionsPagerAdapter);
            // With COUNT at 2 and only two pages, neither fragment is destroyed while the other is
            // shown.
            viewPager.setOffscreenPageLimit(COUNT);
            // An empty or null uPoint shows ¥0.00. Otherwise uPoint is parsed as a double and
            // formatted with the pattern below, so "3" gives "¥3.00" and "1234.5" gives
            // "¥1234.50". A non-numeric value throws, the error is logged, and the text stays as
            // it was.
            String uPoint = ApplicationConfig.getOtherAccountModel().getuPoint();
            if (!TextUtils.isEmpty(uPoint)) {
                DecimalFormat decimalFormat = new DecimalFormat("¥#0.00");
                amountTextView.setText(decimalFormat.format(Double.valueOf(ApplicationConfig.getOtherAccountModel().getuPoint())));
            } else {
                amountTextView.setText("¥0.00");
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initListener() {
        try {
            backButton.setOnClickListener(this);
            // The activity listens to both the pager and the radio group, which keeps the two in
            // step.
            viewPager.setOnPageChangeListener(this);
            radioGroup.setOnCheckedChangeListener(this);
            withdrawalsButton.setOnClickListener(this);
            rechargeButton.setOnClickListener(this);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case CONSUMPTION:
                consumptionRadioButton.setChecked(true);
                break;
            case RECHARGE:
                rechargeRadioButton.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Checking a radio button scrolls the pager to its page with animation; any other id is
        // ignored.
        switch (checkedId) {
            case R.id.consumptionRadioButton:
                viewPager.setCurrentItem(CONSUMPTION, true);
                break;
            case R.id.rechargeRadioButton:
                viewPager.setCurrentItem(RECHARGE, true);
                break;
        }
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        try {
            switch (what) {
                // Repeats the balance formatting from initData so the figure stays correct after
                // the account model changes.
                case account_refresh_type:// 刷新余额
                    String uPoint = ApplicationConfig.getOtherAccountModel().getuPoint();
                    if (!TextUtils.isEmpty(uPoint)) {
                        DecimalFormat decimalFormat = new DecimalFormat("¥#0.00");
                        amountTextView.setText(decimalFormat.format(Double.valueOf(ApplicationConfig.getOtherAccountModel().getuPoint())));
                    } else {
                        amountTextView.setText("¥0.00");
                    }
                    break;
                case R.id.backButton:// 返回
                    finish();
                    break;
                case R.id.withdrawalsButton:// 提现按钮
                    // The withdraw button goes to UserWithdrawalsAliActivity; none of these
                    // screens pass data to it.
                    startActivity(new Intent(this, UserWithdrawalsAliActivity.class));
                    break;
                case R.id.rechargeButton:// 充值按钮
                    Intent payIntent = new Intent(this, UserRechargeActivity.class);
                    // Starts UserRechargeActivity with OTHER_RECHARGE_PAY stored under its
                    // PAY_TYPE key.
                    payIntent.putExtra(UserRechargeActivity.PAY_TYPE, UserRechargeActivity.OTHER_RECHARGE_PAY);// 支付类型
                    startActivity(payIntent);
                    break;
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }

    }

    /**
     * Supplies the two wallet pages by position. getItem is called when the fragment manager does
     * not yet hold a fragment for that position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // Position 1 gives the recharge fragment. Position 0 and any other index give the
            // consumption fragment, though getCount limits positions to 0 and 1.
            Fragment fragment = null;
            switch (index) {
                case RECHARGE:// 充值
                    fragment = Fragment.instantiate(UserWalletActivity.this, UserWalletRechargeFragment.class.getName(), null);
                    break;
                case CONSUMPTION:// 消费
                default:
                    fragment = Fragment.instantiate(UserWalletActivity.this, UserWalletConsumptionFragment.class.getName(), null);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return COUNT;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Renewed on every resume so this activity is the registered listener while in front,
        // matching the null registration in onDestroy.
        AppContants.mAppMgr.setActivtyDataRefreshListener(this, 7);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the registration so the manager no longer holds this finished activity.
        AppContants.mAppMgr.setActivtyDataRefreshListener(null, 7);
    }

    @Override
    public int getActivityMenuRes() {
        return 0;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return R.mipmap.back_white;
    }

    @Override
    public int getActivityTitleContent() {
        return R.string.activity_user_wallet;
    }
}
