/*
 * Plays one video handed over in the launching intent and shows its comments, praise buttons and a
 * bottom comment bar, using fields and request methods from BaseDiscoverActivity. initRootView
 * reads the VideoData and sets up the pull layout, and findViews then wires the video view, list,
 * input layout and bottom bar. Playback follows the activity lifecycle: it is suspended on pause,
 * restarted on resume and released on destroy. The back key and the back control first leave full
 * screen and only then close the screen, and the bottom bar is hidden in landscape.
 */
package com.valrivik.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.valrivik.R;
import com.valrivik.activity.base.BaseDiscoverActivity;
import com.valrivik.domain.VideoData;
import com.valrivik.utils.AppStatusUtil;
import com.valrivik.utils.DialogUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.NetStatusUtil;
import com.valrivik.utils.PreferenceUtils;
import com.valrivik.utils.ShareDialog;
import com.valrivik.utils.ToastUtil;
import com.valrivik.view.CommentBottomView;
import com.valrivik.view.DiscoverPraiseView;
import com.valrivik.view.IMMListenerRelativeLayout;
import com.valrivik.view.MyPtrFrameLayout;
import com.valrivik.view.OrangeVideoView;

/**
 * 视频播放界面
 */
public class DiscoverVideoActivity extends BaseDiscoverActivity implements View.OnClickListener, MyPtrFrameLayout.LoadMoreListener
        , IMMListenerRelativeLayout.InputWindowListener {
    private OrangeVideoView orange_video_view;
    private IMMListenerRelativeLayout rlInput;
    private VideoData mVideoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews uses ptrFrameLayout and mVideoData, which are assigned in initRootView, so
        // initRootView must already have run by the time super.onCreate returns.
        super.onCreate(savedInstanceState);
        findViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with restart in onResume, so playback stops while the screen is covered and
        // resumes when it comes back.
        orange_video_view.suspend();
    }

    @Override
    protected void onResume() {
        super.onResume();
        orange_video_view.restart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        orange_video_view.videoRelease();
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_discover_player);
        // The launcher must put a VideoData under "video_data_send", because the next lines read
        // its fields straight away.
        mVideoData = (VideoData) getIntent().getSerializableExtra("video_data_send");
        ptrFrameLayout=(MyPtrFrameLayout)findViewById(R.id.discover_video_ptrFrameLayout);
        mPreferences = PreferenceUtils.getPreferences(this);
        resId = mVideoData.videoId;
        // The cover image address is the video address with ".jpg" appended, e.g. "abc.mp4"
        // becomes "abc.mp4.jpg". It is used later for sharing.
        mPicUrl = mVideoData.videoUrl + ".jpg";
        mPraiseView = (DiscoverPraiseView) findViewById(R.id.video_praise_view);
        mPraiseView.setClickListener(this);
        LogOrange.d("resId", "" + resId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The bar shows in portrait and hides in landscape, where the video takes the screen. Any
        // other orientation value leaves it unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mBottomView.setVisibility(View.VISIBLE);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mBottomView.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        orange_video_view = (OrangeVideoView) findViewById(R.id.discover_video_view);
        mListView = (ListView) findViewById(R.id.comments_list);
        rlInput = (IMMListenerRelativeLayout) findViewById(R.id.rl_input);
        rlInput.setListener(this);
        mPraiseView = (DiscoverPraiseView) findViewById(R.id.video_praise_view);
        mPraiseView.setClickListener(this);
        //发表评论底部栏
        mBottomView = (CommentBottomView) findViewById(R.id.video_write_comment);
        mBottomView.setClickListener(this);
        // This depends on ptrFrameLayout having been found in initRootView.
        ptrFrameLayout.setLoadMoreLitener(this);
        mBottomView = (CommentBottomView) findViewById(R.id.video_write_comment);
        mListView.setAdapter(mAdapter);
        // The URI is set 50 ms later on the UI thread through the view's message queue, after
        // onCreate has returned.
        orange_video_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogOrange.d("播放界面视频地址：" + mVideoData.videoUrl);
                orange_video_view.setVideoURI(mVideoData.videoUrl);
            }
        }, 50);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_edit:
                // Opening the comment dialog needs a logged-in user and an open network.
                // mDialogUtil is created on first use and reused afterwards.
                if (AppStatusUtil.isLogin(this)) {
                    if (!NetStatusUtil.isNetworkOpen(this)) {
                        ToastUtil.showShortToast(this, getString(R.string.network_error));
                        break;
                    }
                    if (mDialogUtil == null) mDialogUtil = new DialogUtil();
                    mCommentDialog = mDialogUtil.showCommentDialogView(this, this, keyName);
                }
                break;
            case R.id.praise_button:
                // The argument to submitPraise tells praise (0) apart from dislike (1).
                submitPraise(0);
                break;
            case R.id.dislike_button:
                submitPraise(1);
                break;
            case R.id.cancle_comment://取消评论
                DialogUtil.dismissDialog(mCommentDialog);
                break;
            case R.id.publish_comment://发表评论
                // This reads the edit text of the DialogUtil created under comment_edit, so the
                // dialog must have been opened first. Empty text shows a toast and leaves the
                // dialog open.
                if (TextUtils.isEmpty(mDialogUtil.mCommentEditext.getText().toString())) {
                    ToastUtil.showShortToast(this, getString(R.string.comment_null));
                    break;
                }
                DialogUtil.dismissDialog(mCommentDialog);
                submitComment(mDialogUtil.mCommentEditext.getText().toString());
                break;
            case R.id.comment_message://查看评论
                // Scrolls the comment list back to its first row.
                mListView.setSelection(0);
                break;
            case R.id.comment_collection:
                submitCollection();
                break;
            case R.id.comment_share:
                new ShareDialog(this, mPicUrl, mVideoData.htmlUrl, mVideoData.videoName)
                        .showDialog(2, false);
                break;
            case R.id.focus_button://关注
                focusOnOther();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 全屏下监听
        if (keyCode == KeyEvent.KEYCODE_BACK
                && orange_video_view.getFullState()) {
            // getFullState is true on this path, so this call always passes false.
            orange_video_view.setFullScreen(!orange_video_view.getFullState());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pull-up load more fetches further comments through the base class.
     */
    public void onStartLoadMore() {
        getCommentData();
    }

    @Override
    public void show() {
    }

    @Override
    public void hidden() {
        // When the soft keyboard closes, the comment dialog is dismissed with it.
        DialogUtil.dismissDialog(mCommentDialog);
    }

    @Override
    public void onBack(View view) {
        // Does the same as onKeyDown for the on-screen back control.
        if (orange_video_view.getFullState()) {
            orange_video_view.setFullScreen(!orange_video_view.getFullState());
        } else {
            onBackPressed();
        }
    }
}
