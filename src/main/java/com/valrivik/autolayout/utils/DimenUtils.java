/*
 * Tells whether a resource value is a dimension written in plain pixels.
 */
package com.valrivik.autolayout.utils;

import android.util.TypedValue;

public class DimenUtils {
    private static final int TYPE_MASK = 0xf;
    private static final int TYPE_SHIFT = 0;

    //TypedValue.TYPE_DIMENSION, TypedValue.COMPLEX_UNIT_PX
    private static int getComplexUnit(int data) {
        // The unit sits in the low four bits of data: px has unit 0, dp has unit 1.
        return (data >> TYPE_SHIFT) & TYPE_MASK;
    }

    //data type ：TypedValue.TYPE_DIMENSION,unit:TypedValue.COMPLEX_UNIT_PX 此时此值的单位即单px纯数字
    public static boolean isPxVal(TypedValue value) {
        return value != null && value.type == TypedValue.TYPE_DIMENSION &&
                getComplexUnit(value.data) == TypedValue.COMPLEX_UNIT_PX;
    }
}
