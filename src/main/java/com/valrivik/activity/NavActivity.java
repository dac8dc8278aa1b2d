/*
 * Lets the user pick a destination on a map and send it to the logged-in account's default device,
 * or share a pick-up link instead. Dragging the map, getting a location fix or choosing a keyword
 * suggestion reverse-geocodes the new point, and the nearby points that come back fill a numbered
 * list. Confirming an entry posts a navigate request with that point's coordinates. Typing in the
 * search box requests suggestions that appear in a panel over the map. Two tabs switch between
 * this map view and a share view whose title-bar button opens a bottom dialog with two share
 * targets. The selected tab and the isChoose flag decide which panels stay visible once
 * asynchronous results arrive.
 */
package com.valrivik.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.valrivik.R;
import com.valrivik.activity.base.MapBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.constant.Constant;
import com.valrivik.request.NavigateRequest;
import com.valrivik.utils.AccessTokenUtil;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.DialogUtil;
import com.valrivik.utils.InputMethodUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ShareUtils;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.TopTitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the map-status, geocode, suggestion and click listener, so every callback
 * below lands on this one instance and works on its shared fields.
 */
public class NavActivity extends MapBaseActivity implements BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener, View.OnClickListener, OnGetSuggestionResultListener {

    private String TAG = "NavActivity";

    /**
     * Zoom level used whenever the map is centred on a location fix or a chosen suggestion.
     */
    private float defaultZoom = 18f;

    private ListView lv_result;
    private LinearLayout ll_addr;
    private ImageView iv_center;
    private LinearLayout ll_go, ll_get;
    private ImageView iv_go, iv_get;
    private TextView tv_go, tv_get;
    private LinearLayout ll_map_content;
    private RelativeLayout rl_suggest, rl_share_tips;
    private ListView lv_suggest;

    
    private CommonAdapter<PoiInfo> mAdapter;
    /**
     * Points from the latest reverse geocode. mAdapter holds this same list, so it is cleared and
     * refilled in place rather than replaced, which keeps the adapter bound to it.
     */
    private List<PoiInfo> resultList = new ArrayList<PoiInfo>();

    private LatLng mLatLng;
    /**
     * Map centre after the last finished drag, reverse-geocoded to refresh the result list.
     */
    private LatLng mDragLatLng;

    /**
     * Currently selected tab, compared against TAB_GO and TAB_GET. onMapStatusChangeFinish reads
     * it so the address list does not reappear while the share tab is shown.
     */
    private int tabSel = 0;
    private int TAB_GO = 0;
    private int TAB_GET = 1;

    /**
     * Platform codes passed from onClick to pickSbUp to pick which share helper runs.
     */
    private int WECHAT = 1;
    private int QQ = 2;
    private Dialog mShareDialog;
    private ImageView mShareDialogBtn;
    private PopupWindow popWindow;

