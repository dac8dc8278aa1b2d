/*
 * Shows the violations of the one car passed in as the carDetail extra. onCreate queries the
 * server once, fills the list and three totals from the response, and shows an empty view when
 * there are no rows or the request fails. Tapping a row opens BrokenDetailActivity with that
 * violation's place, fine and points. The title bar's right button hands the car over to
 * AddCarActivity for editing. The remaining private methods work on local LitePal ServiceCarData
 * rows matched by car number: one decides whether to register the car on the server before
 * querying, and the others write isUpdate or carId back.
 */
package com.valrivik.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.AllBrokenData;
import com.valrivik.domain.BrokenListData;
import com.valrivik.domain.ServiceCarData;
import com.valrivik.request.AddBrokenCarRequest;
import com.valrivik.request.BrokenListRequest;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.JsonUtils;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.LoadEmptyView;
import com.valrivik.view.TitleHeaderBar;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 指定车辆的违章列表
 */
public class BrokenListActivity extends TopViewBaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    private TextView mBrokenTimes;
    private TextView mFineAmount;
    private TextView mDeduction;
    private ListView mListView;
    /**
     * Rows are only ever appended here. The list mirrors mBrokenListData.data.rows, which
     * onItemClick indexes by position.
     */
    private ArrayList<BrokenListData.BrokenDetail> brokenList;
    private CommonAdapter<BrokenListData.BrokenDetail> mAdapter;
    /**
     * Starts as an empty instance and is replaced by each parsed response.
     */
    private BrokenListData mBrokenListData = new BrokenListData();
    private LoadEmptyView mEmptyView;
    /**
     * Taken from carDetail. It is used as the title, as a request field, and as the match key for
     * local rows.
     */
    private String carNumber = "";
    private AllBrokenData.BrokenCarDetail mCarDetail;

    /**
     * initView must run first: it reads carDetail, which queryBroken depends on. initAdapter
     * creates brokenList, which parseBroken appends to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broken_list);
        initView();
        initAdapter();
        queryBroken();
    }

    private void initView() {
        // The carDetail extra is required, because every request and local lookup here reads its
        // fields.
        mCarDetail = (AllBrokenData.BrokenCarDetail) getIntent().getSerializableExtra("carDetail");
        carNumber = mCarDetail.carNumber;
        TitleHeaderBar mTitleHeaderBar = (TitleHeaderBar) this.findViewById(R.id.broken_list_top);
        mTitleHeaderBar.setTitle(carNumber);
        mTitleHeaderBar.setRightViewTxt(R.string.setting);
        mTitleHeaderBar.setRightOnClickListener(this);
        mBrokenTimes = (TextView) this.findViewById(R.id.broken_times);
        mFineAmount = (TextView) this.findViewById(R.id.fine_amount);
        mDeduction = (TextView) this.findViewById(R.id.deduction);

        mListView = (ListView) this.findViewById(R.id.broken_listview);
        mListView.setOnItemClickListener(this);
        mEmptyView = (LoadEmptyView) findViewById(R.id.no_broken_view);
    }

    private void initAdapter() {
        brokenList = new ArrayList<>();
        mListView.setAdapter(mAdapter = new CommonAdapter<BrokenListData.BrokenDetail>(this, R.layout.item_broken_list, brokenList) {
            @Override
            public void convert(ViewHolder helper, BrokenListData.BrokenDetail item, int position) {
                helper.setText(R.id.broke_road, item.violateArea);
                helper.setText(R.id.broken_date, item.violateDate);
                helper.setText(R.id.broken_desc, item.act);
                // Each row shows its own fine and points; amount and comment_amount both show the fine.
                helper.setText(R.id.amount, "" + item.money);
                helper.setText(R.id.score, "" + item.fen);
                helper.setText(R.id.comment_amount, "" + item.money);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(this, BrokenDetailActivity.class);
        // Positions line up with rows because brokenList is filled, in order, from this same
        // response's rows.
        intent.putExtra("address", mBrokenListData.data.rows.get(position).violateArea);
        intent.putExtra("fakuan", mBrokenListData.data.rows.get(position).money);
        intent.putExtra("koufen", mBrokenListData.data.rows.get(position).fen);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The setting button on the right of the title bar, registered in initView.
            case R.id.ly_title_bar_right:
                Intent intent = new Intent(this, AddCarActivity.class);
                intent.putExtra("which_page", AddCarActivity.UPDATE_CAR_PAGE);
                Bundle bundle = new Bundle();
                bundle.putSerializable("carDetail", mCarDetail);
                intent.putExtras(bundle);
                intent.putExtra("car_number", carNumber);
                intent.putExtra("carId", mCarDetail.carId);
                startActivity(intent);
                // This screen closes, so after editing the user does not return to the old list.
                finish();
                break;
            default:
                break;
        }

    }

    private void queryBroken() {
        String cityCode = mCarDetail.cityCode;
        String engineNumber = mCarDetail.engineNumber;
        String classNumber = mCarDetail.classNumber;
        // Requires OrangeApplication.loginData to be populated.
        int customerId = OrangeApplication.loginData.data.customerId;
        LogOrange.d(cityCode + "cityCode");
        OkHttpUtils.post(myHttpCycleContext,
                new OkHttpUtils.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        parseBroken(response);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Failure shows the same NO_DATA view as an empty result.
                        mEmptyView.setVisibility(View.VISIBLE);
                        mEmptyView.changeEmptyView(LoadEmptyView.NO_DATA);
                    }
                },
                new BrokenListRequest(carNumber, cityCode, engineNumber, classNumber, customerId));
    }

    /**
     * 判断车辆是否添加到服务
     */
    private void judgeOnService() {
        // LitePal query for local records with this car number; only the first match's isUpdate is
        // checked.
        final List<ServiceCarData> carDatas = DataSupport.where("carNumber = ?", carNumber).
                find(ServiceCarData.class);

        if (carDatas.size() > 0) {
            int isUpdate = carDatas.get(0).getIsUpdate();
            LogOrange.d(isUpdate + " 是否同步过");
            // Any value other than 1 first posts AddBrokenCarRequest; on success the rows are
            // marked 1 and the violations are queried. A value of 1 sends nothing, and a failed
            // registration is ignored.
            if (isUpdate != 1) {
                OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
                            @Override
                            public void onSuccess(String response) {
                                // 更新同步状态
                                updateSynchronizeStatus();
                                queryBroken();
                            }

                            @Override
                            public void onFailure(Exception e) {}
                        },
                        new AddBrokenCarRequest(OrangeApplication.loginData.data.customerId,
                                carNumber, mCarDetail.carType, mCarDetail.cityCode,
                                mCarDetail.cityName, mCarDetail.engineNumber,
                                mCarDetail.classNumber));
            }
        } else {
            // 查询违章
            queryBroken();
        }
    }

    /**
     * 更新同步状态
     */
    private void updateSynchronizeStatus() {
        // The fresh instance has only isUpdate set to 1. updateAll applies it to every local row
        // with this car number and returns how many rows changed.
        ServiceCarData carData = new ServiceCarData();
        carData.setIsUpdate(1);
        int result = carData.updateAll("carNumber = ?", carNumber);
        if (result > 0) {
            LogOrange.d("查违章时添加车辆：添加车辆同步成功");
        }

    }

    /**
     * 解析违章信息
     */
    private void parseBroken(String response) {
        // An empty response string leaves both the list and the empty view as they were.
        if (!TextUtils.isEmpty(response)) {
            mBrokenListData = JsonUtils.fromJson(response, BrokenListData.class);
            if (mBrokenListData.data.rows.size() > 0) {
                brokenList.addAll(mBrokenListData.data.rows);
                mAdapter.notifyDataSetChanged();
                // The totals come from response-level fields, not from summing the rows.
                mBrokenTimes.setText(getString(R.string.broken_rule) + ":" + mBrokenListData.data.totalViolateCount);
                mFineAmount.setText(getString(R.string.fakuan) + ":" + mBrokenListData.data.totalPenaltyAmount);
                mDeduction.setText(getString(R.string.koufen) + ":" + mBrokenListData.data.totalDeductPoints);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.changeEmptyView(LoadEmptyView.NO_DATA);
            }
        }
    }

    /**
     * 更新本地车辆的信息
     */
    private void updateLocalCar(int carId) {
        // Writes carId into every local row with this car number. The toast appears only if at
        // least one row changed, so nothing shows when the car is not stored locally.
        ContentValues values = new ContentValues();
        values.put("carId", carId);
        int result = DataSupport.updateAll(ServiceCarData.class, values, "carNumber = ?", carNumber);
        if (result > 0) {
            ToastUtil.showMessage(this, getString(R.string.upload_sucess));
        }
    }
}
