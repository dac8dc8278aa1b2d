/*
 * Lists the user's collected pictures and videos in a paged, pull-to-refresh list and lets the
 * user delete them in an edit mode. The base class drives paging: it sends the request from
 * getBaseRequest, hands each reply to subSuccess, and renders rows through the adapter from
 * getSubAdapter, whose convert calls subConvert. Replies accumulate in mCollectData.data.rows,
 * which the adapter wraps directly, and mHost from the latest reply prefixes image and video URLs.
 * The header toggle switches edit mode. In that mode item taps fill editSels, and the bottom bar's
 * select-all and delete act on that map before a delete request and a delayed refresh.
 */
package com.valrivik.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.base.LoadMoreBaseActivity;
import com.valrivik.adapter.recyclerview.CommonRecycleAdapter;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.CollectData;
import com.valrivik.domain.VideoData;
import com.valrivik.fragment.discover.ChannelPictureViewerFragment;
import com.valrivik.request.BaseRequest;
import com.valrivik.request.DeleteCollectionRequest;
import com.valrivik.request.GetCollectionRequest;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.IntentUtils;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.StringUtils;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.JsonUtils;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.LoadEmptyView;
import com.valrivik.view.MyPtrFrameLayout;
import com.valrivik.view.TitleHeaderBar;
import com.valrivik.view.WaitDialog;

import java.util.HashMap;
import java.util.Map;

//个人中心--个人收藏
public class CollectActivity extends LoadMoreBaseActivity implements View.OnClickListener, TitleHeaderBar.OnRightCheckedChangeListener {
    private String TAG = "CollectActivity";
    private boolean isEdit;

    private MyPtrFrameLayout ptrFrameLayout;
    private LoadEmptyView loadView;
    private AlertDialog mDeleteDialog;
    private RelativeLayout mBottomLayout;
    private TextView checkAll, delete;
    private ListView lv_collect;
    private WaitDialog waitDialog;

    private int mPageNo = 1;      //显示当前的数据的页码数,分页查询指定页面信息
    private int mPageSize = 10;   //每页的分页数
    private int mPageTotal;        //一共有多少页
    private String mHost = "";
    private CollectData mCollectData = new CollectData();
    private CommonRecycleAdapter<CollectData.DataBean.RowsBean> mRecyleAdapter;
    /**
     * Selected rows keyed by their adapter position; entries are added and removed together with
     * each row's sel flag.
     */
    private HashMap<Integer, CollectData.DataBean.RowsBean> editSels = new HashMap<>();
    /**
     * Flips after every select-all click, so clicks alternate between selecting and clearing every
     * row.
     */
    private boolean isAllsel = true;// 默认第一次全选

    @Override
    protected String getEmptyDes() {
        return "暂无数据";
    }

    @Override
    protected BaseRequest getBaseRequest() {
        // Paging reads pageSize and pageNo from the base class, not the mPage fields declared
        // above.
        return new GetCollectionRequest(pageSize, pageNo, OrangeApplication.loginData.data.customerId, 1);
    }

    @Override
    protected void subSuccess(String response) {
        //解析返回的数据
        CollectData tmpData = JsonUtils.fromJson(response, CollectData.class);
        LogOrange.d("请求到的数据：：" + tmpData.data.rows.size());
        stopLoadLayout();
        //加载数据用于显示在activity中
        if (mCollectData != null) {
            // Page 1 means a fresh load or refresh, so old rows are dropped and load-more is
            // re-enabled before appending.
            if (pageNo == 1) {
                setLoadMoreEnabled(true);
                mCollectData.data.rows.clear();
            }
            //解析数据
            copyData(tmpData);
            mRecyleAdapter.notifyDataSetChanged();
            // pageNo advances only after rows are appended. Example: with pageTotal 3, the third
            // reply moves pageNo to 4, which passes 3, so load-more is turned off.
            pageNo++;
            if (pageNo > pageTotal) {
                setLoadMoreEnabled(false);
            }
            LogOrange.d("收藏尺寸" + mCollectData.data.rows.size());
        }
        // Runs on every reply, so a first page with no rows shows the empty view.
        setEmptyViewStatus(mCollectData.data.rows.size(), false);
    }

