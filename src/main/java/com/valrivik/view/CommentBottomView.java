/*
 * Bottom bar with a comment entry and three image buttons, bound to its inflated children and
 * wired to one shared click listener.
 */
package com.valrivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrivik.R;

public class CommentBottomView extends LinearLayout {

    private TextView mEditView;
    private ImageView mMessageButton;
    public ImageView mCollecButton;
    private ImageView mShareButton;

    public CommentBottomView(Context context) {
        super(context);
    }

    public CommentBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Children are found only after inflation, so setClickListener works only on a view built
        // from a layout containing these ids. A missing message, collection or share button fails
        // inflation at once.
        super.onFinishInflate();
        mEditView = (TextView) findViewById(R.id.comment_edit);

        mMessageButton = (ImageView) findViewById(R.id.comment_message);
        mCollecButton = (ImageView) findViewById(R.id.comment_collection);
        mShareButton = (ImageView) findViewById(R.id.comment_share);

        if (null == mMessageButton || null == mCollecButton || null == mShareButton)
            throw new InflateException("Miss a child?");
    }

    /**
     * One listener serves all four views, so it must tell them apart by view id. Calling this
     * again replaces the listener on each of them.
     */
    public void setClickListener(View.OnClickListener listener) {
        mEditView.setOnClickListener(listener);
        mMessageButton.setOnClickListener(listener);
        mShareButton.setOnClickListener(listener);
        mCollecButton.setOnClickListener(listener);

    }

}
