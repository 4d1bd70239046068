/*
 * Lists UserExModel entries as business rows: business name, business user name, and parent money
 * in yuan with four decimals. setData swaps in a new list, with null becoming an empty list, and
 * redraws. Each row's three TextViews are found once and kept in a ViewHoder stored in the view's
 * tag.
 */
package com.almelix.gkp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almelix.gkp.R;
import com.almelix.gkp.model.UserExModel;

import java.util.ArrayList;
import java.util.List;

public class ExBusinessAdapter extends BaseAdapter{

    private Context mContext;

    private List<UserExModel> exModelList;

    public ExBusinessAdapter(Context context, List<UserExModel> exModelList){
        mContext = context;
        if(null != exModelList) {
            this.exModelList = exModelList;
        }else {
            this.exModelList = new ArrayList<>();
        }
    }

    /**
     * The given list is kept as is, not copied. With null, getCount becomes 0 and nothing is
     * shown.
     */
    public void setData(List<UserExModel> beanList){
        if(null != beanList) {
            exModelList = beanList;
        }else {
            exModelList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return exModelList.size();
    }

    @Override
    public Object getItem(int i) {
        return exModelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so there are no stable ids.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHoder viewHoder;
        // A row is inflated only when there is no view to reuse, and its holder is stored in its
        // tag.
        if(view == null){
            viewHoder = new ViewHoder();
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_ex,null);
            viewHoder.txv_name = (TextView) view.findViewById(R.id.txv_name);
            viewHoder.txv_tel = (TextView) view.findViewById(R.id.txv_tel);
            viewHoder.txv_amount = (TextView) view.findViewById(R.id.txv_amount);
            view.setTag(viewHoder);
        }else{
            viewHoder = (ViewHoder)view.getTag();
        }

        // A null or empty name is shown as an empty string.
        viewHoder.txv_name.setText(TextUtils.isEmpty(exModelList.get(i).getBusinessName()) ? "" : exModelList.get(i).getBusinessName());
        viewHoder.txv_tel.setText(TextUtils.isEmpty(exModelList.get(i).getBusinessUserName()) ? "" : exModelList.get(i).getBusinessUserName());
        // "%.4f" gives four decimals using the device's default locale, e.g. 12.5 becomes
        // "¥12.5000".
        viewHoder.txv_amount.setText("¥" + String.format("%.4f", Double.valueOf(exModelList.get(i).getParentMoney())));


        return view;
    }

    /**
     * Caches the row's name, phone and amount views.
     */
    class ViewHoder{
        TextView txv_name;
        TextView txv_tel;
        TextView txv_amount;
    }
}
