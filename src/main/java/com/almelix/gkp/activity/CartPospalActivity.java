/*
 * Shows a cart of goods that arrives as JSON in the launching intent, lets the user tick goods,
 * and sums the ticked ones into a total before passing them to an order screen. onCreate sets up
 * the title bar, then the data, then the views, because initView binds the adapter and reads the
 * list that initData creates. The adapter is built from the parsed list and is also given the
 * total TextView and the select-all box, so the rows and the box work on the same checked flags.
 * Leaving by the toolbar arrow or the back key returns the whole list, checked flags included, as
 * JSON under result code 110.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.leadpad.pospal.common.utils.JsonConvertor;
import cn.leadpad.pospal.openapi.sdk.model.PospalResponseGoodsModel;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.adapter.CartPosPalAdapter;
import com.almelix.gkp.logic.NotifyMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshListView;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CartPospalActivity extends BaseActivity {
    private static final String TAG = CartPospalActivity.class.getName();

    private PullToRefreshListView listView;
    private CartPosPalAdapter cartPosPalAdapter;

    private TextView totalPriceTv;
    /**
     * Sum of num times sellPrice over the checked goods. showTotalMoney rebuilds it from zero each
     * time, and it is shown rounded to two decimals.
     */
    private double totalMoney;
    /**
     * Filled only by initData from the goodsList extra. The select-all box, the total and the back
     * result all read it.
     */
    private List<PospalResponseGoodsModel> pospalResponseGoodsModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pospal_cart);
        // Order matters: initView binds the adapter and sums the list, and both come from
        // initData.
        initTittleBar();
        initData();
        initView();
    }

    /**
     * Runs only when the layout has a toolbar. It shows the TITLE view with the title resource or
     * hides it when the id is 0, and sends navigation clicks as navigationBack through
     * aidsendMessage, which handleMessage below treats as leaving the cart.
     */
    private void initTittleBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            title = (TextView) findViewById(R.id.TITLE);
            lineView = findViewById(R.id.lineView);
            if (getActivityTitleContent() != 0) {
                title.setVisibility(View.VISIBLE);
                title.setText(getActivityTitleContent());
            } else {
                if (title != null)
                    title.setVisibility(View.GONE);
            }
            // An empty title keeps the action bar from drawing its own text beside the TITLE view.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            if (gethomeAsUpIndicatorIcon() != 0) {
                toolbar.setNavigationIcon(gethomeAsUpIndicatorIcon());
            } else {
                // An icon id of 0 means the toolbar shows no navigation icon at all.
                toolbar.setNavigationIcon(null);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aidsendMessage(R.id.navigationBack, null);
                }
            });
        }
    }

    /**
     * Parses the goodsList extra as a JSON array of goods. The anonymous TypeToken subclass
     * carries the generic List type that Gson needs, which a plain class literal cannot express.
     * Both the list and the adapter are set only when the extra is non-empty.
     */
    private void initData() {
        String dataStr = getIntent().getStringExtra("goodsList");
        if (!TextUtils.isEmpty(dataStr)) {
            Gson gson = new Gson();
            Type goodsListType = new TypeToken<List<PospalResponseGoodsModel>>() {
            }.getType();
            pospalResponseGoodsModelList = gson.fromJson(dataStr, goodsListType);
            cartPosPalAdapter = new CartPosPalAdapter(CartPospalActivity.this, pospalResponseGoodsModelList);
        }
    }

    /** Sums the price of every checked good and shows it as the total. */
    private void showTotalMoney() {
        // Resets first, so repeated calls never add onto an earlier total.
        totalMoney = 0;
        for (PospalResponseGoodsModel pospalResponseGoodsModel : pospalResponseGoodsModelList) {
            if (pospalResponseGoodsModel.isChecked() && !TextUtils.isEmpty(pospalResponseGoodsModel.getSellPrice())) {
                // Each checked good adds num times its parsed price, and goods with an empty price
                // are skipped. Example: num 2 at 3.50 plus num 1 at 1.25 gives 8.25.
                totalMoney += pospalResponseGoodsModel.getNum() * Double.valueOf(pospalResponseGoodsModel.getSellPrice());
            }
        }
        // The pattern ##0.00 with US symbols always prints at least one integer digit and exactly
        // two decimals with a dot, such as 8.25 or 0.00. This lets the checkout button parse the
        // text back with Float.parseFloat.
        totalPriceTv.setText(new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(totalMoney));
    }

    /**
     * Binds the list and hands the adapter the total TextView and the select-all box. It then
     * shows a starting total built from the checked flags that came in with the JSON.
     */
    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.pullListView);
        listView.setAdapter(cartPosPalAdapter);

        totalPriceTv = (TextView) findViewById(R.id.totalPriceTv);
        cartPosPalAdapter.setTotalMoney(totalPriceTv);

        showTotalMoney();

        CheckBox allCheckBox = (CheckBox) findViewById(R.id.allCheckBox);
        cartPosPalAdapter.setCheckbox_all(allCheckBox);
        allCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the box's new state onto every good, so the same box both checks and
                // clears the whole cart.
                for (PospalResponseGoodsModel pospalResponseGoodsModel : pospalResponseGoodsModelList) {
                    pospalResponseGoodsModel.setChecked(((CheckBox) view).isChecked());
                }
                // Rows are bound without their listeners firing, so the total of every checked good is summed here.
                showTotalMoney();
                // Redraws the rows so each row checkbox shows its updated flag.
                cartPosPalAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.addShoppingCartButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no logged-in account, the button starts login and stops here, so nothing is
                // sent on.
                if (ApplicationConfig.getOtherAccountModel() == null) {
                    AppContants.mAppMgr.login(CartPospalActivity.this);
                    NotifyMgr.showShortToast("请选登录");
                    return;
                } else {
                    List<PospalResponseGoodsModel> orderList = new ArrayList<>();
                    // Collects the checked goods from the adapter's list, keeping their cart
                    // order.
                    for (PospalResponseGoodsModel pospalResponseGoodsModel : cartPosPalAdapter.pospalResponseGoodsModelList) {
                        if (pospalResponseGoodsModel.isChecked()) {
                            orderList.add(pospalResponseGoodsModel);
                        }
                    }
                    // Checkout needs at least one checked good; otherwise a toast asks the user to
                    // pick one.
                    if (orderList.size() == 0) {
                        Toast.makeText(CartPospalActivity.this, "请选择结算商品！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the checked goods go on, as JSON under goods_list. businessId is passed
                    // through unchanged from this activity's own intent.
                    String listJson = JsonConvertor.toJson(orderList);

                    Intent intent = new Intent(CartPospalActivity.this, OrderSuerActivity.class);
                    intent.putExtra("goods_list", listJson);
                    intent.putExtra("businessId", getIntent().getStringExtra("businessId"));
                    // The total is read back from the formatted TextView, so it carries the same
                    // two-decimal rounding the user sees.
                    intent.putExtra("total_price_data", Float.parseFloat(totalPriceTv.getText() + ""));
                    startActivityForResult(intent, 120);
                }
            }
        });

    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case R.id.navigationBack:
                // Reuses the launching intent as the result data and adds the full list, unchecked
                // goods too, as carList under code 110.
                setResult(110, getIntent().putExtra("carList", JsonConvertor.toJson(cartPosPalAdapter.pospalResponseGoodsModelList)));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the same result as the toolbar arrow before the inherited key handling runs.
            // Other keys pass straight through.
            setResult(110, getIntent().putExtra("carList", JsonConvertor.toJson(cartPosPalAdapter.pospalResponseGoodsModelList)));
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getActivityMenuRes() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return R.mipmap.back;
    }

    @Override
    public int getActivityTitleContent() {
        return R.string.activity_cart_string;
    }
}
