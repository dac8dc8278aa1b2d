/*
 * Wraps an inflated title-bar layout with left, center and right regions, and exposes setters that
 * fill and reveal the views inside them. The constructor inflates the layout from
 * getHeaderViewLayoutId into this view and caches each child by id; every setter then acts on
 * those cached views. The right image can work as a toggle. setRightViewCheckedRes supplies its
 * two images, setRightViewChecked sets the state and stores it as the image's tag, and
 * setRightOnCheckedChangeListener adds a container click that flips that tag.
 */
package com.valrivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.autolayout.utils.AutoUtils;

public class TitleHeaderBar extends RelativeLayout {

    /**
     * These are public, so callers can reach the containers directly. setLeftOnClickListener,
     * setCenterOnClickListener and setRightOnClickListener replace the click listeners on these
     * same views.
     */
    public RelativeLayout mLeftViewContainer, mCenterViewContainer, mRightViewContainer;
    private ImageView mLeftReturnImageView, mPortrait;
    private TextView mCenterTitleTextView;
    private Context mContext;

    private ImageView mFocusButton;
    private CheckBox mCenterButton;
    private TextView mtvTitleBarRight;
    private ImageView mivTitleBarRight;
    private Button mRightBtnSelPhoto;
    private OnRightCheckedChangeListener listener;
    public MyTopTabWidget myTopTabWidget;
    /**
     * Image resources for the checked and unchecked states of the right image. Both stay 0 until
     * setRightViewCheckedRes is called.
     */
    private int selId;
    private int unSelId;

    public TitleHeaderBar(Context context) {
        this(context, null);
    }

    public TitleHeaderBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleHeaderBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // This runs inside the constructor, so an override of getHeaderViewLayoutId executes
        // before the subclass's own fields are initialized and must not use them. The layout must
        // contain every id looked up below, or the matching field stays null.
        LayoutInflater.from(context).inflate(getHeaderViewLayoutId(), this);
        mLeftViewContainer = (RelativeLayout) findViewById(R.id.ly_title_bar_left);
        mPortrait = (ImageView) findViewById(R.id.iv_title_bar_portrait);
        mCenterViewContainer = (RelativeLayout) findViewById(R.id.ly_title_bar_center);
        mRightViewContainer = (RelativeLayout) findViewById(R.id.ly_title_bar_right);
        mLeftReturnImageView = (ImageView) findViewById(R.id.iv_title_bar_left);
        mCenterTitleTextView = (TextView) findViewById(R.id.tv_title_bar_title);
        mRightBtnSelPhoto = (Button) findViewById(R.id.btn_sel);
        mtvTitleBarRight = (TextView) findViewById(R.id.tv_title_bar_right);
        mivTitleBarRight = (ImageView) findViewById(R.id.iv_title_bar_right);

