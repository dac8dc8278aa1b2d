/*
 * Shows one list row per Channel loaded by a paged DiscoverRequest, each row holding a category
 * name, a "more" link and up to four preview tiles built from the channel's first content
 * resources. Subclasses only supply the resource source, which goes to the request, to the "more"
 * screen and to the item screens. Tile clicks open a video activity for MP4 resources and a
 * picture-viewer fragment for other types, with URLs formed by prefixing msgBase.host. The list
 * adapter is wrapped once in a HeaderAndFooterWrapper that adds an empty header row.
 */
package com.valrivik.fragment.discover;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.valrivik.R;
import com.valrivik.activity.DiscoverVideoActivity;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.valrivik.domain.Channel;
import com.valrivik.domain.ContentResourcesData;
import com.valrivik.domain.MsgBase;
import com.valrivik.domain.VideoData;
import com.valrivik.fragment.base.CommonLoadMoreFragment;
import com.valrivik.request.BaseRequest;
import com.valrivik.request.DiscoverRequest;
import com.valrivik.utils.IntentUtils;
import com.valrivik.utils.StringUtils;
import com.valrivik.utils.ViewUtil;

import java.lang.reflect.Type;

public abstract class ChannelFragment extends CommonLoadMoreFragment {
    /**
     * The resType value treated as video; every other value is handled as a picture set.
     */
    private static int MP4 = 2;

    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    /**
     * Hides the title header as a side effect, so the returned empty title is never shown.
     */
    @Override
    protected String getHeadTitle() {
        setHeaderVisibility(View.GONE);
        return "";
    }

    @Override
    protected Type getType() {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson can parse the
        // response as MsgBase of Channel.
        return new TypeToken<MsgBase<Channel>>() {
        }.getType();
    }

    @Override
    protected String getEmptyDes() {
        return getString(R.string.no_data_text);
    }

    @Override
    protected BaseRequest getBaseRequest() {
        // pageSize and pageNo come from the load-more base class, so each call builds the request
        // for the current page.
        return new DiscoverRequest(pageSize, pageNo, getResourceSource());
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_discover_ii;
    }

