/*
 * Supplies the pages of an image carousel in a ViewPager. Page count comes from the URL list, and
 * each position uses the image view and bitmap slot at the same index. instantiateItem loads the
 * URL into that position's view and stores the decoded bitmap. destroyItem recycles the bitmap,
 * empties its slot and puts a fresh placeholder view at that index for the next visit. With no
 * image views, every page gets a new view showing a "nothing" image.
 */
package com.almelix.gkp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.almelix.gkp.R;
import com.almelix.gkp.utils.GlideUtils;
import com.almelix.gkp.views.VpImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图适配器
 */
public class ViewPagerAdapter extends PagerAdapter {
    private Context context;
    private View.OnClickListener onClickListener;
    /**
     * One slot per image view, holding the bitmap shown on that page or null while the page is not
     * loaded.
     */
    public List<Bitmap> bitmapList = new ArrayList<>();
    private List<VpImageView> vpImageViewList = new ArrayList<>();
    private List<String> urlList = new ArrayList<>();

    /**
     * One null slot is added per image view. A null view list leaves bitmapList empty.
     */
    public ViewPagerAdapter(Context context,List<VpImageView> vpImageViewList,List<String> urlList) {
        this.context = context;
        this.urlList = urlList;
        this.vpImageViewList = vpImageViewList;
        if(vpImageViewList != null) {
            for(int i =0;i<vpImageViewList.size();i++){
                bitmapList.add(null);
            }
        }
    }

    /**
     * 刷新ViewPager的内容
     * @param vpImageViewList
     * @param urlList
     */
    public void refrehView(List<VpImageView> vpImageViewList,List<String> urlList ){
        // bitmapList only grows, and slots for existing pages keep their bitmaps. Going from 3
        // views to 5 appends two nulls; going from 5 to 3 leaves all 5 slots.
        this.urlList = urlList;

        this.vpImageViewList = vpImageViewList;
        if(vpImageViewList != null) {
            for(int i =0;i<vpImageViewList.size();i++){
                if(bitmapList.size()  <= i){
                    bitmapList.add(null);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is the match.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {

        // Runs before the view is removed, while position still indexes the slot filled by
        // onResourceReady.
        Bitmap bitmap = bitmapList.get(position);
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        bitmapList.set(position,null); // 当划到该页时，bitmap添加。滑掉时bitmap置为null。达到回收效果
        ((ViewPager)container).removeView((View) object);
        // A new view replaces the removed one, so a later instantiateItem at this position adds a
        // view with no parent and shows the default image until the load finishes.
        VpImageView vpImageView = new VpImageView(context);
        GlideUtils.load(R.mipmap.ad_default,vpImageView);
        vpImageViewList.set(position,vpImageView);
        System.gc();
    }



    @Override
    public int getCount() {
        // Positions up to this count index vpImageViewList and bitmapList too, so those lists need
        // at least as many entries as urlList.
        return urlList != null ? urlList.size() : 0;
    }

    /**
     * 加载当前位置的图片；没有图片视图时显示默认的空白图
     *
     * @param container
     * @param position
     * @return
     */
    @Override
    public Object instantiateItem(final View container, final int position) {


        // An empty or null view list sends every position to the else branch.
        if (vpImageViewList != null && vpImageViewList.size() > 0) {
            final VpImageView vpImageView = vpImageViewList.get(position);
            if(null != onClickListener){
                vpImageView.setOnClickListener(onClickListener);
            }
            vpImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The memory cache and disk cache are both skipped, so each visit to a page downloads
            // and decodes the image again.
            Glide.with(context)  // 上下文对象
                    .load(urlList.get(position))
                    .asBitmap()
                    .skipMemoryCache(true)
                    .error(R.mipmap.ad_default) //失败默认图
                    .placeholder(R.mipmap.ad_default)  //没有加载出来前默认图
                     .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // resource就是bitmap
                            bitmapList.set(position,resource);
                            // The bitmap is kept in its slot so destroyItem can recycle it when
                            // the page leaves.
                            vpImageView.setImageBitmap(resource);
                        }


                    });

            ((ViewPager) container).addView(vpImageView, 0);
            return vpImageView;
        }else{
            VpImageView vpImageView = new VpImageView(context);
            Glide.with(context).load(R.mipmap.icon_ad_nothing).into(vpImageView);
            ((ViewPager) container).addView(vpImageView, 0);
            return vpImageView;
        }
    }
    /**
     * Applied in instantiateItem, so only pages created after this call get the listener.
     */
    public void setOnCick(View.OnClickListener onClick){
        this.onClickListener = onClick;

    }

}