    @Override
    protected void subConvert(ViewHolder holder, Object o, int position) {
        CollectData.DataBean.RowsBean rowsBean = (CollectData.DataBean.RowsBean) o;
        // The thumbnail URL is built from the reply's host and the row's resUrl.
        String imgUrl = StringUtils.getFirst(mHost, rowsBean.resUrl);
        // Any type other than 1 gets .jpg appended, and the same types show the play overlay
        // below.
        if (rowsBean.resType != 1)//视频需要加.jpg格式
            imgUrl = imgUrl + ".jpg";
        holder.setImageResource(R.id.iv_collect, imgUrl);
        holder.setText(R.id.tv_collect_name, rowsBean.resName);
        CheckBox cb = (CheckBox) holder.getView(R.id.item_checkbox);
        if (isEdit) {
            cb.setVisibility(View.VISIBLE);
            // The checkbox reads the sel flag of the row at this position, which item taps and
            // select-all keep in step with editSels.
            cb.setChecked(mCollectData.data.rows.get(position).isSel());
        } else {
            cb.setVisibility(View.GONE);
        }
        // The listener is rebound on each bind and captures the current position.
        setOnItemClickListener(holder, position);
        //设置视频播放显示
        ImageView play_button = (ImageView) holder.getView(R.id.play_button);
        play_button.setVisibility(rowsBean.resType == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected RecyclerView.Adapter getSubAdapter() {
        // The adapter holds the same rows list that copyData appends to and page 1 clears, so
        // notifyDataSetChanged is enough to redraw.
        mRecyleAdapter = new CommonRecycleAdapter<CollectData.DataBean.RowsBean>(this, R.layout.item_collect, mCollectData.data.rows) {
            @Override
            protected void convert(ViewHolder holder, CollectData.DataBean.RowsBean rowsBean, int position) {
                subConvert(holder, rowsBean, position);
            }
        };
        return mRecyleAdapter;
    }

    @Override
    protected String getHeadTitle() {

        // The bottom bar and the header edit toggle are wired here, as a side effect of supplying
        // the title.
        initSubView();
        return "收藏";
    }

    private void initSubView() {
        checkAll = (TextView) findViewById(R.id.video_check_all);
        delete = (TextView) findViewById(R.id.delete_local_video);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        checkAll.setOnClickListener(this);
        delete.setOnClickListener(this);

        setHeaderRightCheckRes(R.mipmap.icon_edit_cancle, R.mipmap.icon_edit_n);
        setHeaderRightViewChecked(false);
        setHeaderRightOnCheckedChangeListener(this);
    }


    private void setOnItemClickListener(ViewHolder holder, final int position) {
        holder.setOnClickListener(R.id.collect_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入详情
                CollectData.DataBean.RowsBean rowsBean = mCollectData.data.rows.get(position);
                // In edit mode a tap toggles the row's selection instead of opening it.
                if (isEdit) {
                    if (rowsBean.isSel()) {
                        rowsBean.setSel(false);
                        editSels.remove(position);
                    } else {
                        rowsBean.setSel(true);
                        editSels.put(position, rowsBean);
                    }
                    mRecyleAdapter.notifyDataSetChanged();
                } else {
                    // Type 1 opens the picture viewer fragment and type 2 opens the video screen
                    // with mHost prefixed to resUrl; any other type does nothing.
                    if (rowsBean.resType == 1) {//进入图片详情
                        Bundle bundle = new Bundle();
                        bundle.putInt("resourceId", rowsBean.resourceId);
                        bundle.putInt("resourceSource", rowsBean.resourceSource);
                        bundle.putInt("customerId", rowsBean.customerId);
                        IntentUtils.startFragment(mContext, bundle, ChannelPictureViewerFragment.class);
                    } else if (rowsBean.resType == 2) {//进入视频详情
                        VideoData videoData = new VideoData(
                                rowsBean.resourceId,
                                rowsBean.resName,
                                mHost + rowsBean.resUrl);
                        Intent intent = new Intent(mContext, DiscoverVideoActivity.class);
                        intent.putExtra("video_data_send", videoData);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 保存当前显示内容需要的数据结构
     */
    private void copyData(CollectData tmpData) {
        // pageTotal and mHost are overwritten by each reply, so the latest page decides both.
        pageTotal = tmpData.data.pageTotal;
        mHost = tmpData.data.host;
        mCollectData.data.rows.addAll(tmpData.data.rows);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_check_all://全选
                selectAll();
                break;
            case R.id.delete_local_video:
                showDeleteDialog();
                break;

        }
    }

    private void selectAll() {
        for (int i = 0; i < mCollectData.data.rows.size(); i++) {
            CollectData.DataBean.RowsBean rowsBean = mCollectData.data.rows.get(i);
            rowsBean.setSel(isAllsel);
            if (isAllsel) {
                editSels.put(i, rowsBean);
            } else {
                editSels.remove(i);
            }
        }
        isAllsel = !isAllsel;
        mRecyleAdapter.notifyDataSetChanged();
    }

    private void showDeleteDialog() {
        // Nothing happens when no row is selected.
        if (editSels.size() > 0) {
            AlertDialog.Builder builder = DialogHelp.getConfirmDialog(CollectActivity.this, getString(R.string.sure_delete_collect), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteCollect();
                }
            });
            // The dialog is created on the first call only and reused afterwards; the builders
            // made on later calls are discarded.
            if (mDeleteDialog == null) {
                mDeleteDialog = builder.create();
            }
            mDeleteDialog.show();
        }
    }

    private void deleteCollect() {
        StringBuffer strBuffer = new StringBuffer();
        for (Map.Entry<Integer, CollectData.DataBean.RowsBean> entry : editSels.entrySet()) {
            CollectData.DataBean.RowsBean rowsBean = entry.getValue();
            // Joins the selected collectIds with commas, so ids 12 and 15 give "12,15"; HashMap
            // iteration order decides the order.
            if (strBuffer.length() == 0) {
                strBuffer.append(rowsBean.collectId);
            } else {
                strBuffer.append("," + rowsBean.collectId);
            }
            LogOrange.d(TAG, "删除:" + rowsBean.collectId);
        }
        final String selResIdArr = strBuffer.toString();

        waitDialog = DialogHelp.getWaitDialog(mContext, getString(R.string.process));
        waitDialog.show();

        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                waitDialog.dismiss();
                // After a successful delete, refreshMessages runs one second later, posted on the
                // bottom bar's view.
                mBottomLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages();
                    }
                }, 1000);
            }

            @Override
            public void onFailure(Exception e) {
                waitDialog.dismiss();
                ToastUtil.showShortToast(mContext, getString(R.string.delete_failed));
            }
        }, new DeleteCollectionRequest(selResIdArr, OrangeApplication.loginData.data.customerId));
    }


    @Override
    public void onCheckedChanged(boolean isChecked) {
        // The header toggle's checked state is the edit mode: it shows or hides the bottom bar and
        // redraws rows so the checkboxes appear or disappear.
        mBottomLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        isEdit = isChecked;
        mRecyleAdapter.notifyDataSetChanged();
    }


}
