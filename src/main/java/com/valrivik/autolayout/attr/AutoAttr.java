package com.valrivik.autolayout.attr;

import android.view.View;

import com.valrivik.autolayout.utils.AutoUtils;

/**
 * A size given in pixels of the design screen, applied to a view scaled to the real screen.
 * baseWidth and baseHeight hold the flags of the attributes to scale by the width or by the
 * height; an attribute in neither is scaled as defaultBaseWidth() says.
 */
public abstract class AutoAttr {
    protected int pxVal;
    protected int baseWidth;
    protected int baseHeight;

    public AutoAttr(int pxVal, int baseWidth, int baseHeight) {
        this.pxVal = pxVal;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
    }

    public void apply(View view) {
        int val;
        if (useDefault()) {
            val = defaultBaseWidth() ? getPercentWidthSize() : getPercentHeightSize();
        } else if (baseWidth()) {
            val = getPercentWidthSize();
        } else {
            val = getPercentHeightSize();
        }
        if (val > 0) {
            val = Math.max(val, 1);
        }
        execute(view, val);
    }

    protected int getPercentWidthSize() {
        return AutoUtils.getPercentWidthSize(pxVal);
    }

    protected int getPercentHeightSize() {
        return AutoUtils.getPercentHeightSize(pxVal);
    }

    protected boolean baseWidth() {
        return contains(baseWidth, attrVal());
    }

    protected boolean useDefault() {
        return !contains(baseHeight, attrVal()) && !contains(baseWidth, attrVal());
    }

    protected boolean contains(int baseVal, int flag) {
        return (baseVal & flag) != 0;
    }

    protected abstract int attrVal();

    protected abstract boolean defaultBaseWidth();

    protected abstract void execute(View view, int val);
}
