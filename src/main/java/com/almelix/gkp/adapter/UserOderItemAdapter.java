/*
 * Fills one row per OrderItemModel inside an order card with the first image, the name, the price
 * to two decimals and an "x n" quantity. The divider is hidden below the last row.
 * UserOrderAdapter creates a new one of these each time it binds an order card and sets its data
 * list.
 */
package com.almelix.gkp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almelix.gkp.R;
import com.almelix.gkp.model.BusinessModel;
import com.almelix.gkp.model.OrderItemModel;
import com.almelix.gkp.utils.GlideUtils;
import com.almelix.gkp.utils.ImgUtil;
import com.valnovan.library.adapter.LibraryAdapterViewAdapter;
import com.valnovan.library.adapter.LibraryViewHolderHelper;

import java.text.DecimalFormat;

public class UserOderItemAdapter extends LibraryAdapterViewAdapter<OrderItemModel> {

    private BusinessModel businessModel;

    public UserOderItemAdapter(Context context) {
        super(context, R.layout.layout_user_order_chliend_item);
    }

    @Override
    protected void fillData(LibraryViewHolderHelper viewHolderHelper, int position, final OrderItemModel model) {
        ImageView imageView = viewHolderHelper.getView(R.id.imageView);
        TextView titleTv = viewHolderHelper.getView(R.id.titleTv);
        TextView priceTv = viewHolderHelper.getView(R.id.priceTv);
        TextView numTv = viewHolderHelper.getView(R.id.numTv);
        View lineView = viewHolderHelper.getView(R.id.lineView);


        // As with favourites, an image list joined by '|' is cut to its first path and written
        // back into the model before it is loaded.
        if (model.image != null && !TextUtils.isEmpty(model.image)) {
            if (!TextUtils.isEmpty(model.image)) {
                String[] imgArray = model.image.split("\\|");
                if (imgArray != null && imgArray.length > 0)
                    model.image = imgArray[0];
            }
            GlideUtils.load(ImgUtil.getImgUrl(model.image), imageView);
        }

        if (!TextUtils.isEmpty(model.name))
            titleTv.setText(model.name);

        if (!TextUtils.isEmpty(model.price)) {
            DecimalFormat df = new DecimalFormat("#0.00");
            // price must be a numeric string, so "12.5" shows as "12.50" and "3" as "3.00".
            priceTv.setText(df.format(Float.parseFloat(model.price)));
        }

        // A quantity of zero hides the count. This is how UserOrderAdapter's amount-only fallback
        // row shows just a price.
        if (model.quantity != 0) {
            numTv.setVisibility(View.VISIBLE);
            numTv.setText("x " + model.quantity);
        } else {
            numTv.setVisibility(View.GONE);
        }


        // Comparing with getCount() - 1 drops the separator only below the final item.
        if (position == getCount() - 1) {
            lineView.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
        }

    }
}
