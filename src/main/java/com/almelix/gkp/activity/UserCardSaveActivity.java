/*
 * Collects a cardholder name, a bank picked from a fixed dialog list and a card number, validates
 * them, and posts them to save a new bank card for the current account. Taps on the bank and save
 * views are registered with this activity and reach handleMessage by view id, which either opens
 * the bank dialog or runs saveUserCard. The chosen BankModel is stored as the tag of txv_bank, so
 * the dialog and saveUserCard share their state through that view. The save response also returns
 * through handleMessage, and any parsed response closes the screen.
 */
package com.almelix.gkp.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.adapter.BankListAdapter;
import com.almelix.gkp.model.BankModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.ResponseModel;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 保存银行卡信息
 */
public class UserCardSaveActivity extends BaseActivity {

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
        return R.string.activity_user_card_save;
    }

    /**
     * txv_bank holds state as well as display: its text shows the chosen bank's name, and its tag
     * holds the BankModel that saveUserCard reads.
     */
    private TextView txv_bank, txv_save;
    private EditText edt_name, edt_num;
    /**
     * Kept as a field so the item click listener, which is created before the dialog exists, can
     * dismiss it.
     */
    private AlertDialog bankDialog;
    /**
     * Request code that routes the save response to its matching case in handleMessage.
     */
    private static final int user_card_network_save = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_card_save);
        initView();
        initToolbar();
    }

    private void initView() {
        txv_bank = (TextView) findViewById(R.id.txv_bank);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_num = (EditText) findViewById(R.id.edt_num);
        txv_save = (TextView) findViewById(R.id.txv_save);
        txv_save.setOnClickListener(this);
        txv_bank.setOnClickListener(this);
    }

    /**
     * 银行列表
     */
    private void showBankChoseDialog() {
        // The bank list is rebuilt on every call; each entry pairs a display name with the code
        // that is later sent as bankCode.
        final List<BankModel> bankModelList = new ArrayList<>();
        bankModelList.add(new BankModel("中国农业银行", "ABC"));
        bankModelList.add(new BankModel("中国银行", "BOC"));
        bankModelList.add(new BankModel("中国农业银行", "ABC"));
        bankModelList.add(new BankModel("中国建设银行", "CCB"));
        bankModelList.add(new BankModel("中国光大银行", "CEB"));
        bankModelList.add(new BankModel("兴业银行", "CIB"));
        bankModelList.add(new BankModel("招商银行", "CMB"));
        bankModelList.add(new BankModel("民生银行", "CMBC"));
        bankModelList.add(new BankModel("中信银行", "CITIC"));
        bankModelList.add(new BankModel("重庆农村商业银行", "CQRCB"));
        bankModelList.add(new BankModel("中国工商银行", "ICBC"));
        bankModelList.add(new BankModel("中国邮政存蓄银行", "PSBC"));
        bankModelList.add(new BankModel("浦发银行", "SPDB"));
        bankModelList.add(new BankModel("中国银联", "UNION"));
        bankModelList.add(new BankModel("重庆银行", "CQCB"));
        bankModelList.add(new BankModel("广东发展银行", "CGB"));
        bankModelList.add(new BankModel("深圳发展银行", "SDB"));
        bankModelList.add(new BankModel("华夏银行", "HXB"));
        bankModelList.add(new BankModel("重庆三峡银行", "CQTGB"));
        bankModelList.add(new BankModel("平安银行", "PINGANBK"));
        bankModelList.add(new BankModel("上海银行", "BKSH"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_bank, null);
        ListView lv_bank = (ListView) dialogView.findViewById(R.id.lv_bank);
        BankListAdapter bankListAdapter = new BankListAdapter(this, bankModelList);
        lv_bank.setAdapter(bankListAdapter);
        // The position indexes into bankModelList, the same list the adapter shows, so the
        // displayed name and the tagged model both match the tapped row.
        lv_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                txv_bank.setText(bankModelList.get(position).getName());
                txv_bank.setTag(bankModelList.get(position));
                bankDialog.dismiss();
            }
        });
        builder.setView(dialogView);
        // The dialog is stored in bankDialog before it is shown, so the field is set by the time
        // any row can be tapped and the listener reads it.
        bankDialog = builder.create();
        bankDialog.show();
    }

    /**
     * 保存银行信息
     */
    public void saveUserCard() {
        // Checks run in the order name, bank, card number; the first failure shows its toast and
        // returns, so nothing is sent until all of them pass.
        if (TextUtils.isEmpty(edt_name.getText())) {
            Toast.makeText(this, "请输入持卡人姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = edt_name.getText().toString();
        // A null tag means no bank has been picked from the dialog yet.
        if (txv_bank.getTag() == null) {
            Toast.makeText(this, "请输入开卡银行名称", Toast.LENGTH_SHORT).show();
            return;
        }

        BankModel bankModel = (BankModel) txv_bank.getTag();
        if (TextUtils.isEmpty(edt_num.getText())) {
            Toast.makeText(this, "请输入卡号", Toast.LENGTH_SHORT).show();
            return;
        }

        String bankNo = edt_num.getText().toString();
        // Only a minimum length is enforced: 15 characters are rejected, and 16 or more pass this
        // check.
        if (bankNo.length() < 16) {
            Toast.makeText(this, "请输入正确的卡号", Toast.LENGTH_SHORT).show();
            return;
        }

        // The account's uNumber is sent as businessId, the bank's display name as bankType and its
        // code as bankCode, together with the fixed type "2".
        HashMap<String, String> map = new HashMap<>();
        map.put("businessId", ApplicationConfig.getOtherAccountModel().getuNumber());
        map.put("bankNo", bankNo);
        map.put("bankType", bankModel.getName());
        map.put("bankCode", bankModel.getCode());
        map.put("name", name);
        map.put("type", "2");

        // This request is a POST; the parsed ResponseModel comes back to handleMessage under
        // user_card_network_save.
        sendHttpPost("https://www.service-host.example/GkpService/server/mch/bank/save", map, new TypeToken<ResponseModel>() {
        }.getType(), user_card_network_save);

    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case user_card_network_save:
                // A MsgModel result shows its value as a toast and leaves the screen open, so the
                // user can try again.
                if (obj instanceof MsgModel) {
                    Toast.makeText(this, ((MsgModel) obj).getValue(), Toast.LENGTH_SHORT).show();
                    break;
                }
                ResponseModel responseModel = (ResponseModel) obj;
                // The confirmation toast requires the code "100", but the screen finishes for any
                // parsed response; the card list reloads in its own onResume.
                if ("100".equals(responseModel.getCode())) {
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
            case R.id.navigationBack:
                finish();
                break;
            case R.id.txv_save:
                saveUserCard();
                break;
            case R.id.txv_bank:
                showBankChoseDialog();
                break;
            default:
                break;
        }
    }
}
