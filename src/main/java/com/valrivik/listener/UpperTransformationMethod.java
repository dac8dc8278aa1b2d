/*
 * Displays ASCII letters a–z as capitals while the underlying text keeps the typed case.
 */
package com.valrivik.listener;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows typed lower-case letters as upper case.
 */
public class UpperTransformationMethod extends ReplacementTransformationMethod {
    /**
     * LOWER[i] is shown as UPPER[i], so both arrays keep equal length and order.
     */
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
