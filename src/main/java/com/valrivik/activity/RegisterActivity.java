/*
 * Registers an account from a phone number, a verification code and a password. A click on the
 * get-code view checks the number and sends GetCodeRequest. A click on the register button checks
 * that all three fields are filled and sends RegistRequest. Both results come back as JSONObjects
 * through EventBus subscribers. A successful code request starts a countdown, and a successful
 * registration closes the page.
 */
package com.valrivik.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.request.GetCodeRequest;
import com.valrivik.request.RegistRequest;
import com.valrivik.utils.CountDownUtil;
import com.valrivik.utils.JsonStringUtil;
import com.valrivik.utils.NetStatusUtil;
import com.valrivik.utils.ToastUtil;
import com.valrivik.view.TopTitleView;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

public class RegisterActivity extends TopViewBaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private TopTitleView mTopTitleView;
	private TextView mGetCheckCode;
	private Button mRegistButton;
	private EditText mRegistNumber, mValidCode, mPassword;
	/**
	 * Accepts 11 characters: "1", one character from the bracketed class, then nine digits. For
	 * example, 13812345678 matches while 1381234567 (10 digits) does not.
	 */
	private static String regex = "^1[3|5|7|8][0-9]{9}$";
	/**
	 * Created on the first successful code request and reused for later ones.
	 */
	private CountDownUtil countDownUtil;// 获取验证码倒计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		onClickListener();
	}

	private void initView() {
		setContentView(R.layout.activity_register);
		mTopTitleView = (TopTitleView) findViewById(R.id.register_top_layout);
		mTopTitleView.initTopView(TopTitleView.PAGE_REGIST);
		mGetCheckCode = (TextView) findViewById(R.id.regist_get_checkcode);
		mRegistButton = (Button) findViewById(R.id.regist_button);
		mRegistNumber = (EditText) findViewById(R.id.regist_phone_number);
		mValidCode = (EditText) findViewById(R.id.check_code);
		mPassword = (EditText) findViewById(R.id.input_password);
	}

	private void onClickListener() {
		mGetCheckCode.setOnClickListener(this);
		mRegistButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three fields are read on every click, whichever view was tapped. The password is not
		// trimmed, so spaces count as input.
		String registNumber = mRegistNumber.getText().toString().trim();
		String validCode = mValidCode.getText().toString().trim();
		String password = mPassword.getText().toString();
		switch (v.getId()) {
		case R.id.regist_get_checkcode:
			// The checks run in order (empty number, then network state, then format), and only
			// the first failing one shows a toast.
			if (TextUtils.isEmpty(registNumber)) {// 手机号输入为空
				ToastUtil.showMessage(this,
						getString(R.string.input_phone_number));
			} else if (!NetStatusUtil.isNetworkOpen(this)) {// 判断网络状态
				ToastUtil.showMessage(this, getString(R.string.network_error));
			} else if (registNumber.matches(regex)) {// 手机号输入要符合指定的电话号码格式
				new GetCodeRequest(registNumber, true).execute();
			} else {
				ToastUtil.showMessage(this, getString(R.string.number_error));
			}
			break;

		case R.id.regist_button:
			if (judgeNumberPaswd(registNumber, validCode, password)) {
				// The get-code view is made unclickable while the registration request is sent.
				mGetCheckCode.setClickable(false);
				new RegistRequest(registNumber, validCode, password).execute();
			}
			break;

		}
	}

	private boolean judgeNumberPaswd(String registNumber, String validCode,
			String password) {
		// Returns true only when number, code and password are all non-empty. Otherwise it returns
		// false after toasting about the first empty field.
		boolean flag = false;
		if (TextUtils.isEmpty(registNumber)) {// 提示手机号码为空
			ToastUtil.showMessage(this, getString(R.string.input_phone_number));
		} else if (TextUtils.isEmpty(validCode)) {// 提示验证码为空
			ToastUtil.showMessage(this, getString(R.string.valid_code_null));
		} else if (TextUtils.isEmpty(password)) {// 提示密码为空
			ToastUtil.showMessage(this, getString(R.string.password_null));
		} else {
			flag = true;
		}
		return flag;
	}

	@Subscriber(tag = "get_valid_code_tag")
	public void onEventGetValidCode(JSONObject result) {
		try {
			// Status "0004" only shows the server message. A success also starts the countdown.
			// Any other status, or a JSON error, leaves the get-code view clickable for a retry.
			if (result.get("status").equals("0004")) {
				ToastUtil.showMessage(this, result.get("msg").toString());
			} else if (JsonStringUtil.requestSucess(result)) {
				ToastUtil.showMessage(this, result.get("msg").toString());
				if (countDownUtil == null) {
					// 90000 ms with a 1000 ms interval gives a 90-second countdown ticking once
					// per second.
					countDownUtil = new CountDownUtil(90000, 1000);
				}
				countDownUtil.start();
			} else {
				mGetCheckCode.setClickable(true);
			}
		} catch (JSONException e) {
			mGetCheckCode.setClickable(true);
			e.printStackTrace();
		}
	}

	@Subscriber(tag = "regist_tag")
	public void onEventRegistResult(JSONObject result) {
		try {
			// A status of "0004" only shows the message, and a success shows it and closes the
			// page. Any other status is ignored with no feedback.
			if (result.get("status").equals("0004")) {
				ToastUtil.showMessage(this, result.get("msg").toString());
			} else if (JsonStringUtil.requestSucess(result)) {
				ToastUtil.showMessage(this, result.get("msg").toString());
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// When checked, the password is shown as plain text. When unchecked, it is masked again as
		// a text password.
		if (isChecked) {
			mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
}
