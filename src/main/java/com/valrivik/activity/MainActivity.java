/*
 * Hosts the three home pages (discover container, device, mine) in a pager switched by a tab
 * widget, with a start-side drawer. It listens for event bus messages tagged "update_data" to
 * record the network type in preferences or to open the drawer. Back presses close an open drawer
 * first, and otherwise need two presses within two seconds before the task is sent to the
 * background.
 */
package com.valrivik.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.valrivik.R;
import com.valrivik.activity.base.BaseUpdateActivity;
import com.valrivik.adapter.HomePagerAdapter;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.fragment.DeviceFragment;
import com.valrivik.fragment.MineFragment;
import com.valrivik.fragment.discover.DiscoverFragmentContainer;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ToastUtil;
import com.valrivik.view.HomeViewPager;
import com.valrivik.view.MyTabWidget;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;

public class MainActivity extends BaseUpdateActivity {

	/**
	 * Message text that, under the "update_data" tag, opens the start drawer if it is not already
	 * open.
	 */
	public static final String LEFT_CLICK = "left_click";
	private HomeViewPager mViewPager;
	private HomePagerAdapter mAdapter;
	private MyTabWidget mainTab;
	private DrawerLayout drawer;
	/**
	 * Time in ms of the last back press that showed the exit tip; it starts at 0, so the first
	 * press always shows the tip.
	 */
	private long mExitTime;
	private ArrayList<Fragment> mFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// findViews must run before initPages, because initPages sets the adapter on the pager
		// that findViews looks up.
		findViews();
		initPages();
		initUpdate(false);
	}

	@Subscriber(tag = "update_data")
	private void onEventBus(EventBusMsg msg) {
		// Stores net_type 1 for "car_wifi" and 0 for "other_wifi"; any other text is ignored.
		if (msg.getMsg().equals("car_wifi")) {
			LogOrange.d("wifi直连网络已经连接....更新网络状态");
			mPreferences.edit().putInt("net_type", 1).commit();
		} else if (msg.getMsg().equals(LEFT_CLICK)) {
			if (!drawer.isDrawerOpen(Gravity.START)) {
				drawer.openDrawer(Gravity.START);
			}
		} else if (msg.getMsg().equals("other_wifi")) {
			mPreferences.edit().putInt("net_type", 0).commit();
			LogOrange.d("wifi已连上其他网络....");
		}
	}

	private void initPages() {
		mFragments = new ArrayList<Fragment>();
		mFragments.add(new DiscoverFragmentContainer());
		mFragments.add(new DeviceFragment());
		mFragments.add(new MineFragment());
		mAdapter = new HomePagerAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(mAdapter);
		// With three pages the limit is 2, so every page stays alive and tab switches never
		// recreate a fragment.
		mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
	}

	private void findViews() {
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		mainTab = (MyTabWidget) findViewById(R.id.main_tab);
		mViewPager = (HomeViewPager) findViewById(R.id.home_view_pager);

		mainTab.setOnTabSelectedListener(new MyTabWidget.OnTabSelectedListener() {

			@Override
			public void onTabSelected(int position) {
				// Passing false jumps straight to the page without the scroll animation.
				mViewPager.setCurrentItem(position, false);
			}
		});

	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
		} else {
			long time = System.currentTimeMillis();
			// With mExitTime 9000 and a press at 10000, the gap is 1000 and the task goes back; a
			// press at 12500 gives a gap of 3500, so the tip shows and mExitTime becomes 12500.
			if ((time - mExitTime) >= 2000L) {
				mExitTime = time;
				ToastUtil.showMessage(this,
						getString(R.string.orange_exit_tip));
			} else {
				this.moveTaskToBack(false);
			}
		}

	}
}
