// Stand-in for the Baidu map SDK (not served here): an icon given by resource, asset or view;
// its bitmap is made when the map draws it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

import java.io.InputStream;

public class BitmapDescriptor {
    private final int mResId;
    private final String mAsset;
    private final View mView;
    private Bitmap mBitmap;

    BitmapDescriptor(int resId, String asset, View view) {
        mResId = resId;
        mAsset = asset;
        mView = view;
    }

    public View getView() {
        return mView;
    }

    Bitmap getBitmap() {
        Context context = SDKInitializer.getContext();
        // A view-made icon yields no bitmap here, unlike the Baidu SDK, which turns the view into
        // a bitmap.
        if (mBitmap == null && context != null && mView == null) {
            if (mAsset != null) {
                try {
                    InputStream in = context.getAssets().open(mAsset);
                    try {
                        mBitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    mBitmap = null;
                }
            } else {
                mBitmap = BitmapFactory.decodeResource(context.getResources(), mResId);
            }
        }
        return mBitmap;
    }

    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
