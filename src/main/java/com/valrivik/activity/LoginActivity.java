/*
 * Logs the user in by phone number and SMS code, or through WeChat authorization plus phone
 * binding. Phone path: onClick validates the input, then loginToHome posts a LoginRequest. On
 * success it stores the login data and saves the number, queues a JPush alias, fetches the bound
 * devices, broadcasts a refresh and finishes. WeChat path: the union id, nickname and avatar come
 * from ShareSDK, then checkWechatPhone with what 1 asks the server whether that id is bound. A
 * bound id logs in with type 3; an unbound one switches the screen into bind mode, where the login
 * button runs checkWechatPhone with what 2 and then binds and logs in. PAGE_WECHAT is the shared
 * flag that moves the button and the request type between the two paths.
 */
package com.valrivik.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.valrivik.R;
import com.valrivik.activity.base.TitleBaseActivity;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.listener.ShareActionListener;
import com.valrivik.request.BindWechatRequest;
import com.valrivik.request.GetBindSnsAndDefaultSnRequest;
import com.valrivik.request.GetValidCodeRequest;
import com.valrivik.request.LoginRequest;
import com.valrivik.request.WechatCheckRequest;
import com.valrivik.utils.CountDownUtil;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.GeneralTools;
import com.valrivik.utils.InputMethodUtil;
import com.valrivik.utils.IntentUtils;
import com.valrivik.utils.JsonStringUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.NetStatusUtil;
import com.valrivik.utils.PreferenceUtils;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.utils.push.JpushTool;
import com.valrivik.view.WaitDialog;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 登录界面
 */
public class LoginActivity extends TitleBaseActivity implements View.OnClickListener {

	private RelativeLayout otherLine;
	private String mWechatNickName;
	private String mWechatUnionId;
	private String mWechatheadUrl;
	private Button mLoginButton;
	private TextView mFindPaswd;
	private Button login_register;
	private EditText mUserAccount;
	private EditText mPassword;
	private String mUserName;
	private TextView mGetCodeButton;
	/**
	 * Accepts an 11-character string: "1", then one character from the bracket class, then nine
	 * digits.
	 */
	static private String regex = "^1[3|5|7|8][0-9]{9}$";
	private String mValidCode;
	private RelativeLayout wechatLayout;
	/**
	 * 2 for phone-code login; loginToHome sets it to 3 on the WeChat path, and nothing here sets
	 * it back to 2.
	 */
	private int VALID_TYPE = 2;
	private CountDownUtil mCountDown;
	private WaitDialog mWaitDialog;
	/**
	 * -1 until a WeChat client is found or a WeChat check succeeds; 0 makes the login button run
	 * the binding check and makes loginToHome use type 3.
	 */
	private int PAGE_WECHAT = -1;

	@Override
	protected int createView() {
		return R.layout.activity_login;
	}

	@Override
	protected void setupViews() {
		setHeaderTitle(R.string.login_text);
		mLoginButton = (Button) findViewById(R.id.login_button);
		otherLine = (RelativeLayout) findViewById(R.id.other_text);
		wechatLayout = (RelativeLayout) findViewById(R.id.wechat_login_layout);
		mFindPaswd = (TextView) findViewById(R.id.find_password);
		login_register = (Button) findViewById(R.id.login_register);
		mUserAccount = (EditText) findViewById(R.id.login_user_name);
		mPassword = (EditText) findViewById(R.id.input_password);
		mGetCodeButton = (TextView) findViewById(R.id.regist_get_checkcode);
		autoFill();
		onClickListener();
	}

	/**
	 * 自动将上次登录的成功的号码 自动填充 并将光标定位到 最后
	 */
	private void autoFill() {
		// 从sharePreference里获取上次登录成功的号码
		mUserName = PreferenceUtils.getString(mContext, "login_number", null);
		mUserAccount.setText(mUserName);
		// Puts the cursor after the filled number; with no saved number the field is empty and the
		// selection is 0.
		mUserAccount.setSelection(mUserAccount.getText().length());
	}

