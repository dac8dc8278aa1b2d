/*
 * A one-field edit screen: the "edit_info" extra picks which field is edited, and that code drives
 * the help icon in initView, the hint and length limit in initHint, and the server parameter name
 * in submitPost. initView reads the extras first, because initHint and later clicks depend on
 * mPosition. On submit, the text is either posted as a device field update through
 * CommonEditRequest, or, for APPLY_NAME, sent as a bind request through NotifyMasterRequest. A
 * successful field update hands the text back with RESULT_EDIT, posts a refresh event and closes
 * the screen.
 */
package com.valrivik.activity.base;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.request.CommonEditRequest;
import com.valrivik.request.NotifyMasterRequest;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.DialogUtil;
import com.valrivik.utils.GeneralTools;
import com.valrivik.utils.JsonStringUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.WaitDialog;

import org.simple.eventbus.EventBus;

public class CommonEditActivity extends TitleBaseActivity implements View.OnClickListener {

    /**
     * Position codes carried in the "edit_info" extra; a value outside 0 and 2 to 9 matches no
     * switch case, so it gets no hint and no parameter name.
     */
    public static final int CAR_NAME_EDIT = 0;
    public static final int OWNER_NAME_EDIT = 2;
    public static final int CAR_NUMBER_EDIT = 3;
    public static final int OWNER_PHONE_EDIT = 4;
    public static final int CAR_BRAND_EDIT = 5;
    public static final int CAR_VERSION_EDIT = 6;
    public static final int CAR_ID_EDIT = 7;
    public static final int CAR_ENGINE_EDIT = 8;
    public static final int APPLY_NAME = 9;
    /**
     * Result code set on the Intent returned to the caller, while OWNER_NAME_EDIT is a position
     * code, so sharing the value 2 does not clash.
     */
    public static final int RESULT_EDIT = 2;

    private String mTitle = "";
    private String mSn;
    /**
     * Latest text seen by the TextWatcher; it is set only once the user changes the text, and
     * submitPost checks it for emoji.
     */
    private String inputString;
    private EditText mEditText;
    /**
     * One of the position codes above, or -1 when the extra is absent.
     */
    private int mPosition;
    /**
     * Device whose field is updated, sent as a string in CommonEditRequest; -1 when the extra is
     * absent.
     */
    private int mDeviceId;
    private TextView mSubmitButton;

    private String mMasterMobile;
    /**
     * Kept in a field so onDestroy can release the dialog created by the last submit.
     */
    private WaitDialog waitDialog = null;

    @Override
    protected int createView() {
        return R.layout.activity_common_edit;
    }

    @Override
    protected void setupViews() {
        initView();
    }

