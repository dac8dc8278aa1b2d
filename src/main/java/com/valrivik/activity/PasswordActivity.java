/*
 * Resets the account password with a verification code. The phone number comes from the caller's
 * "phone_number" extra. One button asks for a code, and the other sends that code with the new
 * password. Both requests are fired with execute(), and their answers are handled by the two
 * subscriber methods on "get_valid_code_tag" and "find_paswd_tag".
 */
package com.valrivik.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.request.FindPaswdRequest;
import com.valrivik.request.GetCodeRequest;
import com.valrivik.utils.JsonStringUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.NetStatusUtil;
import com.valrivik.utils.ToastUtil;
import com.valrivik.view.TopTitleView;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * 修改密码相关
 */

public class PasswordActivity extends TopViewBaseActivity implements View.OnClickListener {

    private EditText mValidCode;
    private EditText mPassword;
    private EditText mPassword_2;
    private String mPhoneNumber;

    private TextView mGetCodeButton;
    private Button mConfirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        onClickListener();
    }

    //初始化控件
    private void initView() {
        setContentView(R.layout.activity_find_password);

        mValidCode = (EditText) findViewById(R.id.find_check_code);
        mPassword = (EditText) findViewById(R.id.new_password);
        mPassword_2 = (EditText) findViewById(R.id.new_password_2);
        mGetCodeButton = (TextView) findViewById(R.id.password_get_checkcode);
        mConfirmButton = (Button) findViewById(R.id.find_paswd_confirm);

        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.find_pswd_top_layout);
        topTitleView.setCenterTitle(getString(R.string.update_paswd));
    }

    //按钮监听
    private void onClickListener() {
        mGetCodeButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The phone number is re-read from the intent on every tap, so both requests use whatever
        // the caller passed.
        mPhoneNumber = getIntent().getStringExtra("phone_number");
        switch (v.getId()) {
            case R.id.password_get_checkcode:
                if (NetStatusUtil.isNetworkOpen(this)) {
                    // The button stays unclickable until onEventGetValidCode fires, which blocks
                    // repeat requests while one is pending.
                    mGetCodeButton.setClickable(false);

                    new GetCodeRequest(mPhoneNumber, false).execute();
                } else {
                    ToastUtil.showMessage(this, getString(R.string.network_error));
                }
                break;
            case R.id.find_paswd_confirm:
                findPassword();
                break;
            default:
                break;
        }
    }

    //重置密码
    private void findPassword() {
        // Only the code is trimmed. The passwords are compared exactly as typed.
        final String validCode = mValidCode.getText().toString().trim();
        final String paswd = mPassword.getText().toString();
        String paswd_2 = mPassword_2.getText().toString();

        // Checks stop at the first failure, in this order: empty code, empty password, no network,
        // then the two passwords differing.
        if (TextUtils.isEmpty(validCode) || validCode.equals(" ")) {
            ToastUtil.showMessage(this, getString(R.string.valid_code_null));
        } else if (TextUtils.isEmpty(paswd) || paswd.equals(" ")) {
            ToastUtil.showMessage(this, getString(R.string.password_null));
        } else if (!NetStatusUtil.isNetworkOpen(this)) {
            ToastUtil.showMessage(this, getString(R.string.network_error));
        } else if (paswd.equals(paswd_2)) {
            // Both fields must match exactly, so "abc" and "abc " count as different.
            new FindPaswdRequest(validCode, mPhoneNumber, paswd).execute();
        } else {
            ToastUtil.showMessage(this, getString(R.string.input_not_same));
        }
    }

    /**
     * Any answer to the code request lets a new code be asked for.
     */
    @Subscriber(tag = "get_valid_code_tag")
    public void onEventGetValidCode(JSONObject response) {
        mGetCodeButton.setClickable(true);
    }

    @Subscriber(tag = "find_paswd_tag")
    public void onEventResetPswd(JSONObject response) {
        try {
            // Success shows the server's msg and closes the screen. Status "0004" shows a local
            // failure message, and any other status shows nothing.
            if (JsonStringUtil.requestSucess(response)) {
                ToastUtil.showMessage(this, response.get("msg").toString());
                finish();
            } else if (response.get("status").equals("0004")) {
                LogOrange.d("数据 " + response.toString());
                ToastUtil.showMessage(this, getString(R.string.update_paswd_failed));
            }
        } catch (JSONException e) {
            // A missing msg or status key throws JSONException, which is only printed, so no toast
            // appears.
            e.printStackTrace();
        }
    }

}
