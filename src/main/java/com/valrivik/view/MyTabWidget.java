/*
 * Builds a row of three bottom tabs, each inflated from one item layout with a name, an icon and a
 * hidden red dot. Tab texts and the normal and pressed icons come from three parallel arrays
 * indexed by tab position. A click or setTabSelected runs tabSel, which notifies the listener. It
 * then recolors every tab so only the chosen one shows orange text and its pressed icon.
 */
package com.valrivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.autolayout.utils.AutoUtils;

import java.util.ArrayList;

/**
 * 讲用layout封装成的tabhost 并点击事件实现
 */
public class MyTabWidget extends LinearLayout {
    // drawable id
    private int[] mDrawableIDS = new int[]{R.mipmap.tab_discovery, R.mipmap.device_n, R.mipmap.my_n};
    // 按下 drawable id
    private int[] mDrawablePressIDS = new int[]{R.mipmap.tab_discovery_p, R.mipmap.device_p, R.mipmap.my_p};

    /**
     * The three arrays must stay the same length: size comes from mTabs and also indexes the two
     * icon arrays.
     */
    private int[] mTabs = new int[]{R.string.home_discover, R.string.device, R.string.mind};

    // 存放 TextView
    private ArrayList<TextView> mTextViewList = new ArrayList<>();
    // 存放 ImageView
    private ArrayList<ImageView> mImageViewList = new ArrayList<>();
    // 存放红点 ImageView
    private ArrayList<ImageView> mRedDotList = new ArrayList<>();

    private int size;

    private OnTabSelectedListener mTabListener;

    public MyTabWidget(Context context) {
        super(context, null);
        initView(context);
    }

    public MyTabWidget(Context context, AttributeSet attrs, int defStyleAttr) throws Exception {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    public MyTabWidget(Context context, AttributeSet attrs) throws Exception {
        this(context, attrs, 0);
    }

    /**
     *初始化View
     */
    private void initView(Context context){
        size = mTabs.length;

        setOrientation(LinearLayout.HORIZONTAL);
        // Each tab gets width 0 and weight 1 against a weight sum of 3, so each takes a third of
        // the row. One LayoutParams object is reused for every tab.
        setWeightSum(size);

        LayoutInflater inflater = LayoutInflater.from(context);
        // 初始化 layoutParams
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.weight = 1;

        for (int i = 0; i < size; i++) {
            View tabView = inflater.inflate(R.layout.item_tab, this, false);

            // TextView 初始化tab_name并存入list TextView
            CheckedTextView ct_tab_name = tabView.findViewById(R.id.ct_tab_name);
            ct_tab_name.setText(context.getString(mTabs[i]));
            mTextViewList.add(ct_tab_name);

            // ImageView 初始化tab图标并存入list ImageView
            ImageView iv_tab = tabView.findViewById(R.id.iv_tab);
            iv_tab.setImageResource(mDrawableIDS[i]);
            mImageViewList.add(iv_tab);

            // 初始化 ImageView红点 并隐藏 存入list ImageView
            ImageView iv_red_dot = tabView.findViewById(R.id.iv_red_dot);
            // Red dots start INVISIBLE, so they still keep their space. The list holds them by tab
            // index.
            iv_red_dot.setVisibility(INVISIBLE);
            mRedDotList.add(iv_red_dot);

            // 初始化 RelativeLayout存入tag
            RelativeLayout rl_tab = tabView.findViewById(R.id.rl_tab);
            rl_tab.setTag(i);

            // 单个tab 选中监听
            rl_tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag set above is an Integer holding the tab index, unboxed here.
                    int index = (int) v.getTag();
                    tabSel(index);

                }
            });

            // 根据ui手机屏幕像素比 适配view
            AutoUtils.autoSize(tabView);

            addView(tabView, layoutParams);
        }
        // 默认首页被选中
        tabSel(0);
    }

    /**
     * 选中事件
     * @param index
     */
    private void tabSel(int index) {
        // 点击监听非空
        if (null != mTabListener) {
            // The listener gets the index before recoloring, even when the current tab is chosen
            // again. The selection made at the end of initView runs before any listener can be
            // set, so it is never reported.
            mTabListener.onTabSelected(index);
        }
        // 模拟checkedTextView的选中状态
        for (int j = 0; j < size; j++) {
            // 从 list 获取
            TextView mText = mTextViewList.get(j);
            ImageView mImageView = mImageViewList.get(j);

            // 选中颜色改变
            if (index == j) {
                // An index outside 0..2 leaves every tab in its normal colors, though the listener
                // still receives that index.
                mText.setTextColor(this.getResources().getColor(R.color.orange));
                mImageView.setImageResource(mDrawablePressIDS[j]);
            } else {
                mText.setTextColor(this.getResources().getColor(R.color.home_normal));
                mImageView.setImageResource(mDrawableIDS[j]);
            }
        }
    }

    /**
     * 主动选择tab
     *
     * @param index
     */
    public void setTabSelected(int index) {
        // Takes the same path as a click, so the listener is notified too.
        tabSel(index);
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
