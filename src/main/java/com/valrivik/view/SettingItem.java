/*
 * Builds a settings row entirely in code: an icon on the left, a label to its right, an arrow at
 * the right edge, a count badge near the arrow and a 1 px divider along the bottom. The
 * constructor first reads the SettingItem XML attributes into fields. initView then creates each
 * child and applies those fields through the private setters, so every field must be filled before
 * initView runs. After construction, only setMessageNumber and setItemSrc change the row.
 */
package com.valrivik.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.autolayout.utils.AutoUtils;

public class SettingItem extends RelativeLayout {
    private static final String TAG = "SettingItem";
    private ImageView iv_item;
    private TextView tv_item_name;
    private ImageView set_item_next;
    private TextView line;
    private int textId;
    private String textString;
    private int  textColor;
    private int arrow_visibility;
    private int divider_visibility;
    private int divider_marginLeft;
    private int divider_marginRight;
    private Context mContext;
    private int srcId;
    private int textSize;
    private int message_red_visibility;
    private TextView tvMessage;

    public SettingItem(Context context) {
        this(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SettingItem, defStyleAttr, 0);
        if (a != null) {
            // Only attributes written in the XML are visited. Any field whose attribute is absent
            // keeps Java's default 0: for arrow, divider and badge visibility 0 is View.VISIBLE,
            // and for text size and color 0 means the fallback in setTextSize or setTextColor is
            // used.
            int indexCount = a.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int attr = a.getIndex(i);
                switch (attr) {
                    // 为控件设置相关属性
                    case R.styleable.SettingItem_item_src:
                        srcId = a.getResourceId(attr, 0);
                        break;

                    case R.styleable.SettingItem_item_text:
                        textId = a.getResourceId(attr, 0);
                        // A reference such as @string/x fills both fields, while a literal string
                        // fills only textString and leaves textId 0; setText prefers textString.
                        textString = a.getString(attr);
                        break;

                    case R.styleable.SettingItem_item_textColor:
                        // 0xff000000 is opaque black, used only when the attribute value cannot be
                        // read as a color.
                        textColor = a.getColor(attr, 0xff000000);
                        break;

                    case R.styleable.SettingItem_item_textSize:
                        // The XML pixel size goes through AutoUtils.getPercentHeightSize here, but
                        // the 49 px fallback in setTextSize does not.
                        textSize = AutoUtils.getPercentHeightSize(a.getDimensionPixelSize(
                                attr, 49));
                        break;

                    case R.styleable.SettingItem_divider_visibility:
                        divider_visibility = a.getInteger(attr, 0);
                        break;

                    case R.styleable.SettingItem_arrow_visibility:
                        // The same integer is stored for both arrow and badge. If
                        // message_red_visibility is also given, whichever index the loop visits
                        // later decides the badge. Values are View visibility codes: 0 is VISIBLE
                        // and 8 is GONE.
                        arrow_visibility = a.getInteger(attr, 8);
                        // 没有break：箭头的可见性同时作用于消息提示
                    case R.styleable.SettingItem_message_red_visibility:
                        message_red_visibility = a.getInteger(attr, 8);
                        break;

                    case R.styleable.SettingItem_divider_marginLeft:
                        divider_marginLeft = AutoUtils.getPercentHeightSize(a.getDimensionPixelSize(
                                attr, 0));
                        break;

                    case R.styleable.SettingItem_divider_marginRight:
                        divider_marginRight = AutoUtils.getPercentHeightSize(a.getDimensionPixelSize(
                                attr, 0));
                        break;

                    default:
                        break;
                }
            }

            // Every attribute must be copied into fields before the array is returned with
            // recycle.
            a.recycle();
        }

