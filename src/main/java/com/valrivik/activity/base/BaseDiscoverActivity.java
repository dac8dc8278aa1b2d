/*
 * Abstract base for a detail screen of one resource, identified by resId, that shows its like and
 * dislike counts and a paged comment list. onCreate calls initRootView, then initAdapter, then
 * getAllData. getAllData posts a browse record; only when that succeeds is the detail fetched,
 * parsed into mDetailData and drawn by fillResData. Comment pages are fetched at the same time and
 * appended to mCommentList. Collect, praise and dislike requests each refetch the detail through
 * getPraiseData, so the icons show the server's state afterwards. The callbacks use mPraiseView,
 * mBottomView and ptrFrameLayout, so initRootView has to assign them.
 */
package com.valrivik.activity.base;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.valrivik.R;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.ChannelDetailData;
import com.valrivik.domain.CommentsData;
import com.valrivik.request.AddCollectionRequest;
import com.valrivik.request.AddCommentRequest;
import com.valrivik.request.AddPraiseRequest;
import com.valrivik.request.DiscoverCommentsRequest;
import com.valrivik.request.FocusUserRequest;
import com.valrivik.request.ScanRecordRequest;
import com.valrivik.request.VideoDetailRequest;
import com.valrivik.utils.AppStatusUtil;
import com.valrivik.utils.DialogUtil;
import com.valrivik.utils.JsonStringUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.NetStatusUtil;
import com.valrivik.utils.PhotoUtils;
import com.valrivik.utils.PreferenceUtils;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.JsonUtils;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.CommentBottomView;
import com.valrivik.view.DiscoverPraiseView;
import com.valrivik.view.MyPtrFrameLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 短视频/早视频详情页
 */

public abstract class BaseDiscoverActivity extends TopViewBaseActivity implements View.OnClickListener {

