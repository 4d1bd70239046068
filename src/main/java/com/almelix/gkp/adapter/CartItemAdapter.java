/*
 * Binds each cart row's CartModel to the row layout: first image, name, two-decimal price,
 * quantity and a check box. The minus, plus and check-box actions do not change the quantity or
 * totals here. Each is passed through AppMgr.refreshActivityData with code 9, a CartActivity
 * refresh type and the row's model, and the receiver of that call does the work. The check-box
 * listener writes the new state into model.checkable before it sends the event. The quantity text
 * only changes when the row is bound again.
 */
package com.almelix.gkp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.almelix.gkp.R;
import com.almelix.gkp.activity.CartActivity;
import com.almelix.gkp.logic.AppMgr;
import com.almelix.gkp.model.BusinessModel;
import com.almelix.gkp.model.CartModel;
import com.almelix.gkp.utils.GlideUtils;
import com.almelix.gkp.utils.ImgUtil;
import com.valnovan.library.adapter.LibraryAdapterViewAdapter;
import com.valnovan.library.adapter.LibraryViewHolderHelper;

import java.text.DecimalFormat;

public class CartItemAdapter extends LibraryAdapterViewAdapter<CartModel> {

    private BusinessModel businessModel;

    public CartItemAdapter(Context context, BusinessModel businessModel) {
        super(context, R.layout.layout_cart_chliend_item);
        this.businessModel = businessModel;
    }

    @Override
    protected void fillData(LibraryViewHolderHelper viewHolderHelper, int position, final CartModel model) {
        CheckBox chilendCheckBox = viewHolderHelper.getView(R.id.chilendCheckBox);
        ImageView imageView = viewHolderHelper.getView(R.id.imageView);
        TextView titleTv = viewHolderHelper.getView(R.id.titleTv);
        TextView priceTv = viewHolderHelper.getView(R.id.priceTv);
        ImageButton minusButton = viewHolderHelper.getView(R.id.minusButton);
        ImageButton plusButton = viewHolderHelper.getView(R.id.plusButton);
        TextView numTv = viewHolderHelper.getView(R.id.numTv);

        // A recycled row's listener still holds the item it showed before: it is dropped before the
        // box is set, so setting it neither changes that item nor sends a check event for it.
        chilendCheckBox.setOnCheckedChangeListener(null);
        chilendCheckBox.setChecked(model.checkable);
        if (model.product != null) {
            //商品图片
            if(!TextUtils.isEmpty(model.product.image)){

                if(!TextUtils.isEmpty(model.product.image)){
                    // The image field may hold several paths joined by '|', which has to be
                    // escaped because split takes a regex. The first path is written back into the
                    // model, so "a.jpg|b.jpg" becomes "a.jpg" and later binds load only that path.
                    String [] imgArray = model.product.image.split("\\|");
                    if(imgArray != null && imgArray.length > 0){
                        model.product.image = imgArray[0];
                    }
                }

                GlideUtils.load(ImgUtil.getImgUrl(model.product.image),imageView);

            }

            //商品名称
            if(!TextUtils.isEmpty(model.product.name)){
                titleTv.setText(model.product.name);
            }

            //商品单价
            if(!TextUtils.isEmpty(model.product.price)){
                // "#0.00" always prints two decimals and at least one integer digit, so "5" shows
                // as "5.00" and "0.5" as "0.50". No locale is given, so the device's default
                // decimal separator is used. Float.parseFloat throws NumberFormatException if the
                // price is not numeric.
                DecimalFormat df = new DecimalFormat("#0.00");
                priceTv.setText(df.format(Float.parseFloat(model.product.price)));
            }

        }
        //商品数量
        numTv.setText(String.valueOf(model.quantity));

        //减少数量
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model is sent as it stands, and the handler for minus_action_refresh_type
                // decides the new quantity.
                AppMgr.getAppManager().refreshActivityData(9, CartActivity.minus_action_refresh_type, model);
            }
        });
        //添加数量
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMgr.getAppManager().refreshActivityData(9, CartActivity.plus_action_refresh_type, model);
            }
        });

        chilendCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The flag is stored before the event is sent, so the handler already sees the new
                // check state.
                model.checkable = isChecked;
                AppMgr.getAppManager().refreshActivityData(9, CartActivity.checkbox_check_refresh_type, model);
            }
        });

    }

}
