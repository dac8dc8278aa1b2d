/*
 * Shows one violation's address, fine and points, places a map marker where that address resolves,
 * and lists the comments posted under that address, page by page. onCreate reads the intent extras
 * and starts an address suggestion lookup. Its answer arrives later in onGetSuggestionResult, and
 * the first page of comments is then loaded. Paging state lives in pageNumber and total: copyData
 * advances pageNumber from each response, a refresh resets it to 1, and load-more reuses whatever
 * copyData left. New comments go through a dialog whose buttons reach onClick, and a successful
 * post triggers a reload from page one.
 */
package com.valrivik.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.valrivik.R;
import com.valrivik.activity.base.MapBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.CommentsData;
import com.valrivik.request.AddLocationCommentRequest;
import com.valrivik.request.BrokenCommentsRequest;
import com.valrivik.utils.DialogUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.PhotoUtils;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.MyPtrFrameLayout;
import com.valrivik.view.TitleHeaderBar;

import java.util.ArrayList;

/**
 * 违章详情
 */

public class BrokenDetailActivity extends MapBaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, MyPtrFrameLayout.LoadMoreListener, MyPtrFrameLayout.RefreshListener {
    private ListView mListView;
    /**
     * mAdapter wraps this same instance, so it is never replaced. It is cleared when a first-page
     * response gets past the early-return check, appended to for later pages, and each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<CommentsData.CommentDetail> mCommentList = new ArrayList<>();
    private CommonAdapter<CommentsData.CommentDetail> mAdapter;
    private Dialog mConmentDialog;
    private static final String COUNTRY = "中国";
    private int pageSize = 10;
    /**
     * Next page to request, counting from 1. After a response with rows it becomes the server's
     * pageNo plus one, so pageNo 2 makes the next load-more ask for page 3. A response with no
     * rows leaves it unchanged.
     */
    private int pageNumber = 1;
    /**
     * Page count from the server's pageTotal, passed together with pageNumber to the pull layout's
     * completion calls.
     */
    private int total = 0;
    private MyPtrFrameLayout ptrFrameLayout;

    private Marker mMarkerA;
    private MarkerOptions ooA;
    /**
     * Icon for every marker this screen adds; it is recycled in onDestroy, so no marker can be
     * built from it after that.
     */
    BitmapDescriptor bdStart = BitmapDescriptorFactory.fromResource(R.mipmap.map_icon);

    /**
     * Passed to the comment dialog, and its stored value is blanked after a successful post and
     * again when the screen is destroyed.
     */
    private static final String BROKEN_DETAIL_KEY = "broken_detail_key";
    private DialogUtil mDialogUtil;
    private String brokenAddress;