	/**
	 * Filled from each non-empty comment page before its rows are added, so every rendered row has
	 * a host to prefix to its icon.
	 */
	private String iconHost;  //头像服务器地址
	/**
	 * Backing list shared with mAdapter: onParseComment appends to it and refreshCommetns clears
	 * it, each followed by notifyDataSetChanged.
	 */
	protected ArrayList<CommentsData.CommentDetail> mCommentList = new ArrayList<CommentsData.CommentDetail>();
	protected CommonAdapter<CommentsData.CommentDetail> mAdapter ;
	protected DialogUtil mDialogUtil;
	protected ListView mListView ;
	protected CommentBottomView mBottomView;
	protected Dialog mCommentDialog;
	/**
	 * Starts empty and is replaced only when a detail reply parses to a non-null object, so a
	 * failed parse keeps the last good detail.
	 */
	protected ChannelDetailData mDetailData = new ChannelDetailData(); //视频详情
	private static final String TAG = "BaseDiscoverActivity";
	protected DiscoverPraiseView mPraiseView;
	protected TextView mRemindView ;
	protected MyPtrFrameLayout ptrFrameLayout;
	protected SharedPreferences mPreferences;
	protected int pageSize = 10;  //每页显示评论的条数
	/**
	 * Next page to request, not the last page received; onParseComment sets it to the server's
	 * pageNo plus one.
	 */
	protected int pageNumber = 1;  //页码
	protected int total = 0; //总页数
	protected int resId ; //早视频的 ID
	protected String mPicUrl; //早视频详情的图片
	/**
	 * Preference key for the comment draft; submitComment clears it after a successful post.
	 */
	protected String keyName = "discover_comment" ; //输入框 key

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are created first because initAdapter and the network callbacks that getAllData
		// starts write into them.
		initRootView();
		initAdapter();
		getAllData();
	}

	protected abstract void initRootView();

	protected void initAdapter() {
		mPreferences = PreferenceUtils.getPreferences(this);
		// The adapter is bound to the same mCommentList instance, so later changes to that list
		// only need a notify, not a new adapter.
		mAdapter = new CommonAdapter<CommentsData.CommentDetail>(this,R.layout.item_comments,mCommentList) {
			@Override
			public void convert(ViewHolder helper, CommentsData.CommentDetail item, int position) {
				ImageView headView = (ImageView) helper.getView(R.id.comment_head);
				// Avatar URL is plain concatenation of the host from the comment reply and the
				// row's relative icon path.
				PhotoUtils.setRoundPhoto(BaseDiscoverActivity.this, iconHost+item.icon, headView);
				helper.setText(R.id.nick_name, item.lastname);
				helper.setText(R.id.comment_content, item.commentContent);
				helper.setText(R.id.comment_date, item.commentTime);
			}
		};
	}

	protected void getAllData() {
		// When offline only a toast is shown; neither the detail nor the comments are requested,
		// and nothing here retries.
		if (!NetStatusUtil.isNetworkOpen(this)){
			ToastUtil.showMessage(this,getString(R.string.network_error));
		}else {
			// The detail request is chained inside the browse-record success callback, so if
			// recording the visit fails the detail is never loaded.
			submitScanRecord(); //提交浏览记录，成功后请求视频详情
			// Comments do not wait for the browse record; the two request chains run
			// independently.
			getCommentData(); //请求评论内容
		}
	}

	/**
	 * 获得点赞数据
	 */
	protected void getPraiseData() {
		// Failures are ignored, so the views keep whatever they last showed.
		OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				//解析视频详情
				onParseResDetail(response);
				// Runs even when the reply did not parse, and then redraws the previous
				// mDetailData.
				fillResData();
			}

			@Override
			public void onFailure(Exception e) {

			}
		}, new VideoDetailRequest(resId, OrangeApplication.loginData.data.customerId));
	}


	/**
	 * 填充详情页的数据
	 */
	protected void fillResData() {

		//点赞功能
		mPraiseView.setLikeDislikeNumber(String.valueOf(mDetailData.data.praiseTimes),
										 String.valueOf(mDetailData.data.catcallTimes),
						mDetailData.data.contentResource.browseTotal + getString(R.string.scan_times),
										 mDetailData.data.contentResource.resName,
										 mDetailData .data.host+mDetailData.data.contentResource.icon,
										 mDetailData.data.contentResource.lastname,
										 mDetailData.data.isAttention);

		//收藏按钮的状态
		mBottomView.mCollecButton.setImageResource(mDetailData.data.isCollect ? R.mipmap.collect_checked : R.mipmap.collect_normal);
		//踩
		mPraiseView.mDislikeBox.setImageResource(mDetailData.data.iscatcall? R.mipmap.icon_dislike_p : R.mipmap.icon_dislike_n);
		//赞
		mPraiseView.mPraiseBox.setImageResource(mDetailData.data.isPraise ? R.mipmap.icon_praise_p : R.mipmap.icon_praise_n);
	}

	/**
	 * 从服务器的返回信息中解析出 视频详情
	 * @param json
	 */
	private void onParseResDetail(String json) {
		if (!TextUtils.isEmpty(json)){
			// A null result leaves the previous detail in place rather than clearing it.
			ChannelDetailData data = JsonUtils.fromJson(json,ChannelDetailData.class);
			if (data!=null){
				mDetailData = data;
			}
			LogOrange.d(mDetailData.data.host);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 提交成功后，刷新评论列表
	 */
	protected void refreshCommetns() {
		// Resetting to page 1 and clearing the list before refetching keeps the new first page
		// from being appended after rows already shown, which would duplicate them.
		pageNumber = 1;
		mCommentList.clear();
		mAdapter.notifyDataSetChanged();
		getCommentData();
		// The toast is shown at once, before the refetched comments arrive.
		ToastUtil.showMessage(this,  getString(R.string.comment_succed));
	}

	/**
	 * 获得评论内容
	 */
	protected void getCommentData() {
		// Requests page pageNumber of size pageSize; onParseComment appends the result.
		OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				onParseComment(response);
			}


			@Override
			public void onFailure(Exception e) {

			}
		}, new DiscoverCommentsRequest(pageSize,pageNumber,resId));

	}

	/**
	 * 从服务器的返回信息中解析出评论内容
	 * @param json 从服务器获得的json字符串
	 */
	private void onParseComment(String json) {
		if (!TextUtils.isEmpty(json)){
			CommentsData commenData;
			// A reply that is not valid JSON for CommentsData is dropped without a message, and
			// the paging state stays as it was.
			try {
				commenData = JsonUtils.fromJson(json,CommentsData.class);
			} catch (JsonSyntaxException e) {
				return;
			}
			// An empty page, or a reply that does not parse, changes nothing: pageNumber is not
			// advanced and the list is not notified. Otherwise pageNumber becomes the server's
			// pageNo plus one, e.g. pageNo 2 makes the next request ask for page 3.
			if (commenData != null && commenData.data != null && commenData.data.rows != null
					&& commenData.data.rows.size()>0){
				//更新页数
				pageNumber = commenData.data.pageNo + 1;
				//评论界面的总页数
				total = commenData.data.pageTotal;
				//设置上拉加载更多设置
				ptrFrameLayout.setPtrLoadMoreComplete(pageNumber,total);
				//准备工作
				iconHost = commenData.data.host;
				// Rows are appended, not replaced, so pages build up in the order their replies
				// arrive.
				mCommentList.addAll(commenData.data.rows);
				LogOrange.d(mCommentList.size()+"");
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 提交扫描记录
	 */
	public void submitScanRecord() {
		// Sends resId and customerId as strings; on success it calls getPraiseData to load the
		// detail.
		OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				//扫描成功后需要刷新数据
				getPraiseData();
			}

			@Override
			public void onFailure(Exception e) {

			}
		}, new ScanRecordRequest(resId+"",OrangeApplication.loginData.data.customerId+"",1));
	}


	/**
	 * 提交评论内容
	 * @param commentContent 评论的内容
	 */
	protected void submitComment(String commentContent) {
		LogOrange.d(TAG,"评论内容:" + commentContent);
		OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				// The saved draft is cleared only after the server accepts the comment; on failure
				// it stays for the next try.
				mPreferences.edit().putString(keyName,"").commit();
				refreshCommetns();
			}

			@Override
			public void onFailure(Exception e) {
				ToastUtil.showMessage(BaseDiscoverActivity.this,e.getMessage());
			}
		}, new AddCommentRequest(resId,OrangeApplication.loginData.data.customerId,commentContent));

	}

	/**
	 * 添加收藏
	 */
	protected void submitCollection() {
		//判断用户是否登陆
		if (AppStatusUtil.isLogin(this)) {
			// When isLogin returns false, nothing is posted here.
			OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
				@Override
				public void onSuccess(String response) {
					//收藏归接，获取最新的收藏状态(收藏成功， 或者失败)
					getPraiseData();
					// The toast is chosen by exact match on the server's message text; any other
					// message shows no toast, though the detail is still refetched.
					if (JsonStringUtil.getMessage(response).equals("取消收藏成功.")) {
						ToastUtil.showMessage(BaseDiscoverActivity.this,R.string.cancle_collect);
					} else if (JsonStringUtil.getMessage(response).equals("收藏成功.")) {
						ToastUtil.showMessage(BaseDiscoverActivity.this,R.string.collect_successed);
					}

				}

				@Override
				public void onFailure(Exception e) {

				}
			}, new AddCollectionRequest(resId, OrangeApplication.loginData.data.customerId,1));
			}
	}

	/**
	 * 提交点赞和踩
	 * @param operType 点赞， 或者踩    1,点击赞; 2.点击踩
	 */
	protected void submitPraise(final int operType) {
		//判断用户是否登陆
		if (AppStatusUtil.isLogin(this)) {
			// Either earlier vote blocks both actions. For example, with isPraise true, tapping
			// dislike (operType 2) shows the have_praised toast and sends no request.
			if (mDetailData.data.iscatcall) {
				//已经踩过了
				ToastUtil.showShortToast(this, getString(R.string.have_hate));
			} else if (mDetailData.data.isPraise) {
				//已经点过赞了
				ToastUtil.showShortToast(this, getString(R.string.have_praised));
			} else {
				// After a vote is accepted, the detail is refetched so the counts and the isPraise
				// and iscatcall flags come from the server.
				OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response) {
						//更新踩和点赞状态
						getPraiseData();
					}

					@Override
					public void onFailure(Exception e) {

					}
				}, new AddPraiseRequest(resId, OrangeApplication.loginData.data.customerId, operType,1));
			}
		}
	}

	/**
	 * 关注对方用户 detailData
	 */
	protected void focusOnOther() {
		// Sends the viewer's id and the resource owner's id, read from mDetailData, so it needs
		// the detail to have loaded.
		OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				LogOrange.d("关注成功");
				ToastUtil.showMessage(BaseDiscoverActivity.this, getString(R.string.focus_sucess));
				String msg = JsonStringUtil.getMessage(response);
				// The follow state shown is derived from the server's message text, not from a
				// flag in the reply.
				mPraiseView.setFocusStatus(msg);
			}

			@Override
			public void onFailure(Exception e) {

			}
		},new FocusUserRequest(OrangeApplication.loginData.data.customerId,mDetailData.data.contentResource.customerId));
	}

	/**
	 * Empty by default; subclasses that register this activity as a click listener override it.
	 */
	@Override
	public void onClick(View v) {

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁的时候 ，清空输入框
		mPreferences.edit().putString("discover_comment","").commit();
		DialogUtil.releaseDialog(mCommentDialog);
	}
}
