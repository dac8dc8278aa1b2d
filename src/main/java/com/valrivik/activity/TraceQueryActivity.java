/*
 * Lets the user pick one day, defaulting to yesterday, and query the default device's track for
 * it, then opens TrackActivity with the returned TrackData under "trace_data". mDateText is the
 * shared state: it is set in initView, overwritten by calendar picks, and sent as both the start
 * and the end of the TraceRequest. The calendar is a hidden view toggled by its button and hidden
 * again once a query is sent.
 */
package com.valrivik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.TrackData;
import com.valrivik.request.TraceRequest;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.TopTitleView;
import com.valrivik.view.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TraceQueryActivity extends TopViewBaseActivity implements View.OnClickListener, CalendarView.OnDateChangeListener {
	private TopTitleView mTopTitleView;
	private TextView mQueryBtn, mChoosedDate;
	private ImageView mCalendarBtn;
	/**
	 * True while the calendar is hidden by the toggle; showHideCalendar flips it on each press.
	 */
	private boolean isHide = true;
	private WaitDialog mProgressDialog;
	private CalendarView mCalendarView;
	private String mDateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trace_query);
		initData();
		initView();
	}

	private void initView() {
		mTopTitleView = (TopTitleView) findViewById(R.id.trce_query_top);
		mTopTitleView.setCenterTitle(getString(R.string.trail_check));
		mCalendarBtn = (ImageView) findViewById(R.id.btn_calendar);
		mChoosedDate = (TextView) findViewById(R.id.choosed_date);
		mQueryBtn = (TextView) findViewById(R.id.btn_query_trace);
		mCalendarView = (CalendarView) findViewById(R.id.calendar_view);
		mCalendarView.setVisibility(View.GONE);
		// 默认选中前一天
		Date date = new Date();
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		// Subtracting a day through Calendar rolls across month and year boundaries, and the same
		// instant is given to the CalendarView below so both show the same day.
		cal.add(Calendar.DATE, -1);
		date = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		mDateText = sdf.format(date);
		mChoosedDate.setText(mDateText);
		mCalendarBtn.setOnClickListener(this);
		mCalendarView.setDate(cal.getTimeInMillis());
		mCalendarView.setOnDateChangeListener(this);
		mQueryBtn.setOnClickListener(this);
	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_view: {
				finish();
				break;
			}
			case R.id.btn_calendar: {
				showHideCalendar();
				break;
			}
			case R.id.btn_query_trace: {
				mProgressDialog = DialogHelp.getWaitDialog(mContext,mContext.getString(R.string.find_ing), false);
				// Sends the default device's serial number with the one chosen day as both range
				// ends; the wait dialog is handed to OkHttpUtils along with the callback.
				OkHttpUtils.post(myHttpCycleContext, mProgressDialog, new OkHttpUtils.ResultCallback<TrackData>() {

							@Override
							public void onSuccess(TrackData response) {
								Intent resultIntent = new Intent(TraceQueryActivity.this ,TrackActivity .class);
								Bundle bundlePoint = new Bundle();
								bundlePoint.putSerializable("trace_data", response);
								resultIntent.putExtras(bundlePoint);
								startActivity(resultIntent);
							}

							@Override
							public void onFailure(Exception e) {
								ToastUtil.showMessage(TraceQueryActivity.this, e.getMessage());
							}
						},	new TraceRequest(OrangeApplication.loginData.data.defaultDevice.deviceSn,mDateText,mDateText));
				if(mCalendarView.isShown()) {
					mCalendarView.setVisibility(View.GONE);
				}
				break;
			}
			default:

				break;
		}
	}

	private void showHideCalendar() {
		if (isHide) {
			mCalendarView.setVisibility(View.VISIBLE);
		} else {
			mCalendarView.setVisibility(View.GONE);
		}
		isHide = !isHide ? true : false;
	}

	@Override
	public void onSelectedDayChange(CalendarView view, int year, int month,
									int dayOfMonth) {
		// month is zero-based, hence the +1; the parts are joined without zero padding, so month
		// index 2 and day 5 give year-3-5, unlike the yyyy-MM-dd default.
		mDateText = year + "-" + (month + 1) + "-" + dayOfMonth;
		mChoosedDate.setText(mDateText);
	}

}