	private void onClickListener() {
		mFindPaswd.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		login_register.setOnClickListener(this);
		mGetCodeButton.setOnClickListener(this);
		findViewById(R.id.wechat_login_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_view://返回主页
			finish();
			break;
		case R.id.login_button:
			// Checks run in order (empty phone, empty code, number pattern, network), and the
			// first failure shows a toast and stops.
			mValidCode = mPassword.getText().toString().trim();
			mUserName = mUserAccount.getText().toString().trim();
			if (TextUtils.isEmpty(mUserName)) {
				ToastUtil.showMessage(this, getString(R.string.input_phone_number));
			} else if (TextUtils.isEmpty(mValidCode)) {
				ToastUtil.showMessage(this, getString(R.string.valid_code_null));
			} else if (!mUserName.matches(regex)) {
				ToastUtil.showMessage(this, getString(R.string.number_error));
			} else if (!NetStatusUtil.isNetworkOpen(this)) {
				ToastUtil.showMessage(this, getString(R.string.network_error));
			} else if (PAGE_WECHAT == 0) {
				checkWechatPhone(mWechatUnionId, 2);
			} else {
				loginToHome();
			}
			break;
		case R.id.regist_get_checkcode:
			getValidCode();
			break;
		case R.id.login_register:
			IntentUtils.startActivity(this, RegisterActivity.class);
			break;
		case R.id.wechat_login_layout:
			weChatLogin();
			break;
		}
	}

	private void weChatLogin() {
		ShareSDK.initSDK(this);
		Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
		wechat.setPlatformActionListener(new ShareActionListener(this));
		if (!wechat.isClientValid()) {
			ToastUtil.showMessage(this, getString(R.string.no_wechat));
		} else {
			// Set only once WeChat is there, so the button keeps the phone login otherwise.
			PAGE_WECHAT = 0;
			// Drops any stored account for the platform before the authorization check below.
			wechat.removeAccount(true);
			if (wechat.isAuthValid()) {
				LogOrange.d("username..." + wechat.getDb().getUserName());
				LogOrange.d("headurl..." + wechat.getDb().getUserIcon());
				LogOrange.d("unionId" + ShareSDK.getPlatform(Wechat.NAME).getDb().get("unionid"));
				LogOrange.d("已经授权直接登录...");
				// The union id read from the platform's stored data identifies the WeChat user to
				// the server in every later request.
				mWechatUnionId = ShareSDK.getPlatform(Wechat.NAME).getDb().get("unionid");
				LogOrange.d("mWechatUnionId....." + mWechatUnionId);
				mWechatNickName = wechat.getDb().getUserName();
				mWechatheadUrl = wechat.getDb().getUserIcon();
				checkWechatAndPhone();
			} else {
				// Starts the authorization flow; onEventBus treats a message with a non-empty msg2
				// as the returned nickname, avatar and union id.
				wechat.showUser(null);
			}
		}
	}

	private void getValidCode() {
		mUserName = mUserAccount.getText().toString().trim();
		if (TextUtils.isEmpty(mUserName)) {
			ToastUtil.showMessage(this, getString(R.string.input_phone_number));
		} else if (!mUserName.matches(regex)) {
			ToastUtil.showMessage(this, getString(R.string.number_error));
		} else if (NetStatusUtil.isNetworkOpen(this)) {
			// Disables and greys the button while the request is in flight; requestValidCode
			// re-enables it on failure.
			GeneralTools.refreshUI(mGetCodeButton, getString(R.string.getting_code), false, R.color.gray_text);
			requestValidCode();
		} else {
			ToastUtil.showMessage(this, getString(R.string.network_error));
		}
	}

