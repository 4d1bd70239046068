/*
 * Shows a user's favourites, one row per FavModel. The logo, name, position and phone come from
 * the nested BusinessModel, and the distance comes from the favourite itself. The delete button
 * appears only while UserFavActivity's getRightTag() is "2". A tap on it passes the model to
 * AppContants.mAppMgr.refreshActivityData with the activity's delete-favourite type.
 */
package com.almelix.gkp.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.UserFavActivity;
import com.almelix.gkp.model.BusinessModel;
import com.almelix.gkp.model.FavModel;
import com.almelix.gkp.utils.GlideUtils;
import com.almelix.gkp.utils.ImgUtil;
import com.valnovan.library.adapter.LibraryAdater;

import java.util.List;

public class UserFavAdapter extends LibraryAdater<FavModel> {
    UserFavActivity userFavActivity;

    public UserFavAdapter(UserFavActivity context, List<FavModel> mList) {
        super(context, mList);
        this.userFavActivity = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(userFavActivity).inflate(R.layout.layout_user_fav_item, parent, false);

        TextView title = ViewHolder.get(convertView, R.id.title);
        TextView phone = ViewHolder.get(convertView, R.id.phone);
        TextView address = ViewHolder.get(convertView, R.id.address);
        TextView distance = ViewHolder.get(convertView, R.id.distance);
        ImageView imageView = ViewHolder.get(convertView, R.id.imageView);
        ImageButton delButton = ViewHolder.get(convertView, R.id.delButton);


        // getRightTag() is read on every bind, so a change to the tag shows only once the list is
        // drawn again.
        if (userFavActivity.getRightTag().equals("2")) { //编辑状态下显示删除按钮
            delButton.setVisibility(View.VISIBLE);
        } else {
            delButton.setVisibility(View.GONE);
        }


        final FavModel model = getItem(position);
        BusinessModel businessModel = model.business;
        // A recycled row is cleared first, so a missing business or empty fields don't show the
        // previous favourite's details.
        title.setText("");
        address.setText("");
        phone.setText("");
        distance.setText("");
        if (businessModel != null) {

            // The logo may hold several paths joined by '|', and only the first is kept, so
            // "a.png|b.png" becomes "a.png". The result is written back into the model, so a later
            // bind of the same entry finds one path, and splitting it again leaves it as it is.
            if (!TextUtils.isEmpty(businessModel.logo)) {
                String[] imgArray = businessModel.logo.split("\\|");
                if (imgArray != null && imgArray.length > 0)
                    businessModel.logo = imgArray[0];
            }
            GlideUtils.load(ImgUtil.getImgUrl(businessModel.logo), imageView);

            if (!TextUtils.isEmpty(businessModel.name)) {
                title.setText(businessModel.name);
            }

            if (!TextUtils.isEmpty(businessModel.position)) {
                address.setText(businessModel.position);
            }

            if (!TextUtils.isEmpty(businessModel.phone)) {
                phone.setText(businessModel.phone);
            }
        } else {
            GlideUtils.load(null, imageView);
        }
        if (!TextUtils.isEmpty(model.distance)) {
            // The distance gets a metres suffix, so "350" shows as "350米". An empty distance
            // leaves the field cleared above.
            distance.setText(model.distance + "米");
        }

        delButton.setOnClickListener(new View.OnClickListener() { // 删除收藏
            @Override
            public void onClick(View v) {
                // The model captured here is the favourite bound in this call. The listener is
                // reset on each bind, so a reused row acts on its current entry.
                AppContants.mAppMgr.refreshActivityData(3, UserFavActivity.del_favorite_type, model);
            }
        });

        return convertView;
    }
}
