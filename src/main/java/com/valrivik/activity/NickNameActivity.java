/*
 * Lets the logged-in user change their nickname. The text box opens with the keyboard shown, and
 * tapping save runs local checks before posting an update request. On success the new name goes
 * back to the caller as a result and the screen closes; on failure only a toast is shown. The
 * typed name is kept in mNickName, which the text watcher and the save path both write and the
 * success callback reads.
 */
package com.valrivik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.application.OrangeApplication;
import com.valrivik.request.UpdateCustomerRequest;
import com.valrivik.utils.GeneralTools;
import com.valrivik.utils.InputMethodUtil;
import com.valrivik.utils.NetStatusUtil;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.TopTitleView;

/**
 * 昵称修改页面
 */

public class NickNameActivity extends TopViewBaseActivity {

    private EditText mEditText;
    /**
     * Latest text of the box. The success callback reads this field when the server answers, not a
     * copy taken at send time.
     */
    private String mNickName;
    private static final int UPDATE_NICKNAME = 2;
    private static final int NICKNAME_PAGE = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_nickname);
        mEditText = (EditText) findViewById(R.id.nick_name_edittext);
        //弹出键盘
        InputMethodUtil.showKeyboard(mEditText);
        // EditText监听事件
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Keeps mNickName in step with each keystroke, although sendNickName re-reads the
                // box before checking.
                mNickName = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        TopTitleView mTopView = (TopTitleView) findViewById(R.id.nickname_top_layout);
        mTopView.setCenterTitle(getString(R.string.nickname_edit));

        //保存昵称
        findViewById(R.id.save_nick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNickName();
            }
        });
    }

    private void sendNickName() {
        // Checks run in order and only the first failing one shows a toast: no network, then
        // emoji, then empty, then unchanged.
        mNickName = mEditText.getText().toString();
        if (!NetStatusUtil.isNetworkOpen(this)) {
            ToastUtil.showMessage(this, R.string.network_error);
        } else if (GeneralTools.containsEmoji(mNickName)) {
            ToastUtil.showMessage(this, getString(R.string.no_emoji));
        } else if (TextUtils.isEmpty(mNickName) ||
                mNickName.equals(getString(R.string.limit_6_words))) {
            // Text equal to the limit_6_words string is treated the same as an empty box.
            ToastUtil.showMessage(this, getString(R.string.nickname_null));
        } else if (mNickName.equals(OrangeApplication.loginData.data.lastname)) {
            // A name equal to the stored last name sends nothing and closes without setting a
            // result, so the caller sees no change.
            finish();
        } else {
            updateNickName();
        }
    }

    private void updateNickName() {
        // The id is read from the shared login data, which must already be filled in when this
        // screen is used.
        String customerId = OrangeApplication.loginData.data.customerId + "";
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Intent intent = new Intent();
                intent.putExtra("nick_name", mNickName);
                // The caller gets result code 5 (NICKNAME_PAGE) with the new name under the
                // "nick_name" extra.
                setResult(NICKNAME_PAGE, intent);
                finish();
                ToastUtil.showMessage(NickNameActivity.this, getString(R.string.upload_sucess));
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the screen stays open with the typed text, so the user can tap save
                // again.
                ToastUtil.showMessage(NickNameActivity.this, getString(R.string.operate_error));
            }
        }, new UpdateCustomerRequest(customerId, 0, mNickName, ""));
    }
}
