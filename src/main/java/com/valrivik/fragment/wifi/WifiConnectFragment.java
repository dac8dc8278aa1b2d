/*
 * Shows a paged list of video files fetched over HTTP from a host on the local network, with
 * pull-to-refresh and pull-up load-more. Each gesture ends in loadVideoData, which requests the
 * subclass's getResUrl. On success, copyAllVideoData appends the page to mWifiVideos and advances
 * pageNo. On failure, the list is kept and only the indicators and empty view change. mWifiVideos
 * is the same list the adapter renders. pageNo and pageTotal are shared between the gestures and
 * the response handling. Subclasses only choose the folder path, and they build their URL from
 * ipHost and pageNo.
 */
package com.valrivik.fragment.wifi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.Glide;
import com.valrivik.R;
import com.valrivik.adapter.recyclerview.CommonRecycleAdapter;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.adapter.recyclerview.wrapper.EmptyWrapper;
import com.valrivik.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.valrivik.domain.WifiVideoData;
import com.valrivik.fragment.base.OrangeFragment;
import com.valrivik.utils.GeneralTools;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ViewUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.LoadEmptyView;

import java.util.ArrayList;

public abstract class WifiConnectFragment extends OrangeFragment
{
	private RecyclerView mRecyclerView;

	private LoadEmptyView mEmptyView;

	private CommonRecycleAdapter<WifiVideoData.VideoData> mAdapter;
	private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
	private EmptyWrapper mEmptyWrapper;

	protected SwipeToLoadLayout swipeToLoadLayout;

	private ArrayList<WifiVideoData.VideoData> mWifiVideos = new ArrayList<>();

	/**
	 * Holds the next page to request, not the last one received. It starts at 1 and is incremented
	 * only after a non-empty page arrives.
	 */
	protected int pageNo =1;//请求的页数
	/**
	 * Stays 0 until a response arrives. So a load-more before then sees 1 > 0 and only clears the
	 * indicator.
	 */
	protected int pageTotal = 0;//总页数
	/**
	 * Read once when the fragment is created. The preference key and the default are the same
	 * literal, and WifiConnectedReceiver writes a reachable address under that key.
	 */
	protected String ipHost = com.valrivik.utils.PreferenceUtils.getString(com.valrivik.application.OrangeApplication.AppContext, "192.168.43.1", "192.168.43.1");
	protected boolean isFirstload = true;



