/*
 * Binds business rows for a list: a logo loaded through GlideUtils, the name, category, phone and
 * address, a distance in metres or kilometres, and one of two gift badges. getView takes the model
 * from getItem, clears the recycled row's text, fills only the non-empty fields and stores the
 * model in the root layout's tag. A tap on that root passes the tagged model to the
 * OnBusinessItemListener if one is set. The listener field is read at click time, so setting it
 * later still applies to rows already shown.
 */
package com.almelix.gkp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almelix.gkp.R;
import com.almelix.gkp.model.BusinessModel;
import com.almelix.gkp.utils.DensityUtil;
import com.almelix.gkp.utils.GlideUtils;
import com.valnovan.library.adapter.LibraryAdater;

import java.util.List;

/**
 * 此类是商户的Adapter
 */
public class BusinessAdapter extends LibraryAdater<BusinessModel> {

    private OnBusinessItemListener onBusinessItemListener;
    private Context mContext;

    public BusinessAdapter(Context context, List<BusinessModel> mList) {
        super(context, mList);
        this.mContext = context;
    }

    public void setOnBusinessItemListener(OnBusinessItemListener onBusinessItemListener) {
        this.onBusinessItemListener = onBusinessItemListener;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            // Only a missing view is inflated; a recycled view keeps its children, which
            // ViewHolder.get then looks up by id.
            view = LayoutInflater.from(context).inflate(R.layout.layout_man_goods_itme, viewGroup, false);
        }
        BusinessModel mBusinessModel = getItem(i);
        ImageView imageView = LibraryAdater.ViewHolder.get(view, R.id.imageView);
        TextView title = LibraryAdater.ViewHolder.get(view, R.id.title);
        TextView category = LibraryAdater.ViewHolder.get(view, R.id.category);
        TextView phone = LibraryAdater.ViewHolder.get(view, R.id.phone);
        TextView address = LibraryAdater.ViewHolder.get(view, R.id.address);
        TextView distance = LibraryAdater.ViewHolder.get(view, R.id.distance);
        //拼手气图标
        ImageButton luckymoneyTag = LibraryAdater.ViewHolder.get(view, R.id.luckymoneyTag);
        //礼券图标
        ImageButton presentTag = LibraryAdater.ViewHolder.get(view, R.id.presentTag);
        //根布局
        RelativeLayout rl_item = LibraryAdater.ViewHolder.get(view, R.id.rl_item);
        // Without the root layout there is nowhere to attach the tag and click handler, so the
        // method returns null.
        if (rl_item == null) return null;

        // The tag lets the click code find this row's current model rather than the one that was
        // bound when the view was first built.
        rl_item.setTag(mBusinessModel);
        if (!TextUtils.isEmpty(mBusinessModel.logo)) {
            //取第一张图片
            String[] imgArray = mBusinessModel.logo.split("\\|");
            if (imgArray != null && imgArray.length > 0) {
                mBusinessModel.logo = imgArray[0];
            }
        }

        // The size is the value DensityUtil.dip2px gives for 80, and it is used for both the
        // height and the width in the resize suffix.
        int logoSize = DensityUtil.dip2px(mContext, 80);
        String logo = mBusinessModel.logo;
        if (!TextUtils.isEmpty(logo) && logo.contains("oss")) {
            // Only logos containing "oss" get the resize suffix, on the requested URL only, not in
            // the model's logo field.
            logo += "?x-oss-process=image/resize,h_" + logoSize + ",w_" + logoSize;
        }
        GlideUtils.load(logo, imageView);

        // A recycled row is cleared first, so empty fields don't show the previous business's text.
        title.setText("");
        category.setText("");
        phone.setText("");
        address.setText("");
        distance.setText("");
        if (!TextUtils.isEmpty(mBusinessModel.name)) {
            title.setText(mBusinessModel.name);
        }

        //商户类型
        if (mBusinessModel.category != null && !TextUtils.isEmpty(mBusinessModel.category.name)) {
            category.setText(mBusinessModel.category.name);
        }

        if (!TextUtils.isEmpty(mBusinessModel.phone)) {
            phone.setText(mBusinessModel.phone);
        }

        if (!TextUtils.isEmpty(mBusinessModel.position)) {
            address.setText(mBusinessModel.position);
        }

        if (!TextUtils.isEmpty(mBusinessModel.distance)) {

            try {
                // The distance is in metres: 1534 shows "1.53千米" and 820 shows "820米". Text that
                // is not a number is caught and leaves the row without a distance.
                double dis = Double.valueOf(mBusinessModel.distance);
                if (dis >= 1000) {
                    distance.setText(String.format("%.2f", dis / 1000) + "千米");
                } else {
                    // Below 1000 the original text is shown unchanged, so "820.5" stays "820.5米".
                    distance.setText(mBusinessModel.distance + "米");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // "redbag" shows only the lucky money badge and "gift" only the present badge; any other
        // non-empty flag leaves both badges as the recycled row had them, and an empty flag hides
        // both.
        if (!TextUtils.isEmpty(mBusinessModel.giftFlag)) {
            if (mBusinessModel.giftFlag.equals("redbag")) {
                luckymoneyTag.setVisibility(View.VISIBLE);
                presentTag.setVisibility(View.GONE);
            } else if (mBusinessModel.giftFlag.equals("gift")) {
                luckymoneyTag.setVisibility(View.GONE);
                presentTag.setVisibility(View.VISIBLE);
            }
        } else {
            luckymoneyTag.setVisibility(View.GONE);
            presentTag.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, and it reads the model from the clicked view's tag.
        rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBusinessItemListener != null) {
                    onBusinessItemListener.onItemClick((BusinessModel) view.getTag());
                }
            }
        });

        return view;
    }

    /**
     * Receives the model of the row that was tapped.
     */
    public interface OnBusinessItemListener {
        void onItemClick(BusinessModel businessModel);
    }
}