    /**
     * Order matters here: initView sets brokenAddress and ptrFrameLayout, both of which
     * getComments reads. getComments also notifies mAdapter, which initAdapter must already have
     * created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broken_detail);
        initView();
        initAdapter();
        getComments();
    }

    private void initView() {
        TitleHeaderBar mTitleHeaderBar = (TitleHeaderBar) findViewById(R.id.broken_detail_top);
        mTitleHeaderBar.setTitle(getString(R.string.broken_detail));
        TextView reply = (TextView) findViewById(R.id.comment_edit);
        TextView district = (TextView) this.findViewById(R.id.district);
        TextView faKuan = (TextView) this.findViewById(R.id.fakuan_value);
        TextView kouFen = (TextView) this.findViewById(R.id.koufen_value);
        ptrFrameLayout = (MyPtrFrameLayout) findViewById(R.id.comment_ptrFrameLayout);
        ptrFrameLayout.setLoadMoreLitener(this);
        ptrFrameLayout.setRefreshListener(this);
        reply.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.broken_comment_list);
        mListView.setOnItemClickListener(this);
        LinearLayout mapLayout = (LinearLayout) this.findViewById(R.id.map_layout);
        // The map view comes from MapBaseActivity and is inserted into map_layout at runtime.
        mapLayout.addView(mMapView);
        setOnGetSuggestionResultListener();
        setOnMapStatusChangeListener();
        // These three extras are put by BrokenListActivity. The address is displayed, and it is
        // also the key for the suggestion lookup, the comment query and new comments.
        brokenAddress = getIntent().getStringExtra("address");
        String mMoney = getIntent().getStringExtra("fakuan");
        String mDeduction = getIntent().getStringExtra("koufen");
        district.setText(brokenAddress);
        faKuan.setText(mMoney);
        kouFen.setText(mDeduction);
        // The lookup is asynchronous, so the marker is placed later, in onGetSuggestionResult, not
        // here.
        requestSuggestion(brokenAddress, COUNTRY);
    }

    private void initAdapter() {
        // The adapter is built over mCommentList itself, which is why that list is mutated in
        // place rather than reassigned.
        mListView.setAdapter(mAdapter = new CommonAdapter<CommentsData.CommentDetail>(this,
                R.layout.item_comments, mCommentList) {
            @Override
            protected void convert(ViewHolder viewHolder, CommentsData.CommentDetail item, int position) {
                ImageView headView = (ImageView) viewHolder.getView(R.id.comment_head);
                PhotoUtils.setRoundPhoto(BrokenDetailActivity.this, item.icon, headView);
                viewHolder.setText(R.id.nick_name, item.lastname);
                viewHolder.setText(R.id.comment_content, item.commentContent);
                viewHolder.setText(R.id.comment_date, item.commentTime);
            }
        });
    }

    /**
     * Comment rows have no click action.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @Override
    public void onGetSuggestionResult(SuggestionResult result) {
        super.onGetSuggestionResult(result);
        // Only the first suggestion is used. A null or empty result does nothing at all, while a
        // first suggestion without a point shows the no_address toast.
        if (result != null && result.getAllSuggestions() != null && !result.getAllSuggestions().isEmpty()) {
            SuggestionResult.SuggestionInfo info = result.getAllSuggestions().get(0);
            if(info.pt != null) {
                LogOrange.d("经度:" + info.pt.latitude + "纬度:" + info.pt.longitude);
                LatLng point = new LatLng(info.pt.latitude, info.pt.longitude);
                animateMoveMap(point, defaultZoom);
                initOverLay(point);
            } else {
                ToastUtil.showShortToast(mContext, getString(R.string.no_address));
            }

        }
    }

    /**
     * Each call adds another overlay to the map. mMarkerA and ooA keep only the latest marker and
     * its options.
     */
    private void initOverLay(LatLng ll) {
        ooA = new MarkerOptions().position(ll).icon(bdStart)
                .zIndex(12).draggable(true);
        mMarkerA = (Marker) (mMapView.getMap().addOverlay(ooA));
    }

    @Override
    public void onClick(View v) {
        // comment_edit is the reply view registered in initView. cancle_comment and
        // publish_comment are not registered here; they arrive through the listener passed to
        // showCommentDialogView.
        switch (v.getId()) {
            case R.id.comment_edit:
                // One DialogUtil is created and then reused. publish_comment reads its
                // mCommentEditext, so that case depends on comment_edit having run first.
                if (mDialogUtil == null) {
                    mDialogUtil = new DialogUtil();
                }
                mConmentDialog = mDialogUtil.showCommentDialogView(this, this, BROKEN_DETAIL_KEY);
                break;
            case R.id.cancle_comment:
                DialogUtil.dismissDialog(mConmentDialog);
                break;
            case R.id.publish_comment:
                // Blank text keeps the dialog open and shows a toast. Otherwise the dialog closes
                // before the comment is sent.
                if (TextUtils.isEmpty(mDialogUtil.mCommentEditext.getText().toString())) {
                    ToastUtil.showShortToast(this, getString(R.string.comment_null));
                    return;
                }
                DialogUtil.dismissDialog(mConmentDialog);
                submitComment(mDialogUtil.mCommentEditext.getText().toString());
                break;
        }
    }

