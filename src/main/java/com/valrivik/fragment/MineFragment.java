/*
 * Builds the side navigation page: the user's portrait, display name, focused car, an
 * unread-message badge, and rows that open other screens. User info and the badge are refreshed on
 * every resume and on event bus messages tagged update_data, so changes made elsewhere show up
 * here. Car management, messages, collect and traffic return without action when
 * AppStatusUtil.isLogin(getActivity()) is false; the portrait goes to the login screen when not
 * logged in. User data is read from OrangeApplication.loginData.
 */
package com.valrivik.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.AboutActivity;
import com.valrivik.activity.CarManageActivity;
import com.valrivik.activity.CollectActivity;
import com.valrivik.activity.DownloadActivity;
import com.valrivik.activity.LoginActivity;
import com.valrivik.activity.SettingActivity;
import com.valrivik.activity.UserInfoActivity;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.fragment.base.BaseFragment;
import com.valrivik.fragment.message.MsgListFragment;
import com.valrivik.utils.AppStatusUtil;
import com.valrivik.utils.IntentUtils;
import com.valrivik.utils.PhotoUtils;
import com.valrivik.utils.PushUtil;
import com.valrivik.view.SettingItem;

import org.simple.eventbus.Subscriber;

/**
 * 侧拉导航界面
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "MineFragment";

    private SettingItem messageItem;
    private TextView user_name;
    private TextView focus_car;
    private ImageView mPhotoView;
    private int msgNumber;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the root view is also kept in the view field.
        view = inflater.inflate(R.layout.fragment_navigation, null);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so a login, logout or new message elsewhere shows once the page is
        // visible again.
        initUserInfo();
        refreshMessages();
    }

    /**
     * refresh_message and sync_message_number redraw the badge; refresh_portrait reloads only the
     * photo; any other text is ignored.
     */
    @Subscriber(tag = "update_data")
    private void onEventBus(EventBusMsg msg) {
        if (msg.getMsg().equals("refresh_message") || msg.getMsg().equals("sync_message_number")) {
            refreshMessages();
        } else if (msg.getMsg().equals("refresh_portrait"))
            initUserPhoto();
    }

    private void refreshMessages() {
        // The badge reads the application-wide unread count rather than anything stored in this
        // fragment.
        messageItem.setMessageNumber(OrangeApplication.getUnreadMessageNumber());
    }

    private void initView(View view) {
        mPhotoView = (ImageView) view.findViewById(R.id.user_photo);
        user_name = (TextView) view.findViewById(R.id.user_name);
        focus_car = (TextView) view.findViewById(R.id.focus_car);
        messageItem = (SettingItem) view.findViewById(R.id.item_message_manage);
        mPhotoView.setOnClickListener(this);
        messageItem.setOnClickListener(this);
        view.findViewById(R.id.item_car_manage).setOnClickListener(this);
        view.findViewById(R.id.item_down_manage).setOnClickListener(this);
        view.findViewById(R.id.item_setting).setOnClickListener(this);
        view.findViewById(R.id.item_about).setOnClickListener(this);
        view.findViewById(R.id.item_star).setOnClickListener(this);
        view.findViewById(R.id.item_traffic).setOnClickListener(this);
        view.findViewById(R.id.item_collect).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        //这几个Item不登陆不跳转处理
        if ((v.getId() == R.id.item_car_manage || v.getId() == R.id.item_message_manage
                || v.getId() == R.id.item_collect || v.getId() == R.id.item_traffic) && !AppStatusUtil.isLogin(getActivity())) {
            return;
        }
        if (v.getId() == R.id.user_photo) {//用户头像的处理
            // A logged-in user opens the profile; otherwise the login screen opens.
            if (AppStatusUtil.isLogin())
                IntentUtils.startActivity(getActivity(), UserInfoActivity.class);
            else
                IntentUtils.startActivity(getActivity(), LoginActivity.class);
        } else if (v.getId() == R.id.item_car_manage)//车辆管理
            IntentUtils.startActivity(getActivity(), CarManageActivity.class);
        else if (v.getId() == R.id.item_down_manage)//下载管理
            IntentUtils.startActivity(getActivity(), DownloadActivity.class);
        else if (v.getId() == R.id.item_message_manage) {//消息
            // Pushed notifications are cleared before the message list opens.
            PushUtil.cancelAll(getActivity());
            IntentUtils.startFragment(mContext, MsgListFragment.class);
        } else if (v.getId() == R.id.item_collect)//收藏
            IntentUtils.startActivity(getActivity(), CollectActivity.class);
        else if (v.getId() == R.id.item_setting)//设置
            IntentUtils.startActivity(getActivity(), SettingActivity.class);
        else if (v.getId() == R.id.item_about)//关于
            IntentUtils.startActivity(getActivity(), AboutActivity.class);
        else if (v.getId() == R.id.item_star) {//去星评
            // Opens the rating page address from a string resource in whichever app handles a VIEW
            // intent.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(getString(R.string.police_url));
            intent.setData(content_url);
            startActivity(intent);
        } else if (v.getId() == R.id.item_traffic) {//流量使用情况
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // Appends the default device's ICCID as a query value; this row is reached only when
            // logged in, because of the login check above.
            String url = "http://traffic.example/app/main/info?iccid=" + OrangeApplication.loginData.data.defaultDevice.deviceIccId;
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    /**
     * 更新界面信息
     */
    private void initUserInfo() {
        // The name falls back to the telephone number when lastname is empty, and the car line is
        // hidden when the car tag is empty.
        if (AppStatusUtil.isLogin()) {
            // 头像设置
            initUserPhoto();
            user_name.setText(OrangeApplication.loginData.data.lastname.isEmpty() ? OrangeApplication.loginData.data.telephone : OrangeApplication.loginData.data.lastname);
            String car = getString(R.string.current_focus) + OrangeApplication.loginData.data.defaultDevice.autocarTag;
            focus_car.setText(car);
            focus_car.setVisibility(TextUtils.isEmpty(OrangeApplication.loginData.data.defaultDevice.autocarTag) ? View.GONE : View.VISIBLE);
        } else {
            // Logged-out state shows the default portrait and the not-logged-in label.
            mPhotoView.setImageResource(R.mipmap.portrait);
            user_name.setText(getString(R.string.un_login));
            focus_car.setVisibility(View.GONE);
        }
    }

    public void initUserPhoto() {
        // The photo URL is host followed by icon; when icon is empty the current image is left
        // unchanged.
        String iconUrl = TextUtils.concat(OrangeApplication.loginData.data.host, OrangeApplication.loginData.data.icon).toString();
        if (!TextUtils.isEmpty(OrangeApplication.loginData.data.icon))
            PhotoUtils.setRoundPhoto(getActivity(), iconUrl, mPhotoView);
    }
}
