/*
 * Lets the user pick cities, province first, and hands the chosen set back over EventBus.
 * initCities posts a request, and on success parseCities fills mProvinces, which backs a province
 * ListView. Tapping a province with one city adds it to mCheckedCities straight away. With several
 * cities, mCities is refilled, the right drawer opens, and a choice returns through the
 * "update_province" subscriber. mCheckedCities feeds a horizontal RecyclerView whose close icons
 * remove entries. The header's right button posts the list under "update_cities" and finishes the
 * activity.
 */
package com.valrivik.activity;

import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.valrivik.R;
import com.valrivik.activity.base.TitleBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.adapter.recyclerview.CommonRecycleAdapter;
import com.valrivik.domain.BrokenProvinceData;
import com.valrivik.domain.CheckedCityData;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.request.BrokenCitiyRequest;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 请求天气城市
 *
 */
public class PickCityActivity extends TitleBaseActivity implements AdapterView.OnItemClickListener {

    private CommonAdapter<BrokenProvinceData> mListAdapter = null;
    private CommonRecycleAdapter mRecyclerAdapter = null;

    private DrawerLayout mDrawLayout;
    private RecyclerView mRecyclerView;
    private ListView mListView;

    /**
     * Cities of the last tapped multi-city province, cleared and refilled in place so the list
     * reference held here never changes.
     */
    public List<BrokenProvinceData.City> mCities = new ArrayList<BrokenProvinceData.City>();
    /**
     * Cities the user has chosen, with each city kept at most once by the contains checks before
     * adding. The same list backs the recycler adapter and is the payload of saveCity.
     */
    private ArrayList<BrokenProvinceData.City> mCheckedCities = new ArrayList<>();
    /**
     * Created in initCities and filled by parseCities; the list view adapter is built over it, so
     * a list row position is also an index into this list.
     */
    private ArrayList<BrokenProvinceData> mProvinces;

    @Override
    protected int createView() {
        return R.layout.activity_pick_city1;
    }

    @Override
    protected void setupViews() {
        setHeaderTitle(R.string.query_cities);
        setHeaderRightString(R.string.save_nick);
        // The province request is only started here; the list view is built later in its success
        // callback, while the recycler is set up at once.
        initCities();
        initRecyleView();
    }

    private void initListView() {
        mDrawLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mListView = (ListView) findViewById(R.id.province_listview);
        mListView.setAdapter(mListAdapter = new CommonAdapter<BrokenProvinceData>(this, R.layout.item_car_manage, mProvinces) {
            @Override
            public void convert(ViewHolder helper, BrokenProvinceData item, int position) {
                helper.setText(R.id.info_key, item.province);
            }
        });
        mListView.setOnItemClickListener(this);
    }

    //save
    @Override
    protected void onRightClick() {
        saveCity();
        super.onRightClick();
    }

    /**
     * 城市数据
     */
    private void initRecyleView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyle_view);
        // One span with horizontal orientation gives a single row of chosen cities that scrolls
        // sideways.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        mRecyclerView.setAdapter(mRecyclerAdapter = new CommonRecycleAdapter(PickCityActivity.this, R.layout.view_cities, mCheckedCities) {

            @Override
            protected void convert(com.valrivik.adapter.recyclerview.base.ViewHolder holder, Object o, final int position) {
                // The name is read from mCheckedCities by position rather than from the bound item
                // o.
                holder.setText(R.id.city_text, mCheckedCities.get(position).city_name);

                holder.getView(R.id.close_image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removing shifts every later city down one index, so notifyDataSetChanged
                        // rebinds all rows with fresh positions.
                        mCheckedCities.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * 请求省份和城市
     */
    private void initCities() {
        // Created before the request so that onItemClick finds an empty list rather than null
        // while the response is pending.
        mProvinces = new ArrayList<BrokenProvinceData>();

        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                //解析城市数据(省份在前)
                parseCities(response);
                // The list view is created only after a successful parse; the failure handler does
                // nothing, so on failure no province list is shown.
                initListView();
            }

            @Override
            public void onFailure(Exception request) {
            }
        }, new BrokenCitiyRequest());
    }

    /**
     * 解析城市（省份在前）
     */
    private void parseCities(String response) {
        // An empty response is ignored. A JSONException is only logged, and the provinces parsed
        // before it stay in the list.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                JSONObject member = dataObject.getJSONObject("members");

                // Each value under data.members is parsed by Gson as one province with its city
                // list, and empty values are skipped.
                Iterator iterator = member.keys();
                Gson gson = new Gson();
                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    String jsCity = member.optString(key.toString());
                    if (!TextUtils.isEmpty(jsCity)) {
                        BrokenProvinceData result = gson.fromJson(jsCity, BrokenProvinceData.class);
                        if (result != null) {
                            //保证北京、上海、天津、重庆在前
                            if (result.province.equals("北京")) {
                                // Each of the four names compared here is inserted at index 0 and
                                // pushes earlier ones down, so the last one parsed comes first.
                                // For example, keys giving 北京 then 上海 end with 上海 at 0 and 北京 at
                                // 1, ahead of all other provinces, which are appended in key
                                // order.
                                mProvinces.add(0, result);
                            } else if (result.province.equals("上海")) {
                                mProvinces.add(0, result);
                            } else if (result.province.equals("天津")) {
                                mProvinces.add(0, result);
                            } else if (result.province.equals("重庆")) {
                                mProvinces.add(0, result);
                            } else {
                                mProvinces.add(result);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //城市列表
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //省份有多个城市时开侧栏显示
        if (mProvinces.size() > 0) {
            int citySize = mProvinces.get(position).citys.size();
            // With more than one city the drawer is used, and with exactly one city that city is
            // added directly. A province with zero cities does nothing.
            if (citySize > 1) {
                mCities.clear();
                mCities.addAll(mProvinces.get(position).citys);
                //开启侧栏
                mDrawLayout.openDrawer(Gravity.RIGHT);

                //更新侧栏城市数据
                EventBus.getDefault().post(new EventBusMsg("refresh_cities"), "update_data");
            } else if (citySize == 1) { //1个城市
                // contains compares with City's equals, so selecting the same city again adds
                // nothing.
                if (!mCheckedCities.contains(mProvinces.get(position).citys.get(0))) {
                    mCheckedCities.add(mProvinces.get(position).citys.get(0));
                    mRecyclerAdapter.notifyDataSetChanged();
                    LogOrange.d("新增城市数据");
                }
            }
        }
    }

    @Subscriber(tag = "update_province")
    private void onEventBus(Message message) {
        // Only messages with what == 1 are handled, and their obj must be a City. The drawer
        // closes even when the city was already chosen.
        if (message.what == 1) {
            LogOrange.d("被选择的城市刷新");
            BrokenProvinceData.City checkedCity = (BrokenProvinceData.City) message.obj;
            mDrawLayout.closeDrawer(Gravity.RIGHT);

            if (!mCheckedCities.contains(checkedCity)) {
                mCheckedCities.add(checkedCity);
                mRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 保存城市
     */
    private void saveCity() {
        // With no chosen cities a toast is shown and the page stays open.
        if (mCheckedCities.size() == 0) {
            ToastUtil.showMessage(PickCityActivity.this, "未选择");
        } else {
            Message msg = Message.obtain();
            msg.what = 2;
            CheckedCityData cityData = new CheckedCityData();
            // The field is given the same list object, not a copy, before the message with what ==
            // 2 is posted.
            cityData.checkedCities = mCheckedCities;
            msg.obj = cityData;
            //传输数据
            EventBus.getDefault().post(msg, "update_cities");
            //关闭当前页面
            finish();
        }
    }
}
