/*
 * Shows one key/value row whose two text children come from XML. onFinishInflate binds both
 * children, and fillDate then writes both labels.
 */
package com.valrivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.R;

/**
 * Describe: 充值记录选择布局
 *
 */
public class ItemView extends RelativeLayout {

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemView(Context context) {
        super(context);
    }

    public TextView mKey;
    public TextView mValue;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mKey = (TextView)findViewById(R.id.charge_key);
        mValue = (TextView) findViewById(R.id.charge_value);
        // Inflation fails at once if either child id is absent, so fillDate can rely on both
        // fields being set. A view built in code without inflating these children keeps them null.
        if (null == mKey || null == mValue) {
            throw new InflateException("Miss a child?");
        }
    }

    public void fillDate(String keyName, String valueName) {
        mKey.setText(keyName);
        mValue.setText(valueName);
    }
}
