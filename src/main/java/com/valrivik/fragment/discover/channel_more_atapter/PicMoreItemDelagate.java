/*
 * Binds a picture post with at least three comma-separated URLs into a three-image row. The row
 * shows the avatar, the first three pictures, the caption, the photo count, the author and the
 * view count. Tapping the row opens the picture viewer with the post's ids. The share button opens
 * a dialog only for logged-in users.
 */
package com.valrivik.fragment.discover.channel_more_atapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valrivik.R;
import com.valrivik.adapter.recyclerview.base.ItemViewDelegate;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.domain.ContentResourcesData;
import com.valrivik.fragment.discover.ChannelPictureViewerFragment;
import com.valrivik.utils.AppStatusUtil;
import com.valrivik.utils.IntentUtils;
import com.valrivik.utils.ShareDialog;
import com.valrivik.utils.StringUtils;

import java.util.List;

/**
 * 三张图片
 */
public class PicMoreItemDelagate implements ItemViewDelegate<Object> {
    /**
     * Prefix joined to the relative icon and share paths, and handed to
     * StringUtils.parsePictureData together with the URL list.
     */
    String host;
    int resourceSource;
    public PicMoreItemDelagate(String host,int resourceSource){
        this.host=host;
        this.resourceSource=resourceSource;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_more_three_pic;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        ContentResourcesData data = ((ContentResourcesData) item);
        // The item must be a ContentResourcesData with a non-null resUrl, or the cast or the split
        // throws. "a.jpg,b.jpg,c.jpg" splits into three parts and lands here; two parts go to
        // PicOneItemDelagate.
        return data.resType == 1 && data.resUrl.split(",").length>=3;
    }

    @Override
    public void convert(ViewHolder holder, Object t, int position) {
        final ContentResourcesData item = ((ContentResourcesData)t);
        final List<String> pictureList = StringUtils.parsePictureData(host, item.resUrl);

        holder.setImageRoundResource(R.id.iv_portrait,host+item.icon);
        // Indices 0 to 2 assume parsePictureData returns at least three entries, which the check
        // in isForViewType makes only on the raw comma split.
        holder.setImageResource(R.id.iv_pic, pictureList.get(0));
        holder.setImageResource(R.id.iv_pic_two, pictureList.get(1));
        holder.setImageResource(R.id.iv_pic_three, pictureList.get(2));
        holder.setText(R.id.iv_des, item.resName);
        holder.setText(R.id.iv_pic_number, item.photoCount + "");
        holder.setText(R.id.iv_author, item.lastname);
        holder.setText(R.id.iv_preview_number, item.browseTotal+"次浏览");
        holder.setText(R.id.iv_author, item.lastname);


        // Kept so the click handlers can reach the row's Context; the casts to Activity below need
        // that Context to be an Activity.
        final View view=holder.getView(R.id.ly_pic);
        holder.setOnClickListener(R.id.ly_pic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putInt("resourceId",item.resourceId);
                bundle.putInt("resourceSource",resourceSource);
                bundle.putInt("customerId",item.customerId);
                IntentUtils.startFragment((Activity)view.getContext(), bundle, ChannelPictureViewerFragment.class);
            }
        });

        holder.setOnClickListener(R.id.iv_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatusUtil.isLogin((Activity) view.getContext())) {

                    new ShareDialog(view.getContext(),pictureList.get(0),host+item.shareUrl,item.resName).showDialog(1,false);
                }
            }
        });
    }
}
