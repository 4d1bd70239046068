/*
 * Shows PospalResponseGoodsModel goods with a quantity picker on each row. Minus and plus change
 * num directly in the model, keeping it between 0 and the item's stock, and then
 * notifyDataSetChanged redraws every row. There is no selection and no total. The list is the
 * caller's own, so the chosen quantities can be read back from it.
 */
package com.almelix.gkp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leadpad.pospal.openapi.sdk.model.PospalResponseGoodsModel;

import com.almelix.gkp.R;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.utils.GlideUtils;
import com.almelix.gkp.utils.ImgUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsPosPalAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is the caller's own list, not a copy, so quantity changes made here can be seen through
     * it.
     */
    public List<PospalResponseGoodsModel> pospalResponseGoodsModelList;

    public GoodsPosPalAdapter(Context context, List<PospalResponseGoodsModel> pospalResponseGoodsModels) {

        mContext = context;
        if (null != pospalResponseGoodsModels) {
            pospalResponseGoodsModelList = pospalResponseGoodsModels;
        } else {
            pospalResponseGoodsModelList = new ArrayList<>();
        }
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
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        // A row is inflated only when there is no view to reuse. Its child views are looked up
        // once and kept in the ViewHolder stored in the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_goods_pospal_item, viewGroup, false);
            //Log
            viewHolder.imgv_log = (ImageView) view.findViewById(R.id.imageView);
            //商品名称
            viewHolder.txv_name = (TextView) view.findViewById(R.id.titleTv);
            //商品单价
            viewHolder.txv_price = (TextView) view.findViewById(R.id.priceTv);
            //商品数量
            viewHolder.txv_num = (TextView) view.findViewById(R.id.txv_num);
            //数量减少
            viewHolder.minusButton = (ImageButton) view.findViewById(R.id.minusButton);
            //数量增加
            viewHolder.plusButton = (ImageButton) view.findViewById(R.id.plusButton);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //商品数据显示
        viewHolder.txv_name.setText(pospalResponseGoodsModelList.get(i).getName());
        // The price is shown as the raw string from the model, unformatted.
        viewHolder.txv_price.setText(pospalResponseGoodsModelList.get(i).getSellPrice());
        viewHolder.txv_num.setText(pospalResponseGoodsModelList.get(i).getNum() + "");
        GlideUtils.load(ImgUtil.getImgUrl(pospalResponseGoodsModelList.get(i).getImageUrl()), viewHolder.imgv_log);

        // Each button's tag holds the row's current position, and the listeners read it when
        // clicked to find their item.
        viewHolder.minusButton.setTag(i);
        viewHolder.plusButton.setTag(i);

        viewHolder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前点的是哪个条目
                int iposition = (int) v.getTag();
                int num = pospalResponseGoodsModelList.get(iposition).getNum();
                // Quantity never goes below 0, so a click at 0 does nothing.
                if (num != 0) {
                    --num;
                    pospalResponseGoodsModelList.get(iposition).setNum(num);
                    // Rebinding every row is what updates the quantity text.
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
                // NumberFormatException if it is not an integer. With stock "2", clicks go 0 → 1 →
                // 2, and then only the toast shows. A stock of 0 or below shows the toast on the
                // first click.
                if (num < stock) {
                    ++num;
                    pospalResponseGoodsModelList.get(iposition).setNum(num);
                    notifyDataSetChanged();
                } else {
                    NotifyMgr.showShortToast("库存不足！");
                }
            }
        });

        return view;
    }

    /**
     * Holds a row's child views once they are found, so a reused row does not look them up again.
     */
    class ViewHolder {
        ImageView imgv_log;
        TextView txv_name;
        TextView txv_price;
        TextView txv_num;
        ImageButton minusButton;
        ImageButton plusButton;
    }

}
