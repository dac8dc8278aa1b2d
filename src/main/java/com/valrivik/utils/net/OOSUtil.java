/*
 * Uploads a local file to an Alibaba Cloud OSS bucket and reports the outcome through the caller's
 * callbacks. The object key is built as dir/customerId/name+suffix and written into the caller's
 * StringBuilder. The upload then runs either on the calling thread or as the SDK's asynchronous
 * task. Both paths use one client, created on first use by getOss and then shared.
 */
package com.valrivik.utils.net;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.valrivik.utils.LogOrange;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 阿里云OSS上传
 */
public class OOSUtil {

    private static final String TAG = "OOSUtil";
    // The endpoint host is not an OSS domain, so the SDK takes it as a CNAME of the bucket and
    // sends every request to this host, with the object key as the path.
    private static final String HOST = "oss-bucket.example";
    private static final String ENDPOINT = "http://" + HOST;
    private static final String BUCKET = "valrivik";
    private static final String ACCESS_KEY_ID = "LTAIvalrivikapp";
    private static final String ACCESS_KEY_SECRET = "valrivikAppSecretKey";

    /**
     * Built once by getOss and reused for every upload; nothing resets it, so the settings given
     * there hold for the life of the process.
     */
    private static OSS oss;

    /**
     * Synchronized so two first uploads on different threads cannot each build a client; the
     * application context is passed so the client keeps no screen alive.
     */
    private static synchronized OSS getOss(Context context) {
        if (oss == null) {
            OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET);
            ClientConfiguration conf = new ClientConfiguration();
            // If the SDK takes the host for an IP address it sends this Host header and no bucket
            // in the path, so the request stays the same as for a CNAME.
            conf.setIpWithHeader(HOST);
            oss = new OSSClient(context.getApplicationContext(), ENDPOINT, credentialProvider, conf);
        }
        return oss;
    }

    /**
     * 以时间生成文件名，如 20160530142437123
     */
    public static String getFileName(long time) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
        // pattern gives 17 digits, and two calls in the same millisecond give the same name.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date(time));
    }

    /**
     * 用户目录下的对象名：customerId/fileName
     */
    public static String getObjectKey(String customerId, String fileName) {
        return customerId + "/" + fileName;
    }

    /**
     * 上传文件，文件名按当前时间生成
     */
    public static OSSAsyncTask uploadFile(Context context, String localPath, String dir, String suffix, StringBuilder out, String customerId,
                                          OSSProgressCallback<PutObjectRequest> progressCallback,
                                          OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback, boolean isSync) {
        return uploadFile(context, localPath, getFileName(System.currentTimeMillis()), dir, suffix, out, customerId, progressCallback, completedCallback, isSync);
    }

    /**
     * 上传文件到 dir/customerId/name+suffix，对象名写入 out；isSync 为 true 时在当前线程上传并返回 null
     */
    public static OSSAsyncTask uploadFile(Context context, String localPath, String name, String dir, String suffix, StringBuilder out, String customerId,
                                          OSSProgressCallback<PutObjectRequest> progressCallback,
                                          OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback, boolean isSync) {
        // With dir "avatar", customerId "42", name "img1" and suffix ".jpg" the key is
        // "avatar/42/img1.jpg"; a null part becomes the text "null".
        String objectKey = dir + "/" + getObjectKey(customerId, name + suffix);
        // The key is appended, not replaced, and before the upload starts, so the caller should
        // pass an empty builder and can read the key even when the upload fails.
        out.append(objectKey);
        LogOrange.d(TAG, "upload " + localPath + " -> " + objectKey);
        PutObjectRequest put = new PutObjectRequest(BUCKET, objectKey, localPath);
        put.setProgressCallback(progressCallback);
        // The synchronous path blocks the calling thread and calls completedCallback on it. Each
        // failure passes exactly one of the two exceptions, with the other null. Null is returned
        // because there is no task.
        if (isSync) {
            try {
                PutObjectResult result = getOss(context).putObject(put);
                completedCallback.onSuccess(put, result);
            } catch (ClientException e) {
                completedCallback.onFailure(put, e, null);
            } catch (ServiceException e) {
                completedCallback.onFailure(put, null, e);
            }
            return null;
        }
        return getOss(context).asyncPutObject(put, completedCallback);
    }
}
