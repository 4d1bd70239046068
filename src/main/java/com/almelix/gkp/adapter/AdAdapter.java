/*
 * Binds a list of AdModel rows to an item layout that shows a title, a total price, a creation
 * date and a claimed/total count, plus an action button. The button's look depends on one status
 * string that every row shares. The constructor and refreshData set the list and status, and
 * refreshData then calls notifyDataSetChanged so getView redraws every row. The button and "again"
 * views share one click listener from setButtonListener. Each view carries its row position as its
 * tag, so that one listener can tell the rows apart.
 */
package com.almelix.gkp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almelix.gkp.R;
import com.almelix.gkp.model.AdModel;
import com.valnovan.library.adapter.LibraryAdater;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告的Adater
 */
public class AdAdapter extends LibraryAdater {

    /**
     * Holds the row's views after a single round of findViewById calls, so a recycled row skips
     * the lookups.
     */
    class ViewHoder {
        TextView txv_tittle;
        TextView txv_total;
        TextView txv_time;
        TextView txv_getScale;
        TextView txv_btn;
        TextView txv_again;

    }

    private Context context;
    private List<AdModel> mAdList;
    /**
     * Applies to all rows at once; it stays "0" until refreshData sets another value.
     */
    private String status = "0";
    private View.OnClickListener buttonListener;


    /**
     * A null list is replaced with an empty one, so getCount never reads null.
     */
    public AdAdapter(Context context, List<AdModel> mAdList) {
        super(context, mAdList);
        this.context = context;
        if (mAdList != null) {
            this.mAdList = mAdList;
        } else {
            this.mAdList = new ArrayList<>();
        }
    }


    @Override
    public int getCount() {
        // Counts this class's own list, which refreshData can swap for a different list object.
        return mAdList.size();
    }

    /**
     * 刷新数据集适配器
     *
     * @param status    相关的状态
     * @param mAdModels 相关的数据
     */
    public void refreshData(String status, List<AdModel> mAdModels) {
        this.status = status;
        // A null or empty input first clears the list object held so far, which may be the very
        // list a caller passed in earlier, and then switches to a fresh empty list.
        if (mAdModels != null && mAdModels.size() != 0) {
            this.mAdList = mAdModels;
        } else {
            this.mAdList.clear();
            this.mAdList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * 设置点击事件
     */
    public void setButtonListener(View.OnClickListener buttonListener) {
        // A null argument is ignored, so once a listener is set it cannot be removed this way.
        if (buttonListener != null) {
            this.buttonListener = buttonListener;
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHoder viewHoder;
        // Only a new row is inflated and given a holder in its tag; a recycled row reads its
        // holder back.
        if (view == null) {
            viewHoder = new ViewHoder();
            view = LayoutInflater.from(context).inflate(R.layout.item_ad_layout, viewGroup, false);
            viewHoder.txv_tittle = (TextView) view.findViewById(R.id.txv_tittle);
            viewHoder.txv_total = (TextView) view.findViewById(R.id.txv_total);
            viewHoder.txv_time = (TextView) view.findViewById(R.id.txv_time);
            viewHoder.txv_getScale = (TextView) view.findViewById(R.id.txv_getScale);
            viewHoder.txv_btn = (TextView) view.findViewById(R.id.txv_btn);
            viewHoder.txv_again = (TextView) view.findViewById(R.id.txv_again);

            view.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) view.getTag();
        }
        //设置相关的值
        viewHoder.txv_tittle.setText(mAdList.get(i).getTitle() + "");
        viewHoder.txv_total.setText("￥ " + mAdList.get(i).getZongjia());
        // Adding "" makes a null date show as the text null instead of throwing.
        viewHoder.txv_time.setText(mAdList.get(i).getCreateDate() + "");
        // With 3 claimed out of 10 this shows 已经领取3/10个.
        viewHoder.txv_getScale.setText("已经领取" + mAdList.get(i).getLingqufenshu() + "/" + mAdList.get(i).getFenshu() + "个");
        // 状态为0、1、2时，按钮不可点击
        if (status != null) {
            // Statuses 0, 1 and 2 all give the same disabled grey button, 3 enables it with
            // coloured text, and 4 hides it and shows the again view instead; a null status or any
            // other value leaves both views as the recycled row had them.
            switch (status) {
                case "0":
                    viewHoder.txv_btn.setEnabled(false);
                    viewHoder.txv_again.setVisibility(View.GONE);
                    viewHoder.txv_btn.setVisibility(View.VISIBLE);
                    viewHoder.txv_btn.setTextColor(Color.rgb(201, 201, 201));
                    break;
                case "1":
                    viewHoder.txv_btn.setEnabled(false);
                    viewHoder.txv_again.setVisibility(View.GONE);
                    viewHoder.txv_btn.setVisibility(View.VISIBLE);
                    viewHoder.txv_btn.setTextColor(Color.rgb(201, 201, 201));
                    break;
                case "2":
                    viewHoder.txv_btn.setEnabled(false);
                    viewHoder.txv_again.setVisibility(View.GONE);
                    viewHoder.txv_btn.setVisibility(View.VISIBLE);
                    viewHoder.txv_btn.setTextColor(Color.rgb(201, 201, 201));
                    break;
                // Each case sets the visibility of both views, because a recycled row last drawn
                // in status 4 would otherwise keep its button hidden.
                case "3":
                    viewHoder.txv_btn.setEnabled(true);
                    viewHoder.txv_again.setVisibility(View.GONE);
                    viewHoder.txv_btn.setVisibility(View.VISIBLE);
                    viewHoder.txv_btn.setTextColor(Color.rgb(2, 197, 245));
                    break;
                case "4":
                    viewHoder.txv_btn.setVisibility(View.GONE);
                    viewHoder.txv_again.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // The tag is the row index boxed as an Integer, which the shared listener reads back to
        // know which row was tapped; rows bound before a listener is set get no click handler.
        if (buttonListener != null) {
            viewHoder.txv_btn.setTag(i);
            viewHoder.txv_btn.setOnClickListener(buttonListener);

            viewHoder.txv_again.setTag(i);
            viewHoder.txv_again.setOnClickListener(buttonListener);
        }

        return view;
    }
}
