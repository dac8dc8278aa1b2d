/*
 * Lists the download records kept by DownloadUtil and lets the user resume an unfinished download,
 * play a finished one, or select and delete records in edit mode. A receiver listens for progress
 * broadcasts and updates the matching record through mDownDataMap, which holds the same objects as
 * mDownloadList, the adapter's backing list. Losing the network cancels running and waiting tasks.
 * editSels records selected items by list position. The edit toggle in the title bar switches
 * between edit mode and normal mode.
 */
package com.valrivik.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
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
import com.valrivik.view.TopTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadActivity extends TopViewBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "DownloadUtil";
	
	/**
	 * The adapter is built on this exact list object, so after initData it must be changed in
	 * place rather than reassigned.
	 */
	private List<DownloadData> mDownloadList = new ArrayList<DownloadData>();
	private CommonAdapter mAdapter;
	private DownloadUtil mDownUtil;
	
	private TopTitleView mTopTitleView;
	private ListView mListView;
	private TextView mCheckAllButton;
	private TextView mDeleteButton;
	private RelativeLayout mBottomLayout;

	/**
	 * Keyed by DB file name and holding the same objects as mDownloadList, so broadcast updates
	 * change the rows the adapter draws.
	 */
	private HashMap<String, DownloadData> mDownDataMap = new HashMap<String, DownloadData>();
	/**
	 * Controls both the checkbox visibility in each row and what a row tap does.
	 */
	private boolean isEdit = false;
	//全选标识
	private boolean isAllsel = true;
	//删除对象集合
	private HashMap<Integer,DownloadData> editSels = new HashMap<Integer, DownloadData>();
	//删除弹出框
	private AlertDialog mDeleteDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		onClickListener();
		// initData runs before the receiver is registered, so mAdapter and mDownDataMap exist when
		// the first broadcast arrives.
		initData();
		registerBroadReciver();
	}

	/**
	 *注册广播监听下载情况 
	 */
	public void registerBroadReciver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_DOWNLOAD);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Matched by unregisterReceiver in onDestroy. The system's network broadcasts reach only a
		// receiver registered with a context.
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(downloadEventReceiver, filter);
		getApplicationContext().registerReceiver(downloadEventReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void initView() {
		setContentView(R.layout.activity_download);
		mTopTitleView = (TopTitleView) findViewById(R.id.download_top_layout);
		mListView = (ListView) findViewById(R.id.download_listview);
		mTopTitleView.setCenterTitle(getString(R.string.download_manage));
		mTopTitleView.mUnbindEditBtn.setVisibility(View.VISIBLE);
		mTopTitleView.mUnbindEditBtn.setOnCheckedChangeListener(this);
		mCheckAllButton = (TextView) findViewById(R.id.video_check_all);
		mDeleteButton = (TextView) findViewById(R.id.delete_local_video);
		mBottomLayout = (RelativeLayout)findViewById(R.id.bottom_layout);
	}

	private void initData() {
		mDownUtil = DownloadUtil.getInstance(getApplicationContext());
		// This must run before the adapter is created, because it replaces the mDownloadList
		// reference the adapter is given.
		initDownloadData();
		mListView.setAdapter(mAdapter = new CommonAdapter<DownloadData>(this,R.layout.download_item, mDownloadList) {
					@Override
					public void convert(ViewHolder helper, DownloadData item,
							int position) {
						helper.setImageResource(R.id.video_picture,
								item.getDownUrl() + ".jpg");
						helper.setText(R.id.download_video_name,
								item.getFileName());
						ProgressBar progressBar = helper
								.getView(R.id.download_process);
						// A finished download shows its total size. An unfinished one shows
						// progress according to the task status string that DownloadUtil returns.
						if (item.isComplete()) {
							progressBar.setVisibility(View.GONE);
							helper.setText(
									R.id.download_video_size,
									Formatter.formatFileSize(
											DownloadActivity.this.getBaseContext(),
											item.getFileTotal()));
						} else {
							progressBar.setVisibility(View.VISIBLE);
							String taskStatus = mDownUtil.getTackStatus(item
									.getDBFileName());
							// "pause" and "null" both count as paused and show the last progress
							// saved by DownloadUtil.
							if (taskStatus.equals("pause")|| taskStatus.equals("null")) {
								helper.setText(R.id.download_video_size,
										"暂停中");
								progressBar.setProgress((int) mDownUtil
										.getLastProcess(item.getDBFileName()));
							} else if (taskStatus.equals("wait")) {
								helper.setText(R.id.download_video_size, "等待下载");
								// The 1.0f forces float division. For example, 25 of 200 gives
								// 0.125 * 100 = 12. With plain long division, anything below the
								// total would show 0.
								progressBar.setProgress((int) (item
										.getLastIndex() * 1.0f
										/ item.getFileTotal() * 100));
							} else if (taskStatus.equals("loading")) {
								progressBar.setProgress((int) (item
										.getLastIndex() * 1.0f
										/ item.getFileTotal() * 100));
								helper.setText(R.id.download_video_size, "下载中");
							}
						}
						CheckBox checkBox = helper.getView(R.id.download_item_checkbox);
						checkBox.setVisibility(isEdit?View.VISIBLE:View.GONE);
						// The checkbox mirrors the item's own sel flag, which both checkAll and
						// onItemClick keep in step with editSels.
						checkBox.setChecked(mDownloadList.get(position).isSel());
					}
				});
	}

	private void initDownloadData() {
	 mDownloadList = mDownUtil.getAllRecord();
	 //去除视频封面
	 for (Iterator<DownloadData> iterator = mDownloadList.iterator(); iterator.hasNext();) {
		 DownloadData item = iterator.next();
		 // Drops records for cover images and the temporary snapshot file, so only videos are
		 // listed.
		 if (item.getFileName().contains(".jpg")||(item.getDBFileName().contains("snapshot_temp.mp4"))) {
			 iterator.remove();
		}
	 }
	 
	 for (DownloadData item : mDownloadList) {
		// If two records share a DB file name, the later one replaces the earlier in the map.
		mDownDataMap.put(item.getDBFileName(), item);
	}
	}

	private void onClickListener() {
		mTopTitleView.mUnbindEditBtn.setOnCheckedChangeListener(this);
		mCheckAllButton.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mDeleteButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.video_check_all:
			checkAll();
			break;
		case R.id.delete_local_video://删除视频
			showDeleteDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出删除对话框
	 */
	private void showDeleteDialog() {
		// With nothing selected, no dialog is shown.
		if (editSels.size()<=0) {
			return;
		}
		AlertDialog.Builder builder = DialogHelp.getConfirmDialog(this, getString(R.string.sure_delete_video), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteSelFile();
			}
		});
		// Only the first dialog built is kept and shown again. Its listener just calls
		// deleteSelFile, which reads editSels at click time, so reuse still deletes the current
		// selection.
		if (mDeleteDialog == null) {
			mDeleteDialog=builder.create();
		}
		mDeleteDialog.show(); 
	}
	
	/**
	 * 全选操作
	 */
	private void checkAll() {
		// Sets every item's sel flag to isAllsel and adds or removes its position in editSels to
		// match.
		for (int i = 0; i < mDownloadList.size(); i++) {
			DownloadData item = mDownloadList.get(i);
			item.setSel(isAllsel);
			if (isAllsel) {
				editSels.put(i, item);
			}else {
				editSels.remove(Integer.valueOf(i));
			}
		}
		isAllsel=!isAllsel;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both registrations made in registerBroadReciver are undone here.
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(downloadEventReceiver);
		getApplicationContext().unregisterReceiver(downloadEventReceiver);
		if (mDeleteDialog != null) {
			mDeleteDialog.dismiss();
			mDeleteDialog = null;
		}
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DownloadData item = mDownloadList.get(position);
		// In edit mode a tap toggles the item's selection and its editSels entry.
		if (this.isEdit) {
			if(item.isSel()){
				item.setSel(false);
				editSels.remove(Integer.valueOf(position));
			}else{
			mDownloadList.get(position).setSel(true);
			editSels.put(position,item);
			}
			mAdapter.notifyDataSetChanged();
		} else {
			if (!item.isComplete()) {
				// If changeTask returns false, a new download is started for the item's URL and
				// file name into the video download folder.
				if (!mDownUtil.changeTask(item.getDBFileName())) {
					mDownUtil.url(item.getDownUrl())
							.fileName(item.getFileName())
							.filePath(Constant.VIDEO_DOWNLOAD_PATH).execute(null);
				}
				mAdapter.notifyDataSetChanged();
			} else {
				startPlayer(item.getFileName(), item.getDBFileName());
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private void startPlayer(String videoName, String videoUrl) {
		// The stored DB file name is passed as the video address for the player.
		VideoData data = new VideoData(0, videoName, videoUrl, 2);
		IntentUtils.startActivity(this, SmallPlayerActivity.class, "video_data_send", data);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.unbind_edit_button:
			mBottomLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
			this.isEdit = isChecked;
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	private BroadcastReceiver downloadEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// When the network check fails, both running and waiting tasks are cancelled.
				if (!NetStatusUtil.checkNetWorkStatus(mContext)) {
					mDownUtil.cancelLoadingTask();
					mDownUtil.cancelWaitTask();
				}
			} else if (action.equals(Constant.ACTION_DOWNLOAD)) {
				String DBFileName = intent.getStringExtra("DBFileName");
				// Missing extras read as 0.
				long total = intent.getLongExtra("total", 0);
				long current = intent.getLongExtra("current", 0);
				float percent = intent.getFloatExtra("percent", 0);
				DownloadData data = mDownDataMap.get(DBFileName);
				if (data != null) {
					data.setLastIndex(current);
					data.setFileTotal(total);
					// For example, current 500 of total 500 marks the record complete. A broadcast
					// without both size extras reads 0 >= 0 and is marked complete too.
					if (current >= total) {
						data.setComplete(true);
					}
				}
				// The list is refreshed even when no record matches the file name.
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	private void deleteSelFile(){
		for (Iterator<Map.Entry<Integer, DownloadData>> iterator = editSels.entrySet().iterator(); iterator.hasNext();) {
		      Map.Entry<Integer, DownloadData> entry = iterator.next();
		      DownloadData item =entry.getValue();
		      // Only entries whose item is still flagged selected are deleted. The list removal is
		      // by object, so remaining rows shift position.
		      if (item.isSel()) {
		    	mDownloadList.remove(item);
		    	LogOrange.e(TAG, "删除:"+item.getDBFileName());
		    	mDownUtil.delFile(item.getDBFileName());
		      }
		}
		// Cleared afterwards because the position keys no longer match the shifted list.
		editSels.clear();
		mAdapter.notifyDataSetChanged();
	}
}
