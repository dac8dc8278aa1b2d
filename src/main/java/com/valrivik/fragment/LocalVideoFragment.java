/*
 * Lists the download records kept by DownloadUtil, minus .jpg files and the snapshot temp file,
 * each with its progress, status and size, and lets the user resume, play, select and delete them.
 * A receiver takes progress broadcasts, updates the matching DownloadData object through
 * mDownDataMap and refreshes the list; on lost network it cancels running and waiting tasks. In
 * edit mode, taps and the check-all button set each record's sel flag and record it in editSels by
 * list position. The delete button then confirms and removes the selected records through
 * DownloadUtil. The receiver is registered on view creation and unregistered in onDestroy.
 */
package com.valrivik.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.SmallPlayerActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.constant.Constant;
import com.valrivik.domain.DownloadData;
import com.valrivik.domain.VideoData;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.DownloadUtil;
import com.valrivik.utils.IntentUtils;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.NetStatusUtil;
import com.valrivik.utils.PreferenceUtils;
import com.valrivik.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 本地视频
 */
public class LocalVideoFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private final static String TAG = "DownloadUtil";
    private ListView mListView;
    private TextView mCheckAllButton, mDeleteButton;
    public RelativeLayout mBottomView;
    private DownloadUtil mDownUtil;
    /**
     * Replaced by the filtered record list in initDownloadData before the adapter is built.
     */
    private List<DownloadData> mDownloadList = new ArrayList<>();
    /**
     * Keyed by DBFileName and holding the same objects as mDownloadList, so updating an entry here
     * changes what the adapter draws.
     */
    private HashMap<String, DownloadData> mDownDataMap = new HashMap<>();
    private SharedPreferences mPreference;
    public boolean isEdit = false;
    /**
     * Selected records keyed by their list position at the time they were selected.
     */
    private HashMap<Integer, DownloadData> editSels = new HashMap<>();
    
    /**
     * Tells checkAll what to do next: true selects every record, false clears them.
     */
    private boolean isAllsel = true;
    
    public CommonAdapter mAdapter;
    /**
     * Built on the first delete request and reused afterwards.
     */
    private AlertDialog mDeleteDialog;
    
    // 下载广播
    private BroadcastReceiver downloadEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Arrives through the system registration; when NetStatusUtil reports no network, both
            // running and waiting tasks are cancelled.
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (!NetStatusUtil.checkNetWorkStatus(getActivity())) {
                    // 无可用网络
                    mDownUtil.cancelLoadingTask();
                    mDownUtil.cancelWaitTask();
                }
            } else if (action.equals(Constant.ACTION_DOWNLOAD)) {
                String DBFileName = intent.getStringExtra("DBFileName");
                long total = intent.getLongExtra("total", 0);
                long current = intent.getLongExtra("current", 0);
                // The percent extra is read and dropped; convert computes progress from lastIndex
                // and fileTotal instead.
                intent.getFloatExtra("percent", 0);
                DownloadData data = mDownDataMap.get(DBFileName);
                if (data != null) {
                    data.setLastIndex(current);
                    data.setFileTotal(total);
                    // Missing extras default to 0, and 0 >= 0 holds, so a broadcast without sizes
                    // marks the record complete.
                    if (current >= total)
                        data.setComplete(true);
                }
                // Refreshes even when no record matches DBFileName.
                mAdapter.notifyDataSetChanged();
            }
        }
    };
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater);
    }
    
    public void registerBroadReciver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_DOWNLOAD);
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered on every view creation and unregistered in onDestroy. The system's network
        // broadcasts reach only a receiver registered with a context.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(downloadEventReceiver, filter);
        // This registration filters only connectivity, so ACTION_DOWNLOAD reaches the receiver
        // only through the local manager.
        getActivity().getApplicationContext().registerReceiver(downloadEventReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
    
    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_local_video, null);
        mPreference = PreferenceUtils.getPreferences(getActivity());
        mListView = (ListView) view.findViewById(R.id.local_video_listview);
        mCheckAllButton = (TextView) view.findViewById(R.id.video_check_all);
        mDeleteButton = (TextView) view.findViewById(R.id.delete_local_video);
        mBottomView = (RelativeLayout) view.findViewById(R.id.bottom_layout);
        // Listeners, then data, then the receiver: the receiver uses mAdapter and mDownUtil, which
        // initData sets.
        onClickListener();
        initData();
        registerBroadReciver();
        return view;
    }
    
    private void initData() {
        // The utility is taken with the application context rather than the activity.
        mDownUtil = DownloadUtil.getInstance(getActivity().getApplicationContext());
        initDownloadData();
        
        mListView.setAdapter(mAdapter = new CommonAdapter<DownloadData>(getActivity(), R.layout.download_item, mDownloadList) {
            @Override
            public void convert(ViewHolder helper, DownloadData item, final int position) {
                // 设置缩略图
                helper.setImageResource(R.id.video_picture, item.getFilePath() + File.separator + item.getFileName());
                // 设置视频名字
                helper.setText(R.id.download_video_name, item.getFileName());
                ProgressBar progressBar = helper.getView(R.id.download_process);
                // Complete rows hide the bar and show the total size, formatted in readable units.
                if (item.isComplete()) {
                    progressBar.setVisibility(View.GONE);
                    helper.setText(R.id.download_video_size, Formatter.formatFileSize(getActivity().getBaseContext(), item.getFileTotal()));
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // pause and null show paused with DownloadUtil's stored progress; wait and
                    // loading compute a percent, for example lastIndex 2500 of total 10000 gives
                    // 25; any other status leaves the recycled row's text and bar as they were.
                    String taskStatus = mDownUtil.getTackStatus(item.getDBFileName());
                    if (taskStatus.equals("pause") || taskStatus.equals("null")) {
                        helper.setText(R.id.download_video_size, "暂停中");
                        progressBar.setProgress((int) mDownUtil.getLastProcess(item.getDBFileName()));
                    } else if (taskStatus.equals("wait")) {
                        helper.setText(R.id.download_video_size, "等待下载");
                        progressBar.setProgress((int) (item.getLastIndex() * 1.0f / item.getFileTotal() * 100));
                    } else if (taskStatus.equals("loading")) {
                        progressBar.setProgress((int) (item.getLastIndex() * 1.0f / item.getFileTotal() * 100));
                        helper.setText(R.id.download_video_size, "下载中");
                    }
                }
                // 设置多选框
                CheckBox checkBox = helper.getView(R.id.download_item_checkbox);
                checkBox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                // The box mirrors the record's sel flag, which taps and checkAll set.
                checkBox.setChecked(mDownloadList.get(position).isSel());
            }
        });
    }
    
    private void initDownloadData() {
        // Runs before setAdapter, so the adapter receives this list instance.
        mDownloadList = mDownUtil.getAllRecord();
        // 去掉.jpg文件
        Iterator<DownloadData> downDataIterator = mDownloadList.iterator();
        // Filters with iterator.remove, which avoids a ConcurrentModificationException while
        // iterating.
        while (downDataIterator.hasNext()) {
            DownloadData item = downDataIterator.next();
            if (item.getFileName().contains(".jpg") || item.getDBFileName().contains("snapshot_temp.mp4"))
                downDataIterator.remove();
        }
        // The map is built after filtering, so progress broadcasts for removed records find no
        // entry.
        for (DownloadData item : mDownloadList)
            mDownDataMap.put(item.getDBFileName(), item);
    }
    
    private void onClickListener() {
        mCheckAllButton.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mDeleteButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                getActivity().onBackPressed();
                break;
            case R.id.video_check_all:
                checkAll();
                break;
            case R.id.delete_local_video:
                showDeleteDialog();
                break;
        }
    }
    
    /**
     * 删除选中的文件
     */
    private void showDeleteDialog() {
        // Does nothing when no record is selected.
        if (editSels.size() > 0) {
            AlertDialog.Builder builder = null;
            // A builder is made on each call, but only the first one becomes mDeleteDialog.
            if (null == builder) {
                // 删除选中项文件
                builder = DialogHelp.getConfirmDialog(getActivity(), getString(R.string.sure_delete_video), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        deleteSelFile();
                    }
                });
            }
            if (mDeleteDialog == null)
                mDeleteDialog = builder.create();
            mDeleteDialog.show();
        }
    }
    
    /**
     * 全选或则全不选
     */
    private void checkAll() {
        // With 3 records and isAllsel true, all 3 get sel=true and editSels holds keys 0, 1, 2;
        // the flag then becomes false, so the next press clears them.
        for (int i = 0; i < mDownloadList.size(); i++) {
            DownloadData item = mDownloadList.get(i);
            item.setSel(isAllsel);
            if (isAllsel)//全选
                editSels.put(i, item);
            else//全不选
                editSels.remove(i);
        }
        isAllsel = !isAllsel;
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both registrations made in registerBroadReciver are undone here.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(downloadEventReceiver);
        getActivity().getApplicationContext().unregisterReceiver(downloadEventReceiver);
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DownloadData item = mDownloadList.get(position);
        if (isEdit) {
            // Toggles the sel flag and keeps editSels in step, keyed by position.
            if (item.isSel()) {
                item.setSel(false);
                editSels.remove(position);
            } else {
                mDownloadList.get(position).setSel(true);
                editSels.put(position, item);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            if (!item.isComplete()) {
                // Resuming requires the stored net_type to be 1; any other value shows a toast and
                // stops.
                int currentType = mPreference.getInt("net_type", 0);
                LogOrange.d("LocalVideo netType::" + currentType);
                if (currentType != 1) {
                    ToastUtil.showMessage(getActivity(), "wifi直连已断开");
                    return;
                }
                // When changeTask returns false, a new download starts with the record's URL and
                // name into the video download directory.
                if (!mDownUtil.changeTask(item.getDBFileName())) {
                    mDownUtil.url(item.getDownUrl()).fileName(item.getFileName()).filePath(Constant.VIDEO_DOWNLOAD_PATH)
                            .execute(null);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // 跳转到播放界面
                startPlayer(item.getFileName(), item.getDBFileName());
            }
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 跳转到播放界面
     */
    private void startPlayer(String videoName, String videoUrl) {
        // The VideoData is passed to the player under the key video_data_send.
        VideoData videoData = new VideoData(0, videoName, videoUrl, 2);
        IntentUtils.startActivity(getActivity(), SmallPlayerActivity.class, "video_data_send", videoData);
    }
    
    /**
     * 删除选中的文件
     */
    private void deleteSelFile() {
        // Only entries still flagged sel are removed; mDownloadList.remove matches by equality,
        // and DownloadUtil deletes by DB file name.
        Iterator<Map.Entry<Integer, DownloadData>> editSelIterator = editSels.entrySet().iterator();
        while (editSelIterator.hasNext()) {
            Map.Entry<Integer, DownloadData> entry = editSelIterator.next();
            DownloadData item = entry.getValue();
            if (item.isSel()) {
                mDownloadList.remove(item);
                LogOrange.e(TAG, "删除:" + item.getDBFileName());
                mDownUtil.delFile(item.getDBFileName());
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