        mFocusButton = (ImageView) findViewById(R.id.focus_on_right);
        mCenterButton = (CheckBox) findViewById(R.id.strength_box);
        myTopTabWidget = (MyTopTabWidget) findViewById(R.id.center_tab);
    }

    /**
     * 返回布局id
     */
    protected int getHeaderViewLayoutId() {
        return R.layout.base_header_bar_title;
    }

    /**
     * 设置中间标题
     */
    public void setTitle(int strId) {
        mCenterTitleTextView.setText(mContext.getString(strId));
        mCenterTitleTextView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置中间标题
     */
    public void setTitle(String title) {
        mCenterTitleTextView.setText(title);
        mCenterTitleTextView.setVisibility(View.VISIBLE);
    }

    /**
     * 获取头像
     */
    public ImageView getPortraitImage() {
        // Getting the portrait also changes the left side of the bar: the return icon is set to
        // GONE and the portrait is shown, even if the caller only wanted to read the view.
        mLeftReturnImageView.setVisibility(View.GONE);
        mPortrait.setVisibility(View.VISIBLE);
        return mPortrait;
    }

    /**
     * 设置左边view
     *
     * @param strId 图片资源id
     */
    public void setLeftViewSrc(int strId) {
        mLeftReturnImageView.setImageResource(strId);
        mLeftReturnImageView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置中间复选框的选中状态
     */
    public void setCenterBoxChecked(boolean checked) {
        // Checking the box also makes it visible. setCenterBoxVisible(false) hides it again.
        mCenterButton.setVisibility(View.VISIBLE);
        mCenterButton.setChecked(checked);
    }

    /**
     * 设置中间复选框是否可见
     */
    public void setCenterBoxVisible(boolean visible) {
        mCenterButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置标题右边图片
     */
    public void setRightViewSrc(int strId) {
        mivTitleBarRight.setImageResource(strId);
        mivTitleBarRight.setVisibility(View.VISIBLE);
    }

    /**
     * 显示头部右边按钮并设置点击事件
     */
    public void setFocusButton(View.OnClickListener listener) {
        mFocusButton.setVisibility(View.VISIBLE);
        mFocusButton.setOnClickListener(listener);
    }

    public void setRightViewChecked(boolean checked) {
        // Call setRightViewCheckedRes first so that selId and unSelId hold real images. The
        // listener is notified on every call, including calls from code, even when the state does
        // not change.
        if (checked) {
            mivTitleBarRight.setImageResource(selId);
        } else {
            mivTitleBarRight.setImageResource(unSelId);
        }
        // The Boolean tag is the only stored toggle state, and the click handler below reads it
        // back.
        mivTitleBarRight.setTag(checked);
        if (listener != null) {
            listener.onCheckedChanged(checked);
        }
    }

    public void setRightViewCheckedRes(int selId, int unSelId) {
        this.selId = selId;
        this.unSelId = unSelId;
    }

    public void setRightOnCheckedChangeListener(OnRightCheckedChangeListener listener) {
        this.listener = listener;
        // A null listener only clears the field; any container click handler set earlier stays in
        // place.
        if (this.listener != null) {
            mivTitleBarRight.setVisibility(View.VISIBLE);
            // This and setRightOnClickListener both set the right container's click listener, so
            // the later call wins. setRightViewChecked must have run once before the first click,
            // because the handler unboxes the tag it stores. Each click then flips the state, for
            // example from true to false.
            mRightViewContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ((boolean) mivTitleBarRight.getTag()) {
                        setRightViewChecked(false);
                    } else {
                        setRightViewChecked(true);
                    }

                }
            });

        }
    }


    public void setRightSelPhoto(String txt) {
        // isShown is also false when an ancestor is hidden; in that case only the button's own
        // visibility is set here.
        if (!(mRightBtnSelPhoto.isShown())) {
            mRightBtnSelPhoto.setVisibility(View.VISIBLE);
        }
        mRightBtnSelPhoto.setText(txt);

        int txtLength = txt.length();
        ViewGroup.LayoutParams layoutParams = mRightBtnSelPhoto.getLayoutParams();
        // Example: "OK" (2 chars) gets getPercentWidthSize(160), and "Select" (6 chars) gets
        // getPercentWidthSize(260). The count is in chars, not in rendered width.
        if (txtLength <= 2) {
            layoutParams.width = AutoUtils.getPercentWidthSize(160);
        } else {
            layoutParams.width = AutoUtils.getPercentWidthSize(260);
        }
        mRightBtnSelPhoto.setLayoutParams(layoutParams);
        // setLayoutParams already requests a layout pass for the button; this also asks for one on
        // the bar.
        requestLayout();
    }

    public void setRightSelBg(int resoureId) {
        mRightBtnSelPhoto.setBackgroundResource(resoureId);
    }

    /**
     * 设置标题右边文本
     */
    public void setRightViewTxt(int strId) {
        mtvTitleBarRight.setText(mContext.getString(strId));
        mtvTitleBarRight.setVisibility(View.VISIBLE);
    }

    /**
     * 设置右边文本
     */
    public void setRightViewTxt(String str) {
        mtvTitleBarRight.setText(str);
        mtvTitleBarRight.setVisibility(View.VISIBLE);
    }

    /**
     * 设置左边点击事件
     */
    public void setLeftOnClickListener(View.OnClickListener listener) {
        mLeftViewContainer.setOnClickListener(listener);
    }

    /**
     * 设置中间点击事件
     */
    public void setCenterOnClickListener(View.OnClickListener listener) {
        mCenterViewContainer.setOnClickListener(listener);
    }

    /**
     * 设置右边点击事件
     */
    public void setRightOnClickListener(View.OnClickListener listener) {
        mRightViewContainer.setOnClickListener(listener);
    }

    /**
     * 中间标题栏
     */
    public void setCenterTabListener(MyTopTabWidget.OnTabSelectedListener listener) {
        // Delegates directly to the tab widget, so selections arrive through that widget's own
        // listener type.
        myTopTabWidget.setOnTabSelectedListener(listener);
    }

    public interface OnRightCheckedChangeListener {
        public void onCheckedChanged(boolean isChecked);
    }

}
