/*
 * Binds a video post into a row with the avatar, thumbnail, caption, view count, author and an
 * optional duration label. Tapping the row packs the post into a VideoData and starts
 * DiscoverVideoActivity, and the share button opens a dialog only for logged-in users.
 */
package com.valrivik.fragment.discover.channel_more_atapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.valrivik.R;
import com.valrivik.activity.DiscoverVideoActivity;
import com.valrivik.adapter.recyclerview.base.ItemViewDelegate;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.domain.ContentResourcesData;
import com.valrivik.domain.VideoData;
import com.valrivik.utils.AppStatusUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ShareDialog;

public class VideoItemDelagate implements ItemViewDelegate<Object> {
    String host;
    int resourceSource;
    public VideoItemDelagate(String host,int resourceSource){
        this.host=host;
        this.resourceSource=resourceSource;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_more_video;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        ContentResourcesData data = ((ContentResourcesData) item);
        // Chosen on resType alone, whatever resUrl holds.
        return data.resType==2;
    }

    @Override
    public void convert(ViewHolder holder, Object t, int position) {
        final ContentResourcesData item = ((ContentResourcesData)t);

        holder.setImageRoundResource(R.id.iv_portrait,host+item.icon);
        // The thumbnail path is the video path plus ".jpg": a resUrl of "v/1.mp4" loads host +
        // "v/1.mp4.jpg".
        holder.setImageResource(R.id.iv_pic, host+item.resUrl+".jpg");

        holder.setText(R.id.iv_des, item.resName);
        holder.setText(R.id.iv_preview_number, item.browseTotal+"次浏览");
        holder.setText(R.id.iv_author, item.lastname);
        //视频长度为空不显示
        holder.setVisible(R.id.tv_video_length,!TextUtils.isEmpty(item.videoLength));
        // The text is set in both cases; the visibility set just above alone decides whether it
        // shows.
        holder.setText(R.id.tv_video_length, item.videoLength);
        final View view=holder.getView(R.id.ly_video);

        holder.setOnClickListener(R.id.ly_video, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the id, name, thumbnail URL, full share URL and full video URL to
                // VideoData, in that order.
                VideoData dataSend = new VideoData(item.resourceId, item.resName, host+item.resUrl+".jpg",host+item.shareUrl,host+item.resUrl);
                Intent intent = new Intent(view.getContext(),DiscoverVideoActivity.class);
                // The same extra key that ChannelBaseFragment uses when it starts
                // DiscoverVideoActivity.
                intent.putExtra("video_data_send",dataSend);
                view.getContext().startActivity(intent);
            }
        });

        holder.setOnClickListener(R.id.iv_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatusUtil.isLogin((Activity) view.getContext())) {
                    LogOrange.d("分享");

                    // Shares the thumbnail with the full share link and the title, passing 2 where
                    // the picture rows pass 1.
                    new ShareDialog(view.getContext(),host+item.resUrl+".jpg", host+item.shareUrl,item.resName).showDialog(2,false);
                }
            }
        });
    }
}