    @Override
    protected void subConvert(ViewHolder holder, Object object, int position) {
        final Channel channel = (Channel) object;
        holder.setText(R.id.channel_name, channel.categoryName);

        // A channel with no resources hides the whole tile area and skips the tile setup below,
        // but the more link is still wired.
        holder.setVisible(R.id.ly_item, channel.contentResources.size() != 0);

        holder.setOnClickListener(R.id.tv_more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreOnClick(channel.categoryCode, getResourceSource(), channel.categoryName);
            }
        });

        // Each tile container is visible only when the channel has at least that many resources,
        // and only that many setGrid calls run, so get(index) never goes past the list end. For
        // example, 3 resources show ly_one to ly_three, hide ly_four, and run setGridOne through
        // setGridThree; 7 resources still show only four tiles.
        if (channel.contentResources.size() != 0) {
            holder.setVisible(R.id.ly_one, channel.contentResources.size() >= 1);
            holder.setVisible(R.id.ly_two, channel.contentResources.size() >= 2);
            holder.setVisible(R.id.ly_three, channel.contentResources.size() >= 3);
            holder.setVisible(R.id.ly_four, channel.contentResources.size() >= 4);

            if (channel.contentResources.size() < 2) {
                setGridOne(holder, channel);
            } else if (channel.contentResources.size() < 3) {
                setGridOne(holder, channel);
                setGridTwo(holder, channel);
            } else if (channel.contentResources.size() < 4) {
                setGridOne(holder, channel);
                setGridTwo(holder, channel);
                setGridThree(holder, channel);
            } else {
                setGridOne(holder, channel);
                setGridTwo(holder, channel);
                setGridThree(holder, channel);
                setGridFour(holder, channel);
            }

        }
    }

    /**
     * Opens ChannelMoreFragment with exactly the keys it reads back in onEnter: categoryCode,
     * categoryName and resourceSource.
     */
    private void moreOnClick(String categoryCode, int resourceSource, String categoryName) {
        Bundle bundle = new Bundle();
        bundle.putString("categoryCode", categoryCode);
        bundle.putString("categoryName", categoryName);
        bundle.putInt("resourceSource", resourceSource);
        IntentUtils.startFragment(mContext, bundle, ChannelMoreFragment.class);
    }

    /**
     * For MP4 the VideoData gets host + resUrl + ".jpg" as the still image, host + shareUrl as the
     * share link and host + resUrl as the play URL. Other types pass only the resource id, the
     * source and the customer id to the picture viewer.
     */
    private void gridOnClick(ContentResourcesData bean, int resourceSource) {
        if (bean.resType == MP4) {
            VideoData videoData = new VideoData(bean.resourceId, bean.resName, msgBase.host + bean.resUrl + ".jpg",
                    msgBase.host + bean.shareUrl, msgBase.host + bean.resUrl);
            Intent intent = new Intent(getActivity(), DiscoverVideoActivity.class);
            intent.putExtra("video_data_send", videoData);
            startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("resourceId", bean.resourceId);
            bundle.putInt("resourceSource", resourceSource);
            bundle.putInt("customerId", bean.customerId);
            IntentUtils.startFragment(mContext, bundle, ChannelPictureViewerFragment.class);
        }
    }

    /**
     * Fills tile one from resource 0. Picture sets with more than one photo take their cover URL
     * from StringUtils.getFirst, while single pictures and videos use host + resUrl, and
     * setImageResource then adds ".jpg" for videos. Video tiles show the length and the camera
     * icon; picture tiles show the picture icon and the count. setGridTwo to setGridFour repeat
     * this for indexes 1 to 3 with their own view ids.
     */
    private void setGridOne(ViewHolder holder, Channel channel) {
        final ContentResourcesData bean = channel.contentResources.get(0);

        setImageResource(holder, R.id.iv_one, bean.resType, bean.resType != MP4 && bean.photoCount > 1 ? StringUtils
                .getFirst(msgBase.host, bean.resUrl) : msgBase.host + bean.resUrl);
        holder.setVisible(R.id.iv_one_pic, bean.resType != MP4);
        holder.setVisible(R.id.tv_one_video_length, bean.resType == MP4);
        holder.setText(R.id.tv_one_video_length, bean.videoLength);
        setPhotoCount(holder, R.id.tv_one_pic_number, bean.resType, bean.photoCount);
        holder.setVisible(R.id.iv_one_camera, bean.resType == MP4);

        holder.setOnClickListener(R.id.ly_one, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gridOnClick(bean, getResourceSource());
            }
        });
    }

    private void setGridTwo(ViewHolder holder, Channel channel) {
        final ContentResourcesData bean = channel.contentResources.get(1);
        setImageResource(holder, R.id.iv_two, bean.resType, bean.resType != MP4 && bean.photoCount > 1 ?
                StringUtils.getFirst(msgBase.host, bean.resUrl) : msgBase.host + bean.resUrl);
        holder.setVisible(R.id.iv_two_pic, bean.resType != MP4);
        holder.setVisible(R.id.tv_two_video_length, bean.resType == MP4);
        holder.setText(R.id.tv_two_video_length, bean.videoLength);
        setPhotoCount(holder, R.id.tv_two_pic_number, bean.resType, bean.photoCount);
        holder.setVisible(R.id.iv_two_camera, bean.resType == MP4);

        holder.setOnClickListener(R.id.ly_two, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gridOnClick(bean, getResourceSource());
            }
        });
    }

    private void setGridThree(ViewHolder holder, Channel channel) {
        final ContentResourcesData bean = channel.contentResources.get(2);

        setImageResource(holder, R.id.iv_three, bean.resType, bean.resType != MP4 && bean.photoCount > 1 ? StringUtils
                .getFirst(msgBase.host, bean.resUrl) : msgBase.host + bean.resUrl);
        holder.setVisible(R.id.iv_three_pic, bean.resType != MP4);
        holder.setVisible(R.id.tv_three_video_length, bean.resType == MP4);
        holder.setText(R.id.tv_three_video_length, bean.videoLength);
        setPhotoCount(holder, R.id.tv_three_pic_number, bean.resType, bean.photoCount);
        holder.setVisible(R.id.iv_three_camera, bean.resType == MP4);

        holder.setOnClickListener(R.id.ly_three, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gridOnClick(bean, getResourceSource());
            }
        });
    }

    private void setGridFour(ViewHolder holder, Channel channel) {
        final ContentResourcesData bean = channel.contentResources.get(3);
        setImageResource(holder, R.id.iv_four, bean.resType, bean.resType != MP4 && bean.photoCount > 1 ?
                StringUtils.getFirst(msgBase.host, bean.resUrl) : msgBase.host + bean.resUrl);
        holder.setVisible(R.id.iv_four_pic, bean.resType != MP4);
        holder.setVisible(R.id.tv_four_video_length, bean.resType == MP4);
        holder.setText(R.id.tv_four_video_length, bean.videoLength);
        setPhotoCount(holder, R.id.tv_four_pic_number, bean.resType, bean.photoCount);
        holder.setVisible(R.id.iv_four_camera, bean.resType == MP4);

        holder.setOnClickListener(R.id.ly_four, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gridOnClick(bean, getResourceSource());
            }
        });
    }

    /**
     * Video URLs get ".jpg" appended to load a still image; for example, host "h/" and resUrl
     * "v/9" become "h/v/9.jpg". If the view lookup returns null, no image is loaded.
     */
    public void setImageResource(ViewHolder holder, int viewID, int resType, String url) {
        if (resType == MP4) {
            url = TextUtils.concat(url, ".jpg").toString();
        }
        ImageView iv = (ImageView) holder.getView(viewID);
        if (iv != null) {
            Glide.with(mContext).load(url).placeholder(R.color.gray_line).crossFade().into(iv);
        }
    }

    /**
     * Shows the photo count as text for non-video resources and hides the label for videos.
     */
    public void setPhotoCount(ViewHolder holder, int id, int resType, int count) {
        holder.setVisible(id, resType != MP4);
        if (resType != MP4) {
            holder.setText(id, "" + count);
        }
    }

    /**
     * Builds the wrapper on the first call only, adding one empty header view and attaching the
     * wrapper as the list adapter. Later calls just refresh through the wrapper, which is the
     * adapter actually attached.
     */
    @Override
    public void notifyDataSetChanged() {
        if (mHeaderAndFooterWrapper == null) {
            mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(getBaseAdapter());
            mHeaderAndFooterWrapper.addHeaderView(ViewUtil.getRecyclerViewEmptyHeader_ii(mContext));
            setAdapter(mHeaderAndFooterWrapper);
        }
        mHeaderAndFooterWrapper.notifyDataSetChanged();
    }

    /**
     * Supplied by each subclass and passed to DiscoverRequest, to ChannelMoreFragment and to the
     * picture viewer.
     */
    protected abstract int getResourceSource();
}
