/*
 * Paged, pull-to-refresh list of the videos and pictures in one channel, picked by the
 * "channelCode" intent extra. getData posts a MoreChannelRequest for mPageNo. Each reply sets
 * hostUrl and the page total, replaces the rows when page 1 arrives and appends them otherwise.
 * Images, avatars, detail links and share links are all built by prefixing row paths with hostUrl.
 * Refreshes come from the delayed autoRefresh, from onResume and from pull gestures. Load-more
 * asks for the page after the last one received.
 */
package com.valrivik.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.domain.ChannelDetailData;
import com.valrivik.domain.MoreChannelData;
import com.valrivik.domain.VideoData;
import com.valrivik.request.MoreChannelRequest;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.PhotoUtils;
import com.valrivik.utils.ShareDialog;
import com.valrivik.utils.StringUtils;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.ViewUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.MyPtrFrameLayout;
import com.valrivik.view.TopTitleView;

import java.util.ArrayList;

public class ChannelMoreActivity extends TopViewBaseActivity implements MyPtrFrameLayout.LoadMoreListener, MyPtrFrameLayout.RefreshListener {
    private static final String TAG = "ChannelMoreActivity";
    private ListView mListView;
    private MyPtrFrameLayout ptrFrameLayout;

    /**
     * Page count from the last reply, handed to the refresh layout so it can tell whether more
     * pages exist.
     */
    private int mPageTotal;
    /**
     * Next page to request. It is reset to 1 by refreshData and set to one past the answered page
     * on success.
     */
    private int mPageNo = 1;
    private int mPageSize = 20;
    private String channelCode;
    /**
     * Backing list shared with mAdapter. It is cleared only when a page-1 reply arrives, so old
     * rows stay visible while a refresh is loading.
     */
    private ArrayList<ChannelDetailData.VideoDetail> mVideoData = new ArrayList<>();