	private void loginToHome() {
		InputMethodUtil.dismissKeyboard(this, mPassword);
		if (PAGE_WECHAT == 0) {
			// Type 3 sends only the union id instead of the phone number and code.
			VALID_TYPE = 3;
			LogOrange.d("走微信登录");
		}
		OkHttpUtils.post(myHttpCycleContext,
				DialogHelp.getWaitDialog(mContext, mContext.getString(R.string.loging), false),
				new OkHttpUtils.ResultCallback<String>() {

					@Override
					public void onSuccess(String response) {
						// mWaitDialog is the dialog from checkWechatAndPhone, separate from the
						// one passed to post, and is dismissed if it exists.
						if (mWaitDialog != null) {
							mWaitDialog.dismiss();
						}
						// The application login data must be stored first, because getCarData
						// reads the customer id from it.
						OrangeApplication.saveLoginData(response);
						saveLoginData(mUserName);
						LogOrange.d(response);
						getCarData();
					}

					@Override
					public void onFailure(Exception e) {
						if (mWaitDialog != null) {
							mWaitDialog.dismiss();
						}
						ToastUtil.showShortToast(mContext, e.getMessage());
					}
				}, VALID_TYPE == 3 ? new LoginRequest(VALID_TYPE, mWechatUnionId)
						: new LoginRequest(mUserName, VALID_TYPE, mValidCode));
	}

	/**
	 * 保存每次登陆成功的号码
	 */
	private void saveLoginData(String userName) {
		SharedPreferences.Editor preferences = PreferenceUtils.getPreferences(mContext).edit();
		preferences.putString("login_number", userName);
		preferences.commit();
		// The alias is the phone number and is set later through the handler, not on this call.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, userName));
	}

	/**
	 * 获取车辆信息
	 */
	private void getCarData() {
		OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				OrangeApplication.refreshCarData(response);
				// The refresh is broadcast under the same "update_data" tag this activity listens
				// on; the screen closes only after the device fetch succeeds and stays open on
				// failure.
				EventBus.getDefault().post(new EventBusMsg("refresh_all"), "update_data");
				finish();
			}

