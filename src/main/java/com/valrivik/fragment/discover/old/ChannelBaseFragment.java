/*
 * Shows a paged, pull-to-refresh list of channels, with each row holding its name, a "more" link
 * and up to four thumbnails of the channel's items. Subclasses supply the request and a mode type.
 * getData posts that request, and its callback either replaces the list on a first-page load or
 * appends to it on load more, then records the host prefix and the next page number. Refresh, load
 * more and the empty view's retry all go through refreshData or getData. Each bound row attaches
 * click handlers that open a video, a picture or the channel's full listing.
 */
package com.valrivik.fragment.discover.old;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrivik.R;
import com.valrivik.activity.ChannelMoreActivity;
import com.valrivik.activity.DiscoverPictureActivity;
import com.valrivik.activity.DiscoverVideoActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.domain.ChannelData;
import com.valrivik.domain.VideoData;
import com.valrivik.fragment.base.BaseFragment;
import com.valrivik.request.BaseRequest;
import com.valrivik.utils.StringUtils;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.ViewUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.LoadEmptyView;
import com.valrivik.view.MyPtrFrameLayout;

import java.util.ArrayList;

/**
 * description: 发现界面
 */
public abstract class ChannelBaseFragment extends BaseFragment implements
        MyPtrFrameLayout.LoadMoreListener, MyPtrFrameLayout.RefreshListener {
    private ListView mListView;
    private MyPtrFrameLayout ptrFrameLayout;
    private CommonAdapter<ChannelData.ChannelType> mAdapter;
    private ArrayList<ChannelData.ChannelType> mDiscoverData;

    /**
     * Number of the next page to fetch: refreshData resets it to 1, and each success sets it to
     * the returned pageNo plus 1.
     */
    protected int mPageNo = 1;
    protected int mPageTotal = 0;
    protected int mPageSize = 10;
    /**
     * Prefix from the latest response, prepended to relative thumbnail and picture paths when a
     * row is bound or clicked.
     */
    private String hostUrl;
    private BaseRequest baseRequest;

    private LoadEmptyView loadView;
    /**
     * Makes initData trigger the first load; a view made again, with its new empty list, loads
     * again too.
     */
    private boolean isFirstLoad=true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list and the adapter must exist before initData runs, because its check reads
        // mDiscoverData.
        View view = initView(inflater);
        initData();
        return view;
    }

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_discover, null);
        mListView = (ListView) view.findViewById(R.id.discover_listView);
        ptrFrameLayout = (MyPtrFrameLayout) view
                .findViewById(R.id.ptrFrameLayout);
        ptrFrameLayout.setLoadMoreLitener(this);
        ptrFrameLayout.setRefreshListener(this);
        loadView = (LoadEmptyView) view.findViewById(R.id.loadView);

        loadView.setEmptyText(getString(R.string.no_data_text));
        loadView.setEmptyClick(new LoadEmptyView.ClickListener() {
            @Override
            public void onClick() {
                firstLoad();
            }
        });

        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(ViewUtil.getListViewEmptyHeader(mContext));
        mListView.setDrawingCacheEnabled(true);

        mDiscoverData = new ArrayList<>();
        mAdapter = new CommonAdapter<ChannelData.ChannelType>(mContext,
                R.layout.item_discover, mDiscoverData) {
            @Override
            public void convert(ViewHolder helper, final ChannelData.ChannelType item,
                                final int position) {
                helper.setText(R.id.channel_name, item.categoryName);
                // Each helper returns the row's four views for one role in slot order, so index i
                // in every list refers to the same slot.
                ArrayList<ImageView> imagList = getImageView(helper);
                ArrayList<TextView> iconList = getPlayerButton(helper);
                ArrayList<TextView> videoLength = getIconTypes(helper);
                ArrayList<TextView> numberList = getNumbers(helper);
                initItemView(position, imagList, iconList, videoLength, numberList);

                helper.getView(R.id.discover_more).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the channel by position at click time, so it uses whatever
                                // row holds that index when the link is tapped.
                                Intent intet = new Intent(getActivity(), ChannelMoreActivity.class);
                                intet.putExtra("channelCode", mDiscoverData.get(position).categoryCode);
                                intet.putExtra("channelName", mDiscoverData.get(position).categoryName);
                                intet.putExtra("modeType", getModeType());
                                startActivity(intet);
                            }
                        });
            }

        };
        mListView.setAdapter(mAdapter);

        return view;
    }

    /**
     * Shows the loading state, then fetches page 1; the empty view also uses this as its retry
     * action.
     */
    private void firstLoad() {
        loadView.changeEmptyView(LoadEmptyView.FIRST_LOAD);
        refreshData();
    }

    private void initItemView(final int position, ArrayList<ImageView> imagList,
                              ArrayList<TextView> iconList, ArrayList<TextView> lengthList, ArrayList<TextView> numberList) {
        int channelSize = mDiscoverData.get(position).contentResources.size();
        // Only row position of these arrays is filled; they are final so the click listeners can
        // read the names and URLs from this bind.
        final String[][] videoName = new String[mDiscoverData.size()][channelSize];
        final String[][] videoUrl = new String[mDiscoverData.size()][channelSize];
        final String[][] realUrl=new String[mDiscoverData.size()][channelSize];

        // 每个频道最多显示四项
        for (int i = 0; i < 4; i++) {

            // Slots 0 to 3 are filled while the channel has items; with two items, for example,
            // slots 2 and 3 hide their image and icon.
            if (i < channelSize) {
                String url = mDiscoverData.get(position).contentResources.get(i).resUrl;
                //保存视频名字
                videoName[position][i] = mDiscoverData.get(position).contentResources.get(i).resName;
                realUrl[position][i]=mDiscoverData.get(position).contentResources.get(i).resUrl;
                // The type is decided by suffix. For mp4, the thumbnail is the URL plus ".jpg", so
                // "a.mp4" loads "a.mp4.jpg". For jpg, the first photo of the post loads.
                if (url.endsWith("mp4")) {
                    //视频
                    iconList.get(i).setBackgroundResource(R.mipmap.icon_discover_video);
                    lengthList.get(i).setText(mDiscoverData.get(position).contentResources.get(i).videoLength);
                    videoUrl[position][i] = url+ ".jpg";
                } else if (url.endsWith("jpg")) {
                    //图片
                    iconList.get(i).setBackgroundResource(R.mipmap.icon_discover_pic);
                    // Uses an empty prefix here because hostUrl is added at load time just below.
                    videoUrl[position][i] = StringUtils.getFirst("", url);
                    numberList.get(i).setText(mDiscoverData.get(position).contentResources.get(i).photoCount);
                    numberList.get(i).setVisibility(View.VISIBLE);
                }

                imagList.get(i).setVisibility(View.VISIBLE);
                Glide.with(getActivity())
                        .load(hostUrl + videoUrl[position][i])
                        .crossFade()
                        .into(imagList.get(i));
                // Copied to a final local so the listener can use the slot index.
                final int finalI = i;
                imagList.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=null;
                        int resId = mDiscoverData.get(position).contentResources
                                .get(finalI).resourceId;
                        // Checks the suffix again at click time: mp4 starts the video screen, jpg
                        // starts the picture screen with the full first-picture URL, and anything
                        // else shows a resource error and starts nothing.
                        if (realUrl[position][finalI].endsWith("mp4")) {
                            // Uses the three-argument VideoData with the full video URL, unlike
                            // the five-argument form in the channel list delegates.
                            VideoData dataSend=new VideoData(resId,videoName[position][finalI],hostUrl+realUrl[position][finalI]);
                            //播放视频
                            intent = new Intent(getActivity(),DiscoverVideoActivity.class);
                            intent.putExtra("video_data_send",dataSend);
                        } else if (realUrl[position][finalI].endsWith("jpg")) {
                            intent = new Intent(getActivity(), DiscoverPictureActivity.class);
                            intent.putExtra("picUrl", StringUtils.getFirst(hostUrl, realUrl[position][finalI]));
                            intent.putExtra("resId", resId);
                        } else{
                            ToastUtil.showMessage(getActivity(),R.string.resource_error);
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                });
            } else {
                // Hides only the image and the type icon of an empty slot.
                imagList.get(i).setVisibility(View.GONE);
                iconList.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the four thumbnail views in slot order.
     */
    @NonNull
    private ArrayList<ImageView> getImageView(ViewHolder helper) {
        ImageView imageView1 = (ImageView) helper.getView(R.id.first_position);
        ImageView imageView2 = (ImageView) helper.getView(R.id.second_position);
        ImageView imageView3 = (ImageView) helper.getView(R.id.third_position);
        ImageView imageView4 = (ImageView) helper.getView(R.id.fourth_position);
        ArrayList<ImageView> imagList = new ArrayList<ImageView>();
        imagList.add(imageView1);
        imagList.add(imageView2);
        imagList.add(imageView3);
        imagList.add(imageView4);
        return imagList;
    }
    @NonNull
    private ArrayList<TextView> getNumbers(ViewHolder helper) {
        TextView number1 = (TextView) helper.getView(R.id.first_number);
        TextView number2 = (TextView) helper.getView(R.id.second_number);
        TextView number3 = (TextView) helper.getView(R.id.third_number);
        TextView number4 = (TextView) helper.getView(R.id.fourth_number);
        ArrayList<TextView> numbers = new ArrayList<TextView>();
        numbers.add(number1);
        numbers.add(number2);
        numbers.add(number3);
        numbers.add(number4);
        return numbers;
    }

    /**
     * Returns the four duration labels, which initItemView uses as its length list.
     */
    @NonNull
    private ArrayList<TextView> getIconTypes(ViewHolder helper) {
        TextView icon1 = (TextView) helper.getView(R.id.first_how_long);
        TextView icon2 = (TextView) helper.getView(R.id.second_how_long);
        TextView icon3 = (TextView) helper.getView(R.id.third_how_long);
        TextView icon4 = (TextView) helper.getView(R.id.fourth_how_long);
        ArrayList<TextView> imagList = new ArrayList<TextView>();
        imagList.add(icon1);
        imagList.add(icon2);
        imagList.add(icon3);
        imagList.add(icon4);
        return imagList;
    }

    /**
     * Returns the four type-icon views that get the video or picture background.
     */
    @NonNull
    private ArrayList<TextView> getPlayerButton(ViewHolder helper) {
        TextView button1 = (TextView) helper.getView(R.id.first_button);
        TextView button2 = (TextView) helper.getView(R.id.second_button);
        TextView button3 = (TextView) helper.getView(R.id.third_button);
        TextView button4 = (TextView) helper.getView(R.id.fourth_button);
        ArrayList<TextView> imagList = new ArrayList<TextView>();
        imagList.add(button1);
        imagList.add(button2);
        imagList.add(button3);
        imagList.add(button4);
        return imagList;
    }

    public void initData() {

        // After the first call, later calls load only while the list is empty.
        if (isFirstLoad || mDiscoverData.isEmpty()){
            isFirstLoad=false;
            firstLoad();
        }
    }

    public void refreshData() {
        mPageNo=1;
        getData();
    }

    private void getData() {
        // The request is rebuilt on each fetch, so a subclass can read the current mPageNo when
        // building it.
        baseRequest = setRequest();
            OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<ChannelData>() {
            @Override
            public void onSuccess(ChannelData response) {
                // mPageNo is still the requested page here; copyData advances it only afterwards.
                if (mPageNo == 1){
                    //当第一次加载数据为空的时候
                    if (response.data.rows.isEmpty()&&mDiscoverData.isEmpty()){
                        // An empty first page with nothing on screen gives the no-data view and
                        // returns before the refresh is marked complete or the adapter is
                        // notified.
                        loadView.changeEmptyView(LoadEmptyView.NO_DATA);
                        return;
                    }
                    // Also reached when the page is empty but rows were shown, so the list ends up
                    // empty after refilling.
                    mDiscoverData.clear();
                    copyData(response);

                    loadView.changeEmptyView(LoadEmptyView.DATA_OK);
                    // Receives the advanced page number: a response with pageNo 1 and pageTotal 3
                    // leaves mPageNo at 2, so this passes 2 and 3.
                    ptrFrameLayout.setRefreshComplete(mPageNo, mPageTotal);

                }else {
                    // Load more appends rows; a response with pageNo 2 sets mPageNo to 3 for the
                    // next request.
                    copyData(response);
                    ptrFrameLayout.setPtrLoadMoreComplete(mPageNo,
                            mPageTotal);

                }

                // Runs for both first-page and load-more successes, after the list is updated.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtil.showShortToast(getActivity(), e.getMessage());
                // mPageNo is not changed on failure, so the next attempt asks for the same page;
                // the error view shows only when no rows are on screen.
                if (mPageNo==1){
                    if (mDiscoverData.isEmpty()){
                        loadView.changeEmptyView(LoadEmptyView.NET_ERR);
                    }
                    ptrFrameLayout.setRefreshComplete();
                }else {
                    ptrFrameLayout.setPtrLoadMoreComplete();
                }
            }
        }, baseRequest);
    }

    private void copyData(ChannelData response) {
        // Every success overwrites the host prefix and the page total with the latest response's
        // values.
        hostUrl=response.data.host;
        mPageTotal=response.data.pageTotal;
        mPageNo=response.data.pageNo+1;
        mDiscoverData.addAll(response.data.rows);
    }

    /**
     * Fetches whatever mPageNo holds, which is the page after the last one loaded.
     */
    @Override
    public void onStartLoadMore() {
        getData();
    }

    @Override
    public void onStartRefresh() {
        refreshData();
    }

    /**
     * Called on every fetch to build the posted request.
     */
    public abstract BaseRequest setRequest();
    /**
     * Passed to ChannelMoreActivity as the modeType extra.
     */
    public abstract int getModeType();
}
