/*
 * Feeds a RecyclerView with product cards, optionally preceded by one header view. When a header
 * is set, position 0 is the header and every product sits one place later. So getItemCount adds
 * one, and getRealPosition subtracts one before mList is indexed, and both binding and clicks go
 * through that mapping. Each card loads the first image from a "|"-separated list and sizes the
 * image to half the screen width. It also formats the price and the market price with two
 * decimals. In a staggered grid the header is stretched across all columns once it is attached.
 */
package com.almelix.gkp.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.R;
import com.almelix.gkp.model.ProductModel;
import com.almelix.gkp.utils.GlideUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 此类是商户的Adapter
 */
public class BusinessRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    public List<ProductModel> mList;
    /**
     * "#0.00" always keeps two decimals and at least one integer digit: 12.5 gives "12.50" and 0.5
     * gives "0.50".
     */
    private DecimalFormat decimalFormat;

    //头部视图
    public static final int TYPE_HEADER = 0;
    //是我们正常的数据视图
    public static final int TYPE_NORMAL = 1;

    private View mHeaderView;


    public BusinessRecyclerViewAdapter(Context context, List<ProductModel> mList) {
        this.mContext = context;
        this.mList = mList;
        decimalFormat = new DecimalFormat("#0.00");
    }


    private OnRecyclerItemClickListener onRecyclerItemClickListener;

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.onRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    /**
     * 返回头部item
     */
    public View getmHeaderView() {
        return mHeaderView;
    }

    /**
     * 设置头部
     */
    public void setmHeaderView(View mHeaderView) {
        // notifyItemInserted(0) makes the header appear as a new first row and moves the existing
        // products down by one.
        this.mHeaderView = mHeaderView;
        notifyItemInserted(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The header holder wraps the very view given to setmHeaderView; no header layout is
        // inflated here.
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(mHeaderView);
        }
        return new IndexViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_business_details_item, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int mType = getItemViewType(position);
        // The header needs no binding; only product rows are filled.
        if (mType != TYPE_HEADER) {
            // For example, with a header, layout position 3 maps to mList index 2.
            int realPosition = getRealPosition(holder);
            ProductModel product = mList.get(realPosition);

            IndexViewHolder mViewHolder = (IndexViewHolder) holder;

            if (!TextUtils.isEmpty(product.image)) {
                String[] imgArray = product.image.split("\\|");
                if (imgArray != null && imgArray.length > 0) {
                    // The first image replaces the whole list in the model, so rebinding the same
                    // product finds no separator.
                    product.image = imgArray[0];
                }
            }

            String image = product.image;
            if (!TextUtils.isEmpty(image) && image.contains("oss")) {
                // For example, a screen width of 1080 requests a 540 by 540 image. The suffix is
                // added to the requested URL only, not stored in the model.
                image += "?x-oss-process=image/resize,h_" + (AppContants.mScreenWidth / 2) + ",w_" + (AppContants.mScreenWidth / 2);
            }
            GlideUtils.load(image, mViewHolder.imageView);

            ViewGroup.LayoutParams params = mViewHolder.imageView.getLayoutParams();
            // The height matches the half-width size asked of the server, for example 540 pixels
            // on a screen 1080 wide.
            params.height = (AppContants.mScreenWidth / 2);
            mViewHolder.imageView.setLayoutParams(params);

            if (!TextUtils.isEmpty(product.name)) {
                mViewHolder.title.setText(product.name);
            }
            if (!TextUtils.isEmpty(product.price)) {
                // The price text must be numeric for parseDouble; "9.9" shows as ¥9.90.
                mViewHolder.price.setText("¥" + decimalFormat.format(Double.parseDouble(product.price)));
            }

            // An empty or zero market price clears the field, so a recycled card does not keep a
            // previous product's crossed-out price.
            if (!TextUtils.isEmpty(product.marketPrice) && Double.parseDouble(product.marketPrice) != 0) {
                mViewHolder.txv_markprice.setText("¥" + decimalFormat.format(Double.parseDouble(product.marketPrice)));
                //添加中划线
                mViewHolder.txv_markprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mViewHolder.txv_markprice.setText("");
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid, the header spans all columns.
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams
                && getItemViewType(holder.getLayoutPosition()) == TYPE_HEADER) {
            // Only staggered-grid params offer setFullSpan, and the check uses the layout
            // position, so this applies only to the header at position 0.
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    @Override
    public int getItemCount() {
        // With a header, 5 products give 6 items.
        return mHeaderView == null ? mList.size() : mList.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {

        // Without a header, position 0 is an ordinary product.
        if (mHeaderView != null && position == 0)
            return TYPE_HEADER;
        else return TYPE_NORMAL;
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    /**
     * 自定义ViewHolder
     */
    class IndexViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        TextView title;
        TextView price;
        TextView txv_markprice;
        RelativeLayout rootLayout;

        public IndexViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            title = (TextView) view.findViewById(R.id.title);
            price = (TextView) view.findViewById(R.id.price);
            txv_markprice = (TextView) view.findViewById(R.id.txv_markprice);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
            // Only the root layout is clickable, and the click reports the product index, not the
            // adapter position.
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onRecyclerItemClickListener != null) {

                // The index is computed at click time, so a card that moved after a header was
                // added still reports its current index.
                onRecyclerItemClickListener.onItemClick(v, getRealPosition(this));
            }
        }
    }


    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);

        }
    }


    /**
     * position is the index into mList, with the header already left out.
     */
    public interface OnRecyclerItemClickListener {
        void onItemClick(View view, int position);
    }


}
