/*
 * Shows one news item and lets the user vote on it or comment. The article is fetched by the id
 * from the launching intent; the reply fills the views and is kept in mNewsData, which later gates
 * voting. Praise or dislike posts a vote only when neither has been cast yet, then refetches the
 * article to refresh the icons and counts. Comments are written in a dialog from DialogUtil whose
 * buttons report back to onClick, and a successful post clears the NEWS_COMMENT preference.
 */
package com.valrivik.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrivik.R;
import com.valrivik.activity.base.TitleBaseActivity;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.NewsDetailData;
import com.valrivik.request.AddCommentRequest;
import com.valrivik.request.AddPraiseRequest;
import com.valrivik.request.NewsDetailRequest;
import com.valrivik.utils.AppStatusUtil;
import com.valrivik.utils.DialogUtil;
import com.valrivik.utils.HTMLUtil;
import com.valrivik.utils.PreferenceUtils;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.CommentBottomView;

import org.json.JSONObject;

public class NewsDetailActivity extends TitleBaseActivity implements View.OnClickListener {

    private ImageView mPraiseBtn;
    private ImageView mDislikeBtn;
    private int newsId;
    private DialogUtil mDialogUtil;
    private Dialog mCommentDialog;
    /**
     * Preference key handed to the comment dialog and cleared after a comment is posted and when
     * the activity is destroyed.
     */
    private static final String NEWS_COMMENT = "news_comment";
    /**
     * Last loaded article; null until the first fetch succeeds.
     */
    private NewsDetailData mNewsData;

    @Override
    protected int createView() {
        return R.layout.activity_news_detail;
    }

    /**
     * Views are bound before the fetch starts, so mPraiseBtn and mDislikeBtn exist when
     * fillNewsData sets their icons.
     */
    @Override
    protected void setupViews() {
        initView();
        initData();
    }

    private void initView() {
        setHeaderTitle(getString(R.string.yunzhi_news));
        CommentBottomView bottomView = findViewById(R.id.news_write_comment);
        bottomView.setClickListener(this);
        // -1 when the intent carries no id; that value is still sent as is.
        newsId = getIntent().getIntExtra("newsId",-1);

        mPraiseBtn = findViewById(R.id.praise_button);
        mDislikeBtn = findViewById(R.id.dislike_button);
        mPraiseBtn.setOnClickListener(this);
        mDislikeBtn.setOnClickListener(this);
    }

    private void initData() {
        getNewsDetail();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_edit:
                if (mDialogUtil == null) {
                    mDialogUtil = new DialogUtil();
                }
                mCommentDialog = mDialogUtil.showCommentDialogView(this, this,NEWS_COMMENT);
                break;
            case R.id.praise_button:
                submitPraise(0);
                break;
            case R.id.dislike_button:
                submitPraise(1);
                break;
            case R.id.cancle_comment:
                DialogUtil.dismissDialog(mCommentDialog);
                break;
            case R.id.publish_comment:
                // Blank text shows a toast and keeps the dialog open; otherwise the dialog closes
                // before the post starts.
                if (TextUtils.isEmpty(mDialogUtil.mCommentEditext.getText().toString())) {
                    ToastUtil.showShortToast(NewsDetailActivity.this, getString(R.string.comment_null));
                } else {
                    DialogUtil.dismissDialog(mCommentDialog);
                    submitComment(mDialogUtil.mCommentEditext.getText().toString());
                }
                break;
            case R.id.comment_message:
                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra("newsId", newsId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void getNewsDetail() {
        // Failures are ignored, so the page keeps whatever it has already loaded.
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<NewsDetailData>() {
            @Override
            public void onSuccess(NewsDetailData newsDetailData) {
                fillNewsData(newsDetailData);
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, new NewsDetailRequest(newsId, OrangeApplication.loginData.data.customerId));
    }

    private void fillNewsData(NewsDetailData newsData) {
        if (null != newsData) {
            mNewsData = newsData;
            // The cover URL is this host followed by the relative cover path from the same reply.
            String host = newsData.data.host;
            TextView newsTitle = (TextView) findViewById(R.id.new_title);
            TextView newsContent = (TextView) findViewById(R.id.news_content);
            TextView newsFrom = (TextView) findViewById(R.id.news_from);
            TextView likeNumber = (TextView) findViewById(R.id.praise_number);
            TextView dislikeNumber = (TextView) findViewById(R.id.dislike_number);
            ImageView newsCover = (ImageView) findViewById(R.id.news_cover);

            newsTitle.setText(newsData.data.news.newsIntro);
            newsContent.setText(HTMLUtil.stripHtml(newsData.data.news.newsContent));
            newsFrom.setText(getString(R.string.news_from) + newsData.data.news.newsFrom);
            Glide.with(this).load(host + newsData.data.news.newsCover).into(newsCover);

            // A filled icon marks a vote already cast; the counts are shown as plain numbers.
            mDislikeBtn.setImageResource(newsData.data.iscatcall ? R.mipmap.icon_dislike_p : R.mipmap.icon_dislike_n);
            mPraiseBtn.setImageResource(newsData.data.isPraise ? R.mipmap.icon_praise_p : R.mipmap.icon_praise_n);

            likeNumber.setText(newsData.data.praiseTimes + "");
            dislikeNumber.setText(newsData.data.catcallTimes + "");
        }
    }

    /**
     * operType is 0 for praise and 1 for dislike, as onClick passes it. Nothing happens before the
     * details load or when the user is not logged in. A user who has already disliked or praised
     * gets a toast instead of a second vote.
     */
    protected void submitPraise(final int operType) {
        // details not loaded yet
        if (mNewsData == null) {
            return;
        }
        if (AppStatusUtil.isLogin(NewsDetailActivity.this)) {
            if (mNewsData.data.iscatcall) {
                ToastUtil.showShortToast(this,getString(R.string.have_hate));
            } else if(mNewsData.data.isPraise) {
                ToastUtil.showShortToast(this,getString(R.string.have_praised));
            } else {
                OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Refetches the article so the icons, counts and the flags checked above
                        // reflect the new vote.
                        getNewsDetail();
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                }, new AddPraiseRequest(newsId, OrangeApplication.loginData.data.customerId, operType, 2));
            }
        }
    }

    protected void submitComment(String commentContent) {
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Clears the text stored under NEWS_COMMENT once the server accepts the comment; a
                // failure shows the exception message instead.
                mPreferences.edit().putString(NEWS_COMMENT, "").commit();
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtil.showMessage(NewsDetailActivity.this, e.getMessage());
            }
        }, new AddCommentRequest(newsId, OrangeApplication.loginData.data.customerId, commentContent));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the same key again through PreferenceUtils when the page closes.
        PreferenceUtils.putString(this, NEWS_COMMENT, "");
    }

}
