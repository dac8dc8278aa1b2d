/*
 * Pages through the posts of one followed user and shows them with that user's name and round
 * avatar. Each request sends the starId from the intent, the logged-in customer id, the page size
 * and mPageNo. On success, copyData sets mPageNo to the server's page number plus one.
 * Pull-to-refresh resets mPageNo to 1, and the success handler then clears the list before filling
 * it. Load more requests whatever mPageNo copyData last set.
 */
package com.valrivik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.FollowZoneData;
import com.valrivik.request.FollowContentRequest;
import com.valrivik.utils.PhotoUtils;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.LoadEmptyView;
import com.valrivik.view.MyPtrFrameLayout;

import java.util.ArrayList;

public class FollowActivity extends TopViewBaseActivity implements  AdapterView.OnItemClickListener,MyPtrFrameLayout.LoadMoreListener,MyPtrFrameLayout.RefreshListener {
    private ListView mListView;
    private MyPtrFrameLayout ptrFrameLayout;
    /**
     * The adapter's backing list, so it is only cleared and appended, never reassigned.
     */
    private ArrayList<FollowZoneData.PicVideos> mDataList=new ArrayList<>();
    private CommonAdapter<FollowZoneData.PicVideos> mAdapter;
    /**
     * Starts empty and is replaced on each success. Rows come only from it, so convert reads its
     * host only after a response.
     */
    private FollowZoneData mFolloZonData=new FollowZoneData();
    /**
     * The next page to request. 1 marks a refresh.
     */
    protected int mPageNo=1;
    protected int mPageTotal=0;
    protected int mPageSize=10;
    private LoadEmptyView mEmptyView;
    private TextView mNickName;
    private ImageView mPhotoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }
    private void initView(){
        setContentView(R.layout.activity_follow);
        ptrFrameLayout = (MyPtrFrameLayout) findViewById(R.id.follow_ptrFrameLayout);
        mEmptyView=(LoadEmptyView)findViewById(R.id.empty_view);
        ptrFrameLayout.setLoadMoreLitener(this);
        ptrFrameLayout.setRefreshListener(this);
        mListView=(ListView)findViewById(R.id.focus_fan_list);
        mNickName=(TextView)findViewById(R.id.fan_nickname);
        mPhotoView=(ImageView)findViewById(R.id.photo_view);
        mListView.setAdapter(mAdapter = new CommonAdapter<FollowZoneData.PicVideos>(this, R.layout.item_choice_news, mDataList) {
            @Override
            public void convert(ViewHolder helper, FollowZoneData.PicVideos item, int position) {
                helper.setText(R.id.news_introduce, item.resIntro);
                ImageView imageView = helper.getView(R.id.resource_pic);
                // The image address is the server host plus the row's resource path plus ".jpg".
                String url=mFolloZonData.data.host + mDataList.get(position).resUrl + ".jpg";
                Glide.with(FollowActivity.this).load(url).into(imageView);
            }
        });
        mListView.setOnItemClickListener(this);
    }

    private void initData(){
        // Defaults to -1 when the intent carries no starId.
        int starId=getIntent().getIntExtra("starId",-1);
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<FollowZoneData>() {

            @Override
            public void onSuccess(FollowZoneData followZoneData) {
                if(mPageNo==1) {
                    // The empty view shows only when the server page and the current list are both
                    // empty.
                    if (followZoneData.data.rows.isEmpty()&&mDataList.isEmpty()) {
                        mEmptyView.changeEmptyView(LoadEmptyView.NO_DATA);
                        ptrFrameLayout.setRefreshComplete();
                    }else{
                        mDataList.clear();
                        copyData(followZoneData);
                        mEmptyView.changeEmptyView(LoadEmptyView.DATA_OK);
                        ptrFrameLayout.setRefreshComplete(mPageNo, mPageTotal);
                    }
                }else{
                    copyData(followZoneData);
                    ptrFrameLayout.setPtrLoadMoreComplete(mPageNo, mPageTotal);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed first page shows the network error only if nothing is on screen, and
                // keeps any rows already shown.
                if (mPageNo == 1) {
                    if (mDataList.isEmpty()) {
                        mEmptyView.changeEmptyView(LoadEmptyView.NET_ERR);
                    }
                    ptrFrameLayout.setRefreshComplete();
                } else {
                    ptrFrameLayout.setPtrLoadMoreComplete();
                }
            }
        },new FollowContentRequest(starId, OrangeApplication.loginData.data.customerId,mPageSize,mPageNo));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    @Override
    public void onStartLoadMore() {
        // Requests mPageNo, which the last successful copyData set to the following page.
        initData();
    }

    @Override
    public void onStartRefresh() {
        refreshData();
    }

    public void refreshData(){
        mPageNo = 1;
        initData();
    }
    private void copyData(FollowZoneData followZoneData){
        if(followZoneData!=null){
            mFolloZonData=followZoneData;
            mPageTotal = followZoneData.data.pageTotal;
            // For example, a response for page 2 makes the next load more request page 3.
            mPageNo = followZoneData.data.pageNo + 1;
            mNickName.setText(mFolloZonData.data.lastname);
            PhotoUtils.setRoundPhoto(this,mFolloZonData.data.host + mFolloZonData.data.icon,mPhotoView);
            // Rows are appended. A refresh has already cleared the list before this is called.
            mDataList.addAll(mFolloZonData.data.rows);
            mAdapter.notifyDataSetChanged();
        }
    }
}
