/*
 * Shows the current account's bank cards in a pull-to-refresh list with paging, and lets the user
 * add a card, delete one or pick one. getUserCardList sends a paged request using the shared
 * pageNo field. The response comes back through handleMessage under CARD_LIST_NETWORK_DATA, which
 * replaces cardModelList when pageNo is 1 and appends to it otherwise. Pull-down, onResume and a
 * completed delete reset pageNo to 1 before fetching, while load-more increments it. Adapter
 * callbacks send deletes to deleteUserCardById, and a tapped card goes to the withdrawal screen as
 * the "cardModel" extra.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.adapter.CardListAdapter;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.model.UserCardModel;
import com.google.gson.reflect.TypeToken;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 银行卡列表
 */
public class UserCardListActivity extends BaseActivity implements CardListAdapter.CardOnclikListener {

    @Override
    public int getActivityMenuRes() {
        return 0;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return R.mipmap.back;
    }

    @Override
    public int getActivityTitleContent() {
        return R.string.activity_user_card_list;
    }

    private ListView lv_business;
    private TextView txv_nodata;
    private CardListAdapter cardListAdapter;
    /**
     * Backing list shared by reference with the adapter; it is cleared and refilled in place, so
     * the adapter picks up changes after notifyDataSetChanged.
     */
    private List<UserCardModel> cardModelList;
    private static final int CARD_LIST_NETWORK_DATA = 100;
    private static final int CARD_DELETE_NETWORK_DATA = 101;
    private PullToRefreshLayout pl_layout;
    /**
     * Page to request next; the value 1 also decides that a response replaces the list instead of
     * being appended to it.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_card_list);
        initToolbar();
        // initData must run before initView, because initView attaches cardListAdapter to the
        // ListView and the adapter is only created in initData.
        initData();
        initView();
        initEvent();
        getUserCardList();
    }

    private void initData() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        cardModelList = new ArrayList<>();
        // The adapter receives the screen width in pixels, read from the default display's
        // metrics.
        cardListAdapter = new CardListAdapter(this, cardModelList, metric.widthPixels);
        cardListAdapter.setCardOnclikListener(this);
    }

    private void initView() {
        TextView txv_pre = (TextView) findViewById(R.id.txv_pre);
        // The toolbar's txv_pre view is reused as the add button; its clicks go to this activity
        // and are matched by view id in handleMessage.
        txv_pre.setText("添加");
        txv_pre.setOnClickListener(this);
        txv_pre.setVisibility(View.VISIBLE);
        txv_nodata = (TextView) findViewById(R.id.txv_nodata);
        lv_business = (ListView) findViewById(R.id.lv_business);
        pl_layout = (PullToRefreshLayout) findViewById(R.id.pl_layout);
        lv_business.setAdapter(cardListAdapter);
    }

    private void initEvent() {
        pl_layout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Pull-down restarts from the first page, so the response clears the list instead
                // of appending to it.
                pageNo = 1;
                getUserCardList();
            }

            @Override
            public void loadMore() {
                // Load-more asks for the next page, and its response is appended to cardModelList.
                pageNo++;
                getUserCardList();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from another screen, such as the card save screen opened from txv_pre, reloads
        // from page 1 so the list reflects any changes.
        pageNo = 1;
        getUserCardList();
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case CARD_LIST_NETWORK_DATA:
                // Both the refresh and the load-more indicators are stopped whatever the outcome,
                // since the response does not say which gesture triggered it.
                dismissProgressDialog();
                pl_layout.finishRefresh();
                pl_layout.finishLoadMore();
                // A MsgModel result means no list came back; on page 1 the empty view replaces the
                // list, and on later pages only a toast is shown and the existing rows stay.
                if (obj != null && obj instanceof MsgModel) {
                    if (pageNo != 1) {
                        NotifyMgr.showShortToast("没有更多数据");
                    } else {
                        pl_layout.setVisibility(View.GONE);
                        txv_nodata.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                ResponseModel<List<UserCardModel>> cardListResponseModel = (ResponseModel<List<UserCardModel>>) obj;
                // On the first page the old rows are dropped before anything is added; a null or
                // empty data list switches to the empty view and stops there.
                if (pageNo == 1) {
                    cardModelList.clear();
                    if (cardListResponseModel.getData() == null || cardListResponseModel.getData().size() == 0) {
                        txv_nodata.setVisibility(View.VISIBLE);
                        pl_layout.setVisibility(View.GONE);
                        break;
                    } else {
                        pl_layout.setVisibility(View.VISIBLE);
                        txv_nodata.setVisibility(View.GONE);
                    }
                }
                // Rows are appended: for page 1 the list was just cleared, so this replaces the
                // content, and later pages extend it, e.g. 10 cards on page 1 plus 5 on page 2
                // gives 15 rows.
                if (cardListResponseModel.getData() != null && cardListResponseModel.getData().size() > 0) {
                    cardModelList.addAll(cardListResponseModel.getData());
                    cardListAdapter.cardModelList = cardModelList;
                    cardListAdapter.notifyDataSetChanged();
                }
                break;
            case CARD_DELETE_NETWORK_DATA:
                // A MsgModel result is treated as a failed delete, and the list is not reloaded.
                if (obj instanceof MsgModel) {
                    NotifyMgr.showShortToast("删除失败");
                    return;
                }
                ResponseModel responseModel = (ResponseModel) obj;
                // The confirmation toast is shown only for the response code "100", but the list
                // is reloaded from page 1 for every result that is not a MsgModel.
                if ("100".equals(responseModel.getCode())) {
                    Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                }
                pageNo = 1;
                getUserCardList();
                break;
            // The switch also receives view ids: navigation back closes the screen, and the add
            // label opens the card save screen.
            case R.id.navigationBack:
                finish();
                break;
            case R.id.txv_pre:
                startActivity(new Intent(this, UserCardSaveActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 获取银行卡信息
     */
    public void getUserCardList() {
        // Request parameters are the current account's uNumber as userId, the current pageNo as a
        // string, and the fixed type "2".
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        map.put("pageNo", String.valueOf(pageNo));
        map.put("type", "2");
        // The TypeToken tells sendHttpGet to parse the body as a ResponseModel holding a list of
        // UserCardModel; the result arrives in handleMessage under CARD_LIST_NETWORK_DATA.
        sendHttpGet("http://www.service-host.example/GkpService/server/mch/bank/list", map, new TypeToken<ResponseModel<List<UserCardModel>>>() {
        }.getType(), CARD_LIST_NETWORK_DATA);
    }

    /**
     * 删除银行卡
     *
     * @param id
     */
    public void deleteUserCardById(String id) {
        // Deletes the card by its id for the current account; the outcome arrives under
        // CARD_DELETE_NETWORK_DATA, where any parsed response triggers a reload.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        map.put("type", "2");
        map.put("id", id);
        sendHttpGet("http://www.service-host.example/GkpService/server/mch/bank/del", map, new TypeToken<ResponseModel>() {
        }.getType(), CARD_DELETE_NETWORK_DATA);
    }

    @Override
    public void onDelete(UserCardModel userCardModel) {
        // Called by CardListAdapter when a row's delete action is used; no confirmation step
        // happens here.
        deleteUserCardById(userCardModel.getId());
    }

    @Override
    public void onLayout(UserCardModel userCardModel) {
        // The tapped card is passed to the withdrawal screen, and this list is finished, so going
        // back from that screen does not return here.
        Intent intent = new Intent(this, UserWithdrawalsBankActivity.class);
        intent.putExtra("cardModel", userCardModel);
        startActivity(intent);
        finish();
    }
}
