/*
 * Lists a user's bank cards. Each row is a horizontal scroll view that holds a delete view and an
 * info panel sized to a width chosen by the caller. A tap on the info panel or on the delete view
 * passes the row's UserCardModel, kept in that view's tag, to the CardOnclikListener as onLayout
 * or onDelete. Binding scrolls each row back to its start, so a recycled row does not keep a
 * sideways scroll from the card it showed before.
 */
package com.almelix.gkp.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almelix.gkp.R;
import com.almelix.gkp.model.UserCardModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的银行的Adapter
 */
public class CardListAdapter extends BaseAdapter {


    class ViewHolder {
        HorizontalScrollView hs_item;
        LinearLayout ll_info;
        TextView txv_name;
        TextView txv_num;
        TextView txv_bank_type;
        TextView txv_delete;
    }

    private Context context;
    /**
     * Public, so callers can read or change the list directly; a null list passed to the
     * constructor becomes an empty one.
     */
    public List<UserCardModel> cardModelList;
    private CardOnclikListener cardOnclikListener;
    /**
     * The pixel width given to the info panel in every row.
     */
    private int width;

    public CardListAdapter(Context context, List<UserCardModel> cardModelList, int width) {
        this.context = context;
        this.width = width;
        if (cardModelList != null) {
            this.cardModelList = cardModelList;
        } else {
            this.cardModelList = new ArrayList<>();
        }
    }

    public void setCardOnclikListener(CardOnclikListener cardOnclikListener) {
        this.cardOnclikListener = cardOnclikListener;
    }

    @Override
    public int getCount() {
        return cardModelList.size();
    }

    @Override
    public Object getItem(int i) {
        return cardModelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every card reports id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_item_card, viewGroup, false);
            viewHolder.hs_item = (HorizontalScrollView) view.findViewById(R.id.hs_item);
            viewHolder.ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
            viewHolder.txv_name = (TextView) view.findViewById(R.id.txv_name);
            viewHolder.txv_num = (TextView) view.findViewById(R.id.txv_num);
            viewHolder.txv_bank_type = (TextView) view.findViewById(R.id.txv_bank_type);
            viewHolder.txv_delete = (TextView) view.findViewById(R.id.txv_delete);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The cast needs the info panel's parent to be a LinearLayout; its width is set again on
        // every bind.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.ll_info.getLayoutParams();
        lp.width = width;
        viewHolder.ll_info.setLayoutParams(lp);
        viewHolder.ll_info.setTag(cardModelList.get(i));
        // The listener is read at click time and called directly, so setCardOnclikListener must be
        // called before any row can be tapped.
        viewHolder.ll_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardOnclikListener.onLayout((UserCardModel) view.getTag());
            }
        });

        // The tag is renewed on every bind, so a recycled delete view reports the card it now
        // shows, not the one it was built for.
        viewHolder.txv_delete.setTag(cardModelList.get(i));
        viewHolder.txv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardOnclikListener.onDelete((UserCardModel) view.getTag());
            }
        });
        //持卡人名字
        viewHolder.txv_name.setText(TextUtils.isEmpty(cardModelList.get(i).getName()) ? "" : cardModelList.get(i).getName());
        //银行卡号
        viewHolder.txv_num.setText(TextUtils.isEmpty(cardModelList.get(i).getBankNo()) ? "" : cardModelList.get(i).getBankNo());
        //卡类型
        viewHolder.txv_bank_type.setText(TextUtils.isEmpty(cardModelList.get(i).getBankType()) ? "" : cardModelList.get(i).getBankType());

        // Scrolling back to 0,0 returns a reused row to its start if it was scrolled sideways;
        // this only runs on API 14 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            viewHolder.hs_item.scrollTo(0, 0);
        }
        return view;
    }

    public interface CardOnclikListener {
        void onDelete(UserCardModel cardModel);

        void onLayout(UserCardModel cardModel);
    }
}