        // Must run after the loop, because it applies the fields just read.
        initView(context);
    }

    private void initView(Context context) {
        LayoutParams iv_itemParams = new LayoutParams(
                AutoUtils.getPercentHeightSize(60),
                AutoUtils.getPercentHeightSize(60));
        // 垂直居中
        iv_itemParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // 设置左边距
        iv_itemParams.leftMargin = AutoUtils
                .getPercentHeightSize(100);
        iv_item = new ImageView(context);
        // The id must be set before the label's RIGHT_OF rule refers to R.id.setting_icon.
        // setItemSrc leaves the image empty when srcId is 0.
        iv_item.setId(R.id.setting_icon);
        setItemSrc(srcId);
        addView(iv_item, iv_itemParams);

        LayoutParams tv_item_nameParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // 垂直居中
        tv_item_nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // 设置他在图片的右边位置
        tv_item_nameParams.addRule(RelativeLayout.RIGHT_OF,
                R.id.setting_icon);
        // 设置图片和文字的间距
        tv_item_nameParams.leftMargin = AutoUtils
                .getPercentHeightSize(100);

        tv_item_name = new TextView(context);
        tv_item_name.setId(R.id.setting_name);

        // Color 0 keeps the TextView's default color, and size 0 falls back to 49 px.
        setTextColor(textColor);
        setTextSize(textSize);
        setText(textId,textString);

        addView(tv_item_name, tv_item_nameParams);

        LayoutParams set_item_nextParams = new LayoutParams(
                AutoUtils.getPercentHeightSize(50),
                AutoUtils.getPercentHeightSize(40));
        // 箭头垂直居中
        set_item_nextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // 设置他在最右边
        set_item_nextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // 设置右边边距
        set_item_nextParams.rightMargin = AutoUtils
                .getPercentHeightSize(20);

        set_item_next = new ImageView(context);
        set_item_next.setId(R.id.setting_arrow);
        set_item_next
                .setImageResource(R.mipmap.icon_right_arrow);
        setArrowVis(arrow_visibility);

        addView(set_item_next, set_item_nextParams);

        LayoutParams line_Params = new LayoutParams(
                LayoutParams.MATCH_PARENT, 1);

        line_Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        line = new TextView(mContext);
        line.setBackgroundColor(getResources().getColor(
                R.color.gray_line));

        line.setId(R.id.setting_line);
        // The params are attached before the margin setters, because those read
        // line.getLayoutParams() and cast it to RelativeLayout.LayoutParams. Without this the cast
        // would have no params to work on.
        line.setLayoutParams(line_Params);
        setDividerVis(divider_visibility);
        setDividerMarginLeft(divider_marginLeft);
        setDividerMarginRight(divider_marginRight);
        addView(line);

        LayoutParams messageParams = new LayoutParams(
                AutoUtils.getPercentHeightSize(80),
                AutoUtils.getPercentHeightSize(50));
        messageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        messageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Both the badge and the arrow align to the parent's right. The badge is given a larger
        // right margin than the arrow (150 against 20 units passed to getPercentHeightSize).
        messageParams
                .rightMargin = AutoUtils.getPercentHeightSize(150);

        tvMessage = new TextView(mContext);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setId(R.id.setting_message_number);
        tvMessage.setLayoutParams(messageParams);
        tvMessage.setTextColor(Color.parseColor("#FF2F2F"));
        tvMessage.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // COMPLEX_UNIT_PX makes the badge size raw pixels, not the scaled units the one-argument
        // setTextSize uses.
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentHeightSize(33));
        tvMessage.setBackgroundResource(R.mipmap.icon_message_bg);

        // The badge starts with the visibility read from XML, so a visible badge shows its
        // background with no number until setMessageNumber is called.
        setMessageRedVis(message_red_visibility);
        addView(tvMessage);
        // Makes the whole row respond to presses, so a click listener set on it fires and
        // pressed-state drawables apply.
        setClickable(true);
    }
    private void setMessageRedVis(int message_red_visibility) {
        tvMessage.setVisibility(message_red_visibility);
    }

    /**
     * 设置消息数量，小于等于0时隐藏消息提示
     */
    public void setMessageNumber(int number){
        // Example: 3 sets visibility 0 and text "3". Either 0 or -2 sets 8 (GONE) and leaves the
        // old text in place.
        if (number <= 0){
            message_red_visibility = 8;
            setMessageRedVis(message_red_visibility);
        }else {
            message_red_visibility = 0;
            setMessageRedVis(message_red_visibility);
            tvMessage.setText("" + number);
        }
    }
    private void setTextSize(int textSize) {
        // With no item_textSize attribute, textSize stays 0 and the label gets a plain 49 px. A
        // value that was set was already converted in the constructor.
        if (textSize != 0){
            tv_item_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        }else tv_item_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,49);
    }

    private void setTextColor(int textColor) {
        if (textColor != 0){
            tv_item_name.setTextColor(textColor);
        }

    }

    private void setText(int textId,String textString) {
        // A non-empty textString wins. If it is empty and textId is 0, the label keeps no text.
        if (!TextUtils.isEmpty(textString)){
            tv_item_name.setText(textString);
        }else if (textId != 0){
            tv_item_name.setText(mContext.getString(textId));
        }
    }
    private void setDividerMarginLeft(int divider_marginLeft) {
        // The cast holds because initView attached RelativeLayout.LayoutParams before calling
        // this. Setting the params again makes the divider lay out again with the new margin.
        LayoutParams lp = (LayoutParams) line.getLayoutParams();
        lp.leftMargin = divider_marginLeft;
        line.setLayoutParams(lp);
    }

    private void setDividerMarginRight(int divider_marginRight) {
        LayoutParams lp = (LayoutParams) line.getLayoutParams();
        lp.rightMargin = divider_marginRight;
        line.setLayoutParams(lp);
    }

    private void setArrowVis(int arrow_visibility) {
        set_item_next.setVisibility(arrow_visibility);
    }

    private void setDividerVis(int divider_visibility) {
        line.setVisibility(divider_visibility);
    }

    public void setItemSrc(int srcId) {
        // 0 is the no-icon value left when item_src is absent, and the current image is kept in
        // that case.
        if (srcId!=0){
            iv_item.setImageResource(srcId);
        }
    }
}
