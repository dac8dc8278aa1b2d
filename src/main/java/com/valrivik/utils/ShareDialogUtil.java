/*
 * Shows a dialog with a four-cell grid of share targets. On a tap it dismisses the dialog and
 * passes the stored image URL, link and description to a WechatShareUtil method chosen by cell
 * position, share type and a device flag. The context is cast to Activity on every tap, so it must
 * be an Activity. Only the first two cells lead to a share; the other two cells, and any share
 * type other than 1 or 2, show a toast instead.
 */
package com.valrivik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valrivik.R;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 共享
 *
 */

public class ShareDialogUtil {
    /**
     * These are grid cell indexes compared against the clicked position; only the first two pick a
     * share method.
     */
    private final static int WECHAT_MOMENT = 0;
    private final static int WECHAT_FRIEND = 1;
    private final static int QQ_FRIEND = 2;
    private final static int QQ_ZONE = 3;
    private Context mContext;
    private String mImageUrl;
    private String mHtmlUrl;
    private String mDesc;
    /**
     * These are the icons for the grid cells, indexed by adapter position, so they must keep the
     * same length and order as the label list built in showDialog.
     */
    protected int[] platformView = {R.mipmap.share_wechat_friend,
            R.mipmap.share_wechat, R.mipmap.share_qq, R.mipmap.share_qq_zone};

    /**
     * The dialog is created on the first showDialog call and reused afterwards, so later calls
     * only replace its content view and click listener.
     */
    private Dialog shareDialog;

    /**
     * This constructor leaves mHtmlUrl and mDesc null. The device-mode, type-1, first-cell path
     * uses only the image URL; every other share path passes these nulls on.
     */
    public ShareDialogUtil(Context context, String content) {
        mContext = context;
        mImageUrl = content;
    }

    public ShareDialogUtil(Context context, String content, String htmlUrl,
                           String desc) {
        mContext = context;
        mImageUrl = content;
        mHtmlUrl = htmlUrl;
        mDesc = desc;
    }

    /**
     * With isDevice true, shareType 1 selects picture sharing and 2 selects video sharing. With
     * isDevice false, both types send the same web-page share, so only the cell matters; for
     * example, isDevice false, shareType 2, position 1 calls shareHtmlFriend.
     */
    public void showDialog(final int shareType, final boolean isDevice) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_share, null);
        GridView gridView = (GridView) view.findViewById(R.id.share_gridview);
        List<String> data = new ArrayList<>();
        data.add(mContext.getString(R.string.wechat_friends));
        data.add(mContext.getString(R.string.wechat_contact));
        data.add(mContext.getString(R.string.qq_contact));
        data.add(mContext.getString(R.string.qq_zone));
        // convert gives each cell its label and the platformView icon at the same position.
        CommonAdapter<String> adapter = new CommonAdapter<String>(mContext, R.layout.item_share,
                data) {
            @Override
            public void convert(ViewHolder helper, String item, int position) {
                helper.setText(R.id.share_item_text, item);
                helper.setImageResource(R.id.share_item_view,
                        platformView[position]);
            }
        };
        gridView.setAdapter(adapter);
        if (shareDialog == null) {
            shareDialog = new Dialog(mContext, R.style.style_photo_dialog);
        }

        // The listener captures shareType and isDevice from this call. Because the dialog is
        // reused, each showDialog call installs a fresh view and listener.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The dialog is dismissed before any branch runs, including the branches that only
                // show a toast.
                shareDialog.dismiss();
                if (isDevice) {
                    if (shareType == 1 && position == WECHAT_MOMENT) {
                        WechatShareUtil.sharePictureMoment((Activity) mContext,
                                mImageUrl);
                    } else if (shareType == 1 && position == WECHAT_FRIEND) {
                        WechatShareUtil.sharePictureFriend((Activity) mContext,
                                mImageUrl, mDesc);
                    } else if (shareType == 2 && position == WECHAT_MOMENT) {
                        WechatShareUtil.shareVideoMoment((Activity) mContext,
                                mImageUrl, mHtmlUrl, mDesc);
                    } else if (shareType == 2 && position == WECHAT_FRIEND) {
                        WechatShareUtil.shareVideoFriend((Activity) mContext,
                                mImageUrl, mHtmlUrl, mDesc);
                    } else {
                        ToastUtil.showMessage((Activity) mContext, mContext.getString(R.string.other_function));
                    }
                } else {
                    if (shareType == 1 && position == WECHAT_MOMENT) {
                        WechatShareUtil.shareHtmlMoment((Activity) mContext,
                                mImageUrl, mHtmlUrl, mDesc);
                        LogOrange.d("mImageUrl:" + mImageUrl);
                        LogOrange.d("mHtmlUrl:" + mHtmlUrl);
                    } else if (shareType == 1 && position == WECHAT_FRIEND) {
                        WechatShareUtil.shareHtmlFriend((Activity) mContext,
                                mImageUrl, mHtmlUrl, mDesc);
                    } else if (shareType == 2 && position == WECHAT_MOMENT) {
                        LogOrange.d("mImageUrl:" + mImageUrl);
                        LogOrange.d("mHtmlUrl:" + mHtmlUrl);
                        WechatShareUtil.shareHtmlMoment((Activity) mContext,
                                mImageUrl, mHtmlUrl, mDesc);
                    } else if (shareType == 2 && position == WECHAT_FRIEND) {
                        WechatShareUtil.shareHtmlFriend((Activity) mContext,
                                mImageUrl, mHtmlUrl, mDesc);
                    } else {
                        ToastUtil.showMessage((Activity) mContext, mContext.getString(R.string.other_function));
                    }
                }
            }
        });

        // The newly inflated view replaces any previous content before the dialog is shown.
        shareDialog.setContentView(view);
        DialogUtil.showBottomDialog(shareDialog);
    }
}
