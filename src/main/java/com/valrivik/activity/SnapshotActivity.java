/*
 * Shows the device's report list as a paged, pull-to-refresh list and decides what tapping a
 * report does. Loading starts with an automatic refresh 150 ms after creation. Refresh resets to
 * page 1 and load-more asks for the next page; both go through getData, which fills the same rows
 * list the adapter renders. The first successful owner check stores its outcome in mAllowState,
 * and later taps reuse it to play the report video, open the bank info screen, or show a tip.
 */
package com.valrivik.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.ReportData;
import com.valrivik.domain.VideoData;
import com.valrivik.request.GetCasterInfoBySnRequest;
import com.valrivik.request.ReportInfoRequest;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.IntentUtils;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.NetStatusUtil;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.JsonUtils;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.LoadEmptyView;
import com.valrivik.view.MyPtrFrameLayout;
import com.valrivik.view.TopTitleView;

public class SnapshotActivity extends TopViewBaseActivity implements AdapterView.OnItemClickListener ,MyPtrFrameLayout.LoadMoreListener, MyPtrFrameLayout.RefreshListener{

	private static final String  TAG = "SnapshotActivity";
	private static int ALLOW_PLAY = 1;
	private static int SUBMIT_BANKINFO = 2;
	private static int NO_OWNER_BANKINFO = 3;
	private CommonAdapter<ReportData.ReportPhoto> mAdapter;
	private ReportData mReportData = new ReportData();
	private LoadEmptyView mEmptyView;
	private ListView mListView;
	private MyPtrFrameLayout ptrFrameLayout;
	private int mPageNo = 1;
	private int mPageSize = 10;
	private int mPageTotal;
	/**
	 * -1 means the owner check has not yet succeeded; any other value is one of the three states
	 * above and is never reset in this class.
	 */
	private int mAllowState = -1;
	private String mPicHost ;
	private String mVideoHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_snapshot);
		TopTitleView mTopView = (TopTitleView) findViewById(R.id.snap_top_layout);
		mTopView.setCenterTitle(getString(R.string.report_against));

		ptrFrameLayout = (MyPtrFrameLayout) findViewById(R.id.ptrFrameLayout);
		ptrFrameLayout.setLoadMoreLitener(this);
		ptrFrameLayout.setRefreshListener(this);

		mEmptyView = (LoadEmptyView) findViewById(R.id.empty_view);
		mListView = (ListView) findViewById(R.id.snapshot_listview);
		mListView.setOnItemClickListener(this);
		// The adapter is bound to mReportData.data.rows itself, so getData clears and refills that
		// list in place and then notifies, rather than swapping in a new list.
		mAdapter = new CommonAdapter<ReportData.ReportPhoto>(this, R.layout.item_report, mReportData.data.rows ) {
			@Override
			public void convert(ViewHolder helper, ReportData.ReportPhoto item, final int position) {

				helper.setText(R.id.report_date,item.timeAdded);
				if(TextUtils.isEmpty(item.location) || item.location.equals("")) {
					helper.setText(R.id.location_text,getString(R.string.no_position));
				}
				else {
					helper.setText(R.id.location_text,item.location);
				}
				helper.setText(R.id.report_status,getStatus(item.reportStatus));

				// With no review result text, the raw status code is shown after the label
				// instead.
				if(TextUtils.isEmpty(item.reportResult) || item.reportResult.equals("")) {
					helper.setText(R.id.check_result,getString(R.string.check_result)+item.reportStatus);
				}
				else {
					helper.setText(R.id.check_result,getString(R.string.check_result)+item.reportResult);
				}
				ImageView mImageView = (ImageView) helper.getView(R.id.report_video);
				// The picture is the row's video path on mPicHost with ".jpg" appended; mPicHost
				// stays null until a page has loaded.
				Glide.with(SnapshotActivity.this).load(mPicHost + mReportData.data.rows.get(position).videoUrl +
						".jpg").placeholder(R.drawable.home_photo_bg_big).crossFade().into(mImageView);

			}
		};
		mListView.setAdapter(mAdapter);
	}

	private void initData() {
		ptrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrFrameLayout.autoRefresh();
			}
		}, 150);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A failed owner check leaves the state at -1, so the next tap asks again.
		if (mAllowState == -1) {
			getCasterInfoBySn(position);
		}else {
			jump(position);
		}
	}

	private void jump(int position) {
		if(mAllowState == SUBMIT_BANKINFO) {
			IntentUtils.startActivity(mContext, BankInfoActivity.class);
		}
		else if(mAllowState == NO_OWNER_BANKINFO) {
			ToastUtil.showShortToast(mContext,getString(R.string.snapshot_tips));
		}
		else if(mAllowState == ALLOW_PLAY){
			toPlay(position);
		}
	}

	private void toPlay(int position) {
		// The player receives the report's violationId as its video id and the row's path on
		// mVideoHost as its URL.
		int videoId = mReportData.data.rows.get(position).violationId;
		String videoName = "违章举报视频";
		String videoUrl =  mVideoHost + mReportData.data.rows.get(position).videoUrl ;

		// Without an open network, only a message is shown and nothing starts.
		if (NetStatusUtil.isNetworkOpen(this)) {
			VideoData mVideoData = new VideoData(videoId, videoName, videoUrl,3);
			LogOrange.d(TAG,mVideoData.videoUrl);
			IntentUtils.startActivity(this, SmallPlayerActivity.class,
					"video_data_send", mVideoData);
		} else {
			ToastUtil.showMessage(this, getString(R.string.network_error));
		}
	}

	private void getCasterInfoBySn(final int position) {
		// The lookup is keyed by the default device's serial number, not by the tapped report, so
		// one result applies to every row.
		OkHttpUtils.post(myHttpCycleContext, DialogHelp.getWaitDialog(mContext, getString(R.string.to_load)),
				new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				int customerId =JsonUtils.getJsonObject(response,"data").optInt("customerId",-1);
				boolean isEditBankInfo = JsonUtils.getJsonObject(response,"data").optBoolean("isEditBankInfo",false);
				/* customerId为-1或者0表示没有车主，只提示；
				 * 有车主且isEditBankInfo为true则允许播放录像；
				 * 否则车主为当前客户时允许提交银行信息，不是则只提示。
				 */
				if(customerId != -1 && customerId != 0) {
					if(isEditBankInfo == false) {
						if(customerId == OrangeApplication.loginData.data.customerId) {
							mAllowState = SUBMIT_BANKINFO;
						}
						else {
							mAllowState = NO_OWNER_BANKINFO;
						}

					}
					else {
						mAllowState = ALLOW_PLAY;
					}
				}
				else {
					mAllowState = NO_OWNER_BANKINFO;
				}
				jump(position);
			}

			@Override
			public void onFailure(Exception e) {
				ToastUtil.showShortToast(mContext,"播放出错");
			}
		},new GetCasterInfoBySnRequest(OrangeApplication.loginData.data.defaultDevice.deviceSn));
	}

	/**
	 * Maps status codes to string resources; "02" and "1" share wait_police, and "" gives
	 * wait_first. Null or any unlisted code returns null, so the row then gets a null status text.
	 */
	private String getStatus(String status) {

		String statusText = null;
		if(status != null) {
			if(status.equals("0")) {
				statusText = getString(R.string.first_check);
			}
			else if(status.equals("01")) {
				statusText = getString(R.string.police_check_unpass);
			}
			else if(status.equals("02")) {
				statusText = getString(R.string.wait_police);
			}
			else if(status.equals("03")) {
				statusText = getString(R.string.check_pass);
			}
			else if(status.equals("04")) {
				statusText = getString(R.string.police_back);
			}
			else if(status.equals("1")) {
				statusText = getString(R.string.wait_police);
			}
			else if(status.equals("")) {
				statusText = getString(R.string.wait_first);
			}
		}
		return statusText;
	}
	

	/**
	 * Forces the next request to page 1; getData treats the reply to it as a refresh.
	 */
	public void refreshData() {
		mPageNo = 1;
		getData();
	}

	private void getData() {
		OkHttpUtils.post(myHttpCycleContext,
				new OkHttpUtils.ResultCallback<ReportData>() {

					@Override
					public void onSuccess(ReportData response) {
						mPicHost = response.data.host;
						mVideoHost = response.data.host;
						mPageTotal =response.data.page;
						// mPageNo becomes the page to request next, so it equals 2 exactly when
						// the reply was page 1, and that value picks the refresh or load-more
						// branch below. E.g. a refresh sends 1, a reply with pageNo 1 gives 2, and
						// the rows are cleared and replaced; load-more then sends 2, the reply
						// gives 3, and the rows are appended.
						mPageNo = response.data.pageNo + 1;
						// An empty page shows the empty view and leaves the rows already listed;
						// the refresh or load-more still ends.
						if(response.data.rows.size() == 0) {
							mEmptyView.setVisibility(View.VISIBLE);
							mEmptyView.changeEmptyView(LoadEmptyView.NO_DATA);
							if (mPageNo == 2) {
								ptrFrameLayout.setRefreshComplete();
							} else {
								ptrFrameLayout.setPtrLoadMoreComplete();
							}
						}
						else {
							if(mPageNo == 2){
								mReportData.data.rows.clear();
								ptrFrameLayout.setRefreshComplete(mPageNo,mPageTotal);
							}
							else {
								ptrFrameLayout.setPtrLoadMoreComplete(mPageNo,mPageTotal);
							}
							mReportData.data.rows.addAll(response.data.rows);
							mAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(Exception e) {

						// On failure mPageNo is unchanged, so it is still 1 after a refresh
						// request, and the refresh indicator is the one completed.
						if(mPageNo == 1) {
							ptrFrameLayout.setRefreshComplete();
						} else {
							ptrFrameLayout.setPtrLoadMoreComplete();
						}
						LogOrange.d(e.getMessage());
					}
				}, new ReportInfoRequest(String.valueOf(mPageSize),String.valueOf(mPageNo),
						OrangeApplication.loginData.data.defaultDevice.deviceSn));
	}

	@Override
	public void onStartRefresh() {
		refreshData();
	}

	@Override
	public void onStartLoadMore() {
		// Load-more requests mPageNo as left by the last successful reply.
		getData();
	}
}
