/*
 * Min-width attribute built on AutoAttr, which passes the value on to execute, where it is applied
 * through setMinimumWidth. generate picks the base from a flag, and getMinWidth reads the current
 * minimum back on any API level.
 */
package com.valrivik.autolayout.attr;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;

public class MinWidthAttr extends AutoAttr{
    public MinWidthAttr(int pxVal, int baseWidth, int baseHeight) {
        super(pxVal, baseWidth, baseHeight);
    }

    @Override
    protected int attrVal() {
        return 8192;
    }

    @Override
    protected boolean defaultBaseWidth() {
        // true here, whereas MinHeightAttr returns false.
        return true;
    }

    @Override
    protected void execute(View view, int val) {
        // Unlike MinHeightAttr, any exception from the view reaches the caller.
        view.setMinimumWidth(val);
    }

    public static int getMinWidth(View view){
        // API 16 and up offer the getter; older levels read the field by reflection, and any
        // failure there returns 0.
        if(android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.JELLY_BEAN){//>=16;
            return view.getMinimumWidth();
        }else{//<=15  反射获取隐藏属性值 mMinWidth
            try {
                Field field = view.getClass().getField("mMinWidth");
                field.setAccessible(true);
                return (int) field.get(view);
            } catch (Exception e) {}//简单处理异常
        }
        return 0;
    }

    /**
     * Flag 1 passes 8192 as baseWidth, flag 2 passes it as baseHeight, and flag 3 passes zero for
     * both; any other flag returns null.
     */
    public static MinWidthAttr generate(int pxVal, int baseFlag) {
        MinWidthAttr params = null;
        switch (baseFlag) {
            case 1:
                params = new MinWidthAttr(pxVal, 8192, 0);
                break;
            case 2:
                params = new MinWidthAttr(pxVal, 0, 8192);
                break;
            case 3:
                params = new MinWidthAttr(pxVal, 0, 0);
                break;
        }
        return params;
    }
}
