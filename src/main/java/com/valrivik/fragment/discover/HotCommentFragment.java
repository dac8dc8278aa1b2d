/*
 * Shows a paged list of comments for one resource and lets logged-in users add a comment through a
 * dialog. The base load-more fragment does the fetching and paging; this class supplies the
 * request, the Gson result type, the row layout and the row binding. onEnter must deliver a Bundle
 * with the resource id before the request is built, and the same Bundle can ask for the comment
 * dialog to open at once. An event-bus message makes the list reload.
 */
package com.valrivik.fragment.discover;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrivik.R;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.domain.CommentData;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.domain.MsgBase;
import com.valrivik.fragment.base.CommonLoadMoreFragment;
import com.valrivik.request.BaseRequest;
import com.valrivik.request.DiscoverCommentsRequest;
import com.valrivik.utils.AppStatusUtil;
import com.valrivik.utils.PreferenceUtils;

import java.lang.reflect.Type;

import org.simple.eventbus.Subscriber;

public class HotCommentFragment extends CommonLoadMoreFragment {

    private static final String TAG = HotCommentFragment.class.getSimpleName();

    private TextView tv_edit;

    private Bundle params;

    private int resourceId;

    private String popKeyBoard;

    private CommentDialogFragment editCommentDialog;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = View.inflate(getContext(), R.layout.fragment_hot_comment, null);

        return view;
    }

    /**
     * Only messages on the "update_data" tag with the text "refresh_comment" reload the list;
     * other texts on that tag are ignored.
     */
    @Subscriber(tag = "update_data")
    private void onEventBus(EventBusMsg msg) {
        if (msg.getMsg().equals("refresh_comment")) {
            refreshMessages();
        }
    }

    @Override
    protected String getHeadTitle() {
        return getString(R.string.hot_comments);
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        tv_edit = (TextView) view.findViewById(R.id.comment_edit);
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Users who are not logged in get no dialog from this tap.
                if (AppStatusUtil.isLogin(mContext)) {
                    showEditDialog();
                }
            }
        });

        //自动弹出键盘
        if (ChannelPictureViewerFragment.POP_KEYBOARD.equals(popKeyBoard)) {
            // popKeyBoard comes from onEnter and must be set before setupViews; a bundle without
            // the flag leaves it null, which does not pop the keyboard.
            showEditDialog();
        }
    }

    public void showEditDialog() {
        // Each call builds a new dialog bound to the current resourceId, so onEnter must have run
        // first.
        editCommentDialog = CommentDialogFragment.newInstance(resourceId);
        editCommentDialog.show(getFragmentManager(), "EditNameDialog");
    }


    @Override
    public boolean processBackPressed() {

        // Clears the text saved under the dialog's preference key before the default back handling
        // runs.
        PreferenceUtils.putString(mContext, CommentDialogFragment.keyName, "");
        return super.processBackPressed();
    }

    @Override
    protected Type getType() {
        // The anonymous TypeToken subclass keeps the generic type MsgBase<CommentData> at runtime
        // so the base class can parse responses into it.
        return new TypeToken<MsgBase<CommentData>>() {
        }.getType();
    }

    @Override
    protected String getEmptyDes() {
        return getString(R.string.no_comment);
    }

    @Override
    public void onEnter(Object data) {
        super.onEnter(data);

        // The data must be a Bundle; any other object fails this cast.
        params = (Bundle) data;
        // A Bundle without "resourceId" yields 0 here.
        resourceId = params.getInt("resourceId");
        popKeyBoard = params.getString(ChannelPictureViewerFragment.POP_KEYBOARD);
    }

    @Override
    protected BaseRequest getBaseRequest() {
        return new DiscoverCommentsRequest(pageSize, pageNo, resourceId);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_comments;
    }

    @Override
    protected void subConvert(ViewHolder Holder, Object item, int position) {

        CommentData data = (CommentData) item;
        Holder.setText(R.id.nick_name, data.lastname);
        Holder.setText(R.id.comment_date, data.commentTime);
        Holder.setText(R.id.comment_content, data.commentContent);
        // The avatar URL joins the host from the last parsed response with the comment's icon
        // path.
        Holder.setImageRoundResource(R.id.comment_head, TextUtils.concat(msgBase.host, data.icon).toString());
    }

}
