/*
 * Shows the cities of the province chosen in PickCityActivity, in a list that belongs to this
 * fragment. A refresh_cities event on the update_data tag replaces the list with a copy of the
 * activity's mCities and hides the empty hint when that list is not empty. Tapping a city posts a
 * Message with what 1 and that City to the update_province tag.
 */
package com.valrivik.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.PickCityActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.domain.BrokenProvinceData;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.fragment.base.BaseFragment;
import com.valrivik.utils.LogOrange;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 右侧地图下方选择的城市的界面
 *
 */
public class DrawerRightFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "DrawerRightFragment";

    private ListView mListView;
    private PickCityActivity mPicActivity;

    private CommonAdapter<BrokenProvinceData.City> mCityAdapter;

    // 选择的省份的城市的data
    private List<BrokenProvinceData.City> mCities;
    // 城市列表为空时的提示文字
    private TextView mRemindText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_draw_right, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The adapter wraps this same list, so it is changed in place with clear and addAll and
        // then notified; it is never replaced.
        mCities = new ArrayList<BrokenProvinceData.City>();
        mListView = (ListView) view.findViewById(R.id.city_listview);
        mRemindText = (TextView) view.findViewById(R.id.remind_text);
        // The list always starts empty, so the hint starts visible.
        mRemindText.setVisibility(mCities.size() == 0 ? View.VISIBLE : View.INVISIBLE);
        mListView.setOnItemClickListener(this);

        mListView.setAdapter(mCityAdapter = new CommonAdapter<BrokenProvinceData.City>(getActivity(), R.layout.item_cities, mCities) {
            @Override
            protected void convert(ViewHolder viewHolder, BrokenProvinceData.City item, int position) {
                viewHolder.setText(R.id.city_name, item.city_name);
            }
        });
    }

    @Subscriber(tag = "update_data")
    private void onEventBus(EventBusMsg msg) {
        if (msg.getMsg().equals("refresh_cities")) {
            LogOrange.d("城市刷新列表 ");
            // The host activity must be a PickCityActivity, or this cast throws.
            mPicActivity = (PickCityActivity) getActivity();
            mCities.clear();

            if (mPicActivity.mCities.size() != 0) {
                mRemindText.setVisibility(View.GONE);
            }
            // Copies the activity's entries into the fragment's own list, so later changes to the
            // activity list do not reach the adapter until the next refresh.
            mCities.addAll(mPicActivity.mCities);

            mCityAdapter.notifyDataSetChanged();

        }
    }

    // 选择地图上方省份之后
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BrokenProvinceData.City city = mCities.get(position);
        // The Message comes from the shared pool, with what set to 1 and the tapped City as obj.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = city;
        EventBus.getDefault().post(message, "update_province");
    }
}
