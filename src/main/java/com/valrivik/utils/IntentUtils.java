/*
 * Starts activities, optionally with one Serializable extra, and opens fragments inside
 * FragmentContainerActivity, which receives the fragment's class name under "page_name".
 */
package com.valrivik.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrivik.activity.base.FragmentContainerActivity;

import java.io.Serializable;

public class IntentUtils {

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static void startActivity(Context context, Class<?> cls, String key, Serializable value) {
        Intent intent = new Intent(context, cls);
        // The target reads the value back with getSerializableExtra(key).
        intent.putExtra(key, value);
        context.startActivity(intent);
    }

    /**
     * Opens a fragment in FragmentContainerActivity ("page_name" = its class name).
     */
    public static void startFragment(Context context, Class<?> fragment) {
        startFragment(context, null, fragment);
    }

    /**
     * As startFragment; the bundle goes along as the intent's extras.
     */
    public static void startFragment(Context context, Bundle bundle, Class<?> fragment) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        // The bundle's extras go in first, so a "page_name" key in the bundle is overwritten by
        // the fragment's name.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // getName gives the full binary name, for example com.example.FooFragment, or Outer$Inner
        // for a nested class.
        intent.putExtra("page_name", fragment.getName());
        context.startActivity(intent);
    }
}
