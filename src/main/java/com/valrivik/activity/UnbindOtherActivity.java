/*
 * Lists the other users tied to a device and lets the current user select some and unbind them.
 * initData requests users for the device picked by the whichCar extra. parseJson fills mUserData
 * and a parallel list of check flags, one per user. The title's edit toggle shows the checkboxes
 * and the bottom bar, check-all sets every flag, and a row tap toggles one flag. Delete confirms,
 * then sends one unbind request per checked user. Each success removes that user and its flag at
 * the same index.
 */
package com.valrivik.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.OtherUserData;
import com.valrivik.request.QueryCarsRequest;
import com.valrivik.request.UnBindDevRequest;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.JsonStringUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.JsonUtils;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.TopTitleView;

import java.util.ArrayList;

public class UnbindOtherActivity extends TopViewBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    private CommonAdapter<OtherUserData.UserData> mAdapter;
    /**
     * Created up front so the field is not null before the first response.
     */
    private OtherUserData mUserData = new OtherUserData();
    private ArrayList<Boolean> isCheckedList;
    private ListView mListView;
    private TopTitleView mTopTitleView;
    private RelativeLayout mBottomLayout;
    private CheckBox mCheckAll;
    /**
     * Edit mode decides whether row checkboxes are visible and whether row taps toggle selection.
     */
    private boolean isUnbindEdit = false;
    /**
     * The value initCheckList writes into every flag, driven by the check-all box.
     */
    private boolean itemIsChecked = false;
    /**
     * Number of checked rows; the delete button does nothing while it is zero.
     */
    private int selCount = 0;

    public UnbindOtherActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initData() {
        isCheckedList = new ArrayList<>();
        // A missing extra yields -1 and an empty device number in the query; otherwise it indexes
        // the logged-in user's device list.
        int whichCar = getIntent().getIntExtra("whichCar", -1);
        String s = whichCar == -1 ? "" : OrangeApplication.loginData.data.deviceList.get(whichCar).deviceSn;
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        LogOrange.d(response);
                        parseJson(response);
                        // The adapter is built after parsing because parseJson replaces mUserData,
                        // and an earlier adapter would still hold the old list.
                        initAdapter();
                        mListView.setAdapter(mAdapter);
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                },
                new QueryCarsRequest(s));
    }

    private void initAdapter() {
        mAdapter = new CommonAdapter<OtherUserData.UserData>(this, R.layout.item_other_unbind, mUserData.data) {
            @Override
            public void convert(ViewHolder helper, OtherUserData.UserData item, int position) {
                helper.setText(R.id.left_title, item.firstName);
                helper.setText(R.id.right_title, item.telephone);
                CheckBox mCheckBox = (CheckBox) helper.getView(R.id.unbind_other_checkbox);
                // Rows are recycled, so the visibility and checked state are set again on every
                // bind from the edit flag and the flag list.
                mCheckBox.setVisibility(isUnbindEdit ? View.VISIBLE : View.GONE);
                mCheckBox.setChecked(isCheckedList.get(position));
            }
        };
    }

    private void initView() {
        setContentView(R.layout.activity_unbind_other);
        mTopTitleView = (TopTitleView) findViewById(R.id.unbind_other_top);
        mTopTitleView.setCenterTitle(getString(R.string.unbind_other));
        mTopTitleView.mUnbindEditBtn.setOnCheckedChangeListener(this);
        mBottomLayout = (RelativeLayout) findViewById(R.id.unbind_other_bottom);
        mCheckAll = (CheckBox) findViewById(R.id.unbind_check_all);
        mCheckAll.setOnCheckedChangeListener(this);
        mListView = (ListView) findViewById(R.id.unbind_other_listview);
        mListView.setOnItemClickListener(this);
        findViewById(R.id.unbind_delete).setOnClickListener(this);
    }

    private void parseJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            mUserData = JsonUtils.fromJson(json, OtherUserData.class);
            initCheckList();
        }
    }

    private void initCheckList() {
        // Refills only when at least one user exists, and also reveals the edit button then. It
        // clears the flags and adds one per user, which keeps both lists the same length.
        if (mUserData != null && mUserData.data.size() > 0) {
            mTopTitleView.mUnbindEditBtn.setVisibility(View.VISIBLE);
            isCheckedList.clear();
            for (int i = 0; i < mUserData.data.size(); i++) {
                isCheckedList.add(itemIsChecked);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                finish();
                break;
            case R.id.unbind_delete:
                showUnbindDialog();
                break;
        }
    }

    private void showUnbindDialog() {
        if (selCount > 0) {
            DialogHelp.getConfirmDialog(mContext, getString(R.string.dialog_unbind_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // One request per checked index. Each call captures its user object
                    // immediately, before any reply shrinks the lists.
                    for (int i = 0; i < isCheckedList.size(); i++) {
                        if (isCheckedList.get(i)) {
                            unBindOther(mUserData.data.get(i).customerId, mUserData.data.get(i).deviceSn, i);
                        }
                    }
                }
            }).show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.unbind_edit_button:
                // Turning edit mode off resets every flag to false and unchecks check-all. That
                // uncheck fires this listener again for the check-all case when its state changes,
                // which also resets selCount to 0.
                if (mUserData.data.size() > 0) {
                    if (isChecked) {
                        mBottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        mBottomLayout.setVisibility(View.GONE);
                        itemIsChecked = false;
                        initCheckList();
                        mCheckAll.setChecked(isChecked);
                    }
                    isUnbindEdit = isChecked;
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showMessage(this, getString(R.string.no_other_user));
                }
                break;
            case R.id.unbind_check_all:
                // All rows take the new check-all state through initCheckList.
                itemIsChecked = isChecked;
                initCheckList();
                // Every row takes the check-all state, so the count is all rows or none.
                selCount = itemIsChecked ? isCheckedList.size() : 0;
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isUnbindEdit) {
            // toggle the clicked item's own state
            boolean checked = !isCheckedList.get(position);
            // Replaces the flag in place. For example, flags [F,T,F] with a tap on row 0 become
            // [T,T,F] and selCount goes up by one.
            isCheckedList.remove(position);
            isCheckedList.add(position, checked);
            mAdapter.notifyDataSetChanged();
            selCount = checked ? selCount + 1 : selCount - 1;
        }
    }

    public void unBindOther(String customId, String deviceSn, final int position) {
        // Example: rows 0 and 2 are unbound. If row 0's reply lands first, the user from row 2 now
        // sits at index 1, and indexOf finds it there.
        final OtherUserData.UserData user = mUserData.data.get(position);
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // The toast shows the message text taken from the server's response.
                        ToastUtil.showMessage(UnbindOtherActivity.this, JsonStringUtil.getMessage(response));
                        // The user's row, wherever earlier answers moved it, is removed from both
                        // lists to keep them aligned. The bottom bar is hidden once no users remain.
                        int index = mUserData.data.indexOf(user);
                        mUserData.data.remove(index);
                        isCheckedList.remove(index);
                        mAdapter.notifyDataSetChanged();
                        if (mUserData.data.size() == 0) {
                            mBottomLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                },
                new UnBindDevRequest(customId, deviceSn));
    }
}
