/*
 * Shows a swipeable carousel of nearby ads and a scrolling line of notices. onCreate builds the
 * lists and adapter, wires the pager, and then requests page 1 of ads for the saved coordinates,
 * plus the notice list. Replies arrive in handleMessage, keyed by request flag; ads are appended
 * and the pager is rebuilt, while notices replace the marquee text. Nearing the end of the loaded
 * ads fetches the next page. Tapping an ad requires login, may first show a dialog to users with
 * status "0", and opens AdvertActivity for the ad under the current page.
 */
package com.almelix.gkp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.adapter.ViewPagerAdapter;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.AdModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.NoticeModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.transformer.ScaleAlphaPageTransformer;
import com.almelix.gkp.utils.GlideUtils;
import com.almelix.gkp.utils.Utils;
import com.almelix.gkp.views.VpImageView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdCouldActivity extends BaseActivity {

    /**
     * These flags go to sendGkpHttpGet and come back in handleMessage to tell the two replies
     * apart.
     */
    private static final int HTTP_LIST_AD=100;
    private static final int HTTP_LIST_NOTICE=101;

    private TextView txv_notice;
    private ViewPager mViewPager;

    /**
     * Collects ads from every loaded page in order, so a pager position is also an index into this
     * list.
     */
    private List<AdModel> adModelList;
    /**
     * Holds only the most recent page before it is appended.
     */
    private List<AdModel> tempAdModelList;
    private List<NoticeModel> noticeModelList;

    private ViewPagerAdapter viewPagerAdapter;

    /**
     * Cleared once the user picks "use" in the dialog, so later taps in this activity go straight
     * to the ad.
     */
    private boolean isNeedShow=true;

    private AlertDialog dialog;

    /**
     * Starts at 1 and is incremented before each further page request.
     */
    private int adPage=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_could);
        initData();
        initView();
        initToolbar();
        getAdlistByhttp();
        getNoticelistByhttp();
    }

    private void  initData() {
        adModelList=new ArrayList<>();
        tempAdModelList=new ArrayList<>();
        noticeModelList=new ArrayList<>();
        // The adapter starts empty; refrehView later gives it the image views and URLs.
        viewPagerAdapter=new ViewPagerAdapter(AdCouldActivity.this,new ArrayList<VpImageView>(),new ArrayList<String>());
        viewPagerAdapter.setOnCick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: no account leads to login, status "0" with the flag set
                // shows the dialog, and anything else opens the current ad.
                if (ApplicationConfig.getOtherAccountModel() == null) {
                    AppContants.mAppMgr.login(AdCouldActivity.this);
                } else if (isNeedShow&&"0".equals(ApplicationConfig.getOtherAccountModel().getuStatus())){
                    showDialog();
                }else{
                    if(adModelList!=null&&adModelList.size()>0){
                        Intent intent=new Intent(AdCouldActivity.this, AdvertActivity.class);
                        intent.putExtra("admModel",adModelList.get(mViewPager.getCurrentItem()));
                        startActivity(intent);
                    }
                }
            }

        });
    }

    private void  initView(){
        txv_notice=(TextView)findViewById(R.id.txv_notice);
        mViewPager=(ViewPager)findViewById(R.id.mViewPager);
        mViewPager.setAdapter(viewPagerAdapter);
        // The pager width is 80% of the display width; for example, 1080 px gives 864.
        mViewPager.getLayoutParams().width=(int)(0.8*(getWindowManager().getDefaultDisplay().getWidth()));
        mViewPager.setPageTransformer(true, new ScaleAlphaPageTransformer());
        mViewPager.setCurrentItem(0);
        // Keeps three pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(adModelList==null||adModelList.size()==0){
                    return;
                }

                // 距离末尾还剩5页时加载下一页
                if((adModelList.size()-position)==5){
                    adPage++;
                    getAdlistByhttp();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void showDialog(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_dialog, null);
        dialog = new AlertDialog.Builder(this).create();
        // The user must choose one of the two buttons to dismiss the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(layout);
        layout.findViewById(R.id.btn_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    dialog.cancel();
                    isNeedShow = false;
                    if(adModelList!=null&&adModelList.size()>0){
                        Intent intent=new Intent(AdCouldActivity.this, AdvertActivity.class);
                        intent.putExtra("admModel",adModelList.get(mViewPager.getCurrentItem()));
                        startActivity(intent);
                    }
            }
        });
        layout.findViewById(R.id.btn_regedit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                Intent intent = new Intent(AdCouldActivity.this, WebViewOtherActivity.class);
                intent.putExtra("webview_url","http://www.portal.example/User/index.aspx");
                startActivity(intent);
                // This carousel is closed after the web page is opened.
                finish();
            }
        });
        dialog.show();
    }

    private void setNoticeText(){

        if(noticeModelList==null||noticeModelList.size()==0){
            return;
        }

        // Ideographic spaces (U+3000) lead the text and separate titles. Two notices "A" and "B"
        // give 4 spaces, then 4 spaces + "A", then 4 spaces + "B".
        String noticeStr="\u3000"+"\u3000"+"\u3000"+"\u3000";
        for (NoticeModel noticeModel: noticeModelList ) {
            noticeStr+="\u3000"+"\u3000"+"\u3000"+"\u3000"+noticeModel.getTitle();
        }
        txv_notice.setText(noticeStr);
    }

    private void getAdlistByhttp(){
        HashMap<String,String> hashMap=new HashMap<>();
        String latlng=Utils.getLocalSave(AppContants.mContext, "gkp_save_file", "latlng");
        if(!TextUtils.isEmpty(latlng)){
            // Index 0 is the latitude and index 1 the longitude. Without saved coordinates, no
            // request is sent and only a toast is shown.
            String[] array=latlng.split(",");
            hashMap.put("lng",array[1]);
            hashMap.put("lat",array[0]);
            hashMap.put("pageNo",adPage+"");
            sendGkpHttpGet("http://www.server.example/GkpService/server/user/pointAd/list",hashMap,new TypeToken<ResponseModel<List<AdModel>>>(){}.getType(),HTTP_LIST_AD);
        }else{
            Toast.makeText(this,"获取当前位置失败",Toast.LENGTH_SHORT).show();
        }
    }

    private void getNoticelistByhttp(){
        sendGkpHttpGet("http://www.server.example/GkpService/server/user/notice/list",null,new TypeToken<ResponseModel<List<NoticeModel>>>(){}.getType(),HTTP_LIST_NOTICE);
    }

    @Override
    public void handleMessage(int flag, Object msg) {
        super.handleMessage(flag, msg);

        switch (flag) {
            case HTTP_LIST_AD:
                if(msg!=null&&msg instanceof MsgModel){
                    // A MsgModel reply is handled as a failure. On page 1 the refresh shows the
                    // empty placeholder; later pages keep the carousel as it is.
                    if(adPage==1){
                        refreshViewByAdList();
                    }
                        return;
                }else{
                    // On success, the page's ads are appended to everything loaded so far, and the
                    // whole pager is rebuilt.
                    ResponseModel<List<AdModel>> adModelListResponse=(ResponseModel<List<AdModel>>)msg;
                    tempAdModelList.clear();
                    tempAdModelList=adModelListResponse.getData();
                    adModelList.addAll(tempAdModelList);
                    refreshViewByAdList();
                }
                break;
            case HTTP_LIST_NOTICE:
                // If the notice request fails, the marquee text stays as it was.
                if(msg!=null&&msg instanceof MsgModel){
                    return;
                }else{
                    ResponseModel<List<NoticeModel>> noticeListResponse=(ResponseModel<List<NoticeModel>>)msg;
                    noticeModelList=noticeListResponse.getData();
                    setNoticeText();
                }
                break;
            // View ids share this switch with the request flags.
            case R.id.navigationBack:
                finish();
                break;
            case R.id.btn_ad:
                // Publishing an ad needs a logged-in account; otherwise the login flow starts with
                // a prompt.
                if (ApplicationConfig.getOtherAccountModel() == null) {
                    AppContants.mAppMgr.login(AdCouldActivity.this);
                    NotifyMgr.showShortToast("请先登录");
                } else {
                    startActivity(new Intent(AdCouldActivity.this, AdReleaseActivity.class));
                }
                break;
        }

    }

    private void refreshViewByAdList(){
        List<String> urlList=new ArrayList<>();
        List<VpImageView> vpImageViewList=new ArrayList<>();
        // With no ads, a single empty URL and no views are passed, so the adapter shows its empty
        // state.
        if(adModelList==null||adModelList.size()==0){
            urlList.add("");
            viewPagerAdapter.refrehView(vpImageViewList,urlList);
            return;
        }
        for (int i=0;i<adModelList.size();i++){
            // The images field is "|"-separated and only the first entry is used; for example,
            // "a.jpg|b.jpg" gives "a.jpg". Each page view starts with the ad_default image.
            String[]images=adModelList.get(i).getImages().split("\\|");
            if(images==null||images.length==0){
                break;
            }
            urlList.add(images[0]);
            VpImageView vpImageView=new VpImageView(AdCouldActivity.this);
            GlideUtils.load( R.mipmap.ad_default, vpImageView);
            vpImageViewList.add(vpImageView);
        }
        viewPagerAdapter.refrehView(vpImageViewList,urlList);
    }

    /**
     * These overrides give the shared toolbar its menu, back icon and title.
     */
    @Override
    public int getActivityMenuRes() {
        return R.menu.ad;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return R.mipmap.back;
    }

    @Override
    public int getActivityTitleContent() {
        return R.string.ad_could_tittle;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Recycles the bitmaps the adapter still holds after the activity is torn down, then
        // requests a garbage collection.
        if (viewPagerAdapter.bitmapList != null) {
            for (int i = 0; i < viewPagerAdapter.bitmapList.size(); i++) {
                Bitmap b = viewPagerAdapter.bitmapList.get(i);
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
        }
        System.gc();
    }
}
