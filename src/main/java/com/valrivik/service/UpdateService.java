/*
 * Downloads the package named by the intent's url extra into one fixed file and reports progress
 * twice: as Message objects posted to EventBus under BaseUpdateActivity.TAG, and in an ongoing
 * notification. Messages run SHOW, MAX with the length, CHANGE with byte increments, then DISMISS,
 * which follows a failed download too. A length mismatch, a failed response or an IOException
 * deletes the file. IntentService handles intents one at a time on its worker thread, so two
 * downloads never write the file at once.
 */
package com.valrivik.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.valrivik.R;
import com.valrivik.activity.base.BaseUpdateActivity;
import com.valrivik.constant.Constant;
import com.valrivik.utils.LogOrange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.simple.eventbus.EventBus;

/**
 * 下载升级包: 进度通过 EventBus (tag UpdateApk) 发给 BaseUpdateActivity, 同时显示在通知栏.
 * 下载完毕发送 PROAGRESS_DISMISS_FLAG, 由 BaseUpdateActivity 校验签名后安装.
 */
public class UpdateService extends IntentService {

    private static final String CHANNEL_ID = "update_apk";
    private static final int NOTIFY_ID = 0;

    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a url the service returns before any notification or message, so no DISMISS is
        // posted either.
        String url = intent == null ? null : intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Every download writes this one path, so a new package overwrites the last.
        File apkFile = new File(Constant.FILEDWON_PATH + Constant.APP_FILE_NAME + "orange.apk");
        File dir = apkFile.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        initNotification();
        postMessage(BaseUpdateActivity.PROAGRESS_SHOW_FLAG, 0);

        boolean success = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            if (response.isSuccessful()) {
                // contentLength is -1 when the length is unknown, and MAX then carries -1.
                long total = response.body().contentLength();
                postMessage(BaseUpdateActivity.PROAGRESS_MAX_FLAG, (int) total);
                is = response.body().byteStream();
                fos = new FileOutputStream(apkFile);
                byte[] buf = new byte[8 * 1024];
                int len;
                long current = 0;
                // unreported holds bytes written since the last CHANGE, so all CHANGE values add
                // up to the bytes written.
                int unreported = 0;
                // time starts at 0, so the first chunk always sends a CHANGE at once.
                long time = 0;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    current += len;
                    unreported += len;
                    long now = System.currentTimeMillis();
                    // 进度按增量发送, 每 300 ms 至多一次, 结束时补发余量
                    if (now - time > 300) {
                        postMessage(BaseUpdateActivity.PROAGRESS_CHANGE_FLAG, unreported);
                        unreported = 0;
                        time = now;
                        updateNotification(total, current);
                    }
                }
                fos.flush();
                if (unreported > 0) {
                    postMessage(BaseUpdateActivity.PROAGRESS_CHANGE_FLAG, unreported);
                }
                updateNotification(total, current);
                // An unknown length (-1) counts as success whatever arrived; a known length of
                // 5,000,000 passes only when exactly 5,000,000 bytes were read.
                success = total < 0 || current == total;
            } else {
                LogOrange.d("UpdateService", "下载失败: " + response.code());
            }
            response.close();
        } catch (IOException e) {
            LogOrange.d("UpdateService", "下载异常: " + e.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!success) {
            // 不完整的包不留给安装
            apkFile.delete();
        }
        // The notification is removed before DISMISS, on success and failure alike.
        mNotifyManager.cancel(NOTIFY_ID);
        postMessage(BaseUpdateActivity.PROAGRESS_DISMISS_FLAG, 0);
    }

    /**
     * arg1 carries the length for MAX and the byte increment for CHANGE; SHOW and DISMISS send 0.
     */
    private void postMessage(int what, int arg1) {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = arg1;
        EventBus.getDefault().post(message, BaseUpdateActivity.TAG);
    }

    private void initNotification() {
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one with the same id again keeps a single
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotifyManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
        // The bar starts indeterminate, and setOnlyAlertOnce keeps the repeated progress updates
        // from alerting again.
        mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_notify)
                .setContentTitle("正在下载新版本")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(0, 0, true);
        mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
    }

    private void updateNotification(long total, long current) {
        // Without a known length the bar stays indeterminate and the notification is only
        // re-posted.
        if (total > 0) {
            // Long math before the cast: 1,500,000 of 6,000,000 bytes gives 150,000,000 /
            // 6,000,000 = 25 percent.
            int percent = (int) (current * 100 / total);
            mBuilder.setProgress(100, percent, false).setContentText(percent + "%");
        }
        mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
    }
}
