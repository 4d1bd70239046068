/*
 * Shows the user's orders in three swipeable fragments, one per order state (wait-pay,
 * wait-confirm, success), with a radio group acting as the tab bar. The ViewPager and the
 * RadioGroup are kept in step both ways: checking a button moves the pager, and selecting a page
 * checks the matching button. Each round trip stops because its target is already current. The
 * intent's "position" extra picks the starting page. SectionsPagerAdapter builds each fragment the
 * first time its page is needed.
 */
package com.almelix.gkp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.fragment.UserOrderSuccessFragment;
import com.almelix.gkp.fragment.UserOrderWaitConfirmFragment;
import com.almelix.gkp.fragment.UserOrderWaitPayFragment;
import com.almelix.gkp.utils.LogUtils;

public class UserOrderListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private final static String TAG = UserOrderListActivity.class.getName();

    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private RadioButton waitPayRadioButton;
    private RadioButton waitConfirmGoodsRadioButton;
    private RadioButton successRadioButton;

    /**
     * These values serve as page positions, as values of the "position" extra and as the switch
     * cases below. They must stay 0 to COUNT-1 in adapter order.
     */
    private final int WAIT_PAYT = 0;
    private final int WAIT_CONFIRM_GOODS = 1;
    private final int SUCCESS = 2;
    private final int COUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order_list);
        init();
    }

    private void init() {
        try {
            initToolbar();
            initUi();
            // initListener runs before initData, so the setChecked call there fires
            // onCheckedChanged and moves the pager to the requested page.
            initListener();
            initData();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initUi() {
        try {
            viewPager = (ViewPager)findViewById(R.id.viewPager);
            radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
            waitPayRadioButton = (RadioButton)findViewById(R.id.waitPayRadioButton);
            waitConfirmGoodsRadioButton = (RadioButton)findViewById(R.id.waitConfirmGoodsRadioButton);
            successRadioButton = (RadioButton)findViewById(R.id.successRadioButton);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initData() {
        try {
            // This is 0 when the extra is absent, which opens the wait-pay page. A value other
            // than 0, 1 or 2 checks no button here and leaves the pager on page 0.
            int position = getIntent().getIntExtra("position", 0);

            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(mSectionsPagerAdapter);
            // With three pages, a limit of 3 covers every neighbour a page can have, so all
            // fragments stay created while the user swipes.
            viewPager.setOffscreenPageLimit(COUNT);

            switch (position) {
                case WAIT_PAYT:
                    waitPayRadioButton.setChecked(true);
                    break;
                case WAIT_CONFIRM_GOODS:
                    waitConfirmGoodsRadioButton.setChecked(true);
                    break;
                case SUCCESS:
                    successRadioButton.setChecked(true);
                    break;
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initListener() {
        try {
            viewPager.addOnPageChangeListener(this);
            radioGroup.setOnCheckedChangeListener(this);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }


    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter = null;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.waitPayRadioButton:
                // Scrolls smoothly to the page. The resulting onPageSelected checks the same
                // button again, but it is already checked, so no further change fires.
                viewPager.setCurrentItem(WAIT_PAYT, true);
                break;
            case R.id.waitConfirmGoodsRadioButton:
                viewPager.setCurrentItem(WAIT_CONFIRM_GOODS, true);
                break;
            case R.id.successRadioButton:
                viewPager.setCurrentItem(SUCCESS, true);
                break;
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount keeps positions within 0 to 2, so anything that is neither WAIT_PAYT nor
            // WAIT_CONFIRM_GOODS, which means position 2, gets the success fragment.
            Fragment fragment = null;
            if (position == WAIT_PAYT) {
                // Built with no arguments. FragmentPagerAdapter calls getItem only when no
                // fragment exists yet for that position.
                fragment = Fragment.instantiate(UserOrderListActivity.this, UserOrderWaitPayFragment.class.getName(), null);
            } else if (position == WAIT_CONFIRM_GOODS) {
                fragment = Fragment.instantiate(UserOrderListActivity.this, UserOrderWaitConfirmFragment.class.getName(), null);
            } else {
                fragment = Fragment.instantiate(UserOrderListActivity.this, UserOrderSuccessFragment.class.getName(), null);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return COUNT;
        }
    }

    /**
     * Required by OnPageChangeListener; only page selection is used here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Mirrors a swipe onto the radio group. With position 1, for example, the confirm button
        // is checked; onCheckedChanged then asks for page 1, which is already current.
        switch (position){
            case WAIT_PAYT:
                waitPayRadioButton.setChecked(true);
                break;
            case WAIT_CONFIRM_GOODS:
                waitConfirmGoodsRadioButton.setChecked(true);
                break;
            case SUCCESS:
                successRadioButton.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void handleMessage(int what, Object object) {
        super.handleMessage(what, object);
        switch (what) {
            case R.id.navigationBack:
                try {
                    finish();
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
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
        return R.string.activity_user_order_list_string;
    }
}