			@Override
			public void onFailure(Exception e) {
				LogOrange.d("OkHttpUtils", "登录失败......" + e.getMessage());
				ToastUtil.showMessage(LoginActivity.this, "登录失败");
			}
		}, new GetBindSnsAndDefaultSnRequest("" + OrangeApplication.loginData.data.customerId));
	}

	/**
	 * Receives code-countdown messages, WeChat user details and the "refresh_all" message from
	 * getCarData; that last one matches neither code message and acts only if its msg2 is
	 * non-empty.
	 */
	@Subscriber(tag = "update_data")
	private void onEventBus(EventBusMsg mEventBusMsg) {
		if (mEventBusMsg.getMsg().equals("request_code")) {
			// getWhat is divided by 1000 to turn milliseconds into seconds, e.g. 45000 shows "45"
			// followed by the suffix string.
			GeneralTools.refreshUI(mGetCodeButton, mEventBusMsg.getWhat() / 1000L + getString(R.string.after_second),
					false, R.drawable.background_gray_code);
		} else if (mEventBusMsg.getMsg().equals("receive_code")) {
			GeneralTools.refreshUI(mGetCodeButton, getResources().getString(R.string.get_check_code), true,
					R.drawable.background_yello_code);
		} else if (!TextUtils.isEmpty(mEventBusMsg.getMsg2())) {
			mWechatNickName = mEventBusMsg.getMsg();
			mWechatheadUrl = mEventBusMsg.getMsg2();
			mWechatUnionId = mEventBusMsg.getMsg3();
			LogOrange.d("nickName..." + mWechatNickName);
			checkWechatAndPhone();
		}
	}

	/**
	 * 微信登录，检查微信是否绑定过
	 */
	private void checkWechatAndPhone() {
		// The dialog is created once and reused on later WeChat checks.
		if (mWaitDialog == null) {
			mWaitDialog = DialogHelp.getWaitDialog(mContext);
		}
		mWaitDialog.show();
		checkWechatPhone(mWechatUnionId, 1);
	}

	private void requestValidCode() {
		OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				ToastUtil.showMessage(LoginActivity.this, JsonStringUtil.getMessage(response));
				mPassword.requestFocus();
				if (mCountDown == null) {
					// A 90-second countdown with 1-second ticks, created once and restarted on
					// later requests.
					mCountDown = new CountDownUtil(90000L, 1000L);
				}
				mCountDown.start();
			}

			@Override
			public void onFailure(Exception e) {
				GeneralTools.refreshUI(mGetCodeButton, getString(R.string.get_check_code), true,
						R.drawable.background_yello_code);
			}
		}, new GetValidCodeRequest(mUserName, "0"));
	}

	private void checkWechatPhone(String wechatId, final int what) {
		LogOrange.d("what....." + what);
		OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				// Any successful check puts the screen on the WeChat path.
				PAGE_WECHAT = 0;
				// what 1 asks whether the union id is bound to a phone; any other value asks
				// whether this phone already has a WeChat account.
				if (what == 1) {//是否注册微信
					try {
						JSONObject obj = (new JSONObject(response)).getJSONObject("data");
						boolean hasBind = obj.getBoolean("hasBind");
						LogOrange.d("hasBind....." + hasBind);
						// The same views are reused for binding: the title and button text change
						// and the WeChat entry is hidden, so the next button tap takes the
						// bind-mode branch in onClick.
						if (!hasBind) {//没有绑定 跳转输入验证码界面
							setHeaderTitle(R.string.bind_phone);
							mLoginButton.setText(R.string.submit_button);
							otherLine.setVisibility(View.INVISIBLE);
							wechatLayout.setVisibility(View.INVISIBLE);
							mWaitDialog.dismiss();
						} else {//绑定过直接登录
							loginToHome();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {//是否重新绑定
					try {
						JSONObject obj = (new JSONObject(response)).getJSONObject("data");
						boolean hasExist = obj.getBoolean("hasExist");
						// An existing binding asks for confirmation before replacing it; otherwise
						// binding goes ahead directly.
						if (hasExist) {
							remindChange();
						} else {
							bindWechatPhone();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Exception e) {
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
				}
			}
		}, what == 1 ? new WechatCheckRequest(wechatId) : new WechatCheckRequest(wechatId, mUserName));
	}

	/**
	 * 绑定过其他微信，是否替换
	 */
	private void remindChange() {
		DialogHelp.getConfirmDialog(mContext, "您已经绑定过其他微信号，是否替换", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				bindWechatPhone();
			}
		}).show();
	}

	/**
	 * 微信登陆后绑定号码
	 */
	private void bindWechatPhone() {
		// The code is read again because the user enters it after the screen switches to bind
		// mode.
		mValidCode = mPassword.getText().toString().trim();
		if (TextUtils.isEmpty(mValidCode)) {
			ToastUtil.showMessage(this, getString(R.string.valid_code_null));
		} else {
			OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
				@Override
				public void onSuccess(String response) {
					// After binding, logs in with type 3 using the union id.
					loginToHome();
				}

				@Override
				public void onFailure(Exception e) {
				}
			}, new BindWechatRequest(mWechatUnionId, mWechatheadUrl, mWechatNickName, mUserName, mValidCode));
		}
	}

	// 极光推送设置别名Alias
	private static final int MSG_SET_ALIAS = 1001;

	/**
	 * Code 0 is success; 6002 is a timeout, retried after 60 s when connected; any other code is
	 * only logged.
	 */
	private TagAliasCallback mTagAliasCallBack = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				String logs = "Set tag and alias success";
				LogOrange.d("jpush", logs);
				LogOrange.d("jpush", "i::" + code);
				LogOrange.d("jpush", "s::" + alias);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				LogOrange.d("jpush", logs);
				if (JpushTool.isConnected(getApplicationContext())) {
					// Re-posts the same alias with a 60000 ms delay.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				} else {
					LogOrange.d("jpush", logs);
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				LogOrange.d("jpush", logs);
			}
		}
	};
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * setAlias runs there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				LogOrange.d("jpush", "Set alias in handler.");
				// 调用 Handler 来异步设置别名
				JPushInterface.setAlias(getApplicationContext(), (String) msg.obj, mTagAliasCallBack);
				break;
			}
		}
	};
}
