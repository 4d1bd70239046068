/*
 * Shows rebate records as rows of time, amount, description and user name. It uses a plain
 * BaseAdapter with a ViewHolder stored in each row's tag. The list is fixed when the adapter is
 * built. A null list becomes an empty one, so getCount() returns 0 rather than failing.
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
import com.almelix.gkp.model.UserRebateModel;

import java.util.ArrayList;
import java.util.List;

public class UserRebateRecordAdapter extends BaseAdapter{

    /**
     * Never null after construction, which getCount and getView rely on.
     */
    private List<UserRebateModel> userRebateModelList;
    private Context mContext;

    public UserRebateRecordAdapter(Context context, List<UserRebateModel> userRebateModelList){
        this.mContext = context;
        if(null != userRebateModelList)
            this.userRebateModelList = userRebateModelList;
        else
            this.userRebateModelList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return userRebateModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up once, when a row is inflated, and cached in the tag. A reused row
        // fetches the holder instead of calling findViewById again.
        if(null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_rebate_record, parent, false);
            viewHolder.txv_time = convertView.findViewById(R.id.txv_time);
            viewHolder.txv_num = convertView.findViewById(R.id.txv_num);
            viewHolder.txv_type = convertView.findViewById(R.id.txv_type);
            viewHolder.txv_user = convertView.findViewById(R.id.txv_user);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The time is cut before its last ':', so "12:30:45" becomes "12:30". A non-empty value
        // must contain a ':', or substring fails.
        viewHolder.txv_time.setText(TextUtils.isEmpty(userRebateModelList.get(position).getCreateDate()) ? "" : userRebateModelList.get(position).getCreateDate().substring(0, userRebateModelList.get(position).getCreateDate().lastIndexOf(":")));
        // The amount gets a "¥ " prefix and four decimals, so 1.5 shows as "¥ 1.5000".
        viewHolder.txv_num.setText(String.format("%s%.4f", "¥ ", Double.valueOf(userRebateModelList.get(position).getTradeMoney())));
        // An empty description is written as an empty string, so a reused row is cleared.
        viewHolder.txv_type.setText(TextUtils.isEmpty(userRebateModelList.get(position).getTradeDescription()) ? "" : userRebateModelList.get(position).getTradeDescription());
        // The user name is cleared when no user object is present.
        if (null != userRebateModelList.get(position).getUsers())
            viewHolder.txv_user.setText(TextUtils.isEmpty(userRebateModelList.get(position).getUsers().getUserName()) ? "" : userRebateModelList.get(position).getUsers().getUserName());
        else
            viewHolder.txv_user.setText("");
        return convertView;
    }

    /**
     * Holds the four row views. One is created per inflated row and stored as that row's tag.
     */
    class ViewHolder {
        //时间
        TextView txv_time;
        //数额
        TextView txv_num;
        //类型
        TextView txv_type;
        //用户
        TextView txv_user;
    }
}
