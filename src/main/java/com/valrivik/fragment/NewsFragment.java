/*
 * Shows a paged, pull-to-refresh list of news entries and opens a detail screen when an entry is
 * tapped. Each fetch posts a request built from the page size, the current mPageNo and the
 * category. The callback either replaces the list (first page) or appends to it, and copyData then
 * moves mPageNo on from the page number the server returns and redraws the adapter. Refresh resets
 * mPageNo to 1 before fetching, while load-more fetches whatever page mPageNo already points at.
 * The adapter reads the shared list and mHost at bind time, so copyData updates both before it
 * calls notifyDataSetChanged.
 */
package com.valrivik.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.valrivik.R;
import com.valrivik.activity.NewsDetailActivity;
import com.valrivik.adapter.abslistview.MultiItemTypeAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.adapter.abslistview.base.ItemViewDelegate;
import com.valrivik.domain.NewsGoodData;
import com.valrivik.fragment.base.BaseFragment;
import com.valrivik.request.NewsGoodRequest;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.LoadEmptyView;
import com.valrivik.view.MyPtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MyPtrFrameLayout.LoadMoreListener, MyPtrFrameLayout.RefreshListener {

  private MultiItemTypeAdapter<NewsGoodData.GoodDetail> mAdapter;
  private MyPtrFrameLayout ptrFrameLayout;
  private ListView mListView;
  private String mHost;
  /**
   * Shared with the adapter as its backing list. It is cleared and appended to in place rather
   * than replaced, so the delegates' datas and this field stay the same object.
   */
  private ArrayList<NewsGoodData.GoodDetail> mNewsList;
  private boolean isFirstLoad = true;
  /**
   * Next page to request, starting at 1. After a non-empty page it becomes the server's page
   * number plus one, so a value of 1 also tells the callbacks that the pending request was a
   * first-page load.
   */
  protected int mPageNo = 1;
  protected int mPageTotal = 0;
  protected int mPageSize = 10;
  /**
   * Sent unchanged with every request.
   */
  protected int newsCategory = 2;
  private LoadEmptyView mEmptyView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = View.inflate(getContext(), R.layout.fragment_news, null);
    initView(view);
    // The first page is fetched as soon as the view exists, each time the view is created, into
    // the new empty list.
    mPageNo = 1;
    getNewsData();
    return view;
  }

  private void initView(View view) {
    if (view != null) {
      mListView = (ListView) view.findViewById(R.id.news_list);
      ptrFrameLayout = (MyPtrFrameLayout) view.findViewById(R.id.news_ptrFrameLayout);
      mEmptyView = (LoadEmptyView) view.findViewById(R.id.empty_view);
      mNewsList = new ArrayList<NewsGoodData.GoodDetail>();
      mAdapter = new NewsAdapter(getActivity(), mNewsList);
      mListView.setAdapter(mAdapter);
      mListView.setOnItemClickListener(this);
      ptrFrameLayout.setLoadMoreLitener(this);
      ptrFrameLayout.setRefreshListener(this);

    }

  }

  @Override
  public void onClick(View v) {

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Only indices inside the list map to an entry; a click at the index equal to the list size is
    // ignored.
    if (position != mNewsList.size()) {
      Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
      intent.putExtra("newsId", mNewsList.get(position).newsId);
      startActivity(intent);
    }
  }

  public class NewsAdapter extends MultiItemTypeAdapter<NewsGoodData.GoodDetail> {
    public NewsAdapter(Context context, List<NewsGoodData.GoodDetail> datas) {
      super(context, datas);
      // single cover image
      addItemViewDelegate(new ItemViewDelegate<NewsGoodData.GoodDetail>() {
        @Override
        public int getItemViewLayoutId() {
          return R.layout.item_choice_news;
        }

        @Override
        public boolean isForViewType(NewsGoodData.GoodDetail item, int position) {
          // Items whose cover field has no comma use the single-image layout. The second delegate
          // tests the opposite, so exactly one delegate matches any item.
          return !datas.get(position).newsCover.contains(",");
        }

        @Override
        public void convert(ViewHolder holder, NewsGoodData.GoodDetail datass, int position) {
          ImageView newsCover = holder.getView(R.id.resource_pic);
          // The cover is a path appended to mHost as it stands at bind time, e.g. host "h/" and
          // cover "a.jpg" give "h/a.jpg". Every row uses the host from the last non-empty page.
          String picUrl = mHost + datas.get(position).newsCover;
          Glide.with(context).load(picUrl).into(newsCover);
          holder.setText(R.id.news_introduce, datas.get(position).newsIntro);
          holder.setText(R.id.scan_times, datas.get(position).browseTotal + context.getString(R.string.scan_times));
        }
      });

      // comma-separated list of three cover images
      addItemViewDelegate(new ItemViewDelegate<NewsGoodData.GoodDetail>() {
        @Override
        public int getItemViewLayoutId() {
          return R.layout.item_news_three;
        }

        @Override
        public boolean isForViewType(NewsGoodData.GoodDetail item, int position) {
          return datas.get(position).newsCover.contains(",");
        }

        @Override
        public void convert(ViewHolder holder, NewsGoodData.GoodDetail goodDetail, int position) {
          ImageView newsCover1 = holder.getView(R.id.left_pic);
          ImageView newsCover2 = holder.getView(R.id.center_pic);
          ImageView newsCover3 = holder.getView(R.id.right_pic);
          // Splitting "a.jpg,b.jpg,c.jpg" gives three paths, each prefixed with mHost, for the
          // left, center and right images.
          String[] urls = datas.get(position).newsCover.split(",");
          String picUrl1 = mHost + urls[0];
          String picUrl2 = mHost + urls[1];
          String picUrl3 = mHost + urls[2];
          Glide.with(context).load(picUrl1).into(newsCover1);
          Glide.with(context).load(picUrl2).into(newsCover2);
          Glide.with(context).load(picUrl3).into(newsCover3);
          holder.setText(R.id.news_introduce, datas.get(position).newsIntro);
          holder.setText(R.id.scan_times, datas.get(position).browseTotal + context.getString(R.string.scan_times));
        }

      });
    }
  }

  private void getNewsData() {
    // Shown before every request. Success hides it, while the failure path only changes its state,
    // not its visibility.
    mEmptyView.setVisibility(View.VISIBLE);
    OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<NewsGoodData>() {
      @Override
      public void onSuccess(NewsGoodData newsData) {
        isFirstLoad = false;
        mEmptyView.setVisibility(View.GONE);
        // mPageNo still holds the value the request was built with, since only copyData changes
        // it.
        if (mPageNo == 1) {
          if (newsData.data.rows.isEmpty() && mNewsList.isEmpty()) {
            mEmptyView.changeEmptyView(LoadEmptyView.NO_DATA);
            ptrFrameLayout.setRefreshComplete();
          } else {
            mNewsList.clear();
            // The list is cleared first so that a refresh replaces rows rather than appending
            // them. copyData then advances mPageNo, so the completion call receives the next page,
            // e.g. 2 after page 1.
            copyData(newsData);
            mEmptyView.changeEmptyView(LoadEmptyView.DATA_OK);
            ptrFrameLayout.setRefreshComplete(mPageNo, mPageTotal);
          }
        } else {
          // Later pages are appended. An empty page leaves mPageNo as it was, so the next
          // load-more asks for the same page again.
          copyData(newsData);
          ptrFrameLayout.setPtrLoadMoreComplete(mPageNo, mPageTotal);
        }
      }

      @Override
      public void onFailure(Exception ex) {
        // mPageNo is not changed on failure, so a retry requests the same page. Existing rows stay
        // on screen, and the error state appears only when the list is empty.
        ToastUtil.showShortToast(getActivity(), ex.getMessage());
        if (mPageNo == 1) {
          if (mNewsList.isEmpty()) {
            mEmptyView.changeEmptyView(LoadEmptyView.NET_ERR);
          }
          ptrFrameLayout.setRefreshComplete();
        } else {
          ptrFrameLayout.setPtrLoadMoreComplete();
        }

      }
    }, new NewsGoodRequest(mPageSize, mPageNo, newsCategory));
  }

  private void copyData(NewsGoodData newsData) {
    // An empty page leaves host, page total and page number at their old values.
    if (newsData != null && newsData.data.rows.size() > 0) {
      mHost = newsData.data.host;
      mPageTotal = newsData.data.pageTotal;
      // Taken from the page number the server reports rather than by incrementing the local value,
      // e.g. pageNo 3 in the response makes the next request ask for page 4.
      mPageNo = newsData.data.pageNo + 1;
      mNewsList.addAll(newsData.data.rows);
    }
    // Redrawn for an empty page too, since a refresh may have just cleared the list.
    mAdapter.notifyDataSetChanged();
  }

  public void refreshData() {
    mPageNo = 1;
    getNewsData();
  }

  @Override
  public void onStartLoadMore() {
    // Uses mPageNo as left by the last non-empty page, without resetting it.
    getNewsData();
  }

  @Override
  public void onStartRefresh() {
    refreshData();
  }
}