    /**
     * Region sent with every suggestion request to scope the keyword search.
     */
    private String mSearchArea = "中国";
    /**
     * 搜索关键字输入窗口
     */
    private EditText keyWorldsView = null;
    /**
     * Adapter over suggestList, used by both the inline suggestion list and the popup list, so one
     * clear-and-refill in onGetSuggestionResult updates both.
     */
    private CommonAdapter<SuggestionResult.SuggestionInfo> msugAdapter = null;
    private List<SuggestionResult.SuggestionInfo> suggestList = null;
    /**
     * Set after a suggestion is picked, so the suggestions triggered by filling the search box do
     * not reopen the panel. Any later edit clears it in beforeTextChanged.
     */
    boolean isChoose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav);
        initData();
        initView();
    }

    /**
     * Starts the map from its last position and asks for the current location; onMyLocation later
     * recentres on the fix.
     */
    private void initData() {
        moveMaptoLast();
        getMyLocation();
    }

    private void initView() {
        TopTitleView mTopTitleView = (TopTitleView) findViewById(R.id.top_layout);
        mTopTitleView.setCenterTitle(getString(R.string.book_navigate));
        mShareDialogBtn = mTopTitleView.findViewById(R.id.share_location);
        rl_share_tips = findViewById(R.id.rl_share_tips);
        ll_addr = findViewById(R.id.ll_addr);
        iv_center = findViewById(R.id.iv_center);
        iv_center.setOnClickListener(this);
        ll_go = findViewById(R.id.ll_go);
        ll_get = findViewById(R.id.ll_get);
        iv_go = findViewById(R.id.iv_go);
        iv_get = findViewById(R.id.iv_get);
        tv_go = findViewById(R.id.tv_go);
        tv_get = findViewById(R.id.tv_get);
        rl_suggest = findViewById(R.id.rl_suggest);
        lv_suggest = findViewById(R.id.lv_suggest);
        ll_go.setOnClickListener(this);
        ll_get.setOnClickListener(this);

        ll_map_content = findViewById(R.id.ll_map_content);
        // The map view comes from the base activity and is attached to this layout's container
        // instead of being declared in the layout.
        ll_map_content.addView(mMapView);

        // Hooks this activity into the base class's geocode, map-status and suggestion callbacks;
        // without these the result and suggestion lists would never fill.
        setOnGetGeoCodeResultListener();
        setOnMapStatusChangeListener();
        setOnGetSuggestionResultListener();

        lv_result = findViewById(R.id.lv_result);
        lv_result.setAdapter(mAdapter = new CommonAdapter<PoiInfo>(this, R.layout.item_addr, resultList) {

            @Override
            public void convert(ViewHolder helper, PoiInfo item, int postion) {
                // Rows are numbered from 1, so position 0 shows as "1. name - address".
                helper.setText(R.id.tv_result, postion + 1 + ". " + item.name + " - " + item.address);
            }

        });
        lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Nothing is sent until the user confirms the dialog.
                DialogHelp.getConfirmDialog(mContext, mContext.getString(R.string.you_sure_to_tips), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PoiInfo poiInfo = resultList.get(position);
                        // Posts the serial of the account's default device, the point's longitude
                        // then latitude as strings, and the customer id. pushRequestCallback
                        // handles the reply.
                        OkHttpUtils.post(myHttpCycleContext, pushRequestCallback, new NavigateRequest(OrangeApplication.loginData.data.defaultDevice.deviceSn, String.valueOf(poiInfo.location.longitude), String.valueOf(poiInfo.location.latitude), "" + OrangeApplication.loginData.data.customerId));
                    }
                }).show();
            }
        });
        // init keyword input window
        keyWorldsView = findViewById(R.id.searchkey);
        // Suggestion Adapter
        suggestList = new ArrayList<>();
        msugAdapter = new CommonAdapter<SuggestionResult.SuggestionInfo>(this, R.layout.item_suggest, suggestList) {

            @Override
            public void convert(ViewHolder helper, SuggestionResult.SuggestionInfo item, int postion) {
                helper.setText(R.id.tv_suggest, item.city + item.district + item.key);
            }
        };
        lv_suggest.setAdapter(msugAdapter);
        lv_suggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SuggestionResult.SuggestionInfo info = suggestList.get(position);
                // A suggestion without a point cannot be placed on the map, so it only produces a
                // toast.
                if (info.pt != null) {
                    LatLng result = new LatLng(info.pt.latitude, info.pt.longitude);
                    animateMoveMap(result, defaultZoom);
                    reverseGeoCode(result);
                    String location = info.city + info.district + info.key;
                    // Fills the box with the city, district and key text and puts the cursor at
                    // the end. This edit fires the text watcher, which clears isChoose, so
                    // isChoose has to be set afterwards to keep the panel hidden when the
                    // resulting suggestions come back.
                    keyWorldsView.setText(location);
                    keyWorldsView.setSelection(location.length());
                    rl_suggest.setVisibility(View.GONE);
                    isChoose = true;
                    ll_addr.setVisibility(View.VISIBLE);
                    InputMethodUtil.dismissKeyboard(NavActivity.this, keyWorldsView);
                } else {
                    ToastUtil.showShortToast(mContext, "该地址无经纬度");
                }
            }
        });

        // Each edit resets the choice flag and asks for fresh suggestions. onTextChanged requests
        // only for non-empty text, while afterTextChanged requests for the current text in every
        // case.
        keyWorldsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isChoose = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    requestSuggestion(keyWorldsView.getText().toString(), mSearchArea);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                requestSuggestion(keyWorldsView.getText().toString(), mSearchArea);
            }
        });

        // Starts on the destination tab, which also sets the initial visibility of the map, search
        // box, tips and share button.
        tabSelection(TAB_GO);
    }

    /**
     * Builds the popup once and reuses it. The first call creates a full-width, wrap-height popup
     * over msugAdapter and shows it below parent; later calls only show it again when it is not
     * already showing. Picking a row dismisses it, then recentres and reverse-geocodes as the
     * inline list does, without touching the search box.
     */
    private void showPopupWindow(View parent) {
        if (popWindow == null) {
            popWindow = new PopupWindow(this);
            popWindow.setFocusable(true);
            View view = View.inflate(this, R.layout.popwindow_suggest, null);
            ListView lv_suggest = view.findViewById(R.id.lv_suggest);
            lv_suggest.setAdapter(msugAdapter);
            lv_suggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popWindow.dismiss();
                    SuggestionResult.SuggestionInfo info = suggestList.get(position);
                    if (info.pt != null) {
                        LatLng result = new LatLng(info.pt.latitude, info.pt.longitude);
                        animateMoveMap(result, defaultZoom);
                        reverseGeoCode(result);
                    } else {
                        ToastUtil.showShortToast(mContext, "该地址无经纬度");
                    }
                }
            });
            popWindow.setContentView(view);
            popWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth());
            popWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popWindow.showAsDropDown(parent, 0, 0);
        } else if (!popWindow.isShowing()) {
            popWindow.showAsDropDown(parent, 0, 0);
        }
    }

    private void dismissPopWindow() {
        if (popWindow != null) {
            popWindow.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // 下拉列表消失
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMyLocation(BDLocation location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        mLatLng = new LatLng(lat, lng);
        animateMoveMap(mLatLng, defaultZoom);
        reverseGeoCode(mLatLng);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        ll_addr.setVisibility(View.GONE);
        rl_suggest.setVisibility(View.GONE);
        InputMethodUtil.dismissKeyboard(mContext, keyWorldsView);
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // The address list comes back after a drag only on the destination tab.
        if (tabSel != TAB_GET) {
            ll_addr.setVisibility(View.VISIBLE);
        }
        // Copies the final camera target and reverse-geocodes it, so the result list describes the
        // point under the map centre.
        mDragLatLng =  new LatLng(mapStatus.target.latitude, mapStatus.target.longitude);
        reverseGeoCode(mDragLatLng);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(NavActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        resultList.clear();
        if (result.getPoiList() != null) {
            resultList.addAll(result.getPoiList());
        }
        mAdapter.notifyDataSetChanged();
        lv_result.setSelection(0);
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }
        rl_suggest.setVisibility(isChoose ? View.GONE : View.VISIBLE);
        suggestList.clear();
        suggestList.addAll(res.getAllSuggestions());
        msugAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the tab and swaps the icons and text colours of the two tab buttons. The destination
     * tab shows the search box, address list and map; the share tab hides them, shows the tips and
     * the title-bar share button, and attaches that button's click listener here.
     */
    private void tabSelection(int sel) {
        tabSel = sel;
        if (tabSel == TAB_GO) {
            iv_go.setImageResource(R.mipmap.icon_go_p);
            tv_go.setTextColor(getResources().getColor(R.color.blue_light_ii));
            iv_get.setImageResource(R.mipmap.icon_pick_n);
            tv_get.setTextColor(getResources().getColor(R.color.primary_blue));
            keyWorldsView.setVisibility(View.VISIBLE);
            ll_addr.setVisibility(View.VISIBLE);
            rl_share_tips.setVisibility(View.GONE);
            mMapView.setVisibility(View.VISIBLE);
            mShareDialogBtn.setVisibility(View.GONE);

        } else if (tabSel == TAB_GET) {
            iv_go.setImageResource(R.mipmap.icon_go_n);
            tv_go.setTextColor(getResources().getColor(R.color.primary_blue));
            iv_get.setImageResource(R.mipmap.icon_pick_p);
            tv_get.setTextColor(getResources().getColor(R.color.blue_light_ii));
            keyWorldsView.setVisibility(View.GONE);
            ll_addr.setVisibility(View.GONE);
            rl_share_tips.setVisibility(View.VISIBLE);
            mMapView.setVisibility(View.GONE);
            mShareDialogBtn.setVisibility(View.VISIBLE);
            mShareDialogBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_go:
                tabSelection(TAB_GO);
                break;
            case R.id.ll_get:
                tabSelection(TAB_GET);
                break;
            case R.id.share_wechat_icon:
                pickSbUp(WECHAT);
                break;
            case R.id.share_qq_icon:
                pickSbUp(QQ);
                break;
            case R.id.share_location:
                showDialog();
                break;
            default:
                break;
        }
    }

    //导航请求的结果回调
    private OkHttpUtils.ResultCallback<String> pushRequestCallback = new OkHttpUtils.ResultCallback<String>() {
        @Override
        public void onSuccess(String response) {
            //处理返回结果
            try {
                JSONObject jsonObject = new JSONObject(response);
                jsonObject.optString("status");
                String msg = jsonObject.optString("msg");

                ToastUtil.showShortToast(mContext, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Exception e) {
            // Request failures are logged with the exception message and reported with a short
            // toast.
            LogOrange.d(TAG, "我要去:" + e.getMessage());
            ToastUtil.showShortToast(mContext, "失败");
        }
    };

    /**
     * Closes the share dialog, which must exist because these buttons live inside it. It then
     * builds a link from the PICK_SB_UP endpoint and the default device's serial and passes it to
     * the helper for the chosen platform; any other code shares nothing.
     */
    private void pickSbUp(int platform) {
        mShareDialog.dismiss();
        String sn = OrangeApplication.loginData.data.defaultDevice.deviceSn;
        String url = AccessTokenUtil.builerUrl(Constant.PICK_SB_UP, sn);
        if (platform == WECHAT) {
            ShareUtils.pickYouUpWechat(this, url);
        } else if (platform == QQ) {
            ShareUtils.pickYouUpQQ(this, url);
        }
    }

    /**
     * Creates a new dialog on every press, so mShareDialog always refers to the most recently
     * shown one, which pickSbUp dismisses.
     */
    private void showDialog() {
        mShareDialog = new Dialog(this, R.style.style_photo_dialog);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_receive_sombody, null);
        mShareDialog.setContentView(dialogView);
        setOnclickListener(dialogView);
        DialogUtil.showBottomDialog(mShareDialog);
    }

    /**
     * Sends the two share icons' clicks to this activity's onClick.
     */
    private void setOnclickListener(View view) {
        view.findViewById(R.id.share_wechat_icon).setOnClickListener(this);
        view.findViewById(R.id.share_qq_icon).setOnClickListener(this);

    }
}
