/*
 * Adapts a list of CategoryModel to grid cells that show an icon and a name. The list is never
 * null: a null passed to the constructor or to setData becomes an empty list, and setData swaps
 * the list and redraws. Cells are recycled, and every bind sets both the image and the text, so no
 * stale content remains.
 */
package com.almelix.gkp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almelix.gkp.R;
import com.almelix.gkp.model.CategoryModel;
import com.almelix.gkp.utils.GlideUtils;
import com.almelix.gkp.utils.ImgUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页商家分类宫格的适配器
 */
public class BusinessCateAdapter extends BaseAdapter {
    private Context context;
    private List<CategoryModel> categoryModelList;

    /**
     * The given list is stored as is, not copied.
     */
    public BusinessCateAdapter(Context context, List<CategoryModel> categoryModelList) {
        this.context = context;
        this.categoryModelList = categoryModelList != null ? categoryModelList : new ArrayList<CategoryModel>();
    }

    public void setData(List<CategoryModel> categoryModelList) {
        this.categoryModelList = categoryModelList != null ? categoryModelList : new ArrayList<CategoryModel>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categoryModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with attachToRoot false because the list view attaches the cell itself; an
            // existing convertView is reused unchanged.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_business_cate_item, parent, false);
        }
        ImageView imgv_cate = (ImageView) convertView.findViewById(R.id.imgv_cate);
        TextView txv_cate = (TextView) convertView.findViewById(R.id.txv_cate);
        CategoryModel model = categoryModelList.get(position);
        // 本地加的“全部”项用资源图，其余用接口返回的 logo
        if (model.res != 0) {
            GlideUtils.load(model.res, imgv_cate);
        } else {
            GlideUtils.load(ImgUtil.getImgUrl(model.logo), imgv_cate);
        }
        txv_cate.setText(model.name);
        return convertView;
    }
}
