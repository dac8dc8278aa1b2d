/*
 * Base activity that checks the server for a newer app version, downloads it and hands it to the
 * system installer. initUpdate shows a wait dialog and calls SystemUpdateRequest.checkNewVersion.
 * The EventBus handler tagged "system_update_tag" then dismisses that dialog and, when an update
 * is offered, shows the update dialog. Confirming opens a progress dialog and starts UpdateService
 * with the package URL. Messages tagged TAG then drive the progress bar, and the finish code
 * triggers installApk, which opens the installer only for an archive whose package name and
 * signatures match this app. onCreate has to run before initUpdate, because the version name comes
 * from mPackageInfo.
 */
package com.valrivik.activity.base;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.valrivik.R;
import com.valrivik.activity.MainActivity;
import com.valrivik.constant.Constant;
import com.valrivik.request.SystemUpdateRequest;
import com.valrivik.service.UpdateService;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.NetStatusUtil;
import com.valrivik.utils.ToastUtil;
import com.valrivik.view.WaitDialog;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

public class BaseUpdateActivity extends XActivity {

    /**
     * Stays null if the lookup in onCreate fails; initUpdate then catches the exception and sends
     * a null version.
     */
    protected PackageInfo mPackageInfo; //获取版本信息类
    protected PackageManager mPackageManager;  //包管理器， 获得 packageInfo
    /**
     * Also the EventBus tag for download progress messages handled by onEventProageressChange.
     */
    public static final String TAG = "UpdateApk"; //下载apk消息接收器
    /**
     * Gates the no-update toast; it defaults to false, so a check with no update available ends
     * silently.
     */
    protected boolean isShowToast = false;
    protected AlertDialog mAlertDialog; //是否需要更新
    protected WaitDialog mCheckingDialog; //检查版本过程中的等待对话框
    protected Dialog mApkDialog; //版本更新的对话框
    protected ProgressBar mApkProgressBar;
    /**
     * Values of message.what in progress messages: 0 finished, 1 show dialog, 2 total size in
     * arg1, 3 increment in arg1.
     */
    public static final int PROAGRESS_DISMISS_FLAG = 0;
    public static final int PROAGRESS_SHOW_FLAG = 1;
    public static final int PROAGRESS_MAX_FLAG = 2;
    public static final int PROAGRESS_CHANGE_FLAG = 3;
    /**
     * Running total of downloaded amount, built by adding each increment and reset to 0 when the
     * download finishes.
     */
    protected int apkProgress = 0;
    private Notification mNoticification;
    private NotificationManager mNotifiManager;
    private NotificationCompat.Builder mBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPackageManager = getPackageManager();
        try {
            mPackageInfo = mPackageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void initUpdate(final boolean isNeedDialog) {
        if (!NetStatusUtil.isNetworkOpen(this)){
            ToastUtil.showMessage(this,R.string.network_error);
        }else {

            //检查版本的提示框
            mCheckingDialog = DialogHelp.getWaitDialog(this,getString(R.string.update_checking));
            // Only showing is optional; the dialog is always created because
            // onEventBusSystemUpdate dismisses it whatever the reply.
            if (isNeedDialog) {
                mCheckingDialog.show();
            }
            String versionCode = null;
            try {
                // The versionName string is what is sent to the version check.
                versionCode = mPackageInfo.versionName;
                LogOrange.d("当前版本号" + versionCode);
            } catch (Exception e) {
                e.printStackTrace();
                LogOrange.d("异常信息"+e.getMessage());
            }
            SystemUpdateRequest.checkNewVersion(versionCode);
        }
    }

    /**
     * 系统升级dialog
     * @param softDesc
     * @param packUrl
     */
    protected void showDialogSystemUpdate(String softDesc, final String packUrl, boolean isForce) {
        LogOrange.d("show update dialog");
        // Built only once per activity; later calls show the same dialog with its first text and
        // URL.
        if (mAlertDialog==null) {
            AlertDialog.Builder builder = null;

            // A forced update uses the single-button message dialog and an optional one uses the
            // confirm dialog; both buttons start the same download.
            if (isForce) {
                builder = DialogHelp.getMessageDialog(this, getString(R.string.discover_version), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //显示下载进度框
                        showApkDialog();
                        startDownloadApk(packUrl);
                        dialog.dismiss();
                    }
                });
            } else {
                builder = DialogHelp.getConfirmDialog(this, getString(R.string.discover_version), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //显示下载进度框
                        showApkDialog();
                        startDownloadApk(packUrl);
                        dialog.dismiss();
                    }
                });
            }
            // The title adds the third underscore-separated part of packUrl; for example
            // "a_b_3.1_x.apk" gives "3.1". The URL needs at least two underscores, or arr[2]
            // throws.
            String[] arr = packUrl.split("_");
            builder.setTitle(getString(R.string.discover_version) + arr[2]);
            builder.setMessage(softDesc);
            mAlertDialog = builder.create();
            // A forced update cannot be dismissed with back or an outside touch.
            mAlertDialog.setCancelable(!isForce);
        }
        mAlertDialog.show();
    }
    /**
     * Each call inflates a new dialog and replaces mApkProgressBar, so progress messages update
     * the most recent one.
     */
    protected void showApkDialog() {
        View view = View.inflate(this,R.layout.dialog_download,null);
        mApkProgressBar = (ProgressBar) view.findViewById(R.id.apk_progressBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseUpdateActivity.this);
        builder.setView(view);
        mApkDialog = builder.create();
        mApkDialog.show();
    }

    /**
     * 开始下载apk文件
     */
    private void startDownloadApk(String packUrl) {
        Intent intent = new Intent(this, UpdateService.class);
        // The service reads the download address from the "url" extra.
        intent.putExtra("url",packUrl);
        startService(intent); //开启下载服务
    }

    /**
     * ，下载apk文件时，接收 handler发送的消息
     * @param message
     */
    int max = 0;
    @Subscriber(tag = TAG)
    private void onEventProageressChange(Message message) {
        // The installer is given a fixed path built from constants, not a path carried in the
        // message.
        String path = Constant.FILEDWON_PATH + Constant.APP_FILE_NAME +"orange.apk";
        switch (message.what) {
            // Completion resets the counter, closes the progress dialog and tries to install.
            case PROAGRESS_DISMISS_FLAG:
                apkProgress = 0;
                mApkDialog.dismiss();
                LogOrange.d("收到消息，下载完毕.....");
                installApk(path);
                break;

            case PROAGRESS_SHOW_FLAG:
                 //显示对话框
                mApkDialog.setCancelable(false);
                mApkDialog.show();
                break;

            case PROAGRESS_MAX_FLAG:
                //通知栏
                max = message.arg1;
                LogOrange.d("max....."+max);
                mApkProgressBar.setMax(message.arg1);
                break;

            case PROAGRESS_CHANGE_FLAG:
                // arg1 is an increment, not a position; for example 1024 then 2048 gives progress
                // 3072.
                apkProgress += message.arg1;
                mApkProgressBar.setProgress(apkProgress);

                //通知栏消息提醒（通知栏未创建时跳过）
                if (mBuilder != null && mNotifiManager != null) {
                    mBuilder.setProgress(max,apkProgress,true);
                    mNotifiManager.notify(0, mBuilder.build()); // 通过通知管理器来发起通知
                }
                break;
        }
    }

    /**
     * 页面接收 EventBus 事件
     * @param message
     */
    @Subscriber(tag = "system_update_tag")
    private void onEventBusSystemUpdate(Message message) {
        // Dismissed before the result is checked, so the wait dialog closes for both outcomes.
        mCheckingDialog.dismiss();
        try {
            // what 1 means no newer version and what 2 carries the update JSON in obj; the toast
            // for 1 shows only when isShowToast is true.
            if (message.what==1&&isShowToast) {
                ToastUtil.showMessage(this,getString(R.string.no_update));
            }else if (message.what==2){
                JSONObject jsonObject = (JSONObject) message.obj;
                // Only the text "1" makes the update forced; any other isForced value is treated
                // as optional.
                if (jsonObject.opt("isForced").toString().equals("1")) {
                    showDialogSystemUpdate(jsonObject.getString("softDesc"),jsonObject.getString("packUrl"),true);
                }else {
                    showDialogSystemUpdate(jsonObject.getString("softDesc"),jsonObject.getString("packUrl"),false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 通知栏功能
     */
    private void notificationProcess() {
        //notification 的点击事件
        Intent intent = new Intent(this,MainActivity.class);
        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT keeps one PendingIntent
        // for this request code and updates its extras.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNoticification=new Notification();
        // Ongoing flag keeps the notification from being swiped away.
        mNoticification.flags=Notification.FLAG_ONGOING_EVENT;
        mNoticification.icon = R.mipmap.ic_notify;
        mNoticification.tickerText= "小智车管家";
        mNoticification.contentView = new RemoteViews(getPackageName(),R.layout.update_progress_layout);
        mNoticification.contentIntent=pIntent;
        //notification 的 ID 在整个应用中要保持唯一
        mNotifiManager.notify(0, mNoticification);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the references are cleared; the dialogs are not dismissed here.
        if (mAlertDialog != null) {
            mAlertDialog = null;
        }

        if (mApkDialog!=null) {
            mApkDialog = null;
        }
    }

    /**
     * 安装 apk文件
     */
    private void installApk(String path) {
        // When the check fails, the file stays in place and only a log line is written.
        if (!isSignedLikeThisApp(path)) {
            LogOrange.d("安装包签名校验失败: " + path);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 检查安装包的包名和签名是否与当前应用一致
     */
    private boolean isSignedLikeThisApp(String path) {
        PackageManager pm = getPackageManager();
        // Reads the package name and signatures from the downloaded file without installing it.
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        // Rejects an unreadable archive, one with no signatures, or one whose package name differs
        // from this app's.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element, so both sets must have the same length
            // and order.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