    private void initView(){

        mTitle = getIntent().getStringExtra("edit_title");
        // With the default -1, initHint sets neither a hint nor a filter.
        mPosition = getIntent().getIntExtra("edit_info", -1);
        mDeviceId = getIntent().getIntExtra("device_id", -1);

        ImageView helpView = (ImageView) findViewById(R.id.help);
        // Only the frame and engine codes show the help icon; for all other codes it keeps the
        // visibility the layout gives it.
        if(mPosition == CAR_ID_EDIT || mPosition == CAR_ENGINE_EDIT){
            helpView.setVisibility(View.VISIBLE);
            helpView.setOnClickListener(this);
        }

        mSn =  getIntent().getStringExtra("");
        mMasterMobile = getIntent().getStringExtra("master_mobile");

        // Falls back to title_owner when no title extra is passed.
        setHeaderTitle(!TextUtils.isEmpty(mTitle) ? mTitle : getString(R.string.title_owner));

        mEditText = (EditText)findViewById(R.id.common_edittext);
        // Must run after mEditText is found, since it sets the hint and filters on that view.
        initHint();

        mSubmitButton = (TextView)findViewById(R.id.submit_button);
        mSubmitButton.setOnClickListener(this);


        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copy kept for the emoji check; the empty check in submitPost reads the field
                // itself.
                inputString = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });




    }

    /**
     * Only the two name codes cap input at 10 characters, and setFilters replaces any filters
     * already on the view.
     */
    private void initHint(){

        if (mPosition != -1){
            String hintText = null;
            switch (mPosition){
                case CAR_NAME_EDIT:
                    hintText = getString(R.string.limit_10_words);
                    mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

                    break;
                case OWNER_NAME_EDIT:
                    hintText = getString(R.string.limit_10_words);
                    mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

                    break;
                case CAR_NUMBER_EDIT:
                    hintText = getString(R.string.car_number);
                    break;
                case OWNER_PHONE_EDIT:
                    hintText = getString(R.string.owner_phone);
                    break;
                case CAR_BRAND_EDIT:
                    hintText = getString(R.string.car_brand);
                    break;
                case CAR_VERSION_EDIT:
                    hintText = getString(R.string.car_version);
                    break;
                case CAR_ID_EDIT:
                    hintText = getString(R.string.car_id_number);
                    break;
                case CAR_ENGINE_EDIT:
                    hintText = getString(R.string.engine_number);
                    break;
                case APPLY_NAME:
                    hintText = getString(R.string.apply_name_tips);
                    break;
            }
            // For a code with no case, hintText stays null, so the view shows no hint.
            mEditText.setHint(hintText);
        }
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.submit_button){
            // The click is ignored only when both the device id and the title are missing; either
            // one alone lets the submit go ahead.
            if(mDeviceId == -1 && TextUtils.isEmpty(mTitle)) {
                return;
            }
            submitPost();

        }else if (v.getId() == R.id.help){
            showRemindDialog();
        }
    }

    /**
     * Places the VIN help dialog by passing DialogUtil.initHeight the submit button's y position
     * in the window plus the status bar height.
     */
    protected void showRemindDialog(){
        final Dialog remindDialog = new Dialog(this, R.style.style_photo_dialog);

        View view = getLayoutInflater().inflate(R.layout.dialog_remind_vin_number, null);

        remindDialog.setContentView(view);
        int statusBarHeight = -1;//状态栏高度，取不到时为 -1
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            LogOrange.d("statusBarHeight....."+statusBarHeight);
        }

        int[] location = new int[2] ;
        // getLocationInWindow fills [x, y] and only y is used; for example, a button at y 600 with
        // a 72px status bar gives 672.
        mSubmitButton.getLocationInWindow(location);
        DialogUtil.initHeight(remindDialog,location[1]+statusBarHeight);
        remindDialog.show();

    }

    /**
     * Checks run in order: empty text shows a toast, then emoji shows a toast, and only then is a
     * request posted.
     */
    private void submitPost(){
        final String paramVal = mEditText.getText().toString();
        if (TextUtils.isEmpty(paramVal)) {
            ToastUtil.showShortToast(mContext, getString(R.string.info_not_empty));
        } else {

            if (GeneralTools.containsEmoji(inputString)){
                ToastUtil.showShortToast(mContext, getString(R.string.no_emoji));
            } else {
                // Only the field update path hands this dialog to post, but it is stored either
                // way for onDestroy.
                waitDialog = DialogHelp.getWaitDialog(mContext, mContext.getString(R.string.submit_tips), false);
                String param = null;

                // The typed text becomes the name of the current user, whose phone comes from the
                // login data, and it is sent with the master mobile and mSn.
                if(mPosition == APPLY_NAME){
                    String slaveName = paramVal;
                    applyBindDevice(mMasterMobile,
                         waitDialog, OrangeApplication.loginData.data.telephone, slaveName, mSn);
                } else {
                    // Maps the code to the server field name; for example, CAR_NUMBER_EDIT (3)
                    // sends "autocarTag" with the typed value.
                    switch (mPosition) {
                        case CAR_NAME_EDIT:
                            param = "deviceName";
                            break;
                        case OWNER_NAME_EDIT:
                            param = "autocarName";
                            break;
                        case CAR_NUMBER_EDIT:
                            param = "autocarTag";
                            break;
                        case OWNER_PHONE_EDIT:
                            param = "autocarTel";
                            break;
                        case CAR_BRAND_EDIT:
                            param = "autocarBrand";
                            break;
                        case CAR_VERSION_EDIT:
                            param = "autocarModel";
                            break;
                        case CAR_ID_EDIT:
                            param = "autocarFrame";
                            break;
                        case CAR_ENGINE_EDIT:
                            param = "autocarEngine";
                            break;
                    }

                    OkHttpUtils.post(myHttpCycleContext, waitDialog, new ResultCallBack(),
                            new CommonEditRequest(String.valueOf(mDeviceId), param, paramVal));
                }
            }
        }
    }

    /**
     * On success it shows the message JsonStringUtil reads from the response and closes the
     * screen; on failure it shows the exception message and stays open.
     */
    private void applyBindDevice(String masterMobile, WaitDialog waitDialog, String slaveMobile, String slaveName, String sn) {
        OkHttpUtils.post(myHttpCycleContext, DialogHelp.getWaitDialog(mContext),
                new OkHttpUtils.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        ToastUtil.showShortToast(mContext, JsonStringUtil.getMessage(response));
                        finish();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        ToastUtil.showShortToast(mContext, e.getMessage());
                    }
                },
                new NotifyMasterRequest(masterMobile, slaveMobile, slaveName, sn));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtil.releaseDialog(waitDialog);
    }

    /**
     * Handles the field update response posted from submitPost.
     */
    public class ResultCallBack<String> extends OkHttpUtils.ResultCallback<String> {
            @Override
        public void onSuccess(String response) {
            Intent intent = new Intent();
            // Returns the current field text, not inputString, under "info_edit".
            intent.putExtra("info_edit",mEditText.getText().toString());
            setResult(RESULT_EDIT, intent);
            ToastUtil.showMessage(CommonEditActivity.this,"修改成功");
            // Tagged "update_data" so that subscribers registered for that tag receive the
            // "refresh_bind" message.
            EventBus.getDefault().post(new EventBusMsg("refresh_bind"), "update_data");
            finish();
        }

        @Override
        public void onFailure(Exception e) {
            // The screen stays open so the user can submit again.
            ToastUtil.showMessage(CommonEditActivity.this,"修改失败");
        }
    };

}
