/*
 * Shows each BankModel's name in a one-line list row and reuses row views through a holder stored
 * in the view's tag.
 */
package com.almelix.gkp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almelix.gkp.R;
import com.almelix.gkp.model.BankModel;

import java.util.List;

public class BankListAdapter  extends BaseAdapter{

    private List<BankModel> bankModelList;
    private Context mContext;

    class ViewHolder{
        TextView txv_bank;
    }

    /**
     * The list is kept exactly as given, without a null check, so it must not be null or getCount
     * will fail.
     */
    public BankListAdapter(Context mContext, List<BankModel> bankModelList) {
        this.mContext = mContext;
        this.bankModelList = bankModelList;
    }

    @Override
    public int getCount() {
        return bankModelList.size();
    }

    @Override
    public Object getItem(int i) {
        return bankModelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        // A new row is inflated without a parent and tagged with its holder; a recycled row reuses
        // the holder it already stores.
        if(view == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_bank, null);
            viewHolder.txv_bank = (TextView)view.findViewById(R.id.txv_bank);
            view.setTag(viewHolder);
        }else{
            viewHolder =(ViewHolder) view.getTag();
        }

        viewHolder.txv_bank.setText(bankModelList.get(i).getName());
        return view;
    }
}
