/*
 * Shows a horizontally paged carousel of location-based ads and loads more pages as the user
 * scrolls toward the end. onCreateView builds the adapter, the pager and the toolbar in that
 * order, then requests page 1 using a saved "lat,lng" string. Responses come back through
 * handleMessage under HTTP_LIST_AD, and each one is appended to adModelList before every page is
 * rebuilt. Pager positions index straight into adModelList, so tapping a page opens the ad at the
 * current item. Accounts whose status is "0" first see a choice dialog.
 */
package com.almelix.gkp.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.AdReleaseActivity;
import com.almelix.gkp.activity.AdvertActivity;
import com.almelix.gkp.activity.WebViewOtherActivity;
import com.almelix.gkp.adapter.ViewPagerAdapter;
import com.almelix.gkp.fragment.base.BaseFragment;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.AdModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.transformer.ScaleAlphaPageTransformer;
import com.almelix.gkp.utils.GlideUtils;
import com.almelix.gkp.utils.Utils;
import com.almelix.gkp.views.VpImageView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvertFragment extends BaseFragment {
    /**
     * Request code sent with the list GET and matched in handleMessage to pick out its response.
     */
    private static final int HTTP_LIST_AD = 100;

    private View mView;

    /**
     * Sent as pageNo. Starts at 1 with each new view, as the list does, and grows by one per prefetch.
     */
    private int adPage = 1;
    private AlertDialog dialog;
    /**
     * Cleared only by the dialog's use button, so the dialog stops appearing for this fragment
     * instance once the user chooses it; the register button leaves it set.
     */
    private boolean isNeedShow = true;

    private ViewPager mViewPager;
    /**
     * Grows with every page received and is never trimmed, so pager position n always means
     * adModelList.get(n).
     */
    private List<AdModel> adModelList;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Replaced by each response's data list; it only stages the newest page before that page is
     * appended to adModelList.
     */
    private List<AdModel> tempAdModelList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ad, container, false);
        // initData must run before initView, because initView hands viewPagerAdapter to the pager
        // and initData is what creates it.
        initData();
        initView();
        initTittle();
        getAdlistByhttp();
        return mView;
    }

    public void initTittle() {
        // Throwable is caught so a failed lookup here only skips the rest of the title setup and
        // view creation still goes on.
        try {
            Toolbar toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(null);
            toolbar.setTitle("");
            ((TextView) mView.findViewById(R.id.TITLE)).setText("云广告");
            mView.findViewById(R.id.txv_pre).setOnClickListener(this);
            //状态栏高度
            final View v_sys = mView.findViewById(R.id.v_sys);
            // The spacer is hidden, so the status-bar height set below only matters if it is later
            // made visible.
            v_sys.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = v_sys.getLayoutParams();
            layoutParams.height = getStatusBarHeight(getActivity());
            v_sys.setLayoutParams(layoutParams);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        adPage = 1;
        adModelList = new ArrayList<>();
        tempAdModelList = new ArrayList<>();
        // Starts with no pages; refreshViewByAdList fills it once data arrives.
        viewPagerAdapter = new ViewPagerAdapter(getActivity(), new ArrayList<VpImageView>(),
                new ArrayList<String>());
        viewPagerAdapter.setOnCick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an account the tap starts login; with a status "0" account the dialog
                // appears until its use button is pressed; otherwise the ad under the current
                // pager item opens.
                if (ApplicationConfig.getOtherAccountModel() == null) {
                    AppContants.mAppMgr.login(getActivity());
                    return;
                } else {
                    if (isNeedShow && "0".equals(ApplicationConfig.getOtherAccountModel().getuStatus())) {
                        showDialog();
                    } else {
                        if (adModelList != null && adModelList.size() > 0) {
                            Intent intent = new Intent(getActivity(), AdvertActivity.class);
                            intent.putExtra("admModel", adModelList.get(mViewPager.getCurrentItem()));
                            startActivity(intent);
                        }
                    }
                }

            }
        });
    }

    private void initView() {
        mViewPager = (ViewPager) mView.findViewById(R.id.mViewPager);
        mViewPager.setAdapter(viewPagerAdapter);
        // Pager is 80% of the display width, e.g. 1080 px gives (int)(864.0) = 864 px, leaving
        // neighbouring pages visible at the sides.
        mViewPager.getLayoutParams().width = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        mViewPager.setPageTransformer(true, new ScaleAlphaPageTransformer());
        mViewPager.setCurrentItem(0);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Prefetches when the selected page is exactly five from the end: with 20 ads,
                // selecting position 15 gives 20 - 15 = 5 and requests the next page. Because the
                // test is equality, only landing on that exact position fires a request.
                if (adModelList != null && adModelList.size() != 0 && adModelList.size() - position == 5) {
                    adPage++;
                    getAdlistByhttp();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void showDialog() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_dialog, null);
        //对话框
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
        dialog.setView(layout);
        //使用
        layout.findViewById(R.id.btn_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                isNeedShow = false;
                if (adModelList != null && adModelList.size() > 0) {
                    Intent intent = new Intent(getActivity(), AdvertActivity.class);
                    intent.putExtra("admModel", adModelList.get(mViewPager.getCurrentItem()));
                    startActivity(intent);
                }
            }
        });
        //注册
        layout.findViewById(R.id.btn_regedit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                Intent intent = new Intent(getActivity(), WebViewOtherActivity.class);
                intent.putExtra("webview_url", "http://www.portal.example/User/index.aspx");
                startActivity(intent);
            }
        });

        dialog.show();
    }


    private void getAdlistByhttp() {
        HashMap<String, String> map = new HashMap<>();
        // The saved value is read as latitude, then a comma, then longitude, e.g. "30.5,114.3"
        // sends lat=30.5 and lng=114.3, so it must contain at least one comma.
        String latlng = Utils.getLocalSave(AppContants.mContext, "gkp_save_file", "latlng");
        if (!TextUtils.isEmpty(latlng)) {
            String[] array = latlng.split(",");
            map.put("lng", array[1]);
            map.put("lat", array[0]);
            map.put("pageNo", adPage + "");
            // The TypeToken keeps the generic type so the body parses as
            // ResponseModel<List<AdModel>>, which handleMessage later receives under HTTP_LIST_AD.
            sendGkpHttpGet("http://www.service.example/GkpService/server/user/pointAd/list", map, new TypeToken<ResponseModel<List<AdModel>>>() {
            }.getType(), HTTP_LIST_AD);
        } else {
            // Without a saved location no request is sent, and the pager keeps whatever pages it
            // already has.
            Toast.makeText(getActivity(), "获取当前位置失败", Toast.LENGTH_SHORT).show();
        }


    }

    private void refreshViewByAdList() {
        List<String> urlList = new ArrayList<>();
        List<VpImageView> vpImageViewList = new ArrayList<>();
        // With no ads the adapter gets one empty URL and no image views.
        if (adModelList == null || adModelList.size() == 0) {
            urlList.add("");
        } else {
            for (int i = 0; i < adModelList.size(); i++) {
                // The images field holds URLs separated by '|', escaped because split takes a
                // regex; only the first URL of each ad is passed to the adapter.
                String[] imageUrlArr = adModelList.get(i).getImages().split("\\|");
                if (imageUrlArr == null || imageUrlArr.length == 0) {
                    break;
                } else {
                    urlList.add(imageUrlArr[0]);
                }

                VpImageView vpImageView = new VpImageView(getActivity());
                // Each page view starts with the default ad drawable.
                GlideUtils.load(R.mipmap.ad_default, vpImageView);
                vpImageViewList.add(vpImageView);
            }
        }
        // All pages are rebuilt from the whole accumulated list on every call, not just the newly
        // added ones.
        viewPagerAdapter.refrehView(vpImageViewList, urlList);
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case HTTP_LIST_AD: {
                if (obj instanceof ResponseModel && ((ResponseModel) obj).getData() != null) {
                    ResponseModel<List<AdModel>> adModelListResponse = (ResponseModel<List<AdModel>>) obj;
                    // Clearing the previous page's list does not affect adModelList, because
                    // addAll already copied its elements there.
                    tempAdModelList.clear();
                    tempAdModelList = adModelListResponse.getData();
                    adModelList.addAll(tempAdModelList);
                    refreshViewByAdList();
                } else {
                    // A failed or empty first page still refreshes to show the placeholder, while
                    // a failure on a later page leaves the loaded pages unchanged.
                    if (adPage == 1) {
                        refreshViewByAdList();
                    }
                }
            }
            break;
            // Handles the txv_pre id that initTittle wired to this fragment: without an account it
            // starts login and shows a toast, otherwise it opens AdReleaseActivity.
            case R.id.txv_pre: {
                if (ApplicationConfig.getOtherAccountModel() == null) {
                    AppContants.mAppMgr.login(getActivity());
                    NotifyMgr.showShortToast("请先登录");
                } else {
                    startActivity(new Intent(getActivity(), AdReleaseActivity.class));
                }
            }

            break;
            default:
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the adapter's bitmaps when the view goes away, skipping null or already recycled
        // ones, and then requests a garbage collection.
        if (viewPagerAdapter.bitmapList != null) {
            for (int i = 0; i < viewPagerAdapter.bitmapList.size(); i++) {
                Bitmap bitmap = viewPagerAdapter.bitmapList.get(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        System.gc();
    }

    @Override
    public int getFragmentViewLayout() {
        // Returns 0 because onCreateView inflates fragment_ad itself.
        return 0;
    }
}
