/*
 * Renders each OrderModel as an order card: creation time, business name, total, a status label
 * with an optional action button, and a nested ListView of line items built with
 * UserOderItemAdapter. The nested list comes from one of three sources: the order's own items, a
 * single item built from the product fields of an order that has an appId, or a price-only row.
 * Clicks on delTv, actionTv and rootLayout are registered through setItemChildListener. A tap on a
 * nested item opens OrderDetailsActivity, but only for orders without an appId.
 */
package com.almelix.gkp.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.gkp.R;
import com.almelix.gkp.activity.OrderDetailsActivity;
import com.almelix.gkp.model.OrderItemModel;
import com.almelix.gkp.model.OrderModel;
import com.almelix.gkp.utils.Utils;
import com.valnovan.library.adapter.LibraryAdapterViewAdapter;
import com.valnovan.library.adapter.LibraryViewHolderHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class UserOrderAdapter extends LibraryAdapterViewAdapter<OrderModel> {

    public UserOrderAdapter(Context context) {
        super(context, R.layout.layout_user_order_item);
    }


    @Override
    protected void setItemChildListener(LibraryViewHolderHelper viewHolderHelper) {
        // The base implementation runs first so its registrations are kept. The three views of
        // this layout are then added.
        super.setItemChildListener(viewHolderHelper);
        viewHolderHelper.setItemChildClickListener(R.id.delTv);
        viewHolderHelper.setItemChildClickListener(R.id.actionTv);
        viewHolderHelper.setItemChildClickListener(R.id.rootLayout);
    }

    @Override
    protected void fillData(LibraryViewHolderHelper viewHolderHelper, int position, final OrderModel model) {
        TextView createTimeTv = viewHolderHelper.getView(R.id.createTimeTv);
        TextView statusTv = viewHolderHelper.getView(R.id.statusTv);
        TextView businessNameTv = viewHolderHelper.getView(R.id.businessNameTv);
        ListView itemListView = viewHolderHelper.getView(R.id.itemListView);
        TextView totalPriceTv = viewHolderHelper.getView(R.id.totalPriceTv);
        TextView actionTv = viewHolderHelper.getView(R.id.actionTv);
        TextView delTv = viewHolderHelper.getView(R.id.delTv);
        TextView txvDiscount = viewHolderHelper.getView(R.id.txv_discount);

        // The listener is set on every bind and captures this call's model, so a reused card opens
        // the order it now shows. The inner position parameter hides the outer one and is not
        // used.
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //订单列表跳转
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Orders with an appId are treated as third-party orders, and a tap on them does
                // nothing. Other orders send the whole model as the "data" extra.
                if (TextUtils.isEmpty(model.appId)) { //判断是否为第三方订单
                    Intent intent = new Intent(mContext, OrderDetailsActivity.class);
                    intent.putExtra("data", model);
                    mContext.startActivity(intent);
                }
            }
        });

        if (model.orderItemList != null && model.orderItemList.size() > 0) {
            UserOderItemAdapter adapter = new UserOderItemAdapter(mContext);
            adapter.setData(model.orderItemList);
            itemListView.setAdapter(adapter);
            Utils.setListViewHeightBasedOnChildren(itemListView);
        } else if (!TextUtils.isEmpty(model.appId)) {
            itemListView.setVisibility(View.VISIBLE);
            List<OrderItemModel> orderItemModels = new ArrayList<>();
            OrderItemModel orderItemModel = new OrderItemModel();
            orderItemModel.name = model.productName;
            orderItemModel.image = model.productImg;
            orderItemModel.price = model.productPrice;
            orderItemModel.quantity = Integer.valueOf(model.productNumber);
            orderItemModels.add(orderItemModel);
            UserOderItemAdapter adapter = new UserOderItemAdapter(mContext);
            adapter.setData(orderItemModels);
            itemListView.setAdapter(adapter);
            Utils.setListViewHeightBasedOnChildren(itemListView);
        } else {
            // A fallback row with no name or image. Its price is the order amount and its quantity
            // is 0, so UserOderItemAdapter hides the count.
            List<OrderItemModel> orderItemModels = new ArrayList<>();
            OrderItemModel orderItemModel = new OrderItemModel();
            orderItemModel.price = model.amount;
            orderItemModel.quantity = 0;
            orderItemModels.add(orderItemModel);
            UserOderItemAdapter adapter = new UserOderItemAdapter(mContext);
            adapter.setData(orderItemModels);
            itemListView.setAdapter(adapter);
            Utils.setListViewHeightBasedOnChildren(itemListView);
        }


        if (!TextUtils.isEmpty(model.createDate))
            createTimeTv.setText(model.createDate);

        // Cleared for an order with no business name, so a recycled row doesn't keep an earlier order's.
        if (model.business != null && !TextUtils.isEmpty(model.business.name))
            businessNameTv.setText(model.business.name);
        else
            businessNameTv.setText("");

        if (!TextUtils.isEmpty(model.amount)) {
            DecimalFormat df = new DecimalFormat("#0.00");
            // amount must parse as a number, so "99.9" shows as "99.90".
            totalPriceTv.setText(df.format(Float.parseFloat(model.amount)));
        }

        // Status codes: "00" is unpaid, shown in orange with a pay button. "01" is awaiting
        // delivery, shown in blue with a confirm-receipt button. Any other value, including null
        // or empty, counts as completed, shown in black with no action button.
        if (!TextUtils.isEmpty(model.orderStatus) && model.orderStatus.equals("00")) {// 未支付
            statusTv.setText("未支付");
            statusTv.setTextColor(mContext.getResources().getColor(R.color.txtcolor_orangered));
            actionTv.setBackgroundResource(R.drawable.common_button_orange);
            actionTv.setText("立即支付");
            actionTv.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(model.orderStatus) && model.orderStatus.equals("01")) {// 待发货
            statusTv.setText("待发货");
            statusTv.setTextColor(mContext.getResources().getColor(R.color.txtcolor_lightblue));
            actionTv.setBackgroundResource(R.drawable.common_button_blue);
            actionTv.setText("确认收货");
            actionTv.setVisibility(View.VISIBLE);
        } else {
            statusTv.setText("已完成");
            statusTv.setTextColor(mContext.getResources().getColor(R.color.black));
            actionTv.setVisibility(View.GONE);
        }
        // delTv is hidden for every status, even though its click is still registered.
        delTv.setVisibility(View.GONE);
    }
}
