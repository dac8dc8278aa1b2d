/*
 * Shows either the user agreement or the disclaimer in a WebView. The int extra "user_deal"
 * selects the bundled asset page and the header title.
 */
package com.valrivik.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.view.TopTitleView;

/**
 * 使用协议和免责条款
 */
public class ResponsibleActivity extends TopViewBaseActivity {

	/** 使用协议 */
	public static final int DEAL_USER = 1;
	/** 免责条款 */
	public static final int DEAL_UNRESPONSIBLE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_responsible);
		initView();
	}

	private void initView() {
		TopTitleView mTopView = (TopTitleView) findViewById(R.id.responsible_top);
		// A missing extra reads as -1, which matches neither constant, so no title is set and url
		// stays null.
		int whichDeal = this.getIntent().getIntExtra("user_deal", -1);
		String url = null;
		if (whichDeal == DEAL_USER) {
			url = "file:///android_asset/responsibility.html";
			mTopView.setCenterTitle(getString(R.string.user_deal));
		} else if (whichDeal == DEAL_UNRESPONSIBLE) {
			url = "file:///android_asset/unresponsibility.html";
			mTopView.setCenterTitle(getString(R.string.responsibility_deal));
		}
		WebView mWebView = (WebView) findViewById(R.id.responsible_webview);
		mWebView.loadUrl(url);
	}

}
