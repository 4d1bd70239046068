/*
 * Renders one cart row per business: a check box, the business name and a nested ListView of that
 * business's cart items. Each bind builds a new CartItemAdapter for the nested list and sizes the
 * list with Utils.setListViewHeightBasedOnChildren. Ticking the box stores the new state in the
 * model and asks AppMgr to refresh activity data with CartActivity's business refresh type.
 */
package com.almelix.gkp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.gkp.R;
import com.almelix.gkp.activity.CartActivity;
import com.almelix.gkp.logic.AppMgr;
import com.almelix.gkp.model.BusinessModel;
import com.almelix.gkp.utils.Utils;
import com.valnovan.library.adapter.LibraryAdapterViewAdapter;
import com.valnovan.library.adapter.LibraryViewHolderHelper;

/**
 * 购物车
 */
public class CartAdapter extends LibraryAdapterViewAdapter<BusinessModel> {
    public CartAdapter(Context context) {
        super(context, R.layout.layout_cart_item);
    }

    @Override
    protected void fillData(LibraryViewHolderHelper viewHolderHelper, int position, final BusinessModel model) {

        final CheckBox businessCheckBox = viewHolderHelper.getView(R.id.businessCheckBox);
        TextView nameTv = viewHolderHelper.getView(R.id.nameTv);

        ListView itemListView = viewHolderHelper.getView(R.id.itemListView);

        //勾选
        businessCheckBox.setChecked(model.checkable);

        //商家名称
        if (!TextUtils.isEmpty(model.name)) {
            nameTv.setText(model.name);
        }

        // A null or empty cartList leaves the nested list as the recycled row had it.
        if (model.cartList != null && model.cartList.size() > 0) {
            CartItemAdapter cartItemAdapter = new CartItemAdapter(mContext, model);
            cartItemAdapter.setData(model.cartList);
            itemListView.setAdapter(cartItemAdapter);

            // The height is measured after the new adapter is set, so it counts the items just
            // added.
            Utils.setListViewHeightBasedOnChildren(itemListView);
        }

        businessCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The box's state after the click is written to the model, so the next bind shows
                // the same check.
                model.checkable = businessCheckBox.isChecked();

                // The model is sent along with the refresh type, so the receiver knows which
                // business changed.
                AppMgr.getAppManager().refreshActivityData(9, CartActivity.checkbox_business_refresh_type, model);
            }
        });

    }
}
