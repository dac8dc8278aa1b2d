/*
 * Asks an OTA server whether a newer package exists, and reports the answer over EventBus instead
 * of returning it. checkNewVersion builds a GET URL from a token, fixed codes, the caller's
 * version and a timestamp in seconds. It enqueues the request on a new OkHttpClient, so the
 * callbacks run on an OkHttp background thread. Both callbacks post a Message under
 * "system_update_tag", so a subscriber to that tag receives the result.
 */
package com.valrivik.request;

import android.os.Message;
import android.text.TextUtils;

import com.valrivik.constant.Constant;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.MD5Helper;
import com.valrivik.utils.TimeUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class SystemUpdateRequest {

    public static void checkNewVersion(String versionCode) {
        StringBuffer sb = new StringBuffer();
        sb.append(Constant.OTA_URL + "?token=");
        // The token is the 32-character MD5 of the secret key concatenated with the value from
        // TimeUtils.getSystemUpdateTime().
        sb.append(MD5Helper.encrypt32MD5(Constant.SECRET_KEY + TimeUtils.getSystemUpdateTime()));
        sb.append("&orgCode=Android");
        sb.append("&hardCode=MPK");
        sb.append("&softCode=" + versionCode);
        sb.append("&cmd=check");
        // sn, mac and ip are sent with empty values.
        sb.append("&sn=");
        sb.append("&mac=");
        sb.append("&ip=");
        // Integer division turns milliseconds into seconds; for example, 5999 ms becomes 5.
        sb.append("&timestamp=" + System.currentTimeMillis()/1000);
        LogOrange.d(sb.toString());
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(sb.toString()).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the posted Message keeps what at 0 and has no obj, so subscribers can
                // tell it apart from codes 1 and 2.
                EventBus.getDefault().post(Message.obtain(), "system_update_tag");
                LogOrange.d(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // The body bytes are decoded with the platform default charset.
                String result = new String(body.bytes());
                Message message = Message.obtain();
                try {
                    // what: 1 = empty response, 2 = update data in obj
                    if (TextUtils.isEmpty(result)){
                        message.what = 1;
                        LogOrange.d("json weikong");
                    } else {
                        message.obj = new JSONObject(result);
                        message.what = 2;
                        LogOrange.d("升级包新数据......" + result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(message, "system_update_tag");
            }
        });
    }
}
