/*
 * Binds AddressModel entries to address rows for UserAddressActivity, filling in the consignee,
 * the phone and the area plus address. The activity's getmType() decides whether each row shows a
 * checkbox. That checkbox is ticked for the entry that matches the adapter's selectAddressModel.
 * The edit and delete buttons pass their row's model to AppContants.mAppMgr.refreshActivityData
 * with the activity's edit or delete refresh type, so that work is done outside the adapter.
 */
package com.almelix.gkp.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.UserAddressActivity;
import com.almelix.gkp.model.AddressModel;
import com.valnovan.library.adapter.LibraryAdater;

import java.util.List;

/*用户地址适配器*/
public class UserAddressAdapter extends LibraryAdater<AddressModel> {

    /**
     * Kept as the concrete activity type so getView can read the screen's mode through getmType().
     */
    private UserAddressActivity activity;
    /**
     * The current choice in select mode. It is only read in getView, so after it changes the rows
     * must be bound again before the ticks move.
     */
    private AddressModel selectAddressModel;

    public UserAddressAdapter(UserAddressActivity activity, List<AddressModel> mList) {
        super(activity, mList);
        this.activity = activity;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_user_address_item, parent, false);


        final TextView editButton = ViewHolder.get(convertView, R.id.editButton);
        final TextView delButton = ViewHolder.get(convertView, R.id.delButton);
        TextView name = ViewHolder.get(convertView, R.id.name);
        TextView phone = ViewHolder.get(convertView, R.id.phone);
        TextView addressTextView = ViewHolder.get(convertView, R.id.addressTextView);
        CheckBox checkBox = ViewHolder.get(convertView, R.id.checkBox);

        final AddressModel model = getItem(position);

        // An empty field is cleared, so a recycled row doesn't show the earlier item's text.
        if (!TextUtils.isEmpty(model.consignee))
            name.setText(model.consignee);
        else
            name.setText("");

        if (!TextUtils.isEmpty(model.phone))
            phone.setText(model.phone);
        else
            phone.setText("");

        // The area is put in front with no separator, so area "A" and address "B" show as "AB".
        // When the address is empty, the area is not shown either.
        if (!TextUtils.isEmpty(model.address))
            addressTextView.setText(model.area + model.address);
        else
            addressTextView.setText("");


        if (activity.getmType() == UserAddressActivity.SELECT_TYPE) { //选择地址操作
            checkBox.setVisibility(View.VISIBLE);
            // The match uses AddressModel.equals. setChecked is called in both branches, so a
            // reused row never keeps a tick from another entry.
            if (getSelectAddressModel() != null && getSelectAddressModel().equals(model)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }


        editButton.setOnClickListener(new View.OnClickListener() { //编辑
            @Override
            public void onClick(View v) {
                // The listener captures the final model bound at this position and is replaced on
                // every bind, so a recycled row never acts on an old entry.
                AppContants.mAppMgr.refreshActivityData(1, UserAddressActivity.edit_address_refresh_type, model);
            }
        });

        delButton.setOnClickListener(new View.OnClickListener() { //删除
            @Override
            public void onClick(View v) {
                AppContants.mAppMgr.refreshActivityData(1, UserAddressActivity.del_address_refresh_type, model);
            }
        });

        return convertView;
    }

    public AddressModel getSelectAddressModel() {
        return selectAddressModel;
    }

    public void setSelectAddressModel(AddressModel selectAddressModel) {
        this.selectAddressModel = selectAddressModel;
    }
}
