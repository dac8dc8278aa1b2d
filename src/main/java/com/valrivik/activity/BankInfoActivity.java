/*
 * Collects a customer's ID card number and bank details, fills the form from the server when the
 * screen opens, and sends the edited details back. onCreate binds the views, then builds two maps
 * between three-digit bank codes and bank names from the banks string array. The first post loads
 * the saved details and shows the bank name found by its code. Picking a bank in the dialog only
 * changes the shown text, and on submit the code is looked up again from that text. A successful
 * submit marks bank info as set in the shared login data, passes it to updateLoginData and closes
 * the screen.
 */
package com.valrivik.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.BankInfoData;
import com.valrivik.request.GetBankInfoRequest;
import com.valrivik.request.UpdateCustomerRequest;
import com.valrivik.utils.CheckBankNumberUtil;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.IDCardUtil;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.TopTitleView;

import java.text.ParseException;
import java.util.HashMap;

public class BankInfoActivity extends TopViewBaseActivity implements View.OnClickListener,View.OnLongClickListener {
    private ImageView mCodeView;
    private EditText et_idcard;
    private EditText et_bankaccount;
    private EditText et_banksubbranch;
    private EditText et_banknumber;

    private TextView tv_which_bank;
    private TextView submit_bank_info;
    private BankInfoData bankInfoData = new BankInfoData();
    private String[] bankArrays;
    /**
     * Maps a three-digit code such as "003" to a bank name, for showing a loaded code as a name.
     */
    private HashMap<String, String> banksMap = new HashMap<>();
    /**
     * Maps a bank name back to its code, for turning the chosen name into the code that is
     * submitted; if two names repeat, the later code wins.
     */
    private HashMap<String, String> bankCodeMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_info);

        // initView runs first because the load callback started in initData writes into the
        // EditTexts that initView binds.
        initView();
        initData();
    }

    public void initView() {
        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.bank_info_top);
        topTitleView.setCenterTitle(getString(R.string.report_info));
        submit_bank_info = (TextView) findViewById(R.id.submit_bank_info);
        et_idcard = (EditText) findViewById(R.id.et_idcard);
        et_bankaccount = (EditText) findViewById(R.id.et_bankaccount);
        et_banksubbranch = (EditText) findViewById(R.id.et_banksubbranch);
        et_banknumber = (EditText) findViewById(R.id.et_banknumber);
        tv_which_bank = (TextView) findViewById(R.id.tv_which_bank);

        submit_bank_info.setOnClickListener(this);
        tv_which_bank.setOnClickListener(this);

        mCodeView = (ImageView) findViewById(R.id.zxing_code);
        mCodeView.setOnLongClickListener(this);
    }

    public void initData() {
        bankArrays = mContext.getResources().getStringArray(R.array.banks);
        // bank codes are three digits: "001" .. "015"
        for (int i = 0; i < 15; i++) {
            if (i + 1 < 10) {
                banksMap.put("00" + (i + 1), bankArrays[i]);
                bankCodeMap.put(bankArrays[i], "00" + (i + 1));
            } else {
                banksMap.put("0" + (i + 1), bankArrays[i]);
                bankCodeMap.put(bankArrays[i], "0" + (i + 1));
            }
        }

        // Loads the logged-in customer's saved details under a wait dialog; the reply replaces
        // bankInfoData and fills every field.
        OkHttpUtils.post(myHttpCycleContext, DialogHelp.getWaitDialog(mContext), new OkHttpUtils.ResultCallback<BankInfoData>() {
            @Override
            public void onSuccess(BankInfoData response) {
                bankInfoData = response;
                et_idcard.setText(bankInfoData.getData().getIdCard());
                // Puts the cursor after the loaded ID number so typing continues at its end.
                et_idcard.setSelection(et_idcard.getText().length());
                et_bankaccount.setText(bankInfoData.getData().getBankAccount());
                et_banksubbranch.setText(bankInfoData.getData().getBankSubbranch());
                et_banknumber.setText(bankInfoData.getData().getBankNumber());
                // A code that is not one of the fifteen gives null from the map, which the
                // TextView shows as empty text.
                tv_which_bank.setText(banksMap.get(bankInfoData.getData().getBankCode()));
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, new GetBankInfoRequest("" + OrangeApplication.loginData.data.customerId));


    }

    @Override
    public void onClick(View v) {
        // Both listeners are this activity, so the clicked view is told apart by identity.
        if (v == tv_which_bank) {
            selBank();
        } else if (v == submit_bank_info) {
            submitBankInfo();
        }
    }

    private void selBank() {
        DialogHelp.getSelectDialog(mContext, getString(R.string.pls_sle_bank), bankArrays, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is an index into bankArrays, the same array the dialog lists, so it always
                // names a mapped bank.
                tv_which_bank.setText(bankArrays[which]);
            }
        }).show();
    }

    private void submitBankInfo() {
        String idCard = et_idcard.getText().toString();
        String bankAccount = et_bankaccount.getText().toString();
        String bank = tv_which_bank.getText().toString();
        // The reverse lookup needs the shown text to match an array entry exactly; text loaded
        // from an unknown code finds nothing.
        String bankCode = bankCodeMap.get(bank);
        String bankSubbranch = et_banksubbranch.getText().toString();
        String bankNumber = et_banknumber.getText().toString();
        // All five text fields must be non-empty; an empty one only shows the info_not_empty
        // toast.
        if (!TextUtils.isEmpty(idCard) && !TextUtils.isEmpty(bankAccount) && !TextUtils.isEmpty(bank) && !TextUtils.isEmpty(bankSubbranch) && !TextUtils.isEmpty(bankNumber)) {
            try {
                // IDCardValidate returns "ok" for a valid number and otherwise a message, which is
                // shown before returning without submitting.
                String err = IDCardUtil.IDCardValidate(idCard);
                if (!err.equals("ok")) {
                    ToastUtil.showShortToast(mContext, err);
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // luhmCheck returns the string "true" when the number passes; any other result is a
            // message for the user.
            String err = CheckBankNumberUtil.luhmCheck(bankNumber);
            if (!err.equals("true")) {
                ToastUtil.showShortToast(mContext, err);
            } else {
                OkHttpUtils.post(myHttpCycleContext, DialogHelp.getWaitDialog(mContext, getString(R.string.submit_tips), false), new OkHttpUtils.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        ToastUtil.showShortToast(mContext, getString(R.string.submit_ok_tips));
                        // The flag is set on the shared login data and then handed to
                        // updateLoginData before the screen closes.
                        OrangeApplication.loginData.data.isBankInfo = true;
                        OrangeApplication.updateLoginData(OrangeApplication.loginData);
                        finish();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        ToastUtil.showShortToast(mContext, getString(R.string.submit_err_tips));
                    }
                }, new UpdateCustomerRequest("" + OrangeApplication.loginData.data.customerId, 2, idCard, bankAccount, bankNumber, bankCode + "", bankSubbranch));
            }
        } else {

            ToastUtil.showShortToast(mContext, getString(R.string.info_not_empty));
        }


    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the code image opens the police_url string through ACTION_VIEW;
        // returning true consumes the press so no click follows it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(getString(R.string.police_url));
        intent.setData(content_url);
        startActivity(intent);
        return true;
    }
}