    /**
     * 获取评论
     */
    private void getComments() {
        // The request captures pageNumber's value at call time, but the callbacks read the field
        // when the answer arrives, after copyData may have advanced it. Example: a first-page
        // response with pageNo 1 and pageTotal 4 sets pageNumber to 2, then setRefreshComplete(2,
        // 4) is called.
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<CommentsData>() {
                    @Override
                    public void onSuccess(CommentsData commentsData) {
                        if (pageNumber == 1) {
                            // A first page that is empty while nothing is shown returns early; the
                            // list is left untouched and the refresh is marked complete.
                            if (commentsData.data.rows.isEmpty() && mCommentList.isEmpty()) {
                                ptrFrameLayout.setRefreshComplete();
                                return;
                            }
                            // The list is cleared before copying so that refreshed rows replace
                            // stale ones. If the server now returns no rows but the list still
                            // shows some, the list ends up empty and copyData's notify redraws it.
                            mCommentList.clear();
                            copyData(commentsData);
                            ptrFrameLayout.setRefreshComplete(pageNumber, total);
                        } else {
                            copyData(commentsData);
                            ptrFrameLayout.setPtrLoadMoreComplete(pageNumber, total);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Failure leaves pageNumber untouched, so the same page is requested again
                        // next time.
                        if (pageNumber == 1) {
                            ptrFrameLayout.setRefreshComplete();
                        } else {
                            ptrFrameLayout.setPtrLoadMoreComplete();
                        }
                    }
                },
                new BrokenCommentsRequest(pageSize, pageNumber, brokenAddress));
    }


    // 下拉刷新
    private void refreshCommetns() {
        // Resetting to 1 makes getComments treat the answer as a refresh and replace the list.
        pageNumber = 1;
        getComments();
    }

    /**
     * Empty rows change nothing but still notify the adapter, which is what redraws a list that
     * was just cleared. With rows, it updates pageNumber and total from the response, reports
     * load-more completion and appends the rows. The caller then reports completion again for its
     * own case.
     */
    private void copyData(CommentsData commenData) {
        if (commenData.data.rows.size() > 0) {
            pageNumber = commenData.data.pageNo + 1;
            total = commenData.data.pageTotal;
            ptrFrameLayout.setPtrLoadMoreComplete(pageNumber, total);
            mCommentList.addAll(commenData.data.rows);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the text under brokenAddress with the logged-in customer id, so
     * OrangeApplication.loginData must already be set.
     */
    protected void submitComment(String commentContent) {
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // On success the value stored under BROKEN_DETAIL_KEY is blanked, then
                        // comments reload from page one so the new one appears. On failure only
                        // the exception message is shown and nothing reloads.
                        mPreferences.edit().putString(BROKEN_DETAIL_KEY, "").commit();
                        refreshCommetns();
                        ToastUtil.showShortToast(BrokenDetailActivity.this, "提交评论成功");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        ToastUtil.showMessage(BrokenDetailActivity.this, e.getMessage());
                    }
                },
                new AddLocationCommentRequest(brokenAddress,
                        OrangeApplication.loginData.data.customerId, commentContent));
    }

    /**
     * The dialog is released, and the BROKEN_DETAIL_KEY value is blanked through mStatusSP,
     * whereas submitComment writes through mPreferences.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bdStart.recycle();
        DialogUtil.releaseDialog(mConmentDialog);
        mStatusSP.edit().putString(BROKEN_DETAIL_KEY, "").commit();
    }

    /**
     * Requests whatever page pageNumber holds, which copyData already advanced past the last page
     * shown.
     */
    @Override
    public void onStartLoadMore() {
        getComments();
    }

    @Override
    public void onStartRefresh() {
        refreshCommetns();
    }
}
