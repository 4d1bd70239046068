/*
 * Shows cart rows of PospalResponseGoodsModel with check boxes, quantity buttons and a running
 * total held in an outside TextView. The total is never summed from the list; it is adjusted step
 * by step. Checking a row adds price × quantity and unchecking subtracts it. Plus or minus on a
 * checked row moves the total by one price through changeTotal. The total is written back in US
 * "##0.00" format so the next read can parse it. Each row's position is stored in its view tags,
 * so the listeners look up the item when they fire. The select-all box is cleared on any uncheck
 * and set once every row is checked.
 */
package com.almelix.gkp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leadpad.pospal.openapi.sdk.model.PospalResponseGoodsModel;

import com.almelix.gkp.R;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.utils.GlideUtils;
import com.almelix.gkp.utils.ImgUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CartPosPalAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is the caller's own list, not a copy, so quantity and check changes made here can be
     * seen through it. After changing it from outside, call notifyDataSetChanged.
     */
    public List<PospalResponseGoodsModel> pospalResponseGoodsModelList;
    //总价格
    private TextView txv_totalMoney;
    //选择所有的复选框
    private CheckBox checkbox_all;

    public CartPosPalAdapter(Context context, List<PospalResponseGoodsModel> pospalResponseGoodsModels) {

        mContext = context;
        if (null != pospalResponseGoodsModels) {
            pospalResponseGoodsModelList = pospalResponseGoodsModels;
        } else {
            pospalResponseGoodsModelList = new ArrayList<>();
        }
    }

    /**
     * The view's text is the running total. It must parse as a number, e.g. "0.00", because every
     * update reads the text back with Double.valueOf.
     */
    public void setTotalMoney(TextView txv_totalMoney) {
        this.txv_totalMoney = txv_totalMoney;
    }

    /**
     * The check listener clears this box whenever any row is unchecked, and sets it only when the
     * count of checked rows equals the list size.
     */
    public void setCheckbox_all(CheckBox checkbox_all) {
        this.checkbox_all = checkbox_all;
    }

    @Override
    public int getCount() {
        return pospalResponseGoodsModelList.size();
    }

    @Override
    public Object getItem(int i) {
        return pospalResponseGoodsModelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so there are no stable ids.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {


        ViewHolder viewHolder;
        // A new row is inflated only when there is no view to reuse. Its child views are looked up
        // once and kept in the ViewHolder stored in the view's tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_cart_chliend_item, viewGroup, false);
            //checkbox
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.chilendCheckBox);
            //Log
            viewHolder.imgv_log = (ImageView) view.findViewById(R.id.imageView);
            //商品名称
            viewHolder.txv_name = (TextView) view.findViewById(R.id.titleTv);
            //商品单价
            viewHolder.txv_price = (TextView) view.findViewById(R.id.priceTv);
            //商品数量
            viewHolder.txv_num = (TextView) view.findViewById(R.id.numTv);
            //数量减少
            viewHolder.minusButton = (ImageButton) view.findViewById(R.id.minusButton);
            //数量增加
            viewHolder.plusButton = (ImageButton) view.findViewById(R.id.plusButton);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //商品数据显示
        PospalResponseGoodsModel pospalGoodsModel = pospalResponseGoodsModelList.get(i);
        //商品名称
        viewHolder.txv_name.setText(pospalGoodsModel.getName());
        //商品单价
        viewHolder.txv_price.setText(pospalGoodsModel.getSellPrice());
        //商品数量
        viewHolder.txv_num.setText(pospalGoodsModel.getNum() + "");
        //Log图片
        GlideUtils.load(ImgUtil.getImgUrl(pospalGoodsModel.getImageUrl()), viewHolder.imgv_log);
        //checkbox是否选中
        // A recycled row's listener still acts on the item it showed before: it is dropped before
        // the box is set, so setting it changes neither that item nor the total.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(pospalGoodsModel.isChecked());


        // Each row's current position is stored in its tags, and the listeners read the tag when
        // clicked to find their item.
        viewHolder.minusButton.setTag(i);
        viewHolder.plusButton.setTag(i);
        viewHolder.checkBox.setTag(i);

        viewHolder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前点的是哪个条目
                int iposition = (int) v.getTag();
                int num = pospalResponseGoodsModelList.get(iposition).getNum();
                // Quantity never goes below 0, so a click at 0 does nothing. For example 1 → 0,
                // and the total drops by one price if the row is checked.
                if (num != 0) {
                    --num;
                    pospalResponseGoodsModelList.get(iposition).setNum(num);
                    changeTotal(pospalResponseGoodsModelList.get(iposition), -1);
                    // This rebinds every row, which is how the new quantity text appears.
                    notifyDataSetChanged();
                }
            }
        });

        viewHolder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前点的是哪个条目
                int iposition = (int) v.getTag();
                //当前条目的数量
                int num = pospalResponseGoodsModelList.get(iposition).getNum();
                //此商品的库存量
                int stock = Integer.valueOf(pospalResponseGoodsModelList.get(iposition).getStock());

                // Stock comes from a string through Integer.valueOf, which throws
                // NumberFormatException if it is not an integer. Quantity can reach stock but not
                // pass it: with stock "3", clicks go 2 → 3, and the next click only shows the
                // toast.
                if (num < stock) {
                    ++num;
                    pospalResponseGoodsModelList.get(iposition).setNum(num);
                    changeTotal(pospalResponseGoodsModelList.get(iposition), 1);
                    notifyDataSetChanged();
                } else {
                    NotifyMgr.showShortToast("库存不足！");
                }
            }
        });

        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //当前点的是哪个条目
                int iposition = (int) buttonView.getTag();
                //记录当前条目的选中状态
                pospalResponseGoodsModelList.get(iposition).setChecked(isChecked);

                // For example, with price "2.50", quantity 3 and a total of "10.00", unchecking
                // gives "2.50" and checking again gives "10.00". A row with an empty price only
                // has its flag changed. This branch reads txv_totalMoney before the null test
                // below, so setTotalMoney must have been called first.
                if (!isChecked && !TextUtils.isEmpty(pospalResponseGoodsModelList.get(iposition).getSellPrice())) {
                    double currentMoney = Double.valueOf(txv_totalMoney.getText().toString());
                    double num = pospalResponseGoodsModelList.get(iposition).getNum();
                    currentMoney -= Double.valueOf(pospalResponseGoodsModelList.get(iposition).getSellPrice()) * num;

                    // Locale.US forces '.' as the decimal separator, so the next Double.valueOf
                    // can parse the text whatever the device locale is. The pattern has no
                    // grouping, so 1234.5 becomes "1234.50".
                    DecimalFormat df = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.US));
                    if (null != txv_totalMoney)
                        txv_totalMoney.setText(df.format(currentMoney) + "");
                    if (null != checkbox_all)
                        checkbox_all.setChecked(false);
                } else if (isChecked && !TextUtils.isEmpty(pospalResponseGoodsModelList.get(iposition).getSellPrice())) {
                    double currentMoney = Double.valueOf(txv_totalMoney.getText().toString());
                    double num = pospalResponseGoodsModelList.get(iposition).getNum();
                    currentMoney += Double.valueOf(pospalResponseGoodsModelList.get(iposition).getSellPrice()) * num;

                    DecimalFormat df = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.US));
                    if (null != txv_totalMoney)
                        txv_totalMoney.setText(df.format(currentMoney) + "");

                    if (null != checkbox_all) {
                        // The rows are counted again in full on each check. The select-all box is
                        // only set here, and only when every row is checked, e.g. 3 of 3.
                        int itemCheckCount = 0;
                        for (PospalResponseGoodsModel model : pospalResponseGoodsModelList) {
                            if (model.isChecked()) {
                                itemCheckCount++;
                            }
                        }
                        if (itemCheckCount == pospalResponseGoodsModelList.size())
                            checkbox_all.setChecked(true);
                    }
                }
            }
        });

        return view;
    }

    // A checked row's quantity change moves the total by its price.
    private void changeTotal(PospalResponseGoodsModel model, int num) {
        // num is +1 or −1 from the buttons. For example, a total of "5.00" and a price of "2.50"
        // give "7.50" after plus on a checked row. Unchecked rows, rows with an empty price and a
        // missing total view leave the total as it is.
        if (model.isChecked() && txv_totalMoney != null && !TextUtils.isEmpty(model.getSellPrice())) {
            double currentMoney = Double.valueOf(txv_totalMoney.getText().toString()) + Double.valueOf(model.getSellPrice()) * num;
            txv_totalMoney.setText(new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(currentMoney));
        }
    }

    /**
     * Holds a row's child views once they are found, so a reused row does not look them up again.
     */
    class ViewHolder {
        CheckBox checkBox;
        ImageView imgv_log;
        TextView txv_name;
        TextView txv_price;
        TextView txv_num;
        ImageButton minusButton;
        ImageButton plusButton;
    }

}
