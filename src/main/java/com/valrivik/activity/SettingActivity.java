/*
 * Settings screen with three list rows: a Wi-Fi-only download switch, cache size and clearing, and
 * the app version with an update check. initData builds the row titles and measures cache size by
 * walking the internal and mounted external cache directories. The adapter's convert shows each
 * row's extra widget by position. onItemClick acts on the same positions, so the title order and
 * the position checks must stay in step. A cache size can also arrive from PackageCacheObserver
 * through EventBus and replace the shown value.
 */
package com.valrivik.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.valrivik.R;
import com.valrivik.activity.base.BaseUpdateActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.observer.PackageCacheObserver;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.FileUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.PreferenceUtils;
import com.valrivik.view.TopTitleView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.simple.eventbus.Subscriber;

public class SettingActivity extends BaseUpdateActivity implements
		AdapterView.OnItemClickListener {

	public static final String TAG = "SettingActivity";
	private ListView mListView;
	private ArrayList<String> mLeftTitle;
	private CommonAdapter<String> mAdapter;
	/**
	 * Formatted cache size shown in row 1. It stays "" if measuring throws.
	 */
	private String mCacheSize = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		initData();
		setAdapter();
	}

	private void initView() {
		TopTitleView mTopTitle = (TopTitleView) findViewById(R.id.usual_top);
		mTopTitle.setCenterTitle(getString(R.string.setting));
		mListView = (ListView) findViewById(R.id.usual_listview);
		mListView.setOnItemClickListener(this);
	
	}

	private void initData() {
		// Titles are added only once, in the order the position checks rely on: 0 Wi-Fi, 1 cache,
		// 2 version.
		if (mLeftTitle == null) {
			mLeftTitle = new ArrayList<String>();
			mLeftTitle.add(getString(R.string.download_wifi));
			mLeftTitle.add(getString(R.string.clean_cache));
			mLeftTitle.add(getString(R.string.version_update));
		}

		try {
			LogOrange.d("huancun::" + getTotalCacheSize(SettingActivity.this));
			// Computed a second time after the log line above, walking the directories again.
			mCacheSize = getTotalCacheSize(SettingActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
			LogOrange.d(e.getCause() + "递归文件夹获取缓存");
			LogOrange.d(e.getMessage().toString() + "获取缓存异常");
		}
	}

	private void setAdapter() {
		if (mAdapter == null) {
			mAdapter = new CommonAdapter<String>(SettingActivity.this,
					R.layout.item_setting, mLeftTitle) {
				@Override
				public void convert(ViewHolder helper, String item, int position) {
					helper.setText(R.id.usual_item_left, item);

					CheckBox wifiBox = (CheckBox) helper.getView(R.id.usual_item_checkbox);
					// Each row view gets every widget's visibility set explicitly, since a
					// recycled view may come from another position.
					helper.getView(R.id.usual_item_checkbox).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
					// The preference defaults to true, so the switch shows as on until the user
					// changes it.
					boolean switchState = PreferenceUtils.getBoolean(mContext, "is_wifi_download", true);
					wifiBox.setChecked(switchState);

					helper.getView(R.id.usual_item_right_text).setVisibility(
							position == 1 ? View.VISIBLE : View.GONE);
					helper.setText(R.id.usual_item_right_text, mCacheSize);

					helper.getView(R.id.usual_item_right_text2).setVisibility(
							position == 2 ? View.VISIBLE : View.GONE);
					helper.setText(R.id.usual_item_right_text2, "V"+ mPackageInfo.versionName);

					helper.getView(R.id.usual_item_enter).setVisibility(position == 2 ? View.VISIBLE : View.GONE);
				}
			};
		}
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 0) {
			CheckBox wifiBox = (CheckBox) view
					.findViewById(R.id.usual_item_checkbox);
			// Flips the checkbox in the tapped row and stores the new state under the same key
			// that convert reads.
			wifiBox.setChecked(wifiBox.isChecked() ? false : true);
			PreferenceUtils.putBoolean(mContext, "is_wifi_download",
					wifiBox.isChecked());
		} else if (position == 1) {
			AlertDialog.Builder builder = DialogHelp.getConfirmDialog(
					SettingActivity.this,
					getString(R.string.clean_cache_title),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The external cache, counted in the size too, goes with the internal
							// one. The size is recomputed and the list redrawn only when deleteDir
							// reports success.
							if (FileUtil.deleteDir(SettingActivity.this
									.getCacheDir())) {
								FileUtil.deleteDir(SettingActivity.this.getExternalCacheDir());
								try {
									mCacheSize = getTotalCacheSize(SettingActivity.this);
								} catch (Exception e) {
									e.printStackTrace();
								}
								mAdapter.notifyDataSetChanged();
							}
						}
					});
			builder.create().show();
		} else if (position == 2) {
			// isShowToast is set before initUpdate(true) runs for the version row.
			isShowToast = true;
			initUpdate(true);
		}
	}

	
	/**
	 * 在子线程中通过反射调用系统的getPackageSizeInfo方法来获取缓存大小
	 */

	private void getCacheSize() {
		// The reflective call runs off the main thread, and its result is handed to a new
		// PackageCacheObserver.
		new Thread() {
			public void run() {
				super.run();
				try {
					Method method = PackageManager.class
							.getDeclaredMethod("getPackageSizeInfo",
									new Class[] { String.class,
											IPackageStatsObserver.class });
					method.invoke(mPackageManager, new Object[] {
							mPackageInfo.packageName,
							new PackageCacheObserver() });
				} catch (Exception e) {
					e.printStackTrace();
					LogOrange.d(e.getCause() + "获取缓存异常");
					LogOrange.d(e.getMessage().toString() + "获取缓存异常");
				}
			};
		}.start();
	}

	@Subscriber(tag = "PackageCacheObserver")
	private void onEventCleanCache(Message msg) {
		// arg1 is taken as the size in bytes, formatted, and the list is redrawn so row 1 shows
		// it.
		int cache = msg.arg1;
		mCacheSize = FileUtil.getFormatSize(cache);
		mAdapter.notifyDataSetChanged();
	}

	/****************************** 计算缓存********************************************/

	private static String getTotalCacheSize(Context context) throws Exception {
		// The internal cache is always counted, while the external cache is counted only when
		// storage state is MEDIA_MOUNTED.
		long cacheSize = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return FileUtil.getFormatSize(cacheSize);
	}

	private static long getFolderSize(File file) throws Exception {
		long size = 0;
		try {
			// If listFiles returns null, the resulting exception is caught and the size summed so
			// far is returned, which is 0 here.
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				// 如果下面还有文件
				if (fileList[i].isDirectory()) {
					// Subdirectories are summed recursively. For example, a 100-byte file plus a
					// subfolder holding a 50-byte file gives 150.
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
}
