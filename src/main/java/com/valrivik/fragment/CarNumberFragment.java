/*
 * Lets the user build a licence plate from a province abbreviation and typed characters, then
 * submits it. The province is picked in a bottom dialog: onItemClick records and highlights the
 * tapped entry in currentPosition, and the done click copies that entry into mProvinceView. On
 * submit, the abbreviation and the typed text are joined, upper-cased and checked against a
 * pattern. If the check passes, the plate is posted with the device id taken from the host
 * activity's intent, and the plate is handed back as the activity result. isChecked flips the
 * arrow checkbox each time setBoxChecked runs, and it runs both when the dialog opens and when it
 * is dismissed.
 */
package com.valrivik.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.base.CommonEditActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.fragment.base.TitleBaseFragment;
import com.valrivik.listener.UpperTransformationMethod;
import com.valrivik.request.CommonEditRequest;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.DialogUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.WaitDialog;

import java.util.ArrayList;

/**
 * 编辑车牌号的fragment
 */
public class CarNumberFragment extends TitleBaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    // 省简称的checkbox
    private CheckBox pullBox;
    /**
     * Holds the chosen province abbreviation, which becomes the first character of the submitted
     * plate.
     */
    private TextView mProvinceView;
    // 车牌号
    private EditText mCarNumberEditText;

    // 省简称
    private String[] cities;
    // 省简称的选择dialog
    private Dialog mProvinceDialog;

    /**
     * Created once together with the dialog and kept, so that onItemClick can redraw the
     * highlight.
     */
    private CommonAdapter<String> mAdapter = null;
    /**
     * -1 means no province has been tapped yet; the done handler leaves the abbreviation unchanged
     * in that case.
     */
    private int currentPosition = -1;

    /**
     * Flipped by each call to setBoxChecked rather than set, so the checkbox follows the number of
     * calls.
     */
    private boolean isChecked = false;

    private WaitDialog waitDialog = null;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car_number, null);
    }

    @Override
    protected void setupViews(View view) {
        setHeaderTitle(R.string.car_number);

        mProvinceView = (TextView) view.findViewById(R.id.province_abbr);
        pullBox = (CheckBox) view.findViewById(R.id.car_province_check);
        mCarNumberEditText = (EditText) view.findViewById(R.id.car_number_editext);

        view.findViewById(R.id.submit_button).setOnClickListener(this);
        view.findViewById(R.id.choose_layout).setOnClickListener(this);

        // 设置小写自动转为大写
        mCarNumberEditText.setTransformationMethod(new UpperTransformationMethod());

    }

    private void showPovinceDialog() {
        // The done handler indexes this array with the adapter position that was clicked.
        cities = getResources().getStringArray(R.array.province);
        ArrayList<String> arrayList = DialogUtil.initProvinces(cities);

        // The dialog and adapter are built only on the first call; later calls reuse them, so the
        // list built above only reaches the dialog the first time.
        if (mProvinceDialog == null) {
            mProvinceDialog = DialogUtil.getPovinceDialog(mContext, mAdapter = new CommonAdapter<String>(mContext, R.layout.item_provinces, arrayList) {
                @Override
                public void convert(ViewHolder helper, String item, int position) {
                    helper.setText(R.id.city_name, item);
                    // Only the entry at currentPosition gets the yellow background; every other
                    // row is reset to white, because rows are recycled.
                    helper.getView(R.id.city_name).setBackgroundResource(currentPosition == position ? R.drawable.background_corner_yello
                            : R.drawable.background_corner_white);
                }
            }, this, this);
        }

        // The listener is set again on every show, and each dismiss flips the checkbox back.
        mProvinceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setBoxChecked();
            }
        });

        DialogUtil.showBottomDialog(mProvinceDialog);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only records and highlights the choice; the header text changes only when done is
        // pressed.
        currentPosition = position;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 提交车牌号
            case R.id.submit_button: {
                String param = "autocarTag";
                // The transformation method only changes how the text is shown, so the stored text
                // can still be lower case, which is why it is upper-cased below.
                String paramVal = mProvinceView.getText().toString() + mCarNumberEditText.getText().toString();
                // Falls back to -1 when the host intent has no device_id extra; the value is sent
                // as a string.
                int deviceId = getActivity().getIntent().getIntExtra("device_id", -1);

                String carNumber = paramVal.toUpperCase();

                LogOrange.d("车牌号：" + paramVal.toUpperCase());
                // The whole string must be one CJK character, one letter, then exactly five
                // letters, digits or underscores. For example, a province character plus "a12345"
                // becomes that character plus "A12345", seven characters in all, and passes; six
                // or eight characters fail.
                if (!carNumber.matches("[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}")) {
                    ToastUtil.showMessage(mContext, getString(R.string.car_name_wrong));
                    return;
                }
                submitCarNumber(param, carNumber, deviceId);

                break;
            }
            case R.id.choose_layout:
                showPovinceDialog();
                // Opening the dialog flips the checkbox to its open state; the dismiss listener
                // flips it back.
                setBoxChecked();
                break;
            case R.id.done:
                // 未选择省份时不修改省简称
                if (currentPosition >= 0) {
                    mProvinceView.setText(cities[currentPosition]);
                }
                mProvinceDialog.dismiss();
                setBoxChecked();
                break;
        }

    }

    // 提交车牌号
    private void submitCarNumber(final String param, final String paramVal, final int deviceId) {

        // The wait dialog is handed to the post call together with the request.
        waitDialog = DialogHelp.getWaitDialog(mContext, mContext.getString(R.string.submit_tips), false);
        OkHttpUtils.post(myHttpCycleContext, waitDialog, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Intent intent = new Intent();
                intent.putExtra("info_edit", paramVal);
                // Result code RESULT_EDIT with extra "info_edit" returns the upper-cased plate to the
                // caller. onFailure is empty, so on failure the screen stays open.
                getActivity().setResult(CommonEditActivity.RESULT_EDIT, intent);
                getActivity().finish();
            }

            @Override
            public void onFailure(Exception e) {
            }
        }, new CommonEditRequest(String.valueOf(deviceId), param, paramVal));
    }

    private void setBoxChecked() {
        isChecked = !isChecked;
        pullBox.setChecked(isChecked);
    }

}
