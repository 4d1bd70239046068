/*
 * Binds wallet records to rows that show the trade description, the creation date and the amount.
 */
package com.almelix.gkp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almelix.gkp.R;
import com.almelix.gkp.model.RecordModel;
import com.valnovan.library.adapter.LibraryAdater;

import java.util.List;

public class UserWalletAdapter extends LibraryAdater<RecordModel> {


    public UserWalletAdapter(Context context, List<RecordModel> mList) {
        super(context, mList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_user_wallet_item, parent, false);

        TextView nameTextView = ViewHolder.get(convertView, R.id.name);
        TextView timeTextView = ViewHolder.get(convertView, R.id.time);
        TextView priceTextView = ViewHolder.get(convertView, R.id.price);

        // Each field is set on every bind, so a reused row always shows the current record's
        // values.
        RecordModel model = getItem(position);

        nameTextView.setText(model.tradeDescription);
        timeTextView.setText(model.createDate);
        // The amount gets a "¥" prefix with no space or formatting, so 12.5 shows as "¥12.5". This
        // differs from the rebate list's four-decimal form.
        priceTextView.setText("¥" + model.tradeMoney);

        return convertView;
    }
}
