/*
 * Header for a resource item showing like, dislike and click counts, the name, a head image, a
 * nickname and a follow button. It binds its children after inflation, fills them all from one
 * call, and lets the caller attach one click listener to the head, like, dislike and follow views.
 * The follow button's look is chosen by matching a status string against two string resources.
 */
package com.valrivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.utils.PhotoUtils;

public class DiscoverPraiseView extends RelativeLayout {

    private TextView mResName;
    private TextView mClickNumber;
    public ImageView mPraiseBox;
    public ImageView mDislikeBox;
    private TextView mLikeNumber;
    private TextView mDislikeNumber;
    private TextView mNickname;
    private TextView mFocusButton;
    public ImageView mHeadView;


    public static final int LIKE = 0;
    public static final int DISLIKE = 1;

    public DiscoverPraiseView(Context context) {
        super(context);
    }

    public DiscoverPraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverPraiseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mResName = (TextView) findViewById(R.id.resource_name);
        mClickNumber = (TextView) findViewById(R.id.click_number);
        mPraiseBox = (ImageView) findViewById(R.id.praise_button);
        mDislikeBox = (ImageView) findViewById(R.id.dislike_button);
        mHeadView = (ImageView) findViewById(R.id.someone_headview);
        mLikeNumber = (TextView) findViewById(R.id.praise_number);
        mDislikeNumber = (TextView) findViewById(R.id.dislike_number);
        mNickname = (TextView) findViewById(R.id.someone_nickname);
        mFocusButton = (TextView) findViewById(R.id.focus_button);

        // Every child is required, so a layout missing any of these ids fails at inflation rather
        // than later in the setters.
        if (null == mResName || null == mPraiseBox || null == mDislikeBox ||
                null == mLikeNumber || null == mDislikeNumber || null == mClickNumber|| null == mHeadView ||
                null == mNickname|| null == mFocusButton)
            throw new InflateException("Miss a child?");
    }

    /**
     * The counts are shown as the strings given. isFocused becomes the text of focus_success or
     * focus_sucess and is passed to setFocusStatus, so true ends in the focused style and false in
     * the focus_on style.
     */
    public void setLikeDislikeNumber(String likeNum, String disLikeNum, String clickNum, String resName, String headIcon, String nickname, boolean isFocused) {
        mLikeNumber.setText(likeNum);
        mDislikeNumber.setText(disLikeNum);
        mClickNumber.setText(clickNum);
        mResName.setText(resName);
        PhotoUtils.setRoundPhoto(getContext(), headIcon, mHeadView);
        mNickname.setText(nickname);
        setFocusStatus(getContext().getString(isFocused ? R.string.focus_success : R.string.focus_sucess));
    }

    /**
     * The caller tells the four views apart by id; the name and count texts get no listener.
     */
    public void setClickListener(View.OnClickListener l) {
        mHeadView.setOnClickListener(l);
        mPraiseBox.setOnClickListener(l);
        mDislikeBox.setOnClickListener(l);
        mFocusButton.setOnClickListener(l);
    }

    /**
     * Compares against each resource's text, read in the current locale on every call.
     * focus_sucess text gives focus_on on yellow, and focus_success text gives focused on blue.
     * Null or any other text leaves the button unchanged. If both resources resolved to the same
     * text, the first branch would always win.
     */
    public void setFocusStatus(String status){
        if(status!=null){
            if(status.equals(getContext().getString(R.string.focus_sucess))){
                mFocusButton.setText(getContext().getString(R.string.focus_on));
                mFocusButton.setBackgroundResource(R.drawable.background_button_corner_yello);
            }else if(status.equals(getContext().getString(R.string.focus_success))){
                mFocusButton.setText(getContext().getString(R.string.focused));
                mFocusButton.setBackgroundResource(R.drawable.background_button_corner_blue);
            }
        }
    }
}
