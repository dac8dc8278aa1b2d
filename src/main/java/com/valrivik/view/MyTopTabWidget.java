/*
 * Builds a row of equal-width text tabs. Titles, text size, and checked and unchecked colors and
 * backgrounds come from XML attributes. The constructor reads those attributes, then initView
 * inflates one item per title, tags each container with its index and selects the first tab.
 * Clicks, setTabSelected and the rebuild in setTabs all go through tabSel, which notifies the
 * listener and restyles every tab. setTabs replaces the titles and rebuilds all tab views from
 * scratch.
 */
package com.valrivik.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.R;

import java.util.ArrayList;

/**
 * 讲用layout封装成的tabhost 并点击事件实现
 */
public class MyTopTabWidget extends LinearLayout {
    /**
     * 0 means no size attribute was given, so the item layout's own size is kept; otherwise the
     * value is in pixels.
     */
    private int textSize;
    // 未选择tab的背景
    private Drawable txtUnCheckBg;
    // 选择tab的背景
    private Drawable txtCheckedBg;
    // 选择tab的字体颜色
    private int txtCheckedColor = -1;
    // 未选择的tab的字体颜色
    private int txtUnCheckColor = -1;
    // 需要展示的字符数组
    private CharSequence[] mTabs = {};
    // 存放 TextView
    private ArrayList<TextView> mTextViewList = new ArrayList<>();

    private OnTabSelectedListener mTabListener;

    private Context mContext;

    private int size;

    /**
     * Both other constructors end up here. Attributes absent from the XML are never visited, so
     * their fields keep their defaults.
     */
    public MyTopTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // 获取xml中定义的自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.MyTopTabWidgetStyle, defStyleAttr, 0);
        // 获得属性的数量
        if (null != ta) {
            // getIndexCount counts only the attributes actually given, not every entry in the
            // styleable.
            int n = ta.getIndexCount();
            // 遍历属性
            for (int i = 0; i < n; i++) {
                int attr = ta.getIndex(i);
                // 按属性在MyTopTabWidgetStyle中的下标区分
                switch (attr) {
                    case R.styleable.MyTopTabWidgetStyle_txtCheckedColor:
                        txtCheckedColor = ta.getColor(attr, Color.WHITE);
                        break;
                    case R.styleable.MyTopTabWidgetStyle_txtUnCheckColor:
                        txtUnCheckColor = ta.getColor(attr, Color.WHITE);
                        break;
                    case R.styleable.MyTopTabWidgetStyle_txtUnCheckBg:
                        txtUnCheckBg = ta.getDrawable(attr);
                        break;
                    case R.styleable.MyTopTabWidgetStyle_txtCheckedBg:
                        txtCheckedBg = ta.getDrawable(attr);
                        break;
                    case R.styleable.MyTopTabWidgetStyle_tabTextSize:
                        // getDimensionPixelSize already converts to pixels, which is why initView
                        // applies the size with COMPLEX_UNIT_PX.
                        textSize = ta.getDimensionPixelSize(attr, 0);
                        break;
                    case R.styleable.MyTopTabWidgetStyle_tabTitles:
                        // Without this attribute, mTabs stays the empty array set at its
                        // declaration.
                        mTabs = ta.getTextArray(attr);
                        break;
                }
            }
        }
        // 回收资源
        ta.recycle();
        // Runs after the attributes are read because the tab views need the size and titles. No
        // listener is set yet, so the first selection is not reported.
        initView(context);
    }

    public MyTopTabWidget(Context context) {
        this(context, null);
    }

    public MyTopTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        // With no tab texts nothing is built and nothing is selected; the count follows the texts.
        size = mTabs.length;
        if (mTabs.length == 0) {
            return;
        }
        setOrientation(LinearLayout.HORIZONTAL);
        // Weight 1 per tab against a sum equal to the tab count gives equal widths; with 4 titles
        // each tab takes a quarter. One params object serves every tab.
        setWeightSum(size);

        LayoutInflater inflater = LayoutInflater.from(context);
        // 初始化 layoutParams
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;

        for (int i = 0; i < size; i++) {
            View tabView = inflater.inflate(R.layout.item_top_tab, this, false);

            // 初始化 TextView
            TextView ct_tab_name = tabView.findViewById(R.id.ct_tab_name);
            ct_tab_name.setText(mTabs[i]);
            if (textSize != 0) {
                ct_tab_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            mTextViewList.add(ct_tab_name);

            // 初始化 RelativeLayout存入tag
            RelativeLayout rl_tab = tabView.findViewById(R.id.rl_tab);
            rl_tab.setTag(i);

            // 单个tab 选中监听
            rl_tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag set above holds the tab index as an Integer.
                    int index = (int) v.getTag();
                    tabSel(index);
                }
            });

            addView(tabView, layoutParams);
        }

        // 默认首页被选中
        tabSel(0);
    }


    /**
     * 选中事件
     *
     * @param index
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void tabSel(int index) {
        // 点击监听非空
        if (null != mTabListener) {
            // The listener is told first, even for an index outside the range, which leaves every
            // tab styled as unselected.
            mTabListener.onTabSelected(index);
        }
        // 模拟checkedTextView的选中状态
        for (int j = 0; j < size; j++) {
            // 从 list 获取
            TextView mText = mTextViewList.get(j);

            // 选中颜色改变
            if (index == j) {
                // -1 means no color attribute was given, so the white color resource is used. A
                // background changes only when a drawable was given; otherwise the layout's own
                // background stays.
                if (txtCheckedColor != -1) {
                    mText.setTextColor(txtCheckedColor);
                } else {
                    mText.setTextColor(getResources().getColor(R.color.white));
                }
                if (null != txtCheckedBg) {
                    mText.setBackground(txtCheckedBg);
                }

            } else {
                if (txtUnCheckColor != -1) {
                    mText.setTextColor(txtUnCheckColor);
                } else {
                    mText.setTextColor(getResources().getColor(R.color.white));
                }
                if (null != txtUnCheckBg) {
                    mText.setBackground(txtUnCheckBg);
                }

            }
        }
    }

    /**
     * 主动选择tab
     *
     * @param index
     */
    public void setTabSelected(int index) {
        tabSel(index);
    }

    /**
     * 重新安排tab的显示需要调用此函数
     *
     * @param tabs
     */
    public void setTabs(CharSequence[] tabs) {
        // tabs must not be null. The old views and list are cleared first, so indices restart at
        // 0. The rebuild selects tab 0 again, and a listener set by now is notified of index 0.
        this.mTabs = tabs;
        mTextViewList.clear();
        removeAllViews();
        initView(mContext);
    }

    /**
     * 点击事件回调
     *
     * @param listener
     */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mTabListener = listener;
    }

    public interface OnTabSelectedListener {
        // 点击Tab事件
        void onTabSelected(int index);
    }
}
