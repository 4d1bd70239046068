/*
 * Lists PresentsModel entries with the business name, product name, product image and creation
 * date. A tap on the row's layout1 opens BusinessDetailsActivity for the entry's business.
 */
package com.almelix.gkp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almelix.gkp.R;
import com.almelix.gkp.activity.BusinessDetailsActivity;
import com.almelix.gkp.model.BusinessModel;
import com.almelix.gkp.model.PresentsModel;
import com.almelix.gkp.utils.GlideUtils;
import com.almelix.gkp.utils.ImgUtil;
import com.valnovan.library.adapter.LibraryAdater;

import java.util.List;

public class UserPresentsAdapter extends LibraryAdater<PresentsModel> {


    public UserPresentsAdapter(Context context, List<PresentsModel> mList) {
        super(context, mList);

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_user_presents_itme, parent, false);


        LinearLayout layout1 = ViewHolder.get(convertView, R.id.layout1);
        TextView name = ViewHolder.get(convertView, R.id.name);
        TextView subname = ViewHolder.get(convertView, R.id.subname);
        ImageView imageView = ViewHolder.get(convertView, R.id.imageView);
        TextView time = ViewHolder.get(convertView, R.id.time);

        final PresentsModel model = getItem(position);

        // There are no null checks here. Every entry must carry both a business and a product, or
        // binding the row fails.
        name.setText(model.business.name);
        subname.setText(model.product.name);
        time.setText(model.createDate);
        // Unlike the favourites and order items, the image string goes to ImgUtil.getImgUrl as it
        // is, without splitting on '|'.
        GlideUtils.load(ImgUtil.getImgUrl(model.product.image), imageView);

        // The listener captures this bind's model, so a reused row opens the business it shows
        // now.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id is filled in. The detail screen gets this partial BusinessModel
                // under the "business_data" extra.
                BusinessModel businessModel = new BusinessModel();
                businessModel.id = model.businessId;
                Intent intent = new Intent(context, BusinessDetailsActivity.class);
                intent.putExtra("business_data", businessModel);
                context.startActivity(intent);
            }
        });

        return convertView;
    }
}