    /**
     * Set by each reply before its rows are added, so rows are never bound before it has a value.
     */
    private String hostUrl;
    private CommonAdapter<ChannelDetailData.VideoDetail> mAdapter;
    private Integer modeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground reloads from page 1, including the first resume right
        // after onCreate.
        refreshData();
    }

    private void initView() {
        String channelName = getIntent().getStringExtra("channelName");
        modeType = getIntent().getIntExtra("modeType", 0);
        setContentView(R.layout.activity_channel);
        TopTitleView mTopTitle = (TopTitleView) findViewById(R.id.channel_top);
        mTopTitle.setCenterTitle(channelName);

        ptrFrameLayout = (MyPtrFrameLayout) findViewById(R.id.ptrFrameLayout);
        ptrFrameLayout.setLoadMoreLitener(this);
        ptrFrameLayout.setRefreshListener(this);

        mListView = (ListView) findViewById(R.id.channel_listview);
        mListView.addHeaderView(ViewUtil.getListViewEmptyHeader(mContext));
        mAdapter = new CommonAdapter<ChannelDetailData.VideoDetail>(this, R.layout.item_channel,mVideoData) {
            @Override
            public void convert(ViewHolder helper, ChannelDetailData.VideoDetail item, int position) {
                initItemView(item, helper, position);
                setOnClickListen(helper, item, position);
            }
        };
        mListView.setAdapter(mAdapter);
    }

    /**
     * Sets the thumbnail, view count, rounded avatar, title and nickname for one row. Video rows
     * and picture rows take their image URL in different ways.
     */
    private void initItemView(ChannelDetailData.VideoDetail item, ViewHolder helper, final int position) {
        String resUrl = "";
        if (item.resType == 2) {
            helper.getView(R.id.video_button).setVisibility(View.VISIBLE);
            // Videos show a thumbnail at resUrl plus ".jpg". For example, host "h/" with resUrl
            // "v1" gives "h/v1.jpg". Pictures load their first photo. Any other resType leaves
            // resUrl empty and keeps the recycled view's button and count text.
            resUrl = hostUrl + item.resUrl + ".jpg";
            helper.setText(R.id.play_times, item.browseTotal + getString(R.string.play_times));
        } else if (item.resType == 1){
            resUrl = StringUtils.getFirst(hostUrl, item.resUrl);
            helper.getView(R.id.video_button).setVisibility(View.GONE);
            helper.setText(R.id.play_times, item.browseTotal + getString(R.string.scan_times));
        }
        final ImageView imgeView = (ImageView) helper.getView(R.id.channel_video_pic);
        final ImageView headView = (ImageView) helper.getView(R.id.someone_photo);
        Glide.with(ChannelMoreActivity.this).load(resUrl).into(imgeView);
        // Avatar URL is hostUrl plus the row's icon path, with the portrait resource shown while
        // it loads.
        final String iconUrl = hostUrl + mVideoData.get(position).icon;
        // A custom target lets the loaded bitmap be rounded by PhotoUtils instead of being set
        // directly. A null bitmap falls back to the portrait.
        Glide.with(ChannelMoreActivity.this).load(iconUrl).asBitmap().centerCrop().placeholder(R.mipmap.portrait).into(new BitmapImageViewTarget(headView) {
            @Override
            protected void setResource(Bitmap resource) {
                if (resource != null) {
                    PhotoUtils.setRoundImage(mContext, resource, headView);
                } else {
                    headView.setImageResource(R.mipmap.portrait);
                }
            }
        });
        helper.setText(R.id.channel_car_name, item.resName);
        helper.setText(R.id.someone_nickname, mVideoData.get(position).lastname);
    }

    /**
     * Listeners are set on every bind, so a recycled row's views always act on the item and
     * position now bound to it.
     */
    private void setOnClickListen(ViewHolder helper, final ChannelDetailData.VideoDetail item, final int position) {
        helper.getView(R.id.channel_video_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent stays null for a resType other than 1 or 2, so tapping such a row
                // does nothing.
                Intent intent = null;
                if (item.resType == 2) {
                    intent = new Intent(ChannelMoreActivity.this, DiscoverVideoActivity.class);
                    // Videos pass the full media URL without the ".jpg" suffix, both inside
                    // VideoData and as "picUrl". Pictures pass the URL of their first photo.
                    VideoData videoData = new VideoData(mVideoData.get(position).resourceId, mVideoData.get(position).resName, hostUrl + mVideoData.get(position).resUrl);
                    LogOrange.d(mVideoData.get(position).resourceId + "  resID");
                    intent.putExtra("video_data_send", videoData);
                    intent.putExtra("picUrl", hostUrl + item.resUrl);
                    intent.putExtra("resId", item.resourceId);
                } else if (item.resType == 1) {
                    intent = new Intent(ChannelMoreActivity.this, DiscoverPictureActivity.class);
                    intent.putExtra("picUrl", StringUtils.getFirst(hostUrl, item.resUrl));
                    intent.putExtra("resId", item.resourceId);
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        final ImageView shareBtn = (ImageView) helper.getView(R.id.resource_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareType tells the share dialog the type: 2 for a video, which is shared with its
                // ".jpg" thumbnail, 1 for a picture, and 0 otherwise with no image URL.
                int shareType = 0;
                String picUrl = null;
                if (item.resType == 2) {
                    shareType = 2;
                    picUrl = hostUrl + mVideoData.get(position).resUrl + ".jpg";
                    LogOrange.d(picUrl + "picUrl");
                } else if (item.resType == 1) {
                    shareType = 1;
                    picUrl = StringUtils.getFirst(hostUrl, mVideoData.get(position).resUrl);
                }
                LogOrange.d(hostUrl + "hostUrl");
                // The link shared is hostUrl plus the row's shareUrl, titled with the resource
                // name.
                new ShareDialog(ChannelMoreActivity.this, picUrl, hostUrl + mVideoData.get(position).shareUrl, mVideoData.get(position).resName).showDialog(shareType,false);
            }
        });

        helper.getView(R.id.someone_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMessage(ChannelMoreActivity.this, "去到评论人的主页");
            }
        });
    }

    private void initData() {
        channelCode = getIntent().getStringExtra("channelCode");
        // View.postDelayed runs the auto-refresh on the UI thread 150 ms after setup.
        ptrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrameLayout.autoRefresh();
            }
        }, 150);
    }

    public void refreshData() {
        // Only the page counter is reset here. The rows are replaced when the page-1 reply comes
        // back.
        mPageNo = 1;
        getData();
    }

    private void getData() {
        // The page is captured when the request is sent, so the reply is placed by that page even
        // if mPageNo has changed since.
        final int requestedPage = mPageNo;
        // Asks for mPageSize (20) rows of page mPageNo in this channel.
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<MoreChannelData>() {
            @Override
            public void onSuccess(MoreChannelData response) {
                hostUrl = response.data.host;
                mPageTotal = response.data.pageTotal;
                // mPageNo becomes one past the page this answer is for, so a value of 2 means page
                // 1 just arrived, even when two requests for page 1 were in flight.
                // For example, a refresh requests 1, moves to 2, clears and adds up to 20 rows.
                // The next load-more requests 2, moves to 3 and appends.
                mPageNo = requestedPage + 1;
                if (mPageNo == 2) {
                    mVideoData.clear();
                    ptrFrameLayout.setRefreshComplete(mPageNo, mPageTotal);
                } else {
                    ptrFrameLayout.setPtrLoadMoreComplete(mPageNo, mPageTotal);
                }
                mVideoData.addAll(response.data.rows);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception e) {
                // On failure mPageNo stays as it was, so the same page is asked for again next
                // time. After a refresh it is 1, so the refresh indicator is stopped. After a
                // load-more it is 2 or more, so the load-more indicator is stopped.
                if (mPageNo == 1) {
                    ptrFrameLayout.setRefreshComplete();
                } else {
                    ptrFrameLayout.setPtrLoadMoreComplete();
                }
                LogOrange.d(e.getMessage());
            }
        }, new MoreChannelRequest(mPageSize, mPageNo, channelCode));
    }

    @Override
    public void onStartRefresh() {
        refreshData();
    }

    @Override
    public void onStartLoadMore() {
        // Requests mPageNo, which after a successful load is the page after the last one received.
        getData();
    }
}