	/*=======================================================================================================*/

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_load_more_base, null);

		// Must run before setAdapter, which needs mRecyclerView to be assigned.
		initView(view);

		setAdapter();

		return view;
	}



	private void initView(View view)
	{
		mRecyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
		mEmptyView = (LoadEmptyView) view.findViewById(R.id.load_empty_view);
		swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
		swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				refreshMessages();
			}
		});
		swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				loadMoreMessage();
			}
		});

		mEmptyView.setEmptyText(getString(R.string.no_data_text));
		mEmptyView.setEmptyClick(new LoadEmptyView.ClickListener()
		{
			@Override
			public void onClick()
			{
				// Taps made while the view is already in FIRST_LOAD status are ignored, so
				// repeated taps start only one refresh.
				if(mEmptyView.getStatus() != LoadEmptyView.FIRST_LOAD)
				{
					mEmptyView.changeEmptyView(LoadEmptyView.FIRST_LOAD);
					refreshMessages();
				}
			}
		});

		//添加布局
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		//监听recyclerView滑动
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
		{
			// When scrolling stops and the list cannot move further down (direction 1), the layout
			// is put into its load-more state without a pull-up gesture.
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				// 若上划到了底部并且处于不可滑动状态
				if(newState == RecyclerView.SCROLL_STATE_IDLE
						&& !ViewCompat.canScrollVertically(recyclerView, 1))
				{
					// 主动显示加载更多
					swipeToLoadLayout.setLoadingMore(true);
				}
			}
		});

		// Starts the screen in the refreshing state.
		swipeToLoadLayout.setRefreshing(true);
	}

	/**
	 * 上划加载更多
	 */
	protected void loadMoreMessage()
	{
		// Example: with pageTotal 3, pageNo 2 loads. After page 3 arrives, pageNo becomes 4, so
		// the next pull only clears the indicator.
		if(pageNo <= pageTotal)
		{
			loadVideoData();
		}
		else
		{
			swipeToLoadLayout.setLoadingMore(false);
		}
	}

	/**
	 * 下拉刷新
	 */
	protected void refreshMessages()
	{
		// Resetting to 1 makes copyAllVideoData clear the old list and re-enable load-more when
		// the first page returns.
		pageNo = 1;
		loadVideoData();
	}

	protected void loadVideoData()
	{
		String resUrl = getResUrl();
		// An empty URL sends no request.
		if (!TextUtils.isEmpty(resUrl))
		{
			LogOrange.d("carUrl2....." + resUrl);

			OkHttpUtils.get(myHttpCycleContext, resUrl, new OkHttpUtils.ResultCallback<WifiVideoData>()
			{
				@Override
				public void onSuccess(WifiVideoData videoDatas)
				{

					isFirstload = false;

					// Indicators are cleared before the list changes, in both callbacks.
					stopLoadLayout();

					copyAllVideoData(videoDatas);
				}

				@Override
				public void onFailure(Exception e)
				{
					// The list already held is left untouched. The empty view is chosen from how
					// many items it still contains.
					stopLoadLayout();

					if (!"file not found".equals(e.getMessage()))
					{


					}

					// 判断是否有缓存数据
					mEmptyView.setEmptyViewAccordingDataSize(mWifiVideos.size(), false);
				}
			});
		}
	}

	protected abstract String getResUrl();

	private void copyAllVideoData(WifiVideoData videoDatas)
	{
		// An empty page keeps the current list, turns off load-more and settles the empty view.
		if (videoDatas.videos.size()>0) 
		{
			// Only the first page replaces the list. It re-enables load-more, because reaching the
			// last page earlier had disabled it.
			if(pageNo == 1)
			{
				swipeToLoadLayout.setLoadMoreEnabled(true);
				mWifiVideos.clear();
			}

	                // The total is taken from every non-empty page, so a changed count on the
	                // device is picked up on the next page.
	                pageTotal = videoDatas.total;
			mWifiVideos.addAll(videoDatas.videos);
			mAdapter.notifyDataSetChanged();
			// Example: with total 2, page 1 gives pageNo 2, and 2 > 2 is false, so load-more stays
			// on. Page 2 gives pageNo 3, which turns it off.
			pageNo++;

			if(pageNo > pageTotal)
				swipeToLoadLayout.setLoadMoreEnabled(false);
		}
		else
		{
			swipeToLoadLayout.setLoadMoreEnabled(false);
		}
		// Runs for both empty and non-empty pages, so the empty view always reflects the current
		// list size.
		mEmptyView.setEmptyViewAccordingDataSize(mWifiVideos.size(), false);
	}

    /**
     * Clears whichever indicator is active, so neither spinner stays on after a response.
     */
    private void stopLoadLayout()
	{
		if (swipeToLoadLayout.isLoadingMore())
		{
			swipeToLoadLayout.setLoadingMore(false);
		}
		if (swipeToLoadLayout.isRefreshing())
		{
			swipeToLoadLayout.setRefreshing(false);
		}
	}

	/**
	 * The adapter is built over mWifiVideos itself. That is why clear and addAll followed by
	 * mAdapter.notifyDataSetChanged update the rows.
	 */
	private void setAdapter()
	{

		mAdapter = new CommonRecycleAdapter<WifiVideoData.VideoData>
				(getActivity(), R.layout.item_sel_video, mWifiVideos)
		{
			@Override
			protected void convert(ViewHolder holder, final WifiVideoData.VideoData videoData, int position)
			{
				holder.setText(R.id.tv_video_name, videoData.fileName);
				final ImageView imageView = (ImageView) holder.getView(R.id.iv_video);

				// Used only when the image field ends with ".jpg". It is the image path appended
				// to host and port.
				String imageUrl = "http://" + ipHost + ":" + "8090" + videoData.image;
				if (videoData.image.endsWith(".jpg"))
				{
					Glide.with(mContext)
							.load(imageUrl)
							.placeholder(R.color.gray_line)
							.crossFade()
							.into(imageView);
				}
				else
				{
					// 非jpg时image为Base64编码的缩略图
					byte [] arr;
					// A one-character image value is not decoded. A one-byte array is handed to
					// Glide instead.
					if (videoData.image.length() == 1)
					{
						arr = new byte [1];
					}
					else
					{
						// Any other non-jpg value is treated as Base64 text and decoded with
						// DEFAULT flags into bytes for Glide.
						arr = Base64.decode(videoData.image.getBytes(), Base64.DEFAULT);
					}

					Glide.with(getActivity())
							.load(arr)
							.placeholder(R.color.gray_line)
							.crossFade()
							.into(imageView);
				}

				holder.setText(R.id.tv_size, videoData.fileSize);
				holder.setText(R.id.tv_date, videoData.fileData);

				holder.setOnClickListener(R.id.ly_item, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The player gets the file name without its first five characters.
						// substring(5) throws StringIndexOutOfBoundsException for names shorter
						// than five characters.
						String videoUrl = "http://" + ipHost + ":" + "8090"
								+ videoData.filePath;
						GeneralTools.startPlayer(getActivity(),
								videoData.fileName.substring(5),videoUrl);
					}
				});

			}
		};

		// The item adapter gets one empty header view.
		mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(mAdapter);

		mHeaderAndFooterWrapper.addHeaderView(ViewUtil.getRecyclerViewEmptyHeader(getActivity()));

		// The outermost wrapper shows R.layout.empty_view when there is nothing to display. It is
		// the adapter actually set on the RecyclerView.
		mEmptyWrapper = new EmptyWrapper<>(mHeaderAndFooterWrapper);
		mEmptyWrapper.setEmptyView(R.layout.empty_view);
		mRecyclerView.setAdapter(mEmptyWrapper);
	}

	/*=======================================================================================================*/



}
