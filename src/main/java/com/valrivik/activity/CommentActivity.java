/*
 * Shows the comments of one news item, given by the newsId extra, and opens a comment dialog when
 * the edit bar is tapped. initData fetches the first 20 comments once, and onParseComment appends
 * them to mComments, which the list adapter wraps directly. One onClick handles both the edit bar
 * and the dialog's cancel and publish buttons, and each of those buttons dismisses the dialog.
 */
package com.valrivik.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonSyntaxException;
import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.domain.CommentsData;
import com.valrivik.request.DiscoverCommentsRequest;
import com.valrivik.utils.DialogUtil;
import com.valrivik.utils.PhotoUtils;
import com.valrivik.utils.okhttp.JsonUtils;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.TitleHeaderBar;

import java.util.ArrayList;

public class CommentActivity extends TopViewBaseActivity implements View.OnClickListener {
    private Dialog mCommentDialog;
    private ArrayList<CommentsData.CommentDetail> mComments = new ArrayList<>();
    private ListView mListView;
    private CommonAdapter<CommentsData.CommentDetail> mAdapter;
    private DialogUtil mDialogUtil;
    private static final String HOT_COMMENTS = "hot_comments";

    private int newsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_hot_comments);
        // Falls back to -1 when the extra is missing, and that value is still sent as the news id.
        newsId = getIntent().getIntExtra("newsId", -1);
        TitleHeaderBar mTopView = (TitleHeaderBar) findViewById(R.id.hot_comment_top);
        mTopView.setTitle(getString(R.string.hot_comments));

        findViewById(R.id.comment_edit_layout).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.comments_list);
        // The adapter wraps mComments, so new rows appear by appending to that list and notifying.
        mListView.setAdapter(mAdapter = new CommonAdapter<CommentsData.CommentDetail>(this, R.layout.item_comments, mComments) {
            @Override
            public void convert(ViewHolder helper, CommentsData.CommentDetail item, int position) {
                ImageView headView = (ImageView) helper.getView(R.id.comment_head);
                PhotoUtils.setRoundPhoto(CommentActivity.this, item.icon, headView);

                helper.setText(R.id.nick_name, item.lastname);
                helper.setText(R.id.comment_content, item.commentContent);
                helper.setText(R.id.comment_date, item.commentTime);
            }
        });
    }

    private void initData() {
        getCommentData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_edit_layout:
                // The dialog helper is made once and reused for every later dialog.
                if (mDialogUtil == null) {
                    mDialogUtil = new DialogUtil();
                }
                // The activity is passed in as the click listener, which is how the dialog's
                // cancel and publish buttons come back to this method.
                mCommentDialog = mDialogUtil.showCommentDialogView(this, this, HOT_COMMENTS);
                break;
            case R.id.cancle_comment://不管输入没输入都取消
                DialogUtil.dismissDialog(mCommentDialog);
                break;
            case R.id.publish_comment:
                DialogUtil.dismissDialog(mCommentDialog);
                break;
        }
    }

    protected void getCommentData() {
        // Requests page 1 with 20 comments for newsId; a failed request is ignored and the list
        // stays as it was.
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                onParseComment(response);
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, new DiscoverCommentsRequest(20, 1, newsId));
    }

    private void onParseComment(String json) {
        // An empty response is skipped; rows are only appended, never cleared, so repeated loads
        // accumulate.
        // A body that does not parse, or has no rows, adds nothing.
        if (!TextUtils.isEmpty(json)) {
            CommentsData commenData;
            try {
                commenData = JsonUtils.fromJson(json, CommentsData.class);
            } catch (JsonSyntaxException e) {
                // Malformed JSON is dropped without touching the list.
                return;
            }
            if (commenData != null && commenData.data != null && commenData.data.rows != null
                    && commenData.data.rows.size() > 0) {
                mComments.addAll(commenData.data.rows);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
