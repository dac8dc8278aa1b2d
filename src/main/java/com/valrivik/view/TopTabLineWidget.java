/*
 * Builds a row of equal-width tabs from a text array and keeps one tab marked as selected. Each
 * tab is inflated from item_top_tab and holds a label and an underline. The constructor reads
 * colors, backgrounds, text size and titles from XML. initView then inflates one tab per title
 * into two parallel lists, mTextViewList and mLineList, indexed by tab position. tabSel restyles
 * every tab from those lists and reports the index, and setTabs clears the lists and child views
 * before rebuilding from new titles.
 */
package com.valrivik.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.R;

import java.util.ArrayList;

public class TopTabLineWidget extends LinearLayout {

    /**
     * Starts empty, so a widget with no tabTitles attribute builds no tabs.
     */
    private CharSequence[] mTabs = new CharSequence[]{};
    private OnTabSelectedListener mTabListener;
    private int size;
    /**
     * Opaque white also serves as the not-set marker. For a color equal to 0xffffffff, tabSel uses
     * R.color.white for text and leaves the line's own background, so an explicit white in XML
     * behaves the same as no color.
     */
    private int txtCheckedColor = 0xffffffff;
    private int txtUnCheckColor = 0xffffffff;
    private int lineSelColor  = 0xffffffff;
    private ArrayList<TextView> mTextViewList = new ArrayList<TextView>();
    private ArrayList<View> mLineList = new ArrayList<View>();
    private Context mContext;
    private Drawable txtUnCheckBg;
    private Drawable txtCheckedBg;
    /**
     * 0 means the label keeps the text size from item_top_tab.
     */
    private int textSize;

    public TopTabLineWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MyTopTabWidgetStyle, defStyle, 0);
        if (a != null) {
            int indexCount = a.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int attr = a.getIndex(i);
                switch (attr) {
                    // 为控件设置相关属性
                    case R.styleable.MyTopTabWidgetStyle_txtCheckedColor:
                        txtCheckedColor = a.getColor(attr, 0xffffffff);
                        break;
                    case R.styleable.MyTopTabWidgetStyle_txtUnCheckColor:
                        txtUnCheckColor = a.getColor(attr, 0xffffffff);
                        break;

                    case R.styleable.MyTopTabWidgetStyle_lineSelColor:
                        lineSelColor = a.getColor(attr, 0xffffffff);
                        break;
                    case R.styleable.MyTopTabWidgetStyle_txtUnCheckBg:
                        txtUnCheckBg = a.getDrawable(attr);
                        break;
                    case R.styleable.MyTopTabWidgetStyle_txtCheckedBg:
                        txtCheckedBg = a.getDrawable(attr);
                        break;
                    case R.styleable.MyTopTabWidgetStyle_tabTextSize:
                        textSize = a.getDimensionPixelSize(
                                attr, 0);
                        break;

                    case R.styleable.MyTopTabWidgetStyle_tabTitles:
                        mTabs = a.getTextArray(attr);
                        break;

                    default:
                        break;
                }
            }
        }

        a.recycle();
        // Runs after parsing, because building the tabs reads mTabs, textSize and the colors.
        initView(context);
    }

    public TopTabLineWidget(Context context) {
        this(context, null);
    }

    public TopTabLineWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        // With no tabs, no children are added and no tab is selected; the count follows the tabs.
        size = mTabs.length;
        if (mTabs.length == 0) return;
        setOrientation(HORIZONTAL);
        // The weight sum equals the tab count, and each tab has width 0 with weight 1. For
        // example, 3 tabs each get one third of the row.
        setWeightSum(size);
        LayoutInflater inflater = LayoutInflater.from(context);
        // A single LayoutParams instance is shared by every tab added in the loop.
        LayoutParams layoutParams = new LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;

        for (int i = 0; i < size; i++) {
            // Inflated with attachToRoot false, so the tab can be added below with the weighted
            // params.
            View tabView = inflater.inflate(R.layout.item_top_tab, this, false);
            TextView ct_tab_name = (TextView) tabView.findViewById(R.id.ct_tab_name);
            View bottom_line = tabView.findViewById(R.id.bottom_line);
            android.view.ViewGroup.LayoutParams params = bottom_line.getLayoutParams();
            ct_tab_name.setText(mTabs[i]);
            if (textSize !=0)
            ct_tab_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            // The line is 12 px wider than the label's measured natural width, text set.
            params.width = mesureWidth(ct_tab_name)+12;

            mTextViewList.add(ct_tab_name);
            mLineList.add(bottom_line);
            RelativeLayout rl_tab = (RelativeLayout) tabView.findViewById(R.id.rl_tab);
            // The tag carries the position, so the click handler can tell which tab was clicked.
            rl_tab.setTag(i);
            rl_tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    tabSel(index);
                }
            });
            addView(tabView,layoutParams);
        }
        // Selects the first tab. In the constructor no listener is set yet, so this initial 0 is
        // reported only when setTabs runs after setOnTabSelectedListener.
        tabSel(0);
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void tabSel(int index) {
        // The listener is called before the restyle, and for any index. An index outside 0..size-1
        // selects no tab and hides every line.
        if (mTabListener != null) mTabListener.onTabSelected(index);
        for (int j = 0; j < size; j++) {
            TextView mText = mTextViewList.get(j);
            View mLine = mLineList.get(j);

            if (index == j) {
                if (txtCheckedColor != 0xffffffff)
                    mText.setTextColor(txtCheckedColor);
                else
                    mText.setTextColor(getResources().getColor(R.color.white));
                if (lineSelColor != 0xffffffff)
                    mLine.setBackgroundColor(lineSelColor);
                mLine.setVisibility(VISIBLE);
                if (txtCheckedBg != null)
                    mText.setBackground(txtCheckedBg);
            } else {
                if (txtUnCheckColor != 0xffffffff)
                    mText.setTextColor(txtUnCheckColor);
                else
                    mText.setTextColor(getResources().getColor(R.color.white));
                mLine.setVisibility(GONE);
                // The same Drawable object is set on every unselected label.
                if (txtUnCheckBg != null)
                    mText.setBackground(txtUnCheckBg);
            }
        }
    }

    /**
     * Takes the same path as a tab click, including the listener call.
     */
    public void setTabSelected(int index) {
        tabSel(index);
    }

    public void setTabs(CharSequence[] tabs) {
        mTabs = tabs;
        // The lists and children are cleared first, because initView only appends and tabSel reads
        // the lists by position 0..size-1.
        mTextViewList.clear();
        mLineList.clear();
        removeAllViews();
        initView(mContext);
    }

    /**
     * Interface definition for a callback to be invoked when a tab is selected.
     */
    public interface OnTabSelectedListener {
        /**
         * Called when a tab was selected.
         */
        void onTabSelected(int tabPosition);
    }

    /**
     * Sets the callback to be invoked when a tab has been selected.
     */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mTabListener = listener;
    }
    /**
     * 手动测量view的宽度
     */
    public int mesureWidth(View view) {
        int width = 0;
        if (view != null) {
            // UNSPECIFIED specs let the view report its natural size with no parent limit. A null
            // view gives 0.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            width = view.getMeasuredWidth();
        }
        return width;
    }

}
