/*
 * Shows a user's withdrawal records in a list view, one row per record, through the BaseAdapter
 * contract. The row count comes from the record list, and getView fills a recycled or newly
 * inflated row from the record at that position. Each field falls back to an empty string when its
 * value is missing, and the three bank fields are cleared together when a record has no bank.
 * Inflated rows keep their TextView lookups in a ViewHolder tag, so recycled rows skip
 * findViewById.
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
import com.almelix.gkp.model.UserWithDrawRecordModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录的适配器
 */
public class UserWithDrawRecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * Never null after construction, and public, so code holding the adapter can read or change
     * the rows it shows.
     */
    public List<UserWithDrawRecordModel> withDrawRecordModelList;

    /**
     * A null list is replaced by an empty one, so getCount returns 0 and getView is never reached.
     */
    public UserWithDrawRecordAdapter(Context context,   List<UserWithDrawRecordModel> withDrawRecordModelList) {
        this.context = context;
        if(withDrawRecordModelList != null){
            this.withDrawRecordModelList = withDrawRecordModelList;
        }else{
            this.withDrawRecordModelList = new ArrayList<>() ;
        }
    }
    @Override
    public int getCount() {
        return withDrawRecordModelList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Inflation and the six findViewById lookups happen only when no row is given to recycle. A
     * recycled row reuses the holder stored in its tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing the parent with attachToRoot false lets the row take its layout params from
            // the list without adding it there, since the list adds the returned view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_userwithdraw, viewGroup, false);
            viewHolder.txv_state = (TextView) convertView.findViewById(R.id.txv_state);
            viewHolder.txv_time = (TextView) convertView.findViewById(R.id.txv_time);
            viewHolder.txv_money = (TextView) convertView.findViewById(R.id.txv_money);
            viewHolder.txv_name = (TextView) convertView.findViewById(R.id.txv_name);
            viewHolder.txv_bank_num = (TextView) convertView.findViewById(R.id.txv_bank_num);
            viewHolder.txv_bank_type = (TextView) convertView.findViewById(R.id.txv_bank_type);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //00-已提交; 01-处理中; 02-已驳回; 03-已完成
        if("00".equals(withDrawRecordModelList.get(position).getStatus())){
            // A status outside these four, including null, sets no text, so the label keeps
            // whatever it held before.
            viewHolder.txv_state.setText("已提交");
        }else if("01".equals(withDrawRecordModelList.get(position).getStatus())){
            viewHolder.txv_state.setText("处理中");
        }else if("02".equals(withDrawRecordModelList.get(position).getStatus())){
            viewHolder.txv_state.setText("已驳回");
        }else  if("03".equals(withDrawRecordModelList.get(position).getStatus())){
            viewHolder.txv_state.setText("已完成");
        }
        viewHolder.txv_time.setText(TextUtils.isEmpty(withDrawRecordModelList.get(position).getCreateDate())? "" :withDrawRecordModelList.get(position).getCreateDate());
        // The amount is prefixed with a yuan sign and two spaces, so "150.00" shows as "¥
        // 150.00". A null or empty amount shows nothing.
        viewHolder.txv_money.setText(TextUtils.isEmpty(withDrawRecordModelList.get(position).getAmt())? "" : "¥  "+withDrawRecordModelList.get(position).getAmt());
       // A recycled row may still show the previous record's bank details. The else branch clears
       // all three fields so those details do not carry over.
       if(withDrawRecordModelList.get(position).getBank() != null){
           viewHolder.txv_name.setText(TextUtils.isEmpty(withDrawRecordModelList.get(position).getBank().getName())? "" :withDrawRecordModelList.get(position).getBank().getName());
           viewHolder.txv_bank_num.setText(TextUtils.isEmpty(withDrawRecordModelList.get(position).getBank().getBankNo())? "" :withDrawRecordModelList.get(position).getBank().getBankNo());
           viewHolder.txv_bank_type.setText(TextUtils.isEmpty(withDrawRecordModelList.get(position).getBank().getBankType())? "" :withDrawRecordModelList.get(position).getBank().getBankType());

       }else{
           viewHolder.txv_name.setText("");
           viewHolder.txv_bank_num.setText("");
           viewHolder.txv_bank_type.setText("");

       }
        return convertView; //返回item布局

    }

    /**
     * Holds one row's views and lives in that row's tag for as long as the row view is reused.
     */
    class ViewHolder {
        TextView txv_state ;
        TextView txv_time ;
        TextView txv_money;
        TextView txv_name;
        TextView txv_bank_num;
        TextView txv_bank_type;


    }


}
