/*
 * Min-height attribute built on AutoAttr, which passes the value on to execute, where it is
 * applied through setMinimumHeight. generate picks the base from a flag, and getMinHeight reads
 * the current minimum back on any API level.
 */
package com.valrivik.autolayout.attr;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;

public class MinHeightAttr extends AutoAttr{
    public MinHeightAttr(int pxVal, int baseWidth, int baseHeight) {
        super(pxVal, baseWidth, baseHeight);
    }

    @Override
    protected int attrVal() {
        return 32768;
    }

    @Override
    protected boolean defaultBaseWidth() {
        // false here, whereas MinWidthAttr returns true.
        return false;
    }

    @Override
    protected void execute(View view, int val) {
        try{
            // Any exception from the view is swallowed, leaving its minimum height as it was.
            view.setMinimumHeight(val);
        }catch (Exception e){}
    }

    /**
     * Flag 1 passes 32768 as baseWidth, flag 2 passes it as baseHeight, and flag 3 passes zero for
     * both; any other flag returns null.
     */
    public static MinHeightAttr generate(int pxVal, int baseFlag){
        MinHeightAttr params = null;
        switch (baseFlag) {
            case 1:
                params = new MinHeightAttr(pxVal, 32768, 0);
                break;
            case 2:
                params = new MinHeightAttr(pxVal, 0, 32768);
                break;
            case 3:
                params = new MinHeightAttr(pxVal, 0, 0);
                break;
        }
        return params;
    }

    public static int getMinHeight(View view){
        // API 16 and up offer the getter; older levels read the field by reflection, and any
        // failure there returns 0.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN){//>=16;
            return view.getMinimumHeight();
        }else{//<=15  反射获取隐藏属性值 mMinHeight
            try {
                Field field = view.getClass().getField("mMinHeight");
                field.setAccessible(true);
                return (int) field.get(view);
            }catch (Exception e){}
        }
        return 0;
    }
}
